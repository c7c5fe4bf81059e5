/*
 * Binds a gift message row by parsing the attachment JSON into an AttachCommon and passing it to
 * GiftIMMessageUtil.parse. When the parser returns a Bundle, its "text" value is shown after a
 * fixed prefix. When it returns null, the message's plain content is shown instead. A long press
 * on the text goes to the chat listener.
 */
package com.cynorio.chat.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.GiftIMMessageUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachCommon;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class IMMessageNormalRightGiftHolder extends IMChatViewHolder {


    @ViewInject(R.id.gifttext)
    TextView gifttext;

    public IMMessageNormalRightGiftHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(List<IMMessage> datas, IMMessage message, IMChatListener listener) {
        String attachJson = message.getAttachment().toJson(false);
        // The TypeToken keeps the generic AttachBaseBean<AttachCommon> type, so getData returns an
        // AttachCommon.
        AttachCommon attachCommon = new Gson().<AttachBaseBean<AttachCommon>>fromJson(attachJson, new TypeToken<AttachBaseBean<AttachCommon>>() {

        }.getType()).getData();
        Bundle commonbundle = GiftIMMessageUtil.parse(attachCommon);
        // Falling back to the raw content means the row still shows text when the parser produces
        // no Bundle.
        if (commonbundle == null) {
            gifttext.setText(message.getContent());
        } else {
            gifttext.setText("送Ta" + commonbundle.getString("text"));
        }
        gifttext.setOnLongClickListener(v -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);

            return true;
        });

    }
}
