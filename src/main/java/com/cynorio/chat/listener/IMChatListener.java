/*
 * Callbacks a chat view uses to report message clicks and voice auto-play.
 */
package com.cynorio.chat.listener;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMChatListener {
    void onIMChatClick(IMMessage message, int clickType);
    void autoPlay(IMMessage imMessage);

    int LONG_CLICK_TYPE = 1;
}
