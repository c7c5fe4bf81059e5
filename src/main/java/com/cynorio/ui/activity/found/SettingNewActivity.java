/*
 * Settings hub in which each row opens its own settings screen, except the cache row, which runs a
 * CleanCacheTask instead. On creation it asks the server whether a phone number is bound. The
 * answer comes back through UserInfo's handler as a message, and handlerPacketMsg shows either a
 * masked number or a not-bound label. A broadcast with action "action.FinishSetting" closes the
 * screen from elsewhere, and a static field exposes the live instance.
 */
package com.cynorio.ui.activity.found;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CleanCacheTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object, so a newer
	 * instance is not cleared by an older one being destroyed.
	 */
	public static SettingNewActivity instance;
	private TextView teltv;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered at the end of onCreate and unregistered in onDestroy, so it only receives
			// broadcasts while this activity exists.
			if (intent.getAction().equals("action.FinishSetting")) {
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}

	private TopBarWhite topBar;
	private RelativeLayout mOpinion;

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_new);
		//标题栏
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		mOpinion = (RelativeLayout) findViewById(R.id.set_opinion);

		topBar.getLeftImageView().setOnClickListener(this);
		teltv = (TextView) findViewById(R.id.teltv);
		findViewById(R.id.set_blacklist).setOnClickListener(this);
		findViewById(R.id.set_newmessage).setOnClickListener(this);
		findViewById(R.id.set_password).setOnClickListener(this);
		findViewById(R.id.set_ear).setOnClickListener(this);
		findViewById(R.id.set_privacy).setOnClickListener(this);
		findViewById(R.id.set_cleancache).setOnClickListener(this);
		findViewById(R.id.set_about).setOnClickListener(this);
		mOpinion.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initView();
		// Done before the request so that the reply messages sent through UserInfo.getHandler()
		// reach this activity's handlerPacketMsg.
		UserInfo.setHandler(getHandler());
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

			@Override
			public void resultSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);

					// A non-empty status means no phone was returned. Status 432 posts 518; any
					// other status posts 445 with "500", which this class does not handle. Without
					// a status, the phone field is posted as 517, and a missing phone key throws a
					// JSONException that is only printed.
					if (!obj.optString("status").equals("")) {
						if (obj.getString("status").equals("432")) {
							UserInfo.getHandler().sendMessage(UserInfo.getHandler().obtainMessage(518));
						} else {
							UserInfo.getHandler().sendMessage(UserInfo.getHandler().obtainMessage(445, "500"));
						}
					} else {
						UserInfo.getHandler().sendMessage(UserInfo.getHandler().obtainMessage(517, obj.getString("phone")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void resultFailure() {

			}
		}, "/cihimobile/userinfo1_5_7/isbindedphone/", null, "GET", false);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.FinishSetting");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void handlerPacketMsg(Message message) {
		super.handlerPacketMsg(message);
		switch (message.what) {
		// An empty string shows the not-bound label. An 11-character number is masked to its first
		// three and last four characters, for example 12345678901 becomes 123****8901. Any other
		// length leaves the label unchanged.
		case 517:
			String phone = (String) message.obj;
			if (phone != null) {
				if (phone.equals("")) {
					teltv.setText("未绑定手机号");
				} else {
					if (phone.length() == 11) {
						teltv.setText(phone.substring(0, 3) + "****"
								+ phone.substring(7, 11));
					}
				}
			}
			break;
		case 518:
			teltv.setText("未绑定手机号");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// This case and the cache row leave intent null, so they skip the shared start step below.
		case R.id.leftImageView:
			finish();
			overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			break;
		case R.id.set_blacklist:
			intent = new Intent(this, BlackListActivity.class);
			break;
		case R.id.set_newmessage:
			intent = new Intent(this, MessageSetActivity.class);
			break;
		case R.id.set_password:
			intent = new Intent(this, PasswordSetActivity.class);
			break;
		case R.id.set_ear:
			intent = new Intent(this, EarphoneSetActivity.class);
			break;
		case R.id.set_privacy:
			intent = new Intent(this, PrivacyActivity.class);
			break;
		case R.id.set_cleancache:
			CleanCacheTask task = new CleanCacheTask(this);
			task.execute();
			break;
		case R.id.set_about:
			intent = new Intent(this, AboutCihiActivity.class);
			break;
		case R.id.set_opinion:
			intent = new Intent(this, CihiFeedbackActivity.class);
			break;
		default:
			break;
		}
		// Every other matched row opens its screen here, using the forward slide, which is the
		// reverse of the close animation.
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
		}
	}

}
