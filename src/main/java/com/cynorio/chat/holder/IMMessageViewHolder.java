/*
 * Binds one recent-contact row of the message list: name, avatar, and for one-to-one sessions the
 * live status, then a saved draft or a preview of the last message, the shortened time and the
 * unread count. Click, long click and avatar click each pass the contact to the listener, which
 * may be null. getPreview looks the last message up by uuid and converts it to text. It falls back
 * to the contact's own content and finally to an empty string.
 */
package com.cynorio.chat.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.chat.listener.IMMessageListener;
import com.cynorio.chat.util.IMMessageContentUtil;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.ui.activity.chat.ChatType;
import com.cynorio.ui.widget.NormalItemView;
import com.cynorio.util.DateUtil;
import com.cynorio.util.SPUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息页的一个会话：头像、名字、最后一条消息(有草稿时显示草稿)、时间和未读数
 */
public class IMMessageViewHolder extends RecyclerView.ViewHolder {

    private final NormalItemView itemView;

    public IMMessageViewHolder(NormalItemView itemView) {
        super(itemView);
        this.itemView = itemView;
        // Rows fill the list's width and take their content's height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setIsMsgItem(true);
    }

    public void onBind(final RecentContact recentContact, final IMMessageListener listener) {
        String contactId = recentContact.getContactId();
        SessionTypeEnum type = recentContact.getSessionType();
        itemView.setTopLeftText(UserInfoUtil.getName(contactId, type));
        itemView.setAvatar(UserInfoUtil.getAvatar(contactId, type));
        // Team rows get "" instead of skipping the call, which clears a status left on a recycled
        // row.
        itemView.setLiveStatus(type == SessionTypeEnum.P2P ? UserInfoUtil.getLiveStatus(contactId) : "");

        // 草稿不存在时是"0"
        String draft = SPUtil.getInstance().getChat_Draft(contactId,
                type == SessionTypeEnum.P2P ? ChatType.NORMALCHAT : ChatType.GROUPCHAT);
        // Only a draft that is non-empty and not "0" replaces the preview; for example "hi" shows
        // as a draft while "0" shows the last message.
        if (!TextUtils.isEmpty(draft) && !TextUtils.equals(draft, "0")) {
            itemView.set_draft_text(draft);
        } else {
            itemView.setBottomText(getPreview(recentContact));
        }
        // The millisecond time is first written as a "yyyy-MM-dd HH:mm:ss" string in the device's
        // default time zone, the text form getShorTime takes.
        itemView.setTopRightText(DateUtil.getShorTime(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(recentContact.getTime()))));
        itemView.setMsgNum(recentContact.getUnreadCount());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onIMMessageClick(recentContact);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onIMMessageLongClick(recentContact);
                // Returning true consumes the long press so the row's click does not also fire.
                return true;
            }
        });
        // The avatar has its own handler, so taps on it reach onAvatarClick instead of the row
        // click.
        itemView.getAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAvatarClick(recentContact);
            }
        });
    }

    /** 最后一条消息的预览，查不到消息时用会话自带的内容 */
    private static String getPreview(RecentContact recentContact) {
        String preview = null;
        if (!TextUtils.isEmpty(recentContact.getRecentMessageId())) {
            // Only the first returned message is used, converted to text by IMMessageContentUtil.
            List<IMMessage> messages = NIMClient.getService(MsgService.class)
                    .queryMessageListByUuidBlock(Collections.singletonList(recentContact.getRecentMessageId()));
            if (messages != null && !messages.isEmpty()) {
                preview = IMMessageContentUtil.getContent(messages.get(0));
            }
        }
        // Used when the contact has no recent message id, the lookup finds nothing, or the
        // converted text is empty.
        if (TextUtils.isEmpty(preview)) {
            preview = recentContact.getContent();
        }
        // Never returns null, so setBottomText always gets a string.
        return preview == null ? "" : preview;
    }
}
