/*
 * Edits the current user's nickname. onCreate reads the stored name from the local user-info
 * database into the text field, and the right top-bar button checks the trimmed input and posts it
 * to the server's modify endpoint. The local record is updated and RESULT_OK is set only when the
 * response's "msg" is "success"; any other message is shown as a toast. Both the back button and a
 * successful save leave through backFinish, which hides the keyboard and plays the closing slide
 * animation.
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

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameEditActivity extends BaseActivity {
	private EditText mNicknameText;
	/**
	 * Name loaded at start. It stays null when the database has no record for the user, and it is
	 * compared with the input so an unchanged name is not sent.
	 */
	private String mNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);

		Bundle result = DatabaseUtil.getUserInfo(Api.getInstance()
				.getUserName());
		if (result != null) {
			mNickname = result.getString("username");
		}

		mNicknameText = (EditText) findViewById(R.id.etNickname);
		FaceConvertUtil.setTextKeepEmoji(mNicknameText, mNickname, "1");
		// 光标定位在最后
		mNicknameText.setSelection(mNicknameText.getText().length());

		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setBackgroundResource(0);
		topBar.getRightButton().setBackgroundResource(0);

		topBar.getLeftButton().setOnClickListener(v -> backFinish());

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IMEUtil.closeIME(NicknameEditActivity.this);
				String nickname = mNicknameText.getText().toString().trim();
				FaceConvertUtil.replaceEmoji2Str(nickname);

				if (StringUtil.isEmpty(nickname)) {
					ToastUtil.showToast(NicknameEditActivity.this, "不能为空",
							Toast.LENGTH_SHORT);
					return;
				}

				FaceConvertUtil.replaceEmoji2Str(nickname);
				// Length is counted in UTF-16 chars after trimming, so an 11-char name such as
				// "abcdefghijk" is rejected with the too-long toast.
				if (nickname.length() > 10) {
					ToastUtil.showToast(NicknameEditActivity.this, null,
							R.string.nickname_toolong);
					return;
				}

				// An unchanged name returns silently: no request is sent and the screen stays
				// open.
				if (nickname.equals(mNickname))
					return;

				// "type" selects which profile field the modify endpoint changes; SignActivity
				// posts to the same endpoint with "signature".
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "username");
				params.put("value", nickname);

				Bundle bundle = new Bundle();
				bundle.putString("username", nickname);
				// modifyUserinfo runs only once the server accepts the change.
				// 保存到服务器
				ApiByHTTP.getInstance().setRequestListener(
						new HttpPostCallback() {
							@Override
							public void resultSuccess(String jstring) {
								try {
									JSONObject jsonObject = new JSONObject(
											jstring);
									String msg = jsonObject.optString("msg");
									if (msg.equals("success")) {
										UserinfoForHttp.getInstance().modifyUserinfo(bundle);
										setResult(RESULT_OK);
										backFinish();
									} else {
										ToastUtil.showToast(
												NicknameEditActivity.this, msg,
												Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									// A response that isn't valid JSON is only logged, and the
									// screen stays open.
									e.printStackTrace();
								}
							}

							@Override
							public void resultFailure(Object obj) {
								super.resultFailure(obj);
							}
						}, "/cihimobile/userinfo1_5_7/modify/", params, "POST", false);
			}
		});
	}

	/**
	 * Hides the soft keyboard using the focused view's window token, then finishes with the
	 * slide-out transition.
	 */
	private void backFinish() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}
}
