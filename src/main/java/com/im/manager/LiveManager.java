/*
 * Turns a live-stream attachment into a LiveEvent on the event bus, filling it from the attachment
 * and addressing it to the current user. A "cancel" type records the stream id as interrupted. An
 * "apply" for an id that was interrupted clears that mark and sends no event; any other "apply"
 * turns on the request display.
 */
package com.im.manager;

import android.text.TextUtils;

import com.cynorio.event.LiveEvent;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.live.statecontrol.LiveStateControl;
import com.cynorio.util.Log;
import com.im.bean.AttachLive;

import de.greenrobot.event.EventBus;

public class LiveManager {
    public void parse(String from, AttachLive attachLive) {
        // Attachments without a subtype produce no event.
        if (TextUtils.isEmpty(attachLive.getSubtype())) return;
        Log.d("yyt", "LiveManagerLiveManagerLiveManager1");
        LiveEvent liveEvent = new LiveEvent();
        liveEvent.setFrom(from);
        liveEvent.setTo(Api.getInstance().getUserName());
        liveEvent.setType(attachLive.getSubtype());
        liveEvent.setText(attachLive.getContent());
        liveEvent.setHeadaddress(attachLive.getHeadaddress());
        liveEvent.setUsername(attachLive.getUsername());
        liveEvent.setChannel(attachLive.getChannel());
        liveEvent.setUrl(attachLive.getMaximageurl());
        liveEvent.setLivestreamid(attachLive.getId());
        liveEvent.setInit_haibei(attachLive.getInit_haibei());
        liveEvent.setInit_time(attachLive.getInit_time());
        liveEvent.setIsVip(attachLive.getIsVip());
        if (!TextUtils.isEmpty(attachLive.getGiftname())) {
            // A gift name replaces the content text, so a gift is shown as the gift sent rather
            // than the message body.
            liveEvent.setText("送出  " + attachLive.getGiftname());
        }
        switch (attachLive.getType()) {
            case "cancel"://中断
                LiveStateControl.getInstance().addItem(attachLive.getId());
                break;
            case "apply"://申请
                //去除中断状态
                if (LiveStateControl.getInstance().removeItem(attachLive.getId())) {
                    return;
                }
                LiveRequestUtil.getInstance().setShowRequest(true);
                break;
        }
        EventBus.getDefault().post(liveEvent);
    }
}
