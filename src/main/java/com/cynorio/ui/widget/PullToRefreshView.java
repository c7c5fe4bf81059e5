/*
 * Container that takes over a downward drag once it passes the touch slop while the first child
 * cannot scroll further up. It then moves that child down at half the finger distance and animates
 * it back to zero on release. Interception and touch handling share downY and pulling:
 * interception sets the baseline and the flag, and onTouchEvent consumes them.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可下拉的容器：第一个子View在顶部时可以带阻尼地往下拉，松手弹回。setEnabled(false) 时不能下拉。
 */
public class PullToRefreshView extends FrameLayout {

    private final int touchSlop;
    private float downY;
    private boolean pulling;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The first child is the pulled content; with no children, interception returns false and
     * touches go to default handling.
     */
    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!isEnabled() || content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
            pulling = true;
            // The baseline resets to where the pull begins, so the content starts moving from zero
            // instead of jumping by the slop distance.
            downY = ev.getY();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (!pulling || content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half-rate damping: a 200px finger move shifts the content 100px, and moving back
                // above the start clamps at 0.
                content.setTranslationY(Math.max(0, (event.getY() - downY) / 2f));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                content.animate().translationY(0).setDuration(250).start();
                break;
        }
        return true;
    }
}
