/*
 * Plays short raw resources through one lazily created MediaPlayer held by a singleton. playSounds
 * points the player at an android.resource URI and prepares it synchronously. The prepared
 * listener starts playback on a new thread, and the completion listener resets the player. The
 * reseted flag records whether the player is idle and can take a new data source. stoploopPlay
 * releases the player, so the next playSounds builds a fresh one and requests audio focus again.
 */
package com.cynorio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

/**
 * 该文件是用来播放短暂语音的
 */
public class SoundUtil {

    private static SoundUtil soundUtil;
    private MediaPlayer mediaPlayer = null;
    /**
     * True while the player is idle. playSounds clears it and the completion listener sets it
     * again.
     */
    private boolean reseted = true;
    private AudioManager audioManager = (AudioManager) CihiApp.getInstance().getSystemService(Context.AUDIO_SERVICE);

    public static SoundUtil getInstance() {
        if (soundUtil == null) {
            soundUtil = new SoundUtil();
        }
        return soundUtil;
    }

    public void playSounds(int soundId) {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        // The system stream's current volume index is passed as the gain for both channels.
        final int current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        mediaPlayer.setVolume(current, current);
        // A player still busy with an earlier sound is left to finish it when this one fails.
        boolean idle = reseted;
        try {
            // The flag is cleared before the data source is set. A later call made while this
            // sound is still playing then sees the player as busy.
            reseted = false;
            Uri notificationSound = Uri
                    .parse("android.resource://" + CihiApp.getInstance().getResources().getResourcePackageName(soundId) + "/" + CihiApp.getInstance().getResources()
                            .getResourceTypeName(soundId)
                            + "/" + CihiApp.getInstance().getResources().getResourceEntryName(soundId));
            mediaPlayer.setDataSource(CihiApp.getInstance(), notificationSound);
            mediaPlayer.prepare();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // Only a player that was idle before this call is reset after a failure. A busy one is
            // left alone.
            if (idle) {
                mediaPlayer.reset();
                reseted = true;
            }
        }
    }

    private void initMediaPlayer() {
        // Audio focus is requested only when a new player is created.
        AudioUtil.getInstance(audioManager).requestAudioFocus();
        mediaPlayer = new MediaPlayer();

        // In earphone mode, output goes to the voice-call stream with the speaker off.
        if (AppSetting.getInstance().isEarphoneMode()) {
            if (Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);// 手机用耳机播放
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);// 手机用耳机播放
            }
            audioManager.setSpeakerphoneOn(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        // Both listeners are attached once per player. startloopPlay later replaces the completion
        // listener.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reset returns the player to its idle state so the next playSounds can set a data
            // source.
            mediaPlayer.reset();
            reseted = true;
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // start runs on a separate thread rather than in the callback.
            new Thread(startRunnable).start();
        }
    };
    private Runnable startRunnable = new Runnable() {

        @Override
        public void run() {
            mediaPlayer.start();
        }
    };


    /**
     * Reports whether the player is idle, that is, not holding a sound that is prepared or
     * playing.
     */
    public boolean haveReset() {
        return reseted;
    }

    /**
     * 开始循环播放声音
     * @param resId
     */
    public void startloopPlay(int resId) {
        playSounds(resId);
        // This replaces the resetting listener. The first completion restarts playback and turns
        // on looping, and reseted stays false until the player is released.
        mediaPlayer.setOnCompletionListener(mp -> {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);  //循环播放
        });

    }

    /**
     * 停止播放声音
     */
    public void stoploopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // The player is released and nulled, so playSounds must build a new one before any
            // further use.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
