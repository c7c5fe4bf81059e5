// Stands in for the NetEase IM SDK (com.netease.nimlib): the state of a message (received messages are success until marked read).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, read
}
