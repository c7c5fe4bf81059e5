/*
 * Edits the current user's signature. onCreate loads the stored signature into the text field. The
 * right top-bar button checks the trimmed text and, when it differs, writes it to the local record
 * and posts it to the modify endpoint. The local update and RESULT_OK happen without waiting for
 * the server's reply, whose callbacks are empty. The screen closes after any non-empty save
 * attempt, and the left button closes without saving.
 */
package com.cynorio.ui.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.HashMap;

public class SignActivity extends BaseActivity {
	private EditText signEdit;
	/**
	 * Starts as empty text and is replaced by the stored signature, which may be null if the
	 * record has none.
	 */
	private String sign = "";
	private String hino = "";
	private TopNavigationBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		hino = Api.getInstance().getUserName();
		Bundle result = DatabaseUtil.getUserInfo(hino);
		if (result != null) {
			sign = result.getString("signature");
		}
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		signEdit = (EditText) findViewById(R.id.signedit);
		FaceConvertUtil.setTextKeepEmoji(signEdit, sign, "1");
		signEdit.setSelection(signEdit.getText().length());

		topBar.getRightButton().setBackgroundResource(0);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only while an input method is active, before the screen
				// finishes.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				finish();
				overridePendingTransition(R.anim.left_on_hold,
						R.anim.hold_to_right);
			}
		});

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentSign = signEdit.getText().toString().trim();
				FaceConvertUtil.replaceEmoji2Str(currentSign);

				// An empty signature keeps the screen open and shows a toast.
				if (StringUtil.isEmpty(currentSign)) {
					ToastUtil.showToast(SignActivity.this, "自我介绍不可以为空哦",
							Toast.LENGTH_SHORT);
					return;
				}

				// 如果改变了
				if (!currentSign.equals(sign)) {
					// Only a changed signature hides the keyboard here, saves, and sets a result;
					// an unchanged one goes straight to closing.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					Bundle bundle = new Bundle();
					bundle.putString("signature",
							currentSign);
					// The local record changes immediately, before the request is sent.
					UserinfoForHttp.getInstance().modifyUserinfo(bundle);
					// 保存到服务器
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", "signature");
					params.put("value", currentSign);
					ApiByHTTP
							.getInstance()
							.setRequestListener(new HttpPostCallback() {
								@Override
								public void resultSuccess(String jstring) {
								}

								@Override
								public void resultFailure() {
								}
							}, "/cihimobile/userinfo1_5_7/modify/", params, "POST", false);
					// Set before the request's outcome is known, so the caller sees RESULT_OK even
					// if the server rejects the change.
					setResult(RESULT_OK);
				}
				IMEUtil.closeIME(SignActivity.this);
				SignActivity.this.finish();
				SignActivity.this.overridePendingTransition(
						R.anim.left_on_hold, R.anim.hold_to_right);
			}
		});
	}
}
