/*
 * Header laid over a RecyclerView that behaves like the list's first row. A decoration reserves
 * the header's height above item 0, and every scroll translates the header to item 0's decorated
 * top. A layout listener invalidates the decorations whenever the header's height changes, so the
 * reserved gap keeps matching it.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 放在RecyclerView上面、跟着列表一起滚动的头部。attachTo 之后列表第一项上方留出头部的高度，
 * 头部随第一项移动，第一项滚出屏幕后头部隐藏。
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param headerAlreadyAligned true 表示布局里头部已经和列表顶部对齐；false 时按列表的位置对齐
     */
    public void attachTo(final RecyclerView recycler, boolean headerAlreadyAligned) {
        this.recyclerView = recycler;
        if (!headerAlreadyAligned) {
            setY(recycler.getY());
        }
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only adapter position 0 gets a top offset, equal to the header's current height;
                // before the header is measured this is 0 until the layout listener refreshes it.
                outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? getHeight() : 0, 0, 0);
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                follow();
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    recycler.invalidateItemDecorations();
                }
            }
        });
        recycler.invalidateItemDecorations();
        follow();
    }

    /** 头部跟着第一项移动 */
    private void follow() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View first = layoutManager == null ? null : layoutManager.findViewByPosition(0);
        if (first == null) {
            // Item 0 is not laid out: with an empty list the header stays visible, otherwise item
            // 0 has scrolled away and the header is hidden.
            setVisibility(recyclerView.getChildCount() == 0 ? VISIBLE : INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        // The decorated top includes the reserved gap, so the header sits where item 0's gap
        // begins and moves up with the list.
        setTranslationY(layoutManager.getDecoratedTop(first));
    }
}
