// Stands in for the NetEase IM SDK (com.netease.nimlib): the online-status observer (LOGINING, LOGINED, NET_BROKEN, KICKOUT, UNLOGIN ...).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
