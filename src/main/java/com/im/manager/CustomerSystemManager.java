/*
 * Routes a JSON push string to handlers by its top-level "type" and the "subtype" inside its
 * "data" object. Some branches hand extracted strings to other ObServerCustomerSystemManager
 * subclasses. Others build events and post them on the default EventBus, and two live subtypes
 * send an HTTP request to refresh the current user's info. data[0] is the JSON text. The chat,
 * notify-online and some live branches also read data[1], so callers reaching those paths must
 * pass a second string. Unmatched types or subtypes do nothing, and JSON errors are printed and
 * swallowed.
 */
package com.im.manager;

import android.text.TextUtils;

import com.cynorio.event.GlobalGiftEvent;
import com.cynorio.event.HavePlayDicingEvent;
import com.cynorio.event.LuckDrawEvent;
import com.cynorio.event.StickersEvent;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.receiver.ClickReceiver;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.widget.NotifyType;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.Log;
import com.google.gson.Gson;
import com.im.bean.AttachLive;
import com.im.event.ChatMsgStateEvent;
import com.im.observer.ObServerCustomerSystemManager;
import com.im.statecode.ChatMsgState;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSystemManager extends ObServerCustomerSystemManager {


    @Override
    public void parse(String... data) {

        if (data != null && !TextUtils.isEmpty(data[0])) {
            try {
                JSONObject object = new JSONObject(data[0]);
                // getJSONObject throws when "data" is missing or not an object, which ends in the
                // catch at the bottom.
                JSONObject dataObj = object.getJSONObject("data");
                String messageType = object.optString("type", "");

                if (dataObj != null && !TextUtils.isEmpty(messageType)) {
                    String subtype = dataObj.optString("subtype", "");
                    dataObj.optString("status", "");

                    // An empty subtype skips all routing, even for the "group" and "lucky" types,
                    // which do not switch on it.
                    if (!TextUtils.isEmpty(subtype)) {
                        ObServerCustomerSystemManager manager = null;
                        switch (messageType) {
                            case "appeal":
                                switch (subtype) {
                                    case "comment":
                                    case "reply":
                                        // Comment and reply go to RemindManager, and praise and
                                        // tip go to PraiseAndTipManager. Both receive the
                                        // "message" string and the subtype; other appeal subtypes
                                        // are dropped.
                                        manager = new RemindManager();
                                        break;
                                    case "praise":
                                    case "tip":
                                        manager = new PraiseAndTipManager();
                                        break;
                                }
                                if (manager != null) {
                                    manager.parse(dataObj.optString("message", ""), subtype);
                                }
                                break;
                            case "chat":
                                switch (subtype) {
                                    case "inputstate":
                                        //输入状态
                                        EventBus.getDefault().post(new ChatMsgStateEvent().setTo(data[1]).setType(dataObj.optString("message", "")).setState(ChatMsgState.UPDATE_INPUT_STATE));
                                        break;
                                }
                                break;
                            case "group":
                                // "tid" falls back to "" when absent, and an empty third argument
                                // is passed.
                                new GroupManager().parse(dataObj.optString("message", ""), dataObj.optString("tid"), "");
                                break;
                            case "notify":
                                switch (subtype) {
                                    case "loginout":
                                        //强制登出
                                        new LoginOutManager().parse(dataObj.optString("reason", ""));
                                        break;
                                    case "online":
                                        //在线状态
                                        new NotifyOnLineManager().parse(dataObj.optString("payload", ""), data[1]);
                                        break;
                                }
                                break;
                            case "lucky":
                                //抽奖的提醒
                                LuckDrawEvent luckDrawEvent = new LuckDrawEvent();
                                // The subtype becomes the draw type. The event is also kept in
                                // GlobalVariable, so code that runs later can read the last draw.
                                luckDrawEvent.setType(subtype).setTicketmoney(dataObj.optString("money")).setTicketdate(dataObj.optString("dateend")).setHaibei(dataObj.optString("haibei"));
                                GlobalVariable.luckDrawEvent = luckDrawEvent;
                                EventBus.getDefault().post(luckDrawEvent);
                                break;
                            case "live":
                                switch (subtype) {
                                    case "liveremove":
                                        //主播被踢出
                                    case "authpass":
                                        // Both liveremove and authpass fall into this case. They
                                        // POST the logged-in user name as "dest" and hand the raw
                                        // success body to UserinfoForHttp. A failure callback does
                                        // nothing.
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("dest", Api.getInstance().getUserName());
                                        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                                            @Override
                                            public void resultSuccess(String results) {
                                                try {
                                                    UserinfoForHttp.getInstance().getUserInfo(results);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void resultFailure() {

                                            }
                                        }, "/cihimobile/userinfo1_5_9/view/", params, "POST", false);
                                        break;
                                    case "apply":
                                        //主播被同意
                                        if (MessageTask.getInstance().getUnreadHandler() == null) {
                                            Api.getInstance().setNotifyType(NotifyType.NOTIFY_SIBO_APPLY);
                                            Api.getInstance().setNotifyDate(data[0]);
                                            ClickReceiver.fromClickReceiver = true;
                                            break;
                                        }
                                        // 否则与下面的主播间消息一样处理
                                    case "refuse":
                                    case "cancel":
                                    case "accept":
                                    case "close":
                                        //主播间
                                        Log.d("yyt", "IMConstantIMConstantIMConstant");
                                        LiveManager liveManager = new LiveManager();
                                        // The whole data object is mapped onto AttachLive. When
                                        // its from field is empty, data[1] is passed as the sender
                                        // instead.
                                        AttachLive attachLive = new Gson().fromJson(dataObj.toString(), AttachLive.class);
                                        liveManager.parse(TextUtils.isEmpty(attachLive.getFrom()) ? data[1] : attachLive.getFrom(), attachLive);
                                        break;
                                    case "stickers":
                                        //通知更新贴纸
                                        EventBus.getDefault().post(new StickersEvent().setId(dataObj.optString("id", "")));
                                        break;
                                    case "dicegame":
                                        //骰子用户的中奖信息
                                        HavePlayDicingEvent havePlayDicingEvent = new HavePlayDicingEvent();
                                        // The whole data object is mapped by Gson into the event's
                                        // data bean before posting.
                                        havePlayDicingEvent.setData(new Gson().fromJson(dataObj.toString(), HavePlayDicingEvent.DataBean.class));
                                        EventBus.getDefault().post(havePlayDicingEvent);
                                        break;
                                    case "giftnotice":
                                        GlobalGiftEvent globalGiftEvent = new GlobalGiftEvent();
                                        globalGiftEvent.setFrom(dataObj.optString("sendname", "")).setTo(dataObj.optString("receivename", ""));
                                        // When no gift matches the id, the event is still posted,
                                        // but with only the sender and receiver names.
                                        DaojuBean daojuBean = GiftUtil.getGiftById(dataObj.optString("giftid", ""));
                                        if (daojuBean != null) {
                                            globalGiftEvent.setUrl(daojuBean.getImage());
                                            globalGiftEvent.setGiftName(daojuBean.getName());
                                        }
                                        EventBus.getDefault().post(globalGiftEvent);
                                        break;
                                }
                                break;
                            case "common":
                                switch (subtype) {
                                    case "giftmsg":
                                        // The "message" string here is an XML packet, which
                                        // CommonManager turns into a LiveEvent.
                                        new CommonManager().parse(dataObj.optString("message", ""));
                                        break;
                                }
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
