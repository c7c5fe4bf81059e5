/*
 * Shows an incoming group invitation as a card. The attachment JSON is parsed into
 * AttachGroupChat, and GroupInviteUtil.processInviteChat turns its message and the sender account
 * into a Bundle; its keys feed the avatar, the group name, the group image and the title. If there
 * is no Bundle, the reused views and listeners are cleared instead. The join button opens group
 * details with the title value. Long-pressing the card forwards the message to the chat listener,
 * and tapping the avatar opens the sender's profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.GroupInviteUtil;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.chat.AttachGroupChat;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Type;
import java.util.List;

public class IMMessageNormalLeftInviteHolder extends IMChatViewHolder {

    @ViewInject(R.id.msgApplyJoin)
    RelativeLayout msgApplyJoin;
    @ViewInject(R.id.msgApplyJoin_img)
    SimpleDraweeView msgApplyJoin_img;
    @ViewInject(R.id.msg_apply_group_name)
    TextView msg_apply_group_name;
    @ViewInject(R.id.msgApplyJoin_text)
    TextView msgApplyJoin_text;
    @ViewInject(R.id.msgApplyJoin_btn)
    Button msgApplyJoin_btn;
    @ViewInject(R.id.head)
    SimpleDraweeView head;

    public IMMessageNormalLeftInviteHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind( final List<IMMessage> listMessages, final IMMessage message,final IMChatListener listener) {
        // The attachment JSON must have a data object, since chat.getMessage() is called without a
        // null check.
        String att = message.getAttachment().toJson(false);

        Type type = new TypeToken<AttachBaseBean<AttachGroupChat>>() {}.getType();
        AttachBaseBean<AttachGroupChat> eventBean = new Gson().fromJson(att, type);
        AttachGroupChat chat = eventBean.getData();
        // With no Bundle the bind clears the reused views and stops here.
        Bundle invite = GroupInviteUtil.processInviteChat(chat.getMessage() , message.getFromAccount());
        if(invite == null){
            head.setController(null);
            msgApplyJoin_img.setController(null);
            msgApplyJoin_text.setText("");
            msg_apply_group_name.setText("");
            msgApplyJoin_btn.setTag(R.id.tag_apply_btn , null);
            msgApplyJoin_btn.setOnClickListener(null);
            msgApplyJoin.setOnLongClickListener(null);
            head.setOnClickListener(null);
            return;
        }

        // The default of "" means a Bundle with no avatar address passes an empty string to
        // getAvatar, not null.
        ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), invite.getString("sendheadAddress" , "")) , head);
        String nameSpan = UserInfoUtil.getName(message.getFromAccount(), message.getFromNick());

        // The Chinese suffix reads "invites you to join the group". The span's end is the length
        // of the name after emoji conversion, so it covers exactly the converted name. For
        // example, the name Ann colors characters 0 to 3 and leaves the suffix in the view's own
        // color.
        SpannableString msp = new SpannableString(FaceConvertUtil.getSpannedFromStr(nameSpan + " 邀请你加入群组"));
        msp.setSpan(
                new ForegroundColorSpan(Color.parseColor("#000000")),
                0,
                FaceConvertUtil.getSpannedFromStr(nameSpan).length(),
                (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));

        msgApplyJoin_text.setText(msp);
        FaceConvertUtil.setTextKeepEmoji(msg_apply_group_name , invite.getString("text"));
        // The tag holds the same title value that the click below passes to startGroupDetail.
        msgApplyJoin_btn.setTag(R.id.tag_apply_btn , invite.getString("title"));

        ImageLoaderHelper.displayImage(invite.getString("maximageurl"), msgApplyJoin_img);

        msgApplyJoin_btn.setOnClickListener(view->{
            // The invite Bundle captured at bind time supplies the title, and the second argument
            // is always an empty string.
            UIhelper.startGroupDetail((Activity) getRootView().getContext(), invite.getString("title"), "");
        });

        // The long press is on the whole card, so it works anywhere outside the button.
        msgApplyJoin.setOnLongClickListener(view->{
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
