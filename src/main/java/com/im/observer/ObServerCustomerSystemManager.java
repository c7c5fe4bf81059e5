package com.im.observer;

/**
 * 类用途:自定义通知解析
 */

public abstract class ObServerCustomerSystemManager {
    /**
     * 自定义通知解析
     *
     * @param content 依次为消息内容、account(receive - fromAccount   send - sessionId)、sessionID
     */
    public abstract void parse(String... content);
}
