/*
 * Shows an incoming image message whose attachment JSON supplies both the sender's avatar address
 * and the image URL. The sender name shows only in team sessions. Long-pressing the image forwards
 * the message to the chat listener, and tapping the avatar opens the sender's profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Type;
import java.util.List;

public class IMMessageNormalLeftFaceHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.msg_face)
    SimpleDraweeView msg_face;

    public IMMessageNormalLeftFaceHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(final List<IMMessage> listMessages, final IMMessage message, final IMChatListener listener) {
        // The bind needs a non-null attachment whose JSON holds a data object. The TypeToken keeps
        // the generic argument, so getData returns an AttachNormalChat; a missing attachment or
        // data ends in a NullPointerException.
        String att = message.getAttachment().toJson(false);

        Type type = new TypeToken<AttachBaseBean<AttachNormalChat>>() {
        }.getType();
        AttachBaseBean<AttachNormalChat> eventBean = new Gson().fromJson(att, type);
        AttachNormalChat normalChat = eventBean.getData();

        ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), normalChat.getSendheadAddress()), head);

        // Only Team and P2P are handled; other session types leave the name view as the previous
        // bind left it.
        switch (message.getSessionType()) {
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name, UserInfoUtil.getName(message.getFromAccount(), message.getFromNick()));
                break;
            case P2P:
                name.setVisibility(View.GONE);
                break;
        }

        // The image is loaded from the maximageurl field of the same parsed data.
        ImageLoaderHelper.displayImage(normalChat.getMaximageurl() , msg_face);

        msg_face.setOnLongClickListener(view->{
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
//        跳到个人界面
        head.setOnClickListener(view->{
            // HiNum carries the sender account, with isFromChat added only for P2P, and the result
            // is requested with code 12.
            Intent it = new Intent(getRootView().getContext() , ProfileActivity.class);
            if(message.getSessionType() == SessionTypeEnum.P2P){
                it.putExtra("isFromChat" , true);
            }
            it.putExtra("HiNum" , message.getFromAccount());
            ((Activity)getRootView().getContext()).startActivityForResult(it , 12);
            ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold,R.anim.hold_on_left);
        });
    }

}
