/*
 * Pairs a SiboItem with a LiverStateItem. Both are null until set, and each setter returns this,
 * so both can be given in one chained expression.
 */
package com.cynorio.event;

import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;

public class SiboPopWindowEvent {
    private SiboItem item;
    private LiverStateItem liverStateItem;

    public SiboItem getItem() {
        return item;
    }

    public SiboPopWindowEvent setItem(SiboItem item) {
        this.item = item;
        return this;
    }

    public LiverStateItem getLiverStateItem() {
        return liverStateItem;
    }

    public SiboPopWindowEvent setLiverStateItem(LiverStateItem liverStateItem) {
        this.liverStateItem = liverStateItem;
        return this;
    }
}
