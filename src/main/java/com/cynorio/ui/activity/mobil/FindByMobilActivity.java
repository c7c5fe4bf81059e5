/*
 * Runs a password reset by phone number: the user picks a country code, requests an SMS code, then
 * submits the code with a new password. Each request runs on a new thread that builds an encoded
 * query from the inputs, posts it to a Configure URL and reduces the JSON reply to one integer
 * sent through getHandler(). handlerPacketMsg turns that integer into a toast or a UI change. The
 * captcha flow uses 0 for success and raw server errors, the reset flow shifts everything by 13,
 * and -1 means any network or parse failure.
 */
package com.cynorio.ui.activity.mobil;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.config.Configure;
import com.cynorio.ui.activity.select.CountryCodeSelect;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ContactsUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindByMobilActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TopBarWhite topBar;
	private Button btn_getCaptcha;
	private Button complete;
	private EditText inputTel;
	private EditText inputCaptcha;
	private EditText inputNewPass;

	private TextView countryTV;
	private String country = "中国";
	private String countryKey = "86";
	private TextView input;

	private CihiDialog dialog;

	/**
	 * Seconds left on the resend countdown; the timer decrements it on each tick and onFinish
	 * restores it to 60, so each new countdown shows 60 down to 0.
	 */
	private int time = 60;
	/**
	 * Set only after the server confirms a code was sent, so that leaving the screen asks for
	 * confirmation first; captchaRunnable clears it whenever a new request gets an HTTP 200.
	 */
	private boolean sendFlag = false;// 验证码已经发送

	/**
	 * The 60.2 s total with 1 s ticks covers about sixty ticks; if an extra tick drives time below
	 * zero, the label stays at "0".
	 */
	private CountDownTimer timer = new CountDownTimer(60200, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			time--;

			if (time > -1) {
				btn_getCaptcha.setText(time + "");
			} else {
				btn_getCaptcha.setText("0");
			}
		}

		@Override
		public void onFinish() {
			btn_getCaptcha.setText("获取验证码");
			btn_getCaptcha.setClickable(true);
			btn_getCaptcha
					.setBackgroundResource(R.drawable.shape_bg_theme30);
			time = 60;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_by_mobil);
		inputTel = (EditText) findViewById(R.id.inputTel);
		inputCaptcha = (EditText) findViewById(R.id.inputCaptcha);
		inputNewPass = (EditText) findViewById(R.id.inputnewpass);
		btn_getCaptcha = (Button) findViewById(R.id.btn_getCaptcha);
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		countryTV = (TextView) findViewById(R.id.selectCountry);
		input = (TextView) findViewById(R.id.input);
		complete = (Button) findViewById(R.id.complete);

		btn_getCaptcha.setOnClickListener(this);
		complete.setOnClickListener(this);
		topBar.getLeftImageView().setOnClickListener(this);
		findViewById(R.id.countryselect).setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_getCaptcha:
			if (ContactsUtil.isMobileNO(inputTel.getText().toString())) {
				// The dialog is created once and reused by both requests, and handlerPacketMsg
				// dismisses it.
				if (dialog == null) {
					dialog = CihiDialog.getInstance(this);
				}
				dialog.showLongDialog(this);
				new Thread(captchaRunnable).start();
			} else {
				showToast("请输入正确的手机号");
			}

			break;
		case R.id.complete:
			IMEUtil.closeIME(FindByMobilActivity.this);
			if (ContactsUtil.isMobileNO(inputTel.getText().toString())) {
				// Length above 3 means the code needs at least four characters; below, above 5
				// means a password of at least six.
				if (inputCaptcha.getText().toString().length() > 3) {
					if (inputNewPass.getText().toString().length() > 5) {
						if (dialog == null) {
							dialog = CihiDialog.getInstance(this);
						}
						dialog.showLongDialog(this);
						new Thread(nextRunnable).start();
					} else {
						showToast("请输入不少于六位的密码");
					}
				} else {
					showToast("请输入正确的验证码");
				}
			} else {
				showToast("请输入正确的手机号");
			}
			break;
		case R.id.countryselect:
			// Request code 1 is not checked in onActivityResult, which accepts any returned data.
			startActivityForResult(new Intent(this, CountryCodeSelect.class), 1);
			break;
		case R.id.leftImageView:
			onBackPressed();
			break;
		}
	}

	private void showToast(String msg) {
		ToastUtil.showToast(FindByMobilActivity.this, msg, Toast.LENGTH_SHORT);
	}

	@Override
	public void onBackPressed() {
		// After a code has been sent, ask before leaving; cancelling keeps the user on the screen.
		if(sendFlag){
			new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
				public void onOk() {
					finish();
				}
	
				@Override
				public void onCancel() {
				}
			}, "验证码已发送", "验证码短信已发送成功，可能略有延迟，确定返回并重新开始？").show();
		}else{
			IMEUtil.closeIME(this);
			finish();
		}
	}

	private Runnable captchaRunnable = new Runnable() {
		public void run() {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// Produces a value such as "phone=+86-13800000000", where the prefix comes from
				// the selected country.
				String phoneParam = "phone=+" + countryKey + "-"
						+ inputTel.getText().toString();
				String url = Configure.CodeUrl + getAuthCode(phoneParam);
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("par", "HttpClient_android_Post"));
				// The form body carries only a fixed field; the phone data travels in the encoded
				// URL.
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "gb2312"));
				HttpResponse response = httpClient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(res);
					// Cleared before the status is read, so a failed resend also drops the
					// back-press warning until a later success sets it again.
					sendFlag = false;
					if (TextUtils.equals(jsonObject.getString("status"),"success")) {
						getHandler().sendEmptyMessage(0);
					} else {
						// A non-numeric "error" makes parseInt throw, and the catch below reports
						// it as -1.
						getHandler().sendEmptyMessage(Integer.parseInt(jsonObject
								.getString("error")));
					}
				} else {
					getHandler().sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				getHandler().sendEmptyMessage(-1);
			} finally {
				// Releases the client's connections whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
	};

	private Runnable nextRunnable = new Runnable() {
		public void run() {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// The code and password arguments already carry their "&code=" and "&password="
				// prefixes, so concatenating them gives one query string.
				String url = Configure.PassUrl
						+ getPassCode("phone=+" + countryKey + "-"
								+ inputTel.getText().toString()
								, "&code=" + inputCaptcha.getText().toString()
								, "&password="+ inputNewPass.getText().toString());
				HttpPost httppost = new HttpPost(url);

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("par", "HttpClient_android_Post"));
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "gb2312"));
				HttpResponse response = httpClient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(res + "\n");
					if (TextUtils.equals(jsonObject.getString("status"),"success")) {
						getHandler().sendEmptyMessage(13);
					} else {
						// Offsets server errors by 13 so they do not clash with captcha codes:
						// error 1 becomes 14, error 2 becomes 15, while success is 13.
						getHandler().sendEmptyMessage(Integer.parseInt(jsonObject
								.getString("error")) + 13);
					}
				} else {
					getHandler().sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				getHandler().sendEmptyMessage(-1);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	};

	@Override
	protected void handlerPacketMsg(Message msg) {
		// Every result, success or failure, ends the progress dialog shown before the request.
		if (dialog != null)
			dialog.dismissCihiDialog(this);

		switch (msg.what) {
		case -1:
			showToast("连接错误");
			break;
		case 0:
			// Locks the button during the countdown; onFinish makes it clickable again and
			// restores the theme background.
			btn_getCaptcha.setClickable(false);
			btn_getCaptcha
					.setBackgroundResource(R.drawable.shape_bg_linecolor30);
			timer.start();
			sendFlag = true;
			break;
		case 1:// 1手机号不存在
			showToast("手机号不存在");
			break;
		case 2:// 2 获取验证码的间隔不能少于一分钟
			showToast("获取验证码的间隔不能少于一分钟");
			break;
		case 3:// 3 手机号未绑定
			showToast("手机号未绑定");
			break;
		case 4:
		case 10:
		case 11:// 4 验证码获取失败
			showToast("验证码获取失败");
			break;
		case 5:// 5 手机号类型非法
			showToast("手机号类型非法");
			break;
		case 6:// 6 获取验证码超过当天次数限制
			showToast("获取验证码超过当天次数限制");
			break;
		case 7:// 7 获取验证码超过第三方次数限制
			showToast("获取验证码超过第三方次数限制");
			break;
		case 12:// 12手机验证失败
			showToast("手机验证失败");
			break;

		case 13:// 修改密码成功
			showToast("密码修改成功");
			// A successful reset closes the screen without the sendFlag confirmation.
			finish();
			break;

		case 14:// 14 手机号不存在
			showToast("手机号不存在");
			break;
		case 15:// 15 修改密码失败
			showToast("修改密码失败");
			break;
		case 18:// 18 验证码已失效
			showToast("验证码已失效");
			break;
		case 19:// 19 验证码不一致
			showToast("验证码不一致");
			break;
		case 20:// 20 验证码错误次数超过限制
			showToast("验证码错误次数超过限制");
			break;
		case 21:// 21 验证码无效
			showToast("验证码无效");
			break;
		case 16:// 16 手机号或验证码或密码类型非法
			showToast("手机号或验证码或密码类型非法");
			break;
		case 23:// 23 服务异常
			showToast("服务异常");
			break;
		case 24:
		case 25:
		case 26:// 26 密码修改失败
			showToast("密码修改失败");
			break;
		case 27:// 27 手机验证失败
			showToast("手机验证失败");
			break;

		// Also catches codes with no case, such as 8, 9, 17 and 22, and shows the number.
		default:
			showToast("未知错误:" + msg.what);
			break;
		}
	}

	// Interleaves the Base64 payload with the Base64 key and replaces '=' padding
	private String getAuthCode(String msg) {
		// The key is the Base64 of a 10-byte string, 16 characters long with two trailing '='
		// padding characters. Characters alternate from value and key, and once the key runs out
		// only value characters follow. For example, value "abcd" with key "xy" gives "axbycd".
		// Every '=' from either string is then replaced with "O0O0O".
		StringBuilder builder= new StringBuilder();
		String key = Base64.encodeToString("cihimobile".getBytes(),
				Base64.NO_WRAP);
		String value = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
		for(int i = 0; i< value.length();i++){
			builder.append(value.charAt(i));
			if(i< key.length()){
				builder.append(key.charAt(i));
			}
		}
		return builder.toString().replaceAll("=", "O0O0O");
	}

	/**
	 * Encodes the same way as getAuthCode, but the payload is tel, code and pass joined in that
	 * order.
	 */
	private String getPassCode(String tel, String code, String pass) {
		StringBuilder builder= new StringBuilder();
		String key = Base64.encodeToString("cihimobile".getBytes(),
				Base64.NO_WRAP);
		String value = Base64.encodeToString((tel + code + pass).getBytes(),
				Base64.NO_WRAP);
		for(int i = 0; i< value.length();i++){
			builder.append(value.charAt(i));
			if(i< key.length()){
				builder.append(key.charAt(i));
			}
		}
		return builder.toString().replaceAll("=", "O0O0O");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, as when the picker is backed out of, keeps the previous country and code.
		if (data != null) {
			country = data.getExtras().getString("country");
			countryKey = data.getExtras().getString("countrykey");
			countryTV.setText(country);
			input.setText("+" + countryKey);
		}
	}
}
