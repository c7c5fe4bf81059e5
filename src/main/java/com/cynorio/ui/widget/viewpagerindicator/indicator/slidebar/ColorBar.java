/*
 * Supplies a plain View filled with one colour as an indicator's slide view: full tab width, with
 * a fixed height at the tab's bottom.
 */
package com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * A solid colour bar as wide as the tab, at its bottom.
 */
public class ColorBar implements ScrollBar {

    protected View view;
    protected int height;

    public ColorBar(Context context, int color, int height) {
        this.view = new View(context);
        this.view.setBackgroundColor(color);
        this.height = height;
    }

    @Override
    public int getHeight(int tabHeight) {
        // A height of 0 means fill the tab, e.g. 0 on a 48-pixel tab gives 48; any other value is
        // used as is.
        return height == 0 ? tabHeight : height;
    }

    @Override
    public int getWidth(int tabWidth) {
        return tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
