/*
 * Runs the timing, server reporting and shutdown of a live "sibo" session for the activity passed
 * in as context. startTimer drives everything: a Timer thread counts seconds and schedules
 * deadline and surprise-gift tasks, and a Handler hands each event back to run updateUI,
 * getSiboSpecial or exitSibo. setEvent must be called before sendAcceptInLiving or closeSibo have
 * anything to send. exitSibo and setExit end the session once: they cancel the timer, optionally
 * report the close status, post a recording event and finish the activity.
 */
package com.cynorio.ui.activity.broadcast.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.WalletManager;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.SiBoRecordCloseSiBoAndShareEvent;
import com.cynorio.event.SiBoRecordEvent;
import com.cynorio.instance.RecordServiceUtil;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.broadcast.live.LiveMessageAdapter;
import com.cynorio.ui.activity.broadcast.util.CloseStatus;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.DateUtil;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;
import com.google.gson.Gson;
import com.im.IMSend;
import com.im.bean.AttachLive;
import com.litesuits.common.utils.RandomUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import de.greenrobot.event.EventBus;

import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCameraPresenter {
    private Context context;
    private Timer timer = new Timer();
    /**
     * Seconds elapsed since startTimer, incremented by the Timer thread and read on the handler's
     * thread for display and by setGift_or_game_visible.
     */
    private int serviceLength = 0;
    private TextView time;
    private LiveEvent event;
    /**
     * True while a gift box or game wheel is counted as showing; it stops the timed auto-close
     * tasks from closing the session.
     */
    private boolean gift_or_game_visible = false;
    private static final int UPDATE_UI = 1;
    private static final int GIFT_SPECIAL = 2;
    private static final int CLOSE_SIBO = 3;
    /**
     * Set by setExit so that exitSibo acts only on its first call, even when several CLOSE_SIBO
     * messages or failures arrive.
     */
    private boolean hasExitSibo = false;
    /**
     * Number of times setGift_or_game_visible(true) has been called; only a count above 1 can
     * clear hasCloseInTen.
     */
    private int addProfitCount = 0;
    /**
     * While true, a false call to setGift_or_game_visible clears the visibility flag; once false,
     * the flag stays set and the 610-second close is skipped.
     */
    private boolean hasCloseInTen = true;
    private CihiAlertDialog mDialog;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter; Timer tasks post here instead of touching views or the activity from
     * the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // serviceLength is in seconds, so one message per tick keeps the label in step
                    // with the count.
                    time.setText(DateUtil.secToTime(serviceLength));
                    break;
                case GIFT_SPECIAL:
                    getSiboSpecial();
                    break;
                case CLOSE_SIBO:
                    exitSibo(CloseStatus.NO_SPEND_CLOSE);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public LiveCameraPresenter(Context mContext) {
        this.context = mContext;
    }

    public int getServiceLength() {
        return serviceLength;
    }

    public void setGift_or_game_visible(boolean gift_or_game_visible) {
        if (gift_or_game_visible) {
            addProfitCount++;
            this.gift_or_game_visible = gift_or_game_visible;
            // 3 * 60 - 5 is 175 seconds. Example: a first call at 60 s leaves hasCloseInTen true,
            // and a second call at 200 s (count 2, 200 >= 175) sets it false.
            if (serviceLength >= 3 * 60 - 5 && addProfitCount > 1) {
                hasCloseInTen = false;
            }
        } else {
            // When hasCloseInTen is false, the false value is ignored and the flag stays true.
            if (hasCloseInTen) {
                this.gift_or_game_visible = gift_or_game_visible;
            }
        }
    }

    public void setEvent(LiveEvent mEvent) {
        this.event = mEvent;
    }

    /**
     * 开启定时器
     *
     * @param mTime 显示时长的控件
     */
    public void startTimer(TextView mTime) {
        this.time = mTime;

        // cancleTimer nulls the field, so a later start gets a fresh Timer instead of reusing a
        // cancelled one.
        if (timer == null) {
            timer = new Timer();
        }

        // Fires immediately and then every 1000 ms, so the first tick shows 1 second right away.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ++serviceLength;
                handler.sendEmptyMessage(UPDATE_UI);
            }
        }, 0, 1000);

        // At 190 seconds the session closes unless a gift or game is showing; if one is, the flag
        // is cleared (when hasCloseInTen allows) so the 610-second task can still close it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (gift_or_game_visible) {
                    //如果存在游戏转盘和送礼盒就不会处理倒计时
                    setGift_or_game_visible(false);
                } else {
                    handler.sendEmptyMessage(CLOSE_SIBO);
                }
            }
        }, (3 * 60 + 10) * 1000);

        // At 610 seconds the session closes only if the flag is false. With the 60 s / 200 s
        // example above, the flag stays true and this close is skipped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!gift_or_game_visible) {
                    handler.sendEmptyMessage(CLOSE_SIBO);
                }
            }
        }, (10 * 60 + 10) * 1000);

        // (int) (Math.random() * 2) yields 0 or 1, so each surprise-gift request is scheduled with
        // about even odds.
        int firstSpecialChance = (int) (Math.random() * 2);
        int secondSpecialChance = (int) (Math.random() * 2);

        if (firstSpecialChance == 1) {
            // The first surprise falls between 10 and 150 seconds, and the second between 180 and
            // 600, so the two never overlap.
            int firstDelay = RandomUtil.randomFrom_To(10, 150);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(GIFT_SPECIAL);
                }
            }, firstDelay * 1000);
        }

        if (secondSpecialChance == 1) {
            int secondDelay = RandomUtil.randomFrom_To(180, 600);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(GIFT_SPECIAL);
                }
            }, secondDelay * 1000);
        }
    }

    /**
     * 接听后推送给对方
     */
    public void sendAcceptInLiving() {
        AttachLive live = new AttachLive();
        // The channel is built as "to-from" from the event, and init_time is the elapsed seconds
        // as a string, so the other side learns how long the session has run.
        live.setType("accept")
                .setId(event.getLivestreamid())
                .setChannel(event.getTo() + "-" + event.getFrom())
                .setInit_time(serviceLength + "")
                .setLivehino(Api.getInstance().getUserName())
                .setFromhino(event.getFrom());

        IMSend.getInstance().sendCustomMessage(event.getFrom(),
                SessionTypeEnum.P2P, "", live, "live",
                false, false, true);

    }

    /**
     * 开启直播
     */
    public void startLiving(final LiveEvent mEvent, final RtcEngine mRtcEngine) {

        try {
            AttachLive live = new AttachLive();
            // The AttachLive object is turned into JSON by Gson, so only the fields set here are
            // sent in the start request.
            live.setId(mEvent.getLivestreamid())
                    .setLivehino(Api.getInstance().getUserName())
                    .setFromhino(mEvent.getFrom());

            final String url = "https://api.example/mobile/live1_6_0/livingstart/" + Api.getInstance().getUserName();

            JSONObject jsonObject = new JSONObject(new Gson().toJson(live));

            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject object) {
                    // On success the recording start moment is reset to its default, and the
                    // RtcEngine is handed to recording listeners through EventBus.
                    RecordServiceUtil.getInstance().setStartSrMemont(RecordServiceUtil.STARTSRMEMONT_DEFULT);
                    EventBus.getDefault().post(new SiBoRecordEvent().setRtcEngine(mRtcEngine));
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtil.show(msg);
                    // An empty status makes setExit skip closeSibo, so a failed start ends the
                    // session without reporting a close.
                    exitSibo("");
                }

                @Override
                public void onError(int errorCode, String msg) {
                    ToastUtil.show(msg);
                    exitSibo("");
                }
            });

        } catch (Exception e) {
            // Any exception from building the JSON or posting is only printed; the session is then
            // neither started nor exited.
            e.printStackTrace();
        }
    }

    /**
     * recycleview跳到尾部
     *
     * @param rv      recycleview
     * @param adapter adapter
     */
    public void notifyRecycleViewToEnd(RecyclerView rv, LiveMessageAdapter adapter) {
        // A null or empty adapter is skipped, which avoids calling scrollToPosition(-1) on an
        // empty list.
        if (null != adapter && adapter.getItemCount() > 0) {
            rv.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 获取贝壳数量
     */
    public void getShellCount() {
        WalletManager.getInstance().getCount(WalletManager.AssetType.Shell, true, new WalletManager.OnGetListener() {
            @Override
            public void onGot(Object count) {
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    /**
     * 查询主播信息
     */
    public void getUserInfo(String dest) {
        HashMap<String, String> param = new HashMap<>();
        param.put("dest", dest);
        // The callback parses the raw response through UserinfoForHttp; a parse error is only
        // printed, and a request failure shows a toast.
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            public void resultSuccess(String data) {
                try {
                    UserinfoForHttp.getInstance().getUserInfo(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            public void resultFailure() {
                ToastUtil.showToast(context, "查询失败，请稍后再试", 0);
            }
        }, "/cihimobile/userinfo1_5_9/view/", param, "POST", false);
    }

    /**
     * 特殊送礼物推送
     */
    public void getSiboSpecial() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("livehino", Api.getInstance().getUserName());

            // Called from the handler on GIFT_SPECIAL, so each scheduled surprise sends one
            // request naming the current user.
            final String url = "https://api.example/mobile/live/surprise/" + Api.getInstance().getUserName();

            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject object) {

                }

                @Override
                public void onFailure(int errorCode, String msg) {

                }

                @Override
                public void onError(int errorCode, String msg) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁SDK
     */

    public void destoryRtcEngine(RtcEngine mRtcEngine) {
        if (mRtcEngine != null) {
            try {
                // Leaves the channel before destroying the shared static engine; a null engine
                // skips both steps, and exceptions are swallowed.
                mRtcEngine.leaveChannel();
                RtcEngine.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消计时器
     */
    public void cancleTimer() {
        if (timer != null) {
            // A cancelled Timer drops all pending tasks, including deadlines and surprises not yet
            // run, and cannot be scheduled again.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 向服务器上报私播关闭
     *
     * @param closeStatus 关闭状态
     */
    public void closeSibo(String closeStatus) {
        try {
            // Without an event there is nothing to identify the stream, so no close request is
            // sent.
            if (null != event) {
                AttachLive live = new AttachLive();
                live.setType("close")
                        .setId(event.getLivestreamid())
                        .setFromhino(event.getFrom())
                        .setLivehino(Api.getInstance().getUserName())
                        .setClosestatus(closeStatus);

                final String url = "https://api.example/mobile/live/livingclose/" + Api.getInstance().getUserName();
                JSONObject jsonObject = new JSONObject(new Gson().toJson(live));

                CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback(200) {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitSibo(final String Status) {

        if (hasExitSibo) {
            return;
        }
        Log.d("ceshi", "私播录制关闭处理：RecordServiceUtil.getInstance().getStartSrMemont() = " + RecordServiceUtil.getInstance().getStartSrMemont());

        // If recording has already started, listeners receive the close-and-share event; otherwise
        // they receive a plain SiBoRecordEvent. Both paths then run setExit.
        if (RecordServiceUtil.getInstance().getStartSrMemont() == RecordServiceUtil.STARTSRMEMONT_ED) {
            EventBus.getDefault().post(new SiBoRecordCloseSiBoAndShareEvent());
            setExit(Status);
        } else {
            EventBus.getDefault().post(new SiBoRecordEvent());
            setExit(Status);
        }
    }

    private void setExit(String Status) {
        // The flag is set before the timer is cancelled and the activity finishes, so tasks or
        // callbacks that arrive later return early in exitSibo.
        hasExitSibo = true;
        cancleTimer();
        if (!TextUtils.isEmpty(Status)) {
            closeSibo(Status);
        }
        // The context is cast to BaseActivity, so the presenter must be created with a
        // BaseActivity or this throws ClassCastException.
        ToastUtil.show("私播已结束");
        ((BaseActivity) context).finish();
        ((BaseActivity) context).overridePendingTransition(R.anim.anim_none, R.anim.hold_to_top);
    }

}
