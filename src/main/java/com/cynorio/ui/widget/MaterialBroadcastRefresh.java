/*
 * A FrameLayout that adds a MaterialHeaderView above its content and turns a downward drag into
 * pull-to-refresh. Once the finger passes the touch slop while the content is at its top,
 * onInterceptTouchEvent claims the gesture. onTouchEvent then moves content and header together
 * through setOffset and reports progress to the header. Releasing past the header height starts
 * refreshing and calls the listener. The owner must call finishRefresh to animate back; no new
 * pull starts before that.
 */
package com.cynorio.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新布局：内容(第一个子View)在顶部时向下拉，顶部露出MaterialHeaderView，
 * 拉过头部高度松手即进入刷新并回调监听器，finishRefresh() 后收回。
 * setScrollY 记录的是内容列表已滚动的距离(不滚动本布局)，不为0时不能下拉。
 */
public class MaterialBroadcastRefresh extends FrameLayout {

    private static final long BACK_DURATION = 250;

    private MaterialHeaderView headerView;
    private MaterialBroadcastRefreshListener refreshListener;
    private final int touchSlop;
    /**
     * Set by the owner through setScrollY; any positive value blocks pulling, together with the
     * content's own canScrollVertically check.
     */
    private int listScrollY;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    /**
     * Current downward translation of the content in pixels; the header sits at offset minus its
     * height, just above the content.
     */
    private float offset;
    private ValueAnimator offsetAnimator;

    public MaterialBroadcastRefresh(Context context) {
        this(context, null);
    }

    public MaterialBroadcastRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is added after the inflated children, so getContent returns the first
        // inflated child; ensureHeader runs again on drag for layouts built in code.
        ensureHeader();
    }

    private void ensureHeader() {
        if (headerView == null) {
            headerView = new MaterialHeaderView(getContext());
            addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerView.setVisibility(INVISIBLE);
        }
    }

    public void setMaterialRefreshListener(MaterialBroadcastRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** 内容列表当前滚动的距离，0表示在顶部 */
    @Override
    public void setScrollY(int value) {
        listScrollY = value;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPull() {
        View content = getContent();
        return isEnabled() && !refreshing && content != null && listScrollY <= 0 && !content.canScrollVertically(-1);
    }

    private int headerHeight() {
        int h = headerView.getHeight();
        // Before the header is laid out its height is 0, so 60dp is used.
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    if (offsetAnimator != null) {
                        offsetAnimator.cancel();
                    }
                    // downY is reset where the drag starts, so the slop already moved does not
                    // count toward the pull.
                    downY = ev.getY();
                    ensureHeader();
                    setOffset(0);
                    headerView.setVisibility(VISIBLE);
                    headerView.onBegin(this);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 阻尼：手指移动两倍距离，内容下移一倍，最多拉到头部高度的1.5倍
                setOffset(Math.max(0, Math.min((event.getY() - downY) / 2f, headerHeight() * 1.5f)));
                headerView.onPull(this, Math.min(1f, offset / headerHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float percent = Math.min(1f, offset / headerHeight());
                headerView.onRelease(this, percent);
                // Progress is capped at 1, so any release at or past the header height refreshes;
                // with 60 px, offset 50 gives about 0.83 and springs back.
                if (percent >= 1f) {
                    refreshing = true;
                    // The content is held at exactly the header height, and refreshing keeps
                    // canPull false so a new drag is not intercepted.
                    animateOffset(headerHeight(), null);
                    headerView.onRefreshing(this);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    animateOffset(0, null);
                }
                return true;
        }
        return true;
    }

    /** 刷新结束，收回头部 */
    public void finishRefresh() {
        if (headerView != null) {
            headerView.onComplete(this);
        }
        refreshing = false;
        animateOffset(0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The header is hidden only if no new drag started during the 250 ms return.
                if (headerView != null && !dragging) {
                    headerView.setVisibility(INVISIBLE);
                }
            }
        });
    }

    private void setOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.setTranslationY(value - headerHeight());
        }
    }

    private void animateOffset(float target, Animator.AnimatorListener listener) {
        // Cancelling the running animation keeps two animators from writing the offset at once.
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
        offsetAnimator = animator;
        animator.setDuration(BACK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
