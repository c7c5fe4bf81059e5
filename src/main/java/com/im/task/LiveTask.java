/*
 * Turns a private live-stream attachment into a LiveEvent addressed to the current user and posts
 * it, then removes the carrier message from local chat history. An apply request is wrapped in a
 * LiveReConnectEvent, and any other non-empty type is posted as the bare LiveEvent.
 */
package com.im.task;

import android.text.TextUtils;

import com.cynorio.event.LiveEvent;
import com.cynorio.event.LiveReConnectEvent;
import com.cynorio.protocol.Api;
import com.cynorio.util.Log;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachLive;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

/**
 * Description：直播的任务
 */
public class LiveTask extends ObServerTask {

    @Override
    public void parse(IMMessage msg, AttachBaseBean bean) {
        Log.d("yyt","进入私播任务");
        //私播数据
        AttachLive live = ((AttachLive) bean.getData());
        // A message with no type is left untouched, including in local history, because the delete
        // at the end is skipped.
        if (TextUtils.isEmpty(live.getType()))
            return;

        LiveEvent le = new LiveEvent();
        le.setFrom(msg.getFromAccount());
        le.setTo(Api.getInstance().getUserName());
        le.setType(live.getType());
        le.setText(live.getContent());
        le.setHeadaddress(live.getHeadaddress());
        le.setUsername(live.getUsername());
        le.setChannel(live.getChannel());
        le.setUrl(live.getMaximageurl());
        le.setLivestreamid(live.getId());
        le.setInit_haibei(live.getInit_haibei());
        le.setInit_time(live.getInit_time());
        le.setIsVip(live.getIsVip());

        // A gift name replaces the content text; for example, giftname rose gives the text 送出
        // rose.
        if(!TextUtils.isEmpty(live.getGiftname())){
            le.setText("送出  "+live.getGiftname());
        }

        switch (live.getType()){
            case "apply":
                EventBus.getDefault().post(new LiveReConnectEvent().setLiveEvent(le));
                break;
                default:
                    EventBus.getDefault().post(le);
                    break;
        }
        // Runs after either post, so a handled live notice does not stay in the chat list.
        NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
    }
}
