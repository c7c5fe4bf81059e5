// Stands in for the NetEase IM SDK (com.netease.nimlib): login and logout through the relay of the backend stand-in.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /**
     * Logs in through the relay; the callback answers on the main thread: onSuccess(info), or
     * onFailed(StatusCode.PWD_ERROR.getValue()) when the relay refuses the account or token,
     * onFailed(StatusCode.NET_BROKEN.getValue()) when the relay cannot be reached.
     */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
