/*
 * Full-screen viewer container that animates only through scale and translation, never through
 * layout. Entry animates from the stored origin rectangle to identity. Exit animates from the
 * current transform back to the origin. A downward drag moves and shrinks the view, then either
 * exits or springs back. The animating flag, shared by every animator, blocks new drags and a
 * second exit while one runs.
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
import android.widget.RelativeLayout;

/**
 * 查看图片/视频的容器：进入时从列表里原来的位置(setOriginView)放大到全屏，退出时缩回原位；
 * 向下拖动时跟手缩小，松手拖得够远就退出，否则弹回。
 */
public class VideoDragRelativeLayout extends RelativeLayout {

    private static final long ANIMATION_DURATION = 300;

    private final int touchSlop;
    private OnVideoDragListener onVideoDragListener;
    /**
     * Width/height ratio, used to derive the height when the view has not been laid out yet.
     */
    private float layoutRatio = 1f;
    private int originLeft, originTop, originWidth, originHeight;
    private boolean hasOrigin;
    private float downX, downY;
    private boolean dragging;
    private float totalMoveDy;
    private boolean animating;

    public VideoDragRelativeLayout(Context context) {
        this(context, null);
    }

    public VideoDragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public long getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    /** 宽高比(宽/高) */
    public void setLayoutRatio(float ratio) {
        if (ratio > 0) {
            layoutRatio = ratio;
        }
    }

    /**
     * 原来的位置(屏幕坐标)
     *
     * @param originViewHeight 原控件完整的高度(可见部分可能被裁掉一截)
     */
    public void setOriginView(int left, int top, int width, int height, int originViewHeight) {
        // 原控件上部被裁掉时，按完整高度把顶部往上推
        if (originViewHeight > height && top <= getResources().getDisplayMetrics().heightPixels / 2) {
            top -= originViewHeight - height;
        }
        originLeft = left;
        originTop = top;
        originWidth = width;
        originHeight = Math.max(height, originViewHeight);
        // Zero width means there is no origin, so originScale falls back to 0.5 and the offsets to
        // a shrink about the centre.
        hasOrigin = width > 0;
    }

    public void setOnVideoDragListener(OnVideoDragListener listener) {
        this.onVideoDragListener = listener;
    }

    /** 拖动的总距离 */
    public float getTotalMoveDy() {
        return totalMoveDy;
    }

    /** 进入动画：从原位置放大到全屏 */
    public void startAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                animateFromOrigin(true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onVideoDragListener != null) {
                            onVideoDragListener.onEnterAnimationEnd(true);
                        }
                    }
                });
            }
        });
    }

    /** 返回：缩回原位置后回调onExitAnimationEnd */
    public void onBackPressed() {
        // Ignored while any animation runs, so a back press during entry or spring-back cannot
        // start a second animator.
        if (animating) {
            return;
        }
        animateFromOrigin(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onVideoDragListener != null) {
                    onVideoDragListener.onExitAnimationEnd();
                }
            }
        });
    }

    /**
     * enter 为true时从原位置到当前位置，否则从当前(可能拖动过的)位置到原位置
     */
    private void animateFromOrigin(final boolean enter, Animator.AnimatorListener listener) {
        // 未变换时的屏幕位置
        int[] location = new int[2];
        // The screen position without transforms is the parent's screen location plus this view's
        // layout offset, which translation and scale do not change.
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(location);
        }
        location[0] += getLeft();
        location[1] += getTop();
        int width = getWidth();
        // Before layout the height comes from the width: width 1080 and ratio 1.5 give 720.
        int height = getHeight() > 0 ? getHeight() : (int) (width / layoutRatio);
        // 换成以左上角为缩放中心，位置不变
        setTranslationX(getTranslationX() + getPivotX() * (1 - getScaleX()));
        setTranslationY(getTranslationY() + getPivotY() * (1 - getScaleY()));
        setPivotX(0);
        setPivotY(0);
        // Entry starts at origin size relative to the full width and ends unscaled; exit starts
        // from whatever scale a drag left and ends at origin size.
        final float startScale = enter ? originScale(width) : getScaleX();
        final float endScale = enter ? 1f : originScale(width);
        // The translation that puts the top-left corner on the origin is the origin position minus
        // the untransformed position. Without an origin the view shrinks about its centre: width
        // 1000 at scale 0.5 gives 250.
        final float originDx = hasOrigin ? originLeft - location[0] : width * (1 - originScale(width)) / 2f;
        final float originDy = hasOrigin ? originTop - location[1] : height * (1 - originScale(width)) / 2f;
        final float startX = enter ? originDx : getTranslationX();
        final float startY = enter ? originDy : getTranslationY();
        final float endX = enter ? 0 : originDx;
        final float endY = enter ? 0 : originDy;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                float scale = startScale + (endScale - startScale) * f;
                setScaleX(scale);
                setScaleY(scale);
                setTranslationX(startX + (endX - startX) * f);
                setTranslationY(startY + (endY - startY) * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.addListener(listener);
        animating = true;
        animator.start();
    }

    private float originScale(int width) {
        // Origin width over current width, e.g. 360 / 1080 = 0.333; without an origin or before
        // layout, half size.
        return hasOrigin && width > 0 ? originWidth / (float) width : 0.5f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // A drag starts only for a single finger moving down past the slop, and more
                // vertically than horizontally; sideways or upward moves stay with the children.
                if (!animating && ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                }
                break;
        }
        // Once dragging is true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 动画(弹回/进入/退出)进行中不跟手
                if (animating) {
                    return true;
                }
                dragging = true;
                float dx = event.getRawX() - downX;
                // Upward movement counts as zero, so the view never rises above its resting place.
                totalMoveDy = Math.max(0, event.getRawY() - downY);
                // 跟手移动，下拉越多缩得越小(最小一半)
                float scale = 1f - Math.min(0.5f, totalMoveDy / Math.max(1, getHeight() * 2f));
                // Shrink is drag distance over twice the height, capped at half: on a 1000px view
                // a 500px drag gives 0.75 and a 2000px drag 0.5. The pivot returns to the centre
                // because animateFromOrigin leaves it at the top-left.
                setPivotX(getWidth() / 2f);
                setPivotY(getHeight() / 2f);
                setScaleX(scale);
                setScaleY(scale);
                setTranslationX(dx);
                setTranslationY(totalMoveDy);
                if (onVideoDragListener != null) {
                    onVideoDragListener.onStartDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                // The exit threshold is a sixth of the height, e.g. more than 300px on an 1800px
                // view; the listener receives true when the view will spring back.
                boolean exit = totalMoveDy > getHeight() / 6f;
                if (onVideoDragListener != null) {
                    onVideoDragListener.onReleaseDrag(!exit);
                }
                if (exit) {
                    onBackPressed();
                } else {
                    restore();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 弹回原处 */
    private void restore() {
        // Snapshot of the transform at release; the pivot stays at the centre set during the drag.
        final float startScale = getScaleX();
        final float startX = getTranslationX();
        final float startY = getTranslationY();
        // The fraction runs from 1 to 0, so scale moves from startScale to 1 and translations move
        // to 0, while totalMoveDy tracks the remaining offset.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                float scale = 1f + (startScale - 1f) * f;
                setScaleX(scale);
                setScaleY(scale);
                setTranslationX(startX * f);
                setTranslationY(startY * f);
                totalMoveDy = startY * f;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                totalMoveDy = 0;
                if (onVideoDragListener != null) {
                    onVideoDragListener.onRestorationAnimationEnd();
                }
            }
        });
        animating = true;
        animator.start();
    }

    public interface OnVideoDragListener {
        /** 拖动中(每次移动) */
        void onStartDrag();

        /** 松手，isFinished 为false时将退出，为true时弹回 */
        void onReleaseDrag(boolean isFinished);

        void onEnterAnimationEnd(boolean isToTop);

        void onExitAnimationEnd();

        void onRestorationAnimationEnd();
    }
}
