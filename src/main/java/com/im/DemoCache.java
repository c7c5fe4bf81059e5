/*
 * Keeps process-wide IM state in static fields. The context comes from the application singleton,
 * setNotificationConfig stores the status bar config, and one shared SparseArray keyed by int
 * holds notifications.
 */
package com.im;

import android.app.Notification;
import android.content.Context;
import android.util.SparseArray;

import com.cynorio.util.CihiApp;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * IM 相关的全局缓存：应用 Context、通知栏配置，以及按 id 缓存的通知（清除推送通知后重新显示）。
 */
public class DemoCache {

    private static StatusBarNotificationConfig notificationConfig;
    /**
     * Callers get this same instance from getNotifications and change it directly. Because it is
     * final, it is never replaced.
     */
    private static final SparseArray<Notification> notifications = new SparseArray<Notification>();

    public static Context getContext() {
        return CihiApp.getInstance();
    }

    public static void setNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    public static SparseArray<Notification> getNotifications() {
        return notifications;
    }
}
