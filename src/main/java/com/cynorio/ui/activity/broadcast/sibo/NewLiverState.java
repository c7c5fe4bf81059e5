/*
 * Holds one LiverStateItem under data, the shape Gson fills from a live status reply.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import com.cynorio.entity.broadcast.LiverStateItem;

public class NewLiverState {

    private LiverStateItem data;


    public LiverStateItem getData() {
        return data;
    }

    public void setData(LiverStateItem data) {
        this.data = data;
    }
}
