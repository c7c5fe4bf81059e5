/*
 * Holds a list of SiboItem entries under a field named data, a shape for parsing JSON replies.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import com.cynorio.entity.broadcast.SiboItem;

import java.util.List;

public class NewSiBo {
    private List<SiboItem> data;

    public List<SiboItem> getData() {
        return data;
    }

    public void setData(List<SiboItem> data) {
        this.data = data;
    }


}
