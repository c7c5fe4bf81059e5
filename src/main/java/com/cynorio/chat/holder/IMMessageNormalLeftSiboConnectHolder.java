/*
 * Binds a private-broadcast connection invitation by parsing the attachment JSON into
 * AttachNormalChat. Its content is shown as the cost in 海贝, and its sendheadAddress feeds the
 * avatar. Tapping the card opens SiBoGuestActivity with a SiboItem built from the sender, unless
 * the current user is recorded as a broadcaster, in which case only a toast appears. A long press
 * goes to the listener, and tapping the avatar opens the sender's profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * @Description 聊天中私播连线
 */
public class IMMessageNormalLeftSiboConnectHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;

    @ViewInject(R.id.siboLayout)
    LinearLayout siboLayout;

    @ViewInject(R.id.siboRighText)
    TextView siboRighText;

    @ViewInject(R.id.siboBottomText)
    TextView siboBottomText;



    public IMMessageNormalLeftSiboConnectHolder(View mItemView) {
        super(mItemView);
    }

    @Override
    public void onBind(List<IMMessage> list,IMMessage item, IMChatListener listener) {

        // toJson(false) serializes the custom attachment so that Gson can read it back as an
        // AttachBaseBean wrapping AttachNormalChat. The anonymous TypeToken keeps the generic type
        // for that parse.
        String msgStr = item.getAttachment().toJson(false);
        Gson gson = new Gson();
        AttachBaseBean<AttachNormalChat> msgBean = gson.fromJson(msgStr,
                new TypeToken<AttachBaseBean<AttachNormalChat>>() {
                }.getType());
        AttachNormalChat msg = msgBean.getData();

        //显示头像
        ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(item.getFromAccount(),msg.getSendheadAddress()),head);
        //名字
        FaceConvertUtil.setTextKeepEmoji(siboRighText,UserInfoUtil.getName(item.getFromAccount(),"")+"\n邀请你观看私播");
        siboBottomText.setText("本次连线将扣除你 "+msg.getContent()+" 海贝");
        siboLayout.setOnClickListener((v)->{//点击对应跳转
            // When SPUtil returns a liver state of "1", the connection is refused with a toast and
            // no activity starts.
            if(TextUtils.equals(SPUtil.getInstance().getLiverState(),"1")){
                ToastUtil.show("你已是私播主，不能向私播主发起连线");
            }else {
                Intent intent = new Intent(getRootView().getContext(), SiBoGuestActivity.class);
                SiboItem siboitem = new SiboItem();
                // The SiboItem carries the sender's account, name and avatar, with status and type
                // both set to "1", and the whole object is passed as the "siboitem" extra.
                siboitem.setHino(item.getFromAccount()).setNickname(UserInfoUtil.getName(item.getFromAccount(),item.getFromNick()))
                        .setInithead(UserInfoUtil.getAvatar(item.getFromAccount(),msg.getSendheadAddress())).setStatus("1").setType("1");
                intent.putExtra("siboitem",siboitem);
                getRootView().getContext().startActivity(intent);
                ((BaseActivity)getRootView().getContext()).overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
            }

        });
        // A long press is reported to the listener and consumes the event.
        siboLayout.setOnLongClickListener((v)->{//长按事件
            listener.onIMChatClick(item, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        head.setOnClickListener((v)->{
            Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);
            // isFromChat is set only for P2P sessions, and the profile result returns under
            // request code 12.
            if(item.getSessionType()== SessionTypeEnum.P2P){
                intent.putExtra("isFromChat", true);
            }
            intent.putExtra("HiNum", item.getFromAccount());
            ((Activity)getRootView().getContext()).startActivityForResult(intent,12);
            ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        });
    }
}
