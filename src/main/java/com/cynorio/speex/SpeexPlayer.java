/*
 * Singleton that plays one Speex buffer at a time through a SpeexDecoder, decoding on a fresh
 * thread. Callers set the id, then the buffer, which stops and replaces any previous decoder, then
 * the stop listener. The listener attaches only to whichever decoder exists at that moment.
 * startPlay, pause and stop all act on that same decoder.
 */
package com.cynorio.speex;

import com.cynorio.speex.encode.SpeexDecoder;
import com.cynorio.util.Log;

public class SpeexPlayer {
    private static SpeexPlayer speexPlayer;

    /**
     * 表示播放列表每一项的唯一id
     */
    private String id = null;
    //默认关闭自动播放
    private boolean isAutoPlay = false;

    private boolean isPlaying = false;

    private SpeexDecoder speexdec = null;

    private SpeexPlayer() {
    }

    /**
     * The lock is taken only while the instance is still null; the second check keeps two racing
     * threads from each creating one.
     */
    public static SpeexPlayer getInstance() {
        if (speexPlayer == null) {
            synchronized (SpeexPlayer.class) {
                if (speexPlayer == null)
                    speexPlayer = new SpeexPlayer();
            }
        }
        return speexPlayer;
    }

    public void setSpeexStopListener(SpeexStopListener speexStopListener) {
        if (speexdec != null) {
            speexdec.setSpeexStopListener(speexStopListener);
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    /**
     * The new decoder receives the id current at this call. If its construction throws, speexdec
     * stays null and startPlay does nothing.
     */
    public void setBuffer(byte[] buffer) {
        if (speexdec != null) {
            speexdec.setStop(true);
            speexdec = null;
        }

        try {
            speexdec = new SpeexDecoder(id, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPlay() {
        Log.d("yyt", "startPlay_0_id == " + getId());
        // decode runs on this new thread, so startPlay returns at once.
        new Thread() {
            public void run() {
                try {
                    if (speexdec != null) {
                        isPlaying = true;
                        Log.d("yyt", "startPlay_1_isPlaying== " + isPlaying);
                        speexdec.decode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does nothing unless startPlay has set isPlaying; each call just forwards the flag to the
     * decoder.
     */
    public void pause(boolean pause) {
        if (pause && isPlaying) {
            if (speexdec != null) {
                speexdec.setPaused(true);
            }
        } else if (!pause && isPlaying) {
            if (speexdec != null) {
                speexdec.setPaused(false);
            }
        }
    }

    public void stop() {
        if (speexdec != null) {
            speexdec.setStop(true);
        }
        // Cleared even when there is no decoder.
        isPlaying = false;
        Log.d("yyt", "stop()_ isPlaying== " + isPlaying);

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
