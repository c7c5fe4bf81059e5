/*
 * No-argument callback invoked when the implementer is asked to reload.
 */
package com.cynorio.ui.activity.broadcast.sibo.listener;

public interface OnReLoadListener {
    void reLoad();

}
