/*
 * Horizontal layout manager for equal-width items in one row, with all scroll state kept in a
 * single offset. Layout measures item 0 once to fix the size, clamps the offset to
 * 0..(count-1)*interval, and places only items that overlap the visible width. Scrolling shifts
 * the offset and lays everything out again. Subclasses can style children by their distance from
 * the centre through onChildLaid.
 */
package com.cynorio.ui.widget.nearperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向一排、等宽条目的LayoutManager，当前条目居中。offset 是已滚过的距离，
 * 第 i 个条目居中时 offset = i * (条目宽 + 间隔)。
 */
public class NearPersonLayoutManager extends RecyclerView.LayoutManager {

    protected final int dividerWidth;
    private int offset;
    private int itemWidth;
    private int itemHeight;
    /**
     * Position requested by scrollToPosition and applied at the next layout; -1 means none is
     * pending.
     */
    private int pendingPosition = -1;

    public NearPersonLayoutManager(Context context, int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int interval() {
        return itemWidth + dividerWidth;
    }

    private int maxOffset() {
        // Example: 5 items 200 wide with a divider of 20 give an interval of 220 and a max offset
        // of 880.
        return Math.max(0, (getItemCount() - 1) * interval());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Size comes from item 0 alone, measured once; every item is then laid out at that size.
        if (itemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            detachAndScrapView(first, recycler);
        }
        if (pendingPosition >= 0) {
            offset = pendingPosition * interval();
            pendingPosition = -1;
        }
        offset = Math.max(0, Math.min(offset, maxOffset()));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        // start is the left edge that centres an item; item i sits at start + i * interval -
        // offset.
        int start = getWidth() / 2 - itemWidth / 2;
        int top = (getHeight() - itemHeight) / 2;
        for (int i = 0; i < getItemCount(); i++) {
            int left = start + i * interval() - offset;
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
            // Example: interval 220 and left - start = -110 give -0.5, half a step left of centre.
            onChildLaid(child, interval() == 0 ? 0 : (left - start) / (float) interval());
        }
        // Scrap views that were not re-added in this pass are recycled; iterating a copy keeps
        // recycling from changing the list being walked.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    /**
     * 条目摆好后调用，distance 为它离中心的距离(以条目间距为单位，左负右正)
     */
    protected void onChildLaid(View child, float distance) {
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || itemWidth == 0) {
            return 0;
        }
        // Clamped at both ends; returning only the consumed part tells the RecyclerView where
        // scrolling hit an edge, e.g. offset 870, max 880 and dx 30 consume 10.
        int target = Math.max(0, Math.min(offset + dx, maxOffset()));
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /** 离中心最近的条目 */
    public int getCurrentPosition() {
        // Rounded to the nearest item: offset 330 with interval 220 is 1.5, which gives 2.
        return interval() == 0 ? 0 : Math.round(offset / (float) interval());
    }

    /** 当前条目要居中还需滚动的距离(正数向右滚) */
    public int getOffsetCenterView() {
        return getCurrentPosition() * interval() - offset;
    }
}
