/*
 * Lists gold-sale goods in a two-column grid with pull-to-refresh and paged load-more. A refresh
 * resets mCurrentPage to 1 and load-more raises it, and both call requestSale, which asks the
 * presenter for that page with one shared callback. The callback replaces the list for page 1 or
 * appends for later pages, and a page under 10 items turns load-more off. On failure the page
 * number is rolled back so the same page is asked for again.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynorio.R;
import com.cynorio.adapter.MallAdapter;
import com.cynorio.common.ListUtil;
import com.cynorio.common.base.BaseFragmentCompat;
import com.cynorio.common.ptlm.PtlmClassicFooter;
import com.cynorio.common.ptlm.PtlmFrameLayout;
import com.cynorio.common.ptlm.PtlmHandler;
import com.cynorio.event.Event;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CoinSaleFragment extends BaseFragmentCompat<GoldSellPresenter>
		implements View.OnClickListener, GoldSellPresenter.GoldSellView {



	private PullToRefreshLayout pullToRefreshView;
	private RecyclerView mRecyclerView;
	private PtlmClassicFooter mPtlmFooter;
	private PtlmFrameLayout mPtlmFrameLayout;
	private GridLayoutManager mLayoutManager;
	private MallAdapter mMallAdapter;
	/**
	 * Page numbers start at 1; success and failure read it to tell a refresh from a load-more.
	 */
	private int mCurrentPage = 1;

	/**
	 * Handed to MallAdapter at creation; later results go through setItems and addItems.
	 */
	private List<MallPresenter.SaleItem.SaleInfo> mData = new ArrayList<>();

	public static CoinSaleFragment getInstance() {
		return new CoinSaleFragment();
	}

	@Override
	protected GoldSellPresenter onInitPresenter() {
		return new GoldSellPresenter(this);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_coin_sell);
	}

	private boolean isInit = true;
	private boolean canDoLoadMore = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
		initAdapter();
		initListener();
		// The first refresh is posted so it runs after the view is laid out; clearing isInit keeps
		// setUserVisibleHint from refreshing a second time.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (isInit) {
					isInit =false ;
				}
				pullToRefreshView.doRefresh();
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes on becoming visible only while isInit is still set and the view exists, so at
		// most one such refresh happens.
		if (isVisibleToUser && isInit && getView() != null) {
			isInit = false;
			pullToRefreshView.doRefresh();
		}
	}

	private void initView() {
		pullToRefreshView = (PullToRefreshLayout) findViewById(R.id.pullToRefreshView);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mPtlmFooter = (PtlmClassicFooter) findViewById(R.id.ptlmFooter);
		mPtlmFrameLayout = (PtlmFrameLayout) findViewById(R.id.ptlmFrameLayout);
		mPtlmFooter.setResetText(getResources().getString(R.string.goods_more));
		mPtlmFrameLayout.setPtlmHandler(new PtlmHandler() {
			@Override
			public boolean checkCanDoLoadMore(PtlmFrameLayout ptlmFrameLayout, View content, View footer) {
				// Load-more starts only at the list's end: with 20 items, the last completely
				// visible position must be 19. Before the manager and adapter exist, the flag
				// alone decides.
				if (mLayoutManager != null && mMallAdapter != null && canDoLoadMore) {
					int bottomItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
					return bottomItem + 1 == mMallAdapter.getItemCount();
				} else return canDoLoadMore;
			}

			@Override
			public void onLoadMoreBegin(PtlmFrameLayout ptlmFrameLayout) {
				mCurrentPage++;
				requestSale();
			}
		});
	}

	private void initAdapter() {
		mLayoutManager = new GridLayoutManager(getContext(), 2);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mMallAdapter = new MallAdapter(getContext(), mData);
		mRecyclerView.setAdapter(mMallAdapter);
	}


	private void initListener() {
		pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mCurrentPage = 1;
				requestSale();
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		// The result words "ok", "overflow" and "lack" map to fixed toasts; any other text in obj
		// is shown as is.
		if (msg.what == Event.GOODS_ALTERCART) {
			if (msg.obj.toString().equals("ok")) {
				ToastUtil.showToast(getAttachActivity(), "加入购物车成功", 0);
			} else if (msg.obj.toString().equals("overflow")) {
				ToastUtil.showToast(getAttachActivity(), "最多只能添加十种商品", 0);
			} else if (msg.obj.toString().equals("lack")) {
				ToastUtil.showToast(getAttachActivity(), "商品库存不足", 0);
			} else {
				ToastUtil.showToast(getAttachActivity(), msg.obj.toString(), 0);
			}
		}
	}

	@Override
	public void requestSale() {
		mPresenter.requestGoldSell(mCurrentPage, callback);
	}


	private ActionCallback<List<MallPresenter.SaleItem.SaleInfo>> callback = new ActionCallback<List<MallPresenter.SaleItem.SaleInfo>>() {
		@Override
		public void success(List<MallPresenter.SaleItem.SaleInfo> saleInfos) {
			if (mCurrentPage == 1) {
				pullToRefreshView.doneRefresh();
				if (saleInfos != null) {
					mMallAdapter.setItems(saleInfos);
					mMallAdapter.notifyDataSetChanged();
				}
			} else {
				mPtlmFrameLayout.loadMoreComplete();
				if (saleInfos != null) mMallAdapter.addItems(saleInfos);

			}
			// A page of 10 or more is taken to mean more may follow; a page of 7 stops load-more
			// and changes the footer text.
			if (saleInfos != null && saleInfos.size() < 10) {
				canDoLoadMore = false;
				mPtlmFooter.setResetText("暂无更多");
			} else {
				canDoLoadMore = true;
				mPtlmFooter.setResetText(getString(R.string.goods_more));
			}

		}

		@Override
		public void failure(@Nullable String error) {
			if (mCurrentPage == 1) pullToRefreshView.doneRefresh();
			else {
				mPtlmFrameLayout.loadMoreComplete();
				// Undoing the increment makes the next load-more ask for the failed page again: a
				// failed page 3 leaves mCurrentPage at 2.
				mCurrentPage--;
			}
			if (error != null)
				ToastUtil.showxmppDialogByErrorCode(getAttachActivity(), error);
		}
	};

	@Override
	public void scrollToTop() {
		ListUtil.scrollToTop(mRecyclerView, true, 10);
	}

	@Override
	public void onClick(@NonNull View v) {
	}

}
