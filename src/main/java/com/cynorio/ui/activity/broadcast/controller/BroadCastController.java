/*
 * A video controller built on the videoplayer library's gesture controller: it supplies its own
 * layout, forwards taps on the thumbnail view to one registered listener, and logs every
 * play-state change it receives. getLayoutId names the layout that initView then searches through
 * controllerView. doPauseResume is left empty, so the base controller's pause/resume action has no
 * effect here.
 */
package com.cynorio.ui.activity.broadcast.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.dueeeke.videoplayer.controller.GestureVideoController;
import com.dueeeke.videoplayer.util.L;

/**
 * 手势滑动控制器
 */

public class BroadCastController extends GestureVideoController {
    /**
     * Thumbnail view whose clicks are reported through OnVideoClickListener.onLayoutClick.
     */
    private View mThumb;
    private RelativeLayout mLayout;

    public BroadCastController(@NonNull Context context) {
        super(context);

    }

    public BroadCastController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public BroadCastController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_broadcast_video_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        mLayout = (RelativeLayout) controllerView.findViewById(R.id.layout);
        mThumb = controllerView.findViewById(R.id.thumb);
        // The lambda reads the listener field at click time, so setOnVideoClickListener may be
        // called before or after initView; while no listener is set, the click is ignored.
        mThumb.setOnClickListener(v -> {
            if (null != mOnVideoClickListener) mOnVideoClickListener.onLayoutClick();
        });
    }

    @Override
    protected void doPauseResume() {

    }

    /**
     * Only one listener is held: a new call replaces the old one, and passing null stops the
     * callbacks.
     */
    private OnVideoClickListener mOnVideoClickListener;

    /**
     * 布局点击
     */
    public interface OnVideoClickListener {
        void onLayoutClick();
    }

    public void setOnVideoClickListener(OnVideoClickListener mOnVideoClickListener) {
        this.mOnVideoClickListener = mOnVideoClickListener;
    }

    @Override
    public void setPlayState(int playState) {
        // The base controller handles the new state first; this override only adds logging.
        super.setPlayState(playState);

        // Each known state code is logged by name at error level through L.e (for example, 3 logs
        // "STATE_PLAYING"). Any other code falls to default and logs nothing.
        switch (playState) {
            case 0:
                L.e("STATE_IDLE");
                break;
            case 3:
                L.e("STATE_PLAYING");
                break;
            case 4:
                L.e("STATE_PAUSED");
                break;
            case 6:
                L.e("STATE_BUFFERING");
                break;
            case 7:
                L.e("STATE_BUFFERED");
                break;
            case -1:
                L.e("STATE_ERROR");
                break;
            case 1:
                L.e("STATE_PREPARING");
                break;
            case 2:
                L.e("STATE_PREPARED");
                break;
            case 5:
                L.e("STATE_PLAYBACK_COMPLETED");
                break;
            default:
                break;
        }
    }
}
