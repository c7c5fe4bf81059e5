/*
 * Runs the order-confirmation screen for goods bought either straight from a buy button or from
 * the cart. It builds the list of goods to order from the launching intent's bundle, then fetches
 * the delivery addresses and a price quote over HTTP. The user can change the address or pick a
 * coupon through screens opened for a result, and each coupon choice asks for a new quote.
 * Submitting sends the address, message, coupon and goods, then opens payment, the order list or a
 * stock warning. Replies arrive both through HTTP callbacks and through handler messages sent by
 * Goods, UserInfo and the adapter. All of these share the state held in addrid, selectQuanId,
 * checkArrayList and the price strings.
 */
package com.cynorio.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.ShopOrderAdapter;
import com.cynorio.event.AddCartEvent;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.ui.activity.goods.DeliveryAddressActivity;
import com.cynorio.ui.activity.goods.ModifyAddressActivity;
import com.cynorio.ui.activity.wallet.QuanActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.NoScrollListview;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SerializableMap;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.face.FaceUtil;
import com.litesuits.common.utils.InputMethodUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车-提交订单
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	/** 收货地址信息*/
	private static final int SHOPPING_RESULT = 18;
	/**
	 * Request code for the coupon picker; a result code of 1 carries the coupon's "price" and "id"
	 * extras.
	 */
	public static final int QUAN_SELECT = 19;
	/**
	 * The "confirmextra" bundle from the launching intent; initView reads the goods from it and
	 * the buy-button submit path reads "goodid" from it.
	 */
	private Bundle bundle = null;
	/** 总的花费金币*/
	private String totalStr = "0.00";
	/**
	 * Postage as text, reformatted to two decimals after each quote and passed to the adapter in
	 * initData.
	 */
	private String postagestr = "0.00";
	/**
	 * The "isfree" text from the quote; when not empty it is shown in parentheses beside the
	 * postage.
	 */
	private String postDesc = "";
	/** 商品实付*/
	private String payStr = "0.00";
	/** 优惠*/
	private String disCount = "";
	private RelativeLayout layoutOrderShoppAddress;
	private TextView tvOrderName,tvOrderNumber,tvOrderAddress;
	/**
	 * Id of the selected delivery address; it stays empty until an address is loaded or chosen,
	 * and submitting is refused while it is empty.
	 */
	private String addrid ="";
	/**
	 * Address bundles, of which the first is displayed; whether this is empty decides if the
	 * address row opens the create screen or the address list.
	 */
	private List<Bundle> lists = new ArrayList<Bundle>();
	private TextView tvOrderNoAddress;
	private TextView tvOrderPostage,tvOrderFreePostage;
	private TextView tvOrderSum;
	private ShopOrderAdapter adapter;
	/** 剩余金币*/
	private TextView tvOrderRemaining;
	/** 优惠*/
	private TextView tvCountDis;
	/** 提交按钮*/
	private Button btnSubmit;
	/** 加载动画对话框*/
	private CihiDialog cihiDialog;
	/**
	 * Free-text message sent with the order as "message" after the face and emoji checks.
	 */
	private EditText noteEdit;
	/**
	 * 判断是否来自于点击购买按钮，还由购物车处提交订单	<br> 
	 * true: 来自购买按钮	<br>
	 * false: 来自购物车
	 */
	private boolean isOrderFlag = false;
	
	/** 订单类型*/
	private String type;
	
	/**
	 * The "submittype" intent extra, forwarded unchanged when the order is submitted.
	 */
	private String  submitType;

	/**
	 * Static so other code can reach the scroll view; onDestroy clears it only while it still
	 * points at this instance's view, so a newer instance's reference survives.
	 */
	public static ScrollView scrollview;
	
	/**
	 * Set once an order succeeds and the payment dialog is requested; it makes onBackPressed
	 * report RESULT_OK.
	 */
	private boolean submitOrder;
	private View quanLayout;
	private TextView tvOrderQuan;
	
	/**
	 * The bundle fields are read before initView because initView needs bundle, isOrderFlag and
	 * type to build the goods list and the adapter. The adapter is created inside initView, so the
	 * last two lines must stay after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		// The launching intent must carry this bundle, since every following line and initView
		// read from it.
		bundle = getIntent().getBundleExtra("confirmextra");
		totalStr=bundle.getString("total");
		// Only the text "true" in any letter case gives the buy-button path; anything else,
		// including a missing key, gives the cart path.
		isOrderFlag = Boolean.parseBoolean(bundle.getString("isOrderFlag"));
		type = bundle.getString("type");
		
		submitType = getIntent().getStringExtra("submittype");
		initView();
		cihiDialog = CihiDialog.getInstance(this);
		// Points the shared Goods and UserInfo handlers at this activity so their messages reach
		// handlerPacketMsg.
		Goods.setHandler(getHandler());
		UserInfo.setHandler(getHandler());
		
		// Without a connection no request is sent, and havaNet stays false, which later blocks
		// submitting.
		if(!NetUtil.isHaveNetConnected(this)){
			ToastUtil.showToast(OrderConfirmActivity.this, getResources().getString(R.string.unnormalnet),0);
			havaNet = false;
		}else{
			requestAddress();
			requestPost("");
			// The loading dialog is dismissed by the quote and address callbacks and by the
			// matching handler messages.
			cihiDialog.showCihiDialog(OrderConfirmActivity.this);
			havaNet = true;
		}
		// Runs whatever the network state is, so the adapter shows the starting total before any
		// quote arrives.
		adapter.setOrderTotal(totalStr);
		adapter.calculatePrice("0", "0");
	}
	
	/**
	 *  获取收货地址信息
	 */
	private void requestAddress() {
		HashMap<String, String> map = new HashMap<String, String>();
		// ApiByHTTP is used as a single shared instance, and the listener is handed over together
		// with the URL and parameters of this request.
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback(){
			@Override
			public void resultSuccess(String result) {
				super.resultSuccess(result);
				
				cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					if (status.equals("200")) {
						JSONArray jarray = json.optJSONArray("data");
						if(jarray == null){
							return;
						}
						int length = jarray.length();
						JSONObject obj;
						// Each address object becomes a Bundle of strings; optString yields "" for
						// any missing key.
						for (int i = 0; length > 0 && i < length; i++) {
							obj = jarray.getJSONObject(i);
							Bundle bundle = new Bundle();
							bundle.putString("addrid", obj.optString("addrid"));
				            bundle.putString("province", obj.optString("province"));
				            bundle.putString("city", obj.optString("city"));
				            bundle.putString("district",obj.optString("district"));
				        	bundle.putString("addrname", obj.optString("addrname"));
				        	bundle.putString("addressee", obj.optString("addressee"));
				        	bundle.putString("phone", obj.optString("phone"));
				        	bundle.putString("default", obj.optString("default"));
				        	lists.add(bundle);
						}
						
						// The first address is shown, and a district equal to the text "null" is
						// dropped; for example province "A", city "B", district "null" and
						// addrname "C" display as "ABC".
						if(lists.size() > 0){
							//显示收货地址
							tvOrderNoAddress.setVisibility(View.GONE);
							layoutOrderShoppAddress.setVisibility(View.VISIBLE);
							addrid = lists.get(0).getString("addrid");
			            	tvOrderName.setText(lists.get(0).getString("addressee")); 
			            	tvOrderNumber.setText(formatPhone(lists.get(0).getString("phone")));
			            	tvOrderAddress.setText(lists.get(0).getString("province")+lists.get(0).getString("city")+(TextUtils.equals(lists.get(0).getString("district"),"null")?"":lists.get(0).getString("district"))+
			            			lists.get(0).getString("addrname"));
						}else {
							layoutOrderShoppAddress.setVisibility(View.GONE);
							tvOrderNoAddress.setVisibility(View.VISIBLE);
							tvOrderNoAddress.setText(R.string.no_value);
						}
					} else {
						// Any status other than "200" shows the server's "msg" text.
						ToastUtil.show(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void resultFailure() {
				super.resultFailure();
				
			}
		}, "/cihimobile/goods1_5_9/getaddress/", map, "POST", false);
	}
	
	/**
	 * Asks for the postage and price quote. ticketmoney is the coupon amount: "" on the first call
	 * from onCreate, selectQuanPrice after a coupon is picked or on message 1. goods is a JSON
	 * array built from checkArrayList, with each map's "count" sent as "num", e.g.
	 * [{"goodid":"7","num":"2"}].
	 */
	private void requestPost(String ticketmoney) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ticketmoney", ticketmoney);
		JSONArray array = new JSONArray();
		for (int i = 0; i < checkArrayList.size(); i++) {
			Map<String,String> goodMap = checkArrayList.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("goodid", goodMap.get("goodid"));
				obj.put("num", goodMap.get("count"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			array.put(obj);
		}
		map.put("goods",array.toString());
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback(){
			@Override
			public void resultSuccess(String result) {
				super.resultSuccess(result);
				cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					if (status.equals("200")) {
						JSONObject obj = json.optJSONObject("data");
						// The quote fields are kept in the shared fields so initData and the
						// submit path can read them later.
						postagestr = obj.optString("postage");
						postDesc = obj.optString("isfree");
						payStr = obj.optString("rmbprice");
						disCount = obj.optString("discount");
						tvCountDis.setText(disCount);
						//邮费保留两位小数
						DecimalFormat df = new DecimalFormat("0.00");   
			            double d1=Double.parseDouble(postagestr);   
			            BigDecimal bd1=new BigDecimal(d1);   
			            postagestr=df.format(bd1);
			            //实付
			            double d2=Double.parseDouble(payStr);   
			            BigDecimal bd2=new BigDecimal(d2);   
			            payStr=df.format(bd2);
						
			            // The total is read back from the adapter, which keeps it up to date as
			            // quantities change.
			            totalStr = adapter.getOrderTotal();
			            tvOrderPostage.setText("￥"+postagestr);
			            if(!StringUtil.isEmpty(postDesc)){
			            	tvOrderFreePostage.setVisibility(View.VISIBLE);
			            	tvOrderFreePostage.setText("("+postDesc+")");
			            }
			            /** 剩余金币 => 实付	*/
					 	tvOrderRemaining.setText("￥ "+payStr);
						// initData passes the new postage to the adapter; the starting total is
						// set only on its first run.
						initData();
						
					} else {
						ToastUtil.show(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void resultFailure() {
				super.resultFailure();
				cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
				ToastUtil.showToast(OrderConfirmActivity.this,null, R.string.server_error);
			}
		}, "/cihimobile/goods1_5_9/postage/", map, "POST", false);
	}
	
	/** 提交订单*/
	private void submitOrder(String msg, ArrayList<Map<String, String>> checkArrayList) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("addrid", addrid);
		map.put("message", msg);
		// This is empty when no coupon has been picked.
		map.put("userticketid", selectQuanId);
		JSONArray array = new JSONArray();
		for (int i = 0; !checkArrayList.isEmpty() && i < checkArrayList.size(); i++) {
			Map<String,String> goodMap = checkArrayList.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("goodid", goodMap.get("goodid"));
				obj.put("num", goodMap.get("count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		map.put("submittype",submitType);
		map.put("goods",array.toString());
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback(){
			@Override
			public void resultSuccess(String result) {
				super.resultSuccess(result);
				Log.d("#####", "submit content : " + result);
				// Re-enables the submit button that was disabled when the request was
				// sent.
				btnSubmit.setEnabled(true);
				cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					// On success the adapter list is cleared and a bundle is built with the order
					// id and the paid amount without its "￥". For example "￥ 12.30" is stored as "
					// 12.30", and the trimmed text is compared with "0.00": a zero amount opens
					// the order list directly, otherwise the payment dialog is shown.
					if(status.equals("200")){
						JSONObject obj = json.optJSONObject("data");
						
						adapter.getList().clear();
						
						Bundle bundleextra= new Bundle();
						bundleextra.putString("orderId", obj.optString("orderid"));
						bundleextra.putString("allCound", tvOrderRemaining.getText().toString().substring(1));
						if (TextUtils.equals(tvOrderRemaining.getText().toString().substring(1).trim(), "0.00")) {
							startActivity(new Intent(OrderConfirmActivity.this,OrdersActivity.class));
						}else {
							showOrderDialog(bundleextra);
						}
						
						// The event tells subscribers that the cart changed and must be updated.
						AddCartEvent event = new AddCartEvent(0);
						event.needUpdate(true);
						EventBus.getDefault().post(event);
					}else if(status.equals("201")){
						JSONObject obj = json.optJSONObject("data");
						String goodName = "";
						if(!isOrderFlag){ // 从购物车来的
							for (int i = 0; i < adapter.getList().size(); i++) {
								if(adapter.getList().get(i).get("goodid").equals(obj.optString("goodid"))){
									goodName = adapter.getList().get(i).get("goodname");
									adapter.getList().get(i).put("enough", "false");
								}
							}
						}
						// getString throws JSONException when "reason" is missing, and the catch
						// below handles it.
						ToastUtil.showToast(OrderConfirmActivity.this, goodName+obj.getString("reason"),0);
						adapter.notifyDataSetChanged();
					}else{
						ToastUtil.show(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void resultFailure() {
				super.resultFailure();
				// The button and the dialog are restored on failure, just as they are on success,
				// so the user can try again.
				btnSubmit.setEnabled(true);
				cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
				ToastUtil.showToast(OrderConfirmActivity.this,null, R.string.server_error);
			}
		}, "/cihimobile/goods1_5_9/submitorder/", map, "POST", false);
	}

	
	/**
	 * The goods being ordered, each a map holding at least "goodid" and "count". It is filled in
	 * initView, read by requestPost, and handed to the adapter again in onResume and initData.
	 */
	private ArrayList<Map<String,String>> checkArrayList = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Goods and UserInfo take their handler through a static setter, so it is pointed back at
		// this activity whenever the screen resumes.
		Goods.setHandler(getHandler());
		UserInfo.setHandler(getHandler());
		adapter.setGoodsArray(checkArrayList);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scrollview == findViewById(R.id.scrollview)) {
			scrollview = null;
		}
	}
	
	/**
	 * Finds the views and builds checkArrayList and the adapter from the bundle. On the cart path,
	 * "index" holds a count n and the keys "0" to "n-1" hold SerializableMaps; a missing "index"
	 * makes parseInt throw. On the buy-button path, every bundle key is copied into one map, and
	 * values that are not strings come out as null.
	 */
	@Override
	protected void initView() {
		((TopBarWhite)findViewById(R.id.topBarWhite)).getLeftImageView().setOnClickListener(this);
		 //收货名
        tvOrderName = (TextView) findViewById(R.id.order_name);
        //电话号码
        tvOrderNumber = (TextView) findViewById(R.id.order_number);
        //收货地址
        tvOrderAddress = (TextView) findViewById(R.id.order_addr);
        /**点击新建收货地址*/
        tvOrderNoAddress = (TextView) findViewById(R.id.order_no_addr);
        /**邮费*/
        tvOrderPostage = (TextView) findViewById(R.id.tvOrderPostage);
        /**满多少免邮*/
        tvOrderFreePostage = (TextView) findViewById(R.id.order_isfree);
        /** 购物券的值*/
        tvOrderQuan = (TextView) findViewById(R.id.order_quanvalue);
        quanLayout = findViewById(R.id.parent_quan_layout);
        quanLayout.setOnClickListener(this);
        
        tvOrderSum = (TextView) findViewById(R.id.tvOrderSum);
        tvCountDis = (TextView) findViewById(R.id.order_discount);
        
        /**剩余金币*/
        tvOrderRemaining = (TextView) findViewById(R.id.tvOrderRemaining);
		/**提交按钮*/
		btnSubmit = (Button) findViewById(R.id.submit_order_btn);
        
        RelativeLayout shoppLayout = (RelativeLayout) findViewById(R.id.shopping_order_addr);
        ListView listView = (NoScrollListview) findViewById(R.id.list);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        LinearLayout addrLinear = (LinearLayout) findViewById(R.id.view1);
        layoutOrderShoppAddress = (RelativeLayout) findViewById(R.id.shopp_order_addr);
		noteEdit = (EditText)findViewById(R.id.noteedit);
		if(!isOrderFlag){
			int count = Integer.parseInt(bundle.getString("index"));
			// Cleared first so that running initView again does not add the same goods twice.
			if(!checkArrayList.isEmpty()) checkArrayList.clear();
			
			for (int j = 0; j < count; j++) {
				SerializableMap serializableMap = (SerializableMap) bundle.getSerializable(""+j);
				Map<String,String> goodMap = serializableMap.getMap();
				checkArrayList.add(goodMap);
			}
			adapter = new ShopOrderAdapter(OrderConfirmActivity.this, checkArrayList, type);
		}else{
			// This adapter is built from the whole bundle rather than from the list; the single
			// copied map is kept in checkArrayList for the quote request.
			adapter = new ShopOrderAdapter(OrderConfirmActivity.this, bundle, type);
			Map<String,String> goodMap = new HashMap<String,String>();
			for (String key : bundle.keySet()) {
				goodMap.put(key, bundle.getString(key));
			}
			checkArrayList.add(goodMap);
		}
		listView.setAdapter(adapter);
		// The adapter gets the handler and the total views so it can post messages and redraw the
		// postage, sum and amount due itself.
		adapter.setHandler(getHandler());
		adapter.setTvOrderPostage(tvOrderPostage);
		adapter.setTvOrderSum(tvOrderSum);
		adapter.setTvOrderRemaining(tvOrderRemaining);
		shoppLayout.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	
		addrLinear.setVisibility(View.VISIBLE);
		//如果是第三四种商品的券提交订单的额时候
		if(type.equals("3") || type.equals("4")){
			adapter.setIsWin(true);
		}
		InputMethodUtils.hideSoftInput(OrderConfirmActivity.this);
	}

	/**
	 * Called after every quote. The goods list and the postage are pushed to the adapter each
	 * time, while havaInit lets the starting total and calculatePrice run only once.
	 */
	@Override
	protected void initData() {
		super.initData();
		adapter.setGoodsArray(checkArrayList);
		adapter.setPostagestr(postagestr);
		tvOrderPostage.setText("￥ "+postagestr);
		//如果initview多次执行的话，会把总数据 加很多啊
		if(!havaInit){
			havaInit = true;
			adapter.setOrderTotal(totalStr);
			adapter.calculatePrice("0", "0");
		}
	}
	/**
	 * Set once in onCreate and never checked again, so a connection that comes back later does not
	 * unlock submitting.
	 */
	private boolean havaNet = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftImageView:{
				onBackPressed();
				break;
			}
			case R.id.parent_quan_layout:{
				// Opens the coupon picker with "frombuy" set; its reply comes back under
				// QUAN_SELECT.
				startActivityForResult(new Intent(this, QuanActivity.class).putExtra("frombuy", true), QUAN_SELECT);
				break;
			}
			case R.id.shopping_order_addr:{
				// With no addresses, the create-address screen opens in "add" mode under request
				// code 13; otherwise the address list opens with the current addrid under
				// SHOPPING_RESULT.
				if(lists == null || lists.isEmpty()){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", "新建收货地址");
					bundle.putString("type","add");
					bundle.putString("is_first","1");
					intent.putExtras(bundle);
					intent.setClass(this, ModifyAddressActivity.class);
					startActivityForResult(intent, 13);
				}else{
					startActivityForResult(new Intent(this,DeliveryAddressActivity.class).putExtra("addrid", addrid), SHOPPING_RESULT);
						
				}
				overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
				break;
			}
			
			case R.id.submit_order_btn:{
				if(!havaNet){
					ToastUtil.showToast(OrderConfirmActivity.this, "网络异常，请退出该页面后重试", 0);
					return;
				}
				
				for (int i = 0; i < adapter.getList().size(); i++) {
					boolean isCheck = Boolean.parseBoolean(adapter.getList().get(i).get("isCheck"));
					if(!isCheck){
						break;
					}
				}
				for (int i = 0; i < adapter.getList().size(); i++) {
					boolean isAllow = Boolean.parseBoolean(adapter.getList().get(i).get("isAllow"));
					if(!isAllow){
						break;
					}
				}
				// Submitting stops on a missing address, a message made only of faces, or a
				// message with emoji, each with its own toast.
				if(TextUtils.isEmpty(addrid)){
					cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
					ToastUtil.showToast(OrderConfirmActivity.this, "请先填写收货地址！",0);
					return;
				}
				String editString = noteEdit.getText().toString();
				if(FaceUtil.isAllFaceContent(editString)){
					ToastUtil.showToast(OrderConfirmActivity.this,"无效的留言！",0);
					return;
				}
				if(FaceUtil.containsEmoji(editString)) {
					com.cynorio.util.ToastUtil.show("留言中不可含有表情符号");
					return;
				}
				// The button stays disabled until a reply arrives: the HTTP success and failure
				// callbacks, GOODS_ORDER and ERROR_MSG all enable it again.
				btnSubmit.setEnabled(false);
				cihiDialog.showCihiDialog(OrderConfirmActivity.this);
				
				FaceConvertUtil.replaceEmoji2Str(editString);
				// The cart path sends the adapter's list; the buy-button path sends a single map
				// with the bundle's "goodid" and the adapter's current quantity as "count".
				if(!isOrderFlag){
					submitOrder(editString,adapter.getList());
				}else{
					ArrayList<Map<String, String>> goodArrayList = new ArrayList<Map<String, String>>();
					Map<String,String> goodMap = new HashMap<String,String>();
					goodMap.put("goodid", bundle.getString("goodid"));
					goodMap.put("count", adapter.getNum());
					goodArrayList.add(goodMap);
					submitOrder(editString,goodArrayList);
				}
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(submitOrder){
			setResult(RESULT_OK);
		}
		finish();
	} 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-registered because the child screen may have pointed the Goods handler elsewhere.
		Goods.setHandler(getHandler());
		if (requestCode == SHOPPING_RESULT) {
			if (resultCode  == 1) {
				if(data == null|| "".equals(data)){
					return;
				}
				update_addr_msg(data);
			}
		}else if (requestCode == 13){  //点击新建收货地址
			if(resultCode == 1){
				if(data == null|| "".equals(data)){
					return;
				}
				update_addr_msg(data);
				if(lists == null){
					lists = new ArrayList<Bundle>();
				}
				// The new address is also added to lists, so the next tap on the address row opens
				// the address list instead of the create screen.
				lists.add(data.getExtras());
			}
		}else if(requestCode == QUAN_SELECT){
			if(resultCode == 1){
				selectQuanPrice = data.getExtras().getString("price");
				selectQuanId = data.getExtras().getString("id");
				tvOrderQuan.setText("￥ " + String.format("%.2f", Double.parseDouble(selectQuanPrice)));
				requestPost(selectQuanPrice);
			}
		}
	}
	
	/**
	 * 	更新购买地址信息
	 * @param data
	 */
	private void update_addr_msg(Intent data) {
		Bundle bundle = data.getExtras();
		tvOrderNoAddress.setVisibility(View.GONE);
		layoutOrderShoppAddress.setVisibility(View.VISIBLE);
    	if(bundle!=null){
    		addrid = bundle.getString("addrid");
    		String phone = bundle.getString("phone");
    		String sname = bundle.getString("addressee");
    		String desc = bundle.getString("province")+bundle.getString("city")+(TextUtils.equals(bundle.getString("district"),"null")?"":bundle.getString("district"))+
	            	bundle.getString("addrname");
    		tvOrderNoAddress.setText("");
    		tvOrderName.setText(sname);	//名字 
			tvOrderNumber.setText(formatPhone(phone));	//电话 
    		tvOrderAddress.setText(desc);	//地址 
    	}
	}
	
	
	/**
	 * Handles messages sent through the activity handler. 459 carries a quote bundle and is
	 * processed like the HTTP quote reply. GETADDRESSES replaces the address list. GOODS_ORDER
	 * carries "ok", "fail" or an error code. 1 asks for a new quote, and ORDER_EMPTY leaves the
	 * screen.
	 */
	@Override
	protected void handlerPacketMsg(Message msg) {
		super.handlerPacketMsg(msg);
		switch (msg.what) {
		case 459: {
			cihiDialog.dismissCihiDialog(this);
			Object obj = msg.obj;
			if(obj == null){
				ToastUtil.showToast(OrderConfirmActivity.this,getResources().getString(R.string.server_error),0);
				return ;
			}
			Bundle bundle = (Bundle) obj;
			// Same formatting as the HTTP quote path: a postage of "6" becomes "6.00", and the
			// amount due is shown after "￥ ".
			postagestr = bundle.getString("postage");
			postDesc = bundle.getString("isfree");
			payStr = bundle.getString("rmbprice");
			disCount = bundle.getString("discount");
			tvCountDis.setText(disCount);
			//邮费保留两位小数
			DecimalFormat df = new DecimalFormat("0.00");   
            double d1=Double.parseDouble(postagestr);   
            BigDecimal bd1=new BigDecimal(d1);   
            postagestr=df.format(bd1);
            //实付
            double d2=Double.parseDouble(payStr);   
            BigDecimal bd2=new BigDecimal(d2);   
            payStr=df.format(bd2);
            
            totalStr = adapter.getOrderTotal();
            tvOrderPostage.setText("￥"+postagestr);
            if(!StringUtil.isEmpty(postDesc)){
            	tvOrderFreePostage.setVisibility(View.VISIBLE);
            	tvOrderFreePostage.setText("("+postDesc+")");
            }
            /** 剩余金币 => 实付	*/
		 	tvOrderRemaining.setText("￥ "+payStr);
			initData();
			break;
		}
		case Event.GETADDRESSES://收货地址列表
		{
			cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
			
			Bundle obj= (Bundle) msg.obj;
			if (obj!=null) {
				if(obj.getString("errorcode") != null){
					ToastUtil.showhttpDialogByErrorCode(OrderConfirmActivity.this, obj.getString("errorcode"));
				}
				// Unlike requestAddress, which appends to lists, this replaces it with the list
				// carried in the message.
				lists = obj.getParcelableArrayList("lists");
				if(lists!=null)
				{
					tvOrderNoAddress.setVisibility(View.GONE);
					layoutOrderShoppAddress.setVisibility(View.VISIBLE);
	            	addrid = lists.get(0).getString("addrid");
	            	tvOrderName.setText(lists.get(0).getString("addressee")); 
	            	tvOrderNumber.setText(formatPhone(lists.get(0).getString("phone")));
	            	tvOrderAddress.setText(lists.get(0).getString("province")+lists.get(0).getString("city")+(TextUtils.equals(lists.get(0).getString("district"),"null")?"":lists.get(0).getString("district"))+
	            			lists.get(0).getString("addrname"));
				}
				else {
					layoutOrderShoppAddress.setVisibility(View.GONE);
					tvOrderNoAddress.setVisibility(View.VISIBLE);
					tvOrderNoAddress.setText(R.string.no_value);
				}
			}
			
			break;
		}
		//提交订单
		case Event.GOODS_ORDER:{
			btnSubmit.setEnabled(true);
			Object object = msg.obj;
			if(null != object){
				cihiDialog.dismissCihiDialog(OrderConfirmActivity.this);
				if(object.toString().equals("ok")){
					
					
					adapter.getList().clear();
					
					Bundle bundleextra= msg.getData();
					bundleextra.putString("allCound", tvOrderRemaining.getText().toString().substring(1));
					
					if (TextUtils.equals(tvOrderRemaining.getText().toString().substring(1).trim(), "0.00")) {
						startActivity(new Intent(OrderConfirmActivity.this, OrdersActivity.class));
					}else {
						showOrderDialog(bundleextra);
					}
					AddCartEvent event = new AddCartEvent(0);
					event.needUpdate(true);
					EventBus.getDefault().post(event);
				}else if(object.toString().equals("fail")){
					Bundle obj = msg.getData();
					
					if(!isOrderFlag){
						for (int i = 0; i < adapter.getList().size(); i++) {
							if(adapter.getList().get(i).get("goodid").equals(obj.getString("goodid"))){
								adapter.getList().get(i).put("enough", "false");
							}
						}
					}
					ToastUtil.showToast(OrderConfirmActivity.this, obj.getString("reason"),0);
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.showxmppDialogByErrorCode(OrderConfirmActivity.this, (String) msg.obj);
				}
			}
			break;
		}
		
		/** 服务器,在线连接超时或异常*/
		case Event.ERROR_MSG:{
			cihiDialog.dismissCihiDialog(this);
			btnSubmit.setEnabled(true);
			ToastUtil.showToast(OrderConfirmActivity.this, (String) msg.obj,0);
			break;
		}
		case Event.HTTP_ERROR:
			ToastUtil.showToast(OrderConfirmActivity.this,null,R.string.server_error);
			break;
		case 1:
			cihiDialog.showCihiDialog(OrderConfirmActivity.this);
			// Asks for the quote again with the currently selected coupon amount, which is "0.0"
			// when none has been picked.
			requestPost(selectQuanPrice);
			break;
		case Event.ORDER_EMPTY:
			onBackPressed();
			break;
		case 460:
		{
			ToastUtil.showToast(OrderConfirmActivity.this, "获取验证码次数超限", 0);
			break;
		}
		/** 请绑定手机号*/
		case 518:
			ToastUtil.showToast(OrderConfirmActivity.this, "请先绑定手机号", 0);
			break;
		default:
			break;
		}
	}
	/**
	 * Guards the one-time setup of the starting total in initData.
	 */
	private boolean havaInit;
	/**
	 * Coupon amount and id; they start as "0.0" and "" and are replaced when the picker returns a
	 * choice.
	 */
	private String selectQuanPrice = "0.0";
	private String selectQuanId = "";
	/**
	 * An 11-character number is split into groups of 3, 4 and 4, so "13812345678" becomes "138
	 * 1234 5678"; any other length is returned unchanged.
	 */
	private String formatPhone(String phone){
		if(phone.length() == 11) return phone.substring(0,3)+" "+phone.substring(3,7)+" "+phone.substring(7);
		return phone;
	}
	/**
	 * submitOrder and RESULT_OK are set before the double-click check, so the caller is told of
	 * the order even when the dialog is skipped. Confirming opens PayActivity with the bundle as
	 * "payextra"; cancelling opens OrdersActivity with it as "extra". Both then finish this
	 * screen.
	 */
	private void showOrderDialog(final Bundle bundle) {
		submitOrder = true;
		setResult(RESULT_OK);
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		CihiAlertDialog dialog = new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
			@Override
			public void onOk() {
				startActivity(new Intent(OrderConfirmActivity.this, PayActivity.class).putExtra("payextra", bundle));
				finish();
			}
			@Override
			public void onCancel() {
				startActivity(new Intent(OrderConfirmActivity
						.this, OrdersActivity.class).putExtra(
						"extra", bundle));
				finish();
			}
		}, "提交成功", "30分钟内未支付，订单将自动取消", "查看订单", "立即支付");
		dialog.show();
	}
}
