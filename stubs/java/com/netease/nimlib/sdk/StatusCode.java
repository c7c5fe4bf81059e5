// Stands in for the NetEase IM SDK (com.netease.nimlib): the online status. getValue() is the ordinal (0..11); the app's
// IMStatusCode texts are looked up by it, so IMStatusCode must list its texts in this order.
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID, UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, SYNCING, LOGINED,
    KICKOUT, KICK_BY_OTHER_CLIENT, FORBIDDEN, VER_ERROR, PWD_ERROR;

    public int getValue() {
        return ordinal();
    }

    /** true for the states that end the session for good (kicked out, refused). */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == FORBIDDEN
                || this == VER_ERROR || this == PWD_ERROR;
    }
}
