// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: the JSON of a message (what goes to the relay, and what is kept in
// the history file), and attachments made from JSON by message type.
package com.netease.nimlib.stub;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;

import org.json.JSONObject;

final class MsgJson {
    private MsgJson() {
    }

    /**
     * {"uuid","from","fromNick","sessionId","sessionType":"P2P"|"Team","msgType":"text"|"custom"|...,"content",
     * "time","pushContent","attach":"<attachment JSON as a string>","remoteExt":{...},
     * "config":{"enablePush","enableUnreadCount"}}; kept locally also "status" and "attachStatus".
     */
    static JSONObject toJson(MessageImpl m, boolean send) {
        CustomMessageConfig c = m.getConfig();
        JSONObject o = Json.obj("uuid", m.getUuid(), "from", m.getFromAccount(), "fromNick", m.getFromNick(),
                "sessionId", m.getSessionId(), "sessionType", m.getSessionType().name(),
                "msgType", m.getMsgType().name(), "content", m.getContent(), "time", m.getTime(),
                "pushContent", m.getPushContent(), "attach", m.attachmentJson(send),
                "remoteExt", m.getRemoteExtension() == null ? null : Json.wrap(m.getRemoteExtension()),
                "config", c == null ? null : Json.obj("enablePush", c.enablePush, "enableUnreadCount", c.enableUnreadCount));
        if (!send) {
            put(o, "status", m.getStatus().name());
            put(o, "attachStatus", m.getAttachStatus().name());
        }
        return o;
    }

    private static void put(JSONObject o, String key, String value) {
        try {
            o.put(key, value);
        } catch (org.json.JSONException ignore) {
            // a string value is always accepted
        }
    }

    static MessageImpl fromJson(JSONObject o) {
        MessageImpl m = new MessageImpl();
        m.setUuid(Json.str(o, "uuid"));
        m.setFromAccount(Json.str(o, "from"));
        m.setFromNick(Json.str(o, "fromNick"));
        m.setSessionId(Json.str(o, "sessionId"));
        m.setSessionType(value(SessionTypeEnum.class, o, "sessionType", SessionTypeEnum.P2P));
        m.setMsgType(value(MsgTypeEnum.class, o, "msgType", MsgTypeEnum.text));
        m.setContent(Json.str(o, "content"));
        m.setTime(o.optLong("time", System.currentTimeMillis()));
        m.setPushContent(Json.str(o, "pushContent"));
        m.setStatus(value(MsgStatusEnum.class, o, "status", MsgStatusEnum.success));
        m.setAttachStatus(value(AttachStatusEnum.class, o, "attachStatus", AttachStatusEnum.def));
        Object attach = o.opt("attach");
        m.setAttachmentJson(attach == null || attach == JSONObject.NULL ? null : attach.toString());
        JSONObject ext = o.optJSONObject("remoteExt");
        m.setRemoteExtension(ext == null ? null : Json.toMap(ext));
        JSONObject c = o.optJSONObject("config");
        if (c != null) {
            CustomMessageConfig config = new CustomMessageConfig();
            config.enablePush = c.optBoolean("enablePush", true);
            config.enableUnreadCount = c.optBoolean("enableUnreadCount", true);
            m.setConfig(config);
        }
        return m;
    }

    private static <E extends Enum<E>> E value(Class<E> type, JSONObject o, String key, E otherwise) {
        try {
            return Enum.valueOf(type, o.optString(key));
        } catch (IllegalArgumentException e) {
            return otherwise;
        }
    }

    /** The attachment of a message type; a custom one through the app's parser (its raw JSON when it gives none). */
    static MsgAttachment parseAttachment(MsgTypeEnum type, final String json) {
        switch (type) {
            case image:
                return new ImageAttachment(json);
            case audio:
                return new AudioAttachment(json);
            case video:
                return new VideoAttachment(json);
            case location:
                return new LocationAttachment(json);
            case notification:
                NotificationType kind = new NotificationAttachment(json).getType();
                if (kind == NotificationType.MuteTeamMember) {
                    return new MuteMemberAttachment(json);
                }
                if (kind == NotificationType.undefined || kind == NotificationType.LeaveTeam
                        || kind == NotificationType.DismissTeam || kind == NotificationType.UpdateTeam) {
                    return new NotificationAttachment(json);
                }
                return new MemberChangeAttachment(json);
            default:
                MsgAttachment parsed = Messages.parser == null ? null : Messages.parser.parse(json);
                return parsed != null ? parsed : new MsgAttachment() {
                    @Override
                    public String toJson(boolean send) {
                        return json;
                    }
                };
        }
    }
}
