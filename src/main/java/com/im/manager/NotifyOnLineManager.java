/*
 * Shows a system notification for an online push payload, but only while the app is in the
 * background. The JSON "aps.alert" text is split into title and content. Without a separator, the
 * title is the name that the IM user service returns for message[1]. An optional "type" and "url"
 * are stored on Api before the notification is shown, so the tap can be routed later.
 */
package com.im.manager;

import android.text.TextUtils;

import com.cynorio.protocol.Api;
import com.cynorio.ui.widget.NotifyType;
import com.cynorio.util.Log;
import com.cynorio.util.NotificationUtil;
import com.im.observer.ObServerCustomerSystemManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送在线通知消息
 */

public class NotifyOnLineManager extends ObServerCustomerSystemManager {

    @Override
    public void parse(String... message) {
        String msg = message[0];
        Log.d("yyt", "在线通知消息 == " + msg);
        // In the foreground the message is only logged; no notification is shown.
        if (NotificationUtil.isAppOnForeground()) {
            //处于前台则不需要显示
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // getJSONObject throws when "aps" is missing; the JSONException is caught below and
            // nothing is shown.
            JSONObject aps = jsonObject.getJSONObject("aps");
            if (aps == null) return;
            String alert = aps.optString("alert", "");
            if (TextUtils.isEmpty(alert)) {
                return;
            }
            // "Alice: hi" gives title "Alice" and content "hi". With "a: b: c" the content is
            // "b: c".
            String[] alert_sub = alert.split(": ", 2);
            if (alert_sub == null) {
                return;
            }
            String title;
            String content;
            if (alert_sub.length < 2) {
                // With no separator, message[1] is taken as the sender account; if the user
                // service has no info for it, no notification is shown.
                UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(message[1]);
                if (userInfo == null) return;
                title = userInfo.getName();
                content = alert_sub[0];
            } else {
                title = alert_sub[0];
                content = alert_sub[1];
            }
            String type = jsonObject.optString("type", "");//后台跳转信息
            // Without a routing type, the notification is shown without touching the stored notify
            // type and data.
            if (TextUtils.isEmpty(type)) {
                NotificationUtil.showNotificationLogin(null, title, content);
                return;
            }
            String data = jsonObject.optString("url", "");
            // The type string is mapped to a NotifyType and the url saved alongside it, ready for
            // when the notification is opened.
            Api.getInstance().setNotifyType(NotifyType.valueOfString(type));
            Api.getInstance().setNotifyDate(data);
            NotificationUtil.showNotificationLogin(null, title, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
