/*
 * Drives the timed flow of a paid call from the viewer side. The activity calls setData to give
 * the elapsed seconds, the host item and the stream id, and init to give the tip views. It then
 * calls startCountDown to keep counting seconds and doTask to schedule tips, countdown dialogs,
 * forced closes and random special drops. The scheduled tasks run on Timer background threads and
 * send messages to a Handler, which does the UI work on the thread that created the presenter.
 * hasDoChargeProject and isShowCountDownView are shared between timer tasks, handler cases and the
 * dialog methods. exitSiBo is the one-shot way out: it stops every timer and reports the close to
 * the server.
 */
package com.cynorio.ui.activity.broadcast.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.ServiceItem;
import com.cynorio.entity.TotalServiceItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.broadcast.dialog.ChargeCountDownView;
import com.cynorio.ui.activity.broadcast.inter.PlayStateBackListener;
import com.cynorio.ui.activity.broadcast.live.LiveInputBox;
import com.cynorio.ui.activity.broadcast.live.LiveMessageAdapter;
import com.cynorio.ui.activity.broadcast.live.LiveState;
import com.cynorio.ui.activity.broadcast.util.CloseStatus;
import com.cynorio.ui.activity.broadcast.util.SiBoEventUtil;
import com.cynorio.ui.activity.broadcast.util.SiboTimeUtil;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.LuckSpanValuseUtils;
import com.cynorio.util.ToastUtil;
import com.google.gson.Gson;
import com.im.bean.AttachLive;
import com.litesuits.common.utils.RandomUtil;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPresenter {
	private Context context;
	/**
	 * Runs the one-shot tasks scheduled by doTask; cancleTimer cancels it and sets it to null, and
	 * doTask creates a new one on its next call, because a cancelled Timer cannot take new tasks.
	 */
	private Timer timer = new Timer(); // 2,60,120,180,540,600
	private RelativeLayout audioTipLayout;
	private LinearLayout gameTip;
	private static final int AUDIO_TIP = 0;
	private static final int GAME_TIP = 1;
	private static final int GIFT_OR_GAME_THREE_DIALOG = 2;
	private static final int GIFT_OR_GAME_TEN_DIALOG = 3;
	private static final int GIFT_SPECIAL = 4;
	private static final int CLOSE_SIBO = 5;
	/**
	 * Set by startAudioTip once the microphone tip has been animated, so the delayed tip from the
	 * schedule is not shown again.
	 */
	private boolean hasAudioTip = false;
	private boolean hasGameTip = false;
	private SiboItem item;
	private LiveInputBox liveInputBox;
	private String livestreamid;
	private PlayStateBackListener listener;
	/**
	 * Holds the running slide-in and slide-out of the audio tip so a new tip can cancel the old
	 * one first.
	 */
	private AnimatorSet animSet = new AnimatorSet();
	private ChargeCountDownView chargeCountDownView;

	/**
	 * Built with no Looper argument, so messages are handled on the thread that constructed the
	 * presenter; timer tasks post here instead of touching views from their own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The context must be a BaseActivity, or this cast throws; once the activity is
			// finishing, late timer messages are dropped.
			if (((BaseActivity) context).isFinishing())
				return;
			switch (msg.what) {
			case AUDIO_TIP:
				tipAudio();
				break;
			case GAME_TIP:
				// The game tip is shown only while the input box is visible with every input panel
				// hidden; otherwise this message is dropped and no retry is scheduled.
				if (liveInputBox != null && liveInputBox.getVisibility() == View.VISIBLE
						&& liveInputBox.getCurrentInputState() == LiveState.STATE_ALL_HIDE)
					tipGame();
				break;
			case GIFT_OR_GAME_THREE_DIALOG:
			case GIFT_OR_GAME_TEN_DIALOG:
				// Marks that a countdown dialog has been shown, which showCountDownDialog and
				// dissCountDownDialog require before they act.
				isShowCountDownView = true;
				if (listener != null)
					listener.closeAllView();// 关闭所有键盘和各种布局
				String msgStr;
				if (msg.what == GIFT_OR_GAME_THREE_DIALOG)
					msgStr = "连线时间即将结束";
				else
					msgStr = "时间不短了，是否让播主休息一下？";
				// arg1 is the number of seconds the dialog counts down: 60 from a scheduled task,
				// or the seconds left until the end time when doTask runs after the dialog's time
				// point.
				chargeCountDownView.initValue(msgStr, msg.arg1, new ChargeCountDownView.OnBtnClickListener() {
					@Override
					public void onGiftClick() {
						if (listener != null)
							listener.sendGift();
					}

					@Override
					public void onGameClick() {
						if (listener != null)
							listener.playGame();
					}

					@Override
					public void onConnectClosse() {// 直接选择结束
						exitSiBo("5");// 时间到主动关闭
						SiBoEventUtil.doExitGuestSiBoEvent();
					}
				});
				chargeCountDownView.start();
				break;
			case GIFT_SPECIAL:
				getSiboSpecial();
				break;
			case CLOSE_SIBO:
				// Reached when an end time passes with no gift or game bought; it stops all timers
				// through exitSiBo before the close request is sent.
				exitSiBo(CloseStatus.NO_SPEND_CLOSE);// 时间到主动关闭
				SiBoEventUtil.doExitGuestSiBoEvent();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Timer countDownTimer = new Timer();
	/**
	 * Seconds already spent in the call; setData seeds it, and the countDownTimer task adds one
	 * each second.
	 */
	private int init_time = 0;
	/**
	 * True after the viewer has sent a gift or added a game in the current window; the countdown
	 * and end tasks read it on the timer thread.
	 */
	private boolean hasDoChargeProject = false;

	public PlayerPresenter(Context context, ChargeCountDownView chargeCountDownView, PlayStateBackListener listener) {
		this.context = context;
		this.chargeCountDownView = chargeCountDownView;
		this.listener = listener;
	}

	/**
	 * If init_time is null or not a number, the parse exception is caught and the previous count
	 * is kept, which is 0 on a new presenter.
	 */
	public void setData(String init_time, SiboItem item, String livestreamid) {
		try {
			this.init_time = Integer.parseInt(init_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.item = item;
		this.livestreamid = livestreamid;
	}

	public void setHasDoChargeProject(boolean hasDoChargeProject) {
		this.hasDoChargeProject = hasDoChargeProject;
		// When a purchase arrives, the open dialog is stopped and hidden before
		// isShowCountDownView is cleared, because dissCountDownDialog returns early once that flag
		// is false.
		if (hasDoChargeProject) {
			dissCountDownDialog(true);
			isShowCountDownView = false;
		}
	}

	public void init(RelativeLayout audioTipLayout, LinearLayout gameTip, LiveInputBox liveInputBox) {
		this.gameTip = gameTip;
		this.liveInputBox = liveInputBox;
		this.audioTipLayout = audioTipLayout;
	}

	public void startCountDown() {
		// cancleTimer sets the timer to null, so a restart after a cancel gets a new Timer.
		if (countDownTimer == null)
			countDownTimer = new Timer();
		countDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first run has no delay, so the count goes up at once and then every 1000 ms;
				// calling this twice without a cancel schedules a second task and the count then
				// rises twice per second.
				init_time++;
			}
		}, 0, 1 * 1000);
	}

	/**
	 * 按已连线的秒数安排定时任务：声音提示、游戏提示、2:00 和 9:00 的倒计时提示框、3:00 和 10:00 的结束连线，以及随机的特殊掉落
	 */
	public void doTask() {
		// Each delay is computed from init_time at the moment of the call, so call setData first;
		// calling doTask twice schedules every task twice.
		if (timer == null)
			timer = new Timer();
		// 声音提示
		if (init_time < SiboTimeUtil.Sibo_Audio_Tip_Time)
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(AUDIO_TIP);
				}
			}, (SiboTimeUtil.Sibo_Audio_Tip_Time - init_time) * 1000);
		// 游戏提示
		if (init_time < SiboTimeUtil.Sibo_Game_Tip_Time)
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(GAME_TIP);
				}
			}, (SiboTimeUtil.Sibo_Game_Tip_Time - init_time) * 1000);

		// 2:00,9:00 弹出倒计时提示框；已过时间点则立即弹出剩余秒数
		if (init_time < SiboTimeUtil.Sibo_First_By_Time) {
			// If 120 seconds have already passed but the first end time has not, the dialog opens
			// at once with the seconds left; at exactly 120 the else branch schedules it with zero
			// delay and a 60-second count. Example: init_time 30 gives a delay of 90 * 1000 ms.
			if (init_time > 120) {
				Message msg = handler.obtainMessage();
				msg.what = GIFT_OR_GAME_THREE_DIALOG;
				msg.arg1 = SiboTimeUtil.Sibo_First_By_Time - init_time;
				handler.sendMessage(msg);
			} else
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Checked when the task fires, so a purchase made before that second stops
						// the dialog.
						if (hasDoChargeProject)
							return;
						Message msg = handler.obtainMessage();
						msg.what = GIFT_OR_GAME_THREE_DIALOG;
						msg.arg1 = 60;
						handler.sendMessage(msg);
					}
				}, (120 - init_time) * 1000);
		}
		if (init_time < SiboTimeUtil.Sibo_Second_By_Time) {
			// Same rule for the second window at 540 seconds: init_time 500 schedules the dialog
			// 40 * 1000 ms later with a 60-second count.
			if (init_time > 540) {
				Message msg = handler.obtainMessage();
				msg.what = GIFT_OR_GAME_TEN_DIALOG;
				msg.arg1 = SiboTimeUtil.Sibo_Second_By_Time - init_time;
				handler.sendMessage(msg);
			} else
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (hasDoChargeProject)
							return;
						Message msg = handler.obtainMessage();
						msg.what = GIFT_OR_GAME_TEN_DIALOG;
						msg.arg1 = 60;
						handler.sendMessage(msg);
					}
				}, (540 - init_time) * 1000);
		}
		// 3:00,10:00 判断之前有没有送礼物或添加游戏
		if (init_time < SiboTimeUtil.Sibo_First_By_Time)
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// A purchase in the first window keeps the call going, but the flag is cleared
					// here, so the second end time needs a new purchase.
					if (!hasDoChargeProject)
						handler.sendEmptyMessage(CLOSE_SIBO);// 结束连线
					else
						setHasDoChargeProject(false);// 去除权限
				}
			}, (SiboTimeUtil.Sibo_First_By_Time - init_time) * 1000);
		if (init_time < SiboTimeUtil.Sibo_Second_By_Time)
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The second end task does not clear the flag, because no window follows it.
					if (!hasDoChargeProject)
						handler.sendEmptyMessage(CLOSE_SIBO);// 结束连线
				}
			}, (SiboTimeUtil.Sibo_Second_By_Time - init_time) * 1000);
		// 10-150秒内50%概率弹特殊掉落
		// 180-600秒内50%概率弹特殊掉落
		boolean isFirstSpecial = (int) (Math.random() * 2) == 1;
		boolean isSecondSpecial = (int) (Math.random() * 2) == 1;
		// One time is drawn in the 10 to 150 second range and one in the 180 to 600 second range,
		// both through RandomUtil.randomFrom_To.
		int firstSpecialTime = RandomUtil.randomFrom_To(1 * 10, 15 * 10);
		int secondSpecialTime = RandomUtil.randomFrom_To(3 * 60, 10 * 60);
		// Each flag is (int)(Math.random() * 2) == 1, so each drop happens with about even odds,
		// and only if its drawn second is still ahead. Example: init_time 100 and firstSpecialTime
		// 140 give a delay of 40 * 1000 ms.
		if (isFirstSpecial && init_time < firstSpecialTime) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(GIFT_SPECIAL);
				}
			}, (firstSpecialTime - init_time) * 1000);
		}
		if (isSecondSpecial && init_time < secondSpecialTime) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(GIFT_SPECIAL);
				}
			}, (secondSpecialTime - init_time) * 1000);
		}
	}

	/**
	 * 声音提示
	 */
	public void tipAudio() {
		// hasAudioTip is set only when startAudioTip runs, 2000 ms after this call, so two calls
		// in that gap both lead to an animation.
		if (hasAudioTip) // 如果提示过就不提示声音了
			return;
		if (audioTipLayout != null) {
			// The tip is delayed 2000 ms on the layout's own queue; nothing happens when init was
			// not called or was given a null layout.
			audioTipLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					startAudioTip(false);
				}
			}, 2000);
		}
	}

	/**
	 * 游戏提示 5秒后隐藏,内部条件不够直接不会显示
	 */
	public void tipGame() {
		// hasGameTip becomes true only when the tip is hidden 5000 ms later, so a repeat call
		// before then posts a second hide.
		if (hasGameTip) // 如果提示过就不提示游戏了
			return;
		if (gameTip != null) {
			gameTip.setVisibility(View.VISIBLE);
			gameTip.postDelayed(new Runnable() {

				@Override
				public void run() {
					hasGameTip = true;
					gameTip.setVisibility(View.GONE);
				}
			}, 5000);
		}
	}

	/**
	 * 滚动列表到最后
	 */
	public void notifyRecycleViewToEnd(RecyclerView rv, LiveMessageAdapter adapter) {
		// An empty adapter has no last index (count - 1 would be -1), so no scroll is done.
		if (adapter != null)
			if (adapter.getItemCount() > 0)
				rv.scrollToPosition(adapter.getItemCount() - 1);
	}

	public void getUserInfo(String dest) {
		HashMap<String, String> map = new HashMap<>();
		map.put("dest", dest);
		// The listener is set on the ApiByHTTP singleton; on success the response string is parsed
		// into the UserinfoForHttp singleton, and a parse error is only printed.
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

			@Override
			public void resultSuccess(String sr) {
				try {
					UserinfoForHttp.getInstance().getUserInfo(sr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void resultFailure() {
				ToastUtil.showToast(context, "查询失败，请稍后再试", 0);
			}
		}, "/cihimobile/userinfo1_5_9/view/", map, "POST", false);
	}

	public void getSiboSpecial() {
		try {
			JSONObject json = new JSONObject();
			// The request carries only the current user; all three result callbacks are empty, so
			// the outcome has no effect here.
			json.put("livehino", Api.getInstance().getUserName());
			CihiVolleyUtil.doPost("https://b.live-host.example/cihimobile/live/surprise/" + Api.getInstance().getUserName(), json,
					new JSONRequestCallback(200) {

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

	public void getLotteryService(String hino) {
		// Cleared before the request, so until a success arrives the lottery values stay empty,
		// and they also stay empty when the request fails.
		LuckSpanValuseUtils.getInstance().clear();
		try {
			JSONObject json = new JSONObject();
			json.put("type", "2");
			json.put("hino", hino);
			CihiVolleyUtil.doPost("https://b.live-host.example/cihimobile/live/services/" + Api.getInstance().getUserName(), json,
					new GsonRequestCallback<TotalServiceItem>(TotalServiceItem.class, 200) {

						@Override
						public void onSuccess(TotalServiceItem object) {
							super.onSuccess(object);
							// The data list is cast to ArrayList and given to LuckSpanValuseUtils
							// as the new values.
							ArrayList<ServiceItem> list = (ArrayList<ServiceItem>) object.getData();
							LuckSpanValuseUtils.getInstance().setValues(list);
						}

						@Override
						public void onError(int status, String message) {
							super.onError(status, message);
							ToastUtil.showToast(context, message, 0);
						}

						@Override
						public void onFailure(int code, String message) {
							super.onFailure(code, message);
							// A failure goes through onError, so the user sees the message as a
							// toast in both cases.
							onError(code, message);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送贴纸
	 *
	 * @param id
	 */
	public void sendStickers(String id) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("liveid", livestreamid);
			// Needs setData to have run: a null item throws here, the generic catch prints it, and
			// no request is sent.
			json.put("dest", item.getHino());
			CihiVolleyUtil.doPost("https://b.live-host.example/cihimobile/stickers/send/" + Api.getInstance().getUserName(), json,
					new JSONRequestCallback(200) {
						@Override
						public void onSuccess(JSONObject object) {
						}

						@Override
						public void onError(int status, String message) {
							super.onError(status, message);
							ToastUtil.show(message);
						}

						@Override
						public void onFailure(int code, String message) {
							super.onFailure(code, message);
							onError(code, message);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAudioTip(boolean isMute) {
		if (audioTipLayout == null)
			return;
		hasAudioTip = true;
		// Cancelling the old set fires its end listener, which clears the layout; doing this
		// before the new view is added keeps that listener from removing the new tip.
		if (animSet != null)
			animSet.cancel();
		audioTipLayout.removeAllViews();
		View audioTipView = LayoutInflater.from(context).inflate(R.layout.audio_tip_layout, null);
		TextView textTv = (TextView) audioTipView.findViewById(R.id.text);
		String textStr = "";
		if (isMute)
			textStr = "你的麦克风已关闭";
		else
			textStr = "你的麦克风已开启";
		textTv.setText(textStr);
		audioTipLayout.addView(audioTipView);
		int width = DisplayUtil.getWidth();
		int padding = DisplayUtil.dip2px(10);
		// Slides in from the right screen edge (translationX = screen width) to a 10 dp inset over
		// 1000 ms.
		ObjectAnimator inAnim = ObjectAnimator.ofFloat(audioTipView, "translationX", width, padding);
		inAnim.setDuration(1000);
		// Then waits 2000 ms and slides out to minus the screen width over 500 ms, so a tip is on
		// screen about 3.5 seconds before onAnimationEnd clears the layout.
		ObjectAnimator outAnim = ObjectAnimator.ofFloat(audioTipView, "translationX", padding, -width);
		outAnim.setDuration(500);
		animSet = new AnimatorSet();
		outAnim.setStartDelay(2000);
		animSet.play(outAnim).after(inAnim);
		animSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				audioTipLayout.removeAllViews();
			}
		});
		animSet.start();
	}

	/**
	 * Stops the second counter and every task doTask scheduled, and hides the countdown view; both
	 * timers are set to null so start methods can make new ones.
	 */
	public void cancleTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (chargeCountDownView != null)
			chargeCountDownView.setVisibility(View.GONE);
	}

	// 关闭后结束拨号
	public void destoryRtcEngine(RtcEngine mRtcEngine) {
		// Leaves the channel before destroying the engine; any exception from either call is
		// printed and not rethrown.
		if (mRtcEngine != null) {
			try {
				mRtcEngine.leaveChannel();
				RtcEngine.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeSibo(String status) {
		// Does nothing until setData has given a host item and a non-empty stream id; results of
		// the request are ignored.
		if (item != null && !TextUtils.isEmpty(livestreamid)) {
			try {
				AttachLive bean = new AttachLive();
				// fromhino is the signed-in user and livehino is the host from item, which marks
				// this as the viewer's close.
				bean.setType("close").setId(livestreamid).setFromhino(Api.getInstance().getUserName())
						.setLivehino(item.getHino()).setClosestatus(status);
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
	}

	/**
	 * Once set it is never cleared, so only the first exit per presenter stops the timers and
	 * reports a close.
	 */
	private boolean hasexitSiBo = false;

	public void exitSiBo(String statusCode) {
		if (hasexitSiBo)
			return;
		hasexitSiBo = true;
		// Timers are stopped before the request so no pending end task can trigger a second close
		// path.
		cancleTimer();
		// An empty or null status stops the timers without telling the server.
		if (!TextUtils.isEmpty(statusCode))
			closeSibo(statusCode);
	}

	/**
	 * Set by the handler when a countdown dialog first opens and cleared by
	 * setHasDoChargeProject(true).
	 */
	private boolean isShowCountDownView = false;

	/**
	 * 显示倒计时提示弹出框 定时任务消息队列
	 */
	public void showCountDownDialog() {
		if (!isShowCountDownView)// 之前没有弹出过倒计时弹出框
			return;
		// Shows the view again with whatever state its countdown had, and does not restart it.
		chargeCountDownView.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消倒计时提示弹出框 添加礼物或或游戏
	 */
	public void dissCountDownDialog(boolean isAdd) {
		if (!isShowCountDownView)// 之前没有弹出过倒计时弹出框
			return;
		// isAdd true means a purchase was made, so the countdown is stopped as well as hidden;
		// false only hides it so showCountDownDialog can bring it back.
		if (isAdd)
			chargeCountDownView.stop();
		chargeCountDownView.setVisibility(View.GONE);
	}
}
