/*
 * Video controller that reports playback to a single listener: the first playing state fires
 * onCloseProgress once, each completion fires onCompletion, and a tap on the controller view
 * toggles pause and resume. started and progressClosed let a listener set after playback began
 * still receive the one onCloseProgress when it is attached.
 */
package com.cynorio.chat.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.cynorio.R;
import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * 查看视频时的控制器：开始播放时通知关掉封面和加载圈，播完时通知，点击画面暂停/继续
 */
public class CihiVideoController extends BaseVideoController {

    /** 播放状态，和 BroadCastController 里的数值相同 */
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private OnVideoClickListener onVideoClickListener;
    /**
     * Latches true on the first playing state and stays true through pauses, so a listener set
     * later still learns that playback began.
     */
    private boolean started;
    /**
     * Limits onCloseProgress to one call per controller; it is never reset, so replays do not fire
     * it again.
     */
    private boolean progressClosed;

    public CihiVideoController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_broadcast_video_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        controllerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
    }

    @Override
    public void setPlayState(int playState) {
        // The base class handles the new state before the listener hears about it.
        super.setPlayState(playState);
        if (playState == STATE_PLAYING) {
            started = true;
            closeProgress();
        } else if (playState == STATE_PLAYBACK_COMPLETED && onVideoClickListener != null) {
            onVideoClickListener.onCompletion();
        }
    }

    /** 只通知一次；设置监听前已经开始播放的，设置时立即通知 */
    private void closeProgress() {
        if (started && !progressClosed && onVideoClickListener != null) {
            progressClosed = true;
            onVideoClickListener.onCloseProgress();
        }
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
        closeProgress();
    }

    public interface OnVideoClickListener {
        /** 开始播放，可以关掉封面和加载圈 */
        void onCloseProgress();

        /** 播放完毕 */
        void onCompletion();
    }
}
