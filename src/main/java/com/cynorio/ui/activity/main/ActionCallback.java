/*
 * Declares one callback that takes an array of positions and a fade-in flag.
 */
package com.cynorio.ui.activity.main;

public interface ActionCallback {
    public void onBroadClick(int[] positions, boolean isFadeIn);
}
