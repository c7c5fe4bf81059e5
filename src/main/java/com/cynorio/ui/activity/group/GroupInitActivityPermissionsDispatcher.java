/*
 * Runs GroupInitActivity.doCamera only once the camera permission is held. If it is missing, the
 * dispatcher goes to the rationale handler or requests it directly, and the activity's forwarded
 * onRequestPermissionsResult routes the answer back.
 */
package com.cynorio.ui.activity.group;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class GroupInitActivityPermissionsDispatcher {
  /**
   * onRequestPermissionsResult handles only results that carry this request code.
   */
  private static final int REQUEST_DOCAMERA = 11;

  private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

  private GroupInitActivityPermissionsDispatcher() {
  }

  static void doCameraWithPermissionCheck(GroupInitActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
      target.doCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
        target.doCameraShow(new GroupInitActivityDoCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(GroupInitActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doCamera();
        } else {
          // A denial with no rationale to show is treated as "never ask again".
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.doCameraNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class GroupInitActivityDoCameraPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending request does not hold on to a destroyed activity. proceed
     * does nothing once it is gone.
     */
    private final WeakReference<GroupInitActivity> weakTarget;

    private GroupInitActivityDoCameraPermissionRequest(GroupInitActivity target) {
      this.weakTarget = new WeakReference<GroupInitActivity>(target);
    }

    @Override
    public void proceed() {
      GroupInitActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
    }

    @Override
    public void cancel() {
    }
  }
}
