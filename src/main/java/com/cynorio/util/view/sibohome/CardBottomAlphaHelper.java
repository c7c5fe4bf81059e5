package com.cynorio.util.view.sibohome;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynorio.ui.activity.broadcast.sibo.listener.OnSiBoScrollListener;

/**
 * 卡片式横向列表：一次翻一张并停在中间，离中间越远的卡片越透明；
 * 滚动时回调当前居中的位置，停下时回调onscrolled
 */
public class CardBottomAlphaHelper {

    private static final float MIN_ALPHA = 0.5f;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView recyclerView;
    private OnSiBoScrollListener listener;
    private int currentItemPos;

    public void setListener(OnSiBoScrollListener listener) {
        this.listener = listener;
    }

    /** 开始时居中的位置 */
    public void setCurrentItemPos(int currentItemPos) {
        this.currentItemPos = currentItemPos;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateCurrent();
                updateAlpha();
                if (listener != null) {
                    listener.onscroll(dx, currentItemPos);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
                    listener.onscrolled();
                }
            }
        });
        recyclerView.scrollToPosition(currentItemPos);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // 把开始的卡片滚到正中
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                View view = lm == null ? null : lm.findViewByPosition(currentItemPos);
                if (view != null) {
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(lm, view);
                    if (distance != null) {
                        recyclerView.scrollBy(distance[0], distance[1]);
                    }
                }
                updateAlpha();
            }
        });
    }

    private void updateCurrent() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        View snap = lm == null ? null : snapHelper.findSnapView(lm);
        if (snap != null) {
            currentItemPos = lm.getPosition(snap);
        }
    }

    private void updateAlpha() {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float fraction = child.getWidth() == 0 ? 0 : Math.min(1f, Math.abs(childCenter - center) / child.getWidth());
            child.setAlpha(1f - (1f - MIN_ALPHA) * fraction);
        }
    }
}
