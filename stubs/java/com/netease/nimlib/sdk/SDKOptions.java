// Stands in for the NetEase IM SDK (com.netease.nimlib): the options given to NIMClient.init. The stand-in keeps them;
// only teamNotificationMessageMarkUnread changes what it does (unread counts of team notifications).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public boolean animatedImageThumbnailEnabled;
    public boolean teamNotificationMessageMarkUnread;
    public boolean asyncInitSDK;
    public MixPushConfig mixPushConfig;
}
