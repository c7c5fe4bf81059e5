/*
 * Mutable event describing a change in a chat message's state: the message id, a type, a
 * recipient, a state code, the IMMessage itself and a progress value. Every setter returns the
 * same instance, so fields can be chained, as CustomerSystemManager does when it posts an
 * input-state event on the EventBus.
 */
package com.im.event;

import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatMsgStateEvent {
    private String id; //消息的id
    /**
     * For the input-state event built in CustomerSystemManager, this holds the data object's
     * "message" string.
     */
    private String type;
    private String to; //消息的发给对象
    private ChatMsgState state;
    private IMMessage message;
    private int progress; //消息发送进度

    public String getId() {
        return id;
    }

    public ChatMsgStateEvent setId(String id) {
        this.id = id;
        return this;
    }

    public String getTo() {
        return to;
    }

    public ChatMsgStateEvent setTo(String to) {
        this.to = to;
        return this;
    }

    public ChatMsgState getState() {
        return state;
    }

    public ChatMsgStateEvent setState(ChatMsgState state) {
        this.state = state;
        return this;
    }

    public IMMessage getMessage() {
        return message;
    }

    public ChatMsgStateEvent setMessage(IMMessage message) {
        this.message = message;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public ChatMsgStateEvent setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public String getType() {
        return type;
    }

    public ChatMsgStateEvent setType(String type) {
        this.type = type;
        return this;
    }
}
