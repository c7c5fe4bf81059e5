/*
 * Stand-in for the Agora RTC SDK (live video/voice): there are no Agora servers or media devices
 * here. create() returns an engine whose calls all succeed (return 0) and do nothing: it joins no
 * channel, sends and receives no media, records nothing and never calls the event handler.
 * CreateRendererView gives a plain SurfaceView that nothing renders into.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public abstract class RtcEngine {

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new PlainRtcEngine();
    }

    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int enableVideo();

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int uid);

    public abstract int leaveChannel();

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int setLogFile(String filePath);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int startAudioRecording(String filePath, int quality);

    public abstract int stopAudioRecording();

    public abstract IAudioEffectManager getAudioEffectManager();

    private static class PlainRtcEngine extends RtcEngine implements IAudioEffectManager {

        @Override
        public int enableVideo() {
            return 0;
        }

        @Override
        public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
            return 0;
        }

        @Override
        public int leaveChannel() {
            return 0;
        }

        @Override
        public int muteLocalAudioStream(boolean muted) {
            return 0;
        }

        @Override
        public int muteLocalVideoStream(boolean muted) {
            return 0;
        }

        @Override
        public int setLogFile(String filePath) {
            return 0;
        }

        @Override
        public int setupRemoteVideo(VideoCanvas remote) {
            return 0;
        }

        @Override
        public int startAudioRecording(String filePath, int quality) {
            return 0;
        }

        @Override
        public int stopAudioRecording() {
            return 0;
        }

        @Override
        public IAudioEffectManager getAudioEffectManager() {
            return this;
        }

        @Override
        public int setEffectsVolume(double volume) {
            return 0;
        }
    }
}
