/*
 * Runs SiBoGuestFragment.doVideo only once camera and audio permissions are granted.
 * doVideoWithPermissionCheck calls it at once if both are held. Otherwise it shows the fragment's
 * rationale through doVideoShow when the system wants one, or else requests the permissions with
 * code 23. The fragment must forward its permission result to onRequestPermissionsResult, which
 * calls doVideo on a full grant or doVideoNeverAskAgain on a final denial.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SiBoGuestFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_DOVIDEO = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private static final int REQUEST_DOVIDEO = 23;

  private SiBoGuestFragmentPermissionsDispatcher() {
  }

  static void doVideoWithPermissionCheck(@NonNull SiBoGuestFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOVIDEO)) {
      target.doVideo();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
        target.doVideoShow(new SiBoGuestFragmentDoVideoPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull SiBoGuestFragment target, int requestCode,
      @NonNull int[] grantResults) {
    // Results with any other request code are ignored.
    switch (requestCode) {
      case REQUEST_DOVIDEO:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doVideo();
      }  else {
        // A denial with no rationale left to show counts as permanent; a denial where a rationale
        // is still available does nothing.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
          target.doVideoNeverAskAgain();
        } 
      }
      break;
      default:
      break;
    }
  }

  private static final class SiBoGuestFragmentDoVideoPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that a pending rationale doesn't keep a destroyed fragment alive; proceed
     * then returns without requesting.
     */
    private final WeakReference<SiBoGuestFragment> weakTarget;

    private SiBoGuestFragmentDoVideoPermissionRequest(SiBoGuestFragment target) {
      this.weakTarget = new WeakReference<SiBoGuestFragment>(target);
    }

    @Override
    public void proceed() {
      SiBoGuestFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
    }

    @Override
    public void cancel() {
    }
  }
}
