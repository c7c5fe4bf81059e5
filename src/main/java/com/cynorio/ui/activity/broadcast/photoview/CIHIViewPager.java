package com.cynorio.ui.activity.broadcast.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的ViewPager：页面里的图片缩放(多指)时 ViewPager 可能因指针序号错乱抛出
 * IllegalArgumentException，这里吞掉，手势照常继续
 */
public class CIHIViewPager extends ViewPager {

    public CIHIViewPager(Context context) {
        super(context);
    }

    public CIHIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
