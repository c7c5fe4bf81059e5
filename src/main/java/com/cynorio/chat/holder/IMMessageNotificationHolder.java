/*
 * Shows a team notification as one line of text with emoji kept. Invite-member notifications use
 * the "ext" entry of their extension, and every other type uses the text built by
 * TeamNotificationHelper.
 */
package com.cynorio.chat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.im.help.TeamNotificationHelper;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import java.util.List;
import java.util.Map;

public class IMMessageNotificationHolder extends IMChatViewHolder {
    @ViewInject(R.id.msg_tabcontent)
    TextView msg_tabcontent;

    public IMMessageNotificationHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> listMessages, IMMessage message, IMChatListener listener) {
        // With no attachment the method returns before touching the text view.
        if (message.getAttachment() == null) {
            return;
        }
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }

        String contentText;
        switch(attachment.getType()){
            // The cast to MemberChangeAttachment assumes every InviteMember notification carries
            // that subtype. A missing map or a missing "ext" entry leaves the text empty.
            case InviteMember:{
                contentText = "";
                MemberChangeAttachment ma = (MemberChangeAttachment) attachment;
                Map<String, Object> map = ma.getExtension();
                if(map != null && map.get("ext") != null) {
                    contentText = map.get("ext").toString().trim();
                }

                break;
            }
            default:
                contentText = TeamNotificationHelper.getMsgShowText(message);
                break;
        }

        // Empty text is not written, so the view keeps the text it already had.
        if(!TextUtils.isEmpty(contentText)){
            FaceConvertUtil.setTextKeepEmoji(msg_tabcontent, contentText);
        }
    }
}
