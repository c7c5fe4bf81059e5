/*
 * Drives server and IM calls for a guest preparing a Sibo session: it posts status, cancel and
 * close requests for the current user and sends chat text to a host. getLiverState fetches a
 * LiverStateItem and hands it to the SiBoPlayBackListener given at construction, and
 * canGetLiverState stops a second status request until a callback of the first one resets it.
 * cancelSibo and exitSibo each build an AttachLive, turn it into JSON with Gson and post it,
 * without acting on the reply. yuYueSibo goes through sendImMessage, which needs the current
 * user's stored profile to attach name, head image and user type to the message.
 */
package com.cynorio.ui.activity.broadcast.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.NewLiverState;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.ToastUtil;
import com.google.gson.Gson;
import com.im.IMSend;
import com.im.bean.AttachLive;
import com.im.bean.chat.AttachNormalChat;
import com.im.util.BeanMapConvertUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

public class SiboGuestPreparePresenter {
    private Context mContext;
    private SiBoPlayBackListener callback;
    /**
     * Cleared when a status request starts and set again in the success and error callbacks; while
     * it is false, getLiverState returns at once, so repeated calls don't stack requests.
     */
    private boolean canGetLiverState = true;
    private long orderApplyTime = 0;

    public long getOrderApplyTime() {
        return orderApplyTime;
    }

    /**
     * Returns this, so the value can be set in a chain right after the constructor.
     */
    public SiboGuestPreparePresenter setOrderApplyTime(long orderApplyTime) {
        this.orderApplyTime = orderApplyTime;
        return this;
    }


    public SiboGuestPreparePresenter(Context mContext, SiBoPlayBackListener callback) {
        this.mContext = mContext;
        this.callback = callback;
    }


    /**
     * Posts hino to the status endpoint for the current user; Gson parses the reply into
     * NewLiverState, and its data field goes to the listener.
     */
    public void getLiverState(String hino) {
        if (!canGetLiverState) return;
        canGetLiverState = false;
        try {
            JSONObject params = new JSONObject();
            params.put("hino", hino);
            CihiVolleyUtil.doPost("https://b.example/mobile/live/status/" + Api.getInstance().getUserName(), params, new GsonRequestCallback<NewLiverState>(NewLiverState.class, 200) {
                @Override
                public void onSuccess(NewLiverState data) {
                    super.onSuccess(data);
                    // The guard is reset before the listener runs, so callBack may itself ask for
                    // the state again.
                    canGetLiverState = true;
                    if (callback != null) {
                        callback.callBack(data.getData());
                    }
                }

                @Override
                public void onError(int errCode, String err) {
                    super.onError(errCode, err);
                    // Shows the server text and reopens the guard; transport failures reach this
                    // too, because onFailure calls onError.
                    ToastUtil.show(err);
                    canGetLiverState = true;
                }

                @Override
                public void onFailure(int code, String info) {
                    super.onFailure(code, info);
                    onError(code, info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a P2P text message to the account named by to, with msg also used as the push text,
     * and returns without sending when no profile is stored for the current user.
     */
    public void sendImMessage(String msg, String to) {
        Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        if (userinfo == null) return;
        IMMessage imMessage = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, msg);
        imMessage.setPushContent(msg);
        String username = userinfo.getString("username");
        String inithead = userinfo.getString("inithead");
        String usertype = userinfo.getString("usertype");
        AttachNormalChat attachNormalChat = new AttachNormalChat()
                .setIsburn(false)
                .setUsername(username)
                .setSendheadAddress(inithead)
                .setUsertype(usertype);
        // The sender's name, head image and user type travel as a remote extension map converted
        // from AttachNormalChat, with isburn set to false.
        imMessage.setRemoteExtension(BeanMapConvertUtil.bean2Map(attachNormalChat));
        IMSend.getInstance().sendNormalMessage(imMessage, false);
    }


    /**
     * Asks the server to cancel a pending session with the host in item; it returns before posting
     * when item is null or id is empty, timeout is sent as given, and the reply is not used.
     */
    public void cancelSibo(LiverStateItem item, String id, String timeout) {
        if (item == null || TextUtils.isEmpty(id)) {
            return;
        }
        try {
            AttachLive attachLive = new AttachLive();
            attachLive.setLivehino(item.getHino())
                    .setFrom(Api.getInstance().getUserName())
                    .setType("cancel")
                    .setId(id)
                    .setTimeout(timeout);

            CihiVolleyUtil.doPost("https://b.example/mobile/live/livingcancel/" + Api.getInstance().getUserName(), new JSONObject(new Gson().toJson(attachLive)), new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject data) {
                }

                @Override
                public void onError(int errCode, String err) {
                }

                @Override
                public void onFailure(int code, String info) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a close request with the session id and host from item and the given closeStatus, sent
     * from the current user; a null item throws inside the try and is caught, so nothing is
     * posted.
     */
    public void exitSibo(LiverStateItem item, String closeStatus) {
        try {
            AttachLive attachLive = new AttachLive();
            attachLive.setType("close")
                    .setId(item.getId())
                    .setFromhino(Api.getInstance().getUserName())
                    .setLivehino(item.getHino())
                    .setClosestatus(closeStatus);
            CihiVolleyUtil.doPost("https://b.example/mobile/live/livingclose/" + Api.getInstance().getUserName(), new JSONObject(new Gson().toJson(attachLive)), new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject data) {
                }

                @Override
                public void onError(int errCode, String err) {
                }

                @Override
                public void onFailure(int code, String info) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //预约私播后给主播发送消息
    public void yuYueSibo(SiboItem item) {
        // The text is fixed and goes to the account in item.getHino(); a null item sends nothing.
        if (item == null) return;
        sendImMessage("我预约了你的私播，记得联系我哦。", item.getHino());
    }


    /**
     * Gets the data field of the parsed status reply, which Gson leaves null when the reply has no
     * such field.
     */
    public interface SiBoPlayBackListener {
        void callBack(LiverStateItem liveState);
    }

}
