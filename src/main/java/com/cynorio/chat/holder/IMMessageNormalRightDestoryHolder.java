/*
 * Holder whose onBind does nothing, so its row shows only the inflated layout, with no message
 * data, listeners or status applied.
 */
package com.cynorio.chat.holder;

import android.view.View;

import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class IMMessageNormalRightDestoryHolder extends IMChatViewHolder {
    public IMMessageNormalRightDestoryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(List<IMMessage> data, IMMessage message, IMChatListener listener) {

    }
}
