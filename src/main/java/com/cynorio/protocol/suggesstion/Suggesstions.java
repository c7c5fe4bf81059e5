/*
 * Keeps a single static WeakReferenceHandler; setHandler replaces it and getHandler returns it, or
 * null if none was set.
 */
package com.cynorio.protocol.suggesstion;

import com.cynorio.ui.base.WeakReferenceHandler;

public class Suggesstions {
    private static WeakReferenceHandler handler;

    public static void setHandler(WeakReferenceHandler handler) {
        Suggesstions.handler = handler;
    }

    public static WeakReferenceHandler getHandler() {
        return handler;
    }
}
