/*
 * Binds a row for a received burn-after-reading image: it loads the sender avatar, resumes or ends
 * the countdown, and opens BurnImageReadActivity on tap. Binding here never writes a start time,
 * so a countdown appears only once one has been stored for the uuid in SPUtil. When the remaining
 * time is used up, bind posts a delete event for the message. The tap passes the tapped layout's
 * screen bounds and the screen aspect ratio along with the message, and uses
 * RequestConstant.REQUEST_CODE_BURN as the request code.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.constant.RequestConstant;
import com.cynorio.ui.activity.chat.BurnImageReadActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.CountDownView;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.MsgCountDown;
import com.cynorio.util.SPUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class IMMessageBurnLeftImageHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.videoLayout)
    RelativeLayout videoLayout;

    @ViewInject(R.id.timing)
    CountDownView timing;

    public IMMessageBurnLeftImageHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> data, final IMMessage message, final IMChatListener listener) {
        // The avatar URL comes from the "sendheadAddress" remote extension if present; otherwise
        // getAvatar receives an empty string.
        Map<String, Object> map = message.getRemoteExtension();
        if (map != null && map.get("sendheadAddress") != null) {
            String url = (String) map.get("sendheadAddress");
            url = UserInfoUtil.getAvatar(message.getFromAccount(), url);
            ImageLoaderHelper.displayImage(url, head);
        } else {
            String imageUrl = UserInfoUtil.getAvatar(message.getFromAccount(), "");
            ImageLoaderHelper.displayImage(imageUrl, head);
        }

        // Cancels any countdown left from the message this recycled row showed before.
        timing.cancel();
        // "0" is the default for a uuid with no stored start time, so an unopened image shows no
        // countdown.
        if (TextUtils.equals("0", SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"))) {
            timing.cancel();
        } else {
            // Remaining seconds, based on the image countdown length.
            int timeLast = MsgCountDown.getInstance().getCurrentCountDown(MsgCountDown.IMAGE_COUNTTIME, message.getUuid());
            if (timeLast > 0) {
                timing.setMessage(message);
                timing.setRowId(message.getUuid());
                // Seconds plus one, in milliseconds: 9 left gives 10000 ms.
                timing.setTotalTime((timeLast + 1) * 1000);

                timing.start();
            } else {
                //删除消息
                EventBus.getDefault().post(new ChatMsgStateEvent().setMessage(message).setState(ChatMsgState.DELETE_MESSAGE));
            }
        }

        // Opens the reader unless the uuid is queued for deletion in IMChatAdapter.delLists.
        videoLayout.setOnClickListener(v -> {
            try {
                if (IMChatAdapter.delLists.contains(message.getUuid())) {
                    return;
                }
                Rect startBounds = new Rect();
                // The on-screen bounds of the tapped layout are passed to the activity as its
                // start rectangle.
                videoLayout.getGlobalVisibleRect(startBounds);
                // Layout of the extra: left, top, right and bottom, with 0 in the fifth slot.
                int[] info = new int[5];
                info[0] = startBounds.left;
                info[1] = startBounds.top;
                info[2] = startBounds.right;
                info[3] = startBounds.bottom;
                info[4] = 0;
                // Screen width over height as a float, for example 1080 / 1920 = 0.5625.
                float ratio = (float) DisplayUtil.getWidth() / DisplayUtil.getHeight();
                Intent intent = new Intent(getRootView().getContext(), BurnImageReadActivity.class);
                intent.putExtra("global_rect", info);
                intent.putExtra("message", message);
                intent.putExtra("ratio", ratio);
                ((Activity) getRootView().getContext()).startActivityForResult(intent, RequestConstant.REQUEST_CODE_BURN);
                ((Activity) getRootView().getContext()).overridePendingTransition(0, 0);
            } catch (Exception e) {
                // Launch failures are only printed.
                e.printStackTrace();
            }

        });
        // Returning true consumes the long press so the reader does not open as well.
        videoLayout.setOnLongClickListener(v -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        // Opens ProfileActivity for the sender under "HiNum", adding "isFromChat" only for P2P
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
