// Stands in for the NetEase IM SDK (com.netease.nimlib): the status-bar notification settings (kept, not used: the stand-in
// posts no notifications of its own; the app's NotificationUtil does).
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int notificationColor;
    public String notificationSound;
    public boolean notificationFolded;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean showBadge;
}
