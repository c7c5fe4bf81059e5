/*
 * Runs FragmentMine's video action only once the camera and audio-recording permissions are held,
 * using the PermissionsDispatcher helpers. doVideoWithPermissionCheck runs doVideo at once, offers
 * the fragment a rationale request, or asks the system directly. onRequestPermissionsResult
 * completes the flow when it receives the result for the same request code.
 */
package com.cynorio.ui.activity;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FragmentMinePermissionsDispatcher {

    private static final int REQUEST_DOVIDEO = 10;

    private static final String[] PERMISSION_DOVIDEO = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    private FragmentMinePermissionsDispatcher() {
    }

    static void doVideoWithPermissionCheck(FragmentMine target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOVIDEO)) {
            target.doVideo();
        } else {
            // When a rationale is due, the fragment gets a request object, and calling proceed on
            // it sends the same permission request.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
                target.doVideoOnShow(new FragmentMineDoVideoPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
            }
        }
    }

    static void onRequestPermissionsResult(FragmentMine target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOVIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doVideo();
                } else {
                    // A denial with no rationale left to show is treated as never-ask-again. A
                    // denial that would still show a rationale does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
                        target.doVideoOnNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class FragmentMineDoVideoPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so a pending rationale cannot keep a destroyed fragment alive. Once the
         * fragment is collected, proceed does nothing.
         */
        private final WeakReference<FragmentMine> weakTarget;

        private FragmentMineDoVideoPermissionRequest(FragmentMine target) {
            this.weakTarget = new WeakReference<FragmentMine>(target);
        }

        @Override
        public void proceed() {
            FragmentMine target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(FragmentMinePermissionsDispatcher.PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
        }

        @Override
        public void cancel() {
        }
    }
}
