/*
 * Shows a time tip row by putting the message content into its time view.
 */
package com.cynorio.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.util.view.annotation.ViewInject;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 时间提示信息
 *
 */
public class IMMessageTipHolder extends IMChatViewHolder {
    @ViewInject(R.id.time)
    TextView time;

    public IMMessageTipHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> listMessages, IMMessage message, IMChatListener listener) {
        // The message content is shown as is, with no date formatting here.
        time.setText(message.getContent());
    }
}
