package com.cynorio.event;

import com.cynorio.ui.activity.chat.ChatType;

/**
 * The fields are package-private, so classes in com.cynorio.event can bypass the setters. isSuccess
 * defaults to false.
 */
public class MsgState {
    String id;

    public String getId() {
        return id;
    }

    public MsgState setId(String id) {
        this.id = id;
        return this;
    }

    public ChatType getType() {
        return type;
    }

    public MsgState setType(ChatType type) {
        this.type = type;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public MsgState setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    ChatType type;
    boolean isSuccess;

}
