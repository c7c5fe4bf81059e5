/*
 * Checks the CALL_PHONE permission around HelpCenterFragment.doCall. If the permission is held,
 * the call runs at once. Otherwise the fragment either gets a request object through doCallShow,
 * when a rationale is due, or is asked directly to request the permission. When the result
 * arrives, a grant runs doCall, and a denial with no rationale due runs doCallNeverAskAgain.
 */
package com.cynorio.ui.activity.goods;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HelpCenterFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_DOCALL = new String[]{"android.permission.CALL_PHONE"};

    /**
     * The same code is used when requesting and when matching results; results with any other code
     * are ignored.
     */
    private static final int REQUEST_DOCALL = 12;

    private HelpCenterFragmentPermissionsDispatcher() {
    }

    static void doCallWithPermissionCheck(HelpCenterFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCALL)) {
            target.doCall();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCALL)) {
                target.doCallShow(new HelpCenterFragmentDoCallPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_DOCALL, REQUEST_DOCALL);
            }
        }
    }

    static void onRequestPermissionsResult(HelpCenterFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCALL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCall();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCALL)) {
                        target.doCallNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class HelpCenterFragmentDoCallPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep the fragment alive; proceed does nothing
         * once the fragment has been collected.
         */
        private final WeakReference<HelpCenterFragment> weakTarget;

        private HelpCenterFragmentDoCallPermissionRequest(HelpCenterFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HelpCenterFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOCALL, REQUEST_DOCALL);
        }

        @Override
        public void cancel() {

        }
    }
}
