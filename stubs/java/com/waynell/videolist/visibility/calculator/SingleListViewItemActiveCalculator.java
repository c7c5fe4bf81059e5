/*
 * Stand-in for the waynell video list library: keeps one row of a list active. When scrolling
 * stops on a position, the previous active row is deactivated and the row at that position is
 * activated; onStopItem deactivates the row at a position.
 */
package com.waynell.videolist.visibility.calculator;

import android.view.View;

import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter;

public class SingleListViewItemActiveCalculator {
    private final ItemsProvider itemsProvider;
    private final RecyclerViewItemPositionGetter positionGetter;
    private int activePosition = -1;

    public SingleListViewItemActiveCalculator(ItemsProvider itemsProvider, RecyclerViewItemPositionGetter positionGetter) {
        this.itemsProvider = itemsProvider;
        this.positionGetter = positionGetter;
    }

    public void onScrollStateIdle(int position) {
        if (activePosition != -1 && activePosition != position) {
            onStopItem(activePosition);
        }
        ListItem item = itemsProvider.getListItem(position);
        if (item != null) {
            activePosition = position;
            item.setActive(positionGetter.getViewForPosition(position), position);
        }
    }

    public void onStopItem(int position) {
        ListItem item = itemsProvider.getListItem(position);
        if (item != null) {
            item.deactivate(positionGetter.getViewForPosition(position), position);
        }
        if (position == activePosition) {
            activePosition = -1;
        }
    }
}
