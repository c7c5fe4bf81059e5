/*
 * Extends ViewPager with two switches: canScroll turns off all touch handling, and a duration
 * factor stretches page-change animations. The factor works by swapping ViewPager's private
 * scroller for a DurationScroller through reflection. That scroller is installed lazily on the
 * first setScrollDurationFactor call and kept afterwards, so later calls only change its factor.
 */
package com.cynorio.ui.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose finger scrolling can be switched off and whose page change animation can be
 * slowed down by a factor.
 */
public class UltraViewPager extends ViewPager {

    /** 是否允许手指滑动 */
    private boolean canScroll = true;

    private DurationScroller scroller;

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * 设置切换动画时长的倍数，例如 3 表示比默认慢三倍
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            scroller = new DurationScroller(getContext());
            try {
                // ViewPager 的滚动器没有公开的设置方法
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                // If the lookup or set throws, the stack trace is printed and the DurationScroller
                // is never attached, so the factor is stored but has no effect.
                field.set(this, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scroller.factor = factor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canScroll false, touches are neither intercepted nor consumed, so swipes do nothing
        // while setCurrentItem from code still scrolls.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    private static class DurationScroller extends Scroller {

        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Quintic ease-out f(t) = (t-1)^5 + 1: f(0)=0, f(1)=1 and f(0.5)=0.96875, so most
                // of the motion happens early.
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        private double factor = 1;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms scroll with factor 3 becomes 1800 ms; the product is truncated to
            // an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
