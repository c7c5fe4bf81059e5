/*
 * Runs the guest side of a private live connection to one host, offering connect, booking or VIP
 * sign-up depending on the host's state and the viewer's VIP status. Host state comes from the
 * arguments or from the presenter callback, which updates the item, works out the shell price,
 * redraws the view and resumes a waiting request. The ok button runs doVideo behind a camera and
 * microphone check; in the connecting case doVideo sets the shared requesting flag, starts a
 * timeout Timer and sends an apply, either as an IM message for a reconnect or as an HTTP post
 * after a balance check. LiveEvents from the host that carry the matching livestreamid settle the
 * outcome: accept posts a UI state that opens the player, while refuse and close reset the view
 * through cancelConnect.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.common.WalletManager;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.SiBoGuestUiState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.dialog.LiveReConnectDialog;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.presenter.SiboGuestPreparePresenter;
import com.cynorio.ui.activity.broadcast.sibo.LiverOkState;
import com.cynorio.ui.activity.broadcast.sibo.SiboValueUtil;
import com.cynorio.ui.activity.broadcast.sibo.util.SiboMediaPlayer;
import com.cynorio.ui.activity.broadcast.util.CloseStatus;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.im.IMSend;
import com.im.bean.AttachLive;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permissions library generates SiBoGuestFragmentPermissionsDispatcher from these annotations,
 * and onClick uses it to wrap doVideo in the camera and audio check.
 */
@RuntimePermissions
public class SiBoGuestFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys: both factories store the item under SIBOITEM, and only the two-argument
     * factory also stores a host state under LIVERSTATE.
     */
    private static final String SIBOITEM = "siboitem";
    private static final String LIVERSTATE = "liverState";
    @ViewInject(R.id.tip)
    TextView     tip;
    @ViewInject(R.id.avater)
    SimpleDraweeView    avater;

    @ViewInject(R.id.loadingLayout)
    RelativeLayout      loadingLayout;
    @ViewInject(R.id.prepareLayout)
    LinearLayout  prepareLayout;
    @ViewInject(R.id.bottom_img)
    ImageView     imageView;
    @ViewInject(R.id.cancle)
    Button        cancle;
    @ViewInject(R.id.ok)
    Button        ok;
    @ViewInject(R.id.btnReject)
    Button        btnReject;
    @ViewInject(R.id.out_time_tip)
    TextView      out_time_tip;
    @ViewInject(R.id.vip)
    ImageView     vip;
    @ViewInject(R.id.down)
    TextView      down;
    @ViewInject(R.id.downTip)
    TextView      downTip;
    @ViewInject(R.id.name)
    TextView      name;


    /**
     * Id of the current request, empty until prepareConnect (host's id on reconnect) or
     * startConnect (fresh UUID) sets it; accept, refuse and close events carrying any other id are
     * dropped.
     */
    private String         livestreamid  = "";
    private SiboItem       item;
    /**
     * Price in shells. It stays 7 when the sale-set list is empty, becomes 0 for a reconnect in
     * the presenter callback, and is deducted locally on accept only when reconnect is "0".
     */
    private int            needShellCount = 7;
    /**
     * Set by initView and read by doVideo to choose between requesting, booking and opening the
     * VIP page.
     */
    private LiverOkState   liverOkState  = LiverOkState.CONNECTING;
    /**
     * isAccept and isClose are set once by the matching events; both disable the reject button,
     * accept is ignored after a close, and isAccept makes onBackPressed do nothing.
     */
    private boolean        isAccept      = false;
    private boolean        isClose       = false;
    private SiboGuestPreparePresenter presenter;
    private LiverStateItem liverState;
    /**
     * Every restart builds a new Timer because a cancelled java.util.Timer cannot schedule tasks
     * again; cancelConnect and onDestroy cancel it.
     */
    private Timer timer = new Timer();
    /**
     * Filled in initData from the IM friend service; when true the ok button only shows a toast.
     */
    private boolean inBlack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.siboguestfragment, container, false);
        ViewUtils.inject(this, view);
        return view;
    }


    /**
     * Without a host state, initData asks the presenter to fetch it, and the callback in
     * onViewCreated finishes the setup.
     */
    public static SiBoGuestFragment newInstance(SiboItem item) {

        SiBoGuestFragment fragment = new SiBoGuestFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(SIBOITEM, item);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * With a host state already supplied, initData calls doVideo directly instead of fetching the
     * state.
     */
    public static SiBoGuestFragment newInstance(LiverStateItem liverState, SiboItem item) {

        SiBoGuestFragment fragment = new SiBoGuestFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(LIVERSTATE, liverState);
        bundle.putParcelable(SIBOITEM, item);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Callback for a fetched host state: status, type and price are copied into item before
        // initView so the drawn view matches the new state.
        presenter = new SiboGuestPreparePresenter(getActivity(), state -> {
            liverState = state;
            item.setStatus(liverState.getStatus());
            item.setType(liverState.getType());
            item.setLivePrice(liverState.getLivePrice());

            initView();

            // A reconnect costs nothing. Otherwise the host's own price wins, else the sale-set
            // entry at type - 1 is used (type 2 reads index 1); with no sale sets the earlier
            // value is kept.
            if (TextUtils.equals(liverState.getReconnect(), "1")) {
                needShellCount = 0;
            } else {
                int type = Integer.parseInt(liverState.getType());
                if (!ArrayUtils.isEmpty(SiboValueUtil.getInstance().getSiboSalesets())) {
                    if (!TextUtils.isEmpty(liverState.getLivePrice())) {
                        needShellCount = Integer.parseInt(liverState.getLivePrice());
                    } else {
                        needShellCount = Integer.parseInt(SiboValueUtil.getInstance().getSiboSalesets().get(type - 1).getValue());
                    }
                }
            }

            // If ok was pressed before any state existed, doVideo only set the requesting flag and
            // timer and skipped prepareConnect; this call sends that waiting request now.
            if (liverState != null && LiveRequestUtil.getInstance().isRequesting()) {
                prepareConnect();
            }
        });

        // Read after the presenter is built, but before any state can arrive, so the callback
        // above finds item set.
        item = (SiboItem) getArguments().getParcelable(SIBOITEM);
        liverState = getArguments().getParcelable(LIVERSTATE);

        initView();

        initEvent();

        initData();
    }

    /**
     * Does nothing until both item and host state exist. A type 3 host viewed by a non-VIP gives
     * BECOMEVIP; otherwise status "1" gives CONNECTING with the price text, "0" (off duty) and "2"
     * (busy) give SUBSCRIBE, and any other status leaves liverOkState unchanged.
     */
    protected void initView() {
        if (item != null && liverState != null) {

            vip.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            down.setVisibility(View.GONE);
            downTip.setVisibility(View.GONE);

            FaceConvertUtil.setTextKeepEmoji(name, item.getNickname());

            if (!TextUtils.isEmpty(liverState.getType())) {
                if (Integer.parseInt(liverState.getType()) == 3) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }
            }
            int type = Integer.parseInt(liverState.getType());

            String vipEnd = SPUtil.getInstance().getOwnerVipEndTime();
            if (type == 3 && !BroadcastUtil.isVip(vipEnd)) {
                liverOkState = LiverOkState.BECOMEVIP;
                tip.setVisibility(View.VISIBLE);
                tip.setText("该播主为会员专区播主，成为会员即\n可连线");
                ok.setText("成为会员");
                cancle.setText("再看看其他播主");
            } else {

                String status = liverState.getStatus();
                switch (status) {
                    case "1": {
                        tip.setVisibility(View.VISIBLE);
                        liverOkState = LiverOkState.CONNECTING;

                        // Same price rule as the presenter callback, without the reconnect case.
                        if (!ArrayUtils.isEmpty(SiboValueUtil.getInstance().getSiboSalesets())) {
                            if (!TextUtils.isEmpty(liverState.getLivePrice())) {
                                needShellCount = Integer.parseInt(liverState.getLivePrice());
                            } else {
                                needShellCount = Integer.parseInt(SiboValueUtil.getInstance().getSiboSalesets().get(type - 1).getValue());
                            }
                        }

                        // For this fixed user name the price tip is hidden with INVISIBLE, so its
                        // space stays in the layout, and the button shows no price.
                        if (TextUtils.equals(Api.getInstance().getUserName(), "10000000")) {
                            tip.setVisibility(View.INVISIBLE);
                            ok.setText("立即连线");
                        } else {
                            String tipText = "将要发起私播请求，当播主接受邀请后将从你的账户中扣除 " + needShellCount + " 海贝，" +
                                    "反之则不扣费，是否开始连线？";
                            SpannableStringBuilder tipSpan = new SpannableStringBuilder(tipText);
                            // Colours the part from the deduction word through the end of the
                            // two-character shell word in red, so the amount, e.g. 7, stands out.
                            tipSpan.setSpan(new ForegroundColorSpan(Color.RED), tipText.indexOf("扣除"), tipText.indexOf("海贝") + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tip.setText(tipSpan);
                            ok.setText("花费" + needShellCount + "海贝连线");
                        }

                        cancle.setText("残忍离开");
                        break;
                    }

                    case "0":
                        liverOkState = LiverOkState.SUBSCRIBE;
                        down.setVisibility(View.VISIBLE);
                        downTip.setVisibility(View.VISIBLE);
                        down.setText("播主已下班");
                        // Leave time is taken from the host state first, then from the item, and
                        // the line is cleared when neither has one.
                        if(liverState!=null&& !TextUtils.isEmpty(liverState.getLeavetime()))
                        {
                            downTip.setText("下班时间 " + DateUtil.stampToDate(liverState.getLeavetime()));
                        } else if (!TextUtils.isEmpty(item.getLeavetime())) {
                            downTip.setText("下班时间 " + DateUtil.stampToDate(item.getLeavetime()));
                        }
                        else {
                            downTip.setText("");
                        }
                        ok.setText("预约播主");
                        cancle.setText("再看看其他播主");
                        break;

                    case "2":
                        liverOkState = LiverOkState.SUBSCRIBE;
                        down.setVisibility(View.VISIBLE);
                        down.setText("播主连线中");
                        ok.setText("预约播主");
                        cancle.setText("再看看其他播主");
                        break;
                }
            }

            ImageLoaderHelper.displayImage(item.getInithead(), avater);
        }
    }

    @Override
    protected void initData() {

        // Blacklist status of the host for the current user, checked against the host's hino.
        inBlack = NIMClient.getService(FriendService.class).isInBlackList(item.getHino());

        if (item != null) {
            Bitmap bitmap = null;
            // Shows the avatar as the bottom image from the Fresco cache when present, otherwise
            // loads it asynchronously as a bitmap through Glide.
            if(TransformUtil.getBitmapFromFrescoCache(getActivity(), Uri.parse(item.getInithead()))!=null)
            {
                bitmap = TransformUtil.getBitmapFromFrescoCache(getActivity(), Uri.parse(item.getInithead()));
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                Glide.with(getActivity())
                        .load(item.getInithead())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(resource);
                            }
                        });
            }
        }

        // A missing state is fetched and finished in the presenter callback; a supplied one goes
        // straight to doVideo.
        if (liverState == null) {
            presenter.getLiverState(item.getHino());
        }else {
            doVideo();
        }
    }

    @Override
    protected void initEvent() {
        ok.setOnClickListener(this);
        cancle.setOnClickListener(this);
        btnReject.setOnClickListener(this);
    }

    /**
     * Receives the timeout tags from RequestTimerTask, which runs on the Timer's own thread, so
     * the view changes below run on the thread that created this Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
                // First stage, 40 s after the request: shows the timeout tip and schedules the
                // final stage 3 s later, about 43 s in all.
                case -1:
                    out_time_tip.setVisibility(View.VISIBLE);
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new RequestTimerTask(0), 3 * 1000);
                    break;

                // Final stage: clears the flag and tells the server, exiting with "2" when the
                // host state carries an id and otherwise cancelling with "1", then resets the
                // view.
                case 0:

                    LiveRequestUtil.getInstance().setRequesting(false);

                    if(liverState!=null)
                    {
                        if(!TextUtils.isEmpty(liverState.getId()))
                        {
                            presenter.exitSibo(liverState,"2");
                        } else {
                            presenter.cancelSibo(liverState,livestreamid,"1");
                        }
                    }
                    cancelConnect("");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Handles IM signals on the main thread, only from this host. While a request is pending,
     * "apply" events are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLiveMessage(LiveEvent event){
        if(event==null|| TextUtils.isEmpty(event.getType()) || !TextUtils.equals(event.getFrom(), item.getHino()))return;

        if(LiveRequestUtil.getInstance().isRequesting()&&TextUtils.equals("apply", event.getType()))return;

        switch (event.getType()){
            case "accept":     //接受连线
                // Signals for an earlier or foreign request id are ignored.
                if(!TextUtils.equals(livestreamid, event.getLivestreamid()))return;

                // Counts only while the request is still pending and no close arrived. It stops
                // the ring and the timeout, deducts the price for a paid request (7 gives
                // increaseShell(-7)), and hands the call details to the player through the bundle.
                if (LiveRequestUtil.getInstance().isRequesting()&&!isClose) {
                    isAccept = true;
                    MobclickAgent.onEvent(getActivity(), "line_succ");
                    LiveRequestUtil.getInstance().setRequesting(false);
                    SiboMediaPlayer.getInstance().stopPlay();
                    //关闭请求超时计时器
                    timer.cancel();
                    if(liverState!=null)
                    {
                        if(TextUtils.equals(liverState.getReconnect(), "0"))
                            WalletManager.getInstance().increaseShell(0-needShellCount);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("init_time", event.getInit_time());
                    bundle.putString("channel", event.getChannel());
                    bundle.putInt("decode_type", 1);
                    bundle.putParcelable("item", item);
                    bundle.putString("livestreamid", livestreamid);

                    EventBus.getDefault().post(new SiBoGuestUiState().setGoPlayer(true).setBundle(bundle));

                }

                break;


            // The host refused this request; the view goes back to the prepare layout with a
            // toast.
            case "refuse":     //拒绝连线
                if(!TextUtils.equals(livestreamid, event.getLivestreamid()))return;

                cancelConnect("对方拒绝了你的私播请求");

                break;
            case "close":     //关闭连线
                if(!TextUtils.equals(livestreamid, event.getLivestreamid()))return;

                // Set before the reset so that a later accept or reject for this request is
                // ignored.
                isClose = true;
                cancelConnect("私播已结束");

                EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));

                break;
        }
    }

    /**
     * Each button ignores a second click within 1000 ms.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                if (CommonUtils.isFastDoubleClick(1000)) return;
                MobclickAgent.onEvent(getActivity(), "line_begin");

                if (inBlack) {
                    ToastUtil.show("你已将对方加入黑名单");
                    return;
                }

                // The generated dispatcher calls doVideo once camera and audio are granted, or
                // shows the rationale or settings dialog below.
                SiBoGuestFragmentPermissionsDispatcher.doVideoWithPermissionCheck(this);

                break;

            case R.id.cancle:
                if (CommonUtils.isFastDoubleClick(1000)) return;
                EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));
                break;
            case R.id.btnReject:
                if (CommonUtils.isFastDoubleClick(1000)) return;
                // Rejecting is pointless once the request was accepted or closed.
                if (isAccept || isClose) return;
                cancelConnect("");
                if(liverState!=null)
                {
                    // A reconnect is left by exitSibo with RECONNECT_USER_CLOSE, a new request is
                    // withdrawn by cancelSibo with "0"; onBackPressed uses the same rule.
                    if(TextUtils.equals(liverState.getReconnect(),"1"))
                    {
                        presenter.exitSibo(liverState,CloseStatus.RECONNECT_USER_CLOSE);
                    } else {
                        presenter.cancelSibo(liverState,livestreamid,"0");
                    }
                }
                EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));
                break;
            default:
                break;
        }
    }

    /**
     * A reconnect reuses the host's session id and sends the apply as an IM message without any
     * charge; the message is skipped when no local user info exists. A new request first refreshes
     * the shell balance and only then starts the ring and calls startConnect.
     */
    public void prepareConnect() {
        String reconnect = liverState.getReconnect();
        if (TextUtils.equals(reconnect, "1")) {
            Bundle userInfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());

            livestreamid = liverState.getId();

            SiboMediaPlayer.getInstance().startPlay();

            if (userInfo != null) {
            AttachLive attachLive = new AttachLive();

            attachLive.setType("apply")
                    .setId(liverState.getId())
                    .setLivehino(item.getHino())
                    .setFrom(Api.getInstance().getUserName())
                    .setIsVip(BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime()) ? "1" : "0")
                    .setHeadaddress(userInfo.getString("inithead", ""))
                    .setUsername(userInfo.getString("username", ""))
            ;

            IMSend.getInstance().sendCustomMessage(
                    item.getHino(), SessionTypeEnum.P2P, "", attachLive, "live", false, false, true);
            }

        } else {
            //查询钱包余额
            WalletManager.getInstance().getCount(WalletManager.AssetType.Shell, true, new WalletManager.OnGetListener() {
                @Override
                public void onGot(Object result) {
                    // Balance below the price, e.g. 5 against 7, aborts the request and offers a
                    // recharge instead.
                    if (WalletManager.getInstance().getShellCount() < needShellCount) {
                        cancelConnect("");
                        final LiveReConnectDialog liveReConnectDialog =
                                new LiveReConnectDialog(getActivity(), "余额不足", "本次消费需要" + needShellCount + "海贝，你的海贝余额不足，请充值", "放弃", "充值", new LiveReConnectDialog.OnBtnClickListener() {

                                    @Override
                                    public void onLeftBtnClick() {

                                    }

                                    @Override
                                    public void onRightBtnClick() {
                                        ShellRechargeActivity.startActivity(getActivity());
                                    }
                                });
                        liveReConnectDialog.show();

                        return;
                    }

                    SiboMediaPlayer.getInstance().startPlay();
                    startConnect();
                }

                @Override
                public void onError(String msg) {
                    // A balance lookup failure resets the view with a retry toast.
                    cancelConnect("连接失败，请稍候再试");
                }
            });

        }

    }



    /**
     * Each call makes a new UUID, so events for earlier attempts stop matching. Without local user
     * info nothing is sent, and the request stays pending until the timeout resets it.
     */
    public void startConnect() {
        Bundle userInfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());

        livestreamid = UUID.randomUUID().toString();
        if (userInfo != null)
            try {

                AttachLive attachLive = new AttachLive();

                attachLive.setType("apply")
                        .setId(livestreamid)
                        .setLivehino(item.getHino())
                        .setFrom(Api.getInstance().getUserName())
                        .setIsVip(BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime()) ? "1" : "0")
                        .setHeadaddress(userInfo.getString("inithead", ""))
                        .setUsername(userInfo.getString("username", ""))
                        .setInit_haibei(needShellCount + "")
                ;

                // Records the apply time on the presenter before the post is sent.
                presenter.setOrderApplyTime(System.currentTimeMillis());
                Gson gson = new Gson();
                // AttachLive goes through Gson into a JSONObject for the request body; the JSON
                // parsing exception is caught and only printed.
                String json = gson.toJson(attachLive);
                JSONObject body = new JSONObject(json);
                // The post carries the user name in its path. Success needs no action because the
                // host's answer arrives later as a LiveEvent.
                CihiVolleyUtil.doPost("https://b.service.example/appmobile/live/livingapply/" + Api.getInstance().getUserName(), body, new JSONRequestCallback(200) {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        cancelConnect(msg);
                    }

                    // Network failures go through the same reset as server errors.
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        onError(errorNo, strMsg);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Puts the prepare layout back, stops the ring and the timeout and clears the shared flag. The
     * server is not told here; callers do that through the presenter.
     */
    public void cancelConnect(String toast) {
        LiveRequestUtil.getInstance().setRequesting(false);
        SiboMediaPlayer.getInstance().stopPlay();
        prepareLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        ToastUtil.show(toast);

        timer.cancel();
    }


    /**
     * Once accepted, the player owns the session and back is ignored. While a request is pending,
     * the server is told using the same reconnect rule as the reject button before the exit is
     * posted.
     */
    public void onBackPressed() {
        if (isAccept) return;
        if (LiveRequestUtil.getInstance().isRequesting()) {
            if (liverState != null && TextUtils.equals(liverState.getReconnect(), "1")) {
                presenter.exitSibo(liverState, CloseStatus.RECONNECT_USER_CLOSE);
            } else {
                presenter.cancelSibo(liverState, livestreamid, "0");
            }

            cancelConnect("");
            //发送取消信令
        }

        EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));
    }

    /**
     * Cancelling here keeps a pending timeout from reaching the handler after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ring resumes only while a request is still pending.
        if(LiveRequestUtil.getInstance().isRequesting()) {
            SiboMediaPlayer.getInstance().resumePlay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the results to the generated dispatcher, which then calls doVideo or the denial
        // handlers.
        SiBoGuestFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Preloads the private-broadcast stickers, then acts on the state chosen by initView.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideo() {
        DaojuUtils.getInstance().getSiBoStickers(DaoJuState.SIBO);

        switch (liverOkState) {
            case CONNECTING:
                if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
                    ToastUtil.show("网络异常，请稍后重试");
                    return;
                }
                // Setting the flag before any network call also lets the presenter callback send a
                // request that was started before the host state arrived.
                LiveRequestUtil.getInstance().setRequesting(true);
                out_time_tip.setVisibility(View.GONE);
                prepareLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                //启动请求超时计时器
                timer.cancel();
                timer = new Timer();
                // Starts the 40 s timeout that sends tag -1 to the handler.
                timer.schedule(new RequestTimerTask(-1), 40 * 1000);

                if(liverState!=null)
                {
                    prepareConnect();
                }
                break;
            case SUBSCRIBE:
                if (!NetUtil.isHaveNetConnected(getActivity())) {
                    ToastUtil.show(R.string.no_net_host);
                    return;
                }
                // The success toast and the exit follow the booking call at once, without waiting
                // for its result.
                presenter.yuYueSibo(item);

                ToastUtil.show("你的预约已发送成功！");
                EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));
                break;
            case BECOMEVIP:

                Intent vipIntent = new Intent(getActivity(), VipCenterActivity.class);
                UIhelper.startAcitvity(getActivity(), vipIntent);

                break;
        }
    }


    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoShow(final PermissionRequest request) {

        // Continues the permission request at once, without showing a rationale to the user.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoNeverAskAgain(){
        // Shown after a permanent denial, pointing the user to the system settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(getActivity(),"当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }

    /**
     * Posts its tag to the handler as the message code, so timeout work runs on the handler's
     * thread and not on the Timer thread.
     */
    class RequestTimerTask extends TimerTask {
        private int tag;

        public RequestTimerTask(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(tag);
        }
    }
}
