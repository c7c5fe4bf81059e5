/*
 * Plays three short clips through one static SoundPool on the music stream, with at most 8 streams
 * at once. init loads the clips, play starts a sound by ID and remembers only the newest stream
 * ID, and stop acts on that stream.
 */
package com.cynorio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cynorio.R;

public class SoundPoolUtils {
    private static SoundPool mSoundPlayer = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private static SoundPoolUtils soundPlayUtils;
    private static int streamId;
    /**
     * play passes these values straight to SoundPool.play as sound IDs.
     */
    public static int DICING_START = 1;
    public static int DICING_SUCCESS = 2;
    public static int DICING_FAILURE= 3;
    //初始化声音
    public static SoundPoolUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPoolUtils();
        }
        // The clips load on every call, even when the holder instance already exists.
        mSoundPlayer.load(context, R.raw.dicing_start, 1);
        mSoundPlayer.load(context, R.raw.dicing_success, 1);
        mSoundPlayer.load(context, R.raw.dicing_failure, 1);
        return soundPlayUtils;
    }   //播放

    public static void play(int sound,int loop) {
        // Both channels play at full volume with priority 1 and normal rate. A loop of -1 repeats
        // forever and 0 plays once.
        int streamid = mSoundPlayer.play(sound, 1, 1, 1, loop, 1);
        getStreamId(streamid);
        streamId = streamid;
        Log.d("play",streamId+"");
    }

    //暂停
    public static void stop(){
        // autoPause pauses every active stream in the pool, but only the newest stream ID is
        // stopped outright.
        mSoundPlayer.autoPause();
        mSoundPlayer.pause(streamId);
        mSoundPlayer.stop(streamId);
    }

    private static int getStreamId(int streamid) {
        return streamid;
    }
}
