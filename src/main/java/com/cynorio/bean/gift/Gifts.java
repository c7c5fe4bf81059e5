/*
 * Wraps a list of DaojuBean entries in item, which stays null until set. setItem returns this for
 * chaining.
 */
package com.cynorio.bean.gift;

import com.cynorio.ui.widget.live.DaojuBean;

import java.util.List;

public class Gifts {


    List<DaojuBean> item;

    public List<DaojuBean> getItem() {
        return item;
    }

    public Gifts setItem(List<DaojuBean> item) {
        this.item = item;
        return this;
    }
}
