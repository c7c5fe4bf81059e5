/*
 * Hosts an inflated RecyclerView with a hidden loading footer, and asks an OnLoadMoreListener for
 * more data once a forward scroll reaches the last item. The nested scroll listener reads and
 * writes the outer view's hasMore and isLoading flags. A load starts only while isLoading is
 * false, so callers must call setLoadMoreCompleted after each load or no further loads start.
 * Scroll state changes also notify an OnHideInputListener and, on one device model, pause or
 * resume Fresco's image pipeline.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Random;

public class RecyclerViewLoadMoreLayout extends RelativeLayout {
    private RecyclerView mRecyclerView;
    private View mFooterView;
    private boolean hasMore = true;
    private boolean isLoading = false;
    /**
     * Static, so one value is shared by every instance; each initView overwrites it from
     * Build.MODEL, and the nested listener reads it directly.
     */
    private static boolean isHUAWEIHornor;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public RecyclerViewLoadMoreLayout(Context context) {
        super(context);
        initView();
    }

    public RecyclerViewLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecyclerViewLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_recycler_loadmore, this);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mFooterView = findViewById(R.id.layoutLoading);
        // The footer stays hidden until a load starts, and setLoadMoreCompleted hides it again.
        mFooterView.setVisibility(View.GONE);
        // The listener keeps references to this layout and the footer, so it can change the
        // loading state and the footer's visibility.
        mRecyclerView.addOnScrollListener(new OnScrollListener(this, mFooterView));


        isHUAWEIHornor =  Build.MODEL.equals("BKL-AL00");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置线性布局
     */
    public void setLinearLayout() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * 设置网格布局
     */
    public void setGridLayout(int spanCount) {
        // GridLayoutManager is a subclass of LinearLayoutManager, which is why it can be stored
        // and oriented through that type.
        LinearLayoutManager mLinearLayoutManager = new GridLayoutManager(getContext(), spanCount);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * 设置阶梯网格布局
     */
    public void setStaggeredGridLayout(int spanCount) {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Shows the footer and calls the listener only when a listener is set and hasMore is true. It
     * neither checks nor sets isLoading; onScrolled sets that flag before calling here.
     */
    public void loadMore() {
        if (mOnLoadMoreListener != null && hasMore) {
            mFooterView.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Clearing isLoading is what lets the next scroll to the end start another load.
     */
    public void setLoadMoreCompleted() {
        isLoading = false;
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * hasMore is stored before loading is cleared, so passing false stops later scrolls from
     * loading again.
     */
    public void setLoadMoreCompleted(boolean hasMore) {
        setHasMore(hasMore);
        setLoadMoreCompleted();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public static class OnScrollListener extends RecyclerView.OnScrollListener {
        RecyclerViewLoadMoreLayout mRecyclerViewLoadMoreLayout;
        View footerView;
        /**
         * Kept between callbacks; if the layout manager is none of the three checked types, it
         * keeps its previous value.
         */
        int lastVisibleItem = 0;

        public OnScrollListener(RecyclerViewLoadMoreLayout mRecyclerViewLoadMoreLayout, View footerView) {
            this.mRecyclerViewLoadMoreLayout = mRecyclerViewLoadMoreLayout;
            this.footerView = footerView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs on every state change, including the change to idle, so the hide-input listener
            // fires often during one gesture.
            mRecyclerViewLoadMoreLayout.onscroll();
            // Image requests pause while a fling settles. When scrolling stops they resume and
            // Fresco's memory caches are cleared; dragging leaves the pipeline unchanged.
            if (isHUAWEIHornor){
                //滑动停止时加载图片
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        Fresco.getImagePipeline().clearMemoryCaches();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            int itemCount = layoutManager.getItemCount();
            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) layoutManager;
                // A staggered grid reports one last visible position per span, and the largest is
                // used as the last visible item.
                int[] pos = new int[lm.getSpanCount()];
                lm.findLastVisibleItemPositions(pos);
                lastVisibleItem = findMax(pos);
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // Example: itemCount 20, last visible 19 ≥ 19, dy 5, hasMore true and not loading, so
            // a load starts. isLoading is set first, so later onScrolled calls in the same fling
            // cannot start a second load. A callback where dx and dy are both 0 does not trigger a
            // load.
            if (mRecyclerViewLoadMoreLayout.isHasMore() &&
                    lastVisibleItem >= itemCount - 1 &&
                    !mRecyclerViewLoadMoreLayout.isLoading() &&
                    (dx > 0 || dy > 0)) {
                mRecyclerViewLoadMoreLayout.setIsLoading(true);
                mRecyclerViewLoadMoreLayout.loadMore();
            }
            // While a load is running at the end of the list, scrolling up hides the footer and
            // any other movement, including zero dy, shows it.
            if (mRecyclerViewLoadMoreLayout.isLoading() && lastVisibleItem >= itemCount - 1) {
                footerView.setVisibility(dy < 0 ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Reads element 0 before looping, so the array needs at least one entry. For example, {17,
         * 19, 18} returns 19.
         */
        private int findMax(int[] lastPositions) {
            int max = lastPositions[0];
            for (int value : lastPositions) {
                if (value > max) {
                    max = value;
                }
            }
            return max;
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter is ignored, and the current adapter stays set.
        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }

    private OnHideInputListener mOnHideInputListener;

    public void setOnHideInputListener(OnHideInputListener mOnHideInputListener) {
        this.mOnHideInputListener = mOnHideInputListener;
    }

    /**
     * Called by OnScrollListener on each scroll state change.
     */
    public void onscroll() {
        if (mOnHideInputListener != null) {
            mOnHideInputListener.onHide();
        }
    }

    public interface OnHideInputListener {
        void onHide();
    }

    /**
     * Only LinearLayoutManager and its subclass GridLayoutManager are handled; with a staggered
     * grid this method does nothing.
     */
    public void scrollToTop(boolean isAnima) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;
            if (isAnima) {
                // When the last fully visible position is beyond 10, the list first jumps to a
                // random position from 5 to 10 (nextInt(6) gives 0–5, plus 5). The smooth scroll
                // to 0 then covers only a few items; for example, from position 200 it jumps to 8,
                // then animates to 0.
                if (layoutManager1.findLastCompletelyVisibleItemPosition() > 10) {
                    layoutManager1.scrollToPosition(new Random().nextInt(6) + 5);
                }
                mRecyclerView.smoothScrollToPosition(0);
            } else {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }
}
