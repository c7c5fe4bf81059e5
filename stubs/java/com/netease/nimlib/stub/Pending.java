// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: the result of an asynchronous call, handed to its callback on the main thread.
package com.netease.nimlib.stub;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

public final class Pending<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            deliver();
        }
    }

    synchronized void success(T result) {
        this.result = result;
        finish(200);
    }

    synchronized void finish(int code) {
        this.code = code;
        done = true;
        deliver();
    }

    private void deliver() {
        final RequestCallback<T> c = callback;
        if (c == null) {
            return;
        }
        callback = null;
        final int k = code;
        final T r = result;
        Core.post(() -> {
            if (k == 200) {
                c.onSuccess(r);
            } else {
                c.onFailed(k);
            }
        });
    }
}
