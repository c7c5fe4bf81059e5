package com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar;

import android.view.View;

/**
 * The bar an Indicator draws under its selected tab and moves along while the pager scrolls.
 */
public interface ScrollBar {

    /** 滑块的位置 */
    enum Gravity {
        /** 贴着tab的底部 */
        BOTTOM
    }

    /** 滑块的高度，tabHeight为当前tab的高度 */
    int getHeight(int tabHeight);

    /** 滑块的宽度，tabWidth为当前tab的宽度 */
    int getWidth(int tabWidth);

    /** 用来绘制滑块的View */
    View getSlideView();

    Gravity getGravity();

    /** ViewPager滑动时回调，滑块可以据此改变自己的样子 */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
