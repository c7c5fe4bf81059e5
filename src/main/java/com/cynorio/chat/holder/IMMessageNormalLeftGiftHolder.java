/*
 * Shows an incoming gift message. The attachment JSON is parsed into AttachCommon, and
 * GiftIMMessageUtil.parse turns that into a Bundle; its sendheadAddress, maximageurl and text keys
 * drive the avatar, gift image and caption. If parse yields no Bundle, the row is blanked instead.
 * The sender name shows only in team sessions. Long-pressing the gift area forwards the message to
 * the chat listener, and tapping the avatar opens the sender's profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.GiftIMMessageUtil;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachCommon;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Type;
import java.util.List;

public class IMMessageNormalLeftGiftHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.giftImg)
    SimpleDraweeView giftImg;
    @ViewInject(R.id.gifttext)
    TextView gifttext;
    @ViewInject(R.id.giftlayout)
    LinearLayout giftlayout;

    public IMMessageNormalLeftGiftHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(  final List<IMMessage> listMessages,final IMMessage message,final IMChatListener listener) {
        // The attachment must exist and serialize to JSON with a data object, or the lines below
        // throw before the null check is reached.
        String att = message.getAttachment().toJson(false);

        Type type = new TypeToken<AttachBaseBean<AttachCommon>>() {}.getType();
        AttachBaseBean<AttachCommon> eventBean = new Gson().fromJson(att, type);
        AttachCommon common = eventBean.getData();
        Bundle gift = GiftIMMessageUtil.parse(common);
        // With no Bundle the bind stops here. The views and listeners an earlier message set on
        // this holder are cleared first.
        if(gift == null){
            head.setImageURI((Uri) null);
            giftImg.setImageURI((Uri) null);
            name.setText("");
            gifttext.setText("");
            giftlayout.setOnLongClickListener(null);
            head.setOnClickListener(null);
            return;
        }
//        头像处理,读取消息中附带的头像地址
        ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), gift.getString("sendheadAddress")) , head);


        // Only Team and P2P are handled; any other session type leaves the name as the earlier
        // bind set it.
        switch (message.getSessionType()) {
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name, UserInfoUtil.getName(message.getFromAccount(), message.getFromNick()));
                break;
            case P2P:
                name.setVisibility(View.GONE);
                break;
        }

        ImageLoaderHelper.displayImage(gift.getString("maximageurl") , giftImg);
        // The caption puts a fixed Chinese label meaning "received gift" in front of the text
        // value. A Bundle without that key returns null, which string concatenation renders as
        // "null".
        gifttext.setText("收到礼物"+gift.getString("text"));

        // The listener sits on the whole gift layout, so a long press anywhere on the gift, not
        // just the image, opens the message actions.
        giftlayout.setOnLongClickListener(view->{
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
}
