/*
 * Lays out a header and a content view below it, and lets the user drag the content vertically
 * through a ViewDragHelperCompat whose callback clamps each move and repositions the header to
 * follow. Dragging the content above its resting line moves the header up by a fraction of the
 * content's travel (parallax). Dragging below the line slows the content (damping) and keeps the
 * header fixed to the content's top edge. onLayout computes the heights and the resting positions,
 * the touch methods feed the helper, computeScroll drives settle animations, and a release picks a
 * target from velocity and status while a listener receives progress fractions and edge events.
 */
package com.litesuits.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.litesuits.common.R;
import com.litesuits.common.helper.ViewDragHelperCompat;

/**
 * A header layout with parallax and damping drag.
 */
@SuppressWarnings("unused")
public class HeaderLayout extends ViewGroup {

    public static final String TAG = "HeaderLayout";
    /**
     * header view height
     */
    private int mHeaderHeight;
    /**
     * max height of visible hint header & min height of visible content(bottom
     * header+content)
     */
    private int mHintHeight = 0;
    /**
     * max height of visible hint header & min height of visible content(bottom
     * header+content) in percent based on {@see mHeaderHeight}
     */
    private float mHintPrecent = -1;
    /**
     * height of all collapsed
     */
    private int mCollapseBlankHeight;
    /**
     * content y
     */
    private float mContentTop = Float.MAX_VALUE;
    /**
     * header y
     */
    private float mHeaderTop = Float.MAX_VALUE;

    private ViewDragHelperCompat mDragHelper;
    private View mHeaderView;
    private View mContentView;
    /**
     * Share of the content's travel above the resting line that the header follows: with a header
     * of 400 px and a hint of 100 px, the resting line is at 300, and a content top of 200 puts
     * the header at (200 - 300) * 0.4 - 100 = -140.
     */
    private float mParallaxFactor = 0.4f;
    /**
     * Divisor applied to each downward step below the resting line, so a step of 16 px is reduced
     * by 16 / 1.6 = 10 and the content moves only 6 px.
     */
    private float mDampFactor = 1.6f;

    private boolean mCanDrag = true;
    /**
     * Drag region last recorded by the clamp and position callbacks. onViewReleased reads it to
     * choose a target, and each smoothSlide method resets it to idle.
     */
    private Status mStatus = Status.idle;
    private com.litesuits.common.view.HeaderLayout.onDragListener mDragListener;

    public enum Status {
        damping, parallaxing, idle;
    }

    public interface onDragListener {

        /**
         * The callback negates this result in checkInterceptVerticalDrag, so returning false is
         * what lets the layout take over the vertical drag.
         */
        boolean checkCanDrag(float dy);

        /**
         * progress: 0f -- 1f
         */
        void onDragExpanding(float progress);

        /**
         * progress: 0f -- 1f
         */
        void onDragParallexing(float progress);

        /**
         * drag to top
         */
        void onDragTop();

        /**
         * drag to bottom
         */
        void onDragBottom();

        /**
         * drag back to origin position
         */
        void onDragReset();

    }

    /**
     * Inner, non-static class: the attribute constructor writes the hint values into the enclosing
     * layout's fields, using their current values as defaults, so any child that sets the
     * attributes overrides what was read before.
     */
    public class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.HeaderLayout_Layout);
            mHintHeight = a.getDimensionPixelSize(
                    R.styleable.HeaderLayout_Layout_layout_hint_height,
                    mHintHeight);
            mHintPrecent = a.getFloat(
                    R.styleable.HeaderLayout_Layout_layout_hint_percent,
                    mHintPrecent);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

    public HeaderLayout(Context context) {
        super(context);
        init();
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**********************************
     * initialize
     ***********************************************/
    private void init() {
        // 参数1代表要作用于的ViewGroup
        // 参数2代表Callback
        mDragHelper = ViewDragHelperCompat.create(this, mCallback);
    }

    /**
     * continueSettling advances a running smooth slide by one step, and invalidate schedules
     * another computeScroll until the slide ends.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // 当正在滚动的时侯 继续进行滚动
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Called before the mCanDrag check, so the helper sees every event and its gesture state
        // stays consistent even while dragging is disabled.
        boolean shouldIntercept = mDragHelper.shouldInterceptTouchEvent(event);
        return mCanDrag && shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 将触摸事件交给ViewDragHelper来处理
        mDragHelper.processTouchEvent(event);
        // Keeps receiving the rest of the gesture only while dragging is enabled.
        return mCanDrag;
    }

    private ViewDragHelperCompat.Callback mCallback = new ViewDragHelperCompat.Callback() {

        /**
         * 该方法返回true的话 表示当前被触摸的View可以被在ViewDragHelper中被捕获
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            Log.e(TAG, "tryCaptureView:");
            return child == mContentView || child == mHeaderView;
        }

        /**
         * 当View被捕获的时候调用
         */
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            Log.e(TAG, "onViewCaptured:");
            super.onViewCaptured(capturedChild, activePointerId);
            // A touch on the header is redirected to the content. The content is then the view
            // that moves, and the header follows it through onViewPositionChanged.
            if (capturedChild == mHeaderView) {
                mDragHelper.captureChildView(mContentView, activePointerId);
            }
        }

        @Override
        public boolean checkInterceptVerticalDrag(View child, float dx, float dy) {
            Log.e(TAG, "checkInterceptVerticalDrag: dy->" + dy);
            if (mDragListener != null) {
                return !mDragListener.checkCanDrag(dy);
            }
            return super.checkInterceptVerticalDrag(child, dx, dy);
        }

        @Override
        public boolean checkInterceptHorizontalDrag(View child, float dx, float dy) {
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            Log.e(TAG, "getViewVerticalDragRange:");
            // A nonzero range lets the helper treat a child as vertically draggable and size its
            // settle animations. The value is five header heights for either child.
            return mHeaderHeight * 5;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            Log.e(TAG, "onViewDragStateChanged:state->" + state);
            super.onViewDragStateChanged(state);
        }

        /**
         * 该方法决定View应该移动到哪儿
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            Log.e(TAG, "clamViewPositionVertical:");
            int draggedBoundTop = mHeaderHeight - mHintHeight;
            if (child == mContentView) {
                int clampedTop;
                if (dy > 0 && top > mHeaderHeight) {
                    clampedTop = mHeaderHeight;
                    mContentTop = clampedTop;
                    mHeaderTop = 0;
                } else if (top < mCollapseBlankHeight) {
                    clampedTop = mCollapseBlankHeight;
                    mContentTop = clampedTop;
                    mHeaderTop = (int) (draggedBoundTop * mParallaxFactor - mHintHeight);
                } else if (top > draggedBoundTop) {
                    mStatus = Status.damping;
                    mContentTop = top - dy / mDampFactor;
                    mHeaderTop = mContentTop - mHeaderHeight;
                    clampedTop = (int) mContentTop;
                } else {
                    // At exactly the resting line, the top passes through while the status and
                    // both stored positions keep their previous values.
                    if (top < draggedBoundTop) {
                        mStatus = Status.parallaxing;
                        mContentTop = top;
                        mHeaderTop = (top - draggedBoundTop) * mParallaxFactor - mHintHeight;
                    }
                    clampedTop = top;
                }
                top = clampedTop;
            }
            return top;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            Log.e(TAG, "onViewPositionChanged:");
            int draggedBoundTop = mHeaderHeight - mHintHeight;
            if (changedView == mContentView) {
                if (dy > 0 && top > mHeaderHeight) {
                    mHeaderTop = 0;
                } else if (top < 0) {
                    mHeaderTop = (int) (draggedBoundTop * mParallaxFactor - mHintHeight);
                } else if (top > draggedBoundTop) {
                    mStatus = Status.damping;
                    mContentTop = top;
                    mHeaderTop = mContentTop - mHeaderHeight;
                } else if (top < draggedBoundTop) {
                    mStatus = Status.parallaxing;
                    mContentTop = top;
                    mHeaderTop = (int) ((top - draggedBoundTop) * mParallaxFactor - mHintHeight);
                }

                mHeaderView.setY(mHeaderTop);
                notifyListener(top);
            }

        }

        /**
         * 当手指释放被拖动的View时回调
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            Log.e(TAG, "onViewReleased:");
            if (yvel < 0) {
                if (mStatus == Status.damping) {
                    smoothSlideOrigin();
                } else {
                    smoothSlideCollapse();
                }
                invalidate();
            } else if (yvel > 0) {
                if (mStatus == Status.damping || mStatus == Status.parallaxing) {
                    smoothSlideOrigin();
                } else {
                    smoothSlideExpend();
                }
                invalidate();
            } else {
                if (mStatus == Status.damping) {
                    smoothSlideOrigin();
                } else {
                    if (mContentTop * 2 > mHeaderHeight - mHintHeight) {
                        smoothSlideExpend();
                    } else {
                        smoothSlideCollapse();
                    }
                }
                invalidate();
            }

        }

    };

    /**
     * Expanding progress is (top - restingLine) / hint: a hint of 100 and a top of 350 give 0.5.
     * Parallax progress is (top - collapseBlank) / (restingLine - collapseBlank): a top of 150
     * with a blank of 0 and a line of 300 gives 0.5. Edge events fire only on exact equality, and
     * only the first match fires.
     */
    private void notifyListener(int top) {
        int draggedBoundTop = mHeaderHeight - mHintHeight;

        if (top > draggedBoundTop) {
            if (mDragListener != null) {
                mDragListener
                        .onDragExpanding(((float) (top - draggedBoundTop))
                                / (1 * mHintHeight));
            }
        } else if (top < draggedBoundTop) {
            if (mDragListener != null) {
                mDragListener
                        .onDragParallexing(((float) (top - mCollapseBlankHeight))
                                / (1 * (draggedBoundTop - mCollapseBlankHeight)));
            }
        }
        if (top == mCollapseBlankHeight) {
            if (mDragListener != null) {
                mDragListener.onDragTop();
            }
        } else if (top == mHeaderHeight) {
            if (mDragListener != null) {
                mDragListener.onDragBottom();
            }
        } else if (top == draggedBoundTop) {
            if (mDragListener != null) {
                mDragListener.onDragReset();
            }
        }
    }

    /**
     * Smoothly slides the content back to its origin position.
     */
    public void smoothSlideOrigin() {
        mStatus = Status.idle;
        mDragHelper.smoothSlideViewTo(mContentView, 0, mHeaderHeight
                - mHintHeight);
    }

    /**
     * Smoothly slides the content to the expanded position.
     */
    public void smoothSlideExpend() {
        mStatus = Status.idle;
        mDragHelper.smoothSlideViewTo(mContentView, 0, mHeaderHeight
                - mHintHeight);
    }

    /**
     * Smoothly slides the content to the collapsed position.
     */
    public void smoothSlideCollapse() {
        mStatus = Status.idle;
        mDragHelper.smoothSlideViewTo(mContentView, 0, mCollapseBlankHeight);
    }

    /**
     * Requires exactly two children and throws otherwise. The first child is always the header and
     * the second the content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("just can has 2 child");
        }
        mHeaderView = getChildAt(0);
        mContentView = getChildAt(1);
    }

    /**
     * Takes the full spec sizes for itself and measures both children with mCollapseBlankHeight
     * counted as already used height, so a child can fill at most the available height minus that
     * blank.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e(TAG, "onMeasure");
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        measureChildWithMargins(mHeaderView, widthMeasureSpec, 0,
                heightMeasureSpec, mCollapseBlankHeight);
        measureChildWithMargins(mContentView, widthMeasureSpec, 0,
                heightMeasureSpec, mCollapseBlankHeight);
    }

    /**
     * A hint percent other than -1 overrides the pixel hint: 400 * 0.25 = 100. The header is
     * placed at -hint, so only its lower part shows above the content. mContentTop is set from its
     * sentinel only once, so later layouts keep the dragged position while the header top is reset
     * each time.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e(TAG, "onLayout");
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        if (-1 != mHintPrecent) {
            mHintHeight = (int) (mHeaderHeight * mHintPrecent);
        }
        int draggedBoundTop = mHeaderHeight - mHintHeight;
        mHeaderTop = -mHintHeight;
        if (mContentTop == Float.MAX_VALUE) {
            mContentTop = draggedBoundTop;
        }
        mHeaderView.layout(0, (int) mHeaderTop, right - left, (int) (mHeaderTop + mHeaderView.getMeasuredHeight()));
        mContentView.layout(0, (int) mContentTop, right - left, (int) (mContentTop + mContentView.getMeasuredHeight()));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only this class's own LayoutParams are accepted, which makes inflation go through the
     * constructor that reads the hint attributes.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public void setCanDrag(boolean canDrag) {
        mCanDrag = canDrag;
    }

    public void setOnDragListener(com.litesuits.common.view.HeaderLayout.onDragListener mDragListener) {
        this.mDragListener = mDragListener;
    }

    /**
     * Clamping uses the new value immediately, and measurement uses it from the next measure pass.
     */
    public void setCollapseBlankHeight(int mCollapseBlankHeight) {
        this.mCollapseBlankHeight = mCollapseBlankHeight;
    }

}
