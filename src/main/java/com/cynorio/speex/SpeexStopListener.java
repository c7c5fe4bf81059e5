/*
 * Callback receiving the id of a Speex playback item when it stops.
 */
package com.cynorio.speex;

public interface SpeexStopListener {
    void onStop(String id);
}
