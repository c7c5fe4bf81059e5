/*
 * Stand-in for the Umeng share SDK: hands out the application context. The real SDK stores it at
 * init; here it is asked of the running process (android.app.ActivityThread).
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
