/*
 * Binds nothing at all: onBind ignores the message, the list and the listener, so the row shows
 * only what its inflated layout already contains.
 */
package com.cynorio.chat.holder;

import android.view.View;

import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class IMMessageNormalLeftDestoryHolder extends IMChatViewHolder {


    public IMMessageNormalLeftDestoryHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> listMessages, IMMessage message, IMChatListener listener) {
    }

}
