/*
 * Wraps a single-stream SoundPool that holds one sample. Calling play before loading finishes only
 * sets a pending flag, and the load callback starts playback if the load succeeded. Playback loops
 * indefinitely (loop -1) until stop is called, and a streamId of 0 means no stream is active.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 循环播放一段短音效(如私播呼叫铃声)，用SoundPool加载；加载完成前调用play会在加载完后开始
 */
public class SoundPoolPlayer {

    private final SoundPool soundPool;
    private int soundId;
    private int streamId;
    private boolean loaded;
    private boolean playPending;

    private SoundPoolPlayer(Context context, int resId) {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // A failed load (non-zero status) leaves loaded false, so a pending play stays
                // pending.
                loaded = status == 0;
                if (loaded && playPending) {
                    play();
                }
            }
        });
        soundId = soundPool.load(context, resId, 1);
    }

    public static SoundPoolPlayer create(Context context, int resId) {
        return new SoundPoolPlayer(context, resId);
    }

    /** 开始循环播放 */
    public void play() {
        if (!loaded) {
            playPending = true;
            return;
        }
        playPending = false;
        // The previous stream is stopped first, so a repeated play restarts the sound.
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
        streamId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f);
    }

    /** 继续播放；已停止时重新开始 */
    public void resume() {
        if (streamId != 0) {
            soundPool.resume(streamId);
        } else {
            play();
        }
    }

    public void stop() {
        // Clearing the flag keeps a play requested before loading from starting once the load
        // completes.
        playPending = false;
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }
}
