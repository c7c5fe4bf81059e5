/*
 * Routes the service-call action through an Android runtime permission check for CALL_PHONE.
 * doCallWithPermissionCheck calls the activity's doCall when the permission is held, hands a
 * PermissionRequest to doCallShow when a rationale is due, and otherwise asks the system directly.
 * onRequestPermissionsResult finishes the flow for request code 8.
 */
package com.cynorio.ui.activity.found;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CihiFeedbackActivityPermissionsDispatcher {
    private static final int REQUEST_DOCALL = 8;

    private static final String[] PERMISSION_DOCALL = new String[] {"android.permission.CALL_PHONE"};

    private CihiFeedbackActivityPermissionsDispatcher() {
    }

    /**
     * Three exclusive outcomes, checked in order: already granted, rationale due, or a direct
     * request.
     */
    static void doCallWithPermissionCheck(CihiFeedbackActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCALL)) {
            target.doCall();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCALL)) {
            target.doCallShow(new CihiFeedbackActivityDoCallPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOCALL, 8);
        }

    }

    static void onRequestPermissionsResult(CihiFeedbackActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            // 8 equals REQUEST_DOCALL; any other request code is ignored.
            case 8:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCall();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCALL)) {
                    target.doCallNeverAskAgain();
                }

                return;
            default:
        }
    }

    private static final class CihiFeedbackActivityDoCallPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep a finished activity alive; proceed
         * returns early if it has been collected.
         */
        private final WeakReference<CihiFeedbackActivity> weakTarget;

        private CihiFeedbackActivityDoCallPermissionRequest(CihiFeedbackActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            CihiFeedbackActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, CihiFeedbackActivityPermissionsDispatcher.PERMISSION_DOCALL, 8);
        }

        public void cancel() {
        }
    }
}
