/*
 * Keeps a single static WeakReferenceHandler that setHandler replaces and getHandler returns, or
 * null if none was set.
 */
package com.cynorio.protocol.logout;

import com.cynorio.ui.base.WeakReferenceHandler;

public class LogoutIq {
    private static WeakReferenceHandler handler;

    public static void setHandler(WeakReferenceHandler handler) {
        LogoutIq.handler = handler;
    }

    public static WeakReferenceHandler getHandler() {
        return handler;
    }

}
