/*
 * Shows one gift's details in a full-screen popup and lets the user pick a count and donate it.
 * The constructor starts a point-balance request whose callback fills pointCount.
 * showAtLocation(View, Bundle) stores the gift bundle and fills the views, and it must run before
 * any button press because the click listener and text watcher read gift. The buttons and text
 * watcher keep the count within the point balance for paid gifts, or within a daily free limit of
 * three for free gifts. Confirming calls donateGift, and its reply reaches handleMessage as code
 * 0, 1 or 522.
 */
package com.cynorio.ui.activity.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.WeakReferenceHandler;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPopupWindow extends PopupWindow {

	private ImageView giftIV;
	private TextView giftNameTV, pointTV, charmCountTV, myCount;
	private EditText numTV;
	private Button dismissBtn, btnOk;
	private Bundle gift;
	private ImageButton minusbtn, addbtn;
	private Context mContext;
	/**
	 * Images are cached on disk only, not in memory.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true).build();
	/**
	 * pointCount is the balance from the last point request and caps paid counts; mFreeCount holds
	 * the free-gift count of a donation in flight until its success is handled.
	 */
	private int pointCount = 0, mFreeCount = 0;
	private String hino;
	/**
	 * When true, a successful donation also finishes the host, which then must be an Activity
	 * since mContext is cast to one.
	 */
	private boolean fromChat = false;

	public GiftPopupWindow(Context context,boolean fromChat,String hino) {
		super(LayoutInflater.from(context).inflate(R.layout.pop_gift_infos,
				null, true), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		this.fromChat=fromChat;
		this.mContext = context;
		this.hino=hino;

		// Points are requested at construction, so pointCount stays 0 and no paid count can rise
		// above 0 until the reply arrives.
		ApiByHTTP.getInstance().setRequestListener(pointHttpPostCallback,
				"/cihimobile/integral1_5_7/view/", null, "GET", false);

		View view = getContentView();
		initView(view);
		initListener();

		setOutsideTouchable(true);
		setAnimationStyle(R.style.emptyAnimation);
	}

	HttpPostCallback pointHttpPostCallback = new HttpPostCallback() {

		@Override
		public void resultSuccess(String resultBody) {
			try {
				JSONObject jb = new JSONObject(resultBody);
				// Reads "integral" as text and parses it, so the balance shows only when the
				// server sends a number string.
				pointCount = Integer.parseInt(jb.optString("integral"));
				myCount.setText(pointCount + "");
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(522);
			}
		}

		@Override
		public void resultFailure() {

		}
	};

	private void initView(View view) {
		giftIV = (ImageView) view.findViewById(R.id.giftIV);
		giftNameTV = (TextView) view.findViewById(R.id.giftNameTV);
		pointTV = (TextView) view.findViewById(R.id.pointTV);
		charmCountTV = (TextView) view.findViewById(R.id.charmCountTV);
		myCount = (TextView) view.findViewById(R.id.myCount);
		numTV = (EditText) view.findViewById(R.id.numTV);
		dismissBtn = (Button) view.findViewById(R.id.dismissBtn);
		btnOk = (Button) view.findViewById(R.id.btnOk);
		minusbtn = (ImageButton) view.findViewById(R.id.minusbtn);
		addbtn = (ImageButton) view.findViewById(R.id.addbtn);

	}

	private void initListener() {
		minusbtn.setOnClickListener(onClickListener);
		addbtn.setOnClickListener(onClickListener);
		numTV.addTextChangedListener(textWatcher);
		dismissBtn.setOnClickListener(onClickListener);
		btnOk.setOnClickListener(onClickListener);
	}

	private void initData(Bundle bundle) {
		ImageLoader.getInstance().displayImage(bundle.getString("image"),
				giftIV, mOptions);
		charmCountTV.setText(charmCountTV.getResources().getString(
				R.string.meili)
				+ bundle.getString("charm"));
		pointTV.setText(bundle.getString("value")
				+ pointTV.getResources().getString(R.string.coin));
		giftNameTV.setText(bundle.getString("name"));
		// Shows whatever pointCount holds now; the point callback rewrites this view when the
		// balance arrives.
		myCount.setText(pointCount + "");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.minusbtn:
				// An empty field is first set to "0" so the parse below gets a number.
				if (numTV.getText().length() == 0) {
					numTV.setText("0");
				}
				int num = Integer.valueOf(numTV.getText().toString()) - 1;
				// The decrement stops at 0: "1" becomes 0, and an empty field goes to "0", then
				// -1, shown as 0.
				numTV.setText((num < 1 ? 0 : num) + "");
				break;
			case R.id.addbtn:
				if (numTV.getText().length() == 0) {
					numTV.setText("0");
				}
				if (gift.getString("type").equals("1")) {
					// One more paid gift is added only while value × (current + 1) stays at or
					// below pointCount. Otherwise the field is set to the largest affordable
					// count, e.g. 250 points at value 100 gives 2.
					if (Integer.valueOf(gift.getString("value"))
							* (Integer.valueOf(numTV.getText().toString()) + 1) <= pointCount) {
						int newNum = Integer.valueOf(numTV.getText().toString()) + 1;
						numTV.setText(newNum + "");
					} else {
						numTV.setText(pointCount
								/ Integer.valueOf(gift.getString("value"))
								+ "");
						ToastUtil.show(R.string.coin_disenough);
					}
				} else {
					// Free gifts: today's count from SPUtil plus the new field value must stay
					// below 4. With 1 sent today and "1" in the field, 1+1+1=3 adds one; at "2"
					// the sum is 4 and the limit toast shows instead.
					if (Integer.valueOf(numTV.getText().toString()) + 1
							+ SPUtil.getInstance().getTodayFreeGifts() < 4) {
						int newNum = Integer.valueOf(numTV.getText().toString()) + 1;
						numTV.setText(newNum + "");
					} else {
						ToastUtil.show(R.string.max_free_gift);
					}
				}

				break;
			case R.id.dismissBtn:
				dismiss();

				break;
			case R.id.btnOk:
				if (numTV.getText().toString().length() > 0) {
					int count = Integer.valueOf(numTV.getText().toString());
					if (count > 0) {
						// Only free gifts (type "0") record their count, so handleMessage adds it
						// to today's free total on success; paid gifts leave mFreeCount at 0.
						if (gift.getString("type").equals("0")) {
							mFreeCount = count;
						}
						// The window closes before the request goes out, so the result shows only
						// as a toast from handleMessage.
						dismiss();

						ApiByHTTP.getInstance().donateGift(httpPostCallback,
								hino, gift.getString("giftid"), count, "", "0",
								null);
					} else {
						ToastUtil.show(R.string.num_no_zero);
					}
				} else {
					ToastUtil.show(R.string.num_no_null);
				}
				break;
			}
		}
	};

	private HttpPostCallback httpPostCallback = new HttpPostCallback() {

		@Override
		public void resultSuccess(String arg0) {
			try {
				JSONObject jb=new JSONObject(arg0);
				// A missing or empty "msg" sends nothing and no toast appears; "success" maps to
				// code 0 and any other text to code 1 carrying it.
				if (!jb.optString("msg").equals("")) {
					String msg = jb.getString("msg");
					if (TextUtils.equals("success", msg)) {
						handler.sendEmptyMessage(0);
					}else{
						handler.sendMessage(handler.obtainMessage(1,msg));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(522);
			}
		}

		@Override
		public void resultFailure() {
			handler.sendEmptyMessage(522);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int count) {
			// Setting numTV here runs the watcher again, and the clamped value passes its check,
			// which ends the cycle. Free: typing 5 with 1 sent today gives 6 > 3, so the field
			// becomes 2. Paid: typing 5 at value 100 with 250 points gives 500 > 250, so it
			// becomes 2.
			if (s.length() > 0) {
				if (gift.getString("type").equals("0")) {
					if (Integer.valueOf(s.toString())
							+ SPUtil.getInstance().getTodayFreeGifts() > 3) {
						numTV.setText((3 - SPUtil.getInstance()
								.getTodayFreeGifts()) + "");
						ToastUtil.show(R.string.max_free_gift);
					}
				} else {
					if (Integer.valueOf(s.toString())
							* Integer.valueOf(gift.getString("value")) > pointCount) {
						numTV.setText(pointCount
								/ Integer.valueOf(gift.getString("value"))
								+ "");
						ToastUtil.show(R.string.coin_disenough);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private WeakReferenceHandler handler = new WeakReferenceHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 赠送礼物成功
				// Today's free total grows by the confirmed count, then the balance is requested
				// again through the same point callback so myCount reflects the spend.
				SPUtil.getInstance().setTodayFreeGifts(
						mFreeCount + SPUtil.getInstance().getTodayFreeGifts());
				mFreeCount = 0;
				ApiByHTTP.getInstance().setRequestListener(
						getPointCallback(), "/cihimobile/integral1_5_7/view/", null,
						"GET", false);
				ToastUtil.show(R.string.send_okay);
				if(fromChat){
					((Activity) mContext).finish();
					((Activity) mContext).overridePendingTransition(
							R.anim.left_on_hold, R.anim.hold_to_right);
				}

				break;
			case 1:
				String msgString = (String)msg.obj;
				ToastUtil.show(msgString);
				
				break;
			case 522:
                ToastUtil.show(R.string.getdataerror);
                break;
			}
		};
	};

	public HttpPostCallback getPointCallback() {
		return pointHttpPostCallback;
	}

	/**
	 * Drops the listeners, views and gift; showAtLocation(View, Bundle) would then reach nulled
	 * views, so this must be the last call on the instance.
	 */
	public void recycle() {
		onClickListener = null;
		httpPostCallback = null;
		textWatcher = null;
		handler = null;
		hino = null;
		gift = null;
		giftIV = null;
		giftNameTV = null;
		pointTV = null;
		charmCountTV = null;
		myCount = null;
		numTV = null;
		dismissBtn = null;
		btnOk = null;
		minusbtn =null;
		addbtn = null;
		mOptions = null;
	}

	/**
	 * Stores the bundle before initData and before showing, since the listeners read gift; the
	 * keys used are "image", "charm", "value", "name", "type" and "giftid".
	 */
	public void showAtLocation(View parent, Bundle param) {
		this.gift = param;
		initData(param);
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

}
