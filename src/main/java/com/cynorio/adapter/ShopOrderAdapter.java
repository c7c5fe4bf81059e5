/*
 * Backs an order-confirmation list in which each row is a string map for one product and its
 * quantity, built either from a single product passed in a Bundle or from a ready-made list. Each
 * row's plus and minus buttons, its quantity edit dialog and its long-press delete dialog check
 * the quantity against the row's "limit" and "remainder". They then write the new count into both
 * list and arrayList, send message 1 to the handler, and shift the running orderTotal through
 * calculatePrice. The handler, goods array and the three total TextViews must be set before the
 * user edits quantities, because those paths call them directly. While isWin is true, every edit
 * path returns early.
 */
package com.cynorio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.Event;
import com.cynorio.ui.base.WeakReferenceHandler;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopOrderAdapter extends BaseAdapter {
	private boolean isWin; //是否抢购成功
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows shown by the adapter; each map holds string values such as "count", "remainder",
	 * "limit", "newprice" and the "isCheck", "isAllow" and "enough" flags stored as "true" or
	 * "false".
	 */
	private ArrayList<Map<String, String>> list;
	private String type;
	private Dialog dialog;
	private TextView tvOrderPostage;
	private TextView tvOrderSum;
	private TextView tvOrderRemaining;
	/**
	 * Second row list that count changes are mirrored into by position, so its rows must line up
	 * with list for the positions being edited.
	 */
	private ArrayList<Map<String, String>> arrayList;
	/**
	 * Postage and subtotal are kept as decimal strings and parsed each time calculatePrice runs;
	 * both start at "0.00" until the caller sets them.
	 */
	private String postagestr = "0.00";
	private String orderTotal = "0.00";
	/**
	 * Receives message 1 after each count change and Event.ORDER_EMPTY once the last row is
	 * deleted.
	 */
	private WeakReferenceHandler handler = null;

	public ArrayList<Map<String, String>> getList() {
		return list;
	}
	public void setPostagestr(String postagestr) {
		this.postagestr = postagestr;
	}
	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}
	public String getOrderTotal() {
		return orderTotal;
	}
	public void setTvOrderPostage(TextView tvOrderPostage) {
		this.tvOrderPostage = tvOrderPostage;
	}
	public void setTvOrderSum(TextView tvOrderSum) {
		this.tvOrderSum = tvOrderSum;
	}
	public void setTvOrderRemaining(TextView tvOrderRemaining) {
		this.tvOrderRemaining = tvOrderRemaining;
	}
	public void setGoodsArray(ArrayList<Map<String, String>> arrayList) {
		this.arrayList = arrayList;
		// The given rows are copied into list only when it is empty, so an adapter built from a
		// Bundle keeps its single row and only stores the reference.
		if (list.isEmpty()) {
			list.addAll(arrayList);
		}
	}
	public void setHandler(WeakReferenceHandler handler) {
		this.handler = handler;
	}
	public void setIsWin(boolean isWin) {
		this.isWin = isWin;
	}
	/**
	 * Builds a one-row list from the Bundle's product fields, starting at count 1 with all three
	 * flags set to "true".
	 */
	public ShopOrderAdapter(Context context, Bundle bundle,String type) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodname", bundle.getString("goodname"));
		map.put("goodid", bundle.getString("goodid"));
		map.put("goodimg", bundle.getString("goodimg"));
		map.put("newprice", bundle.getString("newprice"));
		map.put("count", "1");
		map.put("remainder", bundle.getString("remainder"));
		map.put("product_date", DateUtil.getDate());
		map.put("limit", bundle.getString("limit"));
		map.put("type", bundle.getString("type"));
		map.put("isCheck", "true");
		map.put("isAllow", "true");
		map.put("enough", "true");
		map.put("goldprice", bundle.getString("goldprice"));
		list.add(map);
		this.type=type;
	}
	public ShopOrderAdapter(Context context,ArrayList<Map<String, String>> list,String type) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
		this.type=type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the recycled row's holder and rebinds every listener on each call, so each closure
	 * captures the current position and row map.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopOrderHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item, null);
			holder = new ShopOrderHolder();
			holder.tvShopcartEdit = (TextView) convertView.findViewById(R.id.shopcart_edit);
			holder.ivShopcart = (ImageView) convertView.findViewById(R.id.shopcart_image);
			holder.tvShopcartPrice = (TextView) convertView.findViewById(R.id.shopcart_jiage);
			holder.tvShopcartName = (TextView) convertView.findViewById(R.id.shopcart_name);
			holder.tvShopcartEdit.setTag(position);
			holder.ivBtnAdd = (ImageView) convertView.findViewById(R.id.addbtn);
			holder.ivBtnMinus = (ImageView) convertView.findViewById(R.id.minusbtn);
			convertView.setTag(holder);
		} else {
			holder = (ShopOrderHolder) convertView.getTag();
			holder.tvShopcartEdit.setTag(position);
		}

		final Map<String, String> map = list.get(position);
		
		ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(map.get("goodimg"), PhotoThumbUtil.PhotoThumb.MIDDLEW), holder.ivShopcart);
		// Row name is drawn gray when "enough" is "true" and in the theme color otherwise.
		holder.tvShopcartName.setTextColor(context.getResources().getColor(
				Boolean.parseBoolean(map.get("enough")) ? R.color.default_gray_999999
						: R.color.cihitheme));
		holder.tvShopcartName.setText(map.get("goodname"));

		// With no stock the tap listener is cleared, since a recycled view could still carry a
		// listener from an earlier row.
		if (Integer.parseInt(map.get("remainder")) > 0) {
			holder.tvShopcartEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isWin) {
						return;
					}
					// Rows whose "type" is "3" or "4" cannot have their quantity edited through
					// the dialog.
					if (map.get("type") != null&&(map.get("type").equals("3")||map.get("type").equals("4"))) {
						return;
					}
					showShoppingCartDialog(position,map.get("count"));
				}
			});
		} else {
			holder.tvShopcartEdit.setOnClickListener(null);
		}
		holder.tvShopcartEdit.setText(map.get("count"));

		holder.tvShopcartPrice.setText("￥ " + map.get("newprice"));
		holder.ivBtnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWin) {
					return;
				}
				String oldCount = map.get("count");
				String newCount = (Integer.valueOf(oldCount) + 1) + "";
				if (Integer.parseInt(map.get("remainder")) > 0) {
					if (map.get("type") != null&&(map.get("type").equals("3")||map.get("type").equals("4"))) {
						return;
					}
					// A "limit" of 0 means no purchase limit; for example, with limit 2 and count
					// 2, newCount 3 shows the toast, sets isAllow to "false" and leaves the count
					// unchanged.
					if(Integer.valueOf(map.get("limit"))!=0){
	                	if(Integer.valueOf(newCount)>Integer.valueOf(map.get("limit"))){
							ToastUtil.showToast(context,"超出限购数量！",Toast.LENGTH_SHORT);
							map.put("isAllow", "false");
							return;
	                	}
					}
					// Going past stock only clears isCheck and keeps the old count.
					if (Integer.valueOf(newCount) > Integer.valueOf(map.get("remainder"))) {
						ToastUtil.showToast(context, map.get("goodname") + " 库存不足！",
								Toast.LENGTH_SHORT);
						map.put("isCheck", "false");
					} else {
						map.put("count", newCount);
						list.set(position, map);
						arrayList.set(position, map);
						handler.sendEmptyMessage(1);
						// The delta is oldCount minus newCount, here -1, so calculatePrice
						// subtracts a negative amount and the subtotal grows by one unit price.
						calculatePrice(
								list.get(position).get("newprice"),
								((Integer.parseInt(oldCount) - Integer
										.parseInt(newCount))) + "");
						notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(context, "没有库存了", Toast.LENGTH_SHORT);
				}
			}
		});
		holder.ivBtnMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWin) {
					return;
				}
				String oldCount = map.get("count");
				String newCount = (Integer.valueOf(oldCount) - 1) + "";
				if (Integer.parseInt(map.get("remainder")) > 0) {
					// Counts below 1 are refused here; removing a row is done only through the
					// long-press dialog.
					if (Integer.valueOf(newCount) < 1) {
						ToastUtil.showToast(context, "数量不能为0，如果需要删除，请长按！",
								Toast.LENGTH_SHORT);
					} else {
						map.put("count", newCount);
						// Lowering the count can bring a row back within stock or limit, so the
						// matching flag is reset to "true"; for example, count 3 with remainder 2
						// drops to 2 and isCheck becomes "true".
						if (Integer.valueOf(newCount) <= Integer.parseInt(map.get("remainder"))) {
							if(!Boolean.parseBoolean(list.get(position).get("isCheck"))){
								map.put("isCheck","true");
							}
						}if(Integer.valueOf(map.get("limit"))!=0){
							if (Integer.valueOf(newCount) <= Integer.parseInt(map.get("limit"))){
								if(!Boolean.parseBoolean(list.get(position).get("isAllow"))){
									map.put("isAllow","true");
								}
							}
						}
							list.set(position, map);
							arrayList.set(position, map);
							handler.sendEmptyMessage(1);
							// Delta is +1 here, so one unit price is taken off the subtotal.
							calculatePrice(list.get(position).get("newprice"), (Integer.parseInt(oldCount)
									- Integer.parseInt(newCount)) + "");
	
							notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(context, "没有库存了", Toast.LENGTH_SHORT);
				}
			}
		});

		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press without opening the delete dialog.
				if (isWin) {
					return true;
				}
				showShoppingCartDialog(position);
				return false;
			}
		});



		return convertView;
	}

	/**
	 * 修改 购物车
	 *
	 * @param position
	 * @param count
	 */
	private void showShoppingCartDialog(final int position,String count) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(context).inflate(R.layout.shoppcart_dialog, null);
		final EditText numTv = (EditText) v.findViewById(R.id.numTV);
		ImageButton reduceBtn = (ImageButton) v.findViewById(R.id.minusbtn);
		ImageButton addBtn = (ImageButton) v.findViewById(R.id.addbtn);
		TextView qxshopBuyBnt = (TextView) v.findViewById(R.id.cart_cancel);
		TextView qrshopBuyBnt = (TextView) v.findViewById(R.id.cart_ok);
		numTv.setText(count);
		// Places the cursor after the current count.
		numTv.setSelection(count.length());
		dialog.setContentView(v);

		// 文本框数值监控
		numTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting the text inside afterTextChanged fires the watcher again, but the second
				// pass sees a valid number and stops; any input that does not parse falls back to
				// the count the dialog opened with.
				if(!TextUtils.isEmpty(s.toString()))
					try {
						if(Integer.valueOf(s.toString())<1){
							numTv.setText("1");
						}
					} catch (NumberFormatException e) {
						numTv.setText(count);
					}
			}
		});

		reduceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(numTv.getText().toString())){
					numTv.setText("1");
				}else{
					// Decreases the typed value but never below 1, so "1" stays "1".
					numTv.setText(((Integer.valueOf(numTv.getText().toString())-1)>=1?(Integer.valueOf(numTv.getText().toString())-1):1)+"");
				}
			}
		});

		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(numTv.getText().toString())){
					numTv.setText("1");
				}else{
					numTv.setText((Integer.valueOf(numTv.getText().toString())+1)+"");
				}
			}
		});

		qxshopBuyBnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		qrshopBuyBnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is replaced with "1" and the confirm step then goes on with that
				// value.
				if (TextUtils.isEmpty(numTv.getText().toString().trim())) {
					ToastUtil.showToast(context, "商品数量不能为空！", Toast.LENGTH_SHORT);
					numTv.setText("1");
				}

				// The count is written before validation so that a valid value needs no second
				// write; each failing branch restores oldCount.
				final Map<String, String> map = list.get(position);

				//购物车中原来的count
				String oldCount = map.get("count");
				String newCount = numTv.getText().toString().trim();

				// 修改一下购物车中的count文本
				map.put("count", newCount);

				// Limit is compared as the string "0" here, so a row with no limit skips this
				// check.
				if(!map.get("limit").equals("0")){
					if (Integer.valueOf(newCount) > Integer.parseInt(map.get("limit"))) {
						ToastUtil.showToast(context,"超出限购数量！",Toast.LENGTH_SHORT);
						numTv.setText(oldCount);
						map.put("count",oldCount);
						map.put("isAllow", "false");
						return;
					}
				}
				if(!Boolean.parseBoolean(list.get(position).get("isAllow"))){
					map.put("isAllow","true");
				}
				//购物车数量大于库存
				if (Integer.valueOf(newCount) > Integer
						.parseInt(map.get("remainder"))) {
					// The dialog stays open on this failure so the user can enter another value;
					// only the success branch dismisses it.
					ToastUtil.showToast(context, map.get("goodname") + " 库存不足！",Toast.LENGTH_SHORT);
					numTv.setText(oldCount);
					map.put("count",oldCount);
					map.put("isCheck", "false");
				} else {
					if(!Boolean.parseBoolean(list.get(position).get("isCheck"))){
						map.put("isCheck","true");
					}
					list.set(position, map);
					arrayList.set(position, map);
					handler.sendEmptyMessage(1);
					// Example: oldCount 1, newCount 4 and newprice "2.50" pass "-3", which adds
					// 7.50 to the subtotal.
					calculatePrice(
							list.get(position).get(
									"newprice"),
							(Integer.parseInt(oldCount)
									- Integer.parseInt(newCount))
									+ "");
					notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * 删除购物车的商品
	 * 
	 * @param position
	 */
	private void showShoppingCartDialog(final int position) {
		new CihiAlertDialog(context, new CihiAlertDialog.DialogListener() {
			@Override
			public void onOk() {
				
				// Price and count are read before the row is removed, because the position then
				// points at the next row or past the end.
				String newPrice = list.get(position).get("newprice");
				String count = list.get(position).get("count");
				
				list.remove(position);
				// Subtracts newprice times the full count, which takes the whole row off the
				// subtotal.
				calculatePrice(
						newPrice,
						count);
				notifyDataSetChanged();
				
				// Once the list is empty, the handler is told so the screen can react to an order
				// with no items.
				if(list.size() == 0)
					handler.sendEmptyMessage(Event.ORDER_EMPTY);
			}

			@Override
			public void onCancel() {
			}
		}, "提示", list.size() == 1 ? 
				"这是最后一个商品，删除后将跳转到前一个页面!\r\n确定将商品从订单和购物车中移除吗？":"确定将商品从订单和购物车中移除吗？")
				.show();
	}

	// 从订单总价中减去 newPrice * delcount，并刷新邮费、总价和合计的显示
	public void calculatePrice(String newPrice, String delcount) {
		// Example: orderTotal "10.00", newPrice "2.50" and delcount "-1" give delProcu -2.50 and
		// sum 12.50.
		BigDecimal subtotal = new BigDecimal(Double.parseDouble(orderTotal));
		BigDecimal postage = new BigDecimal(Double.parseDouble(postagestr));
		BigDecimal unitPrice = new BigDecimal(Double.parseDouble(newPrice));
		BigDecimal delProcu = unitPrice.multiply(new BigDecimal(
				Double.parseDouble(delcount)));
		
		BigDecimal sum = subtotal.subtract(delProcu);
		DecimalFormat df = new DecimalFormat("0.00");
		
		// The subtotal is stored back as a two-decimal string and becomes the base for the next
		// call.
		orderTotal = df.format(sum);
		
		// With no rows left, only the subtotal text is refreshed; the postage and remaining labels
		// keep their earlier text.
		if(!list.isEmpty()){
			tvOrderPostage.setText("￥ " + postagestr);
			tvOrderRemaining.setText("￥ " + df.format(sum.add(postage)));
		}
		tvOrderSum.setText("￥ " + orderTotal);
	}
	
	/**
	 * Returns the first row's count, or "1" when the list is empty or the first row is null.
	 */
	public String getNum(){
		if(!ArrayUtils.isEmpty(list)){
			Map<String, String> data = list.get(0);
			if(data != null){
				return data.get("count");
			}
		}
		return "1";
	}

	/**
	 * Caches the row's views so that recycled rows skip repeated findViewById lookups.
	 */
	public class ShopOrderHolder {
		private TextView tvShopcartEdit;
		private ImageView ivShopcart;
		private TextView tvShopcartName;
		private TextView tvShopcartPrice;
		private ImageView ivBtnAdd;
		private ImageView ivBtnMinus;
	}
	
}
