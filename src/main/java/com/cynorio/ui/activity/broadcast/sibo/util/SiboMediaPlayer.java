/*
 * Keeps one shared player for the livestreamcall sound. getInstance creates the singleton on first
 * use, with a second null check inside a class-level lock. startPlay builds the SoundPoolPlayer on
 * first call, so resumePlay and stopPlay do nothing until startPlay has run once.
 */
package com.cynorio.ui.activity.broadcast.sibo.util;

import com.cynorio.R;
import com.cynorio.ui.widget.SoundPoolPlayer;
import com.cynorio.util.CihiApp;

public class SiboMediaPlayer {
    private SoundPoolPlayer mPlayer = null;
    private static SiboMediaPlayer siboMediaPlayer;

    public static SiboMediaPlayer getInstance(){
        if(siboMediaPlayer==null){
            synchronized (SiboMediaPlayer.class){
                if(siboMediaPlayer==null){
                    siboMediaPlayer=new SiboMediaPlayer();
                }
            }
        }
        return siboMediaPlayer;
    }

    public void startPlay() {
        if (mPlayer == null)
            mPlayer = SoundPoolPlayer.create(CihiApp.getInstance(), R.raw.livestreamcall);
        mPlayer.play();
    }

    public void resumePlay() {
        if (mPlayer != null)
            mPlayer.resume();
    }

    public void stopPlay() {
        if (mPlayer != null)
            mPlayer.stop();
    }

}
