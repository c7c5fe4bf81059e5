/*
 * A nested scroll view that reports each scroll offset change to a listener, plus whether
 * scrolling is driven by a finger, continues after the finger lifts, or has stopped. Touch
 * handling sets mIsTouched on down and clears it on up or cancel. onScrollChanged reports the
 * touch or no-touch state, and a main-looper handler polls getScrollY() to detect when movement
 * has stopped. The listener hears about a state change only when the new state differs from the
 * current one.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynorio.util.Log;

public class StatusListenerNestedScrollView extends NestedScrollView {

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is true, the view never
     * reports stopped.
     */
    private boolean mIsTouched = false;
    private OnScrollListener mOnScrollListener;
    private static final int MSG_SCROLL = 1;
    /**
     * The interval between polls that check whether scrolling has stopped.
     */
    private static final int CHECK_SCROLL_STOP_DELAY_MILLIS = 80;

    private int mScrollState = OnScrollListener.SCROLL_STATE_NO_ANIM;


    private final Handler mHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                // The scroll offset seen at the previous poll. MIN_VALUE means there has been no
                // poll since the last stop, so the first poll always counts as movement.
                private int mLastY = Integer.MIN_VALUE;

                public boolean handleMessage(Message message) {
                    if (message.what == MSG_SCROLL) {
                        int y = getScrollY();

                        Log.d("handleMessage, lastY = ", mLastY + ", y = " + y);

                        // A stop needs two polls with the same offset and no finger down. For
                        // example, if the last movement is at time T, onScrollChanged restarts the
                        // timer then. The poll at T+80 records y, and the poll at T+160 sees the
                        // same y and reports stopped.
                        if (mIsTouched || mLastY != y) {
                            mLastY = y;
                            restartCheckStopTiming();
                        } else {
                            mLastY = Integer.MIN_VALUE;
                            setScrollState(OnScrollListener.SCROLL_STATE_NO_ANIM);
                        }
                        return true;
                    }
                    return false;
                }
            });


    public StatusListenerNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public StatusListenerNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusListenerNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops any pending poll first, so at most one poll is queued and each call pushes the stop
     * check 80 ms later.
     */
    private void restartCheckStopTiming() {
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL, CHECK_SCROLL_STOP_DELAY_MILLIS);
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is caught here, where this view sees it before a child handles it.
        handleDownEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Up and cancel are checked both here and in onTouchEvent. A second check is harmless
        // because restartCheckStopTiming() replaces the pending poll.
        handleUpEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleUpEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.d("onScrollChanged:", "mIsTouched =" + mIsTouched + " ,oldl = " + oldl + " ,l = " + l + " ,oldt = " + oldt + " ,t = " + t);

        // A finger-driven change needs no timer, because lifting the finger starts it in
        // handleUpEvent().
        if (mIsTouched) {
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else {
            // Movement without a finger, such as a fling, restarts the stop timer on every offset
            // change. Polls therefore run only once changes pause for 80 ms.
            setScrollState(OnScrollListener.SCROLL_STATE_NOTOUCH_SCROLL);
            restartCheckStopTiming();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mIsTouched, l, t, oldl, oldt);
        }
    }

    private void handleDownEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("handleEvent, action =", "" + event.getAction());
            mIsTouched = true;
        }
    }

    private void handleUpEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("handleEvent, action = ", "" + event.getAction());
                mIsTouched = false;
                restartCheckStopTiming();
                break;
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            Log.d("---- onScrollStateChanged:", " ,mScrollState = " + mScrollState + " ,state = " + state);
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    /**
     * The states are 0 for stopped, 1 for scrolling under a finger and 2 for scrolling after the
     * finger lifts.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_NOTOUCH_SCROLL = 2;
        int SCROLL_STATE_NO_ANIM = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        /**
         * @param mIsTouched    是否由手指触摸scrollview引起的这次滚动
         * @param l        Current horizontal scroll origin.
         * @param t        Current vertical scroll origin.
         * @param oldl     Previous horizontal scroll origin.
         * @param oldt     Previous vertical scroll origin.
         */
        void onScroll(StatusListenerNestedScrollView view, boolean mIsTouched, int l, int t, int oldl,
                      int oldt);

        /**
         * @param scrollState 滚动状态
         *                    SCROLL_STATE_TOUCH_SCROLL：手指触摸时正在滚动
         *                    <p/>
         *                    SCROLL_STATE_NOTOUCH_SCROLL：手指离开后仍在滚动
         *                    <p/>
         *                    SCROLL_STATE_NO_ANIM：滚动已停止
         */
        void onScrollStateChanged(StatusListenerNestedScrollView view, int scrollState);
    }

}
