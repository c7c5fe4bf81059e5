/*
 * Wraps a list of PropItem entries, which stays null until setItem is called.
 */
package com.cynorio.bean.cndj;

import java.util.List;

public class Props {


    List<PropItem> item;

    public List<PropItem> getItem() {
        return item;
    }

    public Props setItem(List<PropItem> item) {
        this.item = item;
        return this;
    }
}
