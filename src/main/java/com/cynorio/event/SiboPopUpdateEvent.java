/*
 * Carries one LiverStateItem, which stays null until setItem is chained.
 */
package com.cynorio.event;

import com.cynorio.entity.broadcast.LiverStateItem;

public class SiboPopUpdateEvent {
    public LiverStateItem getItem() {
        return item;
    }

    public SiboPopUpdateEvent setItem(LiverStateItem item) {
        this.item = item;
        return this;
    }

    private LiverStateItem item;
}
