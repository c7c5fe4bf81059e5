/*
 * Wraps one IMMessage as an event payload, and the setter returns this so it chains after
 * construction.
 */
package com.cynorio.chat.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class GetImmessageEvent {

    private IMMessage message;

    public IMMessage getMessage() {
        return message;
    }

    public GetImmessageEvent setMessage(IMMessage message) {
        this.message = message;
        return this;
    }
}
