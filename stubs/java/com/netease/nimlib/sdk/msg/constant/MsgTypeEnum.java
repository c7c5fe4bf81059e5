// Stands in for the NetEase IM SDK (com.netease.nimlib): the kind of a message (undef = an empty anchor message).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef, text, image, audio, video, location, notification, tip, custom
}
