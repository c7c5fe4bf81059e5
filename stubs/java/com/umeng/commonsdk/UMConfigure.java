/*
 * Stand-in for the Umeng common SDK: initialisation of the Umeng services. No statistics are
 * collected or sent here, so it does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
