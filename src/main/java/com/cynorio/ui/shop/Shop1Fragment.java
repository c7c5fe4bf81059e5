/*
 * Shows a two-column grid of goods for one type id, loaded one page at a time. The type id travels
 * through the fragment arguments from getInstance to onCreateView. Pull-to-refresh resets to page
 * 1, empties the list and requests it again, while load-more requests the current page. The shared
 * callback appends parsed goods to goodV7s, which the adapter displays directly, and it advances
 * page only after a full page arrives. The first load starts once the fragment is both visible and
 * empty, whichever of onViewCreated or setUserVisibleHint sees that state.
 */
package com.cynorio.ui.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.adapter.GridShopAdapter;
import com.cynorio.entity.GoodV7;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop1Fragment extends BaseFragment {

	private String typeId;
	private PullToRefreshLayout pullToRefreshLayout;
	private RecyclerViewLoadMoreLayout loadMoreLayout;

	private GridShopAdapter adapter;
	private RecyclerView recyclerView;

	private int page = 1;
	private List<GoodV7> goodV7s = new ArrayList<>();

	/**
	 * Stores typeId under "typeid"; onCreateView reads it back from the arguments, so the fragment
	 * has to be created through this method.
	 */
	public static Shop1Fragment getInstance(String typeId) {
		Shop1Fragment fragment = new Shop1Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("typeid", typeId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gridshop, container, false);
		typeId = getArguments().getString("typeid");
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupLayout(view);
		// The fragment may already be visible when its view is built; setUserVisibleHint skipped
		// the refresh then because the adapter did not exist yet.
		if (getUserVisibleHint() && adapter.getItemCount() == 0) {
			pullToRefreshLayout.autoRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The adapter null check covers calls made before onViewCreated; the first refresh is
			// then left to onViewCreated.
			if (adapter != null && adapter.getItemCount() == 0) {
				pullToRefreshLayout.autoRefresh();
			}
		}
	}

	/**
	 * Sends the current page. Only a successful full page advances page, so load-more after a
	 * failure requests the same page again.
	 */
	private void getData() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("typeid", typeId);
		parameters.put("page", String.valueOf(page));
		ApiByHTTP.getInstance().setRequestListener(httpPostCallback, "/cihimobile/goods1_5_9/goodslist/", parameters, "POST", false);
	}

	private void setupLayout(View view) {
		pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshView);
		loadMoreLayout = (RecyclerViewLoadMoreLayout) view.findViewById(R.id.loadMoreLayout);

		recyclerView = loadMoreLayout.getRecyclerView();
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		// The adapter holds the goodV7s list itself, so the callback changes that list and then
		// only calls notifyDataSetChanged.
		adapter = new GridShopAdapter(getActivity(), goodV7s);
		recyclerView.setAdapter(adapter);

		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting before the request makes the response start a new list from page 1
				// rather than append to stale items.
				page = 1;
				goodV7s.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		});
		loadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}

	private HttpPostCallback httpPostCallback = new HttpPostCallback() {

		@Override
		public void resultSuccess(String data) {
			super.resultSuccess(data);
			// One callback serves both refresh and load-more, so both indicators are stopped on
			// every response.
			pullToRefreshLayout.refreshComplete();
			loadMoreLayout.setLoadMoreCompleted();
			try {
				JSONObject jsonObject = new JSONObject(data);

				JSONArray array = jsonObject.optJSONArray("data");
				if (array != null) {
					int length = array.length();
					JSONObject object;
					GoodV7 goodV7;
					for (int i = 0; i < length; i++) {
						object = array.getJSONObject(i);
						goodV7 = new GoodV7();
						goodV7.setGoodId(object.optString("goodid"));
						goodV7.setImgUrl(object.optString("imgurl"));
						goodV7.setName(object.optString("name"));
						goodV7.setDesc(object.optString("desc"));
						goodV7.setNewPrice(object.optString("newprice"));
						goodV7.setOldPrice(object.optString("oldprice"));
						goodV7.setRemainder(object.optString("remainder"));
						goodV7.setCount(object.optString("count"));
						goodV7.setRecommendHino(object.optString("recommendhino"));
						goodV7.setRecommendName(object.optString("recommendname"));
						goodV7.setRecommendHead(object.optString("recommendhead"));
						goodV7s.add(goodV7);
					}
					// A page of at least 10 items is taken as meaning more may follow: 10 items
					// set hasMore and move page from 1 to 2, while 7 items leave hasMore false and
					// page unchanged. Without a "data" array, hasMore is not touched.
					loadMoreLayout.setHasMore(false);
					if (length >= 10) {
						loadMoreLayout.setHasMore(true);
						page++;
					}
				}
				// Also runs when "data" is missing, and the catch branch repeats it so items
				// appended before a parse error still show.
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void resultFailure() {
			super.resultFailure();
			pullToRefreshLayout.refreshComplete();
			loadMoreLayout.setLoadMoreCompleted();
		}
	};

}
