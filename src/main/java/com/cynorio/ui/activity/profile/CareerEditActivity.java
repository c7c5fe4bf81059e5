/*
 * Edits the user's career text. The field is prefilled from the locally stored user info. On
 * confirm, a changed, non-empty value is sent both to UserinfoForHttp and to the profile modify
 * endpoint, and the screen closes. Back closes without saving.
 */
package com.cynorio.ui.activity.profile;

import android.content.Context;
import android.os.Bundle;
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

public class CareerEditActivity extends BaseActivity {
	private String mCareer;

	private EditText mCareerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_edit);

		Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance()
				.getUserName());
		if (bundle != null) {
			mCareer = bundle.getString("career");
		}

		mCareerText = (EditText) findViewById(R.id.etCareer);
		// The stored value is null when no user info row exists; the cursor is then placed after
		// whatever text was set.
		FaceConvertUtil.setTextKeepEmoji(mCareerText, mCareer, "1");

		mCareerText.setSelection(mCareerText.getText().length());

		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setBackgroundResource(0);
		topNavigationBar.getRightButton().setBackgroundResource(0);

		topNavigationBar.getLeftButton().setOnClickListener(view -> {
			// 隐藏键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
		});

		topNavigationBar.getRightButton().setOnClickListener(view -> {
			// The trimmed value is what gets compared and sent; whitespace alone counts as empty
			// and keeps the screen open.
			String career = mCareerText.getText().toString().trim();

			FaceConvertUtil.replaceEmoji2Str(career);

			if (StringUtil.isEmpty(career)) {
				ToastUtil.showToast(this, "职业不能为空", Toast.LENGTH_SHORT);
				return;
			}

			// An unchanged value skips both updates and closes without setting a result.
			if (!career.equals(mCareer)) {
				// 隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "career");
				params.put("value", career);

				Bundle b = new Bundle();
				b.putString("career", career);
				// The local profile update goes out before the HTTP request and does not depend on
				// its outcome.
				UserinfoForHttp.getInstance().modifyUserinfo(b);

				// Both callbacks are empty, so a failed request is not reported here.
				ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
					@Override
					public void resultSuccess(String result) {
					}

					@Override
					public void resultFailure() {
					}
				}, "/cihimobile/userinfo1_5_7/modify/", params, "POST", false);

				// RESULT_OK is set right after sending, without waiting for a reply.
				this.setResult(RESULT_OK);
			}

			IMEUtil.closeIME(this);
			finish();
			overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
		});
	}
}
