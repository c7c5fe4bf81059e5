/*
 * Lets the user submit the account of the person who invited them. The right top-bar button
 * validates the typed value, asks for confirmation and then posts it. A success reply becomes an
 * INVITERSUCCESS message on the activity's handler, and handlerPacketMsg then swaps the input area
 * for a view of the submitted account. A status of 437 opens a dialog saying the account is
 * invalid.
 */
package com.cynorio.ui.activity.found;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetInviterActivity extends BaseActivity {
	private TopNavigationBar topBar;
	private EditText inviterEditText;
	private LinearLayout setHinoLayout;
	private LinearLayout successLayout;
	private TextView successHino;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setinviter);

		inviterEditText = (EditText) findViewById(R.id.inviteredittext);

		topBar = (TopNavigationBar) findViewById(R.id.setinvitetopbar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			}
		});

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that CommonUtils.isFastDoubleClick flags return early, before validation or
				// any dialog opens.
				if (CommonUtils.isFastDoubleClick())
					return;
				String inviter = inviterEditText.getText().toString();
				if (StringUtil.isEmpty(inviter)) {
					ToastUtil.showToast(SetInviterActivity.this, "邀请人嗨号不能为空", Toast.LENGTH_SHORT);
					return;
				} else if (inviter.equals(Api.getInstance().getUserName())){
					ToastUtil.showToast(SetInviterActivity.this, "不能使用自己的嗨号", Toast.LENGTH_SHORT);
					return;
				}
				new CihiAlertDialog(SetInviterActivity.this, new CihiAlertDialog.DialogListener() {
					
					@Override
					public void onOk() {
						final HashMap<String, String> params = new HashMap<String, String>();
						// The value is read from the field again when OK is pressed, rather than
						// reusing the validated inviter string.
						params.put("inviter", inviterEditText.getText().toString());
						ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
							
							@Override
							public void resultSuccess(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									// A non-empty msg takes precedence and is acted on only when
									// it is "success"; otherwise status 437 shows the
									// invalid-account dialog. Any other reply, a JSON parse error
									// or resultFailure leaves the screen unchanged and tells the
									// user nothing.
									String msg = jsonObject.optString("msg");
									String status = jsonObject.optString("status");
									if (!StringUtil.isEmpty(msg)) {
										if (msg.equals("success")) {
											// The submitted account is passed as the message
											// object so that handlerPacketMsg can display it.
											getHandler().obtainMessage(Event.INVITERSUCCESS, params.get("inviter")).sendToTarget();
										}
									} else if (!StringUtil.isEmpty("status") && status.equals("437")) {
										new CihiAlertDialog(SetInviterActivity.this, new CihiAlertDialog.DialogListener() {
											
											@Override
											public void onOk() {
												
											}
											
											@Override
											public void onCancel() {
												
											}
										}, "无效的嗨号", null, "", "确定")
										.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void resultFailure() {
								
							}
						}, "/cihimobile/integral1_5_7/addinviter/", params, "POST", false);
					}
					@Override
					public void onCancel() {

					}
				}, "确认提交信息", "提交后不能修改\n邀请人" + inviter).show();
			}
		});
		
		setHinoLayout = (LinearLayout) findViewById(R.id.sethinolayout);
		successLayout = (LinearLayout) findViewById(R.id.successlayout);
		successHino = (TextView) findViewById(R.id.successhino);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		super.handlerPacketMsg(msg);
		switch(msg.what) {
		// On success the submit button and input area are hidden, and the account that was
		// submitted is shown as the inviter.
		case Event.INVITERSUCCESS:
			topBar.getRightButton().setVisibility(View.GONE);
			setHinoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			String hino = (String) msg.obj; 
			successHino.setText(hino);
			topBar.setTitleText("填写邀请人成功");
			break;
		}
	}
	
}
