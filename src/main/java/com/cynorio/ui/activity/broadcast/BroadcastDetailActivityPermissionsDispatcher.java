/*
 * Runs the detail screen's camera and audio actions only after the matching runtime permission is
 * granted. Each WithPermissionCheck entry runs the action at once if the permission is already
 * held. Otherwise it either hands the activity a PermissionRequest to show a rationale first, or
 * asks the system directly. The system's answer comes back through onRequestPermissionsResult,
 * which tells audio from camera by request code. It then runs the action, or calls the activity's
 * never-ask-again handler when the user denied and no rationale should be shown.
 */
package com.cynorio.ui.activity.broadcast;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BroadcastDetailActivityPermissionsDispatcher {
  /**
   * Request codes 6 and 7 are the only link between a permission prompt and its result callback,
   * so they must stay distinct.
   */
  private static final int REQUEST_DOAUDIO = 6;

  private static final int REQUEST_DOCAMERA = 7;

  private static final String[] PERMISSION_DOAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

  private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

  private BroadcastDetailActivityPermissionsDispatcher() {
  }

  static void doCameraWithPermissionCheck(BroadcastDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
      target.doCamera();
    } else {
      // The rationale path does not request anything itself; the activity must call proceed() on
      // the given request to trigger the system prompt.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
        target.doCameraOnShow(new BroadcastDetailActivityDoCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
      }
    }
  }

  static void doAudioWithPermissionCheck(BroadcastDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOAUDIO)) {
      target.doAudio();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOAUDIO)) {
        target.doAudioShow(new BroadcastDetailActivityDoAudioPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOAUDIO, REQUEST_DOAUDIO);
      }
    }
  }

  /**
   * Denial while a rationale is still showable falls through silently; only a denial with no
   * rationale left reaches the never-ask-again callbacks.
   */
  static void onRequestPermissionsResult(BroadcastDetailActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOAUDIO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doAudio();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOAUDIO)) {
            target.doAudioNeverAskAgain();
          }
        }
        break;
      case REQUEST_DOCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doCamera();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.doCameraOnNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class BroadcastDetailActivityDoAudioPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep the activity alive; proceed()
     * becomes a no-op once the activity has been collected.
     */
    private final WeakReference<BroadcastDetailActivity> weakTarget;

    private BroadcastDetailActivityDoAudioPermissionRequest(BroadcastDetailActivity target) {
      this.weakTarget = new WeakReference<BroadcastDetailActivity>(target);
    }

    @Override
    public void proceed() {
      BroadcastDetailActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOAUDIO, REQUEST_DOAUDIO);
    }

    /**
     * Declining the rationale does nothing, so the audio action simply never runs.
     */
    @Override
    public void cancel() {
    }
  }

  private static final class BroadcastDetailActivityDoCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<BroadcastDetailActivity> weakTarget;

    private BroadcastDetailActivityDoCameraPermissionRequest(BroadcastDetailActivity target) {
      this.weakTarget = new WeakReference<BroadcastDetailActivity>(target);
    }

    @Override
    public void proceed() {
      BroadcastDetailActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
    }

    /**
     * As with audio, cancelling leaves the camera action unrun without any callback.
     */
    @Override
    public void cancel() {
    }
  }
}
