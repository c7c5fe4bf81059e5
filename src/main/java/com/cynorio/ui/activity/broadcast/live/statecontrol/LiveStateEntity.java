/*
 * Serializable holder for a single id, the element type of the cached list.
 */
package com.cynorio.ui.activity.broadcast.live.statecontrol;

import java.io.Serializable;

public class LiveStateEntity implements Serializable {


    String id;

    public String getId() {
        return id;
    }

    public LiveStateEntity setId(String id) {
        this.id = id;
        return this;
    }
}
