package com.cynorio.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that keeps a 1:1 aspect ratio, using the smaller of the width and
 * height offered by its parent.
 */
public class SquaredView extends View {

    public SquaredView(final Context context) {
        super(context);
    }

    public SquaredView(final Context context, final AttributeSet s) {
        super(context, s);
    }

    public SquaredView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public SquaredView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int finalWidth, finalHeight;

        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) {
            finalWidth = height;
        } else if (heightMode == MeasureSpec.UNSPECIFIED && widthMode != MeasureSpec.UNSPECIFIED) {
            finalWidth = width;
        } else {
            finalWidth = Math.min(width, height);
        }
        finalHeight = finalWidth;

        // The original modes are kept. Under AT_MOST the smaller side is only an upper bound, and
        // the result may not be square. An UNSPECIFIED axis takes its size and mode from the other axis.
        final int usedWidthSpec = MeasureSpec.makeMeasureSpec(finalWidth,
                widthMode == MeasureSpec.UNSPECIFIED ? heightMode : widthMode);
        final int usedHeightSpec = MeasureSpec.makeMeasureSpec(finalHeight,
                heightMode == MeasureSpec.UNSPECIFIED ? widthMode : heightMode);
        super.onMeasure(usedWidthSpec, usedHeightSpec);
    }
}
