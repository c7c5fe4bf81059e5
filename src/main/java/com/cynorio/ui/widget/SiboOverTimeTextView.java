/*
 * Draws its text as one line centered in the view and filled with a vertical gradient between two
 * fixed colors, in place of the normal TextView text drawing.
 */
package com.cynorio.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class SiboOverTimeTextView extends TextView {
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private int mViewHeight = 0;
    private Rect mTextBound = new Rect();

    public SiboOverTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient spans the measured height and is rebuilt on every draw, so it follows size
        // changes.
        mViewHeight = getMeasuredHeight();
        mPaint = getPaint();
        String mTipText = getText().toString();
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);
        mLinearGradient = new LinearGradient(0, 0, 0, mViewHeight,
                new int[]{0xFFFAD400, 0xFFF1B100}, null, Shader.TileMode.REPEAT);
        // The shader is set on the view's own paint, so it stays on that paint after this draw.
        mPaint.setShader(mLinearGradient);
        // super.onDraw is not called, so only this text is drawn. Example: width 200 and text
        // bounds 80 wide give x 60; the baseline sits half the bounds height below the vertical
        // middle.
        canvas.drawText(mTipText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 + mTextBound.height() / 2, mPaint);
    }
}
