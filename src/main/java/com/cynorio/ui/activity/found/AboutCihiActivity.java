/*
 * Shows the about screen: the installed version, an update check, links to the guide and protocol
 * pages, and a logout button. Logging out happens in two stages. The confirm dialog's onOk either
 * posts a logoff to the server and sends Event.LOGOUT to this activity's own handler on success,
 * or sends it at once for a tourist. handlerPacketMsg then runs the local teardown. The same
 * handler is given to LogoutIq in onCreate.
 */
package com.cynorio.ui.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.CommonDialog;
import com.cynorio.event.AddCartEvent;
import com.cynorio.event.Event;
import com.cynorio.globalstate.CihiLoginState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.logout.LogoutIq;
import com.cynorio.ui.activity.broadcast.sibo.util.SiboMediaPlayer;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.start.YearFuncActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CheckUpdate;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 关于CIHI
 */
public class AboutCihiActivity extends BaseActivity implements View.OnClickListener {
	private TopBarWhite topBar;
	private RelativeLayout version, guide, xieyi;
	/**
	 * Shared by the guide and protocol branches of onClick; each overwrites it before starting the
	 * next screen.
	 */
	private Intent intent;
	private TextView versionText;
	private CheckUpdate checkUpdate;
	private RelativeLayout setExit;
	private TextView tvCopyright;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_cihi);
		// Hands LogoutIq the same handler that the logout callbacks below post Event.LOGOUT to.
		LogoutIq.setHandler(getHandler());
		topBar = (TopBarWhite) findViewById(R.id.topBarWhite);
		version = (RelativeLayout) findViewById(R.id.aboutversion);
		guide = (RelativeLayout) findViewById(R.id.aboutguide);
		xieyi = (RelativeLayout) findViewById(R.id.aboutxieyi);
		versionText = (TextView) findViewById(R.id.version);
		versionText.setText(CihiApp.versionName());
		setExit = (RelativeLayout) findViewById(R.id.set_exit);
		tvCopyright = (TextView) findViewById(R.id.tvCopyright);
		checkUpdate = new CheckUpdate(AboutCihiActivity.this);
		// An update check runs on every creation of this screen; tapping the version row repeats
		// it.
		checkUpdate.checkUpdate();
		topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_on_hold,
						R.anim.hold_to_right);
			}
		});
		version.setOnClickListener(this);
		guide.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		tvCopyright.setOnClickListener(this);
		setExit.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showCopyright() {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setImageResource(R.drawable.ic_praise_pressed)
				.setTitleText("浮夸吗?有点.但Ta是我最爱的人...").show();
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		int what = msg.what;
		switch (what) {
		case 445:
			ToastUtil.show(R.string.logouterror);
			break;
		// Local logout, reached after the server accepted the logoff or directly for a tourist.
		// The stored account, password and token are blanked, the CIHIisLogout and refresh flags
		// are set and an action.FinishSetting broadcast is sent. The mode then switches to tourist
		// and the cart is reset through an AddCartEvent before this screen finishes.
		case Event.LOGOUT:
			SiboMediaPlayer.getInstance().stopPlay();
			NIMClient.getService(AuthService.class).logout();
			CihiLoginState.getInstance().setLogined(false);
			SPUtil.getInstance().setStringPreferences("cihiAccount", "");
			SPUtil.getInstance().setStringPreferences("cihiPasswd", "");
			SPUtil.getInstance().setStringPreferences("cihiToken", "");
			CihiApp.getInstance().exit();
			SPUtil.getInstance().setBoolPreferences("CIHIisLogout", true);
			SPUtil.getInstance().setBoolPreferences("refresh", true);
			Intent intent = new Intent();
			intent.setAction("action.FinishSetting");
			sendBroadcast(intent);
			UserLoginMode.getInstance().changeToTourist(this);
			// The unread handler may be absent, so it is only notified when present.
			if (MessageTask.getInstance().getUnreadHandler() != null){
				MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(115);
			}
			AddCartEvent addCartEvent = new AddCartEvent(0);
			addCartEvent.setReset(true);
			EventBus.getDefault().post(addCartEvent);
			finish();
			break;

		}
		super.handlerPacketMsg(msg);
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastFiveClick() && v.equals(tvCopyright)) {
			showCopyright();
		}

		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.aboutversion:
			checkUpdate.checkUpdate();
			break;
		case R.id.aboutguide:
			intent = new Intent(getApplicationContext(), YearFuncActivity.class);
			intent.putExtra("guided", true);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
			break;
		case R.id.aboutxieyi:
			intent = new Intent(getApplicationContext(), ProtocolActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
			break;
		case R.id.set_exit:
			// Confirmation dialog; nothing happens until the user confirms, which runs onOk.
			new CihiAlertDialog(AboutCihiActivity.this, new CihiAlertDialog.DialogListener() {

				@Override
				public void onOk() {
					// With no network nothing is sent and the session is kept.
					if(NetUtil.getAPNType(AboutCihiActivity.this) == NetUtil.NET_NONE){
						ToastUtil.show(R.string.unnormalnet);
					}else if (UserLoginMode.getInstance().getCurrentMode() != UserLoginMode.LoginModeType.TOURIST) {
						try {
							CihiVolleyUtil.doPost("https://b.service-host.example/cihimobile/login/off/"
									+ Api.getInstance().getUserName(),
									new JSONObject(),
									new JSONRequestCallback(200) {

										@Override
										public void onSuccess(JSONObject obj) {
											AboutCihiActivity.this
													.getHandler()
													.sendEmptyMessage(Event.LOGOUT);

										}
										
										public void onError(int status, String message) {
											super.onError(status, message);
											ToastUtil.show(message);
										};
										public void onFailure(int status,
												String reason) {
											super.onFailure(status, reason);
											// Failures are routed through onError, so both paths
											// end in the same toast with the given reason.
											onError(status, reason);
										};
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A tourist has no server logoff to make, so the local teardown runs at
						// once.
						AboutCihiActivity.this.getHandler().sendEmptyMessage(Event.LOGOUT);
					}
				}

				@Override
				public void onCancel() {

				}

			}, getResources().getString(R.string.setting_exit),
					getResources().getString(R.string.about_exit), "取消", "确定")
					.show();
			break;
		default:
			break;
		}
	}

}
