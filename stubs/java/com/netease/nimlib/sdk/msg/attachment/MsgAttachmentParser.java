// Stands in for the NetEase IM SDK (com.netease.nimlib): turns the JSON of a custom attachment back into the app's attachment
// (registered with MsgService.registerCustomAttachmentParser).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
