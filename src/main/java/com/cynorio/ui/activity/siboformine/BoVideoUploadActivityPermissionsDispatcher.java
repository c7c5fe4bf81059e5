/*
 * Runs the permission check for the recording button: if both permissions are held it calls
 * doVideo directly; if the system says a rationale should be shown it passes a PermissionRequest
 * to doVideoOnShow; otherwise it asks the system with request code REQUEST_DOVIDEO. The answer
 * comes back through onRequestPermissionsResult, which calls doVideo when every permission was
 * granted, or doVideoOnNeverAskAgain when one was denied and no rationale applies.
 */
package com.cynorio.ui.activity.siboformine;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BoVideoUploadActivityPermissionsDispatcher {
  /**
   * The same code is used to send the request and to match its result; any other code is ignored.
   */
  private static final int REQUEST_DOVIDEO = 5;

  private static final String[] PERMISSION_DOVIDEO = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private BoVideoUploadActivityPermissionsDispatcher() {
  }

  static void doVideoWithPermissionCheck(@NonNull BoVideoUploadActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOVIDEO)) {
      target.doVideo();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
      target.doVideoOnShow(new BoVideoUploadActivityDoVideoPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
    }
  }

  static void onRequestPermissionsResult(@NonNull BoVideoUploadActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOVIDEO:
        // Succeeds only when every entry in grantResults is a grant.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doVideo();
        } else {
          // A denial that still allows a rationale means the user declined this once, so nothing
          // happens and the next tap asks again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
            target.doVideoOnNeverAskAgain();
          }
        }
        break;
      // The activity forwards every result here, so codes from other requests fall through
      // untouched.
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly so a pending request does not keep a closed screen in memory;
   * proceed does nothing once the activity has been collected.
   */
  private static final class BoVideoUploadActivityDoVideoPermissionRequest implements PermissionRequest {
    private final WeakReference<BoVideoUploadActivity> weakTarget;

    private BoVideoUploadActivityDoVideoPermissionRequest(BoVideoUploadActivity target) {
      this.weakTarget = new WeakReference<BoVideoUploadActivity>(target);
    }

    @Override
    public void proceed() {
      BoVideoUploadActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
    }

    @Override
    public void cancel() {
    }
  }
}
