/*
 * A drawee view whose height is set equal to its measured width.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SquareWidthDraweeView extends SimpleDraweeView {

    public SquareWidthDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SquareWidthDraweeView(Context context) {
        super(context);
    }

    public SquareWidthDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareWidthDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This measures normally first and then copies the final measured width. Whatever width
        // super.onMeasure settled on, including any adjustment it made, becomes the height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
