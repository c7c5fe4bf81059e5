package com.cynorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸与 dp/px 换算（取系统的屏幕参数，不需要 Context）
 */
public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕宽度 px */
    public static int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度 px */
    public static int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the navigation bar when it takes room on the screen: the real display height minus
     * the height apps may use; 0 when there is none.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = context instanceof Activity ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
