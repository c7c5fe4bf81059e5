/*
 * Feeds an order list view: each row is an OrderHolder that shows one order Bundle, its status
 * text, up to three action buttons and one inflated sub-row per goods item. Orders live in the
 * adapter's list and are changed in place by the add and notify methods, which then call
 * notifyDataSetChanged so the rows rebind. The buttons and the goods area share one click
 * listener, which branches on view id and, for the two action buttons, on the label or tag set
 * during binding, so setBundle must run before a click makes sense. Cancel, delete and
 * confirm-receipt requests go through ApiByHTTP, and on a "200" status the result is posted to the
 * Goods handler rather than applied to the list directly.
 */
package com.cynorio.ui.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.ui.activity.found.OpinionActivity;
import com.cynorio.ui.shop.OrderDetailActivity;
import com.cynorio.ui.shop.PayActivity;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.Log;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context context;
	/**
	 * True when the last addOrders call replaced the list instead of appending to it.
	 */
	boolean hasRef = false;
	/**
	 * Each Bundle is one order keyed by string entries such as "orderid", "orderstate",
	 * "payamount", "ordersn" and a parcelable list "order" of goods Bundles.
	 */
	private ArrayList<Bundle> orders = new ArrayList<Bundle>();
	/**
	 * Decides whether an order whose state changes is dropped from the list: getOrder and
	 * notifyDoneOrder() drop it for any non-zero type, notifyCancelOrder only for type 1.
	 */
	private int type = 0;// 0 是全部 1是进行中 2 是已完成

	public OrderQueryAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Removes the first order whose "orderid" equals id; an id not in the list leaves it
	 * unchanged, but the view is refreshed either way. Breaking right after remove keeps the index
	 * loop from reading past the shrunken list.
	 */
	public void notifyDoneOrder(String id) {
		if (orders.size() > 0) {
			for (int i = 0; i < orders.size(); i++) {
				if (TextUtils.equals(orders.get(i).getString("orderid"), id)) {
					orders.remove(i);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks the matching order as state "4", the cancelled state bound in setBundle, and for type
	 * 1 also drops it from the list.
	 */
	public void notifyCancelOrder(String id) {
		if (orders.size() > 0) {
			for (int i = 0; i < orders.size(); i++) {
				if (TextUtils.equals(orders.get(i).getString("orderid"), id)) {
					orders.get(i).putString("orderstate", "4");
					if (type == 1) {
						orders.remove(i);
					}
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sends an operorder POST whose "type" is "cancel" or "delete". A success status posts a
	 * Message carrying the order id to the Goods handler, with what set to Event.CANCEL_SUCCESS
	 * for a cancel and 39 for a delete; any other status shows the server's "msg" in a toast, and
	 * unparsable JSON is only logged.
	 */
	private void operOrder(final String orderId, final boolean cancel) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", cancel ? "cancel" : "delete");
		map.put("orderid", orderId);
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
			@Override
			public void resultSuccess(final String resultStr) {
				super.resultSuccess(resultStr);
				try {
					JSONObject jsonObj = new JSONObject(resultStr);
					if (jsonObj.optString("status").equals("200")) {
						Message message = new Message();
						message.obj = orderId;
						if (cancel) {
							message.what = Event.CANCEL_SUCCESS;
							Goods.getHandler().sendMessage(message);
						} else {
							message.what = 39;
							Goods.getHandler().sendMessage(message);
						}
					} else {
						ToastUtil.show(jsonObj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "/cihimobile/goods1_5_9/operorder/", map, "POST", false);
	}

	/**
	 * Posts an orderconfirm request; on success only an empty CONFIRM_SUCCESS message goes to the
	 * Goods handler, so the id must already be stored through Api.setConfirmOrderId for
	 * notifyConfirmOrder to find the order later.
	 */
	private void confirmRecv(final String orderId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
			@Override
			public void resultSuccess(final String resultStr) {
				super.resultSuccess(resultStr);
				try {
					JSONObject jsonObj = new JSONObject(resultStr);
					if (jsonObj.optString("status").equals("200")) {
						Goods.getHandler().sendEmptyMessage(Event.CONFIRM_SUCCESS);
					} else {
						ToastUtil.show(jsonObj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "/cihimobile/goods1_5_9/orderconfirm/", map, "POST", false);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given, since each row is an OrderHolder, and rebinds it with the
	 * order at position; setBundle resets the row's widgets, so content from a recycled row is
	 * overwritten.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new OrderHolder(context);
		}
		Log.d("resultRunnable--->", position + "<-->"
				+ orders.get(position).toString());
		((OrderHolder) convertView).setBundle(orders.get(position));
		return convertView;
	}

	/**
	 * Marks the order with the given id as state "2" and returns that same Bundle, so the caller
	 * and the list share one object. For a non-zero type the order is also taken out of the list;
	 * when no id matches, null is returned.
	 */
	public Bundle getOrder(String orderId) {
		Bundle bundle = null;
		for (int i = 0; i < orders.size(); i++) {
			if (orders.get(i).getString("orderid").equals(orderId)) {
				bundle = orders.get(i);
				bundle.putString("orderstate", "2");
				break;
			}
		}
		if (type != 0) {
			orders.remove(bundle);
		}
		notifyDataSetChanged();
		return bundle;
	}

	/**
	 * hasRef true replaces the whole list, as for a refresh; false appends, as for a further page.
	 * Bundles are added as given, without checking for ids already present.
	 */
	public void addOrders(ArrayList<Bundle> orders, boolean hasRef) {
		this.hasRef = hasRef;
		if (this.hasRef) {
			this.orders.clear();
		}
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	/**
	 * Merges by "orderid": every existing entry with that id gets its contents replaced in place
	 * from a copy of newBundle, so the list keeps the same Bundle objects; only an unseen id is
	 * appended.
	 */
	public void addNewOrder(Bundle newBundle) {
		boolean isNew = true;
		String orderNum = newBundle.getString("orderid");
		for (int i = 0; i < orders.size(); i++) {
			if (TextUtils.equals(orders.get(i).getString("orderid"), orderNum)) {
				isNew = false;
				Bundle bundle = new Bundle(newBundle);
				orders.get(i).clear();
				orders.get(i).putAll(bundle);
			}
		}
		if (isNew) {
			orders.add(newBundle);
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets state "5" on every order whose id equals the one stored by the confirm-receipt click;
	 * with an empty list nothing is refreshed.
	 */
	public void notifyConfirmOrder() {
		String orderId = Api.getInstance().getConfirmOrderId();
		if (orders.size() > 0) {
			for (int i = 0; i < orders.size(); i++) {
				if (TextUtils.equals(orders.get(i).getString("orderid"), orderId)) {
					orders.get(i).putString("orderstate", "5");
				}
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Reads the done and deleted id lists from Api. For each list only the last matching order
	 * found is kept, so at most one order is finished and one removed per call. A finished order
	 * leaves the list for a non-zero type and is set to state "4" for type 0; the deleted order is
	 * always removed.
	 */
	public void notifyDoneOrder() {
		ArrayList<String> orderIds = Api.getInstance().getDoneOrders();
		ArrayList<String> deleteOrderIds = Api.getInstance().getDeleteOrders();
		if (orders.size() > 0) {
			Bundle bundle = null;
			if (orderIds.size() > 0) {
				for (String id : orderIds) {
					for (int i = 0; i < orders.size(); i++) {
						if (TextUtils.equals(orders.get(i).getString("orderid"),
								id)) {
							bundle = orders.get(i);
						}
					}
				}
			}
			if (bundle != null) {
				if (type != 0) {
					orders.remove(bundle);
				} else
					bundle.putString("orderstate", "4");
			}

			Bundle delete = null;
			if (deleteOrderIds.size() > 0) {
				for (String id : deleteOrderIds) {
					for (int i = 0; i < orders.size(); i++) {
						if (TextUtils.equals(orders.get(i).getString("orderid"),
								id)) {
							delete = orders.get(i);
						}
					}
				}
			}
			if (delete != null) {
				orders.remove(delete);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * One list row built from R.layout.item_order_query; cancelLabel keeps the cancel button's
	 * layout text so state 1 can restore it after states 3 and 5 relabel the button.
	 */
	public class OrderHolder extends LinearLayout {
		private Context context;
		Button btnOrderCancel;
		CharSequence cancelLabel;
		Button btnOrderPay;
		RelativeLayout layoutCounds;
		TextView tvOrdeState;
		LinearLayout layoutOrder;
		Button btnOrderDelete;
		TextView tvPayCounds;
		TextView tvPay;
		TextView tvOrderNum;
		LinearLayout bottom;

		public OrderHolder(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			initView();
		}

		public OrderHolder(Context context) {
			this(context, null);
		}

		/**
		 * Two fixed decimals, so "12.5" shows as 12.50.
		 */
		private DecimalFormat df = new DecimalFormat("0.00");

		/**
		 * Goods images are cached in memory only, not on disk.
		 */
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false).build();

		public void initView() {
			LinearLayout.inflate(getContext(), R.layout.item_order_query,
					OrderHolder.this);
			layoutCounds = (RelativeLayout) findViewById(R.id.layoutCounds);
			tvOrdeState = (TextView) findViewById(R.id.tvOrderState);
			tvOrderNum = (TextView) findViewById(R.id.order_num);
			tvPayCounds = (TextView) this.findViewById(R.id.payCounds);
			tvPay = (TextView) this.findViewById(R.id.tvPay);
			btnOrderCancel = (Button) findViewById(R.id.btnOrderCancel);
			cancelLabel = btnOrderCancel.getText();
			btnOrderPay = (Button) findViewById(R.id.btnOrderPay);
			btnOrderDelete = (Button) findViewById(R.id.btnOrderDelete);
			layoutOrder = (LinearLayout) findViewById(R.id.layoutOrder);
			bottom = (LinearLayout) findViewById(R.id.bottom);
		}

		/**
		 * Binds one order: shared fields first, then a switch on "orderstate" that sets the status
		 * text, which buttons show, their labels and what their tags hold, and finally one
		 * sub-view per goods Bundle. "orderstate" must hold an integer string or parseInt throws.
		 * The delete button, totals area and bottom bar are reset first because the row may have
		 * shown another order.
		 */
		public void setBundle(Bundle bundle) {
			final String orderId = bundle.getString("orderid");
			String allCounds = bundle.getString("payamount");
			ArrayList<Bundle> goodsBundles = bundle.getParcelableArrayList("order");
			btnOrderCancel.setTag(orderId);
			btnOrderDelete.setTag(orderId);
			tvOrderNum.setText(bundle.getString("ordersn"));
			tvPayCounds.setText("￥" + allCounds);
			btnOrderDelete.setVisibility(View.GONE);
			layoutCounds.setVisibility(View.VISIBLE);
			bottom.setVisibility(VISIBLE);
			int orderState = Integer.parseInt(bundle.getString("orderstate"));
			switch (orderState) {
			case 1:
				btnOrderPay.setVisibility(View.VISIBLE);
				btnOrderCancel.setVisibility(View.VISIBLE);
				btnOrderCancel.setText(cancelLabel);
				tvOrdeState.setText(R.string.order_wait_pay);
				btnOrderPay.setText(R.string.order_pay);
				btnOrderPay.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.shape_bg_topbar15));
				btnOrderPay.setTextColor(context.getResources().getColor(
						R.color.white));
				// The pay button carries the amount and id in a Bundle under R.id.tag_data; the
				// listener recognizes this case by the order_pay label and passes the Bundle to
				// PayActivity.
				Bundle bu = new Bundle();
				bu.putString("allCound", allCounds);
				bu.putString("orderId", orderId);
				bu.putBoolean("isorder", true);
				btnOrderPay.setTag(R.id.tag_data, bu);
				btnOrderCancel.setOnClickListener(mListener);
				btnOrderPay.setOnClickListener(mListener);
				break;
			// State 2: the pay button becomes a refund button holding an Intent for
			// OpinionActivity with type "refund".
			case 2://已支付
				btnOrderCancel.setVisibility(View.GONE);
				Intent intent = new Intent(context, OpinionActivity.class);
				intent.putExtra("type", "refund");
				intent.putExtra("orderId", orderId);
				btnOrderPay.setTag(intent);
				btnOrderPay.setText(R.string.refund);
				btnOrderPay.setVisibility(View.VISIBLE);
				btnOrderPay.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.shape_bg_topbar15));
				btnOrderPay.setTextColor(context.getResources().getColor(
						R.color.white));
				btnOrderPay.setOnClickListener(mListener);
				tvOrdeState.setText(getResources().getString(
						R.string.order_wait_send));
				break;
			// State 3: the pay button opens LogisticsActivity; the cancel button is relabeled as
			// confirm-receipt and tagged with a Bundle holding the order id, which the listener
			// reads.
			case 3:
				btnOrderPay.setVisibility(View.VISIBLE);
				tvOrdeState.setText(getResources().getString(
						R.string.order_has_send));
				btnOrderPay.setText(R.string.strLogistics_info);
				btnOrderPay.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.shape_bg_box_whiteinvite3));
				btnOrderPay.setTextColor(context.getResources().getColor(
						R.color.text_color));
				Intent i = new Intent(context, LogisticsActivity.class);
				Bundle bs = new Bundle();
				bs.putString("orderId", orderId);
				i.putExtras(bs);

				btnOrderPay.setTag(i);
				btnOrderPay.setOnClickListener(mListener);
				btnOrderCancel.setVisibility(View.VISIBLE);
				btnOrderCancel.setText("确认收货");
				btnOrderCancel.setTag(bs);
				btnOrderCancel.setOnClickListener(mListener);
				break;
			case 4:
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				btnOrderDelete.setVisibility(View.VISIBLE);
				tvOrdeState.setText(getResources().getString(
						R.string.has_cancel));
				btnOrderDelete.setOnClickListener(mListener);
				break;
			// State 5: the cancel button is relabeled to view logistics and tagged with an Intent,
			// while the pay button carries an OpinionActivity Intent with type "return".
			case 5:
				btnOrderDelete.setVisibility(View.VISIBLE);
				btnOrderCancel.setVisibility(View.VISIBLE);
				Intent re = new Intent(context, LogisticsActivity.class);
				Bundle reB = new Bundle();
				reB.putString("orderId", orderId);
				re.putExtras(reB);
				btnOrderCancel.setTag(re);
				btnOrderCancel.setText("查看物流");
				btnOrderCancel.setOnClickListener(mListener);

				Intent intR = new Intent(context, OpinionActivity.class);
				intR.putExtra("type", "return");
				intR.putExtra("orderId", orderId);
				btnOrderPay.setTag(intR);
				btnOrderPay.setText(R.string.re_order);
				btnOrderPay.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.shape_bg_topbar15));
				btnOrderPay.setTextColor(context.getResources().getColor(
						R.color.white));
				btnOrderPay.setVisibility(View.VISIBLE);
				btnOrderPay.setOnClickListener(mListener);

				tvOrdeState.setText(getResources()
						.getString(R.string.has_done));
				btnOrderDelete.setOnClickListener(mListener);
				break;
			case 6:
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				tvOrdeState
				.setText(getResources().getString(
						R.string.refunding));
				bottom.setVisibility(GONE);
				break;
			case 7:
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				tvOrdeState.setText(getResources().getString(
						R.string.reordering));
				bottom.setVisibility(GONE);
				break;
			case 8:
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				btnOrderDelete.setVisibility(View.VISIBLE);
				tvOrdeState.setText(getResources().getString(
						R.string.has_close));
				btnOrderDelete.setOnClickListener(mListener);
				break;
			case 9:
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				tvOrdeState.setText(getResources().getString(
						R.string.order_wait_send));
				bottom.setVisibility(GONE);
				break;
			case 10:
				btnOrderDelete.setVisibility(View.VISIBLE);
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				tvOrdeState
						.setText(getResources().getString(R.string.has_done));
				btnOrderDelete.setOnClickListener(mListener);
				break;
			case 11:
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				btnOrderDelete.setVisibility(View.VISIBLE);
				tvOrdeState.setText(getResources().getString(
						R.string.has_cancel_done));
				btnOrderDelete.setOnClickListener(mListener);
				break;
			// Any state not listed hides every button and the bottom bar and clears the status
			// text.
			default:
				btnOrderDelete.setVisibility(View.GONE);
				btnOrderCancel.setVisibility(View.GONE);
				btnOrderPay.setVisibility(View.GONE);
				bottom.setVisibility(GONE);
				tvOrdeState.setText("");
				break;
			}
			layoutOrder.setTag(R.id.tag_data, bundle);
			// Goods sub-views are inflated anew on each bind, so the old ones are cleared first.
			layoutOrder.removeAllViews();
			for (int i = 0; i < goodsBundles.size(); i++) {
				Bundle b = goodsBundles.get(i);
				if (b != null) {
					View view = mInflater.inflate(
							R.layout.item_order_goods, null);
					ImageView goodIV = (ImageView) view
							.findViewById(R.id.goodIV);
					TextView goodName = (TextView) view
							.findViewById(R.id.goodName);
					TextView goodInfo = (TextView) view
							.findViewById(R.id.goodInfo);
					TextView goodPrice = (TextView) view
							.findViewById(R.id.goodPrice);
					TextView howMany = (TextView) view
							.findViewById(R.id.howMany);
					View line = view.findViewById(R.id.line);
					// Only the last goods row's divider visibility is set, following whether the
					// totals area is shown.
					if (i == goodsBundles.size() - 1) {
						if (layoutCounds.getVisibility() == View.VISIBLE)
							line.setVisibility(View.VISIBLE);
						else
							line.setVisibility(View.GONE);
					}
					// goods type: 0 paid in money, 2 paid in coins, 3 paid in money without refund/return
					switch (Integer.parseInt(b.getString("type", ""))) {
					// Money prices go through df, e.g. "nowprice" "9.9" shows as ￥9.90; a missing
					// value shows ￥0.00. The goods "type" must hold an integer string or parseInt
					// throws.
					case 0:
						goodPrice
								.setText("￥"
										+ df.format(Double.parseDouble(b
												.getString("nowprice", "0.00"))));
						break;
					// For coin goods the refund or return button is hidden in states 2 and 5; a
					// "goldprice" of "30.00" becomes "30" followed by the coin text.
					case 2:
						if (orderState == 2 || orderState == 5)
							btnOrderPay.setVisibility(View.GONE);
						goodPrice.setText(b.getString("goldprice", "0.00")
								.replace(".00", "")
								+ getResources().getString(R.string.coin));
						break;
					case 3:
						if (orderState == 2 || orderState == 5)
							btnOrderPay.setVisibility(View.GONE);
						goodPrice
								.setText("￥"
										+ df.format(Double.parseDouble(b
												.getString("nowprice", "0.00"))));
						break;
					}

					// The image URL goes through PhotoThumbUtil with the MIDDLEW size before
					// loading.
					ImageLoader.getInstance().displayImage(
							PhotoThumbUtil.getUrlByThumbnail(
									b.getString("imgurl", ""),
									PhotoThumbUtil.PhotoThumb.MIDDLEW),
							goodIV, mOptions);
					goodName.setText(b.getString("goodsname"));
					howMany.setText("x" + b.getString("num", ""));
					goodInfo.setText(b.getString("desc"));
					layoutOrder.addView(view);
				}
			}
			// A tap anywhere on the goods area opens the order details with the whole order
			// Bundle, read back from R.id.tag_data.
			layoutOrder.setOnClickListener(mListener);
		}
	}

	/**
	 * Shared by every row; a tap is dropped when CommonUtils.isFastDoubleClick returns true.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.btnOrderCancel:
				// The cancel button serves three roles, told apart only by its current label: view
				// logistics (state 5), confirm receipt (state 3), otherwise a cancel of the order
				// id in its String tag.
				String c = ((TextView) v).getText().toString();
				if (TextUtils.equals(c, "查看物流")) {
					Intent i = (Intent) v.getTag();
					// Request code 17 is used for every result-returning launch in this listener.
					if (i.getStringExtra("orderId") != null) {
						((Activity) context).startActivityForResult(i, 17);
					}
					((Activity) context).overridePendingTransition(
							R.anim.right_to_hold, R.anim.hold_on_left);
				} else if (TextUtils.equals(c, "确认收货")) {
					Bundle b = (Bundle) v.getTag();
					String orderId = b.getString("orderId");
					if (!StringUtil.isEmpty(orderId)) {
						// Stored before the request so notifyConfirmOrder can later mark this
						// order.
						Api.getInstance().setConfirmOrderId(orderId);
						confirmRecv(orderId);
					}
				} else {
					operOrder((String) v.getTag(), v.getId() == R.id.btnOrderCancel);
					// Disables the button so a second tap cannot send another cancel.
					v.setClickable(false);
				}
				break;
			case R.id.btnOrderPay:
				// The tag type depends on the label: a Bundle under R.id.tag_data for pay,
				// otherwise an Intent set in setBundle.
				String str = ((TextView) v).getText().toString();
				if (TextUtils.equals(str, context.getString(R.string.order_pay))) {
					Bundle bu = (Bundle) v.getTag(R.id.tag_data);
					context.startActivity(new Intent(context, PayActivity.class)
							.putExtra("payextra", bu));
				} else {
					Intent in = (Intent) v.getTag();
					if (in.getBooleanExtra("isorder", false)) {
						((Activity) context).startActivityForResult(in, 17);
					} else {
						// Intents carrying an "orderId" extra start for a result; the rest start
						// plainly.
						if (in.getStringExtra("orderId") != null) {
							((Activity) context).startActivityForResult(in, 17);
						} else {
							context.startActivity(in);
						}
					}
					((Activity) context).overridePendingTransition(
							R.anim.right_to_hold, R.anim.hold_on_left);
				}
				break;
			case R.id.btnOrderDelete:
				// Delete asks for confirmation first; on OK the id comparison is false for the
				// delete button, so operOrder sends a delete.
				new CihiAlertDialog(
						context,
						new CihiAlertDialog.DialogListener() {
							@Override
							public void onOk() {
								operOrder((String) v.getTag(),
										v.getId() == R.id.btnOrderCancel);
								v.setClickable(false);
							}

							@Override
							public void onCancel() {
							}
						}, v.getContext().getString(R.string.del_order), v
						.getContext().getString(R.string.sure_del)).show();
				break;
			case R.id.layoutOrder:
				Bundle b = (Bundle) v.getTag(R.id.tag_data);
				context.startActivity(new Intent(context,
						OrderDetailActivity.class).putExtra("extra", b));
				break;
			default:
				break;
			}
		}
	};
}
