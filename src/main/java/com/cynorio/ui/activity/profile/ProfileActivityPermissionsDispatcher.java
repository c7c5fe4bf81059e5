/*
 * Routes ProfileActivity's camera action through the runtime CAMERA permission.
 * doCameraWithPermissionCheck runs doCamera at once when the permission is held, hands the
 * activity a rationale request when one is due, and otherwise requests the permission under code
 * 20. The activity must forward its permission result here: a grant runs doCamera, and a denial
 * with no rationale due runs doCameraNeverAskAgain.
 */
package com.cynorio.ui.activity.profile;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProfileActivityPermissionsDispatcher {
  private static final int REQUEST_DOCAMERA = 20;

  private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

  private ProfileActivityPermissionsDispatcher() {
  }

  static void doCameraWithPermissionCheck(ProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
      target.doCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
        target.doCameraShow(new ProfileActivityDoCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(ProfileActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doCamera();
        } else {
          // A denial while a rationale is still due triggers no callback.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.doCameraNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ProfileActivityDoCameraPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that a pending rationale dialog does not keep the activity alive.
     */
    private final WeakReference<ProfileActivity> weakTarget;

    private ProfileActivityDoCameraPermissionRequest(ProfileActivity target) {
      this.weakTarget = new WeakReference<ProfileActivity>(target);
    }

    @Override
    public void proceed() {
      ProfileActivity target = weakTarget.get();
      // If the activity is gone by the time the user proceeds, the request is dropped.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
    }

    @Override
    public void cancel() {
    }
  }
}
