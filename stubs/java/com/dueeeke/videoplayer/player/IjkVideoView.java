/*
 * Stand-in for the dueeeke video player (an IjkPlayer-based video view): it decodes and draws
 * nothing, but runs the player's play states so the app's controls and listeners work: start()
 * with a URL goes PREPARING, then (posted to the main looper) onPrepared() -> PREPARED -> PLAYING;
 * pause()/resume() switch PAUSED/PLAYING; release()/stopPlayback() go back to IDLE; start()
 * without a URL reports ERROR. The position only moves by seekTo; there is no frame to shoot.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnVideoViewStateChangeListener> listeners = new ArrayList<OnVideoViewStateChangeListener>();
    private BaseVideoController controller;
    private String url;
    private int currentPlayState = STATE_IDLE;
    private long position;
    /** Bumped by release, so a pending prepare of an old start is dropped. */
    private int generation;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoController(BaseVideoController mediaController) {
        if (controller != null) {
            removeView(controller);
        }
        controller = mediaController;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
    }

    public void setPlayerConfig(PlayerConfig config) {
    }

    public void setScreenScale(int screenScale) {
    }

    public void setMute(boolean mute) {
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        listeners.remove(listener);
    }

    public int getCurrentPlayState() {
        return currentPlayState;
    }

    /** Mobile-network check before playing; true stops start(). */
    protected boolean checkNetwork() {
        return false;
    }

    public void start() {
        if (currentPlayState == STATE_PAUSED) {
            resume();
            return;
        }
        if (currentPlayState == STATE_PREPARING || currentPlayState == STATE_PREPARED
                || currentPlayState == STATE_PLAYING || checkNetwork()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            setPlayState(STATE_ERROR);
            return;
        }
        setPlayState(STATE_PREPARING);
        final int myGeneration = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myGeneration == generation && currentPlayState == STATE_PREPARING) {
                    onPrepared();
                }
            }
        });
    }

    /** The (stand-in) media is ready: reports PREPARED, then starts playing. */
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        if (currentPlayState == STATE_PREPARED) {
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (currentPlayState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (currentPlayState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        }
    }

    public void stopPlayback() {
        release();
    }

    public void release() {
        generation++;
        position = 0;
        if (currentPlayState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    public void seekTo(long pos) {
        position = Math.max(0, pos);
    }

    public long getCurrentPosition() {
        return position;
    }

    public boolean isPlaying() {
        return currentPlayState == STATE_PLAYING;
    }

    /** No frame is ever drawn, so there is nothing to capture. */
    public Bitmap doScreenShot() {
        return null;
    }

    private void setPlayState(int playState) {
        currentPlayState = playState;
        if (controller != null) {
            controller.setPlayState(playState);
        }
        for (OnVideoViewStateChangeListener listener : new ArrayList<OnVideoViewStateChangeListener>(listeners)) {
            listener.onPlayStateChanged(playState);
        }
    }
}
