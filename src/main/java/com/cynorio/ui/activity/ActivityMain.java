/*
 * Runs the five-tab main screen and routes app-wide signals into it. onCreate builds the pager
 * from the presenter's adapter, registers an in-app receiver for refresh and keyboard-close
 * actions, starts the config and user requests, and then handles the launching intent. onResume
 * and onNewIntent repeat the notification routing, so a push tapped while the app runs opens once
 * this screen is shown. The message-tab badge is recomputed from local database counts plus the IM
 * total on unread events, refresh broadcasts and resumes. A live-call request goes through the
 * presenter's popup, a camera and microphone permission check, and then prepareConnect, with the
 * chosen host kept in two fields between those steps.
 */
package com.cynorio.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.InitEvent;
import com.cynorio.event.LuckDrawEvent;
import com.cynorio.event.MoveToNearBroadcastEvent;
import com.cynorio.event.SiboPopUpdateEvent;
import com.cynorio.event.SiboPopWindowEvent;
import com.cynorio.globalstate.GlobalRequest;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.push.NotifyUrlDetailActivity;
import com.cynorio.receiver.ClickReceiver;
import com.cynorio.ui.activity.broadcast.BroadcastDetailActivity;
import com.cynorio.ui.activity.broadcast.sibo.SiboValueUtil;
import com.cynorio.ui.activity.presenter.ActivityMainPresenter;
import com.cynorio.ui.activity.presenter.MainPresenter;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.ui.widget.NotifyType;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.viewpagerindicator.indicator.Indicator;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.NotificationUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;
import com.google.gson.Gson;
import com.im.bean.AttachLive;
import com.im.event.UnreadEvent;
import com.im.manager.LiveManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 主页：私播、广播、商城、消息、我的五个标签页。
 * 负责未读数角标、主页消息码（见 MainPresenter）、通知跳转和私播连线弹窗。
 */
@RuntimePermissions
public class ActivityMain extends BaseActivityCompat<MainPresenter> implements MainPresenter.MainView {

    /**
     * Tab indices equal pager positions and also index tabBadges; startChangePage ignores any
     * value outside 0..4.
     */
    public static final int TAB_SIBO = 0;
    public static final int TAB_BROADCAST = 1;
    public static final int TAB_SHOP = 2;
    public static final int TAB_MSG = 3;
    public static final int TAB_MINE = 4;

    private IndicatorViewPager indicatorViewPager;
    private ViewPager viewPager;
    /**
     * Filled by getTabItemLayout as each tab is inflated; only the TAB_MSG entry is read, and it
     * stays null until that tab exists, so updateTabFlagNumber returns early before then.
     */
    private final TextView[] tabBadges = new TextView[5];
    /**
     * Handles the live-call popup, coupon and prize dialogs and the connection, while mPresenter
     * supplies the pager adapter, update check and init work.
     */
    private ActivityMainPresenter mainPresenter;

    /**
     * 连线弹窗中等待权限结果的主播
     */
    private LiverStateItem applyLiverState;
    /**
     * Set together with applyLiverState in showSiboPop's callback and read by doSiBoApply once
     * permissions are granted; the item may be null.
     */
    private SiboItem applySiboItem;

    /**
     * Registered in onCreate and unregistered in onDestroy; an intent with no action is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "action.RefreshMain":
                    // 登录模式变化：刷新角标和消息列表
                    updateTabFlagNumber();
                    // The handler exists only while the message screen has set it, so the
                    // total-message refresh is posted only when it is present.
                    if (MessageTask.getInstance().getMsgRemindHandler() != null) {
                        MessageTask.getInstance().getMsgRemindHandler().sendEmptyMessage(What.TOTALMSGUI);
                    }
                    // Guest modes skip the config refetch; only the normal login mode requests it
                    // again.
                    if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
                        fetchConfig();
                    }
                    break;
                case "action.closeMenu":
                    IMEUtil.closeIME(ActivityMain.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 主页自身就是回退目标，不需要 protectApp
        CihiApp.STARTUPSTATE = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainPresenter = new ActivityMainPresenter(this);
        initView();
        // onDestroy clears this handler only if it is still this activity's, so a newer main
        // activity's handler is left in place.
        MessageTask.getInstance().setUnreadMsgHandler(getHandler());

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.RefreshMain");
        filter.addAction("action.closeMenu");
        // Android 13 起动态注册的广播需声明是否对外导出；这两个广播只在应用内发送
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Runs before handleIntent so the pager and presenter exist when a notification switches
        // tabs.
        initData();
        handleIntent(getIntent());
    }

    @Override
    protected MainPresenter onCreatePresenter() {
        return new MainPresenter(this) {
        };
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);
        // 五个标签页都保留，切换时不重建
        viewPager.setOffscreenPageLimit(4);
        Indicator indicator = (Indicator) findViewById(R.id.mainIndicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(mPresenter.getFragmentPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void initData() {
        // fetchConfig runs in every login mode here, the login key and own-info requests only in
        // normal mode, and the badge is refreshed last.
        mPresenter.checkUpdate();
        mPresenter.doInitWork();
        SiboValueUtil.getInstance().initSiBoValue();
        fetchConfig();
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
            GlobalRequest.getLoginPointKey();
            GlobalRequest.getOwnUserInfo();
        }
        updateTabFlagNumber();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent returns this newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTabFlagNumber();
        // 运行中点击的推送：启动页随即关闭，回到主页后按类型打开
        if (ClickReceiver.fromClickReceiver) {
            // Passing null skips the message-tab extra check and only consumes the stored push.
            handleIntent(null);
        }
        // 不在前台时收到的抽奖提醒
        if (GlobalVariable.luckDrawEvent != null) {
            // showLuckDraw clears the global only when the app is in the foreground; otherwise the
            // event stays for the next resume.
            showLuckDraw(GlobalVariable.luckDrawEvent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        if (MessageTask.getInstance().getUnreadHandler() == getHandler()) {
            MessageTask.getInstance().setUnreadMsgHandler(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 返回键只退到后台，保持IM在线
        moveTaskToBack(true);
    }

    /**
     * 通知栏点击：新消息跳到消息页，推送按类型打开对应页面。
     */
    private void handleIntent(Intent intent) {
        // An extra of 1 opens the message tab; this is independent of the push routing below, and
        // both can happen for one intent.
        if (intent != null && intent.getIntExtra(NotificationUtil.MSGNOTIFICATION, 0) == 1) {
            startChangePage(TAB_MSG);
        }
        if (!ClickReceiver.fromClickReceiver) {
            return;
        }
        // The flag, type and data are reset before dispatch, so the same push is not opened again
        // on the next resume or new intent.
        ClickReceiver.fromClickReceiver = false;
        NotifyType type = Api.getInstance().getNotifyType();
        String data = Api.getInstance().getNotifyDate();
        Api.getInstance().setNotifyType(NotifyType.NORMAL);
        Api.getInstance().setNotifyDate(null);
        switch (type) {
            case NOTIFY_GOOD_DETAIL: {
                Intent it = new Intent(this, ShopGoodActivity.class);
                it.putExtra("goodId", data);
                startActivity(it);
                break;
            }
            case NOTIFY_GOOD_URL: {
                Intent it = new Intent(this, NotifyUrlDetailActivity.class);
                it.putExtra("url", data);
                startActivity(it);
                break;
            }
            case NOTIDY_NEWPERSON:
                startChangePage(TAB_BROADCAST);
                break;
            case NOTIFY_SAYHELLO: {
                Intent it = new Intent(this, ProfileActivity.class);
                it.putExtra("HiNum", data);
                startActivity(it);
                break;
            }
            case NOTIFY_BROADCAST_INFO:
                // A push without an aid opens nothing.
                if (!TextUtils.isEmpty(data)) {
                    startActivity(BroadcastDetailActivity.createIntentByAid(this, data));
                }
                break;
            case NOTIFY_FRIENDS:
            case NOTIDY_GOLD:
            case NOTIDY_SUPERPROPS:
                // These three types share one branch; NotifyType.getToClass picks the screen for
                // each.
                startActivity(new Intent(this, NotifyType.getToClass(type)));
                break;
            case NOTIFY_SIBO_APPLY:
                // 私播申请：重新交给 LiveManager 处理，BaseActivity 收到 LiveEvent 后打开接听页
                repostLiveApply(data);
                break;
            default:
                break;
        }
    }

    /**
     * data must be JSON whose "data" object parses to an AttachLive, e.g.
     * {"data":{...,"type":...}}; empty data, a missing object or an empty type returns silently,
     * and malformed JSON is only logged.
     */
    private void repostLiveApply(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject live = object.optJSONObject("data");
            if (live == null) {
                return;
            }
            AttachLive attachLive = new Gson().fromJson(live.toString(), AttachLive.class);
            if (attachLive != null && !TextUtils.isEmpty(attachLive.getType())) {
                new LiveManager().parse(attachLive.getFrom(), attachLive);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取应用配置，按下表把各项写入 SharedPreferences。
     */
    private void fetchConfig() {
        // Posts to the config endpoint with no parameters. The map below turns response keys into
        // preference keys, e.g. "backimg" is stored as "config_backimg", while the last three keep
        // their names.
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    HashMap<String, String> keys = new HashMap<>();
                    keys.put("backimg", "config_backimg");
                    keys.put("introduction_video", "config_introduction_video");
                    keys.put("mallcs", "config_mallcs");
                    keys.put("tipvalue", "config_tipvalue");
                    keys.put("customerservicephone", "customerservicephone");
                    keys.put("live_play_game", "live_play_game");
                    keys.put("live_public_saleset", "live_public_saleset");
                    for (String key : keys.keySet()) {
                        // 只写入返回中存在的键，缺少的保留上次的值
                        if (res.has(key)) {
                            SPUtil.getInstance().setStringPreferences(keys.get(key), res.optString(key));
                        }
                    }
                    // Runs again after the write, since initData already called it before any
                    // response arrived.
                    SiboValueUtil.getInstance().initSiBoValue();
                    if (res.has("backimg")) {
                        // The background image URL is broadcast only when the response carries it.
                        EventBus.getDefault().post(new InitEvent().setUrl(res.optString("backimg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFailure() {
            }
        }, "/cihimobile/config1_5_7/view/", new HashMap<String, String>(), "POST");
    }

    @Override
    public void updateTabFlagNumber() {
        // Sums the three database counts and the IM total, each clamped to at least 0; e.g. 3 + 2
        // + 0 + 120 = 125 shows "99+". Guest modes leave count at 0, so the badge hides.
        int count = 0;
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
            count += Math.max(0, DatabaseUtil.getUnreadMsgNumById(DatabaseUtil.UNREAD_REPLY, 0));
            count += Math.max(0, DatabaseUtil.getUnreadMsgNumById(DatabaseUtil.UNREAD_PRAISE, 3));
            count += Math.max(0, DatabaseUtil.getUnreadMsgNumById(DatabaseUtil.UNREAD_GROUPSTATE, 4));
            count += Math.max(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
        }
        TextView badge = tabBadges[TAB_MSG];
        if (badge == null) {
            return;
        }
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void startChangePage(int pageIndex) {
        // The bound is tabBadges.length (5), so only real tab indices switch, and the switch is
        // instant with no scroll animation.
        if (indicatorViewPager != null && pageIndex >= 0 && pageIndex < tabBadges.length) {
            indicatorViewPager.setCurrentItem(pageIndex, false);
        }
    }

    @Override
    public View getTabItemLayout(int position, ViewGroup container) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_main_tab, container, false);
        // Re-inflating a tab replaces the stored badge for that position.
        tabBadges[position] = (TextView) view.findViewById(R.id.tabBadge);
        // 只有“消息”标签显示未读数
        tabBadges[position].setVisibility(View.GONE);
        return view;
    }

    /**
     * 未读数变化（私信 550、赞 561、提醒 558、群组动态 563）
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUnreadChanged(UnreadEvent event) {
        updateTabFlagNumber();
    }

    /**
     * 私播卡片点击“私播连线”，弹出连线选项
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void showSiboPop(SiboPopWindowEvent event) {
        // A liver state is required; the item may be null and is passed on as is.
        if (event == null || event.getLiverStateItem() == null) {
            return;
        }
        final SiboItem siboItem = event.getItem();
        // When the user picks an option, the callback stores the choice and calls the generated
        // dispatcher, which runs doSiBoApply at once if both permissions are held, otherwise shows
        // the rationale or requests them.
        mainPresenter.showSiboApply(event.getLiverStateItem(), liverStateItem -> {
            applyLiverState = liverStateItem;
            applySiboItem = siboItem;
            ActivityMainPermissionsDispatcher.doSiBoApplyWithPermissionCheck(ActivityMain.this);
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateSiboPop(SiboPopUpdateEvent event) {
        if (event != null && event.getItem() != null) {
            // Forwards the updated item to the presenter's popup; events without an item are
            // ignored.
            mainPresenter.updateSiboApply(event.getItem());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onLuckDraw(LuckDrawEvent event) {
        showLuckDraw(event);
    }

    private void showLuckDraw(LuckDrawEvent event) {
        // When not in the foreground nothing is cleared, so a stored GlobalVariable.luckDrawEvent
        // waits for onResume.
        if (event == null || !NotificationUtil.isAppOnForeground()) {
            return;
        }
        GlobalVariable.luckDrawEvent = null;
        // "ticket" shows the coupon dialog and "haibei" the prize dialog; any other type is
        // dropped after the global is cleared.
        if (TextUtils.equals(event.getType(), "ticket")) {
            mainPresenter.showCoupon(event);
        } else if (TextUtils.equals(event.getType(), "haibei")) {
            mainPresenter.showLuckPrice(event);
        }
    }

    /**
     * 发布广播后切换到附近的广播
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void moveToNearBroadcast(MoveToNearBroadcastEvent event) {
        startChangePage(TAB_BROADCAST);
    }

    /**
     * Reached only after both permissions are granted; returns if no host was stored.
     */
    @NeedsPermission({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doSiBoApply() {
        if (applyLiverState == null) {
            return;
        }
        mainPresenter.prepareConnect(this, applyLiverState, applySiboItem);
    }

    @OnShowRationale({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doSiBoApplyShow(final PermissionRequest request) {
        new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                request.proceed();
            }

            @Override
            public void onCancel() {
                request.cancel();
            }
        }, "权限申请", "私播连线需要使用相机和麦克风", "取消", "确定").show();
    }

    @OnNeverAskAgain({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doSiBoApplyNever() {
        // Both buttons only close the dialog; the permissions must be changed in system settings.
        new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
            }

            @Override
            public void onCancel() {
            }
        }, "权限申请", "相机或麦克风权限被禁止，请在系统设置中开启后再连线", "取消", "确定").show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the generated dispatcher, which then runs doSiBoApply or the
        // never-ask handler.
        ActivityMainPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
