/*
 * Lays out an optional header above a content view and moves both vertically as the user drags or
 * as a snap animation runs. dispatchTouchEvent drives everything: DOWN records the press in
 * ScrollHelper and stops any animation, MOVE may take the move and call movePos, and UP or CANCEL
 * calls onRelease. movePos clamps the new offset and updatePos moves the views, fires HeaderUI
 * callbacks and advances mStatus. ScrollChecker then animates back to a target offset through the
 * same movePos path. When the container takes over or gives back a gesture, it sends synthetic
 * CANCEL or DOWN events to its children.
 */
package com.cynorio.common.ultiheader;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.cynorio.R;

public class HeaderContainerLayout extends ViewGroup {
    /**
     * Set in onFinishInflate: child 0 is the header and child 1 the content; with a single child
     * only mContentView is set and the header stays null.
     */
    private View mHeaderView;
    private View mContentView;
    /**
     * Holds the press point, offsets, header height and limits; every position decision below is
     * delegated to it.
     */
    private ScrollHelper mScrollHelper;
    private HeaderUI mUIHandler;
    private HeaderBehaviour mHeaderBehaviour;
    private ScrollChecker mScrollChecker;
    /**
     * A horizontal move must exceed this distance before it counts as a sideways swipe.
     */
    private int mTouchSlop;
    /**
     * Duration in milliseconds of the snap animation started on release.
     */
    private int mDurationRestore = 100;
    /**
     * These are not bit flags (SCROLLING, 0b11, equals INIT|IDLE), so mStatus is only compared
     * with ==; IDLE makes updatePos leave the views where they are.
     */
    public static final byte STATUS_INIT = 0b0000_0001;
    public static final byte STATUS_IDLE = 0b0000_0010;
    public static final byte STATUS_SCROLLING = 0b0000_0011;
    public static final byte STATUS_COMPLETE = 0b0000_0100;
    private byte mStatus = STATUS_INIT;
    /**
     * Makes sure children get only one synthetic CANCEL per gesture; cleared on each DOWN.
     */
    private boolean mHasSendCancelEvent = false;
    /**
     * A private copy of the latest MOVE, used as the template for synthetic DOWN and CANCEL
     * events; the previous copy is recycled before it is replaced.
     */
    private MotionEvent mLastMoveEvent;
    /**
     * Offsets saved by movePos before each step, so updatePos can roll ScrollHelper back when
     * HeaderBehaviour refuses to scroll down from the top.
     */
    private int lastDisRecord;
    private int currentDisRecord;
    /**
     * When false, moves the container handled are also passed on to the children; it changes only
     * when the header leaves the top and a HeaderBehaviour is set.
     */
    private boolean mCanScrollDownWhenTop = true;
    public static final String LOG_TAG = "HeaderContainerLayout";

    public HeaderContainerLayout(Context context) {
        super(context);
        init(context, null);
    }

    public HeaderContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeaderContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * With XML attributes, the defaults are ratioExpand 0, parallaxFactor 2 and viscosityFactor 3;
     * a container made in code with no attrs leaves ScrollHelper with its own initial values.
     */
    private void init(Context context, AttributeSet attrs) {

        mScrollHelper = new ScrollHelper();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mScrollChecker = new ScrollChecker();
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.HeaderContainerLayout);
            float ratio_expand = arr.getFloat(R.styleable.HeaderContainerLayout_ratioExpand, 0);
            float parallaxFactor = arr.getFloat(R.styleable.HeaderContainerLayout_parallaxFactor, 2);
            float viscosityFactor = arr.getFloat(R.styleable.HeaderContainerLayout_viscosityFactor, 3);
            mScrollHelper.setRatioOfHeaderHeightExpand(ratio_expand);
            mScrollHelper.setParallaxFactor(parallaxFactor);
            mScrollHelper.setViscosityFactor(viscosityFactor);
            // The TypedArray has to be recycled once the values have been read.
            arr.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = getChildCount();
        // Zero children leaves both views null; more than two throws.
        if (childCount > 2) {
            throw new IllegalStateException("just only can has twe children");
        } else if (childCount == 2) {
            mHeaderView = getChildAt(0);
            mContentView = getChildAt(1);
            // A header that implements HeaderUI becomes its own UI handler; setHeaderUIHandler can
            // replace it later.
            if (mHeaderView instanceof HeaderUI) {
                setHeaderUIHandler((HeaderUI) mHeaderView);
            }
        } else if (childCount == 1) {
            mContentView = getChildAt(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending animation frames, so the runnable does not keep moving views after
        // detach.
        if (mScrollChecker != null) {
            mScrollChecker.destroy();
        }
    }

    public void setHeaderUIHandler(HeaderUI handler) {
        mUIHandler = handler;
    }

    public void setBehaviourHandler(HeaderBehaviour handler) {
        mHeaderBehaviour = handler;
    }

    /**
     * The width is the widest child plus its margins. The height counts only the content, because
     * the header is placed through offsets rather than stacked. For example, content 800 tall with
     * top and bottom padding of 10 gives a height spec of 820 in the incoming mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChildWidth = 0;
        int headerHeight = 0;
        int contentHeight = 0;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams layoutParams = (LayoutParams) mHeaderView.getLayoutParams();
            headerHeight = mHeaderView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            // The header height, margins included, is pushed to ScrollHelper on every measure pass
            // for layout and offset limits.
            mScrollHelper.setHeaderHeight(headerHeight);
            maxChildWidth = Math.max(0, mHeaderView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);
        }
        if (mContentView != null) {
            measureChildWithMargins(mContentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
            maxChildWidth = Math.max(maxChildWidth, mContentView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);
            contentHeight = mContentView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxChildWidth + getPaddingLeft() + getPaddingRight(), widthMode), MeasureSpec.makeMeasureSpec(contentHeight + getPaddingTop() + getPaddingBottom(), heightMode));
    }

    /**
     * Positions are rebuilt from ScrollHelper's offsets, so a relayout keeps the current drag
     * position that updatePos otherwise sets by moving views directly.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        final int verticalOffset = mScrollHelper.getOffsetVertical();
        final int offsetTop = mScrollHelper.getOffsetTop();
        final int headerHeight = mScrollHelper.getHeaderHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();


        int hL = 0, hT = 0, hR = 0, hB = 0;
        int cL = 0, cT = 0, cR = 0, cB = 0;
        if (mHeaderView != null) {

            final LayoutParams layoutParams = (LayoutParams) mHeaderView.getLayoutParams();
            hL = paddingLeft + layoutParams.leftMargin;
            // The header top is padding plus margin plus offsetTop plus the current vertical
            // offset; with offsetTop -150 and offset 0, it sits 150 pixels above the padding.
            hT = paddingTop + layoutParams.topMargin + offsetTop + verticalOffset;
            hR = hL + mHeaderView.getMeasuredWidth();
            hB = hT + mHeaderView.getMeasuredHeight();
            mHeaderView.layout(hL, hT, hR, hB);
        }
        if (mContentView != null) {

            // The content starts below the full header height, margins included, and shifts by the
            // same offsets. With header height 200 and offsetTop -150 it starts at 50; with no
            // header it ignores the offsets.
            final int offsetHeight = mHeaderView != null
                    ? paddingTop + headerHeight + verticalOffset + offsetTop
                    : paddingTop;

            final LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
            cL = paddingLeft + layoutParams.leftMargin;
            cT = layoutParams.topMargin + offsetHeight;
            cR = cL + mContentView.getMeasuredWidth();
            cB = cT + mContentView.getMeasuredHeight();

            mContentView.layout(cL, cT, cR, cB);
        }
    }

    /**
     * <p>
     * 在此方法中:
     * 追踪到触控点的移动，并且获取到相对移动差值，更新当前位置到scrollerStatus中，然后判断是否可以作用于事件
     * <p>
     * Motion events of type {@link MotionEvent#ACTION_DOWN},{@link MotionEvent#ACTION_MOVE},{@link MotionEvent#ACTION_UP},
     * call {@link ScrollHelper#setPressDown(float, float)},{@link ScrollHelper#onMove(float, float)},
     * {@link ScrollHelper#onRelease} respectively
     *
     * @param ev
     * @return True, then intercept the event, otherwise not.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {

            // Always returns true, so the container keeps getting the rest of the gesture whatever
            // the children do; aborting the animation lets a touch catch a snap midway.
            case MotionEvent.ACTION_DOWN: {
                mHasSendCancelEvent = false;
                mScrollHelper.setPressDown(ev.getX(), ev.getY());
                mScrollChecker.abortIfWorking();
                super.dispatchTouchEvent(ev);
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mScrollHelper.onRelease();
                // A plain tap without movement starts no snap.
                if (mScrollHelper.hasMoveAfterPressedDown()) {
                    onRelease();
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {

                if (mLastMoveEvent != null) {
                    mLastMoveEvent.recycle();
                }
                // The event is copied because the framework may reuse the original after dispatch.
                mLastMoveEvent = MotionEvent.obtain(ev);
                mScrollHelper.onMove(ev.getX(), ev.getY());
                float offsetX = mScrollHelper.getCurrentOffsetX();
                float offsetY = mScrollHelper.getCurrentOffsetY();

                // 在起始位置的横向滑动直接交给子View
                if (Math.abs(offsetX) > mTouchSlop && Math.abs(offsetX) > Math.abs(offsetY)) {
                    if (mScrollHelper.isInStartPosition()) {
                        return super.dispatchTouchEvent(ev);
                    }
                }

                // A move is applied only if its direction matches one that ScrollHelper still
                // allows.
                boolean canMoveUp = mScrollHelper.isCurrentMoveUp() && mScrollHelper.canMoveUp();
                boolean canMoveDown = mScrollHelper.isCurrentMoveDown() && mScrollHelper.canMoveDown();
                if (canMoveUp || canMoveDown) {
                    movePos(offsetY);
                    // Consuming the move hides it from the children; if HeaderBehaviour has
                    // refused, they get it as well.
                    if (mCanScrollDownWhenTop) {
                        return true;
                    }
                }

                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onRelease() {
        // Acts only after a drag has set SCROLLING; IDLE is set first, while any animation frame
        // that leaves the start position sets SCROLLING again in movePos.
        if (mStatus == STATUS_SCROLLING) {
            mStatus = STATUS_IDLE;
            boolean isMoveDown = mScrollHelper.isCurrentMoveDown();
            mScrollHelper.isCurrentMoveUp();

            //reset position
            if (mScrollHelper.hasBottomStartPositon()) {
                // From the bottom start position, a release always snaps back to offset 0.
                mScrollChecker.tryToScrollTo(0, mDurationRestore);
            }

            // From the top start position, and only when the UI allows auto open and close, a
            // downward release snaps to 0 and an upward one to minus the initial visible header
            // height, for example -120 for 120.
            if (mScrollHelper.hasTopStartPositon() && mUIHandler != null && mUIHandler.checkIsAutoOpenAndClose(this)) {
                if (isMoveDown) {
                    mScrollChecker.tryToScrollTo(0, mDurationRestore);
                } else {
                    mScrollChecker.tryToScrollTo(-mScrollHelper.getInitVisibleHeaderHight(), mDurationRestore);
                }
            }
        }
    }


    /**
     * 按偏移量移动内容，并限制在顶部和底部之间
     */
    private void movePos(float offsetY) {

        if (!mScrollHelper.isInStartPosition()) {
            mStatus = STATUS_SCROLLING;
        }
        // Recorded before the helper changes, so a refusal in updatePos can restore them.
        lastDisRecord = mScrollHelper.getLastOffsetVertical();
        currentDisRecord = mScrollHelper.getOffsetVertical();
        int offset = mScrollHelper.computeContentOffset(offsetY);
        int currentPos = mScrollHelper.getOffsetVertical();
        int finalOffset = currentPos + offset;
        if (mScrollHelper.willOverTop(finalOffset)) {
            finalOffset = mScrollHelper.resetToTop();
        }
        if (mScrollHelper.willOverBottom(finalOffset)) {
            finalOffset = mScrollHelper.resetToBottom();
        }
        mScrollHelper.setTotalOffsetVertical(finalOffset);
        updatePos(finalOffset - mScrollHelper.getLastOffsetVertical());
    }

    private void updatePos(int change) {
        // No view move and no callback happen when clamping leaves the offset unchanged.
        if (change == 0) {
            return;
        }
        boolean underTouch = mScrollHelper.isUnderTouch();

        // 滑动事件后   分发cancel事件
        if (underTouch && !mHasSendCancelEvent && mScrollHelper.hasMoveAfterPressedDown()) {
            mHasSendCancelEvent = true;
            sendCancelEvent();
        }

        // 滑动开始
        final boolean justAtStartPosUp = mScrollHelper.hasJustMoveUpStartPosition();
        final boolean justAtStartPosDown = mScrollHelper.hasJustMoveDownStartPosition();
        // Fires only while status is still INIT; status becomes SCROLLING only when a UI handler
        // exists.
        if ((justAtStartPosUp || justAtStartPosDown) && mStatus == STATUS_INIT) {
            if (mUIHandler != null) {
                mStatus = STATUS_SCROLLING;
                mUIHandler.onUIScrollBegin(justAtStartPosUp, mScrollHelper);
            }
            if (justAtStartPosDown && mScrollHelper.canExpand() && mUIHandler != null) {
                mUIHandler.onUIPrepareExpand();
            }
        }

        // 向下滑动返回起始位置
        if (mScrollHelper.hasJustMoveDownBackToStartPositon() && mStatus == STATUS_SCROLLING && mUIHandler != null) {
            mUIHandler.onUIReset(true);
            if (!mScrollHelper.canExpand()) {
                mStatus = STATUS_INIT;
                if (underTouch) {
                    mScrollHelper.onPresss();
                    sendDownEvent();
                }
            } else {
                mUIHandler.onUIPrepareExpand();
            }
        }

        // 向上滑动返回起始位置
        if (mScrollHelper.hasJustMoveUpBackToStartPositon() && mStatus == STATUS_SCROLLING) {
            if (mUIHandler != null) {
                mUIHandler.onUIReset(false);
            }
        }

        // 移动到顶部，完全盖住
        if (mScrollHelper.hasJustMoveUpToTop()) {
            if (mUIHandler != null && mStatus == STATUS_SCROLLING) {
                mUIHandler.onUICompleteCovered();
                mStatus = STATUS_COMPLETE;
            }
            if (underTouch) {
                mScrollHelper.onRelease();
                sendDownEvent();
            }
        }

        // 离开顶部
        if (mScrollHelper.hasJustMoveDownLeaveTop()) {
            if (mHeaderBehaviour != null) {
                mCanScrollDownWhenTop = mHeaderBehaviour.checkCanScrollDownWhenTop(this, mContentView, mHeaderView);
                if (!mCanScrollDownWhenTop) {
                    if (underTouch) {
                        mScrollHelper.onRelease();
                        sendDownEvent();
                    }
                    mScrollHelper.restoreCurrentDisY(currentDisRecord);
                    mScrollHelper.restoreLastDisY(lastDisRecord);
                    mStatus = STATUS_IDLE;
                } else {
                    mStatus = STATUS_SCROLLING;
                }
            }
            if (mUIHandler != null && mStatus == STATUS_SCROLLING) {
                mUIHandler.onUIBeginAppear();
                if (!underTouch) {
                    mScrollHelper.onPresss();
                    sendCancelEvent();
                }
            }
        }

        // The content shifts by exactly the change, while the header is set absolutely from
        // computeHeaderOffset, so it can move at a different rate.
        if (mStatus != STATUS_IDLE) {
            if (mHeaderView != null) {
                mHeaderView.getTop();
            }
            mContentView.getTop();
            mContentView.offsetTopAndBottom(change);
            if (mHeaderView != null) {
                int offset = (int) mScrollHelper.computeHeaderOffset(mScrollHelper.getOffsetVertical());
                mHeaderView.setTop(offset + mScrollHelper.getOffsetTop());
                // The header spans from offset+offsetTop to offset+initVisible; offset -20,
                // offsetTop -100 and initVisible 120 give top -120 and bottom 100.
                mHeaderView.setBottom(offset + mScrollHelper.getInitVisibleHeaderHight());
            }
            invalidate();
            if (mUIHandler != null) {
                // Runs after the views move, so the UI reads the new positions.
                mUIHandler.onUIPosition(this, mScrollHelper);
            }
            if (mHeaderView != null) {
                mHeaderView.getTop();
            }
            mContentView.getTop();
        }
    }


    /**
     * Dispatches through super so this class's own DOWN handling (re-pressing the helper, aborting
     * the animation) is skipped. It expects mLastMoveEvent to have been set by a MOVE.
     */
    private void sendDownEvent() {
        final MotionEvent last = mLastMoveEvent;
        MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_DOWN, last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(e);
    }

    private void sendCancelEvent() {
        if (mLastMoveEvent == null) {
            return;
        }
        final MotionEvent last = mLastMoveEvent;
        // A CANCEL at the last move's point, stamped one long-press timeout after it.
        MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(e);

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted; the framework converts others through
        // generateLayoutParams(p), and measure and layout rely on their margins.
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A positive direction maps to canMoveUp and a negative one to canMoveDown, so callers see
        // the header's remaining travel; zero falls back to View.
        if (direction > 0) {
            return mScrollHelper.canMoveUp();
        } else if (direction < 0) {
            return mScrollHelper.canMoveDown();
        }
        return super.canScrollVertically(direction);
    }

    public class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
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

    /**
     * Animates the offset to a target: a Scroller runs from 0 to the distance, and each posted
     * frame passes its delta to movePos, so clamping and callbacks work as in a drag.
     */
    class ScrollChecker implements Runnable {

        /**
         * The part of the Scroller's Y already applied. For a target of -120 from 0, frames at -40
         * then -90 pass deltas of -40 and -50.
         */
        private int mScrolledY;
        private boolean mIsRunning = false;
        private int mStart, mTo;
        private Scroller mScroller;

        public ScrollChecker() {
            mScroller = new Scroller(getContext(), new LinearInterpolator());
        }

        /**
         * 每帧按滚动增量移动位置，滚动结束后重置
         */
        @Override
        public void run() {
            // The finishing frame only resets and does not call movePos.
            boolean finish = !mScroller.computeScrollOffset();
            int currY = mScroller.getCurrY();
            int deltaY = currY - mScrolledY;
            if (finish) {
                finish();
            } else {
                movePos(deltaY);
                mScrolledY = currY;
                post(this);

            }
        }

        private void finish() {
            reset();
        }

        private void reset() {
            mIsRunning = false;
            mScrolledY = 0;
            // Removing the posted runnable stops any further frames.
            removeCallbacks(this);
        }

        public void destroy() {
            reset();
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }

        /**
         * Called on DOWN, so a new touch takes over from a running snap.
         */
        public void abortIfWorking() {
            if (mIsRunning) {
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                reset();
            }
        }

        /**
         * Does nothing when already at the target. Otherwise it cancels pending frames and any
         * running scroll, so only one animation feeds movePos.
         */
        public void tryToScrollTo(int to, int duration) {
            mStart = mScrollHelper.getOffsetVertical();
            if (mStart == to) {
                return;
            }
            mTo = to;
            int distance = to - mStart;
            removeCallbacks(this);

            mScrolledY = 0;
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            mScroller.startScroll(0, 0, 0, distance, duration);
            post(this);
            mIsRunning = true;
        }
    }
}
