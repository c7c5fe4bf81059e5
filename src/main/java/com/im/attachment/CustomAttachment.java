/*
 * Carries a type tag and a payload as a message attachment; toJson ignores the send flag and
 * always delegates to CustomAttachParser.packData(type, data).
 */
package com.im.attachment;

import com.im.parser.CustomAttachParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件，将类型和数据打包成网络传输的字符串格式。
 */
public class CustomAttachment<T> implements MsgAttachment {

    protected String type;
    protected T data;

    public CustomAttachment(String type, T data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, data);
    }
}
