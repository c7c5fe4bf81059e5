/*
 * List-backed delegation adapter: the item count is the list size, or 0 before any list is set.
 */
package com.cynorio.common.adapterdelegate;

import java.util.List;

public class ListDelegationAdapter<T extends List> extends AbsDelegationAdapter<T> {

    @Override
    public int getItemCount() {
        List items = getItems();
        return items == null ? 0 : items.size();
    }

    public void addItems(T list) {
        List items = getItems();
        // Requires a mutable list to be set already. The inserted range starts at the old size: 5
        // items plus 3 new notifies 3 insertions from position 5.
        int poistionStart = items.size();
        int itemCount = list.size();
        items.addAll(list);
        notifyItemRangeInserted(poistionStart, itemCount);
    }
}
