/*
 * Extends IjkVideoView to keep the controller passed to setVideoController readable and to hold a
 * mute preference. setVideoMute only stores the flag; onPrepared applies it after the base
 * preparation, so it takes effect when the next source is prepared.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;

public class CihiVideoView extends IjkVideoView {
    private BaseVideoController mMediaController;
    private boolean videoMute = false;

    public CihiVideoView(@NonNull Context context) {
        super(context);
    }

    public CihiVideoView(@NonNull Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CihiVideoView(@NonNull Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVideoController(@Nullable BaseVideoController mediaController) {
        super.setVideoController(mediaController);
        // getMediaController returns this stored copy rather than querying the base class.
        mMediaController = mediaController;
    }
    public BaseVideoController getMediaController() {
        return mMediaController;
    }

    public int getCurrentPlayState() {
        return super.getCurrentPlayState();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Only true is pushed to setMute; false leaves the mute state as the player has it.
        if (videoMute) {
            setMute(videoMute);
        }
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    /**
     * 不检查移动网络，始终返回false
     */
    @Override
    protected boolean checkNetwork() {
        return false;
    }


}
