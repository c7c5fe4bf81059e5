/*
 * Binds an outgoing location message to its chat row. It shows a fixed map placeholder image, the
 * attachment's address text and, only for failed messages, a retry icon. Tapping the retry icon
 * marks the message as sending through EventBus and resends it. Tapping the bubble passes the
 * address and coordinates to the navigation screen, and a long press is handed to the chat
 * listener.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.ui.activity.maphelp.NavigationActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 地图位置
 *
 */
public class IMMessageNormalRightLocationHolder extends IMChatViewHolder {
    @ViewInject(R.id.map_btn)
    SimpleDraweeView map_btn;

    @ViewInject(R.id.map_addr)
    TextView map_addr;

    @ViewInject(R.id.error)
    ImageView error;

    @ViewInject(R.id.mapMsg)
    RelativeLayout mapMsg;

    public IMMessageNormalRightLocationHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> listMessages, final IMMessage message, final IMChatListener listener) {
        Uri uri =  Uri.parse("res://" + CihiApp.getInstance().getApplicationContext().getPackageName() + "/2131231295");
        int height = DisplayUtil.dip2px(80.0F);
        int width = DisplayUtil.dip2px(80.0F);
        ChatImgLoadHelper.displayNormalImage(map_btn, uri, false,height,width);

        // The cast assumes every message routed to this holder carries a LocationAttachment. The
        // final local is captured by the bubble's click lambda.
        final LocationAttachment al = (LocationAttachment) message.getAttachment();
        map_addr.setText(al.getAddress());

        // Both branches set the visibility, so the icon always matches the current status: it is
        // visible only for fail and gone for any other status.
        switch (message.getStatus()) {
            case fail:
                error.setVisibility(View.VISIBLE);
                break;
            default:
                error.setVisibility(View.GONE);
                break;
        }

        error.setOnClickListener(view -> {
            // The sending-state event is posted before the resend call, so listeners can show the
            // message as sending before any result comes back.
            EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.MSG_SENDING));
            IMSend.getInstance().sendNormalMessage(message, true);
        });
        mapMsg.setOnClickListener(v -> {
            goAmap(al);
        });
        mapMsg.setOnLongClickListener(view -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a location without an address opens nothing.
     */
    private void goAmap(LocationAttachment al) {
        if(TextUtils.isEmpty(al.getAddress())) return;

        Intent intent = new Intent();
        intent.setClass(getRootView().getContext(), NavigationActivity.class);
        String[] addressParts = al.getAddress().split(",");
        // The address is split on commas. "Name,Street" gives location_name "Name" and
        // location_addr "Street". An address with no comma or with two or more commas is passed
        // whole as location_name, and no location_addr is set.
        if(addressParts.length == 2){
            intent.putExtra("location_name", al.getAddress().split(",")[0]);
            intent.putExtra("location_addr", al.getAddress().split(",")[1]);
        }else{
            intent.putExtra("location_name", al.getAddress());
        }
        intent.putExtra("latitude", al.getLatitude());
        intent.putExtra("longitude", al.getLongitude());

        // The cast below needs the holder's context to be an Activity; any other context throws
        // ClassCastException after the activity has been started.
        getRootView().getContext().startActivity(intent);
        (( Activity ) getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left); //增加动画

    }

}
