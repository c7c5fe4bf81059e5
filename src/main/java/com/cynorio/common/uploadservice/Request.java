package com.cynorio.common.uploadservice;

import android.content.Context;
import android.content.Intent;

/**
 * Base for upload requests. It holds the context, the upload ID and the notification config.
 */
public abstract class Request {

    /**
     * Context of the request
     */
    private final Context context;

    /**
     * ID of this upload request
     */
    private final String uploadId;

    /**
     * Notification configuration
     */
    private UploadNotificationConfig notificationConfig;

    public Request(Context context, String uploadId) {
        this.context = context;
        this.uploadId = uploadId;
        // A default config exists from the start, so setNotificationClickIntent works without
        // setNotificationConfig.
        this.notificationConfig = new UploadNotificationConfig();
    }

    /**
     * Sets the intent to be used to open the activity when the user clicks on
     * the upload progress notification.
     *
     * @param intent upload progress notification's click intent
     * @return request object to facilitate method chaining if needed
     */
    public final Request setNotificationClickIntent(Intent intent) {
        notificationConfig.setClickIntent(intent);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Sets the notification configuration
     */
    public Request setNotificationConfig(int iconResourceID, String title, String message, String completedMessage, String errorMessage,
                                         boolean clearOnAction) {
        // This replaces the whole config, so a click intent set earlier is lost. Set the intent
        // after this call.
        notificationConfig = new UploadNotificationConfig(iconResourceID, title, message, completedMessage, errorMessage,
                clearOnAction);
        return this;
    }

    public UploadNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

}
