// Stands in for the NetEase IM SDK (com.netease.nimlib): a team notification (someone joined, left, was muted ...), made by
// the backend. JSON: {"type":"<NotificationType name>","targets":[accounts],"extension":{...},"mute":bool}.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAttachment implements MsgAttachment {
    private NotificationType type = NotificationType.undefined;

    public NotificationAttachment(String attach) {
        try {
            load(new JSONObject(attach));
        } catch (JSONException e) {
            // an unreadable notification: "undefined", with no targets
            load(new JSONObject());
        }
    }

    protected void load(JSONObject o) {
        try {
            type = NotificationType.valueOf(o.optString("type"));
        } catch (IllegalArgumentException e) {
            type = NotificationType.undefined;
        }
    }

    protected void save(JSONObject o) throws JSONException {
        o.put("type", type.name());
    }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            save(o);
        } catch (JSONException ignore) {
            // nothing non-finite is put
        }
        return o.toString();
    }

    public NotificationType getType() {
        return type;
    }
}
