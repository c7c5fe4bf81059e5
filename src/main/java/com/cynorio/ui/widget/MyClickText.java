/*
 * A ClickableSpan that paints its text in a chosen color, optionally underlined, and forwards each
 * click to a no-argument OnClickListener; MyClickListener lets an onClick implementation serve as
 * that listener.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 *  可设置颜色和下划线的可点击文字
 */
public class MyClickText extends ClickableSpan {
    private int color = Color.WHITE;
    private boolean underLine = true;
    private Context mContext;
    private OnClickListener listener;
    public MyClickText(Context context, int color, boolean underLine ,OnClickListener listener){
        this.mContext = context;
        this.underLine = underLine;
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Applied after the default link styling, so the chosen color and underline setting
        // override it.
        paint.setColor(color);
        paint.setUnderlineText(underLine);
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a click does nothing.
        if (null != listener)listener.onclick();
    }

    public interface OnClickListener{
        void onclick();
    }

    /**
     * 以 onClick 命名的点击监听，转发到 onclick。
     */
    public interface MyClickListener extends OnClickListener {
        void onClick();

        /**
         * The span calls onclick, which delegates here to onClick, so implementers only supply
         * onClick.
         */
        default void onclick() {
            onClick();
        }
    }
}
