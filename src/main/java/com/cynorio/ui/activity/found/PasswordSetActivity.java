/*
 * Lets the signed-in user change their password. The submit click checks the three fields in a
 * fixed order, compares the old password with the login user read through DBHelperUtil, and posts
 * both passwords to the modify endpoint. A "success" reply becomes handler message 525.
 * handlerPacketMsg then writes the Base64-encoded new password into the local user table, clears
 * the form and closes the screen. Any other reply, or a network failure, dismisses the progress
 * dialog and shows an error.
 */
package com.cynorio.ui.activity.found;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.db.DBHelperUtil;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.Log;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.upyun.normal.api.utils.Base64Coder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordSetActivity extends BaseActivity {

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etReNewPassword;
	private Button submit;
	
	/**
	 * User name of the current account. It is the key for the local user row updated after a
	 * successful change.
	 */
	private String hino;
	
	private CihiDialog cihiDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		
		hino = Api.getInstance().getUserName();

		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etReNewPassword = (EditText) findViewById(R.id.etReNewPassword);
		submit = (Button) findViewById(R.id.submit);
		
		cihiDialog = CihiDialog.getInstance(this);

		etNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Caps the new password at 20 characters by replacing the text with its first 20
				// and moving the cursor to the end. The setText call fires this watcher again with
				// exactly 20 characters, which passes the check, so it does not loop.
				if (s.toString().length() > 20) {
					ToastUtil.showToast(PasswordSetActivity.this, "密码长度过长", Toast.LENGTH_SHORT);
					String stringShort = s.toString().substring(0, 20);
					etNewPassword.setText(stringShort);
					Selection.setSelection(etNewPassword.getText(), stringShort.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TopBarWhite topBar=(TopBarWhite)findViewById(R.id.topBar);
		topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IMEUtil.closeIME(PasswordSetActivity.this);
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure: old password present,
				// new password present and at least 6 characters, repeat present and equal to the
				// new one, old password matching the stored login user, and new password different
				// from the old.
				String oldPwd = etOldPassword.getText().toString();
				if (StringUtil.isEmpty(oldPwd)) {
					ToastUtil.showToast(PasswordSetActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT);
					return;
				}

				String newPwd = etNewPassword.getText().toString();
				if (newPwd.equals("")) {
					ToastUtil.showToast(PasswordSetActivity.this, "新密码不能为空", Toast.LENGTH_SHORT);
					return;
				}

				if (newPwd.length() < 6) {
					ToastUtil.showToast(PasswordSetActivity.this, "新密码至少要6个字符", Toast.LENGTH_SHORT);
					return;
				}

				String newPwdSecond = etReNewPassword.getText().toString();
				if (newPwdSecond.equals("")) {
					ToastUtil.showToast(PasswordSetActivity.this, "重复密码不能为空", Toast.LENGTH_SHORT);
					return;
				}

				if (!newPwdSecond.equals(newPwd)) {
					ToastUtil.showToast(PasswordSetActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
					return;
				}
				
				DBHelperUtil dbHelper = new DBHelperUtil();
				// The old password is compared with the "password" value of the login user bundle
				// before anything is sent.
				Bundle user = dbHelper.getLoginUser();
				String password = user.getString("password");
				dbHelper.close();
				if (!oldPwd.equals(password)) {
					ToastUtil.showToast(PasswordSetActivity.this, "旧密码不正确", Toast.LENGTH_SHORT);
					return;
				}
				if(newPwd.equals(oldPwd)){
					ToastUtil.showToast(PasswordSetActivity.this, "新旧密码不能一样", Toast.LENGTH_SHORT);
					return;
				}

				
				HashMap<String, String> body = new HashMap<String, String>();
				body.put("type", "password");
				body.put("oldpwd", oldPwd);
				body.put("newpwd", newPwd);
				
				cihiDialog.showCihiDialog(PasswordSetActivity.this);

				ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
					
					@Override
					public void resultSuccess(final String result) {
						try {
							Log.d("qpx", "modify response received");
							JSONObject resultJson = new JSONObject(result);
							String msg = resultJson.optString("msg");
							
							// A non-empty token in the reply replaces the stored token and stored
							// password, before msg is even checked.
							String token = resultJson.optString("token");
							if (!TextUtils.isEmpty(token)) {
								Log.d("lemon", "token updated");
								SPUtil.getInstance().setStringPreferences("cihiToken", token);
								SPUtil.getInstance().setStringPreferences("cihiPasswd", newPwd);
							}

							// Success is passed to the activity handler as message 525 rather than
							// handled here. handlerPacketMsg does the local update and closes the
							// screen.
							if ("success".equals(msg)) {
								PasswordSetActivity.this.getHandler().sendEmptyMessage(525);
							} else {
								cihiDialog.dismissCihiDialog(PasswordSetActivity.this);
								ToastUtil.showToast(PasswordSetActivity.this, msg, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void resultFailure() {
						cihiDialog.dismissCihiDialog(PasswordSetActivity.this);
						ToastUtil.showHttpError();
					}
				}, "/cihimobile/userinfo1_5_7/modify/", body, "POST", false);
			}

		});
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		super.handlerPacketMsg(msg);
		// 525 is the success code sent by the request callback. The row whose username equals hino
		// gets the new password, Base64-encoded, in its password column.
		if (msg.what == 525) {
			cihiDialog.dismissCihiDialog(this);
			ToastUtil.showToast(PasswordSetActivity.this, "密码修改成功", Toast.LENGTH_SHORT);

			DBHelperUtil dbHelper = new DBHelperUtil();
			dbHelper.open();

			ContentValues values = new ContentValues();
			values.put("password", Base64Coder.encodeString(etNewPassword.getText().toString()));
			dbHelper.update("user", values, "username = ? ", new String[] { hino });

			dbHelper.close();

			etOldPassword.setText("");
			etNewPassword.setText("");
			etReNewPassword.setText("");
			IMEUtil.closeIME(PasswordSetActivity.this);
			finish();
			overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses the progress dialog if it is still showing when the activity is destroyed.
		if (cihiDialog != null) {
			cihiDialog.dismissCihiDialog(this);
		}
	}

}
