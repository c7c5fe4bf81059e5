/*
 * Static fields shared app-wide without locking: a long position, a LuckDrawEvent and a Bitmap.
 */
package com.cynorio.globalstate;

import android.graphics.Bitmap;

import com.cynorio.event.LuckDrawEvent;

/**
 * 全局变量
 */
public class GlobalVariable {
    public static long currentPosition;
    public static LuckDrawEvent luckDrawEvent;
    public static Bitmap mVideoBitmap;
}
