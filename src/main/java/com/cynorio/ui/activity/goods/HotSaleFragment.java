/*
 * Shows the hot-sale screen: an optional auto-scrolling ad header above a paged list of sale
 * items, with pull-to-refresh and load-more. On first resume it creates the adapter and calls
 * doRefresh on the pull-to-refresh view. Its refresh listener resets the page to 1 and calls
 * initData, which requests the ads and the current page of sales. The shared callback replaces the
 * list with page 1 and appends later pages. mCurrentPage and canDoLoadMore together decide when
 * the footer may ask for the next page, and ad clicks go to the hosting context through
 * mEventCallback.
 */
package com.cynorio.ui.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.adapter.MallAdapter;
import com.cynorio.common.ListUtil;
import com.cynorio.common.base.BaseFragmentCompat;
import com.cynorio.common.ptlm.PtlmClassicFooter;
import com.cynorio.common.ptlm.PtlmFrameLayout;
import com.cynorio.common.ptlm.PtlmHandler;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewHeader;
import com.cynorio.ui.widget.viewpagerindicator.AutoScrollLayout;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.Log;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

/**
 * 最时尚界面
 */
public class HotSaleFragment extends BaseFragmentCompat<HotSalePresenter> implements HotSalePresenter.HotSaleView {

    @ViewInject(R.id.recyclerViewHeader)
    private RecyclerViewHeader mRecyclerViewHeader;
    @ViewInject(R.id.rvHotSell)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.autoScrollLayout)
    private AutoScrollLayout mScrollLayout;
    @ViewInject(R.id.ptlmFrameLayout)
    private PtlmFrameLayout mPtlmFrameLayout;
    @ViewInject(R.id.pullToRefreshView)
    private PullToRefreshLayout pullToRefreshView;
    @ViewInject(R.id.ptlmFooter)
    private PtlmClassicFooter mPtlmFooter;

    /**
     * Kept across view recreation so the inflated layout and injected fields are reused;
     * onDestroyView detaches it from its parent so onCreateView can return it again.
     */
    private View mContentView;

    private MallAdapter mAdapter;
    private FragmentCallback.Callback mEventCallback;
    /**
     * Pages start at 1; page 1 means a refresh, and higher numbers mean load-more.
     */
    private int mCurrentPage = 1;
    private boolean isInit = true;
    private boolean canDoLoadMore = false; // 没有更多

    public static HotSaleFragment newInstance() {
        return new HotSaleFragment();
    }

    @Override
    protected HotSalePresenter onInitPresenter() {
        return new HotSalePresenter(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement FragmentCallback.Callback, the cast exception is
            // caught and mEventCallback stays null.
            mEventCallback = (FragmentCallback.Callback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_hot_sale, container, false);
            ViewUtils.inject(this, mContentView);
        }
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        ViewGroup vg = (ViewGroup) mContentView.getParent();
        vg.removeView(mContentView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
        initEvent();
    }

    @Override
    protected void initEvent() {
        mScrollLayout.setPageClickListener(new AutoScrollLayout.OnPageClickListener() {
            @Override
            public void onAdPageClick(View view, Bundle data) {
                mEventCallback.showSaleAd(data);
            }

            @Override
            public void onSalePageClick(View view, Bundle data) {
                mEventCallback.showSaleInfo(data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume builds the adapter and triggers a refresh; later resumes keep the
        // list as it is.
        if (isInit) {
            isInit = false;
            mAdapter = new MallAdapter(getContext(), null);
            mRecyclerView.setAdapter(mAdapter);
            pullToRefreshView.doRefresh();
        }
    }

    @Override
    protected void initData() {

        // 广告
        mPresenter.getRequestSaleAds(new ActionCallback<List<HotSalePresenter.AdItem.SaleAdInfo>>() {
            @Override
            public void success(List<HotSalePresenter.AdItem.SaleAdInfo> data) {
                // A null or empty ad list leaves the header as it was.
                if (!ArrayUtils.isEmpty(data)) {
                    Log.d("#####", "value : " + data.get(0).getName() + "  " + data.get(0).getType());
                    // The header is sized and attached to the list only once; isAttachHeader stops
                    // later refreshes from attaching it again.
                    if (!isAttachHeader) {
                        initHeader();
                        mRecyclerViewHeader.attachTo(mRecyclerView, true);
                        isAttachHeader = true;
                    }
                    mScrollLayout.setAdInfos(data);
                    // Auto-play starts only when there are at least two ads to cycle through.
                    if (data.size() > 1) {
                        mScrollLayout.setCanScroll(true);
                        mScrollLayout.startPlay();
                    } else {
                        mScrollLayout.setCanScroll(false);
                    }
                }
            }

            @Override
            public void failure(@Nullable String msg) {

            }
        });

        // 热销
        requestSale();


    }

    @Override
    public void requestSale() {
        mPresenter.postRequestHotSell(mCurrentPage, callback);
    }

    private ActionCallback<List<MallPresenter.SaleItem.SaleInfo>> callback = new ActionCallback<List<MallPresenter.SaleItem.SaleInfo>>() {
        @Override
        public void success(List<MallPresenter.SaleItem.SaleInfo> data) {
            // Page 1 replaces all items and ends the pull-to-refresh; later pages are appended and
            // end the load-more footer.
            if (mCurrentPage == 1) {
                pullToRefreshView.doneRefresh();
                if (data != null) {
                    mAdapter.setItems(data);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mPtlmFrameLayout.loadMoreComplete();
                if (data != null) {
                    mAdapter.addItems(data);
                }
            }
            // A page shorter than MAX_PAGE_SIZE is taken as the last one; a full page, or null
            // data, keeps load-more enabled.
            if (data != null && data.size() < MallPresenter.MAX_PAGE_SIZE) {
                canDoLoadMore = false;
                mPtlmFooter.setResetText("暂无更多");
            } else {
                canDoLoadMore = true;
                mPtlmFooter.setResetText(getString(R.string.goods_more));
            }
        }

        @Override
        public void failure(@Nullable String msg) {
            if (mCurrentPage == 1) {
                pullToRefreshView.doneRefresh();
            } else {
                mPtlmFrameLayout.loadMoreComplete();
                // Stepping back after a failed load-more makes the next attempt ask for the same
                // page; for example, a failure on page 3 leaves mCurrentPage at 2, and the next
                // load-more raises it back to 3.
                mCurrentPage -= 1;
            }
        }
    };


    @Override
    public void scrollToTop() {
        ListUtil.scrollToTop(mRecyclerView, true, 10);
    }

    private void initView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mPtlmFrameLayout.setPtlmHandler(new PtlmHandler() {
            @Override
            public boolean checkCanDoLoadMore(PtlmFrameLayout frame, View omitLayout, View targetView) {
                if (mAdapter != null && canDoLoadMore) {
                    // Load-more is allowed only when the last item is fully visible; with 20
                    // items, a last fully visible position of 19 gives 19 + 1 == 20.
                    return layoutManager.findLastCompletelyVisibleItemPosition() + 1 == mAdapter.getItemCount();
                }
                // Reached when the adapter is not built yet or no more pages are expected;
                // canDoLoadMore is then returned as it is.
                return canDoLoadMore;
            }

            @Override
            public void onLoadMoreBegin(PtlmFrameLayout frame) {
                // The page is raised before the request so that requestSale asks for the next one.
                mCurrentPage += 1;
                requestSale();
            }
        });
        pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the callback replace the list instead of appending to
                // it.
                mCurrentPage = 1;
                initData();
            }
        });
    }

    private boolean isAttachHeader = false;

    private void initHeader() {
        int width = DisplayUtil.getDisplayMetrics().widthPixels;
        // The header height keeps the IMAGE_WIDTH to IMAGE_HEIGHT ratio at full screen width.
        float height = width / MallPresenter.IMAGE_WIDTH * MallPresenter.IMAGE_HEIGHT;
        final ViewGroup.LayoutParams layoutParams = mScrollLayout.getLayoutParams();
        layoutParams.height = (int) height;
        mScrollLayout.setLayoutParams(layoutParams);
    }

}
