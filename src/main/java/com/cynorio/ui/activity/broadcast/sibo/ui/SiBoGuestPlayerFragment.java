/*
 * Runs the guest side of a one-to-one video call. It joins an Agora channel with local video muted
 * and audio on, renders the host's first decoded video frame, and lets the guest chat, send paid
 * gifts and stickers, and open lottery and dice screens. The launch arguments read in init (item,
 * channel, livestreamid) are shared with PlayerPresenter, which runs the countdown, charging
 * state, tips and exit reporting. Outgoing text and stickers go through IMSend as P2P custom
 * messages and are echoed into the local chat list. Incoming LiveEvents are filtered by sender.
 * The bottom panels (input box, gift pager, sticker panel) swap visibility, and backUI returns
 * them to the default layout. Each exit path (remote quit, refuse or close message, confirmed
 * back) sets startExit, destroys the engine through the presenter and posts the guest exit event.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.LiveGiftSendAdapter;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.WalletManager;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.AllGiftEvent;
import com.cynorio.event.DialogDismissEvent;
import com.cynorio.event.DicingIsPlayingEvent;
import com.cynorio.event.ExitSiboSubUiEvent;
import com.cynorio.event.GlobalGiftEvent;
import com.cynorio.event.HavePlayLotteryEvent;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.LiveSvgaLoadState;
import com.cynorio.event.SiBoGuestUiState;
import com.cynorio.event.VolumeEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.dialog.ChargeCountDownView;
import com.cynorio.ui.activity.broadcast.dialog.GetGiftNameDialog;
import com.cynorio.ui.activity.broadcast.dialog.SiboUserInfoDialog;
import com.cynorio.ui.activity.broadcast.inter.PlayStateBackListener;
import com.cynorio.ui.activity.broadcast.live.DicingActivity;
import com.cynorio.ui.activity.broadcast.live.LiveInputBox;
import com.cynorio.ui.activity.broadcast.live.LiveMessageAdapter;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.live.LiveState;
import com.cynorio.ui.activity.broadcast.live.LotteryActivity;
import com.cynorio.ui.activity.broadcast.live.OnLiveClickListener;
import com.cynorio.ui.activity.broadcast.presenter.PlayerPresenter;
import com.cynorio.ui.activity.broadcast.sibo.SiboValueUtil;
import com.cynorio.ui.activity.broadcast.util.CloseStatus;
import com.cynorio.ui.activity.broadcast.util.SiBoEventUtil;
import com.cynorio.ui.activity.broadcast.widget.MaxGiftLayout;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.MyItemDecoration;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.dialog.CihiLabelDialog;
import com.cynorio.ui.widget.dialog.CihiListDialog;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.ui.widget.live.LiveDaoJuView;
import com.cynorio.ui.widget.live.LiveSvgaView;
import com.cynorio.ui.widget.live.OnDaoJuListener;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.LuckSpanValuseUtils;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.TestLayout;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.ViewPagerAdapter;
import com.cynorio.util.VolumeUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;
import com.im.bean.AttachLive;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONObject;

/**
 * Implements the touch and click listener interfaces itself, so the chat and gift lists, their
 * wrappers and the header buttons all route to onTouch and onClick.
 */
public class SiBoGuestPlayerFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Holds the remote video SurfaceView. Its child count also marks that rendering was set up,
     * and child 0 is the view that onUserMuteVideo hides or shows.
     */
    @ViewInject(R.id.videoview)
    TestLayout container;
    @ViewInject(R.id.topLeft)
    LinearLayout topLeft;  //显示对方资料弹窗
    @ViewInject(R.id.draweeView)
    SimpleDraweeView draweeView;
    @ViewInject(R.id.chongzhi)
    Button chongzhi;     //充值
    @ViewInject(R.id.text)
    TextView text;
    @ViewInject(R.id.close)
    ImageView close;      //显示退出对话弹窗
    @ViewInject(R.id.textRecycleLayout)
    RelativeLayout textRecycleLayout;   //消息滑动布局
    @ViewInject(R.id.recyclerTextView)
    RecyclerView recyclerTextView;      //消息滑动
    @ViewInject(R.id.svgalayout)
    LiveSvgaView liveSvgaView;
    @ViewInject(R.id.maxGiftLayout)
    MaxGiftLayout maxGiftLayout;
    @ViewInject(R.id.giftRecycleLayout)
    RelativeLayout giftRecycleLayout;  //滑动礼物的布局
    @ViewInject(R.id.recyclerGift)
    RecyclerView recyclerGift;         //滑动礼物
    @ViewInject(R.id.daojuLayout)
    LiveDaoJuView daojuLayout;
    @ViewInject(R.id.chargeCountDownView)
    ChargeCountDownView chargeCountDownView;           //充值弹窗
    @ViewInject(R.id.giftBottomLayout)
    RelativeLayout giftBottomLayout;
    @ViewInject(R.id.giftcurrentpoint)
    TextView giftcurrentpoint;
    @ViewInject(R.id.viewpager)
    ViewPager giftviewPager;
    @ViewInject(R.id.giftdotview)
    LinearLayout giftdotview;

    @ViewInject(R.id.liveInputBox)
    LiveInputBox liveInputBox;
    /**
     * Created in initData and handed to the presenter for teardown on the exit paths and in
     * onDestroy.
     */
    private RtcEngine mRtcEngine;
    private String channel;
    private SiboItem item;
    private Bundle ownerBundle;
    private LiveMessageAdapter textAdapter;
    private LiveMessageAdapter giftAdapter;
    private PlayerPresenter presenter;
    /**
     * Kept so that a new lottery result can dismiss the previous dialog before showing its own.
     */
    GetGiftNameDialog getGiftNameDialog = null;
    /**
     * Sent as the id of each outgoing AttachLive and passed to the lottery screen. init replaces
     * it with the argument value, which is null if the key is absent.
     */
    private String livestreamid = "";

    /**
     * Number of gift cells per pager page. With four columns this gives two rows, and loadGift
     * pads the last page with null entries up to this count.
     */
    private static final int GIFTITEMPAGEMAXNUM = 8;
    private static final int GIFTITEMCOLUMNS = 4;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * One GridView per gift page. The same list instance is given to viewPagerAdapter in init,
     * then cleared and refilled by loadGift.
     */
    private List<View> giftlists = new ArrayList<>();
    private TranslateAnimation animSetVisible;
    private TranslateAnimation animSetGone;

    /**
     * Time of the most recent gift row update, in milliseconds, and 0 until the first gift is
     * sent. sendGiftMsg measures its ten-second merge window from it.
     */
    private long lastSendGiftTime = 0;

    /**
     * Makes the audio tip appear only for the first mute toggle in this fragment's life.
     */
    private boolean doAudioTip = true;
    @ViewInject(R.id.audioTipLayout)
    RelativeLayout audioTipLayout;

    @ViewInject(R.id.gameTip)
    LinearLayout gameTip;

    /**
     * Set once any exit begins. onUserOffline and getLiveMessage check it, so they ignore events
     * that arrive after teardown has started.
     */
    private boolean startExit = false;

    /**
     * Agora reports these callbacks off the UI thread, so each one posts its view work through
     * runOnUiThread.
     */
    private IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
                //收到远端首帧视频时回调
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            getActivity().runOnUiThread(() -> {
                // A child already in the container means a renderer exists. Later first-frame
                // callbacks therefore neither add a second surface nor restart the countdown and
                // task.
                if (container.getChildCount() >= 1) {
                    return;
                }
                // The countdown and the presenter task start only once remote video actually
                // arrives, and the conduct tip becomes the first line in the chat list.
                if (presenter != null) {
                    presenter.startCountDown();
                    presenter.doTask();
                    textAdapter.addItem(new LiveEvent().setType("tip").setText("嗨聊倡导健康互动，严禁涉及低俗内容，一经核实将永久封号。如果在连线过程中遇到欺诈行为，可在连线结束后投诉。"));
                    presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                    presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);

                }

                // Setup remote video to render
                SurfaceView surface = RtcEngine.CreateRendererView(getActivity().getBaseContext());
                container.addView(surface);
                mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                // The uid stored as the tag lets onUserMuteVideo match mute events to this
                // surface.
                surface.setTag(uid);
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            getActivity().runOnUiThread(() -> {
                // Once exit has begun, offline reports that come in during teardown are ignored.
                if (startExit) {
                    return;
                }
                // Our own uid is the numeric user name passed to joinChannel, so a match means
                // this device is the one reported. The user name must parse as an int, or this
                // throws NumberFormatException.
                if (Integer.parseInt(Api.getInstance().getUserName()) == uid) {
                    ToastUtil.show("网络异常");
                } else {
                    //            reason == 0 (用户退出)
                    //            reason == 1 (用户掉线)
                    if (reason == 0) {
                        // A remote quit runs the same teardown as a refuse or close message but
                        // passes "6" to exitSiBo. A drop only shows a toast and leaves the call
                        // open.
                        startExit = true;
                        liveInputBox.showSoftInputState(false);
                        if (presenter != null) {
                            presenter.destoryRtcEngine(mRtcEngine);
                            presenter.exitSiBo("6");
                        }
                        SiBoEventUtil.doExitGuestSiBoEvent();
                    } else if (reason == 1) {
                        ToastUtil.show("对方已离线，可继续等待或退出", 3000);
                    }
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            getActivity().runOnUiThread(() -> {
                // Only the first child is examined, and with no surface yet or an untagged one the
                // event is dropped. Muting hides the surface rather than removing it, so the
                // first-frame guard still sees a child.
                SurfaceView surface = (SurfaceView) container.getChildAt(0);
                Object tag = surface == null ? null : surface.getTag();
                if (tag == null) {
                    return;
                }
                if ((Integer) tag == uid) {
                    surface.setVisibility(muted ? View.GONE : View.VISIBLE);
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.siboplayerfragment, container, false);
        // Binds the @ViewInject fields from rootView. The view fields stay null until this
        // returns.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    /**
     * The bundle is expected to carry item (a parcelable SiboItem), livestreamid, channel and
     * optionally init_time, which init reads.
     */
    public static SiBoGuestPlayerFragment newInstance(Bundle bundle) {
        SiBoGuestPlayerFragment fragment = new SiBoGuestPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks playback active. getLiveMessage drops events while this is false, and onDestroy
        // resets it.
        LiveRequestUtil.getInstance().setPlaying(true);
        // The presenter must exist before init and initData, which call setData,
        // getLotteryService, init and getUserInfo on it. Its callbacks let it open the gift pager
        // or the lottery and collapse every panel back to the default layout.
        presenter = new PlayerPresenter(getActivity(), chargeCountDownView, new PlayStateBackListener() {
            @Override
            public void sendGift() {
                goGift();
            }

            @Override
            public void playGame() {
                goLottery();
            }

            @Override
            public void closeAllView() {
                daojuLayout.setVisibility(View.GONE);
                giftBottomLayout.setVisibility(View.GONE);
                liveInputBox.setVisibility(View.VISIBLE);
                liveInputBox.changeUI(LiveState.STATE_ALL_HIDE);
                textRecycleLayout.setVisibility(View.VISIBLE);
                giftRecycleLayout.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new ExitSiboSubUiEvent().setExitSiboRootActivity(false));
                if (presenter != null) {
                    presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                    presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                }
            }
        });
        // init reads the arguments that initData needs (item and channel), so the three calls must
        // stay in this order.
        init();
        initData();
        initListener();
    }

    private void initListener() {
        // Keeps the page dots in step with the visible gift page.
        giftviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                updataDotView(index);
            }
        });

        daojuLayout.setOnDaoJuListener(new OnDaoJuListener() {
            @Override
            public void onClick(DaojuBean bean) {
                // The sticker price comes from the bean's value string, and a non-numeric value
                // throws. Example: a price of 30 with 20 shells opens the recharge prompt and
                // stops; with 50 shells the local balance drops to 20 before the sticker request
                // is made.
                int convertShell = Integer.parseInt(bean.getValue());
                if (convertShell > WalletManager.getInstance().getShellCount()) {
                    new CihiLabelDialog(getActivity(), new CihiLabelDialog.DialogListener() {
                        @Override
                        public void onOk() {
                            ShellRechargeActivity.startActivity(getActivity());
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "余额不足", "此贴纸需要" + convertShell + "海贝，你的海贝余额不足，可现在充值，充值不会断开与当前播主的连线", "放弃", "充值").show();
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "tiezhi_buy");
                // 更新海贝数量
                WalletManager.getInstance().increaseShell(-convertShell);
                daojuLayout.updateShellValue();

                presenter.sendStickers(bean.getId());

                // Free stickers (price 0) do not mark the session as having a paid action.
                if (convertShell != 0) {
                    presenter.setHasDoChargeProject(true);
                }
                // The sticker name goes to the host as a text message carrying a VIP flag derived
                // from our own VIP end time. The same text is echoed into the local chat list
                // under our user name.
                AttachLive attachLive = new AttachLive();
                attachLive.setId(livestreamid).setIsVip(BroadcastUtil.isVip(SPUtil.getInstance()
                        .getOwnerVipEndTime()) ? "1" : "0").setType("text").setContent(bean.getSourcename());
                IMSend.getInstance().sendCustomMessage(item.getHino(), SessionTypeEnum.P2P, "", attachLive, "live", false, false, true);
                textAdapter.addItem(new LiveEvent().setType("text").setIsVip(!BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime()) ? "0" : "1").setText(bean.getSourcename()).setUsername(ownerBundle.getString("username","")));
                backUI();
            }

            @Override
            public void onGoneEnd() {
                daojuLayout.setVisibility(View.GONE);
                giftBottomLayout.setVisibility(View.GONE);
                liveInputBox.setVisibility(View.VISIBLE);
                daojuLayout.clearAnimation();
                liveInputBox.changeUI(LiveState.STATE_ALL_HIDE);
                textRecycleLayout.setVisibility(View.VISIBLE);
                giftRecycleLayout.setVisibility(View.VISIBLE);
                if (presenter != null) {
                    presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                    presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                }
            }

            @Override
            public void onVisibleEnd() {
                daojuLayout.setVisibility(View.VISIBLE);
                giftBottomLayout.setVisibility(View.GONE);
                liveInputBox.setVisibility(View.GONE);
                daojuLayout.clearAnimation();
                textRecycleLayout.setVisibility(View.VISIBLE);
                giftRecycleLayout.setVisibility(View.GONE);
            }
        });

        liveInputBox.setListener(new OnLiveClickListener() {
            @Override
            public void onMsgClisk() {
                // Opening any bottom panel hides the charge countdown dialog first; backUI shows
                // it again.
                if (presenter != null) {
                    presenter.dissCountDownDialog(false);
                }
                giftRecycleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onGiftClick() {
                if (presenter != null) {
                    presenter.dissCountDownDialog(false);
                }
                // Hides the chat list while the gift pager is up; the gift list stays visible so
                // sent gifts can be seen.
                textRecycleLayout.setVisibility(View.GONE);
                goGift();
            }

            @Override
            public void onDicingClick() {
                if (presenter != null) {
                    presenter.dissCountDownDialog(false);
                }
                textRecycleLayout.setVisibility(View.GONE);
                goDicing();
            }

            @Override
            public void onDaojuClick() {
                if (presenter != null) {
                    presenter.dissCountDownDialog(false);
                }
                textRecycleLayout.setVisibility(View.GONE);
                liveInputBox.clearAnimation();
                liveInputBox.setVisibility(View.GONE);
                if (presenter != null) {
                    presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                    presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                }
                // The animation starts before the view becomes visible, and onVisibleEnd then
                // settles the final layout.
                daojuLayout.startAnimation();
                daojuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAudioClick(boolean status) {
                // A status of true mutes our microphone stream. The audio tip is started only on
                // the first toggle, with that toggle's status.
                if (mRtcEngine != null) {
                    mRtcEngine.muteLocalAudioStream(status);
                    if (doAudioTip) {
                        presenter.startAudioTip(status);
                        doAudioTip = false;
                    }
                }
            }

            @Override
            public void onLotteryClick() {
                if (presenter != null) {
                    presenter.dissCountDownDialog(false);
                }
                goLottery();
            }

            @Override
            public void onSendButtonClick(String content) {
                // Empty text or a missing own profile sends nothing and leaves the panels as they
                // are. Without network the text is dropped with a toast, but the panels still
                // collapse.
                if (!TextUtils.isEmpty(content) && ownerBundle != null) {
                    if (NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
                        AttachLive attachLive = new AttachLive();
                        // Unlike the sticker message, this one also carries our user name and
                        // avatar from ownerBundle. getString without a default may give null here.
                        attachLive.setId(livestreamid).setType("text").setIsVip(BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime()) ? "1" : "0").setContent(content).setUsername(ownerBundle.getString("username")).setHeadaddress(ownerBundle.getString("inithead"));
                        IMSend.getInstance().sendCustomMessage(item.getHino(), SessionTypeEnum.P2P, "", attachLive, "live", false, false, true);
                        textAdapter.addItem(new LiveEvent().setType("text").setIsVip(!BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime()) ? "0" : "1").setText(content).setUsername(ownerBundle.getString("username","")));
                        if (presenter != null) {
                            presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                            presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                        }
                    } else {
                        ToastUtil.show("网络异常，请稍后重试");
                    }
                    backUI();
                }
            }

            @Override
            public void onSoftChange() {
                if (presenter != null) {
                    presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                    presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                }
            }
        });

        // Touching either list or its wrapper collapses any open panel through onTouch.
        topLeft.setOnClickListener(this);
        close.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
        recyclerTextView.setOnTouchListener(this);
        recyclerGift.setOnTouchListener(this);
        textRecycleLayout.setOnTouchListener(this);
        giftRecycleLayout.setOnTouchListener(this);
    }

    @Override
    protected void initData() {
        // presenter.init receives the tip views and input box before the engine is created, so
        // they are in place before any engine callback can call startCountDown or doTask.
        presenter.init(audioTipLayout, gameTip,liveInputBox);
        // The header shows the host's avatar and nickname only when item was passed, and the host
        // profile is requested by the host's id.
        if (item != null) {
            ImageLoaderHelper.displayImage(item.getInithead(), draweeView);
            FaceConvertUtil.setTextKeepEmoji(text, item.getNickname());
            presenter.getUserInfo(item.getHino());
        }
        // Init RtcEngine
        try {
            // Local video is muted and audio left on, so only the host's picture is exchanged. The
            // join uses a null token and our numeric user name as uid, which onUserOffline
            // compares against. Any failure here becomes a RuntimeException carrying the stack
            // trace.
            mRtcEngine = RtcEngine.create(getActivity().getBaseContext(),
                    "YOUR_AGORA_APP_ID",
                    mRtcEventHandler);
            setupLogFile();
            mRtcEngine.enableVideo();
            // The effects volume starts from the stored value, and changeVolume updates it later.
            mRtcEngine.getAudioEffectManager().setEffectsVolume(VolumeUtil.getSibBoVolume());
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.muteLocalAudioStream(false);
            mRtcEngine.joinChannel(null, channel, "Extra Optional Data", Integer.parseInt(Api.getInstance().getUserName()));
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupLogFile() {
        // Uses the external cache when external storage is mounted and the internal cache
        // otherwise. A missing file is created first; if creation throws, the engine's log file is
        // not set.
        File logDirPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                getActivity().getExternalCacheDir() : getActivity().getCacheDir();
        File logFile = new File(logDirPath + File.separator + "logFile.txt");
        if (logFile.exists()) {
            mRtcEngine.setLogFile(logFile.toString());
        } else {
            try {
                logFile.createNewFile();
                mRtcEngine.setLogFile(logFile.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        // Our own profile is looked up by our user name. It supplies the name shown on echoed
        // messages, gift rows and the lottery dialog, and may be null.
        ownerBundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());

        if (bundle != null) {
            item = bundle.getParcelable("item");
            livestreamid = bundle.getString("livestreamid");
            channel = bundle.getString("channel");
            // init_time defaults to "0" when absent. Without arguments, item, channel and
            // livestreamid keep their field defaults.
            presenter.setData(bundle.getString("init_time", "0"), item, livestreamid);
        }

        // The adapter starts with the empty shared list; loadGift fills it and notifies.
        viewPagerAdapter = new ViewPagerAdapter(giftlists);
        giftviewPager.setAdapter(viewPagerAdapter);
        giftviewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerTextView.setLayoutManager(layoutManager);
        textAdapter = new LiveMessageAdapter(getActivity());
        recyclerTextView.setAdapter(textAdapter);
        // Only the chat list gets the item decoration. The gift list is linked back to its adapter
        // through setRecyclerView.
        recyclerTextView.addItemDecoration(new MyItemDecoration());

        LinearLayoutManager layoutManagerGift = new LinearLayoutManager(getActivity());
        layoutManagerGift.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerGift.setLayoutManager(layoutManagerGift);
        giftAdapter = new LiveMessageAdapter(getActivity());
        giftAdapter.setRecyclerView(recyclerGift);
        recyclerGift.setAdapter(giftAdapter);

        // Both animations move the gift pager 240 dp along the y axis: up from below over 500 ms,
        // and down over 300 ms. fillAfter holds the end position until the end listeners clear the
        // animation and set the real visibility.
        animSetVisible = new TranslateAnimation(0, 0, DisplayUtil.dip2px(240f), 0);
        animSetVisible.setDuration(500);
        animSetVisible.setFillAfter(true);
        animSetGone = new TranslateAnimation(0, 0, 0, DisplayUtil.dip2px(240f));
        animSetGone.setDuration(300);
        animSetGone.setFillAfter(true);

        animSetVisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Gift pager fully shown: the input box, sticker panel and chat list are hidden,
                // while the gift list stays.
                giftBottomLayout.setVisibility(View.VISIBLE);
                daojuLayout.setVisibility(View.GONE);
                liveInputBox.setVisibility(View.GONE);
                giftBottomLayout.clearAnimation();
                textRecycleLayout.setVisibility(View.GONE);
                giftRecycleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animSetGone.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Gift pager hidden: the default layout returns and both lists scroll to the
                // latest row.
                giftBottomLayout.setVisibility(View.GONE);
                daojuLayout.setVisibility(View.GONE);
                liveInputBox.setVisibility(View.VISIBLE);
                giftBottomLayout.clearAnimation();
                liveInputBox.changeUI(LiveState.STATE_ALL_HIDE);
                textRecycleLayout.setVisibility(View.VISIBLE);
                giftRecycleLayout.setVisibility(View.VISIBLE);
                if (presenter != null) {
                    presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                    presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        presenter.getLotteryService(item.getHino());

        // The balance label starts from the wallet's shell count. It is refreshed when the pager
        // opens, after a paid gift and when a game screen returns OK.
        giftcurrentpoint.setText(WalletManager.getInstance().getShellCount() + "");

        // With the shared gift list empty, a fetch is started and pages are built later in
        // getAllGift; otherwise the pages are built now.
        if (ArrayUtils.isEmpty(GiftUtil.giftsLists)) {
            //获取礼物数据
            GiftUtil.getAllGift();
        } else {
            loadGift();
        }
    }

    private void goDicing() {
        // Dice needs both configured span values and game configuration; without them only a toast
        // appears. The input box and lists are hidden, and onActivityResult with request code 4
        // restores them.
        if (ArrayUtils.isEmpty(LuckSpanValuseUtils.getInstance().getValues())) {
            ToastUtil.show("暂未设置服务选项，请设置后重试");
            return;
        }
        if (SiboValueUtil.getInstance().getGame() == null) {
            ToastUtil.show("配置信息获取失败，请重新登陆");
            return;
        }
        liveInputBox.setVisibility(View.GONE);
        textRecycleLayout.setVisibility(View.GONE);
        giftRecycleLayout.setVisibility(View.GONE);

        Intent intent2Dicing = new Intent(getActivity(), DicingActivity.class);
        intent2Dicing.putExtra("hino", item.getHino());
        startActivityForResult(intent2Dicing, 4);
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    private void goLottery() {
        Log.d("ceshi", "goLottery");
        MobclickAgent.onEvent(getActivity(), "zhuanpan_first");
        // Performs the same checks as goDicing. Request code 3 routes the result to the lottery
        // branch of onActivityResult, which shows what was won.
        if (ArrayUtils.isEmpty(LuckSpanValuseUtils.getInstance().getValues())) {
            ToastUtil.show("暂未设置服务选项，请设置后重试");
            return;
        }
        if (SiboValueUtil.getInstance().getGame() == null) {
            ToastUtil.show("配置信息获取失败，请重新登陆");
            return;
        }
        liveInputBox.setVisibility(View.GONE);
        textRecycleLayout.setVisibility(View.GONE);
        giftRecycleLayout.setVisibility(View.GONE);

        Intent intent2Lottery = new Intent(getActivity(), LotteryActivity.class);
        intent2Lottery.putExtra("hino", item.getHino());
        intent2Lottery.putExtra("id", livestreamid);

        startActivityForResult(intent2Lottery, 3);
    }

    private void goGift() {
        // Slides the gift pager up, and animSetVisible's end listener fixes the final visibility.
        // The balance label is refreshed each time the pager opens.
        liveInputBox.clearAnimation();
        liveInputBox.setVisibility(View.GONE);
        if (presenter != null) {
            presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
            presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
        }
        giftBottomLayout.startAnimation(animSetVisible);
        giftBottomLayout.setVisibility(View.VISIBLE);
        giftcurrentpoint.setText(WalletManager.getInstance().getShellCount() + "");
    }

    private void loadGift() {

        // With no gifts loaded, the existing pages are left unchanged.
        if (ArrayUtils.isEmpty(GiftUtil.giftsLists)) {
            return;
        }
        List<DaojuBean> gifts = new ArrayList<>();

        for (DaojuBean bean : GiftUtil.giftsLists) {
            // Gifts priced under 5 shells are left out of the pager, and bean values must be
            // numeric.
            if (Integer.parseInt(bean.getValue()) >= 5) {
                gifts.add(bean);
            }
        }
        if (gifts.size() > 0) {
            giftlists.clear();

            // The page count is the ceiling of gifts divided by 8. For example, 19 gifts give 19 %
            // 8 = 3, so 19 / 8 + 1 = 3 pages, while 16 gifts give exactly 2.
            int pageCouts = gifts.size() % GIFTITEMPAGEMAXNUM == 0 ? (gifts.size()
                    / GIFTITEMPAGEMAXNUM) : (gifts.size() / GIFTITEMPAGEMAXNUM + 1);

            for (int i = 0; i < pageCouts; i++) {
                ArrayList<DaojuBean> giftdatas = new ArrayList<>();
                LiveGiftSendAdapter giftSendAdapter = new LiveGiftSendAdapter();
                // Each page gets exactly 8 entries, with null cells past the end. The third page
                // of 19 gifts therefore holds gifts 16 to 18 and five nulls.
                for (int j = i * GIFTITEMPAGEMAXNUM; j < (i + 1)
                        * GIFTITEMPAGEMAXNUM; j++) {
                    if (j >= gifts.size()) {
                        giftdatas.add(null);
                    } else {
                        giftdatas.add(gifts.get(j));
                    }
                }
                GridView girdiew = new GridView(getActivity());
                girdiew.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                girdiew.setGravity(Gravity.CENTER);
                girdiew.setNumColumns(GIFTITEMCOLUMNS);
                girdiew.setSelector(R.color.transparent);
                girdiew.setOverScrollMode(View.OVER_SCROLL_NEVER);
                giftSendAdapter.setGifts(giftdatas);
                // The click handler takes no position. It reads the selected gift from
                // GiftUtil.bean and its free flag from GiftUtil.giftisFree.
                giftSendAdapter.SetOnSetHolderClickListener(() -> {
                    MobclickAgent.onEvent(getActivity(), "send_gift");

                    int proconvertShell = Integer.parseInt(GiftUtil.bean.getValue());
                    // A paid gift needs a balance of at least its price; free gifts skip this
                    // check.
                    if (!GiftUtil.giftisFree && WalletManager.getInstance().getShellCount() < proconvertShell) {
                        new CihiLabelDialog(getActivity(), new CihiLabelDialog.DialogListener() {
                            @Override
                            public void onOk() {
                                ShellRechargeActivity.startActivity(getActivity());
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "余额不足", "此礼物需要" + GiftUtil.bean.getValue() + "海贝，你的海贝余额不足，可现在充值，充值不会断开与当前播主的连线", "放弃", "充值").show();
                        return;
                    }

                    //判断距上次选择不再提醒是否在7天之内
                    long day = -1;
                    // A stored date records an earlier "no reminder for 7 days" choice. Example: a
                    // date stored 3 days ago gives day 3, so a paid gift is sent without a prompt;
                    // one stored 8 days ago is cleared and the prompt returns.
                    if (!StringUtil.isEmpty(SPUtil.getInstance().getHasRemindState("sendgiftremind"))) {
                        day = DateUtil.getGapCount(SPUtil.getInstance().getHasRemindState("sendgiftremind"), DateUtil.getDate());
                        if (day > 7) {
                            SPUtil.getInstance().setHasRemindState("sendgiftremind", "");
                            //清空存的状态
                            day = -1;
                        }
                    } else {
                        day = -1;
                    }
                    // Free gifts never prompt. Paid gifts prompt unless day falls in 0 to 7, so a
                    // negative gap also shows the dialog.
                    if (!GiftUtil.giftisFree) {

                        if (day > -1 && day <= 7) {
                            doAnim();
                        } else {
                            showGiftAlertDialog();
                        }
                    } else {
                        doAnim();
                    }

                });
                girdiew.setAdapter(giftSendAdapter);
                giftlists.add(girdiew);
            }

            // Pages and dots are rebuilt only when at least one gift passes the filter.
            viewPagerAdapter.setViewLists(giftlists);
            viewPagerAdapter.notifyDataSetChanged();
            initDotView(pageCouts);
        }
    }

    /**
     * Checks connectivity before sending; without network nothing is sent or charged.
     */
    private void doAnim() {
        //发送礼物
        if (!NetUtil.isHaveNetConnected(getActivity())) {
            ToastUtil.show("网络异常，请稍后重试");
            return;
        }
        sendGift();
    }

    private void sendGift() {
        // Requests a donation of one unit of the selected gift to the host, and only when item has
        // a host id. On success, the balance is charged locally and the gift row is added or
        // merged. If the gift has an animation source, the panels collapse and the SVGA view plays
        // it by gift id, and svgaLoadOver hides the view afterwards.
        if (item != null && !TextUtils.isEmpty(item.getHino())) {
            ApiByHTTP.getInstance().donateGift(new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (presenter != null) {
                        sendGiftMsg();
                        if (GiftUtil.bean != null && !TextUtils.isEmpty(GiftUtil.bean.getSource())) {
                            backUI();
                            liveSvgaView.destoryAnim();
                            liveSvgaView.setVisibility(View.VISIBLE);
                            liveSvgaView.loadAnimation(GiftUtil.bean.getGiftid());
                        }
                        //海贝或礼物造成的实际付费
                        presenter.setHasDoChargeProject(true);
                    }
                }

                @Override
                public void onError(int resultCode, String erroMsg) {
                    //donateGift 失败
                    ToastUtil.show(erroMsg);
                }

                @Override
                public void onFailure(int resultCode, String errorMsg) {
                    super.onFailure(resultCode, errorMsg);
                    onError(resultCode, errorMsg);
                }
            }, item.getHino(), GiftUtil.bean.getGiftid(), 1, "2", null);
        }
    }

    private void sendGiftMsg() {
        //扣除海贝
        if (!GiftUtil.giftisFree) {
            WalletManager.getInstance().increaseShell(-Integer.parseInt(GiftUtil.bean.getValue()));
            giftcurrentpoint.setText(WalletManager.getInstance().getShellCount() + "");
        }

        // Gift rows need our user name; without it no row is added or merged.
        if (ownerBundle != null && !TextUtils.isEmpty(ownerBundle.getString("username", ""))) {
            //判断当前是否属于十秒以内,并且判断与上一条显示的礼物是否是一样的）
            //判断是否应该合并
            if (lastSendGiftTime == 0) {
                lastSendGiftTime = System.currentTimeMillis();
            }
            long currentSendGiftTime = System.currentTimeMillis();
            if (giftAdapter.getItemCount() != 0 && (currentSendGiftTime - lastSendGiftTime) <= 10000 && TextUtils.equals(GiftUtil.bean.getImage(), giftAdapter.getItem(giftAdapter.getItemCount() - 1).getUrl())) {

                // A zero change duration updates the last row in place without a change fade,
                // while new rows slide in from the left.
                DefaultItemAnimator animator = new DefaultItemAnimator();
                animator.setChangeDuration(0);

                recyclerGift.setItemAnimator(animator);
                giftAdapter.modifyItem(giftAdapter.getItemCount() - 1, true);
            } else {

                recyclerGift.setItemAnimator(new SlideInLeftAnimator());
                giftAdapter.addItem(new LiveEvent().setType("gift").setUsername(ownerBundle.getString("username", "")).setUrl(GiftUtil.bean.getImage()).setText("送出 " + GiftUtil.bean.getName()));
            }
            lastSendGiftTime = System.currentTimeMillis();
        }
        // Both lists scroll to the end even when no row was added.
        presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
        presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);

    }

    /**
     * Choice 0 sends now. Choice 1 also stores today's date under sendgiftremind, which the gift
     * click handler reads to skip this dialog for seven days. Any other position does nothing.
     */
    private void showGiftAlertDialog() {
        List<String> stringList = new ArrayList<>();
        stringList.add("确认");
        stringList.add("确认，且7天内不再提醒");
        new CihiListDialog(getActivity(), "赠送此礼物需要消耗" + GiftUtil.bean.getValue() + "海贝,时候确认赠送?", stringList, position -> {
            switch (position) {
                case 0:
                    doAnim();
                    break;
                case 1:
                    //提交时间及动作记录
                    SPUtil.getInstance().setHasRemindState("sendgiftremind", DateUtil.getDate());
                    doAnim();
                    break;
                default:
                    break;

            }
        }).show();
    }

    /**
     * Dots are drawn only when there is more than one page, with the first dot selected. Sizes are
     * raw pixels: 20 px squares with 5 px side margins.
     */
    private void initDotView(int pageCouts) {
        giftdotview.removeAllViews();
        if (pageCouts > 1) {
            for (int i = 0; i < pageCouts; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(20, 20);
                l.leftMargin = 5;
                l.rightMargin = 5;
                imageView.setLayoutParams(l);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (i == 0) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_item_selected));
                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_item_unselected));
                }
                giftdotview.addView(imageView);
            }
        }
    }

    private void updataDotView(int index) {
        // Skips the update when index has no dot, as with a single page where no dots exist.
        if (giftdotview.getChildCount() > index) {
            for (int i = 0; i < giftdotview.getChildCount(); i++) {
                if (index == i) {
                    ImageView mchild = (ImageView) giftdotview.getChildAt(i);
                    mchild.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_item_selected));
                } else {
                    ImageView mchild = (ImageView) giftdotview.getChildAt(i);
                    mchild.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_item_unselected));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 3 is the lottery and 4 is dice. Both screens may spend shells, so an OK
        // result refreshes the balance label and the sticker panel.
        if (requestCode == 3 || requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {

                giftcurrentpoint.setText(WalletManager.getInstance().getShellCount() + "");
                daojuLayout.updateShellValue();
                if (data != null && requestCode == 3) {
                    // A non-empty content extra is the lottery prize, shown under our user name in
                    // a new dialog.
                    String gameReason = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(gameReason)) {
                        try {
                            // Dismissing the earlier dialog is wrapped so that a failure there
                            // does not stop the new result from showing.
                            if (getGiftNameDialog != null) {
                                getGiftNameDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getGiftNameDialog = new GetGiftNameDialog(getActivity(), ownerBundle.getString("username", "") + "抽中了", gameReason);
                        getGiftNameDialog.show();
                    }
                }

                if (data != null && requestCode == 4) {
                    String result = data.getStringExtra("dicing_result");
                    if (!TextUtils.isEmpty(result)) {
                        // A dicing_result of "1" adds the losing tip, and any other non-empty
                        // value adds the winning tip.
                        if ("1".equals(result)) {
                            textAdapter.addItem(new LiveEvent().setType("tip").setText("失败，再战一局！"));
                        } else {
                            textAdapter.addItem(new LiveEvent().setType("tip").setText("胜利，好好欣赏表演吧~~~"));
                        }
                        presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                        presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                    }
                }
                // Restores the default layout that goDicing and goLottery hid.
                liveInputBox.changeUI(LiveState.STATE_ALL_HIDE);
                liveInputBox.setVisibility(View.VISIBLE);
                giftRecycleLayout.setVisibility(View.VISIBLE);
                textRecycleLayout.setVisibility(View.VISIBLE);
            } else if (resultCode == SiBoEventUtil.RESULT_EXIT_GUEST) {
                //退出当前播主页面
                EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));
            }
        }
        // super still receives every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * loadGift returns early on an empty list, so pages requested in init appear when this event
     * arrives after the list is filled.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getAllGift(AllGiftEvent allGiftEvent) {
        loadGift();
    }

    /**
     * A DicingIsPlayingEvent marks the session as having a paid action, as paid gifts and stickers
     * do.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void dicingIsPlaying(DicingIsPlayingEvent dicingIsPlayingEvent) {
        presenter.setHasDoChargeProject(true);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLiveMessage(LiveEvent event) {
        // Ignores events after exit starts or while playback is off. When item is set, it also
        // ignores events whose sender differs from the host id.
        if(startExit){
            return;
        }
        if (!LiveRequestUtil.getInstance().isPlaying()) {
            return;
        }
        if (item != null) {
            //过滤非自己的消息
            if (!TextUtils.equals(item.getHino(), event.getFrom())) {
                return;
            }
        }
        switch (event.getType()) {
            case "text":
                // Incoming text keeps the sender's name that came with the message.
                textAdapter.addItem(event);
                presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
                presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
                break;

            // refuse and close run the same teardown: block further events, hide the keyboard,
            // destroy the engine, report the exit with an empty reason and post the guest exit
            // event.
            case "refuse":
                startExit = true;
                liveInputBox.showSoftInputState(false);
                //拒绝后修改发送端的状态
                if (presenter != null) {
                    presenter.destoryRtcEngine(mRtcEngine);
                    presenter.exitSiBo("");
                }
                SiBoEventUtil.doExitGuestSiBoEvent();
                break;
            case "close":
                startExit = true;
                liveInputBox.showSoftInputState(false);
                //关闭后修改发送端的状态
                if (presenter != null) {
                    presenter.destoryRtcEngine(mRtcEngine);
                    presenter.exitSiBo("");
                }
                SiBoEventUtil.doExitGuestSiBoEvent();
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLiveMessage(GlobalGiftEvent event) {
        // Global gift events go to maxGiftLayout regardless of sender or exit state.
        if (event != null) {
            maxGiftLayout.addView(event);
        }
    }

    /**
     * A HavePlayLotteryEvent also marks the session as having a paid action.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void havePlayLottery(HavePlayLotteryEvent event) {
        presenter.setHasDoChargeProject(true);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeVolume(VolumeEvent volumeEvent) {
        // Recomputes the effects volume from the current and maximum volume carried by the event.
        mRtcEngine.getAudioEffectManager().setEffectsVolume(VolumeUtil.getSibBoVolume(volumeEvent.getCurrentVolume(), volumeEvent.getMaxVolume()));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void svgaLoadOver(LiveSvgaLoadState liveSvgaLoadState) {
        // Hides the SVGA view only once loading reports that it is over.
        if (liveSvgaLoadState != null && liveSvgaLoadState.isOver()) {
            liveSvgaView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void dialogDissmiss(DialogDismissEvent dialogDismissEvent) {
        // Collapses the panels when a dialog closes, except while the input box is in the lottery
        // state.
        if (liveInputBox.getCurrentInputState() != LiveState.STATE_LOTTERY) {
            backUI();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.recyclerTextView:
            case R.id.recyclerGift:
            case R.id.textRecycleLayout:
            case R.id.giftRecycleLayout:
                backUI();
                break;
        }
        // Returns false so the lists still receive the touch and scroll normally.
        return false;
    }

    @Override
    public void onClick(@NonNull View v) {
        // Any click first hides the countdown dialog. Close asks for confirmation through
        // onBackPressed, and the header opens the host profile only when DatabaseUtil returns one.
        if (presenter != null) {
            presenter.dissCountDownDialog(false);
        }
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.chongzhi:
                ShellRechargeActivity.startActivity(getActivity());
                break;
            case R.id.topLeft:
                if (item != null && !TextUtils.isEmpty(item.getHino())) {
                    Bundle bundle = DatabaseUtil.getUserInfo(item.getHino());
                    if (bundle != null) {
                        new SiboUserInfoDialog(getActivity(), item.getHino(), bundle).show();
                    }
                }
                break;
        }
    }

    private void backUI() {
        // Closes whichever bottom panel is open. The gift pager slides down, the sticker panel is
        // told to stop its animation, and with neither open the default layout is applied
        // directly. The countdown dialog is shown again in each case, undoing the
        // dissCountDownDialog calls made when panels open.
        if (giftBottomLayout.getVisibility() == View.VISIBLE) {
            giftBottomLayout.startAnimation(animSetGone);
        } else if (daojuLayout.getVisibility() == View.VISIBLE) {
            daojuLayout.stopAnimation();
        } else {
            liveInputBox.changeUI(LiveState.STATE_ALL_HIDE);
            liveInputBox.setVisibility(View.VISIBLE);
            textRecycleLayout.setVisibility(View.VISIBLE);
            giftRecycleLayout.setVisibility(View.VISIBLE);
        }
        if (presenter != null) {
            presenter.showCountDownDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the countdown dialog again on return, for example from recharge or a game screen.
        if (presenter != null) {
            presenter.showCountDownDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay up while the fragment is paused.
        IMEUtil.hideSoftKeyboard(liveInputBox);
    }

    public void onBackPressed() {
        // Exits only after confirmation. Cancelling leaves the call running, with the countdown
        // dialog hidden until backUI or onResume shows it again.
        if (presenter != null) {
            presenter.dissCountDownDialog(false);
        }
        new CihiAlertDialog(getActivity(), new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                // Set before teardown so the engine and IM callbacks that arrive during exit
                // return early.
                startExit = true;
                liveInputBox.showSoftInputState(false);
                if (presenter != null) {
                    presenter.destoryRtcEngine(mRtcEngine);
                    // USER_CLOSE is the reason reported on this path, while a remote quit passes
                    // "6" and refuse or close pass an empty string.
                    presenter.exitSiBo(CloseStatus.USER_CLOSE);
                }
                SiBoEventUtil.doExitGuestSiBoEvent();
            }

            @Override
            public void onCancel() {

            }
        }, "退出私播", "当前正在连线中，你确定要退出吗?", "取消", "确定").show();

    }

    @Override
    public void onDestroy() {
        // Runs on every destruction, including after an exit path has already destroyed the
        // engine, so destoryRtcEngine can be reached a second time with the same engine. Clearing
        // the playing flag makes getLiveMessage drop later events.
        super.onDestroy();
        liveInputBox.showSoftInputState(false);
        LiveRequestUtil.getInstance().setPlaying(false);
        if (presenter != null) {
            presenter.cancleTimer();
            presenter.destoryRtcEngine(mRtcEngine);
        }
    }
}
