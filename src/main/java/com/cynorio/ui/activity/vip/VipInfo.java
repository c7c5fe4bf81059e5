/*
 * Keeps one WeakReferenceHandler in a static field that any code can set and read; it is null
 * until set.
 */
package com.cynorio.ui.activity.vip;

import com.cynorio.ui.base.WeakReferenceHandler;

public class VipInfo {

    private static WeakReferenceHandler handler;

    public static void setHandler(WeakReferenceHandler handler) {
        VipInfo.handler = handler;
    }


    public static WeakReferenceHandler getHandler() {
        return handler;
    }
}
