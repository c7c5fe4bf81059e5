/*
 * Guards CihiStartActivity.doCheck behind the five startup permissions. doCheckWithPermissionCheck
 * runs doCheck when all are held. When a rationale is advised, it passes a weakly held
 * PermissionRequest to doCheckShow. Otherwise it asks the system under request code 9. The
 * activity forwards results here: a full grant runs doCheck, and a refusal goes to
 * doCheckNeverAskAgain or doCheckDenied depending on whether the system still advises a rationale.
 */
package com.cynorio.ui.activity.start;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CihiStartActivityPermissionsDispatcher {
    private static final int REQUEST_DOCHECK = 9;

    /**
     * The activity's onCreate checks these same five permissions on its own; keeping both lists
     * identical stops the custom dialog and this check from disagreeing.
     */
    private static final String[] PERMISSION_DOCHECK = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private CihiStartActivityPermissionsDispatcher() {
    }

    static void doCheckWithPermissionCheck(CihiStartActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCHECK)) {
            target.doCheck();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCHECK)) {
                target.doCheckShow(new CihiStartActivityDoCheckPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCHECK, REQUEST_DOCHECK);
            }
        }
    }

    static void onRequestPermissionsResult(CihiStartActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCHECK:
                // Each entry must be granted; for example, location granted but storage refused
                // counts as a refusal.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCheck();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCHECK)) {
                        // A false rationale answer after a refusal marks the don't-ask-again
                        // state, which needs the settings dialog rather than another prompt.
                        target.doCheckNeverAskAgain();
                    } else {
                        target.doCheckDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class CihiStartActivityDoCheckPermissionRequest implements PermissionRequest {
        private final WeakReference<CihiStartActivity> weakTarget;

        private CihiStartActivityDoCheckPermissionRequest(CihiStartActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CihiStartActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOCHECK, REQUEST_DOCHECK);
        }

        @Override
        public void cancel() {
            // Cancelling the rationale takes the same doCheckDenied path as a system denial, so
            // the activity reopens its dialog.
            CihiStartActivity target = weakTarget.get();
            if (target == null) return;
            target.doCheckDenied();
        }
    }
}
