/*
 * Blends a TextView tab between its unselected and selected colour and size by selectPercent,
 * which the indicator passes in the range 0 to 1. ArgbEvaluator interpolates the colour channel by
 * channel; the size is interpolated linearly in sp and then converted to pixels.
 */
package com.cynorio.ui.widget.viewpagerindicator.indicator.transition;

import android.animation.ArgbEvaluator;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cynorio.ui.widget.viewpagerindicator.indicator.Indicator;

/**
 * Changes a text tab's colour and size (sp) between its unselected and selected values as it gets
 * selected or the pager scrolls towards it.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float selectSize;
    private final float unSelectSize;
    private final int selectColor;
    private final int unSelectColor;

    public OnTransitionTextListener(float selectSize, float unSelectSize, int selectColor, int unSelectColor) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        // Tabs that are not TextViews are left untouched.
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setTextColor((Integer) evaluator.evaluate(selectPercent, unSelectColor, selectColor));
        // Example: unselected 14 sp and selected 18 sp at 0.5 give 16 sp.
        float size = unSelectSize + (selectSize - unSelectSize) * selectPercent;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, view.getResources().getDisplayMetrics());
        // 大小不变时不再设置，免得滑动时每一帧都重新布局
        if (textView.getTextSize() != px) {
            // Setting pixels directly avoids scaling the already converted value a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }
}
