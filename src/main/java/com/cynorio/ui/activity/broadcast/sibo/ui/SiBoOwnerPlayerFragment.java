package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.LiveSvgaLoadState;
import com.cynorio.event.SiBoOwnerUiState;
import com.cynorio.event.SiBoRecordMemontEvent;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.live.LiveMessageAdapter;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.presenter.LiveCameraPresenter;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.live.LiveSvgaView;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;
import com.im.bean.AttachLive;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 播主一方的私播画面。SiBoOwnerPresenter 接受请求后放入，参数 "event" 为对方的申请 LiveEvent。
 * 接受成功（SiBoOwnerUiState.acceptSuccess）后加入频道、开始计时并通知服务端开播；
 * 显示对方发来的文字和礼物，可回复文字，确认后结束私播。
 */
public class SiBoOwnerPlayerFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.videoview)
    FrameLayout videoView;
    @ViewInject(R.id.draweeView)
    SimpleDraweeView draweeView;
    @ViewInject(R.id.text)
    TextView text;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.close)
    TextView close;
    @ViewInject(R.id.recyclerTextView)
    RecyclerView recyclerTextView;
    @ViewInject(R.id.recyclerGift)
    RecyclerView recyclerGift;
    @ViewInject(R.id.svgalayout)
    LiveSvgaView liveSvgaView;
    @ViewInject(R.id.inputText)
    EditText inputText;
    @ViewInject(R.id.sendBtn)
    Button sendBtn;
    @ViewInject(R.id.memont)
    Button memont;

    private LiveEvent event;
    private LiveCameraPresenter presenter;
    private RtcEngine mRtcEngine;
    private LiveMessageAdapter textAdapter;
    private LiveMessageAdapter giftAdapter;
    private Bundle ownerBundle;
    private boolean started = false;
    /**
     * 开始退出后不再处理引擎和IM回调
     */
    private boolean startExit = false;

    public static SiBoOwnerPlayerFragment newInstance(LiveEvent event) {
        SiBoOwnerPlayerFragment fragment = new SiBoOwnerPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        fragment.setArguments(bundle);
        return fragment;
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (startExit || mRtcEngine == null || videoView.getChildCount() >= 1) {
                    return;
                }
                SurfaceView surface = RtcEngine.CreateRendererView(getActivity().getBaseContext());
                videoView.addView(surface);
                mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                surface.setTag(uid);
            });
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (startExit) {
                    return;
                }
                // reason 0 对方退出，1 对方掉线
                if (reason == 0) {
                    exit("6");
                } else {
                    ToastUtil.show("对方已离线，可继续等待或退出", 3000);
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.siboownerplayerfragment, container, false);
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        event = getArguments() == null ? null : (LiveEvent) getArguments().getParcelable("event");
        presenter = new LiveCameraPresenter(getActivity());
        presenter.setEvent(event);
        ownerBundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());

        textAdapter = new LiveMessageAdapter(getActivity());
        recyclerTextView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerTextView.setAdapter(textAdapter);
        giftAdapter = new LiveMessageAdapter(getActivity());
        giftAdapter.setRecyclerView(recyclerGift);
        recyclerGift.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerGift.setAdapter(giftAdapter);

        if (event != null) {
            ImageLoaderHelper.displayImage(event.getHeadaddress(), draweeView);
            FaceConvertUtil.setTextKeepEmoji(text, event.getUsername());
            presenter.getUserInfo(event.getFrom());
        }
        time.setText("00:00");
        close.setText("结束");
        close.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        memont.setOnClickListener(this);
    }

    /**
     * 服务端确认接受后开始私播
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onOwnerUiState(SiBoOwnerUiState uiState) {
        if (uiState == null || !uiState.isAcceptSuccess() || started || event == null) {
            return;
        }
        started = true;
        try {
            mRtcEngine = RtcEngine.create(getActivity().getBaseContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            mRtcEngine.enableVideo();
            mRtcEngine.muteLocalVideoStream(false);
            mRtcEngine.muteLocalAudioStream(false);
            // 频道名与接受时告知对方的一致：播主-申请者
            mRtcEngine.joinChannel(null, event.getTo() + "-" + event.getFrom(), "Extra Optional Data",
                    Integer.parseInt(Api.getInstance().getUserName()));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("私播启动失败");
            exit("");
            return;
        }
        LiveRequestUtil.getInstance().setLiving(true);
        EventBus.getDefault().post(new SiBoOwnerUiState().setGoOwnerPlay(true));
        presenter.sendAcceptInLiving();
        presenter.startLiving(event, mRtcEngine);
        presenter.startTimer(time);
        textAdapter.addItem(new LiveEvent().setType("tip").setText("嗨聊倡导健康互动，严禁涉及低俗内容，一经核实将永久封号。"));
        scrollToEnd();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLiveMessage(LiveEvent liveEvent) {
        if (startExit || event == null || liveEvent == null || TextUtils.isEmpty(liveEvent.getType())) {
            return;
        }
        // 只处理当前连线对象的消息
        if (!TextUtils.equals(event.getFrom(), liveEvent.getFrom())) {
            return;
        }
        switch (liveEvent.getType()) {
            case "text":
                if (TextUtils.isEmpty(liveEvent.getUsername())) {
                    liveEvent.setUsername(event.getUsername());
                }
                textAdapter.addItem(liveEvent);
                scrollToEnd();
                break;
            case "gift":
                if (TextUtils.isEmpty(liveEvent.getUsername())) {
                    liveEvent.setUsername(event.getUsername());
                }
                giftAdapter.addItem(liveEvent);
                presenter.setGift_or_game_visible(true);
                if (!TextUtils.isEmpty(liveEvent.getGiftid())) {
                    liveSvgaView.destoryAnim();
                    liveSvgaView.setVisibility(View.VISIBLE);
                    liveSvgaView.loadAnimation(liveEvent.getGiftid());
                }
                scrollToEnd();
                break;
            case "close":
                // 对方结束了私播
                exit("");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void svgaLoadOver(LiveSvgaLoadState state) {
        if (state != null && state.isOver()) {
            liveSvgaView.setVisibility(View.GONE);
        }
    }

    private void scrollToEnd() {
        presenter.notifyRecycleViewToEnd(recyclerTextView, textAdapter);
        presenter.notifyRecycleViewToEnd(recyclerGift, giftAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            onBackPressed();
        } else if (v == sendBtn) {
            sendText();
        } else if (v == memont) {
            // 记下精彩瞬间：录屏服务保留当前片段，私播结束后合成并提示分享
            EventBus.getDefault().post(new SiBoRecordMemontEvent());
        }
    }

    private void sendText() {
        String content = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(content) || event == null) {
            return;
        }
        if (!NetUtil.isHaveNetConnected(getActivity())) {
            ToastUtil.show("网络异常，请稍后重试");
            return;
        }
        String username = ownerBundle == null ? "" : ownerBundle.getString("username", "");
        String head = ownerBundle == null ? "" : ownerBundle.getString("inithead", "");
        AttachLive attachLive = new AttachLive();
        attachLive.setId(event.getLivestreamid()).setType("text").setContent(content)
                .setUsername(username).setHeadaddress(head);
        IMSend.getInstance().sendCustomMessage(event.getFrom(), SessionTypeEnum.P2P, "", attachLive, "live", false, false, true);
        textAdapter.addItem(new LiveEvent().setType("text").setText(content).setUsername(username));
        inputText.setText("");
        IMEUtil.hideSoftKeyboard(inputText);
        scrollToEnd();
    }

    public void onBackPressed() {
        new CihiAlertDialog(getActivity(), new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                exit("0");
            }

            @Override
            public void onCancel() {
            }
        }, "结束私播", "当前正在连线中，你确定要结束吗?", "取消", "确定").show();
    }

    /**
     * 通知对方、上报关闭并退出；status 为空时不上报
     */
    private void exit(String status) {
        if (startExit) {
            return;
        }
        startExit = true;
        if (event != null && !TextUtils.isEmpty(status)) {
            AttachLive live = new AttachLive();
            live.setType("close").setId(event.getLivestreamid()).setFromhino(event.getFrom())
                    .setLivehino(Api.getInstance().getUserName()).setClosestatus(status);
            IMSend.getInstance().sendCustomMessage(event.getFrom(), SessionTypeEnum.P2P, "", live, "live", false, false, true);
        }
        presenter.destoryRtcEngine(mRtcEngine);
        mRtcEngine = null;
        LiveRequestUtil.getInstance().setLiving(false);
        presenter.exitSibo(status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveRequestUtil.getInstance().setLiving(false);
        if (presenter != null) {
            presenter.cancleTimer();
            presenter.destoryRtcEngine(mRtcEngine);
        }
    }
}
