/*
 * Routes the identity-verification screen's camera and video actions through Android runtime
 * permission checks before running them. Each entry point runs the action at once when every
 * listed permission is already held. When the system advises a rationale, it hands the activity a
 * PermissionRequest instead. Otherwise it asks the system directly. The activity must forward its
 * onRequestPermissionsResult here, where the request code picks the action to run on a grant or
 * the don't-ask-again handler on a refusal, and the request objects hold the activity only weakly.
 */
package com.cynorio.ui.activity.siboformine;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class IdentityAuthenticationActivityPermissionsDispatcher {
    /**
     * Request codes 16 and 17 must differ from each other and from any other code the activity
     * requests with, because onRequestPermissionsResult matches on the code alone.
     */
    private static final int REQUEST_DOCAMERA = 16;

    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_DOVIDEO = 17;

    /**
     * Video needs both camera and microphone; granting only one of the two still counts as a
     * refusal in the result check.
     */
    private static final String[] PERMISSION_DOVIDEO = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    private IdentityAuthenticationActivityPermissionsDispatcher() {
    }

    static void doCameraWithPermissionCheck(IdentityAuthenticationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                target.doCameraOnShow(new IdentityAuthenticationActivityDoCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
            }
        }
    }

    static void doVideoWithPermissionCheck(IdentityAuthenticationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOVIDEO)) {
            target.doVideo();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
                target.doVideoOnShow(new IdentityAuthenticationActivityDoVideoPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
            }
        }
    }

    /**
     * A refusal while the system still advises a rationale falls through with no callback, so only
     * the don't-ask-again case reaches the activity.
     */
    static void onRequestPermissionsResult(IdentityAuthenticationActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else {
                    // After a refusal, a false rationale answer means the user chose not to be
                    // asked again, so the activity's don't-ask-again handler runs instead of a new
                    // request.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                        target.doCameraOnNeverAskAgain();
                    }

                }
                break;
            case REQUEST_DOVIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doVideo();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
                        target.doVideoOnNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class IdentityAuthenticationActivityDoCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<IdentityAuthenticationActivity> weakTarget;

        private IdentityAuthenticationActivityDoCameraPermissionRequest(IdentityAuthenticationActivity target) {
            this.weakTarget = new WeakReference<IdentityAuthenticationActivity>(target);
        }

        @Override
        public void proceed() {
            // The weak reference is empty once the activity has been collected; proceeding is then
            // skipped, so the rationale dialog does not keep the activity alive.
            IdentityAuthenticationActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {

        }
    }

    private static final class IdentityAuthenticationActivityDoVideoPermissionRequest implements PermissionRequest {
        private final WeakReference<IdentityAuthenticationActivity> weakTarget;

        private IdentityAuthenticationActivityDoVideoPermissionRequest(IdentityAuthenticationActivity target) {
            this.weakTarget = new WeakReference<IdentityAuthenticationActivity>(target);
        }

        @Override
        public void proceed() {
            IdentityAuthenticationActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
        }

        @Override
        public void cancel() {

        }
    }
}
