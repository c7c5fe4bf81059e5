/*
 * Reads display metrics from the system resources and converts dp to whole pixels.
 */
package com.litesuits.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕参数与 dp 换算，使用系统的屏幕参数。
 */
public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }
}
