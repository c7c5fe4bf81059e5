/*
 * Runs the main activity's camera and microphone feature through Android runtime permissions. The
 * check call runs the feature at once when both permissions are held. If the platform suggests a
 * rationale, it hands the activity a request object to show one; otherwise it requests the
 * permissions directly. The result callback then runs the feature, or tells the activity when the
 * denial is permanent. Request code 0 ties the two halves together.
 */
package com.cynorio.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ActivityMainPermissionsDispatcher {
  private static final int REQUEST_DOSIBOAPPLY = 0;

  private static final String[] PERMISSION_DOSIBOAPPLY = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private ActivityMainPermissionsDispatcher() {
  }

  static void doSiBoApplyWithPermissionCheck(ActivityMain target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSIBOAPPLY)) {
      target.doSiBoApply();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSIBOAPPLY)) {
        target.doSiBoApplyShow(new ActivityMainDoSiBoApplyPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOSIBOAPPLY, REQUEST_DOSIBOAPPLY);
      }
    }
  }

  /**
   * Only request code 0 is acted on. verifyPermissions needs every result granted. A denial that
   * would still allow a rationale ends quietly, so a later check can ask again.
   */
  static void onRequestPermissionsResult(ActivityMain target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOSIBOAPPLY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doSiBoApply();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSIBOAPPLY)) {
          target.doSiBoApplyNever();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Passed to the activity's rationale UI. It holds the activity weakly so a pending prompt does
   * not keep a destroyed activity alive, and proceed does nothing once the activity has been
   * collected.
   */
  private static final class ActivityMainDoSiBoApplyPermissionRequest implements PermissionRequest {
    private final WeakReference<ActivityMain> weakTarget;

    private ActivityMainDoSiBoApplyPermissionRequest(ActivityMain target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      ActivityMain target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOSIBOAPPLY, REQUEST_DOSIBOAPPLY);
    }

    @Override
    public void cancel() {
    }
  }
}
