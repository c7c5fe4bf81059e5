/*
 * Handles taps on mixed-push notifications and requests to clear them. A tap reads type, url and
 * attach from the payload, records the notify type and related data on Api, and reopens
 * CihiStartActivity. Cancellation notices and normal notifications do not open it. Clearing
 * cancels every notification, then re-posts those held in DemoCache.
 */
package com.im.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cynorio.protocol.Api;
import com.cynorio.receiver.ClickReceiver;
import com.cynorio.ui.activity.broadcast.live.statecontrol.LiveStateControl;
import com.cynorio.ui.activity.start.CihiStartActivity;
import com.cynorio.ui.widget.NotifyType;
import com.google.gson.Gson;
import com.im.DemoCache;
import com.im.bean.AttachLive;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类用途:推送通知点击及清除处理
 */

public class CihiPushMessageHandler implements MixPushMessageHandler {

    /**
     * Returns true only when it starts the activity. A null map, an empty type, the NORMAL type or
     * a cancellation notice returns false.
     */
    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> message) {
        if (message == null) {
            return false;
        }
        String notifyType = message.get("type");
        String url = message.get("url");
        String jsonData = message.get("attach");
        if (!TextUtils.isEmpty(notifyType)) {
            // NORMAL ends handling here. Every other type is stored on Api before the switch
            // chooses which data to keep.
            if (NotifyType.valueOfString(notifyType)!= NotifyType.NORMAL) {
                Api.getInstance().setNotifyType(NotifyType.valueOfString(notifyType));
            } else {
                return false;
            }
            switch (NotifyType.valueOfString(notifyType)) {
                // An apply notice keeps the raw attach JSON as its notify data, whereas types
                // reaching default keep the url.
                case NOTIFY_SIBO_APPLY:
                    //申报
                    Api.getInstance().setNotifyDate(jsonData);
                    break;
                case NOTIFY_SIBO_CANCEL:
                    //取消申报
                    //广播源信息
                    try {
                        // Reads attach.data as an AttachLive and registers its id with
                        // LiveStateControl. Malformed JSON is only printed, and either way false
                        // is returned, so no activity is opened.
                        JSONObject attachJson = new JSONObject(jsonData);
                        JSONObject dataJson = attachJson.getJSONObject("data");
                        Gson gson = new Gson();
                        AttachLive live = gson.fromJson(dataJson.toString(), AttachLive.class);
                        LiveStateControl.getInstance().addItem(live.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                default:
                    Api.getInstance().setNotifyDate(url);
                    break;
            }
            // 点击通知去向
            ClickReceiver.fromClickReceiver = true;
            // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP with
            // SINGLE_TOP reuses a running CihiStartActivity instead of stacking a new one.
            final Intent intent = new Intent(context, CihiStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean cleanMixPushNotifications(int notificationId) {
        // 清除通知栏消息,再重新显示缓存中的通知
        NotificationManager nm = (NotificationManager) DemoCache.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels everything first, then re-posts each cached notification under its own key,
            // so only notifications held in DemoCache stay visible.
            nm.cancelAll();

            SparseArray<Notification> notifications = DemoCache.getNotifications();
            if (notifications != null) {
                for (int i = 0; i < notifications.size(); i++) {
                    int id = notifications.keyAt(i);
                    nm.notify(id, notifications.get(id));
                }
            }
        }
        // Reports true even when no NotificationManager was available.
        return true;
    }

}
