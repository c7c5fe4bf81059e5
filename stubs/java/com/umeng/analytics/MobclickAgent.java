/*
 * Stand-in for the Umeng analytics SDK: no statistics are collected or sent, every call does
 * nothing. (The served jars need UMConfigure.init, an app key and the network.)
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
