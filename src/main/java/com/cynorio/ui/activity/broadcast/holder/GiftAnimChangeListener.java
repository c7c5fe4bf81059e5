/*
 * Callback that a gift row calls when its entry should be removed.
 */
package com.cynorio.ui.activity.broadcast.holder;

public interface GiftAnimChangeListener {
    /**
     * 回传此条数据移除
     */
    void remove();
}
