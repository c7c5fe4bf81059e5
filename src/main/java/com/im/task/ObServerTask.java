/*
 * Base type for custom-message handlers; each subclass receives the message and its parsed
 * attachment.
 */
package com.im.task;

import com.im.bean.AttachBaseBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Description：自定义消息业务基类
 */
public abstract class ObServerTask {
    public abstract void parse(IMMessage msg, AttachBaseBean bean);
}
