/*
 * Binds a video message row: it loads the sender avatar and, in team sessions, the sender name,
 * then shows the video thumbnail sized from the attachment's width and height. onBind copies the
 * message uuid, thumbnail URL and video URL into a ChatEntity marked as come and not burn. The tap
 * handler saves that entity through WeakDataUtil under "videomsg" and then opens
 * CihiVideoDetailsActivity with the cover's on-screen bounds and aspect ratio. A long press is
 * passed to the chat listener, and tapping the avatar opens ProfileActivity for the sender
 * account.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.chat.util.WeakDataUtil;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.chat.ChatEntity;
import com.cynorio.ui.activity.chat.video.CihiVideoDetailsActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;

public class IMMessageNormalLeftVideoHolder extends IMChatViewHolder {


    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.name)
    TextView name;

    @ViewInject(R.id.videolayout)
    RelativeLayout videolayout;
    @ViewInject(R.id.video_cover)
    ShapedDraweeView video_cover;

    public IMMessageNormalLeftVideoHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void onBind(List<IMMessage> datas, IMMessage message, IMChatListener listener) {

        // The avatar URL is built from the sender account plus the "sendheadAddress" value in the
        // remote extension when one is present; otherwise an empty string is passed, and both
        // branches load into the same head view.
        Map<String, Object> extension = message.getRemoteExtension();
        if (extension!=null&&extension.get("sendheadAddress")!=null){
            String uid = message.getFromAccount();
            String url = UserInfoUtil.getAvatar(uid,  (String)extension.get("sendheadAddress"));
            ImageLoaderHelper.displayImage(url, head);
        }else {

            String uid = message.getFromAccount();
            String url = UserInfoUtil.getAvatar(uid, "");
            ImageLoaderHelper.displayImage(url, head);
        }
        // Only P2P and Team change the name view: P2P hides it, and Team fills it with the name
        // resolved from the account and nickname while keeping emoji.
        switch (message.getSessionType()) {
            case P2P:
                name.setVisibility(View.GONE);
                break;
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name, UserInfoUtil.getName(message.getFromAccount(), message.getFromNick()));
                break;
        }


        // The cast requires this holder to be bound only to messages whose attachment is a
        // VideoAttachment; any other attachment type throws ClassCastException here.
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();



        // A new entity is built on every bind and captured by the click lambda set below, so a tap
        // always uses the data of the message bound last.
        ChatEntity chatEntity = new ChatEntity();
        String url =attachment.getThumbUrl();
        chatEntity.setId(message.getUuid());
        chatEntity.setBurn(false);
        chatEntity.setCome(true);
        //视频缩略图
        chatEntity.setImageUrl(url);
        //视频播放地址
        chatEntity.setVideoUrl(attachment.getUrl());


        // Width and height become floats through string concatenation, e.g. 640 and 360 become
        // 640.0f and 360.0f, and getPxSize turns them into the pixel size used for the cover.
        int[] size=ChatImgLoadHelper.getPxSize( Float.parseFloat(attachment.getWidth()+""),Float.parseFloat(attachment.getHeight()+""));

        ChatImgLoadHelper.displayNormalImage(video_cover, Uri.parse(url),size);

        videolayout.setOnClickListener(v -> {
            // The tap does nothing unless both the thumbnail URL and the video URL are non-empty.
            if (TextUtils.isEmpty(chatEntity.getImageUrl())) {
                return;
            }
            if (TextUtils.isEmpty(chatEntity.getVideoUrl())) {
                return;
            }
            // The entity is saved before the activity is started, so it is already stored under
            // "videomsg" when the new screen launches.
            WeakDataUtil.getInstance().saveData("videomsg", chatEntity);
            Rect rect = new Rect();

            video_cover.getGlobalVisibleRect(rect);


            // Five values are passed: left, top, right, a bottom computed as top plus the full
            // view height, and that height. For a cover whose visible rect starts at top 200 and
            // which is 300 px tall, the bottom is 500 even when the visible rect is clipped.
            int[] remoteLocation = {rect.left, rect.top, rect.right, rect.top + video_cover.getHeight(), video_cover.getHeight()};

            float width = video_cover.getWidth();

            float height = video_cover.getHeight();
            // This is the aspect ratio of the cover as laid out; for example, a cover 240 px wide
            // and 320 px tall gives 0.75.
            float ratio = width / height;

            CihiVideoDetailsActivity.intoActivity(getRootView().getContext(), remoteLocation, ratio, chatEntity.getVideoUrl(), null);
        });

        videolayout.setOnLongClickListener(v -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);

            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
        head.setOnClickListener(v -> {
            Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);

            // isFromChat is set only for P2P sessions, while the sender account is always passed
            // as HiNum. The profile screen is then started for a result with a custom transition.
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                intent.putExtra("isFromChat", true);
            }
            intent.putExtra("HiNum", message.getFromAccount());
            ((Activity) getRootView().getContext()).startActivityForResult(intent, 12);
            ((Activity) getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);


        });
    }
}
