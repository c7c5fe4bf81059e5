/*
 * Sends outgoing IM traffic through the SDK's MsgService from one lazily created shared instance.
 * Custom messages wrap a type and payload in CustomAttachment, can be silenced (no unread count,
 * no push), and can be erased from local history right after sending. sendBurnMsg is a fixed case
 * of that path: a silent P2P burn control message that first drops its target from
 * AutoDeleteControl's store. Typing state goes as a custom notification instead of a stored chat
 * message.
 */
package com.im;

import com.im.attachment.CustomAttachment;
import com.im.attachment.CustomAttachmentType;
import com.im.audodelte.AutoDeleteControl;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送IM消息
 */

public class IMSend {

    private static IMSend send;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static IMSend getInstance() {
        if (send == null) {
            synchronized (IMSend.class) {
                if (send == null) {
                    send = new IMSend();
                }
            }
        }
        return send;
    }

    public void sendNormalMessage(IMMessage message, boolean resend) {
        NIMClient.getService(MsgService.class).sendMessage(message, resend);
    }

    /**
     * 发送自定义消息
     *
     * @param account
     * @param sessionType
     * @param content
     * @param data
     * @param type
     * @param resend
     * @param needAlarm   消息不需要提示 传false
     * @param needRemove  发送后删除本地记录
     */
    public <T> void sendCustomMessage(String account, SessionTypeEnum sessionType, String content, T data, String type, boolean resend, boolean needAlarm, boolean needRemove) {
        // 1. 创建一个自定义消息
        CustomAttachment attachment = new CustomAttachment(type, data);
        IMMessage message = MessageBuilder.createCustomMessage(account,
                sessionType,
                content,
                attachment);
        // Only the silent case gets a config; otherwise the message keeps the SDK defaults for
        // unread count and push.
        if (!needAlarm) {
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;//不计入未读数
            config.enablePush = false;//不推送消息
            message.setConfig(config);
        }

        // 2. 发送自定义消息
        NIMClient.getService(MsgService.class).sendMessage(message, resend);

        //动作消息发送之后删除本地记录
        if (needRemove) {
            // Runs after sendMessage has been called, so only the local copy of the sent message
            // is removed.
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        }
    }

    public void sendBurnMsg(String account, String burnMsgId) {
        AttachNormalChat data = new AttachNormalChat();
        // The payload carries the burnt message's id under subtype burn; removeItem is then called
        // with force true, so the entry leaves the store without any deadline check.
        data.setSubtype("burn").setBurnid(burnMsgId);
        //先删除再通知
        AutoDeleteControl.getInstance().removeItem(burnMsgId, "", true);

        CustomAttachment attachment = new CustomAttachment<>(CustomAttachmentType.CHAT, data);
        IMMessage message = MessageBuilder.createCustomMessage(account,
                SessionTypeEnum.P2P,
                "",
                attachment);

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;//不计入未读数
        config.enablePush = false;//不推送消息
        message.setConfig(config);
        NIMClient.getService(MsgService.class).sendMessage(message, true);

        // The control message is erased from the sender's local history after sending, as with
        // needRemove in sendCustomMessage.
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
    }

    /*
    发送输入状态的通知
     */
    public void sendInput(String sessionId, String inputState) {

        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
//注意这里一定要设置为点对点
        notification.setSessionType(SessionTypeEnum.P2P);
        JSONObject object = new JSONObject();
        try {
            object.put("type", IMConstant.CHAT);
            JSONObject inputdata = new JSONObject();
            inputdata.put("subtype", IMConstant.INPUTSTATE);
            inputdata.put("message", inputState);
            object.put("data", inputdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Content ends up as {"type":"chat","data":{"subtype":"inputstate","message":inputState}};
        // if a put threw, the partly filled object would still be sent.
        notification.setContent(object.toString());
//发送自定义通知
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }
}
