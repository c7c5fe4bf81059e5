/*
 * Binds a row for a received burn-after-reading video. Unlike the other burn rows, it has no
 * countdown. Each bind builds a ChatEntity flagged as burn and incoming from the attachment's
 * thumbnail and video URLs. A tap stores that entity in WeakDataUtil under "videomsg" and then
 * opens CihiVideoDetailsActivity with the thumbnail's screen bounds, the screen ratio, the video
 * URL and the sender account. A long press goes to the listener, and an avatar tap opens the
 * sender's profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.chat.util.WeakDataUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.chat.ChatEntity;
import com.cynorio.ui.activity.chat.video.CihiVideoDetailsActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;

/**
 * 阅后即焚-接收-视频
 */
public class IMMessageBurnLeftVideoHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;

    @ViewInject(R.id.burn_msg_video_src)
    SimpleDraweeView burn_msg_video_src;

    public IMMessageBurnLeftVideoHolder(View rootView) {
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
        // The cast expects this row type to be used only for messages carrying a video attachment.
        VideoAttachment fileAttachment = (VideoAttachment) message.getAttachment();
        // Built anew on each bind and captured by the click handler, so a recycled row always
        // opens the message it currently shows.
        final ChatEntity entity = new ChatEntity();
        entity.setId(message.getUuid());
        entity.setBurn(true);
        entity.setCome(true);
        entity.setImageUrl(fileAttachment.getThumbUrl());
        entity.setVideoUrl(fileAttachment.getUrl());
        burn_msg_video_src.setOnClickListener((View v) -> {
            // A tap on a message queued for deletion in IMChatAdapter.delLists does nothing.
            if (!IMChatAdapter.delLists.contains(message.getUuid())) {
                if (entity != null) {
                    // The entity is saved under "videomsg" before the activity starts.
                    WeakDataUtil.getInstance().saveData("videomsg", entity);
                    Rect startBounds = new Rect();
                    // The thumbnail's on-screen rectangle is passed as the start bounds.
                    burn_msg_video_src.getGlobalVisibleRect(startBounds);
                    // Order of the array: left, top, right and bottom, with 0 in the last slot.
                    int[] info = new int[5];
                    info[0] = startBounds.left;
                    info[1] = startBounds.top;
                    info[2] = startBounds.right;
                    info[3] = startBounds.bottom;
                    info[4] = 0;
                    // Screen width over height as a float, for example 720 / 1280 = 0.5625.
                    float ratio = (float) DisplayUtil.getWidth() / DisplayUtil.getHeight();
                    CihiVideoDetailsActivity.intoActivity(getRootView().getContext(), info, ratio, entity.getVideoUrl(), message.getFromAccount());
                }
            }
        });
        // Returning true consumes the long press so the video does not open as well.
        burn_msg_video_src.setOnLongClickListener((View v) -> {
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
