// Stands in for the NetEase IM SDK (com.netease.nimlib): the answer of an asynchronous call, given on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    /** code: the relay's refusal code; for login a StatusCode value (see AuthService.login). */
    void onFailed(int code);

    void onException(Throwable exception);
}
