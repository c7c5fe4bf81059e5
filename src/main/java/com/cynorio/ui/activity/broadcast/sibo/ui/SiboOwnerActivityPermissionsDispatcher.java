/*
 * Gates SiboOwnerActivity.doVideo behind camera and audio permissions. If both are held it runs at
 * once. If the platform wants a rationale, the activity's doVideoShow gets a request object;
 * otherwise ActivityCompat asks directly with code 24. The activity forwards its callback to
 * onRequestPermissionsResult, which runs doVideo on a full grant and doVideoNerverAskAgain on a
 * denial with no rationale left.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SiboOwnerActivityPermissionsDispatcher {
  private static final String[] PERMISSION_DOVIDEO = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private static final int REQUEST_DOVIDEO = 24;

  private SiboOwnerActivityPermissionsDispatcher() {
  }

  static void doVideoWithPermissionCheck(@NonNull SiboOwnerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOVIDEO)) {
      target.doVideo();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
        target.doVideoShow(new SiboOwnerActivityDoVideoPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull SiboOwnerActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOVIDEO:
      // verifyPermissions needs every entry granted, so a partial grant fails, and so does an
      // empty result array.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doVideo();
      }  else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
          target.doVideoNerverAskAgain();
        } 
      }
      break;
      default:
      break;
    }
  }

  private static final class SiboOwnerActivityDoVideoPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a waiting rationale doesn't pin a finished activity; proceed returns without
     * requesting once the activity is collected, and cancel does nothing.
     */
    private final WeakReference<SiboOwnerActivity> weakTarget;

    private SiboOwnerActivityDoVideoPermissionRequest(SiboOwnerActivity target) {
      this.weakTarget = new WeakReference<SiboOwnerActivity>(target);
    }

    @Override
    public void proceed() {
      SiboOwnerActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
    }

    @Override
    public void cancel() {
    }
  }
}
