/*
 * Adds a slide-up entry animation to list delegates. Each position below a limit animates once,
 * the first time it appears, and callers can lock animations or change the limit.
 */
package com.cynorio.common.adapterdelegate;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

public abstract class ListAdapterDelegate<T extends List> extends AbsAdapterDelegate<T> {

    private int mLastAnimatedPosition = -1;
    private boolean mAnimationsLocked = false;
    private int mAnimatedItemsCount = 4;

    public ListAdapterDelegate(int layoutId) {
        super(layoutId);
    }

    protected void runEnterAnimation(final View view, final int position) {
        // Skips the animation when locked, for positions already passed, and for positions at or
        // beyond the count minus one: with the default of 4, positions 0, 1 and 2 animate,
        // position 3 does not, and scrolling back never replays it.
        if (mAnimationsLocked || position >= mAnimatedItemsCount - 1 || position <= mLastAnimatedPosition)
            return;

        mLastAnimatedPosition = position;
        // Starts one screen height below its place and decelerates back to it over 600 ms.
        view.setTranslationY(DisplayUtil.getDisplayMetrics().heightPixels);
        view.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3.f)).setDuration(600).start();
    }

    public void setAnimationsLocked(boolean animationsLocked) {
        mAnimationsLocked = animationsLocked;
    }

    public void setAnimatedItemsCount(int animatedItemsCount) {
        mAnimatedItemsCount = animatedItemsCount;
    }
}
