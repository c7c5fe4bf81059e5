/*
 * Implements every Animation.AnimationListener callback as an empty body, so a subclass overrides
 * only the callbacks it needs and inherits no-ops for the rest.
 */
package com.cynorio.common;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener 的空实现，只覆盖需要的回调
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
