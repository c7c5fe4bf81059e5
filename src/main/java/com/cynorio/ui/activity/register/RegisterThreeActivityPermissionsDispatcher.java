/*
 * Runs RegisterThreeActivity's camera action only once both CAMERA and RECORD_AUDIO are granted.
 * doCameraWithPermissionCheck calls doCamera right away if both are held. If not, it either hands
 * the activity a request object so it can show a rationale, or asks the system directly. The
 * activity must pass its permission result to onRequestPermissionsResult, which runs doCamera on a
 * grant or doCameraNeverAskAgain on a denial the user has barred from being asked again.
 */
package com.cynorio.ui.activity.register;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RegisterThreeActivityPermissionsDispatcher {
    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    /**
     * This code ties the system request to the result switch below, and proceed() passes the same
     * value 22 as a literal, so the two must stay equal.
     */
    private static final int REQUEST_DOCAMERA = 22;

    private RegisterThreeActivityPermissionsDispatcher() {
    }

    static void doCameraWithPermissionCheck(RegisterThreeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            // The activity decides when to continue, typically by calling proceed() on the request
            // after showing its explanation.
            target.doCameraShow(new RegisterThreeActivity_DoCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    static void onRequestPermissionsResult(RegisterThreeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                    target.doCameraNeverAskAgain();
                }
                break;
        }
    }

    private static final class RegisterThreeActivity_DoCameraPermissionRequest implements PermissionRequest {
        /**
         * A weak reference keeps a pending request from holding a destroyed activity alive;
         * proceed() does nothing once it has been collected.
         */
        private final WeakReference<RegisterThreeActivity> weakTarget;

        private RegisterThreeActivity_DoCameraPermissionRequest(RegisterThreeActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            RegisterThreeActivity target = (RegisterThreeActivity) this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, RegisterThreeActivityPermissionsDispatcher.PERMISSION_DOCAMERA, 22);
            }
        }

        public void cancel() {
        }
    }
}
