/*
 * Writes debug messages under one fixed tag.
 */
package com.litesuits.common.utils;

import android.util.Log;

/**
 * 调试日志，tag 固定
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        // A null message is logged as the text null.
        Log.d(TAG, String.valueOf(msg));
    }
}
