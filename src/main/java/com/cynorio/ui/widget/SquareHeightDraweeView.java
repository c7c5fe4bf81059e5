/*
 * A drawee view whose width follows its height, which makes it square at the height the parent
 * offers.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SquareHeightDraweeView extends SimpleDraweeView {

    public SquareHeightDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SquareHeightDraweeView(Context context) {
        super(context);
    }

    public SquareHeightDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareHeightDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareHeightDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed for both axes, so the width constraint from the parent is not
        // used at all.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
