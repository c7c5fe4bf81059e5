/*
 * Binds a row for a received burn-after-reading text. Tapping the button is what starts its
 * countdown. On the first tap the current date is stored in SPUtil for the uuid, a burn notice is
 * sent to the sender and an update event is posted; every tap then opens BurnTextReadActivity. On
 * later binds, the countdown length is first derived from the text content and then reduced to
 * what is left for this uuid. When nothing remains, bind posts a delete event.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.constant.RequestConstant;
import com.cynorio.ui.activity.chat.BurnTextReadActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.CountDownView;
import com.cynorio.util.DateUtil;
import com.cynorio.util.MsgCountDown;
import com.cynorio.util.SPUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 阅后即焚-接收-文本
 */
public class IMMessageBurnLeftTextHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;

    @ViewInject(R.id.burn_txt_btn)
    ImageButton burn_txt_btn;

    @ViewInject(R.id.timing)
    CountDownView timing;

    public IMMessageBurnLeftTextHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> data, final IMMessage message, final IMChatListener listener) {
        // Same avatar choice as the other rows, written with the condition inverted: there is no
        // extension or no "sendheadAddress", so an empty fallback is used.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension == null || remoteExtension.get("sendheadAddress") == null) {
            String imageUrl = UserInfoUtil.getAvatar(message.getFromAccount(), "");
            ImageLoaderHelper.displayImage(imageUrl, head);
        } else {
            String url = (String) remoteExtension.get("sendheadAddress");
            url = UserInfoUtil.getAvatar(message.getFromAccount(), url);
            ImageLoaderHelper.displayImage(url, head);
        }
        // Cancels a countdown left over from the message this recycled row showed before.
        timing.cancel();
        // "0" means no start time is stored, so the text has not been opened and no countdown
        // runs.
        if (TextUtils.equals("0", SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"))) {
            timing.cancel();
        } else {
            // The full countdown length depends on the message text.
            int timeLast = MsgCountDown.getInstance().getTextCountDown(message.getContent());
            // That length is turned into the seconds still left for this uuid.
            timeLast = MsgCountDown.getInstance().getCurrentCountDown(timeLast, message.getUuid());
            if (timeLast > 0) {
                timing.setMessage(message);
                timing.setRowId(message.getUuid());
                // Seconds plus one, in milliseconds: 2 left gives 3000 ms.
                timing.setTotalTime((timeLast + 1) * 1000);
                timing.start();
            } else {
                //删除消息
                EventBus.getDefault().post(new ChatMsgStateEvent().setMessage(message).setState(ChatMsgState.DELETE_MESSAGE));
            }
        }

        burn_txt_btn.setOnClickListener(v -> {
            try {
                // Taps on a message queued for deletion do nothing.
                if (IMChatAdapter.delLists.contains(message.getUuid())) {
                    return;
                }
                // Only the first open records a start time and sends the burn notice; reopening
                // does not restart the countdown.
                if (TextUtils.equals(SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"), "0")) {
                    SPUtil.getInstance().setBurnMsgStartTime(DateUtil.getDate(), message.getUuid());

                    // Notifies the sender account that this uuid has been read.
                    IMSend.getInstance().sendBurnMsg(message.getFromAccount(), message.getUuid());
                    // Posts an update state event with the uuid and session id.
                    EventBus.getDefault().post(new ChatMsgStateEvent()
                            .setId(message.getUuid())
                            .setTo(message.getSessionId())
                            .setState(ChatMsgState.UPDATE_MESSAGE));
                }

                // The reader opens on every tap, not only the first.
                Intent intent = new Intent();
                intent.setClass(getRootView().getContext(), BurnTextReadActivity.class);
                intent.putExtra("message", message);
                ((Activity) getRootView().getContext()).startActivityForResult(intent, RequestConstant.REQUEST_CODE_BURN);
                ((Activity) getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            } catch (Exception e) {
                // Failures are printed and the tap is dropped.
                e.printStackTrace();
            }
        });
        // Returning true consumes the long press so the click handler does not also run.
        burn_txt_btn.setOnLongClickListener(v -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        // Opens ProfileActivity for the sender under "HiNum"; "isFromChat" is added only in P2P
        // sessions.
        head.setOnClickListener(v -> {
            Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                intent.putExtra("isFromChat", true);
            }
            intent.putExtra("HiNum", message.getFromAccount());
            ((Activity) getRootView().getContext()).startActivityForResult(intent, 12);
            ((Activity) getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);

        });
    }

}
