// Stands in for the NetEase IM SDK (com.netease.nimlib): the pending result of an asynchronous call.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /** The callback runs on the main thread, also when the result came before the callback was set. */
    void setCallback(RequestCallback<T> callback);
}
