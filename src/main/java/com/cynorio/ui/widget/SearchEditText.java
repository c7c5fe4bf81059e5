/*
 * Centers the left compound drawable and the hint together horizontally by shifting the canvas
 * before the normal EditText drawing.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class SearchEditText extends AppCompatEditText {
    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left
            // drawable; without one the view draws unshifted.
            Drawable drawableLeft = drawables[0];
            if (drawableLeft!= null) {
                float textWidth = getHint() == null ? 0 : this.getPaint().measureText(getHint().toString());
                int drawablePadding  = this.getCompoundDrawablePadding();
                int drawableWidth =0;
                drawableWidth =drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth +drawablePadding;
                // The shift is half the width left over after hint, drawable and padding. Example:
                // view 600, hint 200, drawable 40, padding 10 gives a block of 250 and a shift of
                // 175 px. The hint is measured even when text has been typed.
                canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
