/*
 * Wraps a pull-to-refresh frame with a circular header and allows a pull only when neither the
 * content nor any of its descendants can scroll further up. Starting a refresh arms a ten-second
 * timer and then notifies the listener. doneRefresh cancels that timer and closes the header; if
 * it is never called, the timer closes the header instead. doneRefreshBySound also plays a sound
 * through a single media player, which is released before the next sound and when the view is
 * detached.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cynorio.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PullToRefreshLayout extends PtrFrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }
    /**
     * Timeout in milliseconds after which a running refresh is closed by timeoutChecker.
     */
    public static final int DELAY_TIME = 10000;

    private MediaPlayer mCurrentMediaPlayer;

    private CircleRefreshHeaderView headerView;
    private int headerBackColor = Color.parseColor("#f3f3f3");

    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        super(context);
        initView();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Reports whether the view can still scroll toward its top. Before API 14, a list counts as
     * scrollable up if its first visible item is past position 0 or its first child sits above the
     * top padding; other views check for a positive scrollY. From API 14 on, the direction -1
     * means up.
     */
    private boolean canChildScrollUp(View view) {
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView
                        .getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }

    }

    /**
     * Checks depth-first: the view itself, then each child recursively. It stops at the first one
     * that can scroll up, so any nested scrolling child blocks the pull.
     */
    private boolean childCanScrollVertical(View view) {
        boolean ret = canChildScrollUp(view);
        if (!ret && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (childCanScrollVertical(viewGroup.getChildAt(i))) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private void initView() {
        headerView = new CircleRefreshHeaderView(getContext());
        setHeaderView(headerView);
        addPtrUIHandler(headerView);
        setPtrHandler(ptrHandler);
        // Finger travel is divided by this resistance, and the header must be pulled its full
        // height before a refresh starts.
        setResistance(1.7f);
        setRatioOfHeaderHeightToRefresh(1.0f);
        setDurationToClose(200);
        setDurationToCloseHeader(600);
    }

    public void setLastUpdateTimeKey(String key) {
        if (headerView != null)
            headerView.setLastUpdateTimeKey(key);
    }

    public void doRefresh() {
        autoRefresh();
    }

    public void doneRefresh() {
        // The pending timeout is removed first; a leftover one could otherwise fire during a later
        // refresh and end it early.
        removeCallbacks(timeoutChecker);
        refreshComplete();
    }

    public void doneRefreshBySound() {
        doneRefresh();
        playSound(R.raw.refresh);
    }

    private void playSound(int resId) {
        // The previous player is stopped and released before a new one is created, so at most one
        // is held at a time.
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.stop();
            mCurrentMediaPlayer.release();
        }

        mCurrentMediaPlayer = MediaPlayer.create(getContext(), resId);
        // MediaPlayer.create returns null when the player cannot be created, so the sound is
        // simply skipped in that case.
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared after release, so a later playSound does not stop or release the
        // same player a second time.
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.release();
            mCurrentMediaPlayer = null;
        }
    }

    public void setOnRefreshListener(OnRefreshListener mListener) {
        this.mListener = mListener;
    }

    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            refreshComplete();
        }
    };

    private PtrDefaultHandler ptrHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Posted before the listener so a synchronous doneRefresh() cancels it, and the refresh
            // always ends even if doneRefresh() is never called.
            postDelayed(timeoutChecker, DELAY_TIME);

            if (mListener != null) {
                mListener.onRefresh();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, final View content,
                                         View header) {
            // A pull starts a refresh only when nothing inside the content can scroll further up.
            return !childCanScrollVertical(content);
        }
    };
}
