/*
 * Wraps android.util.Log so that each level is forwarded only when the ISDEBUG constant is true;
 * while it is false, all five methods do nothing.
 */
package com.cynorio.util;

/**
 * 日志记录类
 */

public class Log {
    /**
     * 是否打印log， 正式版本为false
     */
    public static final boolean ISDEBUG = false;

    /**
     * Every method uses the same guard and passes tag and msg unchanged to the matching
     * android.util.Log level.
     */
    public static void v(String tag, String msg) {

        if (ISDEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {

        if (ISDEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {

        if (ISDEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {

        if (ISDEBUG) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ISDEBUG) {
            android.util.Log.e(tag, msg);
        }
    }
}
