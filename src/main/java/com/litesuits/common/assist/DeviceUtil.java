/*
 * Checks the running platform version against Jelly Bean.
 */
package com.litesuits.common.assist;

import android.os.Build;

/**
 * 系统版本判断
 */
public class DeviceUtil {

    /** API 16 及以上 */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
