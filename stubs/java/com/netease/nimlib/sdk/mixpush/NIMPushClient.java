// Stands in for the NetEase IM SDK (com.netease.nimlib): registration of the vendor-push click handler. There is no
// vendor push here, so the handler is kept and never called.
package com.netease.nimlib.sdk.mixpush;

public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler h) {
        handler = h;
    }
}
