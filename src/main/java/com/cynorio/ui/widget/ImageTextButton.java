/*
 * A centered TextView with a 2dp gap between its text and an optional left icon set by resource
 * id.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左边带小图标的文字按钮(如性别+年龄、群成员人数)
 */
public class ImageTextButton extends TextView {

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding((int) (2 * getResources().getDisplayMetrics().density));
    }

    /** 设置文字左边的图标 */
    public void setImg(int resId) {
        // A resId of 0 removes the left icon; the top, right and bottom drawables are always
        // cleared.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
