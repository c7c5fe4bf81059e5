/*
 * Wraps the camera action of AvatarEditAcitvity in a runtime permission check. It runs doCamera
 * when CAMERA is already granted; otherwise it routes to the rationale hook or to a direct system
 * request. The system's answer is then mapped back to doCamera or to the never-ask-again hook.
 */
package com.cynorio.ui.activity.profile;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AvatarEditAcitvityPermissionsDispatcher {
    /**
     * Request code matched in onRequestPermissionsResult; other codes fall through and are
     * ignored.
     */
    private static final int REQUEST_DOCAMERA = 4;

    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};


    private AvatarEditAcitvityPermissionsDispatcher() {
    }

    static void doCameraWithPermissionCheck(AvatarEditAcitvity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                target.doCameraShow(new AvatarEditAcitvityDoCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
            }
        }
    }

    static void onRequestPermissionsResult(AvatarEditAcitvity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else {

                    // A denial where the system no longer offers a rationale is treated as never
                    // ask again; an ordinary denial does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                        target.doCameraNeverAskAgain();
                    }
                }
                break;
        }
    }

    private static final class AvatarEditAcitvityDoCameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep a destroyed activity alive; proceed does
         * nothing once the reference is cleared.
         */
        private final WeakReference<AvatarEditAcitvity> weakTarget;

        private AvatarEditAcitvityDoCameraPermissionRequest(AvatarEditAcitvity target) {
            this.weakTarget = new WeakReference<AvatarEditAcitvity>(target);
        }

        @Override
        public void proceed() {
            AvatarEditAcitvity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
        }
    }
}
