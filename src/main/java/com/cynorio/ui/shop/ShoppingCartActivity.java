/*
 * Shows the user's shopping cart, loads it from the server, and lets the user select rows, change
 * quantities, delete rows and go on to order confirmation. Cart rows live in the static lists list
 * and checklist as string maps. Both lists hold the same map objects, and the adapter and the
 * handlers below read and change them. The adapter keeps a running total and item count, and this
 * activity resets or adjusts them and copies them into the labels and the free-shipping header.
 * Quantity changes arrive as handler messages from the adapter and are sent to the server through
 * operateCart. The server's reply is then applied using the updateposition and newnum fields set
 * when the message arrived.
 */
package com.cynorio.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.ShoppingCartAdapter;
import com.cynorio.event.AddCartEvent;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.SerializableMap;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的购物车的界面展示
 */

public class ShoppingCartActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in initView over the static list; it also writes into the total, count, header and
	 * select-all views handed to it there.
	 */
	private ShoppingCartAdapter adapter;// 适配器
	/**
	 * Each row maps goodid, goodname, gooddesc, goodimg, newprice, oldprice, remainder, limit,
	 * count, disable and type to strings, plus the flags isCheck, isAllow and enough set here;
	 * being static it outlives any single activity instance.
	 */
	public static ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();// 记录列表详情
	/**
	 * Holds the same map objects as list, so flag changes made through either are seen in both,
	 * and list.remove(checklist.get(i)) finds rows by map equality.
	 */
	public static ArrayList<Map<String, String>> checklist = new ArrayList<Map<String, String>>();// 记录选中的列表详情
	/**
	 * Toggled by the select-all box itself rather than read from it, and reset to false whenever
	 * the selection is cleared.
	 */
	public static boolean isChecked;// 标记是否点击全选
	private TextView shopcart_total;// 总价
	private TextView shopcart_sumtv;// 显示总数量
	private CheckBox shopcart_checkBox;// 全选按钮
	private ListView listView;// 订单ListView
	private RelativeLayout no_shop_order;// 没有购物车时的布局
	private TextView delete;// 删除按钮
	private RelativeLayout shoppingcartbuttonbar;// 底部结算栏
	private ImageView headerImageView;// 包邮的头部
	private TextView headerTextView;// 包邮的头部
	/**
	 * Set with newnum when a quantity message arrives and read when the server confirms the
	 * update; a second message before the reply overwrites both.
	 */
	private int updateposition;// 增加或删除的商品下标
	private String newnum;
	private static final int UPDATE_LIST = 1;
	private CihiDialog cihiDialog;// 加载提示框
	/**
	 * Set when deletion is confirmed and posted negated once the server accepts the remove
	 * request.
	 */
	private int pendingRemoveCount;// 待删除商品的数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_shopping_cart);
		// Must run before the next lines, because it creates adapter and finds the views that
		// resumeCheckList writes to.
		initView();
		adapter.setHandler(getHandler());
		Goods.setHandler(getHandler());
		// Clears any selection left in the static checklist from an earlier visit before the cart
		// is fetched.
		resumeCheckList();
		getShoppCartList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity's handler with Goods again one second after each resume.
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Goods.setHandler(getHandler());
			}
		}, 1000L);
	}

	@Override
	protected void initView() {
		super.initView();
		((TopBarWhite) findViewById(R.id.topBarWhite)).getLeftImageView()
				.setOnClickListener(this);
		// The top bar's right text serves as the delete button; it stays hidden until a load
		// returns at least one row.
		delete = ((TopBarWhite) findViewById(R.id.topBarWhite))
				.getRightTextView();
		delete.setVisibility(View.GONE);
		delete.setOnClickListener(this);
		shopcart_total = (TextView) findViewById(R.id.shopcart_total);
		shopcart_checkBox = (CheckBox) findViewById(R.id.shopcart_checkBox);
		TextView shopcart_bt = (TextView) findViewById(R.id.shopcart_bt);
		no_shop_order = (RelativeLayout) findViewById(R.id.no_shop_order);
		listView = (ListView) findViewById(R.id.list);

		headerImageView = (ImageView) findViewById(R.id.imageView);
		headerTextView = (TextView) findViewById(R.id.textView);
		shopcart_sumtv = (TextView) findViewById(R.id.shopcart_sumtv);
		cihiDialog = CihiDialog.getInstance(this);
		adapter = new ShoppingCartAdapter(this, list, shopcart_total);
		listView.setAdapter(adapter);
		adapter.setShopcart_sumtv(shopcart_sumtv);
		adapter.setHeaderViews(headerImageView, headerTextView);
		adapter.setTotalCheckBox(shopcart_checkBox);
		shoppingcartbuttonbar = (RelativeLayout) findViewById(R.id.shoppingcartbuttonbar);
		shopcart_bt.setOnClickListener(this);
		shopcart_checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isChecked) {
					isChecked = false;
				} else {
					isChecked = true;
				}
				// Resetting the adapter's count and total before the loop lets calculatePrice
				// build both again from the rows.
				adapter.setShopcart_sum(0);
				if (isChecked) {
					adapter.setTotalString("0.00");
					checklist.clear();
					for (Map<String, String> iteam : list) {
						iteam.put("isCheck", "true");
						iteam.put("enough", "true");
						// A limit of 0 always allows the row; otherwise it is disallowed when
						// count exceeds limit, e.g. limit 2 with count 3 gives isAllow "false".
						// parseInt throws on an empty or non-numeric value.
						if (Integer.parseInt(iteam.get("limit")) == 0) {
							iteam.put("isAllow", "true");
						} else if (Integer.parseInt(iteam.get("count")) > Integer
								.parseInt(iteam.get("limit"))) {
							iteam.put("isAllow", "false");
						} else {
							iteam.put("isAllow", "true");
						}
						checklist.add(iteam);
						// Adds this row's price and count into the adapter's total, which is read
						// back with getTotalString below.
						adapter.calculatePrice(iteam.get("newprice"),
								iteam.get("count"), true);
					}
					shopcart_total.setText("￥" + adapter.getTotalString());// 计算总价
					freedomPost(adapter.getTotalString());
					adapter.notifyDataSetChanged();
				} else {
					// Only rows currently in checklist get their flags reset before the list is
					// emptied and the total returns to 0.00.
					for (Map<String, String> iteam : checklist) {
						iteam.put("isCheck", "false");
						iteam.put("isAllow", "false");
						iteam.put("enough", "true");
					}
					checklist.clear();
					adapter.setTotalString("0.00");
					shopcart_total.setText("￥" + adapter.getTotalString());// 计算总价
					freedomPost(adapter.getTotalString());
					shopcart_sumtv.setText("(共" + adapter.getShopcart_sum()
							+ "件，不含快递费)");
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 恢复checklist的数据
	 */
	private void resumeCheckList() {
		// Puts totals, row flags, the select-all box and the labels back to the unselected state.
		adapter.setTotalString("0.00");
		adapter.setShopcart_sum(0);
		if (!checklist.isEmpty()) {
			for (Map<String, String> iteam : checklist) {
				iteam.put("isCheck", "false");
				iteam.put("isAllow", "false");
				iteam.put("enough", "true");
			}
		}
		shopcart_checkBox.setChecked(false);
		isChecked = false;
		shopcart_sumtv.setText("(共" + adapter.getShopcart_sum() + "件，不含快递费)");
		shopcart_total.setText("￥" + adapter.getTotalString());// 计算总价
		freedomPost(adapter.getTotalString());
		adapter.notifyDataSetChanged();
		// Posted so the scroll to the top runs after the list has taken in the new data.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	// 包邮

	private void freedomPost(String total) {

		// Example: "12.50" gives 12.5 − 30 = −17.5, compareTo returns −1, and the header reads
		// 还差17.50元即可享受免运费服务; "30.00" compares as 0 and shows the free-shipping image. A
		// non-numeric total throws NumberFormatException.
		BigDecimal totalAmount = new BigDecimal(Double.parseDouble(total));
		BigDecimal freeShippingThreshold = new BigDecimal(30);
		BigDecimal subtract = totalAmount.subtract(freeShippingThreshold);
		int compareTo = subtract.compareTo(BigDecimal.ZERO);

		if (compareTo == -1) {
			headerImageView.setImageResource(R.drawable.cart_below30);
			float p = freeShippingThreshold.subtract(totalAmount).floatValue();
			headerTextView.setText("还差"
					+ String.format("%.2f", Float.valueOf(p)) + "元即可享受免运费服务");

		} else {
			headerImageView.setImageResource(R.drawable.cart_above30);
			headerTextView.setText("已享受免运费服务");
		}
	}

	/**
	 * 获取购物车信息
	 */
	public void getShoppCartList() {
		// The dialog is dismissed once the response has been handled.
		cihiDialog.showCihiDialog(this);
		// Sent empty, so the request carries no parameters.
		HashMap<String, String> postData = new HashMap<String, String>();
		ApiByHTTP.getInstance().setRequestListener(
				new HttpPostCallback() {

					@Override
					public void resultSuccess(String response) {
						super.resultSuccess(response);
						try {
							JSONObject responseJson = new JSONObject(response);
							if (responseJson.optString("status").equals("200")) {
								cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
								// Both lists are emptied before the refill so rows from an earlier
								// load are not kept.
								if (!list.isEmpty()) {
									list.clear();
								}
								if (!checklist.isEmpty()) {
									checklist.clear();
								}

								JSONArray jsonArray = responseJson.optJSONObject("data").optJSONArray("goods");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject shoptCartJosn = jsonArray.getJSONObject(i);
										Map<String, String> iteamGoods = new HashMap<String, String>();
										// Server keys are renamed to the local ones, e.g. goodsid
										// to goodid, nowprice to newprice and imgurl to goodimg;
										// optString stores an empty string for a missing key.
										iteamGoods.put("goodid", shoptCartJosn.optString("goodsid"));
										iteamGoods.put("goodname", shoptCartJosn.optString("goodsname"));
										iteamGoods.put("gooddesc", shoptCartJosn.optString("desc"));
										iteamGoods.put("goodimg", shoptCartJosn.optString("imgurl"));
										iteamGoods.put("newprice", shoptCartJosn.optString("nowprice"));
										iteamGoods.put("oldprice", shoptCartJosn.optString("oldprice"));
										iteamGoods.put("remainder", shoptCartJosn.optString("remainder"));
										iteamGoods.put("limit", shoptCartJosn.optString("limit"));
										iteamGoods.put("count", shoptCartJosn.optString("count"));
										iteamGoods.put("disable", shoptCartJosn.optString("disable"));
										iteamGoods.put("type", shoptCartJosn.optString("type"));
										list.add(iteamGoods);
									}
									// Runs only when the response carries a goods array.
									selectShowView();
									resumeCheckList();
								}
								// Shows the delete button when rows exist; it is not hidden here
								// for an empty cart.
								if (list.size() > 0) {
									delete.setVisibility(View.VISIBLE);
								}
							} else {
								cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
								ToastUtil.showToast(ShoppingCartActivity.this, responseJson.optString("msg"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
							// On a parse failure the dialog is closed and the list redrawn with
							// whatever rows list holds.
							adapter.notifyDataSetChanged();
						}
					}
				}, "/cihimobile/goods1_5_9/cart/", postData, "POST", false);

	}

	/**
	 * 判断是否显示无内容
	 */
	private void selectShowView() {
		// 如果没有商品
		if (list.isEmpty()) {
			// For an empty cart the bottom bar and list are hidden and the empty layout is shown;
			// tapping that layout finishes the activity. Every caller also relies on the dismiss
			// at the end to close the loading dialog.
			shoppingcartbuttonbar.setVisibility(View.GONE);
			no_shop_order.setVisibility(View.VISIBLE);
			no_shop_order.setOnClickListener(this);
			listView.setVisibility(View.INVISIBLE);
		} else {
			shoppingcartbuttonbar.setVisibility(View.VISIBLE);
			no_shop_order.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		super.handlerPacketMsg(msg);
		Bundle bundle;
		switch (msg.what) {
		case Event.GOODS_ADAPTER:// 修改商品数量
			bundle = msg.getData();
			// The adapter sends the new quantity and row index; a missing index defaults to −1 and
			// no request is made.
			if (bundle == null || bundle.isEmpty()) {
				return;
			}
			newnum = bundle.getString("newnum");// 新数量
			updateposition = bundle.getInt("delposition", -1);// 下标
			if (updateposition != -1) {
				operateCart("update", newnum, new String[] { list.get(updateposition).get("goodid") });
				cihiDialog.showCihiDialog(ShoppingCartActivity.this);
			}
			break;
		// Payload "ok" carries a count under "index" and rows as SerializableMap under keys "0",
		// "1" and so on. "noitem" only switches to the empty view, and any other text is shown as
		// a toast.
		case Event.GOODS_CARTINFO:// 刷新购物车列表
			cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
			if (!list.isEmpty()) {
				list.clear();
			}
			if (!checklist.isEmpty()) {
				checklist.clear();
			}
			if (msg.obj.toString().equals("ok")) {
				bundle = msg.getData();
				int listindex = Integer.parseInt(bundle.getString("index"));
				for (int i = 0; i < listindex; i++) {
					SerializableMap cartGoods = (SerializableMap) bundle.getSerializable(i + "");
					Map<String, String> iteamGoods = cartGoods.getMap();
					list.add(iteamGoods);
				}
				selectShowView();
				resumeCheckList();
			} else if (msg.obj.toString().equals("noitem")) {
				selectShowView();
			} else {
				ToastUtil.showToast(ShoppingCartActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
			}
			break;

		case Event.GOODS_ALTERCART:// 购物车操作结果
			cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
			if (msg.obj.toString().equals("ok")) {
				// This local list shadows the field, so the cart itself is reached as this.list;
				// its first element names the operation.
				ArrayList<String> list = msg.getData().getStringArrayList("alertcart");
				if (list.get(0).equals("remove")) {
					for (int i = 0; i < checklist.size(); i++) {
						this.list.remove(checklist.get(i));
					}
					checklist.clear();
					shopcart_checkBox.setChecked(false);
					adapter.setTotalString("0.00");
					shopcart_total.setText("￥" + adapter.getTotalString());
					freedomPost(adapter.getTotalString());
					adapter.setShopcart_sum(0);
					// With the total just reset to 0.00, the comparison with 59 selects 件，不含快递费.
					shopcart_sumtv.setText("共"
							+ adapter.getShopcart_sum()
							+ (Float.parseFloat(adapter.getTotalString()) >= 59 ? "件，含快递费"
									: "件，不含快递费"));
					selectShowView();
					adapter.notifyDataSetChanged();
				} else if (list.get(0).equals("update")) {
					final Map<String, String> iteam = this.list.get(updateposition);
					String oldnum = iteam.get("count");// 之前数量
					iteam.put("count", newnum);
					this.list.set(updateposition, iteam);
					if (Boolean.parseBoolean(iteam.get("isCheck"))) {
						for (int i = 0; i < checklist.size(); i++) {
							if (checklist.get(i).get("goodid").equals(iteam.get("goodid"))) {
								checklist.set(i, iteam);
								break;
							}
						}
						// Only a checked row changes the total, by the difference in quantity. For
						// example, 2 to 5 gives 3 and calculatePrice(price, "3", true), while 3 to
						// 1 gives −2 and passes "2" with false.
						int miusnum = Integer.parseInt(newnum)- Integer.parseInt(oldnum);
						adapter.calculatePrice(iteam.get("newprice"), Math.abs(miusnum) + "", miusnum > 0 ? true : false);
						shopcart_total.setText("￥" + adapter.getTotalString());
						freedomPost(adapter.getTotalString());
					}
					adapter.notifyDataSetChanged();
				}

			} else {
				ToastUtil.showToast(ShoppingCartActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * 购物车操作
	 * 
	 * @param operateType 操作类型，update或remove
	 * @param updategoodsnum 更新后的商品数量
	 * @param deletgoodids 操作的商品id
	 */
	private void operateCart(final String operateType, String updategoodsnum, final String[] deletgoodids) {
		// For update only the first id is sent, with goodnum; for remove, ids a and b are joined
		// as "[a,b,]" under removegoodsids.
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("type", operateType);
		if (operateType.equals("update")) {
			postData.put("goodid", deletgoodids[0]);
			postData.put("goodnum", updategoodsnum);
		} else if (operateType.equals("remove")) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (int i = 0; i < deletgoodids.length; i++) {
				sb.append(deletgoodids[i] + ",");
			}
			sb.append("]");
			postData.put("removegoodsids", sb.toString());
		}
		ApiByHTTP.getInstance().setRequestListener(
				new HttpPostCallback() {

					@Override
					public void resultSuccess(String response) {
						super.resultSuccess(response);
						try {
							JSONObject responseJson = new JSONObject(response);
							if (responseJson.optString("status").equals("200")) {
								cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
								if (operateType.equals("remove")) {
									// Tells other listeners the cart shrank; rows with counts 2
									// and 3 post −5.
									EventBus.getDefault().post(new AddCartEvent(-pendingRemoveCount));
									for (int i = 0; i < checklist.size(); i++) {
										list.remove(checklist.get(i));
									}
									checklist.clear();
									shopcart_checkBox.setChecked(false);
									isChecked = false;
									adapter.setTotalString("0.00");
									shopcart_total.setText("￥" + adapter.getTotalString());
									freedomPost(adapter.getTotalString());
									adapter.setShopcart_sum(0);
									shopcart_sumtv.setText("共"
											+ adapter.getShopcart_sum()
											+ (Float.parseFloat(adapter.getTotalString()) >= 59 ? "件，含快递费": "件，不含快递费"));
									selectShowView();
									adapter.notifyDataSetChanged();
									// The delete button is hidden again once no rows remain.
									if (list.size() == 0) {
										delete.setVisibility(View.GONE);
									}
								} else if (operateType.equals("update")) {
									// Applies the confirmed quantity in the same way as the
									// GOODS_ALTERCART update branch, using the row and number
									// saved from the adapter's message.
									final Map<String, String> iteam = list.get(updateposition);
									String oldnum = iteam.get("count");// 之前数量
									iteam.put("count", newnum);
									list.set(updateposition, iteam);
									if (Boolean.parseBoolean(iteam.get("isCheck"))) {
										for (int i = 0; i < checklist.size(); i++) {
											if (checklist.get(i).get("goodid").equals(iteam.get("goodid"))) {
												checklist.set(i, iteam);
												break;
											}
										}
										int miusnum = Integer.parseInt(newnum) - Integer.parseInt(oldnum);
										adapter.calculatePrice(iteam.get("newprice"), Math.abs(miusnum) + "", miusnum > 0 ? true : false);
										shopcart_total.setText("￥" + adapter.getTotalString());
										freedomPost(adapter.getTotalString());
									}
									adapter.notifyDataSetChanged();
								}

							} else {
								cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
								// A non-200 status leaves rows and totals untouched and shows the
								// server's msg.
								ToastUtil.show(responseJson.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cihiDialog.dismissCihiDialog(ShoppingCartActivity.this);
						}
					}
				}, "/cihimobile/goods1_5_9/updatecart/", postData, "POST", false);

	}

	@Override
	public void onClick(@NonNull View v) {
		// No super.onClick: its double-tap check would make the check of 结算 below refuse every tap.
		switch (v.getId()) {
		case R.id.leftImageView:// 返回
			onBackPressed();
			break;
		case R.id.rightTextView://删除
			clickDeleteButton();
			break;
		case R.id.shopcart_bt://提交订单
			// Returns without action when CommonUtils reports a fast double click.
			if (CommonUtils.isFastDoubleClick()) return;
			if (!checklist.isEmpty()) {
				// Any checked row marked disable "1" blocks checkout.
				if (judgeFailureGood()) {
					ToastUtil.showToast(this, "购物车有失效的商品", Toast.LENGTH_SHORT);
					return;
				}
				// 页面跳转订单界面
				boolean isBuyMoreThanStock = false;
				String stockFalseGoodName = "";
				// Stops at the first checked row whose count exceeds remainder, and that row's
				// name goes into the toast.
				for (Map<String, String> item : checklist) {
					int buyStock = Integer.valueOf(item.get("count"));
					int stock = Integer.valueOf(item.get("remainder"));
					if (buyStock > stock) {
						isBuyMoreThanStock = true;
						stockFalseGoodName = item.get("goodname");
						break;
					}
				}
				if (!isBuyMoreThanStock) {
					Bundle bu = new Bundle();
					// The total is taken from the label minus its leading ￥, so "￥45.00" becomes
					// "45.00".
					bu.putString("total", shopcart_total.getText().toString()
							.trim().substring(1));
					bu.putString("isOrderFlag", "false");
					// Rows are packed as "index" plus SerializableMap entries under "0" to "n−1",
					// the same layout the GOODS_CARTINFO case reads.
					bu.putString("index", checklist.size() + "");
					bu.putString("type", "0");

					for (int i = 0; i < checklist.size(); i++) {
						SerializableMap myMap = new SerializableMap();
						myMap.setMap(checklist.get(i));
						bu.putSerializable(i + "", myMap);
					}
					Intent intent = new Intent(ShoppingCartActivity.this,OrderConfirmActivity.class);
					intent.putExtra("confirmextra", bu);
					intent.putExtra("submittype", "0");
					// Request code 1 is matched in onActivityResult.
					startActivityForResult(intent,1);
				} else {
					ToastUtil.showToast(this, String.format("%s 库存不足",stockFalseGoodName), Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.showToast(this, "请先选择商品！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.no_shop_order:// 去看看
			finish();
			break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the order screen returns RESULT_OK, the cart is fetched again, which also clears
		// the selection.
		if (resultCode == Activity.RESULT_OK && requestCode==1) {
			getShoppCartList();
		}
	}
	
	/**
	 * 删除按钮的处理
	 */
	public void clickDeleteButton() {
		if (checklist.isEmpty()) {
			ToastUtil.showToast(ShoppingCartActivity.this, "请选择你要删除的商品",Toast.LENGTH_SHORT);
			return;
		} else {
			new CihiAlertDialog(ShoppingCartActivity.this,
					new CihiAlertDialog.DialogListener() {

						@Override
						public void onOk() {
							cihiDialog.showCihiDialog(ShoppingCartActivity.this);
							// Collects the ids of the checked rows and sums their counts, skipping
							// blank ones; counts "2", "" and "3" sum to 5.
							String[] goodids = new String[checklist.size()];
							int removeCount = 0;
							for (int i = 0; i < checklist.size(); i++) {
								goodids[i] = checklist.get(i).get("goodid");
								if (!TextUtils.isEmpty(checklist.get(i).get("count"))) {
									removeCount += Integer.parseInt(checklist.get(i).get("count"));
								}
							}
							// The negative count is kept here and posted only after the server
							// confirms the remove request.
							pendingRemoveCount = removeCount;
							operateCart("remove", null, goodids);
						}

						@Override
						public void onCancel() {
						}
					}, "删除商品", "确定要将你选中的商品从购物车中删除吗？").show();
		}
	}
	
	/**
	 * Returns true when any checked row has disable equal to "1"; a null or empty checklist gives
	 * false.
	 */
	public boolean judgeFailureGood() {
		if (checklist != null && !checklist.isEmpty()) {
			for (int i = 0; i < checklist.size(); i++) {
				if (TextUtils.equals(checklist.get(i).get("disable"), "1")) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
}
