/*
 * Callback pair reporting when playback of the item with the given id starts or stops.
 */
package com.cynorio.listener;

public interface PlayStateChangedListener {
	public void onPlayStop(String id);
	public void onPlayStart(String id);
}
