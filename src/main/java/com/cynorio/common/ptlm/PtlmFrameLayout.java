/*
 * Lays out a content view with a footer directly below it, and moves both vertically to provide
 * pull-up-to-load-more. dispatchTouchEvent turns vertical drags into movePos calls, and
 * ScrollChecker sends animated steps after release through the same movePos. Both paths end in
 * updatePos, which shifts the children and drives the status from INIT to PREPARE to LOADING to
 * COMPLETE and back to INIT. PtlmIndicator holds the shared offset: 0 is the rest position and
 * -mFooterHeight shows the whole footer. A PtlmHandler decides whether loading may start and
 * receives onLoadMoreBegin, and the app ends a load by calling loadMoreComplete().
 */
package com.cynorio.common.ptlm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class PtlmFrameLayout extends ViewGroup {

    public static final String Log_TAG = "PtlmFrameLayout";
    /**
     * 自由模式
     */
    public static final int PTLM_STATUS_INIT = 0;
    /**
     * 上拉刚刚到达可上拉显示位置
     */
    public static final int PTLM_STATUS_PREPARE = 1;
    /**
     * 上拉加载更多进行中
     */
    public static final int PTLM_STATUS_LOADING = 2;
    /**
     * 加载更多完成，随后经
     * {@link #notifyUILoadMoreComplete()} <br> {@link #tryToNotifyReset()} 回到自由模式
     */
    public static final int PTLM_STATUS_COMPLETE = 3;

    /**
     * Assigned in onFinishInflate from child 0 and child 1. Measuring, layout and touch handling
     * all assume both are set.
     */
    private View mContentView;
    private View mFooterView;

    /**
     * 滑动模块Scroller
     */
    private ScrollChecker mScrollChecker;
    /**
     * 是否禁止水平滑动，默认false
     */
    private boolean mDisableWhenHorizontalMove;
    /**
     * 本次触摸是否已向子View发送过取消事件，初始值为false
     */
    private boolean mHasSendCancelEvent = false;
    /**
     * 是否屏蔽当前的水平滑动，初始值为false
     */
    private boolean mPreventForHorizontal = false;
    /**
     * 最近一次MotionEvent.ACTION_MOVE事件
     */
    private MotionEvent mLastMoveEvent;

    private PtlmHandler mPtlmHandler;
    private PtlmUIHandler mPtlmUIHandler;
    private PtlmIndicator mPtlmIndicator;

    /**
     * Changed only by updatePos, tryToPerformLoadMore, tryToNotifyReset and loadMoreComplete.
     */
    private int mStatus = PTLM_STATUS_INIT;
    /**
     * footer高度
     */
    private int mFooterHeight;
    /**
     * 开启自动上拉加载更多功能，默认开启
     */
    private boolean mPullToLoadMore = true;

    // working parameters
    /**
     * 加载中滚动到保持footer位置的动画时长
     */
    private int mDurationToClose = 200;
    /**
     * footerView滚动的动画时长
     */
    private int mDurationToCloseFooter = 100;
    /**
     * Recorded by performLoadMore each time a load starts.
     */
    private long mLoadingStartTime;
    private long mLoadMinTime = 500;
    /**
     * 判定为滑动的最小位移
     */
    private int mTouchSlop;

    public PtlmFrameLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public PtlmFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PtlmFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        ViewConfiguration conf = ViewConfiguration.get(context);
        // The device's scaled slop, used in dispatchTouchEvent to decide whether a move counts as
        // horizontal.
        mTouchSlop = conf.getScaledTouchSlop();

        mPtlmIndicator = new PtlmIndicator();
        mScrollChecker = new ScrollChecker();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // Exactly two children are required: index 0 becomes the content and index 1 the footer,
        // in that order.
        if (childCount != 2) {
            throw new IllegalStateException("该控件只能有两个子类");
        }

        // content view直接获取index 0即为内容
        mContentView = getChildAt(0);
        mFooterView = getChildAt(1);

        // A footer that implements PtlmUIHandler is registered automatically. Any other footer
        // needs setPtlmUIHandler to receive state callbacks.
        if (mFooterView instanceof PtlmUIHandler) {
            setPtlmUIHandler((PtlmUIHandler) mFooterView);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScrollChecker != null) {
            // Removes any posted frame and stops the Scroller, so no later run() moves the
            // children.
            mScrollChecker.destroy();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // get footer height, because we need use it in offset
        measureChildWithMargins(mFooterView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        LayoutParams lp = (LayoutParams) mFooterView.getLayoutParams();
        mFooterHeight = mFooterView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        mPtlmIndicator.setFooterHeight(mFooterHeight);
        measureChildWithMargins(mContentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The current offset is applied here, so a relayout during a pull keeps both views where
        // updatePos moved them.
        int curDisY = mPtlmIndicator.getCurrentDisY();
        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        // content view use canvas offsetTopAndBottom to change position
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        final int contentLeft = paddingLeft + lp.leftMargin;
        final int contentTop = paddingTop + lp.topMargin + curDisY;
        final int contentRight = contentLeft + mContentView.getMeasuredWidth();
        final int contentBottom = contentTop + mContentView.getMeasuredHeight();
        mContentView.layout(contentLeft, contentTop, contentRight, contentBottom);

        // footer view use canvas offsetTopAndBottom to change position as well
        LayoutParams flp = (LayoutParams) mFooterView.getLayoutParams();
        // The footer's top is set to the content's bottom. With no padding or margins, curDisY
        // -140 and a 1000px-tall content, the content spans -140 to 860 and the footer starts at
        // 860.
        final int offset = paddingTop + flp.topMargin + curDisY + mContentView.getMeasuredHeight();
        final int left = paddingLeft + flp.leftMargin;
        final int right = left + mFooterView.getMeasuredWidth();
        final int bottom = offset + mFooterView.getMeasuredHeight();
        mFooterView.layout(left, offset, right, bottom);
    }

    /**
     * 直接调用父类的事件分发<br>
     * Dispatch event方法{@link #dispatchTouchEvent(MotionEvent)}
     */
    public boolean dispatchTouchEventSuper(MotionEvent ev) {
        // Skips this class's override, so events reach the children through normal ViewGroup
        // dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onInterceptTouchEvent事件是从外向内传递的（父类->子类）
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * onTouchEvent事件是子类->父类的一个传递过程<br>
     * 可作为是dispatchTouchEvent事件的第二个环节之后
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Dispatch event方法，根据上拉状态决定移动布局或将事件交给父类分发
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the per-gesture flags and records the press point. It also
                // stops any running animation, which can run onRelease through onPtlmScrollAbort.
                mHasSendCancelEvent = false;
                mPtlmIndicator.setPressDown(ev.getX(), ev.getY());
                mScrollChecker.abortIfWorking();
                mPreventForHorizontal = false;
                // The cancel event will be sent once the position is moved.
                // So let the event pass to children.
                dispatchTouchEventSuper(ev);
                // The down is always claimed, so this view gets the rest of the gesture whatever
                // the children returned.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mLastMoveEvent != null) {
                    // The previous copy is recycled before a new one is stored. sendCancelEvent
                    // and sendDownEvent build their synthetic events from this copy.
                    mLastMoveEvent.recycle();
                }
                mLastMoveEvent = MotionEvent.obtain(ev);
                mPtlmIndicator.onMove(ev.getX(), ev.getY());
                float offsetX = mPtlmIndicator.getOffsetX();
                float offsetY = mPtlmIndicator.getOffsetY();
                // Horizontal locking applies only when it is enabled, the move exceeds the slop,
                // it is mostly horizontal, and the layout is at its start position. Once locked,
                // the whole gesture goes to the children until the next down.
                if (mDisableWhenHorizontalMove && !mPreventForHorizontal
                        && (Math.abs(offsetX) > mTouchSlop && Math.abs(offsetX) > Math.abs(offsetY))) {
                    if (mPtlmIndicator.isInStartPosition()) {
                        mPreventForHorizontal = true;
                    }
                }
                if (mPreventForHorizontal) {//屏蔽水平滑动
                    return dispatchTouchEventSuper(ev);
                }

                //有的时候用户的手指不是完全垂直滑动的。接收Y上的偏移量，X上的偏移量。ptlmHandler用来做具体的滑动检测
                boolean moveDown = offsetY > 0;
                // An offsetY of zero or less counts as an upward pull, toward the footer.
                boolean canMoveDown = !moveDown;//offsetY <= 0，即上拉
                // 是否已离开初始位置
                boolean canMoveUp = mPtlmIndicator.hasTopStartPosition();
                // mPtlmHandler is called here without a null check, so it must be set before the
                // first move.
                boolean canDoLoadMore = mPtlmHandler.checkCanDoLoadMore(this, mContentView, mFooterView);

                // 上拉但当前不可加载更多时，交给子View处理
                if (canMoveDown && !canDoLoadMore) {
                    return dispatchTouchEventSuper(ev);
                }

                // 上拉且在footer高度内，或下拉且已离开初始位置时移动布局
                if ((canMoveDown && mPtlmIndicator.isInFooterHeight())
                        || (moveDown && canMoveUp)) {
                    movePos(offsetY);
                    return true;
                }
                return dispatchTouchEventSuper(ev);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that left the start position is handled here. onRelease(true)
                // never scrolls to the keep-footer offset, because stayForLoading blocks that
                // branch.
                mPtlmIndicator.onRelease();
                if (mPtlmIndicator.hasTopStartPosition()) {
                    onRelease(true);
                    if (mPtlmIndicator.hasMovedAfterPressedDown()) {//按下后发生过移动
                        // Children that saw the drag get a cancel instead of the up.
                        sendCancelEvent();//向子View发送取消事件
                        return true;
                    }
                    return dispatchTouchEventSuper(ev);
                } else {
                    return dispatchTouchEventSuper(ev);
                }
        }
        return dispatchTouchEventSuper(ev);
    }

    /**
     * 若正在加载更多，且未要求保持位置时，滚动到加载时保持footer的位置;
     * 若加载已完成则通知完成，否则回到初始位置
     */
    private void onRelease(boolean stayForLoading) {
        // A release in PREPARE starts the load first, so the checks below see LOADING rather than
        // PREPARE.
        tryToPerformLoadMore();

        if (mStatus == PTLM_STATUS_LOADING) {
            // keep footer for LoadMore
            if (mPtlmIndicator.isOverOffsetToKeepFooterWhileLoading() && !stayForLoading) {
                mScrollChecker.tryToScrollTo(mPtlmIndicator.getOffsetToKeepFooterWhileLoading(), mDurationToClose);
            }
        } else if (mStatus == PTLM_STATUS_COMPLETE) {
            notifyUILoadMoreComplete();
        } else {//处于空闲状态
            // Only INIT reaches this branch, since PREPARE was turned into LOADING above. The
            // layout then scrolls back to 0.
            tryScrollBackToBottom();
        }
    }

    private void notifyUILoadMoreComplete() {
        if (mPtlmUIHandler != null) {//footerView实现了PtlmUIHandler时在onFinishInflate()中注册
            mPtlmUIHandler.onUILoadMoreComlete(this);
        }
        mPtlmIndicator.onUILoadMorecomplete();
        // Scrolls to 0 only when no finger is down. tryToNotifyReset returns to INIT only if the
        // layout is already at the start position; otherwise updatePos resets it once the scroll
        // arrives there.
        tryScrollBackToBottom();
        tryToNotifyReset();
    }

    private void tryScrollBackToBottom() {
        // While a finger is down the position follows the finger, so no animation is started.
        if (!mPtlmIndicator.isUnderTouch()) {//未在触摸中才动画
            mScrollChecker.tryToScrollTo(0, mDurationToCloseFooter);
        }
    }

    /**
     * 按偏移量移动布局，位置限制在0与-mFooterHeight之间
     */
    private void movePos(float deltaY) {
        // has reached the top
        if (deltaY > 0 && mPtlmIndicator.isInStartPosition()) {
            return;
        }
        // For example, at -50 with deltaY -30.7 the cast gives -30, so the target is -80. If
        // willOverFooterHeight reports -80 for a 60px footer, the target becomes -60.
        int to = mPtlmIndicator.getCurrentDisY() + (int) deltaY;

        //保证移动距离的合理性
        // protect
        if (mPtlmIndicator.willOverBottom(to)) {
            to = 0;
        }
        if (mPtlmIndicator.willOverFooterHeight(to)) {
            to = -mFooterHeight;
        }
        //设置当前位置
        mPtlmIndicator.setCurrentDis(to);
        // The change is measured against the indicator's last position rather than deltaY, so any
        // clamping is reflected in the offset applied.
        int change = to - mPtlmIndicator.getLastDisY();//实际移动距离
        updatePos(change);
    }

    private void updatePos(int change) {
        // A zero change skips every status update and callback.
        if (change == 0) {
            return;
        }
        boolean underTouch = mPtlmIndicator.isUnderTouch();
        // Children get one cancel per gesture, on the first real layout move during a touch.
        if (underTouch && !mHasSendCancelEvent && mPtlmIndicator.hasMovedAfterPressedDown()) {
            mHasSendCancelEvent = true;
            sendCancelEvent();
        }

        // Leaving the start position from INIT, or moving up past the finish position after
        // COMPLETE, enters PREPARE and tells the footer UI.
        if (
                (mPtlmIndicator.hasJustTopStartPosition() && mStatus == PTLM_STATUS_INIT) ||
                        (mPtlmIndicator.goUpCrossFinishPosition() && mStatus == PTLM_STATUS_COMPLETE)
        ) {
            mStatus = PTLM_STATUS_PREPARE;
            if (mPtlmUIHandler != null) {
                mPtlmUIHandler.onUILoadMorePrepare(this);
            }
        }

        if (mPtlmIndicator.hasJustBackToStartPosition()) {
            tryToNotifyReset();

            // recover event to children
            if (underTouch) {
                sendDownEvent();
            }
        }

        // Loading starts during the drag only when pull-to-load is enabled and the indicator
        // reports crossing the load-more point upward. Otherwise it waits for release.
        if (mStatus == PTLM_STATUS_PREPARE && underTouch && mPullToLoadMore) {
            // trigger load more by move and then release
            if (mPtlmIndicator.crossLoadMoreFromBottomToTop()) {
                tryToPerformLoadMore();
            }
        }

        // set footerView
        mFooterView.offsetTopAndBottom(change);
        // set contentView
        mContentView.offsetTopAndBottom(change);
        invalidate();
        if (mPtlmUIHandler != null) {
            mPtlmUIHandler.onUIPositionChange(this, underTouch, mStatus, mPtlmIndicator);
        }
        onPositionChange(underTouch, mStatus, mPtlmIndicator);
    }

    /**
     * 仅在PTLM_STATUS_PREPARE状态下开始加载更多
     */
    private boolean tryToPerformLoadMore() {
        // Only PREPARE can start a load, so repeated calls during LOADING do nothing. Within
        // footer height, the layout is scrolled to -mFooterHeight so the whole footer shows while
        // loading.
        if (mStatus == PTLM_STATUS_PREPARE) {
            if (mPtlmIndicator.isInFooterHeight()) {
                mScrollChecker.tryToScrollTo(-mFooterHeight, mDurationToCloseFooter);
            }
            mStatus = PTLM_STATUS_LOADING;
            performLoadMore();
            return true;
        }
        return false;
    }

    private void performLoadMore() {
        // The UI callback runs before the handler's onLoadMoreBegin, so the footer shows progress
        // before the loading work starts.
        mLoadingStartTime = System.currentTimeMillis();
        if (mPtlmUIHandler != null) {
            mPtlmUIHandler.onUILoadMoreBegin(this);//设置带进度条
        }

        if (mPtlmHandler != null) {
            mPtlmHandler.onLoadMoreBegin(this);
        }
    }

    private void sendDownEvent() {
        final MotionEvent last = mLastMoveEvent;
        // The down reuses the last move's down time, event time and coordinates, so the children
        // resume at the finger's current point.
        MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_DOWN, last.getX(),
                last.getY(), last.getMetaState());
        dispatchTouchEventSuper(e);
    }

    private boolean tryToNotifyReset() {
        // Reset happens only from COMPLETE or PREPARE at the start position. LOADING is never
        // reset here, so an unfinished load keeps its status even after scrolling back.
        if ((mStatus == PTLM_STATUS_COMPLETE || mStatus == PTLM_STATUS_PREPARE) && mPtlmIndicator.isInStartPosition()) {
            if (mPtlmUIHandler != null) {
                mPtlmUIHandler.onUIReset(this);
            }
            mStatus = PTLM_STATUS_INIT;
            return true;
        }
        return false;
    }

    private void onPtlmScrollFinish() {
        // Release handling runs again only if the layout is off its start position. This is how a
        // loadMoreComplete that arrived mid-animation gets its notifyUILoadMoreComplete.
        if (mPtlmIndicator.hasTopStartPosition()) {
            onRelease(true);
        }
    }

    private void onPtlmScrollAbort() {
        if (mPtlmIndicator.hasTopStartPosition()) {
            onRelease(true);
        }
    }

    private void onPositionChange(boolean isInTouching, int status, PtlmIndicator indicator) {

    }

    private void sendCancelEvent() {

        if (mLastMoveEvent == null) {
            return;
        }
        MotionEvent last = mLastMoveEvent;
        //模拟取消事件，让子View取消当前的触摸操作
        MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
        dispatchTouchEventSuper(e);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must use this class's margin-aware LayoutParams, since onMeasure and onLayout
        // cast to it.
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(@NonNull ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(@NonNull AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Specify the view position to trigger load more
     */
    public int getOffsetToLoadMore() {
        return mPtlmIndicator.getOffsetToLoadMore();
    }

    /**
     * 通知要完成加载更多
     */
    public void loadMoreComplete() {
        // The status is set first. If an animation is running, onPtlmScrollFinish later calls
        // onRelease, which sees COMPLETE as long as the layout is off its start position.
        mStatus = PTLM_STATUS_COMPLETE;

        if (mScrollChecker.mIsRunning) {//防止又到动画中重置
            return;
        }
        notifyUILoadMoreComplete();
    }

    /**
     * 刷新加载注册
     */
    public void setPtlmHandler(PtlmHandler ptlmHandler) {
        this.mPtlmHandler = ptlmHandler;
    }

    /**
     * 刷新加载View注册
     */
    public void setPtlmUIHandler(PtlmUIHandler mPtlmUIHandler) {
        this.mPtlmUIHandler = mPtlmUIHandler;
    }

    /**
     * 支持margin的布局参数
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }


    /**
     * Animates the layout toward a target offset by posting itself once per frame. Each run()
     * passes the Scroller's step into movePos, so animated and dragged moves share the same
     * clamping and status updates.
     */
    class ScrollChecker implements Runnable {

        private int mLastFlingY;
        private Scroller mScroller;
        private boolean mIsRunning = false;
        private int mStart;
        private int mTo;

        public ScrollChecker() {
            mScroller = new Scroller(getContext());
        }

        @Override
        public void run() {
            // The Scroller runs from 0 to the distance, so curY minus the previous value is the
            // step. For example, going from -140 to 0 the distance is 140, and values 35 then 70
            // give steps of 35 and 35.
            boolean finish = !mScroller.computeScrollOffset() || mScroller.isFinished();
            int curY = mScroller.getCurrY();
            int deltaY = curY - mLastFlingY;

            if (!finish) {
                mLastFlingY = curY;
                movePos(deltaY);
                post(this);
            } else {
                // The final delta is still applied before finishing, so the last step is not lost.
                movePos(deltaY);
                finish();
            }
        }

        private void finish() {
            reset();
            onPtlmScrollFinish();
        }

        /**
         * Clears the running flag and removes any posted frame. The Scroller itself is stopped
         * only by destroy and abortIfWorking.
         */
        private void reset() {
            mIsRunning = false;
            mLastFlingY = 0;
            removeCallbacks(this);
        }

        private void destroy() {
            reset();
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }

        public void abortIfWorking() {
            // Only a running animation is aborted. The scroll is stopped and release handling runs
            // before the state is cleared.
            if (mIsRunning) {
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                onPtlmScrollAbort();
                reset();
            }
        }

        public void tryToScrollTo(int to, int duration) {
            // No animation starts when the layout is already at the target, so mIsRunning stays
            // false and loadMoreComplete can finish immediately.
            if (mPtlmIndicator.isAlreadyHere(to)) {
                return;
            }
            mStart = mPtlmIndicator.getCurrentDisY();
            mTo = to;
            int distance = to - mStart;
            removeCallbacks(this);

            mLastFlingY = 0;

            // Scroller should be reused
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            // The Scroller always starts at 0 with mLastFlingY at 0. Only relative steps matter,
            // and run() applies them to the real offset through movePos.
            mScroller.startScroll(0, 0, 0, distance, duration);
            post(this);
            mIsRunning = true;
        }
    }
}
