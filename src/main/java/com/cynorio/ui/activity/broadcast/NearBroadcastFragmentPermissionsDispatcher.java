/*
 * Runs the fragment's doVideo only once both camera and audio-recording permissions are granted.
 * doVideoWithPermissionCheck calls it at once if they are held. Otherwise it either hands
 * doVideoOnShow a request object whose proceed asks the system, or it asks the system directly.
 * The fragment must forward its permission results to onRequestPermissionsResult, which matches
 * them on request code 18 and then runs doVideo or reports a permanent denial.
 */
package com.cynorio.ui.activity.broadcast;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NearBroadcastFragmentPermissionsDispatcher {

  /**
   * The initial request, the rationale request's proceed and the result handler all use this code;
   * results with any other code fall to the default branch and are ignored.
   */
  private static final int REQUEST_DOVIDEO = 18;

  private static final String[] PERMISSION_DOVIDEO = { "android.permission.CAMERA",
      "android.permission.RECORD_AUDIO" };

  private NearBroadcastFragmentPermissionsDispatcher() {
  }

  static void doVideoWithPermissionCheck(NearBroadcastFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOVIDEO)) {
      target.doVideo();
    } else {
      // True when the user has denied before but has not chosen not to be asked again, so the
      // fragment gets a chance to explain first.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
        target.doVideoOnShow(new NearBroadcastFragmentDoVideoPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
      }
    }
  }

  static void onRequestPermissionsResult(NearBroadcastFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOVIDEO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doVideo();
        } else {
          // After a denial, a false rationale flag means the system will no longer show the
          // prompt, so doVideoOnNeverAskAgain runs; an ordinary denial produces no callback.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
            target.doVideoOnNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class NearBroadcastFragmentDoVideoPermissionRequest
      implements PermissionRequest {
    /**
     * The pending request holds the fragment only weakly, so it does not keep it alive; proceed
     * does nothing once the fragment has been collected.
     */
    private final WeakReference<NearBroadcastFragment> weakTarget;

    private NearBroadcastFragmentDoVideoPermissionRequest(NearBroadcastFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override public void proceed() {
      NearBroadcastFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
    }

    @Override public void cancel() {
    }
  }
}
