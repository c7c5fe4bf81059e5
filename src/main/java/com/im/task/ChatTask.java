/*
 * Handles custom chat attachments by their subtype. A destroy notice removes its own carrier
 * message from local history. Several subtypes are forwarded to the UI and raise unread alerts. A
 * burn notice deletes both itself and its target message locally, cancels the target's auto-delete
 * entry and tells the chat screen to drop the target. Subtypes not listed are ignored.
 */
package com.im.task;

import android.os.Handler;
import android.text.TextUtils;

import com.cynorio.chat.event.GetImmessageEvent;
import com.cynorio.util.ArrayUtils;
import com.im.audodelte.AutoDeleteControl;
import com.im.bean.AttachBaseBean;
import com.im.bean.chat.AttachNormalChat;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.im.util.MessageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class ChatTask extends ObServerTask {
    private Handler handler = new Handler();

    /**
     * Expects bean.getData() to be an AttachNormalChat; the empty-subtype check also keeps a null
     * subtype out of the string switch in insertMsg, which would throw on null.
     */
    @Override
    public void parse(IMMessage msg, AttachBaseBean bean) {
        //解析数据
        if (TextUtils.isEmpty(((AttachNormalChat) bean.getData()).getSubtype()))
            return;
        insertMsg(msg, (AttachNormalChat) bean.getData());
    }

    /**
     * Description:按子类型处理聊天消息
     */
    public void insertMsg(IMMessage msg, AttachNormalChat data) {
        // Matching is exact and case-sensitive; any subtype not listed leaves the switch with no
        // effect.
        switch (data.getSubtype()) {
            case "destroy"://销毁
                NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
                break;

            case "sibo":
            case "report":
            case "video"://接受小视频
            case "extraface"://对方有特殊表情包
                //发送事件
                EventBus.getDefault().post(new GetImmessageEvent().setMessage(msg));
                // Plays a sound or shows a notification depending on whether the app is in the
                // foreground, then posts the unread-count change.
                MessageUtil.notifyUnreadMsg(msg);
                break;

            case "burn"://阅后即焚
                // The list holds this notice's own uuid and the target's burn id, so one query
                // finds both messages.
                List<String> uuids = new LinkedList<>();
                uuids.add(msg.getUuid());
                uuids.add(data.getBurnid());
                //删除聊天界面消息
                List<IMMessage> messageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                /**
                 * 删除本地消息记录
                 */
                if (!ArrayUtils.isEmpty(messageList)) {
                    for (IMMessage message : messageList) {
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                    }
                }
                //干掉定时器
                AutoDeleteControl.getInstance().removeItem(data.getBurnid(), "", true);
                //删除聊天界面消息
                EventBus.getDefault().post(new ChatMsgStateEvent().setId(data.getBurnid()).setTo(msg.getSessionId()).setState(ChatMsgState.DELETE_MESSAGE));
                break;
        }
    }

}
