/*
 * Converts 4dp to whole pixels with the screen density, truncating (density 2.75 gives 11px), and
 * applies it as a bottom-only offset to every item.
 */
package com.cynorio.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 直播消息列表的条目间距：每条下面留4dp
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, (int) (4 * view.getResources().getDisplayMetrics().density));
    }
}
