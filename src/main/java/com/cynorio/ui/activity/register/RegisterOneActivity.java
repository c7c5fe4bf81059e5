/*
 * First step of phone registration: the user picks a country code, enters a mobile number and asks
 * the server to send an SMS code, then submits that code for checking before moving on to
 * RegisterTwoActivity with the uuid and number. After a code is sent, a background thread counts
 * down and sends message 0 through the handler, and handlerPacketMsg turns each message into the
 * captcha button's text. authFlag records that a code went out; it gates the Next button and the
 * confirmation shown on back. A broadcast with action "action.FinishReg1" closes the screen, and a
 * location lookup stores province and city on the Api singleton.
 */
package com.cynorio.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.activity.found.ProtocolActivity;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.select.CountryCodeSelect;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ContactsUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterOneActivity extends BaseActivity implements
		View.OnClickListener {
	private TopBarWhite topBar;
	private TextView selectCountry, protocolTv;
	private RelativeLayout countryll;
	private TextView countryid;
	private EditText register_tel;
	private EditText register_authcode;
	private Button btn_getCaptcha, next, clear_tel;

	private boolean askRegist = true;

	/**
	 * Dialling code without the plus sign; starts as 86 and is replaced by the choice returned
	 * from CountryCodeSelect. Only the send-code request adds the "+" prefix and "-" separator.
	 */
	private String countryKey = "86";
	private CihiDialog cihiDialog;

	// 倒计时
	private volatile int caTime = 60;
	/**
	 * Volatile because the countdown thread reads it; once onDestroy sets it, the loop exits at
	 * its next check, at most about one second later.
	 */
	private volatile boolean isDestory = false;
	/**
	 * Cleared at each send-code tap and set again only when the server accepts the request; while
	 * false, the next tick restores the button instead of showing a number.
	 */
	private boolean startRunTime = false; 
	/**
	 * Set to true only after a send-code request returns status 200; nothing shown here sets it
	 * back to false.
	 */
	private boolean authFlag = false;
	private boolean isFromActivityMain = false;

	/**
	 * Taken from Api's user name when a code is requested, then sent with both requests and passed
	 * on to the next screen.
	 */
	private String uuid = "";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.FinishReg1")) {
				superFinish();
			}
		}
	};

	/**
	 * Resets caTime to 60, then sleeps one second, decrements and sends message 0 in each pass.
	 * With 60 to start, the ticks carry 59 down to 0 and then -1, so 61 messages arrive over about
	 * 61 seconds, and the -1 tick resets the button.
	 */
	private Runnable runnable = () -> {
		caTime = 60;
		while (caTime > -1 && !isDestory) {
			try {
				// An interruption is only printed, so the loop keeps counting.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			caTime--;
			getHandler().sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		// Decides whether leaving goes through finishToActivityMain or plain finish.
		isFromActivityMain = getIntent().getBooleanExtra("fromActivityMain",
				false);

		// Cleared again on both back paths before the screen closes.
		Api.getInstance().setLoginFromRegister(true);

		initView();
		initListener();
		// 获取当前地址
		initLocation();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.FinishReg1");
		registerReceiver(receiver, filter);
	}

	private void initLocation() {
		LocationUtil.getCurrentLocation();
		// Strips the province suffix "省" and the city suffix "市" before storing. A null address
		// leaves the stored values unchanged.
		LocationUtil.getAddr((RegeocodeAddress address) -> {
			if (address != null) {
				Api.getInstance().setProvince(
						address.getProvince().replace("省", ""));
				Api.getInstance().setCity(address.getCity().replace("市", ""));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Once a code has been sent, going back needs confirmation, since the SMS may still
		// arrive.
		if (authFlag) {
			new CihiAlertDialog(RegisterOneActivity.this,
					new CihiAlertDialog.DialogListener() {
						@Override
						public void onOk() {
							Api.getInstance().setLoginFromRegister(false);
							if (isFromActivityMain)
								finishToActivityMain();
							else
								finish();
						}

						@Override
						public void onCancel() {
						}
					}, "验证码已发送",
					"验证码短信已发送成功，可能略有延迟，确定返回并重新开始？").show();
		} else {
			Api.getInstance().setLoginFromRegister(false);
			if (isFromActivityMain)
				finishToActivityMain();
			else
				finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown runs on its own Thread, so this flag is what makes its loop stop.
		isDestory = true;
		getHandler().removeCallbacks(runnable);
		LocationUtil.stopCurrentLocation();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void initView() {
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		countryll = (RelativeLayout) findViewById(R.id.countryll);
		selectCountry = (TextView) findViewById(R.id.selectCountry);
		countryid = (TextView) findViewById(R.id.countryid);
		protocolTv = (TextView) findViewById(R.id.text_two_protocol);
		register_tel = (EditText) findViewById(R.id.register_tel);
		register_authcode = (EditText) findViewById(R.id.register_authcode);
		btn_getCaptcha = (Button) findViewById(R.id.btn_getCaptcha);
		next = (Button) findViewById(R.id.next);
		clear_tel = (Button) findViewById(R.id.clear_tel);
		// Puts the cursor in the phone field and opens the keyboard so the user can type at once.
		register_tel.requestFocus();
		clear_tel.setOnClickListener(this);
		IMEUtil.showIME(this);
		cihiDialog = CihiDialog.getInstance(this);
	}

	private void initListener() {
		topBar.getLeftImageView().setOnClickListener(this);
		next.setOnClickListener(this);
		countryll.setOnClickListener(this);
		btn_getCaptcha.setOnClickListener(this);
		register_tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the phone field holds text.
				if (register_tel.getText().length() > 0) {
					clear_tel.setVisibility(View.VISIBLE);
				} else {
					clear_tel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		protocolTv.setOnClickListener((View v) -> {
			IMEUtil.hideIME(v);
			startActivity(new Intent(RegisterOneActivity.this,
					ProtocolActivity.class));
			overridePendingTransition(R.anim.right_to_hold,
					R.anim.hold_on_left);
		});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.leftImageView:
			IMEUtil.hideIME(v);
			onBackPressed();
			break;

			//获取验证码
		case R.id.btn_getCaptcha:
			IMEUtil.hideIME(v);
			// A tick still arriving from an earlier countdown then resets the button rather than
			// showing a stale number.
			startRunTime = false;

			uuid = Api.getInstance().getUserName();
			String phone = register_tel.getText().toString();

			if (ContactsUtil.isMobileNO(phone)) {

				cihiDialog.showCihiDialog(this);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("registeruuid", uuid);
				// The number is sent with its dialling code, e.g. countryKey 86 and input 12345
				// give "+86-12345".
				map.put("phone", "+" + countryKey + "-" + phone);

				ApiByHTTP.getInstance().setRequestListener(
						new HttpPostCallback() {
							@Override
							public void resultSuccess(String result) {
								super.resultSuccess(result);
								// The dialog is dismissed only while the activity is still alive.
								if (!isDestory)
									cihiDialog.dismissCihiDialog(RegisterOneActivity.this);
								try {
									JSONObject json = new JSONObject(result);
									// optString returns an empty string when status is absent, so
									// a missing status goes to the msg toast.
									if ((json.optString("status")
											+ "").equals("200")) {
										authFlag = true;
										// The button stays disabled and greyed until
										// handlerPacketMsg sees the countdown end.
										btn_getCaptcha.setClickable(false);
										btn_getCaptcha
												.setBackgroundResource(R.drawable.shape_bg_linecolor30);
										startRunTime = true;
										new Thread(runnable).start();
									} else {
										ToastUtil.show(json.optString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, "/cihimobile/register/getphonecode/", map, "POST",
						false);
			} else {
				ToastUtil.showToast(RegisterOneActivity.this, null,
						R.string.pleaseinputrightphone);
			}
			break;
			//清除输入的手机号
		case R.id.clear_tel:
			register_tel.setText("");
			break;
			//选择国家
		case R.id.countryll:
			IMEUtil.hideIME(v);
			startActivityForResultNoAnim(new Intent(RegisterOneActivity.this,
					CountryCodeSelect.class), 7);
			overridePendingTransition(R.anim.right_to_hold,
					R.anim.hold_on_left);
			break;
			//下一步
		case R.id.next:
			// Next does nothing but show a hint until a code has been sent at least once.
			if (!authFlag) {
				ToastUtil.show("请输入手机号并获取验证码");
				return;
			}

			IMEUtil.hideIME(v);
			if (ContactsUtil.isMobileNO(register_tel.getText().toString())) {
				// The code must be at least four characters before it is submitted.
				if (register_authcode.getText().length() > 3) {
					cihiDialog.showCihiDialog(this);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("registeruuid", uuid);
					// Unlike the send-code request, the number goes out here without the "+code-"
					// prefix.
					map.put("phone", register_tel.getText().toString());
					map.put("authcode", register_authcode.getText().toString());

					ApiByHTTP.getInstance().setRequestListener(
							new HttpPostCallback() {
								@Override
								public void resultSuccess(String result) {
									super.resultSuccess(result);
									if (!isDestory)
										cihiDialog
												.dismissCihiDialog(RegisterOneActivity.this);
									try {
										JSONObject json = new JSONObject(result);
										if ((json.optString("status")
												+ "").equals("200")) {
											// A verified code moves on, carrying uuid and the raw
											// number as extras "uuid" and "tel".
											getHandler()
													.removeCallbacks(runnable);
											MobclickAgent.onEvent(
													RegisterOneActivity.this,
													"regist_2");
											superStartActivity(new Intent(
													RegisterOneActivity.this,
													RegisterTwoActivity.class)
													.putExtra("uuid", uuid)
													.putExtra(
															"tel",
															register_tel
																	.getText()
																	.toString()));
											overridePendingTransition(
													R.anim.right_to_hold,
													R.anim.hold_on_left);
										} else if ((json.optString("status")
												+ "").equals("410")) {
											// 410 不提示
										} else {
											ToastUtil.show(json.optString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}, "/cihimobile/register/authcode/", map, "POST",
							false);
				} else {
					ToastUtil.showToast(RegisterOneActivity.this, null,
							R.string.pleaseinputrightcode);
				}
			} else {
				ToastUtil.showToast(RegisterOneActivity.this, null,
						R.string.pleaseinputrightphone);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		// Every message dismisses the loading dialog, so the first countdown tick also hides it.
		if (!isDestory)
			cihiDialog.dismissCihiDialog(this);
		if (msg.what == 0) {
			// Restores the button when no accepted countdown is running or the count has passed
			// zero; otherwise shows the seconds left.
			if (!startRunTime || caTime <= -1) {
				btn_getCaptcha.setBackgroundResource(R.drawable.shape_bg_theme30);
				btn_getCaptcha.setClickable(true);
				btn_getCaptcha.setText(R.string.getCaptcha);
			} else {
				btn_getCaptcha.setText(caTime + "");
			}
		}
		askRegist = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 7 matches the country picker launched from countryll. A null result, as
		// when the picker is left without a choice, keeps the current country.
		if (requestCode == 7 && data != null) {
			countryKey = data.getExtras().getString("countrykey");
			countryid.setText("+" + countryKey);
			selectCountry.setText(data.getExtras().getString("country"));
		}
	}

	public void finishToActivityMain() {
		// The exit animation is applied only when MessageTask has an unread handler.
		superFinish();
		if (MessageTask.getInstance().getUnreadHandler() != null)
			overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
	}
}
