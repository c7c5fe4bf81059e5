// Stands in for the NetEase IM SDK (com.netease.nimlib): what a message carries besides its text. toJson(true) is what goes
// to the relay, toJson(false) what is kept locally (also local paths).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
