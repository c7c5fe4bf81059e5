/*
 * Callback with a single no-argument OnTouch hook.
 */
package com.cynorio.listener;

public interface OnDragTouchListener {
    public void OnTouch();
}
