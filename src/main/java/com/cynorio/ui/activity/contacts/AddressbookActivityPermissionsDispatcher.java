/*
 * Gates AddressbookActivity.sendSms behind the SEND_SMS runtime permission. If already granted it
 * calls sendSms; if a rationale is due it passes a request object to sendSmsShow; otherwise it
 * asks the system with request code 3. The activity forwards the permission result here: a full
 * grant calls sendSms, and a denial with no rationale due calls sendSmsNeverAskAgain.
 */
package com.cynorio.ui.activity.contacts;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddressbookActivityPermissionsDispatcher {
    private static final String[] PERMISSION_SENDSMS = new String[]{"android.permission.SEND_SMS"};
    /**
     * Must match the code checked in onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private static final int REQUEST_SENDSMS = 3;

    private AddressbookActivityPermissionsDispatcher() {
    }

    static void sendSmsWithPermissionCheck(AddressbookActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDSMS)) {
            target.sendSms();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SENDSMS)) {
            target.sendSmsShow(new AddressbookActivitySendSmsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }
    }

    static void onRequestPermissionsResult(AddressbookActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SENDSMS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.sendSms();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SENDSMS)) {
                    target.sendSmsNeverAskAgain();
                }
                break;
            default:
                break;
        }
    }

    private static final class AddressbookActivitySendSmsPermissionRequest implements PermissionRequest {
        /**
         * A weak reference keeps the pending request from holding the activity; proceed does
         * nothing once the activity is collected.
         */
        private final WeakReference<AddressbookActivity> weakTarget;

        private AddressbookActivitySendSmsPermissionRequest(AddressbookActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AddressbookActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }

        @Override
        public void cancel() {
        }
    }
}
