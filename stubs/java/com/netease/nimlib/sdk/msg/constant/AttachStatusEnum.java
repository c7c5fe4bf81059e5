// Stands in for the NetEase IM SDK (com.netease.nimlib): the state of a message's file (transferred once uploaded).
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
