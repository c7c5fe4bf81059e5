/*
 * Binds an outgoing private-stream invitation row, building its sentence from the peer's display
 * name and rendering it with emoji kept.
 */
package com.cynorio.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 私播提醒
 */
public class IMMessageNormalRightSiboConnectHolder extends IMChatViewHolder {

    @ViewInject(R.id.siboRighText)
    TextView siboRighText;

    public IMMessageNormalRightSiboConnectHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> listMessages, IMMessage message, IMChatListener listener) {
        // The name is looked up by the session id, with the sender nickname passed as the second
        // argument.
        FaceConvertUtil.setTextKeepEmoji(siboRighText, "你向"+ UserInfoUtil.getName(message.getSessionId(),message.getFromNick()) + "发送了私播邀请");
    }
}
