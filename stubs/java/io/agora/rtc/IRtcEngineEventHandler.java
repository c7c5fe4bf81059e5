/*
 * Stand-in for the Agora RTC SDK: engine events. The stand-in engine joins no channel, so none of
 * these is ever called.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }
}
