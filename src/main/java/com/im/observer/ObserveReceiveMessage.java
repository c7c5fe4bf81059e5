/*
 * Subscribes to the NetEase IM SDK's observer streams and turns each event into work for a message
 * manager or into an EventBus post. Callers get the shared instance from getInstance and call
 * startObserver, which registers the observer fields built when the instance was constructed.
 * Incoming messages go to a P2P or Team receiver, custom notifications go to
 * CustomerSystemManager, and online status goes to StatusCodeManager. Send status, attachment
 * progress and recent-contact changes become ChatMsgStateEvent, ChangeRecentContactEvent and
 * UnreadEvent posts. System messages are only logged.
 */
package com.im.observer;

import android.text.TextUtils;

import com.cynorio.chat.event.ChangeRecentContactEvent;
import com.cynorio.chat.util.IMMessageContentUtil;
import com.cynorio.common.Constants;
import com.cynorio.protocol.Api;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.AudioUtil;
import com.cynorio.util.Log;
import com.im.event.ChatMsgStateEvent;
import com.im.event.UnreadEvent;
import com.im.manager.CustomerSystemManager;
import com.im.manager.P2PReceiverManager;
import com.im.manager.StatusCodeManager;
import com.im.manager.TeamReceiverManager;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类用途:监听网易IM
 */

public class ObserveReceiveMessage {
    /**
     * Lazily created shared instance that getInstance fills on first use.
     */
    private static ObserveReceiveMessage receiveMessage;

    /**
     * The unsynchronized first test skips the lock once the instance exists. The second test,
     * inside the class lock, stops two racing threads from each creating an instance.
     */
    public static ObserveReceiveMessage getInstance() {
        if (receiveMessage == null) {
            synchronized (ObserveReceiveMessage.class) {
                if (receiveMessage == null) receiveMessage = new ObserveReceiveMessage();
            }
        }
        return receiveMessage;
    }

    public ObserveReceiveMessage() {

    }

    /**
     * 注册网易IM的各项监听
     */
    public void startObserver() {
        // 接收消息通知
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        // 发送消息状态通知
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(imMessageObserver, true);
        // 进度监听(上传或下载)
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(attachmentProgressObserver, true);
        /** 自定义通知 **/
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, true);
        // 订阅系统通知消息
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, true);
        // 网络状态监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusCodeObserver, true);
        // 监听会话列表变化
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
        // 监听会话列表被删除
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(recentContactObserver, true);
    }

    /**
     * 接收消息监听
     */
    Observer<List<IMMessage>> incomingMessageObserver = (List<IMMessage> messages) -> {
        // A null or empty batch does nothing; otherwise each message is routed on its own by
        // session type.
        if (!ArrayUtils.isEmpty(messages))
            for (IMMessage messageItem : messages) {
                // 获取接收消息对象
                ObServerMessageManager mgr = null;
                SessionTypeEnum sessionTypeEnum = messageItem.getSessionType();
                // A new receiver manager is built for every message. Any session type other than
                // P2P or Team leaves mgr null, so that message is dropped at the null check below.
                switch (sessionTypeEnum) {
                    case P2P://P2P对话类型
                        Log.d("yyt", "收到一条P2P消息");
                        mgr = new P2PReceiverManager();
                        break;
                    case Team://Team讨论组
                        Log.d("yyt", "收到一条Team消息");
                        mgr = new TeamReceiverManager();
                        break;
                }
                if (mgr != null) mgr.parse(messageItem);
            }
    };

    /**
     * 消息发送状态观察者
     */
    Observer<IMMessage> imMessageObserver = new Observer<IMMessage>() {
        // Handles both the send state and the attachment state of the same message, so one
        // callback can post two events.
        @Override
        public void onEvent(IMMessage message) {
            MsgStatusEnum state = message.getStatus();
            switch (state) {
                case sending:
                    Log.d("yyt", "state == 正在发送中");
                    break;
                case success:
                    // MSG_RECEIVED is posted for every successful send, but the send sound plays
                    // only when the current user is the sender and the message has no config or
                    // allows both push and unread counting. For example, a message with enablePush
                    // false stays silent yet still posts MSG_RECEIVED.
                    if (TextUtils.equals(message.getFromAccount(), Api.getInstance().getUserName())) {
                        CustomMessageConfig config = message.getConfig();
                        if (config == null || (config.enablePush && config.enableUnreadCount))
                            AudioUtil.recvMsg(AudioUtil.MSG_SEND_SOUND, false);
                        Log.d("yyt", "state == 发送成功");
                    }
                    EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setMessage(message).setState(ChatMsgState.MSG_RECEIVED));
                    break;
                case fail:
                    // Failure is posted with the same id, session and message fields as success,
                    // differing only in the MSG_SENDERROR state.
                    EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setMessage(message).setState(ChatMsgState.MSG_SENDERROR));
                    Log.d("yyt", "state == 发送失败");
                    break;
                default:
                    break;
            }
            // Checked independently of the send status. Once the attachment is transferred, an
            // UPDATE_MESSAGE event is posted carrying only the uuid and session id, not the
            // message object; other attach states post nothing.
            switch (message.getAttachStatus()) {
                case transferred:
                    EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.UPDATE_MESSAGE));
                    break;
            }
        }
    };

    /**
     * 消息附件上传 / 下载 进度观察者
     */
    Observer<AttachmentProgress> attachmentProgressObserver = progress -> {
        long transferred = progress.getTransferred();
        long total = progress.getTotal();
        // Multiplying before dividing keeps the percentage exact in long arithmetic. For example,
        // 512 of 2048 bytes gives 51200 / 2048 = 25, which is then cast to int.
        int newProgress = (int) (transferred * 100 / total);
        Log.d("yyt", "进度 == " + newProgress);
        // The event carries no session id, so the uuid is the only key tying this percentage to a
        // message.
        EventBus.getDefault().post(new ChatMsgStateEvent().setProgress(newProgress).setId(progress.getUuid()).setState(ChatMsgState.UPLOAD_PROGRESS));
    };

    /**
     * 自定义通知
     */
    Observer<CustomNotification> customNotificationObserver = customNotification -> {

        Log.d("yyt", "自定义通知消息 == " + customNotification.getContent());
        // Arguments are passed as content, sender account, session id, matching the order
        // documented for ObServerCustomerSystemManager.parse.
        CustomerSystemManager customerSystemManager = new CustomerSystemManager();
        customerSystemManager.parse(customNotification.getContent(), customNotification.getFromAccount(), customNotification.getSessionId());

    };

    /**
     * 网络状态变化观察
     */
    Observer<StatusCode> statusCodeObserver = status -> new StatusCodeManager().parse(status);

    /**
     * 系统通知
     */
    Observer<SystemMessage> systemMessageObserver = systemMessage -> {
        // System messages are only logged; nothing is parsed or posted.
        Log.d("yyt", "系统通知 content == " + systemMessage.getContent());
        Log.d("yyt", "系统通知 attach == " + systemMessage.getAttach());
    };

    /**
     * 监听消息列表变化
     */
    Observer<List<RecentContact>> messageObserver = recentContacts -> {
        Log.d("yyt", "最近会话变更");
        // For each changed contact, its latest message is fetched by uuid with the SDK's blocking
        // query on the thread that delivers this callback.
        if (!ArrayUtils.isEmpty(recentContacts))
            for (RecentContact contact : recentContacts) {
                String uuid = contact.getRecentMessageId();
                if (!TextUtils.isEmpty(uuid)) {
                    List<String> uuidList = new ArrayList<>();
                    uuidList.add(uuid);
                    List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuidList);
                    if (messages.size() > 0) {
                        // A contact is skipped, with no type-0 event, when IMMessageContentUtil
                        // yields empty text for its latest message. Contacts with no message id or
                        // no stored message are skipped as well.
                        if (TextUtils.isEmpty(IMMessageContentUtil.getContent(messages.get(0)))) {
                            continue;
                        }
                        // 类型0:会话新增/更新
                        EventBus.getDefault().post(new ChangeRecentContactEvent().setMessage(contact).setType(0));
                   }

                }
        }
        // Posted after the loop even when the list was empty or every contact was skipped, so
        // every recent-contact change triggers an unread refresh.
        EventBus.getDefault().post(new UnreadEvent().setType(Constants.What.UNREAD_MSG_CHANGED));
    };

    /**
     * 监听最近联系人被删除
     */
    Observer<RecentContact> recentContactObserver = recentContact -> {
        Log.d("yyt", "最近联系人被删除");
        // Deleting a recent contact also wipes that session's local chat history before the type-1
        // removal and unread-change events are posted.
        if (recentContact != null) {
            // 清除该会话的聊天记录
            NIMClient.getService(MsgService.class).clearChattingHistory(recentContact.getContactId(), recentContact.getSessionType());
            // 类型1:会话被删除
            EventBus.getDefault().post(new ChangeRecentContactEvent().setMessage(recentContact).setType(1));
            EventBus.getDefault().post(new UnreadEvent().setType(Constants.What.UNREAD_MSG_CHANGED));
        }
    };
}
