/*
 * Routes an incoming team message. Custom messages are forwarded only when their attachment JSON
 * has the type "chat", and tip messages are dropped. Every other type is forwarded by posting a
 * GetImmessageEvent on the default EventBus and then raising an unread notification.
 */
package com.im.manager;

import android.util.Log;

import com.cynorio.chat.event.GetImmessageEvent;
import com.google.gson.Gson;
import com.im.bean.AttachBaseBean;
import com.im.observer.ObServerMessageManager;
import com.im.util.MessageUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

public class TeamReceiverManager extends ObServerMessageManager {
    @Override
    public void parse(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.custom) {
            // A custom message without an attachment is dropped silently.
            if (message.getAttachment() != null) {
                MsgAttachment attachment = message.getAttachment();
                String json = attachment.toJson(false);
                android.util.Log.d("yyt", "群自定义消息 == " + json);
                Gson gson = new Gson();
                try {
                    // Any failure while decoding, including a missing type field that makes
                    // getType return null, is caught and printed, and the message is dropped.
                    AttachBaseBean attachBaseBean = gson.fromJson(json, AttachBaseBean.class);
                    // only chat attachments are forwarded as messages
                    if (attachBaseBean.getType().equals("chat")) {
                        EventBus.getDefault().post(new GetImmessageEvent().setMessage(message));
                        MessageUtil.notifyUnreadMsg(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (message.getMsgType() == MsgTypeEnum.notification) {
            EventBus.getDefault().post(new GetImmessageEvent().setMessage(message));
            MessageUtil.notifyUnreadMsg(message);
        } else if (message.getMsgType() == MsgTypeEnum.tip) {

        } else {
            EventBus.getDefault().post(new GetImmessageEvent().setMessage(message));
            MessageUtil.notifyUnreadMsg(message);
        }
    }
}
