/*
 * Runs one chat session, one-to-one or team, opened with a ChatTransferData in the "data" extra.
 * onCreate checks the extra and team membership, then initView builds the list and input box,
 * initData starts server lookups and the first history page, and initEvent wires listeners; later
 * steps use the adapter made in initView. Every outgoing message goes through sendMessage, which
 * stamps the sender extension and adds it as sending before handing it to IMSend. Incoming
 * messages and status changes arrive as main-thread bus events and are applied to the adapter by
 * uuid. The draft is saved on pause.
 */
package com.cynorio.chat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.cynorio.R;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.event.GetImmessageEvent;
import com.cynorio.chat.event.IMMessageImageEvent;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.presenter.IMChatPresenter;
import com.cynorio.chat.util.IMMessageUtil;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.Constants;
import com.cynorio.common.UIhelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.entity.ImageSuccess;
import com.cynorio.entity.VideoRecordSuccess;
import com.cynorio.event.NotifyChatEvent;
import com.cynorio.event.NotifyUserInfo;
import com.cynorio.imgchooser.ImageChooserActivity;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.chat.BurnImageReadActivity;
import com.cynorio.ui.activity.chat.ChatType;
import com.cynorio.ui.activity.chat.OnChatInputClickListener;
import com.cynorio.ui.activity.contacts.ContactsActivity;
import com.cynorio.ui.activity.maphelp.MapActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.ChatInputBox;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.GiftDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.im.IMSend;
import com.im.attachment.CustomAttachment;
import com.im.attachment.CustomAttachmentType;
import com.im.audodelte.AutoDeleteControl;
import com.im.bean.AttachCommon;
import com.im.bean.chat.AttachNormalChat;
import com.im.event.ChatMsgStateEvent;
import com.im.util.BeanMapConvertUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 聊天页面（单聊/群聊）。入参 extra "data" 为 ChatTransferData。
 * 消息的显示由 IMChatAdapter 与各 holder 完成，本页面负责输入框、收发消息和消息状态事件。
 */
@RuntimePermissions
@ContentView(R.layout.activity_im_chat)
public class IMChatActivity extends BaseActivity implements IMChatListener, OnChatInputClickListener,
        IMChatPresenter.OnChatListener {

    /**
     * Each history query fetches at most this many messages older than the anchor.
     */
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_PROFILE = 12;
    /**
     * These codes share onActivityResult with the Constants.Request codes used here, so all of
     * them must differ or a result would reach the wrong branch.
     */
    private static final int REQUEST_ALBUM = 13;
    private static final int REQUEST_LOCATION = 14;

    /**
     * The injected views are null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.chatRoot)
    RelativeLayout chatRoot;
    @ViewInject(R.id.topNavigationBar)
    TopNavigationBar topBar;
    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.chatInputBox)
    ChatInputBox inputBox;

    private ChatTransferData transferData;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private IMChatAdapter adapter;
    private LinearLayoutManager layoutManager;
    private IMChatPresenter presenter;
    /**
     * 私播主的连线价格，由 IMChatPresenter.getOwnerSiboState 返回
     */
    private String siboValue;
    /**
     * Last typing state sent to the peer: true means "1" (typing) was sent; sendInput fires only
     * when this changes, and a final "0" goes out on send and on destroy.
     */
    private boolean inputStateSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while BaseActivity's onCreate
        // runs.
        setChat(true);
        super.onCreate(savedInstanceState);
        // Must run before any view field is touched below.
        ViewUtils.inject(this);
        Object data = getIntent().getExtras() == null ? null : getIntent().getExtras().get("data");
        // Missing extras, a wrong type or an empty session id close the screen at once; onPause
        // skips its draft work while sessionId is still null.
        if (!(data instanceof ChatTransferData) || TextUtils.isEmpty(((ChatTransferData) data).getSessionId())) {
            finish();
            return;
        }
        transferData = (ChatTransferData) data;
        sessionId = transferData.getSessionId();
        // A null session type is treated as one-to-one.
        sessionType = transferData.getSessionType() == null ? SessionTypeEnum.P2P : transferData.getSessionType();
        // Created before the membership check because isGroupMember lives on the presenter.
        presenter = new IMChatPresenter(this, this);
        // 已不在群中：清除该群会话并退出
        if (sessionType == SessionTypeEnum.Team && !presenter.isGroupMember(sessionId)) {
            ToastUtil.show("你已不在该群组中");
            // History and the recent-contact entry are both removed so the team no longer shows in
            // the message list.
            NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, sessionType);
            NIMClient.getService(MsgService.class).deleteRecentContact2(sessionId, sessionType);
            finish();
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new IMChatAdapter(recyclerView, new ArrayList<IMMessage>(), this);
        recyclerView.setAdapter(adapter);

        inputBox.setRootParent(chatRoot);
        inputBox.setChatInputClickEvent(this);
        // Team chats get the group input; in one-to-one chats a user whose liver state is "1" gets
        // the private-show input, anyone else the normal one.
        if (sessionType == SessionTypeEnum.Team) {
            inputBox.setCurrentType(ChatInputBox.GROUPCHAT);
        } else if (TextUtils.equals("1", SPUtil.getInstance().getLiverState())) {
            // 私播主在单聊中可发出私播邀请
            inputBox.setCurrentType(ChatInputBox.SIBO);
        } else {
            inputBox.setCurrentType(ChatInputBox.CHAT);
        }
        // Customer-service mode takes priority; burn mode applies only to one-to-one chats whose
        // stored burn state is "1", as written by onStateChange.
        if (transferData.isFromGoodsInfo() || UserInfoUtil.isCustomer(sessionId, sessionType)) {
            inputBox.changeUI(ChatInputBox.InputState.STATE_CUSTOMER_CHAT);
        } else if (sessionType == SessionTypeEnum.P2P
                && TextUtils.equals(SPUtil.getInstance().getChatBurnState(sessionId), "1")) {
            inputBox.changeUI(ChatInputBox.InputState.STATE_BURN);
        }
        // 草稿
        String draft = SPUtil.getInstance().getChat_Draft(sessionId, getChatType());
        // Uses the same "0" sentinel as the storage; the cursor is put at the end of the restored
        // text.
        if (!TextUtils.isEmpty(draft) && !TextUtils.equals(draft, "0")) {
            inputBox.getEditText().setText(draft);
            inputBox.getEditText().setSelection(draft.length());
        }
        refreshTitle();
    }

    @Override
    protected void initData() {
        // These run asynchronously; the private-show price arrives later through getSiboVlue, and
        // the first history page scrolls to the bottom.
        presenter.getSessionInfo(sessionId, sessionType);
        presenter.getTools();
        presenter.getOwnerSiboState();
        loadHistory(true);
    }

    @Override
    protected void initEvent() {
        topBar.getLeftButton().setOnClickListener(v -> finish());
        topBar.getRightButton().setOnClickListener(v -> openSessionInfo());
        refreshLayout.setOnRefreshListener(() -> loadHistory(false));
        // Returning false leaves the touch to the list so it still scrolls; the panels stay open
        // while a recording is in progress.
        recyclerView.setOnTouchListener((v, event) -> {
            // 点击消息列表收起输入面板
            if (!inputBox.isRecording()) {
                inputBox.changeUI(ChatInputBox.InputState.STATE_ALL_HIDE);
            }
            return false;
        });
        inputBox.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 单聊时告知对方输入状态，只在状态变化时发送
                boolean typing = s != null && s.length() > 0;
                if (sessionType == SessionTypeEnum.P2P && typing != inputStateSent) {
                    inputStateSent = typing;
                    IMSend.getInstance().sendInput(sessionId, typing ? "1" : "0");
                }
            }
        });
    }

    private ChatType getChatType() {
        // The ChatType doubles as part of the draft key, with the same mapping the message list
        // row uses when reading drafts.
        return sessionType == SessionTypeEnum.Team ? ChatType.GROUPCHAT : ChatType.NORMALCHAT;
    }

    private void refreshTitle() {
        if (sessionType == SessionTypeEnum.Team) {
            topBar.setTitleText(UserInfoUtil.getGroupName(sessionId));
        } else {
            topBar.setTitleText(UserInfoUtil.getName(sessionId, sessionType));
        }
    }

    private void openSessionInfo() {
        // Team chats open the group detail, chats opened from a profile go back to it, and other
        // one-to-one chats open the profile for a result.
        if (sessionType == SessionTypeEnum.Team) {
            UIhelper.startGroupDetail(this, UserInfoUtil.getGroupId(sessionId), sessionId);
        } else if (transferData.isFromPro()) {
            // 从资料页进入，返回资料页
            finish();
        } else {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("isFromChat", true);
            intent.putExtra("HiNum", sessionId);
            startActivityForResult(intent, REQUEST_PROFILE);
        }
    }

    /**
     * 以列表中最早的消息为锚点向前查询历史记录
     */
    private void loadHistory(final boolean first) {
        // The adapter picks the anchor from its first valid message; the query then looks for
        // older messages, up to PAGE_SIZE of them.
        IMMessage anchor = adapter.getFirstValidMessage(transferData);
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, PAGE_SIZE, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // Stopped before the empty check so an empty page also ends the
                        // pull-to-refresh spinner.
                        refreshLayout.setRefreshing(false);
                        if (ArrayUtils.isEmpty(result)) {
                            return;
                        }
                        adapter.addItem(result);
                        if (first) {
                            scrollToBottom();
                        } else {
                            // When the older page lands above the existing rows, position
                            // result.size() is the message that was first before loading, so the
                            // view does not jump; e.g. 20 new on 20 old gives position 20 of 40,
                            // and the min keeps it inside the list.
                            layoutManager.scrollToPositionWithOffset(Math.min(result.size(), adapter.getItemCount() - 1), 0);
                        }
                    }
                });
    }

    private void scrollToBottom() {
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private boolean isThisSession(IMMessage message) {
        // Both id and type must match; a null message never matches.
        return message != null && TextUtils.equals(message.getSessionId(), sessionId)
                && message.getSessionType() == sessionType;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unread counts are cleared on both resume and pause, so entering and leaving the chat
        // each zero them.
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
        inputBox.notifyImages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputBox != null && sessionId != null) {
            // A recording in progress is cancelled before the screen leaves the foreground.
            if (inputBox.isRecording()) {
                inputBox.cancelRecord();
            }
            String text = inputBox.getEditText().getText().toString();
            // Whitespace-only text deletes the draft instead of saving it, so "  " leaves no draft
            // behind.
            if (TextUtils.isEmpty(text.trim())) {
                SPUtil.getInstance().dltChat_Draft(sessionId, getChatType());
            } else {
                SPUtil.getInstance().setChat_Draft(sessionId, text, getChatType());
            }
            NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
        }
    }

    @Override
    protected void onDestroy() {
        // A last "0" so the peer's indicator does not stay on typing after the chat closes.
        if (sessionType == SessionTypeEnum.P2P && inputStateSent) {
            IMSend.getInstance().sendInput(sessionId, "0");
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Panels are hidden first, but super.onBackPressed still runs, so one press both hides
        // them and leaves the screen.
        if (inputBox != null && !inputBox.isRecording()) {
            inputBox.changeUI(ChatInputBox.InputState.STATE_ALL_HIDE);
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- 发送

    /**
     * 填上发送者信息、阅后即焚和自动删除标记后加入列表并发送
     */
    private void sendMessage(IMMessage message, String pushContent) {
        Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        AttachNormalChat attach = new AttachNormalChat();
        // Burn applies only to one-to-one chats, whatever the input box flag says.
        boolean burn = sessionType == SessionTypeEnum.P2P && inputBox.isBurn;
        attach.setIsburn(burn);
        // Without local user info the sender fields stay unset but the message is still sent.
        if (userinfo != null) {
            attach.setUsername(userinfo.getString("username"));
            attach.setSendheadAddress(userinfo.getString("inithead"));
            attach.setUsertype(userinfo.getString("usertype"));
        }
        if (AutoDeleteControl.getInstance().isAutoDelete()) {
            // 自动删除道具：告知对方删除时限（分钟）
            attach.setAutoDelete(String.valueOf(AutoDeleteControl.getInstance().getDeadline()));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> extension = BeanMapConvertUtil.bean2Map(attach);
        // A null map from bean2Map is set as no extension at all.
        if (extension != null) {
            // isburn 必须是 Boolean，holder 直接强转
            extension.put("isburn", burn);
        }
        message.setRemoteExtension(extension);
        message.setPushContent(pushContent);
        // The bubble shows as sending until a ChatMsgStateEvent for this uuid updates it.
        message.setStatus(MsgStatusEnum.sending);
        // Added to the adapter before sending because onMessageState only updates messages that
        // adapter.getItem can find.
        adapter.addItem(message);
        scrollToBottom();
        IMSend.getInstance().sendNormalMessage(message, false);
    }

    private void sendCustomChat(AttachNormalChat data, String content) {
        // The content text is also used as the push text.
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, content,
                new CustomAttachment<>(CustomAttachmentType.CHAT, data));
        sendMessage(message, content);
    }

    private void sendImage(String path) {
        // A missing path or file is skipped without any message.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        File file = new File(path);
        IMMessage message = MessageBuilder.createImageMessage(sessionId, sessionType, file, file.getName());
        sendMessage(message, "[图片]");
    }

    private void sendVideo(String path, long duration) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        File file = new File(path);
        // These defaults stay when the metadata has no dimensions or reading it fails.
        int width = 480;
        int height = 640;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
            // A positive duration from the caller wins; otherwise the metadata duration in
            // milliseconds is used.
            if (duration <= 0) {
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(d)) {
                    duration = Long.parseLong(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed even when setDataSource throws;
                // release errors are only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IMMessage message = MessageBuilder.createVideoMessage(sessionId, sessionType, file, duration, width, height, file.getName());
        sendMessage(message, "[视频]");
    }

    @Override
    public void onSendButtonClick(String content) {
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, content);
        sendMessage(message, content);
        // Sending tells the peer typing stopped at once and resets the flag so the next keystroke
        // sends "1" again.
        if (sessionType == SessionTypeEnum.P2P && inputStateSent) {
            inputStateSent = false;
            IMSend.getInstance().sendInput(sessionId, "0");
        }
    }

    @Override
    public void onExtraFaceClick(String faceGroup, String faceId, String desc, String faceUrl, String base64) {
        AttachNormalChat data = new AttachNormalChat();
        data.setSubtype("extraface")
                .setFacegroup(faceGroup)
                .setFaceid(faceId)
                .setTitle(desc)
                .setMaximageurl(faceUrl);
        // The push text is the description in brackets, e.g. "smile" gives "[smile]", with "[表情]"
        // when the description is empty.
        sendCustomChat(data, TextUtils.isEmpty(desc) ? "[表情]" : "[" + desc + "]");
    }

    @Override
    public void onGiftClick() {
        GiftDialog giftDialog = new GiftDialog(this, sessionId, GiftUtil.giftsLists);
        giftDialog.setRechargeListener(new RechargeDialogListener(this));
        // The gift message is sent only after the dialog reports a gift as sent.
        giftDialog.setOnGiftSentListener(this::sendGiftMessage);
        giftDialog.show();
    }

    /**
     * 礼物赠送成功后发出礼物消息（common 类型，内容为礼物描述的XML）
     */
    private void sendGiftMessage(DaojuBean gift) {
        Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        String head = userinfo == null ? "" : userinfo.getString("inithead", "");
        // The XML is built by hand, so every inserted value goes through xmlText; the id is a
        // fresh random UUID and from is the username with "@cihi" appended.
        String xml = "<message from=\"" + Api.getInstance().getUserName() + "@cihi\" id=\"" + UUID.randomUUID().toString() + "\">"
                + "<body type=\"gift\">" + xmlText(gift.getName()) + "</body>"
                + "<giftname>" + xmlText(gift.getName()) + "</giftname>"
                + "<maximageurl>" + xmlText(gift.getImage()) + "</maximageurl>"
                + "<sendheadAddress>" + xmlText(head) + "</sendheadAddress>"
                + "</message>";
        AttachCommon common = new AttachCommon().setSubtype("gift").setMessage(xml);
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, "[礼物]",
                new CustomAttachment<>(CustomAttachmentType.COMMON, common));
        sendMessage(message, "[礼物]");
    }

    private static String xmlText(String text) {
        if (text == null) {
            return "";
        }
        // "&" is replaced first so the entities added after it are not escaped again: "a<b"
        // becomes "a&lt;b", whereas escaping "&" last would give "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void onLayoutChange() {
        scrollToBottom();
    }

    @Override
    public void onStateChange(boolean isBurn) {
        // Stored per session as "1" or "0" and read back in initView to restore burn mode.
        SPUtil.getInstance().setChatBurnState(sessionId, isBurn ? "1" : "0");
    }

    @Override
    public void onVideoClick() {
        IMChatActivityPermissionsDispatcher.doVideoWithPermissionCheck(this);
    }

    @Override
    public void onLocationClick() {
        startActivityForResult(new Intent(this, MapActivity.class), REQUEST_LOCATION);
    }

    @Override
    public void onSiboClick() {
        // While the price is unknown it is requested again and nothing is sent.
        if (TextUtils.isEmpty(siboValue)) {
            presenter.getOwnerSiboState();
            ToastUtil.show("正在获取私播价格，请稍后重试");
            return;
        }
        AttachNormalChat data = new AttachNormalChat();
        data.setSubtype("sibo").setContent(siboValue);
        Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        if (userinfo != null) {
            data.setSendheadAddress(userinfo.getString("inithead"));
        }
        sendCustomChat(data, "[私播邀请]");
    }

    @Override
    public void onBeginRecord() {
        if (sessionType == SessionTypeEnum.P2P) {
            // "2" is the speaking state, shown as "对方正在讲话..." by the UPDATE_INPUT_STATE branch on
            // the other side.
            IMSend.getInstance().sendInput(sessionId, "2");
        }
    }

    /**
     * ChatInputBox 传回：是否取消、Speex 数据（Base64）、时长（秒）
     */
    @Override
    public void onFinishedRecord(boolean isCancel, String data, int time) {
        if (sessionType == SessionTypeEnum.P2P) {
            // "0" goes out before the cancel check so the peer's indicator resets even when
            // nothing is sent.
            IMSend.getInstance().sendInput(sessionId, "0");
        }
        if (isCancel || TextUtils.isEmpty(data)) {
            return;
        }
        // time is in seconds, so a recording under one second gets only the toast.
        if (time < 1) {
            ToastUtil.show("录音时间太短");
            return;
        }
        // Recordings go to the app's files/voice folder, created on demand; if it cannot be made,
        // nothing is sent.
        File dir = new File(getFilesDir(), "voice");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // A random name keeps recordings from overwriting each other.
        File file = new File(dir, UUID.randomUUID().toString() + ".spx");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(Base64.decode(data, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure returns before any message is built; finally still closes the
            // stream.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Seconds become milliseconds, e.g. 3 s gives 3000.
        IMMessage message = MessageBuilder.createAudioMessage(sessionId, sessionType, file, time * 1000L);
        sendMessage(message, "[语音]");
    }

    @Override
    public void onCameraClick() {
        IMChatActivityPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    @Override
    public void onAlbumClick(List<String> paths) {
        // The shared static list is emptied first so the REQUEST_ALBUM result holds only this
        // pick.
        ChoosedBitmap.sendPhotosImgPaths.clear();
        Intent intent = new Intent(this, ImageChooserActivity.class);
        intent.putExtra("voiceText", 4);
        intent.putStringArrayListExtra("urls", new ArrayList<>(paths));
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onAudioClick() {
        IMChatActivityPermissionsDispatcher.doAudioWithPermissionCheck(this);
    }

    @Override
    public void onImageSelected(List<String> paths) {
        // Each path becomes its own image message; missing files are skipped in sendImage.
        for (String path : paths) {
            sendImage(path);
        }
    }

    @Override
    public void onImageClick() {
        inputBox.doImage();
    }

    @Override
    public void getSiboVlue(String siboVlue) {
        this.siboValue = siboVlue;
    }

    // ---------------------------------------------------------------- 权限

    @NeedsPermission({"android.permission.RECORD_AUDIO"})
    void doAudio() {
        inputBox.doAudio();
    }

    @NeedsPermission({"android.permission.CAMERA"})
    void doCamera() {
        goRecord();
    }

    @NeedsPermission({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doVideo() {
        goRecord();
    }

    /**
     * 拍摄页：轻点拍照，长按录像；结果以 ImageSuccess / VideoRecordSuccess 事件返回
     */
    private void goRecord() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("RECORD_TYPE", 0);
        intent.putExtras(bundle);
        // The request code is set, but the result comes back as ImageSuccess and
        // VideoRecordSuccess events, handled below.
        startActivityForResult(intent, Constants.Request.SEND_VIDEO_MESSAGE);
    }

    @OnShowRationale({"android.permission.RECORD_AUDIO"})
    void doAudioOnShow(final PermissionRequest request) {
        showRationale(request, "发送语音需要使用麦克风");
    }

    @OnShowRationale({"android.permission.CAMERA"})
    void doCameraOnShow(final PermissionRequest request) {
        showRationale(request, "拍照需要使用相机");
    }

    @OnShowRationale({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doVideoOnShow(final PermissionRequest request) {
        showRationale(request, "拍摄视频需要使用相机和麦克风");
    }

    @OnNeverAskAgain({"android.permission.RECORD_AUDIO"})
    void doAudioOnNeverAskAgain() {
        ToastUtil.show("麦克风权限被禁止，请在系统设置中开启");
    }

    @OnNeverAskAgain({"android.permission.CAMERA"})
    void doCameraOnNeverAskAgain() {
        ToastUtil.show("相机权限被禁止，请在系统设置中开启");
    }

    @OnNeverAskAgain({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doVideoOnNeberAsk() {
        ToastUtil.show("相机或麦克风权限被禁止，请在系统设置中开启");
    }

    private void showRationale(final PermissionRequest request, String sub) {
        // OK continues to the system prompt and cancel drops the request.
        new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                request.proceed();
            }

            @Override
            public void onCancel() {
                request.cancel();
            }
        }, "权限申请", sub, "取消", "确定").show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher routes the outcome to the matching do* method or to its never-ask-again
        // handler.
        IMChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the RESULT_OK test because the burn viewer returns its own result code
        // rather than RESULT_OK.
        if (resultCode == BurnImageReadActivity.RESULT_CODE_BURN && data != null) {
            // 阅后即焚已看完：气泡即时删除，如文字倒计时结束时
            adapter.removeItem(adapter.getItem(((IMMessage) data.getSerializableExtra("message")).getUuid()));
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                // The list is copied and cleared first, so sending walks the copy and the shared
                // list is empty for the next pick.
                List<String> paths = new ArrayList<>(ChoosedBitmap.sendPhotosImgPaths);
                ChoosedBitmap.sendPhotosImgPaths.clear();
                for (String path : paths) {
                    sendImage(path);
                }
                break;
            case REQUEST_LOCATION:
                if (data != null) {
                    // Missing coordinates default to 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String address = data.getStringExtra("text");
                    IMMessage message = MessageBuilder.createLocationMessage(sessionId, sessionType, latitude, longitude, address);
                    sendMessage(message, "[位置]");
                }
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- 消息点击

    @Override
    public void onIMChatClick(final IMMessage message, int clickType) {
        // Only long clicks open this menu; other click types are ignored.
        if (clickType != LONG_CLICK_TYPE || message == null) {
            return;
        }
        Map<String, Object> ext = message.getRemoteExtension();
        // The flag counts only when it is a Boolean true, as sendMessage writes it; a missing or
        // differently typed value means not burning.
        boolean burn = ext != null && ext.get("isburn") instanceof Boolean && (Boolean) ext.get("isburn");
        final List<String> items = new ArrayList<>();
        // The menu depends on type and burn: text gets copy, image gets save, text, image, video
        // and location get forward, and delete is always there, so a burn text shows only "删除".
        if (!burn && message.getMsgType() == MsgTypeEnum.text) {
            items.add("复制");
        }
        if (!burn && message.getMsgType() == MsgTypeEnum.image) {
            items.add("保存图片");
        }
        if (!burn && (message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.image
                || message.getMsgType() == MsgTypeEnum.video || message.getMsgType() == MsgTypeEnum.location)) {
            items.add("转发");
        }
        items.add("删除");
        IMEUtil.closeIME(this);
        new CihiButtomPopWindow(this, "", items, new CihiButtomPopWindow.OnPopViewItemClickListener() {
            @Override
            public void itemClick(int index) {
                // The labels are matched because the shown items list varies, so an index alone
                // does not identify the action.
                switch (items.get(index)) {
                    case "复制": {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("text", message.getContent()));
                        ToastUtil.show("已复制");
                        break;
                    }
                    case "保存图片":
                        saveImage(message);
                        break;
                    case "转发": {
                        // The message goes to the contact picker through a static field, with the
                        // picker opened in forward mode.
                        IMMessageUtil.fowardIMMessage = message;
                        Intent intent = new Intent(IMChatActivity.this, ContactsActivity.class);
                        intent.putExtra("isForward", true);
                        startActivity(intent);
                        break;
                    }
                    case "删除":
                        adapter.removeItem(message);
                        break;
                }
            }
        }).showBottom(chatRoot);
    }

    private void saveImage(IMMessage message) {
        if (!(message.getAttachment() instanceof ImageAttachment)) {
            return;
        }
        // An ImageAttachment is a FileAttachment, which gives the local path and the url.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String uri;
        // A local file is preferred and the url is the fallback, each with its own save target;
        // with neither, nothing happens.
        if (!TextUtils.isEmpty(attachment.getPath()) && new File(attachment.getPath()).exists()) {
            uri = attachment.getPath();
            Glide.with(this).load(new File(uri)).asBitmap().into(new SecondSaveImageTarget(this));
        } else if (!TextUtils.isEmpty(attachment.getUrl())) {
            uri = attachment.getUrl();
            Glide.with(this).load(uri).asBitmap().into(new SaveImageTarget(this));
        }
    }

    /**
     * 语音播放结束后自动播放下一条未读语音
     */
    @Override
    public void autoPlay(IMMessage imMessage) {
        // Scans forward from the finished message for the first audio that is not read and not
        // sent by the current user; e.g. after row 5 it checks 6, 7 and so on, marks the match in
        // needAutoPlayId, scrolls to it and rebinds that row.
        int index = adapter.getPoi(imMessage.getUuid());
        if (index < 0) {
            return;
        }
        for (int i = index + 1; i < adapter.getItemCount(); i++) {
            IMMessage next = adapter.getItem(i);
            if (next != null && next.getMsgType() == MsgTypeEnum.audio
                    && next.getStatus() != MsgStatusEnum.read
                    && !TextUtils.equals(next.getFromAccount(), Api.getInstance().getUserName())) {
                IMChatAdapter.needAutoPlayId = next.getUuid();
                recyclerView.scrollToPosition(i);
                adapter.notifyItem(next.getUuid());
                return;
            }
        }
    }

    // ---------------------------------------------------------------- 事件

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveMessage(GetImmessageEvent event) {
        IMMessage message = event.getMessage();
        // Messages from other sessions, and uuids already in the list such as the echo of one sent
        // here, are ignored.
        if (!isThisSession(message) || adapter.getItem(message.getUuid()) != null) {
            return;
        }
        // Measured before adding: the user counts as at the bottom when the last visible row is
        // within the final two, e.g. 30 rows with row 28 visible scrolls, while row 20 does not.
        boolean atBottom = layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2;
        List<IMMessage> single = new ArrayList<>();
        single.add(message);
        // The auto-delete control decides which messages to show, so the single message may become
        // zero or more rows.
        List<IMMessage> actual = AutoDeleteControl.getInstance().getActualMessages(single);
        for (IMMessage item : actual) {
            adapter.addItem(item);
        }
        // The user is looking at this session, so new arrivals do not stay unread.
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
        if (atBottom) {
            scrollToBottom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageState(ChatMsgStateEvent event) {
        if (event == null || event.getState() == null) {
            return;
        }
        switch (event.getState()) {
            case MSG_RECEIVED:
            case MSG_SENDERROR:
                // Received and send-error states replace the stored message, but only if it is
                // already in the list.
                if (event.getMessage() != null && adapter.getItem(event.getId()) != null) {
                    adapter.modifyItem(event.getId(), event.getMessage());
                }
                break;
            case MSG_SENDING: {
                IMMessage item = adapter.getItem(event.getId());
                if (item != null) {
                    // The stored message is changed in place and its row rebinds.
                    item.setStatus(MsgStatusEnum.sending);
                    adapter.notifyItem(event.getId());
                }
                break;
            }
            case UPDATE_MESSAGE:
                if (event.getMessage() != null && adapter.getItem(event.getId()) != null) {
                    adapter.modifyItem(event.getId(), event.getMessage());
                } else {
                    adapter.notifyItem(event.getId());
                }
                break;
            case UPLOAD_PROGRESS:
                if (adapter.getItem(event.getId()) != null) {
                    // Progress goes into the adapter's static map keyed by message id, then the
                    // row rebinds.
                    IMChatAdapter.progress.put(event.getId(), event.getProgress());
                    adapter.notifyItem(event.getId());
                }
                break;
            case DELETE_MESSAGE: {
                // The uuid of the event's message is preferred, with the event id as fallback.
                IMMessage item = event.getMessage() != null ? adapter.getItem(event.getMessage().getUuid()) : adapter.getItem(event.getId());
                if (item != null) {
                    adapter.removeItem(item);
                }
                break;
            }
            case CLEAR_CHAT_HISTORY:
                // Matched on the target id only, and the list is then replaced with an empty one.
                if (TextUtils.equals(event.getTo(), sessionId)) {
                    adapter.setImMessages(new ArrayList<IMMessage>());
                }
                break;
            case ADD_LOCAL_MESSAGE:
                // Local messages are added only for this session and only when their uuid is not
                // already shown.
                if (isThisSession(event.getMessage()) && adapter.getItem(event.getMessage().getUuid()) == null) {
                    adapter.addItem(event.getMessage());
                    scrollToBottom();
                }
                break;
            case UPDATE_INPUT_STATE:
                // Only for one-to-one chats with this peer: "1" shows typing, "2" shows speaking,
                // and any other value restores the normal title.
                if (sessionType == SessionTypeEnum.P2P && TextUtils.equals(event.getTo(), sessionId)) {
                    if (TextUtils.equals(event.getType(), "1")) {
                        topBar.setTitleText("对方正在输入...");
                    } else if (TextUtils.equals(event.getType(), "2")) {
                        topBar.setTitleText("对方正在讲话...");
                    } else {
                        refreshTitle();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击图片消息：打开图片浏览
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void openImage(IMMessageImageEvent event) {
        if (event == null || ArrayUtils.isEmpty(event.getImgs()) || !isThisSession(event.getMessage())) {
            return;
        }
        // The index is clamped both ways: -1 becomes 0, and 7 with three images uses the last url
        // at 2.
        int index = Math.max(0, event.getNowIndex());
        ImageDetailParams params = new ImageDetailParams()
                .setUrl(event.getImgs().get(Math.min(index, event.getImgs().size() - 1)))
                .setImageFromType("0")
                .setImageIndex(-1)
                .setUrls(event.getImgs());
        // The tapped view's size is passed only when the view is present.
        if (event.getShapedDraweeView() != null) {
            params.setSizeF(TransformUtil.getSizeF(event.getShapedDraweeView(), true));
        }
        Intent intent = ImagePagerActivity.createIntent(this, params);
        intent.putExtra("msgid", event.getMessage().getUuid());
        intent.putStringArrayListExtra("msgids", new ArrayList<>(event.getMsgIds()));
        startActivityForResult(intent, Constants.Request.VIEW_IMAGE);
        overridePendingTransition(0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVideoRecorded(VideoRecordSuccess event) {
        // Only a type "1" result that carries media info is sent as a video.
        if (event != null && TextUtils.equals(event.getType(), "1") && event.getMediaInfo() != null) {
            sendVideo(event.getMediaInfo().getFilePath(), event.getMediaInfo().getDuration());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onImageTaken(ImageSuccess event) {
        if (event != null) {
            sendImage(event.getImgUrl());
        }
    }

    /**
     * 投诉完成后刷新对应的投诉消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReported(NotifyChatEvent event) {
        // Events without an id are ignored; otherwise that row rebinds.
        if (event != null && !TextUtils.isEmpty(event.getId())) {
            adapter.notifyItem(event.getId());
        }
    }

    /**
     * 用户资料更新后刷新标题
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserInfo(NotifyUserInfo info) {
        refreshTitle();
        // Rebinds every row as well as the title, not just the header.
        adapter.notifyDataSetChanged();
    }
}
