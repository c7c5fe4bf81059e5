// Stands in for the NetEase IM SDK (com.netease.nimlib): the handler of vendor push clicks, implemented by the app.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    boolean cleanMixPushNotifications(int notificationId);
}
