/*
 * Handles the host's side of an incoming call: reject, accept and close, each sent as an
 * AttachLive bean serialized to JSON and posted for the signed-in user. Accepting swaps in the
 * player fragment before the request returns, and the result is reported to the UI through
 * EventBus SiBoOwnerUiState events. The isExit flag, set by the caller through a chained setter,
 * keeps a late accept response from updating the UI or logging behaviour. Accept and reject log a
 * behaviour record after success with a different conductType each.
 */
package com.cynorio.ui.activity.broadcast.presenter;

import android.app.KeyguardManager;
import android.content.Context;

import com.cynorio.R;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.SiBoOwnerUiState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoOwnerPlayerFragment;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.CihiBehaviorRequest;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.NotificationUtil;
import com.cynorio.util.ToastUtil;
import com.google.gson.Gson;
import com.im.bean.AttachLive;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SiBoOwnerPresenter {
	private Context context;
	/**
	 * Checked by doOk both before replacing the fragment and in the success callback, so setting
	 * it while a request is pending stops that callback's effects.
	 */
	private boolean isExit = false;// 是否退出准备退出了
	private boolean isAccept = false;// 是否接收了

	public SiBoOwnerPresenter(Context context) {
		this.context = context;
	}

	public boolean isExit() {
		return isExit;
	}

	/**
	 * Returns this so the setters can be chained.
	 */
	public SiBoOwnerPresenter setExit(boolean isExit) {
		this.isExit = isExit;
		return this;
	}

	public boolean isAccept() {
		return isAccept;
	}

	public SiBoOwnerPresenter setAccept(boolean isAccept) {
		this.isAccept = isAccept;
		return this;
	}

	public void doReject(final LiveEvent event) {
		// A reject is sent only when the signed-in user has a stored user record; otherwise
		// nothing is posted.
		if (DatabaseUtil.getUserInfo(Api.getInstance().getUserName()) == null)
			return;
		try {
			AttachLive bean = new AttachLive();
			bean.setType("refuse").setId(event.getLivestreamid()).setFromhino(event.getFrom())
					.setLivehino(Api.getInstance().getUserName());
			CihiVolleyUtil.doPost("https://b.live-host.example/cihimobile/live/livingrefuse/" + Api.getInstance().getUserName(),
					new JSONObject(new Gson().toJson(bean)), new JSONRequestCallback(200) {
						@Override
						public void onSuccess(JSONObject object) {

							// conductType "4" marks a reject, against "3" for an accept in doOk;
							// the record is sent only after the server takes the reject.
							JSONObject json = new JSONObject();
							try {
								json.put("bigType", "1");
								json.put("conductType", "4");
								json.put("id", event.getLivestreamid());
								json.put("conductToHino", event.getFrom());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CihiBehaviorRequest request = new CihiBehaviorRequest(json);
							request.behaviorRequest();
						}

						@Override
						public void onError(int status, String message) {
							super.onError(status, message);
						}

						@Override
						public void onFailure(int code, String message) {
							super.onFailure(code, message);
							// A failure is passed on to onError, which only calls the base
							// handler.
							onError(code, message);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播主接收通话
	 */
	public void doOk(final LiveEvent event) {
		try {
			AttachLive bean = new AttachLive();
			// The channel name is the callee and caller ids joined by "-", and init_time "0"
			// starts a new call at zero seconds.
			bean.setType("accept").setId(event.getLivestreamid()).setChannel(event.getTo() + "-" + event.getFrom())
					.setInit_time("0").setLivehino(Api.getInstance().getUserName()).setFromhino(event.getFrom());
			// The fragment is replaced before the server answers; commitAllowingStateLoss lets the
			// commit run even after the activity state was saved.
			if (!isExit())
				((BaseActivity) context).getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, SiBoOwnerPlayerFragment.newInstance(event)).commitAllowingStateLoss();
			CihiVolleyUtil.doPost("https://b.live-host.example/cihimobile/live1_6_0/livingaccept/" + Api.getInstance().getUserName(),
					new JSONObject(new Gson().toJson(bean)), new JSONRequestCallback(200) {
						@Override
						public void onSuccess(JSONObject object) {
							// If the host has started to exit, a late success neither tells the UI
							// nor logs the accept.
							if (!isExit()) {
								EventBus.getDefault()
										.post(new SiBoOwnerUiState().setAcceptSuccess(true));
								JSONObject json = new JSONObject();
								try {
									json.put("bigType", "1");
									json.put("conductType", "3");
									json.put("id", event.getLivestreamid());
									json.put("conductToHino", event.getFrom());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								CihiBehaviorRequest request = new CihiBehaviorRequest(json);
								request.behaviorRequest();
							}
						}

						@Override
						public void onError(int status, String message) {
							super.onError(status, message);
							// A server error tells the UI to leave with the server message.
							EventBus.getDefault()
									.post(new SiBoOwnerUiState().setNeedExit(true).setExitMsg(message));
						}

						@Override
						public void onFailure(int code, String message) {
							super.onFailure(code, message);
							ToastUtil.show(message);
							// A network failure keeps the host on the call screen, shows the
							// message and enables the accept button again.
							EventBus.getDefault().post(new SiBoOwnerUiState().setCanClickOk(true));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void exitSibo(LiveEvent event, String statusCode) {
		// A null event sends nothing; the fields are the same as in reject, and all results are
		// ignored.
		if (event == null)
			return;
		try {
			AttachLive bean = new AttachLive();
			bean.setType("close").setId(event.getLivestreamid()).setFromhino(event.getFrom())
					.setLivehino(Api.getInstance().getUserName()).setClosestatus(statusCode);
			CihiVolleyUtil.doPost("https://b.live-host.example/cihimobile/live/livingclose/" + Api.getInstance().getUserName(),
					new JSONObject(new Gson().toJson(bean)), new JSONRequestCallback(200) {
						@Override
						public void onSuccess(JSONObject object) {

						}

						@Override
						public void onError(int status, String message) {
						}

						@Override
						public void onFailure(int code, String message) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearNotify(boolean needKeygard) {
		if (needKeygard) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// With needKeygard, notifications are cleared only when the screen is not locked, so
			// they stay visible on a locked screen.
			boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
			// 非锁屏状态
			if (!isLocked) {
				// 取消通知给我们的提示
				NotificationUtil.clear();
			}
		} else
			NotificationUtil.clear();
	}
}
