package com.cynorio.common.uploadservice;

import android.content.Intent;

/**
 * How an upload shows itself in the notification bar: icon, title, the in-progress, completed and
 * error texts, whether the notification goes away when tapped, and the intent a tap opens.
 */
public class UploadNotificationConfig {

    private final int iconResourceID;
    private final String title;
    private final String message;
    private final String completed;
    private final String error;
    private final boolean autoClearOnSuccess;
    private Intent clickIntent;

    /** The system upload icon with plain default texts. */
    public UploadNotificationConfig() {
        this(android.R.drawable.ic_menu_upload, "文件上传", "正在上传", "上传成功", "上传失败", false);
    }

    public UploadNotificationConfig(int iconResourceID, String title, String message, String completed,
                                    String error, boolean autoClearOnSuccess) {
        this.iconResourceID = iconResourceID;
        this.title = title;
        this.message = message;
        this.completed = completed;
        this.error = error;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    public void setClickIntent(Intent clickIntent) {
        this.clickIntent = clickIntent;
    }
}
