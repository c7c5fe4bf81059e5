/*
 * Sets a click listener on a view only when one is given, so a null listener leaves any existing
 * listener in place.
 */
package com.cynorio.common;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * 设置点击事件
 *
 * @deprecated
 */
@Deprecated
public class ReboundHelper {

    /**
     * 监听器不为null时设置给View
     *
     * @param onClickListener 点击监听器
     * @param view            监听这个View
     */
    public static void reboundView(View view, @Nullable View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
    }
}
