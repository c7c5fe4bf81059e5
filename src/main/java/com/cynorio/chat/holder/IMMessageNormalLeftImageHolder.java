/*
 * Shows an incoming picture message. The image is sized from the attachment's width and height,
 * and it is reloaded only when its URL changes. Tapping the picture collects every image message
 * in the adapter's list into parallel path and uuid lists. It then posts them, with this message's
 * position and view, as an IMMessageImageEvent. Long-pressing forwards the message to the chat
 * listener, and tapping the avatar opens the sender's profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.event.IMMessageImageEvent;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMMessageNormalLeftImageHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.msg_image)
    RelativeLayout msg_image;
    @ViewInject(R.id.mShapedDraweeView)
    ShapedDraweeView mShapedDraweeView;

    IMMessage message;

    public IMMessageNormalLeftImageHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind( final List<IMMessage> listMessages,final IMMessage message,final  IMChatListener listener) {
        this.message = message;

        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if(remoteExtension!=null&& remoteExtension.get("sendheadAddress")!=null){
//            头像处理,读取消息中附带的头像地址
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), (String) remoteExtension.get("sendheadAddress")) , head);
        }else{
//            消息中没有附带头像地址
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), "") , head);
        }

        // Only Team and P2P are handled; other session types leave the name view untouched.
        switch (message.getSessionType()) {
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name, UserInfoUtil.getName(message.getFromAccount(), message.getFromNick()));
                break;
            case P2P:
                name.setVisibility(View.GONE);
                break;
        }

        ImageAttachment fileAttachment = (ImageAttachment) message.getAttachment();
        // The int width and height go through a string to become floats for getPxSize, which
        // returns the pixel size displayNormalImage renders at.
        int[] size = ChatImgLoadHelper.getPxSize(Float.parseFloat(fileAttachment.getWidth()+""), Float.parseFloat(fileAttachment.getHeight()+""));
        // The last loaded URL is kept as a tag on the view, so rebinding a reused row to the same
        // picture skips the reload. For example, if the tag holds URL A and the message has A,
        // nothing loads; if the message has B, B loads and becomes the new tag.
        Object oldPath = mShapedDraweeView.getTag(R.id.uriPath);
        if (oldPath==null|| !TextUtils.equals((CharSequence)oldPath , fileAttachment.getUrl())) {
            ChatImgLoadHelper.displayNormalImage(mShapedDraweeView , Uri.parse(fileAttachment.getUrl()) , size);
            mShapedDraweeView.setTag(R.id.uriPath , fileAttachment.getUrl());
        }

        // The click passes the whole message list, not just this message, because goImage builds
        // the gallery from every image in it.
        msg_image.setOnClickListener(v -> {
            goImage(message , listMessages , fileAttachment.getUrl());
        });

        msg_image.setOnLongClickListener(view->{
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
//        跳到个人界面
        head.setOnClickListener(view->{
            Intent it = new Intent(getRootView().getContext() , ProfileActivity.class);
            if(message.getSessionType() == SessionTypeEnum.P2P){
                it.putExtra("isFromChat" , true);
            }
            it.putExtra("HiNum" , message.getFromAccount());
            ((Activity)getRootView().getContext()).startActivityForResult(it , 12);
            ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold,R.anim.hold_on_left);
        });
    }

    /**
     * Collects all image messages in listMessages in list order. Each uses its local file if that
     * exists, else its remote URL.
     */
    public void goImage(IMMessage message, List<IMMessage> listMessages , String url) {

        // A second tap within the double-click window is dropped, so only one event is posted.
        if (CommonUtils.isFastDoubleClick()) {return;}
        List<String> imgs = new ArrayList<>();
        List<String> msgIds = new ArrayList<>();

        for (IMMessage data : listMessages) {
            if (data.getMsgType() == MsgTypeEnum.image) {

                // A message of type image carries an ImageAttachment, so the cast holds for every
                // message this loop keeps.
                FileAttachment fileAttachment = (ImageAttachment) data.getAttachment();
                File file = null;
                if (!TextUtils.isEmpty(fileAttachment.getPath())) {
                    file = new File(fileAttachment.getPath());
                }

                if (file != null && file.exists()) {
                    imgs.add("file://" + file.getAbsolutePath());
                } else {
                    // A message with neither an existing local file nor a non-empty URL adds
                    // nothing to imgs.
                    if (!TextUtils.isEmpty(fileAttachment.getUrl())) {
                        imgs.add(fileAttachment.getUrl());
                    }
                }
                // A uuid is added only when this message just added a path, so imgs and msgIds
                // stay index-aligned. With three image messages where the middle one has no file
                // or URL, both lists get two entries: those of the first and third messages.
                if (msgIds.size() < imgs.size()) {
                    msgIds.add(data.getUuid());
                }
            }
        }

        IMMessageImageEvent imMessageImageEvent = new IMMessageImageEvent();
        // Position of this message among the image messages. indexOf gives -1 when it is not in
        // listMessages.
        imMessageImageEvent.setNowIndex(msgIds.indexOf(message.getUuid()));
        imMessageImageEvent.setImgs(imgs);
        imMessageImageEvent.setMsgIds(msgIds);
        // Along with the lists, the event carries this row's image view and message, so a
        // subscriber gets both.
        imMessageImageEvent.setShapedDraweeView(mShapedDraweeView);
        imMessageImageEvent.setMessage(message);

        EventBus.getDefault().post(imMessageImageEvent);
    }
}
