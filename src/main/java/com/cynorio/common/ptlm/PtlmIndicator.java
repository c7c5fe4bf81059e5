/*
 * Tracks one pull gesture: the last touch point, the change between touch moves, the current and
 * previous displacement, and limits derived from the footer height. The caller is expected to call
 * setPressDown on touch down, then onMove and setCurrentDis while moving, and onRelease when the
 * finger lifts. The query methods compare the current and previous displacement with 0, the footer
 * height, the load-more offset and the keep-while-loading offset. Most of them use Math.abs, so a
 * negative displacement is measured the same way as a positive one.
 */
package com.cynorio.common.ptlm;

import android.graphics.PointF;

public class PtlmIndicator {
    /** 初始的位移 */
    public static final int DIS_START = 0;
    /** 上一次触摸点 */
    private PointF mLastPosMove = new PointF();

    /** 当前位移距离. 负数：向下移动 正数：向上移动 0：不移动 */
    private int mCurrentDis = DIS_START;
    /** 上一次位移距离 */
    private int mLastDis = DIS_START;
    /** 距离X */
    private float mOffsetX;
    /** 距离Y */
    private float mOffsetY;

    /** 触发加载更多底部高度的百分比 */
    private float mRatioOfFooterHeightToLoadMore = 0.2f;
    /** 低部高度 */
    private int mFooterHeigth;
    /**
     * 加载更多的开始距离，为0时等于底部高度
     * */
    private int mOffsetToLoadMore = 0;
    /**
     * 下滑时mCurrentDis负数, 按下时记录按下位置
     * */
    private int mPressPos = 0;
    /**
     * 是否已触摸 true:已触摸 false:没有触摸
     * */
    private boolean mIsUnderTouch = false;
    /**
     * 向下滑动完成后的距离
     * */
    private int mLoadCompleteY = 0;
    /**
     * 上滑刷新完成后距离
     * */
    private int mLoadMoreCompleteY = 0;
    /**
     * 加载时停留的距离，小于等于0时等于底部高度
     * */
    private int mOffsetToKeepFooterWhileLoading = -1;

    /**
     * 按下时设置
     *
     * @param x
     * @param y
     */
    public void setPressDown(float x, float y) {
        // The press flag stays true until onRelease clears it.
        mIsUnderTouch = true;
        // Snapshot of the displacement at touch down, which hasMovedAfterPressedDown compares
        // against.
        mPressPos = mCurrentDis;
        mLastPosMove.set(x, y);
    }

    /**
     * 记录与上一次触摸点之间的移动距离
     *
     * @param x
     * @param y
     */
    public final void onMove(float x, float y) {
        // The delta is taken from the previous point, so the first move after a press is measured
        // from the press point. Example: press at y=100, move to 130 gives 30, then a move to 120
        // gives -10.
        float offsetX = x - mLastPosMove.x;
        float offsetY = y - mLastPosMove.y;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        // Storing the new point makes each later delta incremental rather than cumulative.
        mLastPosMove.set(x, y);
    }

    /**
     * 设置当前位移
     *
     * @param y
     */
    public final void setCurrentDis(int y) {
        // The previous value is kept so the "just crossed" checks can see a change between two
        // consecutive calls. Passing the same value twice makes both values equal, and those
        // checks then fail.
        mLastDis = mCurrentDis;
        mCurrentDis = y;
    }

    /**
     * 设置底部高度
     *
     * @param mFooterHeight
     */
    public void setFooterHeight(int mFooterHeight) {
        this.mFooterHeigth = mFooterHeight;
        // Example: a height of 150 times 0.2 gives 30. The cast truncates, so a height below 5
        // gives 0, which getOffsetToLoadMore treats as the full footer height. This also
        // overwrites any value set earlier through setOffsetToLoadMore.
        this.mOffsetToLoadMore = (int) (mFooterHeight * mRatioOfFooterHeightToLoadMore);
    }

    public int getCurrentDisY() {
        return mCurrentDis;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    /**
     * 是否在开始位置
     *
     * @return
     */
    public boolean isInStartPosition() {
        return mCurrentDis == DIS_START;
    }

    /**
     * 是否有向下滑动已经开始时的位置
     *
     * @return
     */
    public boolean hasTopStartPosition() {
        return mCurrentDis < DIS_START;
    }

    public boolean equalFooterHeight() {
        // Exact match of the magnitude, so -150 and 150 both match a footer height of 150.
        return Math.abs(mCurrentDis) == mFooterHeigth;
    }

    /**
     * 是否超过底部高度
     *
     * @param dis 距离
     * @return true：超过 false：没有超过
     */
    public boolean willOverFooterHeight(int dis) {
        return Math.abs(dis) > mFooterHeigth;
    }

    public int getLastDisY() {
        return mLastDis;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public boolean hasMovedAfterPressedDown() {
        // True once the displacement differs from the value recorded at the last press.
        return mCurrentDis != mPressPos;
    }

    /**
     * 刚开始滑动
     *
     * @return
     */
    public boolean hasJustTopStartPosition() {
        // True only on the first update that leaves 0 for a negative value.
        return DIS_START == mLastDis && hasTopStartPosition();
    }

    /**
     * 当前位移小于等于完成后的位移
     *
     * @return
     */
    public boolean goUpCrossFinishPosition() {
        // The compared value is 0 until onUILoadMorecomplete records a displacement.
        return mCurrentDis <= mLoadMoreCompleteY;
    }

    /**
     * 位移是否大于0
     *
     * @param dis 距离
     * @return true：大于0 false：小于等于0
     */
    public boolean willOverBottom(int dis) {
        return dis > 0;
    }

    public boolean hasJustBackToStartPosition() {
        return mLastDis != DIS_START && isInStartPosition();
    }

    /**
     * 是否刚越过加载更多的开始距离
     *
     * @return
     */
    public boolean crossLoadMoreFromBottomToTop() {
        // Fires once per crossing. Example with offset 30: previous -20 and current -35 gives
        // true; the next update has previous -35 and gives false. Moving back from 35 to 20 never
        // fires.
        return Math.abs(mLastDis) < getOffsetToLoadMore() && Math.abs(mCurrentDis) >= getOffsetToLoadMore();
    }

    public int getOffsetToLoadMore() {
        // 0 means unset, so the footer height is used.
        return mOffsetToLoadMore == 0 ? mFooterHeigth : mOffsetToLoadMore;
    }

    public void setOffsetToLoadMore(int offset) {
        // Passing 0 here falls back to the footer height; a later setFooterHeight call replaces
        // this value.
        mOffsetToLoadMore = offset;
    }

    /**
     * 是否超过加载时停留的距离
     *
     * @return
     */
    public boolean isOverOffsetToKeepFooterWhileLoading() {
        // With the default of -1, this compares against the footer height.
        return Math.abs(mCurrentDis) > getOffsetToKeepFooterWhileLoading();
    }

    /**
     * 是否在底部加载高度内
     *
     * @return Math.abs(mCurrentDis) < mFooterHeight
     */
    public boolean isInFooterHeight() {
        return Math.abs(mCurrentDis) < mFooterHeigth;
    }

    public int getOffsetToKeepFooterWhileLoading() {
        // Any value of 0 or below falls back to the footer height.
        return mOffsetToKeepFooterWhileLoading <= 0 ? mFooterHeigth : mOffsetToKeepFooterWhileLoading;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public void onUILoadMorecomplete() {
        // Records the displacement at which load-more finished, for goUpCrossFinishPosition.
        mLoadMoreCompleteY = mCurrentDis;
    }

    public boolean isAlreadyHere(int to) {
        return mCurrentDis == to;
    }

}
