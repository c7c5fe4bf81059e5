/*
 * Gates ProfileEditNewActivity's camera action on both CAMERA and RECORD_AUDIO. When both are
 * already held, doCameraWithPermissionCheck runs doCamera directly. If a rationale is due, it
 * passes the activity a request object whose proceed asks again. Otherwise it requests both
 * permissions under code 21. The activity's onRequestPermissionsResult must call into this class,
 * which runs doCamera on a grant or doCameraNeverAskAgain on a denial with no rationale left.
 */
package com.cynorio.ui.activity.profile;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProfileEditNewActivityPermissionsDispatcher {
  private static final int REQUEST_DOCAMERA = 21;

  /**
   * Both entries are checked together, so holding only the camera permission still leads to a
   * request.
   */
  private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private ProfileEditNewActivityPermissionsDispatcher() {
  }

  static void doCameraWithPermissionCheck(ProfileEditNewActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
      target.doCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
        target.doCameraShow(new ProfileEditNewActivityDoCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(ProfileEditNewActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doCamera();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.doCameraNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ProfileEditNewActivityDoCameraPermissionRequest implements PermissionRequest {
    /**
     * Holds the activity weakly so that a rationale left open does not keep it in memory.
     */
    private final WeakReference<ProfileEditNewActivity> weakTarget;

    private ProfileEditNewActivityDoCameraPermissionRequest(ProfileEditNewActivity target) {
      this.weakTarget = new WeakReference<ProfileEditNewActivity>(target);
    }

    @Override
    public void proceed() {
      ProfileEditNewActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
    }

    @Override
    public void cancel() {
    }
  }
}
