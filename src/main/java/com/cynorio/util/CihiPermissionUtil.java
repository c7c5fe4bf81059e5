/*
 * Shows a non-cancelable dialog that sends the user to this app's page in the system settings to
 * grant a denied permission, or a simple one-button notice. A single shared instance holds one
 * listener. That listener is told which button was pressed in every later permission dialog,
 * whoever showed it, until it is replaced.
 */
package com.cynorio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限被拒绝后的提示：引导用户去系统设置中为本应用开启权限。
 */
public class CihiPermissionUtil {

    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static CihiPermissionUtil instance;

    /**
     * One listener is shared by all callers. Each new setListener replaces the last one, and a
     * dialog reports to whichever listener is set at the moment its button is tapped.
     */
    private OnAlertDialogClickListener listener;

    public interface OnAlertDialogClickListener {
        /** 用户点了“去设置” */
        void ok();

        /** 用户点了“取消” */
        void cancel();
    }

    public static synchronized CihiPermissionUtil getInstance() {
        if (instance == null) {
            instance = new CihiPermissionUtil();
        }
        return instance;
    }

    /** Told of the choice made in every later showPermissionDialog. */
    public void setListener(OnAlertDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows message with "去设置", which opens this app's page in the system settings, and "取消".
     */
    public void showPermissionDialog(final Context context, String message) {
        // Does nothing for a null context or a finishing Activity, and then the listener hears
        // nothing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The "package" URI built from this app's own name opens the settings page
                        // for this app only.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // NEW_TASK is required when the settings page is started from an
                        // application or service context.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                        // The listener is told only after the settings page has been asked to
                        // open.
                        if (listener != null) {
                            listener.ok();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.cancel();
                        }
                    }
                })
                .show();
    }

    /**
     * A plain notice (e.g. the camera cannot be opened) with one "知道了" button.
     */
    public void showPermissionTip(Context context, int messageRes) {
        // Follows the same guard as the permission dialog. This notice has no listener, and
        // tapping its button just closes it.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton("知道了", null)
                .show();
    }
}
