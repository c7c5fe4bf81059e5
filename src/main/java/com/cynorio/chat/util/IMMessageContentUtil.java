/*
 * Produces a one-line preview string for an IM message. Burn-after-reading messages are masked,
 * and team messages get a sender-name prefix. The body depends on the message type: text passes
 * through and media become bracketed labels. Notifications use an extension value or the team
 * helper. Custom attachments are decoded with Gson, and gift and group-invite payloads are handed
 * to GiftIMMessageUtil and GroupInviteUtil for their text.
 */
package com.cynorio.chat.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.cynorio.protocol.Api;
import com.cynorio.util.SPUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachCommon;
import com.im.bean.AttachLive;
import com.im.bean.AttachOfficial;
import com.im.bean.chat.AttachGroupChat;
import com.im.bean.chat.AttachNormalChat;
import com.im.help.TeamNotificationHelper;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import java.util.Map;

public class IMMessageContentUtil {

    /**
     * Returns "" for a null message; every path returns a string, never null.
     */
    public static String getContent(IMMessage imMessage) {
        if (imMessage == null) {
            return "";
        }

        boolean isBurn = false;
        Map<String, Object> remoteExtension = imMessage.getRemoteExtension();
        if (remoteExtension != null && remoteExtension.get("isburn") != null) {
            // The value is cast to Boolean, so it must be stored as a boolean; when true, the real
            // content is hidden behind a generic "[消息]" label.
            isBurn = (Boolean) remoteExtension.get("isburn");
        }
        if (isBurn) {
            return "[消息]";
        }

        StringBuilder content = new StringBuilder();
        if (imMessage.getSessionType() == SessionTypeEnum.Team){
            String name = UserInfoUtil.getName(imMessage.getFromAccount(), imMessage.getFromNick());
            // With no resolvable sender name the whole preview is "", not just a missing prefix.
            if (TextUtils.isEmpty(name)){
                return "";
            }
            content.append(name + ":");
        }

        // Message types not listed here add nothing, leaving only the team prefix or "".
        switch (imMessage.getMsgType()) {
            case text:
                content.append(imMessage.getContent());
                break;

            case audio:
                content.append("[语音]");
                break;

            case image:
                content.append("[图片]");
                break;

            case video:
                content.append("[视频]");
                break;

            case location:
                content.append("[位置]");
                break;

            case notification:
                // The builder is replaced, dropping the team prefix, so a team notification shows
                // only its own text.
                content = new StringBuilder();
                if (imMessage.getAttachment() == null) return "";
                String ext = "";
                NotificationAttachment attachment = (NotificationAttachment) imMessage.getAttachment();
                switch (attachment.getType()) {
                    // For member invites the text is the trimmed "ext" value from the attachment
                    // extension, or "" when it is absent.
                    case InviteMember:
                        MemberChangeAttachment attach = (MemberChangeAttachment) attachment;
                        Map<String, Object> map = attach.getExtension();
                        if (map != null && map.get("ext") != null) {
                            ext = map.get("ext").toString().trim();
                        }
                        break;
                    default:
                        ext = TeamNotificationHelper.getMsgShowText(imMessage);
                        break;
                }
                content.append(ext);
                break;

            case custom:
                String type = "";
                // The attachment is serialized to JSON and decoded twice: first as the raw base
                // bean to read its type, then with a TypeToken for the type-specific data class.
                String json = imMessage.getAttachment().toJson(false);
                Gson gson = new Gson();
                try {
                    AttachBaseBean attachBaseBean = gson.fromJson(json, AttachBaseBean.class);
                    type = attachBaseBean.getType();
                    // A type value not listed below appends nothing.
                    switch (type) {
                        case "live":
                            AttachBaseBean<AttachLive> attachLiveBean = gson.fromJson(json,
                                    new TypeToken<AttachBaseBean<AttachLive>>() {
                                    }.getType());
                            String id = attachLiveBean.getData().getId();
                            // The report flag key is the first half of the live id plus "report":
                            // id "abcdef" gives key "abcreport". A stored "1" selects the
                            // complaint-accepted text; the default "0" selects the broadcast-ended
                            // text.
                            if (TextUtils.equals(SPUtil.getInstance().getStringPreferences(id.substring(0, id.length() / 2) + "report", "0"), "1")) {
                                content.append("你对本次私播的投诉已受理，感谢你的参与");
                            } else {
                                content.append("私播已结束，过程中如有问题，可点击投诉");
                            }
                            break;
                        case "chat":
                            AttachBaseBean<AttachNormalChat> attachSiboBean = gson.fromJson(json,
                                    new TypeToken<AttachBaseBean<AttachNormalChat>>() {
                                    }.getType());
                            String subtype = attachSiboBean.getData().getSubtype();
                            // Subtypes other than these three append nothing.
                            switch (subtype) {
                                case "sibo":
                                    // When the current user sent the invitation, the text names
                                    // the session peer; otherwise it is a fixed sentence written
                                    // from the sender's side.
                                    if (TextUtils.equals(imMessage.getFromAccount(), Api.getInstance().getUserName())) {
                                        content.append("你向" + UserInfoUtil.getName(imMessage.getSessionId(), imMessage.getSessionType()) + "发送了私播邀请");
                                    } else {
                                        content.append("我向你发送了私播邀请");
                                    }
                                    break;
                                case "extraface":
                                    content.append("[动态表情]");
                                    break;
                                case "destroy":
                                    // When the current user is the sender, the text says the other
                                    // side left a private message unread and it was destroyed;
                                    // otherwise it says the reader's own message was.
                                    if (TextUtils.equals(imMessage.getFromAccount(), Api.getInstance().getUserName())) {
                                        content.append("对方有一条隐私消息长时间未读，已销毁");
                                    } else {
                                        content.append("你有一条隐私消息长时间未读，已销毁");
                                    }
                                    break;
                            }
                            break;


                        case "official":
                            AttachBaseBean<AttachOfficial> attachOfficialBean = gson.fromJson(json,
                                    new TypeToken<AttachBaseBean<AttachOfficial>>() {
                                    }.getType());
                            AttachOfficial officeData = attachOfficialBean.getData();
                            content.append(officeData.getTitle());
                            break;

                        case "common":
                            AttachBaseBean<AttachCommon> attachCommonBean = gson.fromJson(json,
                                    new TypeToken<AttachBaseBean<AttachCommon>>() {
                                    }.getType());
                            AttachCommon commonData = attachCommonBean.getData();
                            Bundle gift = GiftIMMessageUtil.parse(commonData);
                            // The gift Bundle's text, the gift name for gift messages, follows
                            // "送Ta" when the current user sent it and "收到礼物" when it was received.
                            if (TextUtils.equals(imMessage.getFromAccount(), Api.getInstance().getUserName())) {
                                content.append("送Ta" + gift.getString("text"));
                            } else {
                                content.append("收到礼物" + gift.getString("text"));
                            }
                            break;

                        case "group":
                            AttachBaseBean<AttachGroupChat> attachGroupBean = gson.fromJson(json,
                                    new TypeToken<AttachBaseBean<AttachGroupChat>>() {
                                    }.getType());
                            AttachGroupChat attachGroupChat = attachGroupBean.getData();
                            String message = attachGroupChat.getMessage();
                            // The group attachment's message is the invite XML; only the resulting
                            // "text" is used, e.g. 我邀请你加入"Fans"群组.
                            Bundle invite = GroupInviteUtil.processInviteChat(message,imMessage.getFromAccount());
                            content.append(invite.getString("text"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

        return content.toString();
    }
}
