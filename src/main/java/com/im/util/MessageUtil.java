/*
 * Raises alerts for incoming messages, praise, reply reminders and group-state changes, and then
 * posts an UnreadEvent tagged with the matching unread type. Most notifiers play a sound when the
 * app is in the foreground and otherwise show a system notification. Reminders instead fetch the
 * current reminder list from the server. parse_history then picks the notification type from that
 * list.
 */
package com.im.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.cynorio.common.Constants;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.util.AudioUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.NotificationUtil;
import com.cynorio.util.StringUtil;
import com.im.event.UnreadEvent;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：消息
 */
public class MessageUtil {
    /**
     * Description:接收消息
     */
    public static void notifyUnreadMsg(IMMessage msg) {
        // A null message skips both the sound and the notification, but the unread event below is
        // still posted.
        if (msg != null) {
            if (NotificationUtil.isAppOnForeground()) {
                // Messages from the logged-in account itself get the send sound; all other
                // messages get the receive sound.
                if (TextUtils.equals(msg.getFromAccount(), Api.getInstance().getUserName()))
                    AudioUtil.recvMsg(AudioUtil.MSG_SEND_SOUND, false);
                else
                    AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
            } else {
                NotificationUtil.showNotification(msg);
            }

        }
        EventBus.getDefault().post(new UnreadEvent().setType(Constants.What.UNREAD_MSG_CHANGED));
    }

    public static void notifyUnreadPraiseMsg(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            if (NotificationUtil.isAppOnForeground()) {
                    AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
            } else {
                // The number 3 is the notification type passed for praise; group state passes 0,
                // and reminders pass 1 or 2.
                NotificationUtil.showNotification(CihiApp.getInstance(), msg, null, 3);
            }
        }
        EventBus.getDefault().post(new UnreadEvent().setType(Constants.What.UNREAD_MSG_PRAISE));

    }

    /**
     * 收到新的提醒回复请求
     *
     * @param bundle
     */
    public static void notifyUnreadRemindMsg(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Both values default to empty strings, and an empty value later stops parse_history from
        // showing a notification.
        final String need_msg = bundle.getString("totext","");
        final String remind_user_id = bundle.getString("fromid","");
        try{
            //获取所有提醒回复请求
            JSONObject json = new JSONObject();
            LocationUtil.getCurrentLocation();
            json.put("location-x", "" + LocationUtil.getLocationXY().x);
            json.put("location-y", "" + LocationUtil.getLocationXY().y);
            json.put("date", "");
            // Asks for up to 20 reminders with an empty date, sending the current x and y
            // coordinates as strings.
            json.put("num", "20");
            LocationUtil.stopCurrentLocation();
            CihiVolleyUtil.doPost("https://b.service.example/appmobile/appeal1_5_7/self/" + Api.getInstance().getUserName(), json, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Runs only when the request succeeds, after this method has returned; the
                    // starting type 2 becomes 1 if the reminder text is in the list.
                    parse_history(json,need_msg,remind_user_id,2);
                }
            });
        }catch (Exception e){
            // A failure while building or sending the request is only printed; the sound and the
            // unread event below still happen.
            e.printStackTrace();
        }
        // Only the sound is handled here; any notification comes from the server callback, whether
        // the app is in the foreground or the background.
        if (NotificationUtil.isAppOnForeground()) {
            AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
        }
        EventBus.getDefault().post(new UnreadEvent().setType(Constants.What.UNREAD_MSG_REMIND));
    }

    public static void notifyUnreadGroupStateMsg(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (NotificationUtil.isAppOnForeground()) {
            AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
        } else {
            NotificationUtil.showNotification(CihiApp.getInstance(), null, bundle, 0);
        }
        EventBus.getDefault().post(new UnreadEvent().setType(Constants.What.UNREAD_MSG_GROUPSTATE));
    }

    /**
     * 判断服务端返回的提醒请求里是否包含此提醒请求
     * @param notifyType 通知类型，包含时改为1
     */
    private static void parse_history(JSONObject json, String need_msg,String remind_user_id, int notifyType){
        try {
            List<String> all_msg = new ArrayList<String>();
            // optJSONArray returns null when item is absent, which leaves the list empty so
            // nothing is shown.
            JSONArray jsonarr = json.optJSONArray("item");

            if (jsonarr != null && jsonarr.length() > 0) {
                for (int i = 0; i < jsonarr.length(); i++) {
                    // getString throws if an item lacks appealcontent; the catch below then drops
                    // the whole notification.
                    JSONObject item = (JSONObject) jsonarr.get(i);
                    String appealcontent = item.getString("appealcontent");
                    all_msg.add(appealcontent);
                }
            }
            if(all_msg.size()>0){
                if(!StringUtil.isEmpty(need_msg) && !StringUtil.isEmpty(remind_user_id)){
                    // Matching is exact; for example, the list [a, b] with need_msg b gives type
                    // 1.
                    for(int i=0;i<all_msg.size();i++) {
                        if (TextUtils.equals(all_msg.get(i),need_msg)) {
                            notifyType = 1;
                        }
                    }
                    // Shown whenever items exist and both ids are set. notifyType is 1 if any item
                    // equals need_msg, otherwise it stays as passed, e.g. 2.
                    NotificationUtil.showNotification(CihiApp.getInstance(), remind_user_id, null, notifyType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
