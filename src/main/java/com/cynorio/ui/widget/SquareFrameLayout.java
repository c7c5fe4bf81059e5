/*
 * A frame layout that makes itself and its children square, sized from what the parent offers.
 */
package com.cynorio.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Both offered sizes are 0, typically in an UNSPECIFIED measure. The children are measured
        // as usual, and the smaller measured side becomes both sides.
        if(viewWidth== 0 && viewHeight ==0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int measureSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(measureSize, measureSize);
        } else {
            int size;
            // If one side is 0, the other side is used, so 300 x 0 gives 300. If both are set, the
            // smaller is used, so 300 x 200 gives 200.
            if(viewWidth== 0 || viewHeight ==0){
                size = Math.max(viewWidth, viewHeight);
            } else {
                size = Math.min(viewWidth, viewHeight);
            }
            // EXACTLY on both axes makes the frame, and children that match their parent, take
            // exactly this size.
            int measure = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(measure, measure);
        }

    }
}
