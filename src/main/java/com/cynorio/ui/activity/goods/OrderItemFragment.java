/*
 * Shows one tab of a paged order list, fetching ten orders per page from a POST endpoint and
 * keeping them in an OrderQueryAdapter. getOrders parses the JSON reply into Bundles and posts
 * them to the handler from Goods.getHandler(), choosing the message code from orderType. The
 * parsed bundle comes back in through sendMessage with a status string, which appends the orders,
 * advances page and sets the footer state. refresh resets page to 1 and sets hasRefresh, so the
 * next batch handed to the adapter is flagged as following a refresh.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemFragment extends BaseFragment {

	private View parentView;
	private LinearLayout mainBack;
	private ListView orderList;
	private OrderQueryAdapter adapter;
	private PullToRefreshLayout pullToRefreshView;
	private int orderType = 0;
	private int page = 1;
	private boolean is_divPage;
	private View footView;
	private boolean hasRefresh = false;

	/**
	 * The tab type is kept in the arguments Bundle so that onCreate can read it back when the
	 * fragment is recreated; values 0 to 3 select the event code in getOrders.
	 */
	public static OrderItemFragment newInstance(int type) {
		OrderItemFragment fragment = new OrderItemFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		orderType = bundle.getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in parentView and only built once, so a second onCreateView
		// returns the same list and adapter without reloading.
		if (null == parentView) {
			parentView = inflater.inflate(R.layout.item_order_query_list, container, false);
			mainBack = (LinearLayout) parentView.findViewById(R.id.mainBack);
			pullToRefreshView = (PullToRefreshLayout) parentView.findViewById(R.id.pullToRefreshView);
			orderList = (ListView) pullToRefreshView.findViewById(R.id.orderList);
			footView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more, null);
			orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// is_divPage is set in onScroll when the last row, counting the footer, is on
					// screen.
					if (is_divPage) {
						if (scrollState == SCROLL_STATE_IDLE) {
							// Loading starts only while the load-more label is shown and the
							// spinner is hidden, so repeated idle events while a request is
							// pending do not send duplicate requests.
							if (footView.findViewById(R.id.tvLoadMore).getVisibility() == View.VISIBLE
									&& footView.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {
								footView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
								footView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
								getOrders();
								// After ten seconds the label comes back whether or not a reply
								// arrived, so a lost reply does not leave the spinner showing
								// forever.
								footView.postDelayed(loadMoreRunnable, 10 * 1000);
							}
						}
					} else {
						if (scrollState == SCROLL_STATE_IDLE) {
							footView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
							footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: rows 5 to 9 visible means firstVisibleItem 5 and visibleItemCount
					// 5, which sum to a totalItemCount of 10, so the list is at its end.
					is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);

				}
			});
			footView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
			adapter = new OrderQueryAdapter(getContext(), orderType);

			// The footer is added before setAdapter because older ListView versions only accept
			// footers added before an adapter is set.
			orderList.addFooterView(footView);
			orderList.setAdapter(adapter);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					refresh();
				}
			});
			refresh();
			initBack();
		}
		return parentView;
	}
	
	@Override
	public void onDestroyView() {
		// The cached view is detached from its old container here so that it can be returned and
		// attached again by the next onCreateView.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		super.onDestroyView();
	}

	public void refresh() {
		// hasRefresh stays true until sendMessage hands the first batch to the adapter.
		hasRefresh = true;
		page = 1;
		// Removing and re-adding the footer puts it back even if initBack removed it earlier,
		// without adding it twice.
		orderList.removeFooterView(footView);
		orderList.addFooterView(footView);
		getOrders();
	}

	private void getOrders() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(orderType));
		// page is only advanced in sendMessage after a successful batch, so a failed request asks
		// for the same page again.
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(10));
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
			@Override
			public void resultSuccess(String json) {
				super.resultSuccess(json);

				try {
					ArrayList<Bundle> orders = new ArrayList<Bundle>();
					JSONObject jsonPraser = new JSONObject(json);
					// Any status other than the string "200" sends no message, so sendMessage is
					// not reached for that reply.
					if (jsonPraser.optString("status").equals("200")) {
						JSONArray jsonArray = jsonPraser.optJSONArray("data");
						if (null != jsonArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								Bundle order = new Bundle();
								ArrayList<Bundle> orderGoods = new ArrayList<Bundle>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								order.putString("orderid", jsonObject.optString("orderid"));
								order.putString("ordersn", jsonObject.optString("ordersn"));
								order.putString("orderstate", jsonObject.optString("orderstate"));
								order.putString("date", jsonObject.optString("date"));
								order.putString("amount", jsonObject.optString("amount"));
								order.putString("payamount", jsonObject.optString("payamount"));

								JSONArray goodsJsonArray = jsonObject.optJSONArray("goods");
								for (int j = 0; j < goodsJsonArray.length(); j++) {
									Bundle goods = new Bundle();
									JSONObject goodsJson = goodsJsonArray.getJSONObject(j);
									goods.putString("type", goodsJson.optString("type"));
									goods.putString("goodsid", goodsJson.optString("goodsid"));
									goods.putString("goodsname", goodsJson.optString("goodsname"));
									goods.putString("desc", goodsJson.optString("desc"));
									goods.putString("imgurl", goodsJson.optString("imgurl"));
									goods.putString("nowprice", goodsJson.optString("nowprice"));
									goods.putString("oldprice", goodsJson.optString("oldprice"));
									goods.putString("num", goodsJson.optString("num"));
									orderGoods.add(goods);
								}
								order.putParcelableArrayList("order", orderGoods);
								orders.add(order);
							}
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("orders", orders);
							// If no handler is registered, the parsed orders are dropped.
							if (null != Goods.getHandler()) {
								// handler message code depends on the order tab
								int what = 0;
								// An orderType outside 0 to 3 leaves what as 0.
								switch (orderType) {
								case 0:
									what = Event.GOODS_ORDERS_ALL;
									break;
								case 1:
									what = Event.GOODS_ORDERS_PAY;
									break;
								case 2:
									what = Event.GOODS_ORDERS_POST;
									break;
								case 3:
									what = Event.GOODS_ORDERS_POSTED;
									break;
								default:
									break;
								}
								Goods.getHandler().sendMessage(Goods.getHandler().obtainMessage(what, bundle));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, "/cihimobile/goods1_5_9/getorder/", params, "POST", false);
	}

	public void notifyDoneOrder(String orderid) {
		if (null != adapter) {
			adapter.notifyDoneOrder(orderid);
		}
	}
	
	public void notifyConfirmOrder() {
		if (null != adapter) {
			adapter.notifyConfirmOrder();
		}
	}

	public void notifyCancelOrder(String orderid) {
		if (null != adapter) {
			adapter.notifyCancelOrder(orderid);
		}
	}

	private void initBack() {
		if (null != footView) {
			orderList.removeFooterView(footView);
		}
	}

	/**
	 * Only the statuses "yesData" and "noData" change the list; any other status just ends the
	 * pull-to-refresh animation.
	 */
	public void sendMessage(Message msg, String status) {
		if (null != pullToRefreshView) {
			pullToRefreshView.doneRefresh();
		}
		if (status.equals("yesData")) {
			mainBack.setVisibility(View.GONE);
			orderList.setVisibility(View.VISIBLE);
			Bundle bundle = (Bundle) msg.obj;
			ArrayList<Bundle> orders = bundle.getParcelableArrayList("orders");
			// The footer state is chosen from the size of this batch before it is handed to the
			// adapter.
			initMore(orders.size());
			page++;
			adapter.addOrders(orders, hasRefresh);
			hasRefresh = false;
			initBack();
		} else if (status.equals("noData")) {
			// The empty-state view is shown only when the adapter holds no orders, so a "noData"
			// reply for a later page keeps the orders already loaded.
			if (adapter.getCount() == 0) {
				mainBack.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
				if (null != footView) {
					footView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
					footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * size is compared with the page size of 10 that getOrders sends.
	 */
	public void initMore(int size) {
		if (null != footView) {
			View mLoadMore = footView.findViewById(R.id.tvLoadMore);
			View mLoading = footView.findViewById(R.id.layoutLoading);
			// A short page means the server has no more orders, so both the label and the spinner
			// are hidden; for example, 7 orders hide both, while exactly 10 show the label so the
			// next page can be requested.
			if (size != 10) {
				if (null != mLoadMore && null != mLoading) {
					mLoadMore.setVisibility(View.GONE);
					mLoading.setVisibility(View.GONE);
				}
			} else {
				if (null != mLoadMore && null != mLoading) {
					mLoadMore.setVisibility(View.VISIBLE);
					mLoading.setVisibility(View.GONE);
				}
			}
		}
	}

	public void addNewOrder(Bundle newOrder) {
		if (null != adapter) {
			adapter.addNewOrder(newOrder);
		}
	}

	/**
	 * Returns null before onCreateView has created the adapter.
	 */
	public Bundle getOrder(String orderid) {
		if (null != adapter)
			return adapter.getOrder(orderid);
		return null;
	}

	/**
	 * The runnable is created along with the fragment, so it exists before any scroll can post it.
	 */
	private Runnable loadMoreRunnable = new Runnable() {

		@Override
		public void run() {
			if (null != footView) {
				footView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
				footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
		}
	};
}
