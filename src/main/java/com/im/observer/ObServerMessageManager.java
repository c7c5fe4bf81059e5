package com.im.observer;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 类用途:IM接收消息/发送消息处理基类
 */

public abstract class ObServerMessageManager {
    /**
     * 解析IMMessage
     */
    public abstract void parse(IMMessage message);
}
