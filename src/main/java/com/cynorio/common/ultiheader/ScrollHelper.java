/*
 * Tracks the vertical scroll state of a collapsible header and turns raw touch moves into header
 * and content offsets. The caller feeds touch input through setPressDown, onMove and onRelease,
 * then stores the resulting total offset with setTotalOffsetVertical. The previous offset is kept
 * so the hasJust… checks can spot a crossing of the start, top or bottom limit between two
 * updates. The limits come from setHeaderHeight: zero is the start, negative values scroll the
 * header away, and positive values expand it.
 */
package com.cynorio.common.ultiheader;

import android.graphics.PointF;

import com.cynorio.util.Log;

public class ScrollHelper {

    public static final int POS_START = 0;

    /**
     * Last touch point seen, so onMove can report only the delta since the previous event.
     */
    private PointF mLastPosPoint = new PointF();

    /**
     * The current offsets hold per-event deltas from onMove, not a running total.
     */
    private float mCurrentOffsetX;

    private float mCurrentOffsetY;

    private int mOffsetVertical = 0; // Vertical Distance
    /**
     * Total offset before the latest setTotalOffsetVertical call, used to detect transitions.
     */
    private int mLastOffsetVertiacal = 0;
    private int mHeaderHeight;
    /**
     * Offset at press-down, compared against in hasMoveAfterPressedDown.
     */
    private int mPressedPos = 0;
    private float mRatioOfHeaderHeightExpand = 0;
    private float mParallaxFactor = 2.0f;
    private float mViscosityFactor = 3.0f;
    private boolean mIsUnderTouch = false;
    private int mOffsetTop;
    private int mInitVisibleHeaderHight;

    public void setParallaxFactor(float parallaxFactor) {
        // Values below 1 are logged and ignored, so the current factor stays.
        if (parallaxFactor < 1f) {
            Log.d(ScrollHelper.class.getSimpleName(), "parallaxFactor must >1.0f,default is %s"
                    + mParallaxFactor);
        } else {
            mParallaxFactor = parallaxFactor;
        }
    }

    public void setViscosityFactor(float viscosityFactor) {
        if (viscosityFactor < 1f) {
            Log.d(ScrollHelper.class.getSimpleName(), "parallaxFactor must >1.0f,default is " + mParallaxFactor);
        } else {
            mViscosityFactor = viscosityFactor;
        }
    }

    public void setRatioOfHeaderHeightExpand(float ratioOfHeaderHeightExpand) {
        this.mRatioOfHeaderHeightExpand = ratioOfHeaderHeightExpand;
    }

    /**
     * Call after setRatioOfHeaderHeightExpand, since the limits are derived from the ratio then.
     * Example: height 400 and ratio 0.25 give mOffsetTop -100 and an initial visible height of
     * 300, so the offset ranges from -300 (top) to +100 (fully expanded).
     */
    public void setHeaderHeight(int headerHeight) {
        this.mHeaderHeight = headerHeight;
        this.mOffsetTop = -Math.round(mHeaderHeight * mRatioOfHeaderHeightExpand);
        this.mInitVisibleHeaderHight = mHeaderHeight + mOffsetTop;
    }

    public int getOffsetVertical() {
        return mOffsetVertical;
    }

    public void setPressDown(float x, float y) {
        mIsUnderTouch = true;
        mPressedPos = mOffsetVertical;
        this.mLastPosPoint.set(x, y);
    }

    public void onPresss() {
        mIsUnderTouch = true;
    }

    public void onMove(float x, float y) {
        float offsetX = x - mLastPosPoint.x;
        float offsetY = y - mLastPosPoint.y;
        setOffset(offsetX, offsetY);
        mLastPosPoint.set(x, y);
    }

    private void setOffset(float x, float y) {
        this.mCurrentOffsetX = x;
        this.mCurrentOffsetY = y;
    }

    public void setTotalOffsetVertical(int offsetVertical) {
        // Shifting the old total into the last offset is what the hasJust… transition checks
        // compare against.
        this.mLastOffsetVertiacal = this.mOffsetVertical;
        this.mOffsetVertical = offsetVertical;
    }

    public float getCurrentOffsetX() {
        return mCurrentOffsetX;
    }

    public float getCurrentOffsetY() {
        return mCurrentOffsetY;
    }

    public boolean isInStartPosition() {
        return mOffsetVertical == POS_START;
    }

    public boolean isInTopPosition() {
        return -mOffsetVertical == mInitVisibleHeaderHight;
    }

    public boolean isCurrentMoveUp() {
        return mCurrentOffsetY < 0;
    }

    public boolean isCurrentMoveDown() {
        return mCurrentOffsetY > 0;
    }

    public boolean canMoveUp() {
        return -mOffsetVertical < mInitVisibleHeaderHight;
    }

    public boolean canMoveDown() {
        return mOffsetVertical < Math.abs(mOffsetTop);
    }

    /**
     * For example, with an initial visible height of 300, a target of -320 overshoots; resetToTop
     * then gives -300 as the clamped value.
     */
    public boolean willOverTop(int to) {
        return -to > mInitVisibleHeaderHight;
    }

    public int resetToTop() {
        return -mInitVisibleHeaderHight;
    }

    public int getLastOffsetVertical() {
        return mLastOffsetVertiacal;
    }

    public boolean willOverBottom(int to) {
        return to > Math.abs(mOffsetTop);
    }


    public int resetToBottom() {
        return -mOffsetTop;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public void onRelease() {
        this.mIsUnderTouch = false;
    }

    /**
     * Unlike setTotalOffsetVertical, this leaves the last offset untouched.
     */
    public void restoreCurrentDisY(int y) {
        this.mOffsetVertical = y;
    }

    public void restoreLastDisY(int y) {
        this.mLastOffsetVertiacal = y;
    }

    public boolean hasMoveAfterPressedDown() {
        return mOffsetVertical != mPressedPos;
    }

    public boolean hasTopStartPositon() {
        return mOffsetVertical < 0;
    }

    /**
     * True only on the update that first moves from exactly 0 into negative offsets.
     */
    public boolean hasJustMoveUpStartPosition() {
        return mLastOffsetVertiacal == 0 && hasTopStartPositon();
    }

    public boolean hasBottomStartPositon() {
        return mOffsetVertical > 0;
    }

    public boolean hasJustMoveDownStartPosition() {
        return mLastOffsetVertiacal == 0 && hasBottomStartPositon();
    }

    public boolean hasJustMoveUpBackToStartPositon() {
        return mLastOffsetVertiacal > 0 && isInStartPosition();
    }

    public boolean hasJustMoveDownBackToStartPositon() {
        return mLastOffsetVertiacal < 0 && isInStartPosition();
    }

    /**
     * True only on the update that first reaches the top limit from below it.
     */
    public boolean hasJustMoveUpToTop() {
        return (-mLastOffsetVertiacal) < mInitVisibleHeaderHight
                && isInTopPosition();
    }

    public boolean hasJustMoveDownLeaveTop() {
        return (-mLastOffsetVertiacal) == mInitVisibleHeaderHight
                && (-mOffsetVertical) < mInitVisibleHeaderHight;
    }

    /**
     * Because && binds tighter than ||, the delta is divided by the parallax factor above the
     * start, or at the start while moving up. Below the start, or at the start while moving down,
     * the full delta is used. Example: offset -50, delta 30, factor 2 gives 15.
     */
    public float computeHeaderOffset(float offset) {
        float formatOffset = hasTopStartPositon() || isInStartPosition() && isCurrentMoveUp() ? offset / mParallaxFactor : offset;
        return hasBottomStartPositon() || isInStartPosition() && isCurrentMoveDown() ? offset : formatOffset;
    }

    /**
     * The delta is damped by the viscosity factor while the header is pulled below the start under
     * touch, or at the start while moving up. Example: delta 30 with factor 3 rounds to 10.
     */
    public int computeContentOffset(float offset) {
        return Math.round(hasBottomStartPositon() && isUnderTouch() || isInStartPosition() && isCurrentMoveUp() ? offset / mViscosityFactor : offset);
    }

    public int getOffsetTop() {
        return mOffsetTop;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * False when the ratio is 0 or rounds the expand distance to 0, leaving no room to pull below
     * the start.
     */
    public boolean canExpand() {
        return Math.abs(mOffsetTop) > 0;
    }

    public int getInitVisibleHeaderHight() {
        return mInitVisibleHeaderHight;
    }
}
