/*
 * Shows the paged list of upcoming sale items, with pull-to-refresh and load-more. mCurrentPage is
 * shared state: a refresh resets it to 1 and a load-more increments it. requestSale asks the
 * presenter for that page, using one callback that replaces the items for page 1 and appends them
 * otherwise. The adapter is created and the first refresh started only when the fragment first
 * becomes visible with a view. Each response decides from its size whether further load-more is
 * allowed.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynorio.R;
import com.cynorio.adapter.MallAdapter;
import com.cynorio.common.ListUtil;
import com.cynorio.common.base.BaseFragmentCompat;
import com.cynorio.common.ptlm.PtlmClassicFooter;
import com.cynorio.common.ptlm.PtlmFrameLayout;
import com.cynorio.common.ptlm.PtlmHandler;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.List;

public class WillSaleFragment extends BaseFragmentCompat<WillSellPresenter> implements WillSellPresenter.WillSellView {

	@ViewInject(R.id.rvWillSell)
	private RecyclerView rvWillSell;
	@ViewInject(R.id.pullToRefreshView)
	private PullToRefreshLayout pullToRefreshView;

	@ViewInject(R.id.ptlmFrameLayout)
	private PtlmFrameLayout mPtlmFrameLayout;

	@ViewInject(R.id.ptlmFooter)
	private PtlmClassicFooter mPtlmFooter;

	private MallAdapter mAdapter;
	/**
	 * Pages start at 1, and page 1 is treated as a refresh everywhere through isRefreshHandle.
	 */
	private int mCurrentPage = 1;
	private boolean isInit = true;
	/**
	 * Stays false until a successful response that is not a short page, so load-more is blocked
	 * before the first load.
	 */
	private boolean canDoLoadMore = false;

	private boolean isRefreshHandle() {
		return mCurrentPage == 1;
	}

	public static WillSaleFragment getInstance() {
		WillSaleFragment fragment = new WillSaleFragment();
		return fragment;
	}

	@Override
	protected WillSellPresenter onInitPresenter() {
		return new WillSellPresenter(this);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_will_sale);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ViewUtils.inject(this, getContentView());
		initView();
	}

	private void initView() {

		LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity()) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				if(state.hasTargetScrollPosition()){
					return super.getExtraLayoutSpace(state);
				}else{
					// With no scroll target, 300 extra pixels are laid out beyond the screen, so
					// upcoming rows are prepared before they scroll in.
					return 300;
				}
			}
		};
		rvWillSell.setLayoutManager(layoutManager);
		mPtlmFrameLayout.setPtlmHandler(new PtlmHandler() {
			@Override
			public boolean checkCanDoLoadMore(PtlmFrameLayout frame, View content, View footer) {
				if (mAdapter != null && layoutManager != null && canDoLoadMore) {
					// Load-more starts only when the last item is fully shown. For example, with
					// 20 items the last completely visible position must be 19.
					return layoutManager.findLastCompletelyVisibleItemPosition()+1 == mAdapter.getItemCount();
				} else {
					// Before the adapter exists, this falls back to the flag alone.
					return canDoLoadMore;
				}
			}

			@Override
			public void onLoadMoreBegin(PtlmFrameLayout frame) {
				// Incremented before the request. A failure rolls it back, so a retry asks for the
				// same page.
				mCurrentPage++;
				requestSale();
			}

		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mCurrentPage = 1;
				requestSale();
			}
		});
	}

	@Override
	public void requestSale() {
		mPresenter.requestWillSell(mCurrentPage, callback);
	}

	private ActionCallback<List<MallPresenter.SaleItem.SaleInfo>> callback = new ActionCallback<List<MallPresenter.SaleItem.SaleInfo>>() {

		@Override
		public void success(List<MallPresenter.SaleItem.SaleInfo> data) {

			if (isRefreshHandle()) {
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

			// A short page ends paging. For example, a page with fewer rows than MAX_PAGE_SIZE
			// disables load-more and sets a fixed literal footer text. A null list takes the else
			// branch and keeps load-more on.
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
			if (isRefreshHandle()) {
				pullToRefreshView.doneRefresh();
			} else {
				mPtlmFrameLayout.loadMoreComplete();
				// Undoes the increment from onLoadMoreBegin, so mCurrentPage again names the last
				// page that loaded.
				mCurrentPage--;
			}
		}

	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs once. isInit and the getView check make adapter creation and the first refresh wait
		// until the fragment is both visible and has its view.
		if (isVisibleToUser && isInit && getView() != null) {
			isInit = false;
			mAdapter = new MallAdapter(getContext(),null);
			rvWillSell.setAdapter(mAdapter);
			pullToRefreshView.doRefresh();
		}
	}

	@Override
	public void scrollToTop() {
		ListUtil.scrollToTop(rvWillSell, true, 10);
	}




}
