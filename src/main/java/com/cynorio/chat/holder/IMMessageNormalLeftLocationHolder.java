/*
 * Binds an incoming location message in the chat list by showing the sender's avatar, the sender
 * name only in team sessions, a bundled image as the map picture and the attachment's address.
 * Tapping the map area passes the address and coordinates to NavigationActivity through goAmap. A
 * long press is reported to the IMChatListener, and tapping the avatar opens the sender's profile.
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
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.maphelp.NavigationActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;

/**
 * @Description 聊天地址 左边
 */
public class IMMessageNormalLeftLocationHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;

    @ViewInject(R.id.name)
    TextView name;

    @ViewInject(R.id.mapMsg)
    RelativeLayout mapMsg;

    @ViewInject(R.id.map_btn)
    SimpleDraweeView map_btn;

    @ViewInject(R.id.map_addr)
    TextView map_addr;

    public IMMessageNormalLeftLocationHolder(View mItemView) {
        super(mItemView);
    }

    @Override
    public void onBind(List<IMMessage> list,final IMMessage item, final IMChatListener listener) {

        // The remote extension may carry the sender's avatar address under "sendheadAddress". When
        // the map is null or lacks that key, an empty string is passed so UserInfoUtil.getAvatar
        // works from the account alone.
        final Map<String,Object> map = item.getRemoteExtension();
        if(null!=map && map.get("sendheadAddress")!=null){
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(item.getFromAccount(),(String)map.get("sendheadAddress")),head);
        }else {
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(item.getFromAccount(),""),head);

        }
        final SessionTypeEnum type = item.getSessionType();
        // Only P2P and Team are handled here, and any other session type leaves the name view as
        // it was.
        switch (type){
            case P2P:
                name.setVisibility(View.GONE);
                break;
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name,UserInfoUtil.getName(item.getFromAccount(),item.getFromNick()));

                break;
        }
        Uri uri = Uri.parse("res:" + "//" + CihiApp.getInstance().getApplicationContext().getPackageName() + "/" + R.drawable.iv_no_network);
        ChatImgLoadHelper.displayNormalImage(map_btn,uri, true,DisplayUtil.dip2px(80),DisplayUtil.dip2px(80));


        // The cast assumes this holder is only bound to messages whose attachment is a
        // LocationAttachment.
        final LocationAttachment attachment = (LocationAttachment) item.getAttachment();
        map_addr.setText(attachment.getAddress());
        mapMsg.setOnClickListener((v)->{
            goAmap(attachment);
        });
        //设置长按事件
        mapMsg.setOnLongClickListener((view)->{
            listener.onIMChatClick(item, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });

        head.setOnClickListener((v)->{
            Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);
            // The isFromChat flag is added only for one-to-one sessions, while the sender account
            // always goes in as HiNum, and the profile result returns under request code 12.
            if(item.getSessionType()== SessionTypeEnum.P2P){
                intent.putExtra("isFromChat", true);
            }
            intent.putExtra("HiNum", item.getFromAccount());
            ((Activity)getRootView().getContext()).startActivityForResult(intent,12);
            ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        });
    }

    private void goAmap(LocationAttachment attachment){
        String address = attachment.getAddress();
        // A null or empty address returns here, so the navigation screen is not opened.
        if(TextUtils.isEmpty(address)){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getRootView().getContext(),NavigationActivity.class);
        // An address with exactly one comma is split into name and address, so "Home,Block B"
        // gives the name "Home" and the address "Block B". "A,B,C" or an address with no comma
        // goes whole into location_name. String.split drops trailing empty parts, so "Home,"
        // yields one part and is also used whole.
        if(address.split(",").length==2){
            intent.putExtra("location_name", address.split(",")[0]);
            intent.putExtra("location_addr", address.split(",")[1]);
        }else {
            intent.putExtra("location_name", address);
        }
        intent.putExtra("latitude", attachment.getLatitude());
        intent.putExtra("longitude", attachment.getLongitude());
        getRootView().getContext().startActivity(intent);
        ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }
}
