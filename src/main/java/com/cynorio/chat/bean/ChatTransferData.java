/*
 * Serializable carrier of the session to open, plus two entry-point flags; each setter returns
 * this so calls can chain. In the chat screen a missing session id closes the screen and a null
 * session type counts as one-to-one. fromGoodsInfo puts the input box in customer-service mode,
 * and fromPro makes the title's right button go back instead of opening the profile.
 */
package com.cynorio.chat.bean;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * What opens a chat (intent extra "data"): the session and where the user came from.
 */
public class ChatTransferData implements Serializable {

    private static final long serialVersionUID = 1L;

    private SessionTypeEnum sessionType;
    private String sessionId;
    /** 从商品详情进入（客服） */
    private boolean fromGoodsInfo;
    /** 从个人资料等页面进入 */
    private boolean fromPro;

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public ChatTransferData setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ChatTransferData setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public boolean isFromGoodsInfo() {
        return fromGoodsInfo;
    }

    public ChatTransferData setFromGoodsInfo(boolean fromGoodsInfo) {
        this.fromGoodsInfo = fromGoodsInfo;
        return this;
    }

    public boolean isFromPro() {
        return fromPro;
    }

    public ChatTransferData setFromPro(boolean fromPro) {
        this.fromPro = fromPro;
        return this;
    }
}
