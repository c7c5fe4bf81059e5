/*
 * Routes each incoming point-to-point IM message. Custom messages carry a JSON attachment. It is
 * parsed once to read its type, then parsed again with the matching data class and passed to a
 * ChatTask or LiveTask. "official", "common" and "group" types are posted as a GetImmessageEvent
 * and counted as unread. Notification and tip messages are ignored. Every other message has its
 * autoDelete extension recorded, is then posted as a GetImmessageEvent, and is counted as unread.
 */
package com.im.manager;

import android.text.TextUtils;
import android.util.Log;

import com.cynorio.chat.event.GetImmessageEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.audodelte.AutoDeleteControl;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachLive;
import com.im.bean.chat.AttachNormalChat;
import com.im.observer.ObServerMessageManager;
import com.im.task.ChatTask;
import com.im.task.LiveTask;
import com.im.task.ObServerTask;
import com.im.util.MessageUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 推送P2P 消息
 */


public class P2PReceiverManager extends ObServerMessageManager {

    @Override
    public void parse(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.custom) {
            if (message.getAttachment() != null) {
                MsgAttachment imAttachment = message.getAttachment();
                // toJson(false) gives the attachment's JSON text, which is the input for both
                // parsing passes below.
                String data = imAttachment.toJson(false);
                Log.d("yyt", "p2p自定义消息 == " + data);
                Gson gson = new Gson();
                ObServerTask observeTask = null;
                try {
                    // The first pass reads only the type; the generic data is not yet typed, so
                    // each case parses again with a TypeToken so that getData returns the right
                    // class.
                    AttachBaseBean attachBaseBean = gson.fromJson(data, AttachBaseBean.class);
                    switch (attachBaseBean.getType()) {
                        case "live":
                            attachBaseBean = gson.fromJson(data, new TypeToken<AttachBaseBean<AttachLive>>() {
                            }.getType());
                            // A "live" attachment whose data has no type of its own is treated as
                            // chat: it is parsed again as AttachNormalChat and sent to ChatTask.
                            if (TextUtils.isEmpty(((AttachLive) attachBaseBean.getData()).getType())) {
                                attachBaseBean = gson.fromJson(data, new TypeToken<AttachBaseBean<AttachNormalChat>>() {
                                }.getType());
                                observeTask = new ChatTask();
                            } else {
                                observeTask = new LiveTask();
                            }
                            break;
                        case "chat":
                            attachBaseBean = gson.fromJson(data, new TypeToken<AttachBaseBean<AttachNormalChat>>() {
                            }.getType());
                            observeTask = new ChatTask();
                            break;
                        case "official":
                        case "common":
                        case "group":
                            EventBus.getDefault().post(new GetImmessageEvent().setMessage(message));
                            MessageUtil.notifyUnreadMsg(message);
                            break;
                    }
                    // Types not listed leave observeTask null, so such messages are neither posted
                    // nor counted.
                    if (observeTask != null) {
                        observeTask.parse(message, attachBaseBean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getMsgType() == MsgTypeEnum.notification || message.getMsgType() == MsgTypeEnum.tip) {
            //通知或提示
        } else {
            Map<String, Object> map = message.getRemoteExtension();
            if (map != null && map.get("autoDelete") != null) {
                Object autoDelete = map.get("autoDelete");
                if (autoDelete != null) {
                    String autoData = (String) autoDelete;
                    // The strings "null" and "NULL" are treated like a missing value, so only a
                    // real setting schedules deletion for this message uuid.
                    if (!TextUtils.isEmpty(autoData) && !TextUtils.equals(autoData, "null") && !TextUtils.equals(autoData, "NULL")) {
                        //自动删除时间设置
                        AutoDeleteControl.getInstance().addItem(message.getUuid(), autoData);
                    }
                }
            }
            // Plain messages are posted and counted as unread whether or not an auto-delete time
            // was set.
            EventBus.getDefault().post(new GetImmessageEvent().setMessage(message));
            MessageUtil.notifyUnreadMsg(message);
        }
    }
}
