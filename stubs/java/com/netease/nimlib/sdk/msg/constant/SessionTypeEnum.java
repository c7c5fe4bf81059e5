// Stands in for the NetEase IM SDK (com.netease.nimlib): the kind of a session: one peer or a team.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
