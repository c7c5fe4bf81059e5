/*
 * Wraps IMChatActivity's audio, camera and video actions in runtime permission checks. Each
 * doXWithPermissionCheck runs the action when already granted. Otherwise it shows the activity's
 * rationale hook with a request object, or asks the system directly. onRequestPermissionsResult
 * must be called from the activity's own result callback. It matches the request code, runs the
 * action when every permission is granted, and calls the never-ask hook when denied with no
 * rationale left to show.
 */
package com.cynorio.chat.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class IMChatActivityPermissionsDispatcher {

 /**
  * The three request codes link a system result back to its action, so they must stay distinct.
  */
 private static final int REQUEST_DOAUDIO = 13;

 private static final int REQUEST_DOCAMERA = 14;

 private static final int REQUEST_DOVIDEO = 15;

 private static final String[] PERMISSION_DOAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

 private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

 /**
  * Video needs both camera and microphone, and the action runs only when both are granted.
  */
 private static final String[] PERMISSION_DOVIDEO = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

 private IMChatActivityPermissionsDispatcher() {
 }

 /**
  * There are three outcomes: run now, show a rationale whose proceed re-requests, or request
  * straight away.
  */
 static void doVideoWithPermissionCheck(IMChatActivity target) {
  if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOVIDEO)) {
   target.doVideo();
  } else {
   // A rationale is due when the user denied before without choosing never ask again.
   if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
    target.doVideoOnShow(new IMChatActivityDoVideoPermissionRequest(target));
   } else {
    ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
   }
  }
 }

 static void doCameraWithPermissionCheck(IMChatActivity target) {
  if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
   target.doCamera();
  } else {
   if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
    target.doCameraOnShow(new IMChatActivityDoCameraPermissionRequest(target));
   } else {
    ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
   }
  }
 }

 static void doAudioWithPermissionCheck(IMChatActivity target) {
  if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOAUDIO)) {
   target.doAudio();
  } else {
   if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOAUDIO)) {
    target.doAudioOnShow(new IMChatActivityDoAudioPermissionRequest(target));
   } else {
    ActivityCompat.requestPermissions(target, PERMISSION_DOAUDIO, REQUEST_DOAUDIO);
   }
  }
 }

 /**
  * Request codes other than the three above are ignored.
  */
 static void onRequestPermissionsResult(IMChatActivity target, int requestCode, int[] grantResults) {
  switch (requestCode) {
   case REQUEST_DOVIDEO:
    // verifyPermissions needs every entry granted. For video, camera granted with audio denied
    // does not run doVideo.
    if (PermissionUtils.verifyPermissions(grantResults)) {
     target.doVideo();
    } else  {
     // Denied with no rationale means never ask again was chosen, so the activity is told. A plain
     // denial calls nothing.
     if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOVIDEO)) {
      target.doVideoOnNeberAsk();
     }
    }
    break;
   case REQUEST_DOCAMERA:
    if (PermissionUtils.verifyPermissions(grantResults)) {
     target.doCamera();
    } else  {
     if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
      target.doCameraOnNeverAskAgain();
     }
    }
    break;
   case REQUEST_DOAUDIO:
    if (PermissionUtils.verifyPermissions(grantResults)) {
     target.doAudio();
    } else  {
     if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOAUDIO)) {
      target.doAudioOnNeverAskAgain();
     }
    }
    break;
   default:
    break;
  }
 }

 /**
  * Holds the activity weakly so a pending rationale does not keep a destroyed activity alive;
  * proceed does nothing once it is gone.
  */
 private static final class IMChatActivityDoVideoPermissionRequest implements PermissionRequest {
  private final WeakReference<IMChatActivity> weakTarget;

  private IMChatActivityDoVideoPermissionRequest(IMChatActivity target) {
   this.weakTarget = new WeakReference<IMChatActivity>(target);
  }

  @Override
  public void proceed() {
   IMChatActivity target = weakTarget.get();
   if (target == null) return;
   ActivityCompat.requestPermissions(target, PERMISSION_DOVIDEO, REQUEST_DOVIDEO);
  }

  /**
   * Cancelling the rationale leaves the action unrun and calls nothing on the activity.
   */
  @Override
  public void cancel() {
}
}

 private static final class IMChatActivityDoCameraPermissionRequest implements PermissionRequest {
  private final WeakReference<IMChatActivity> weakTarget;

  private IMChatActivityDoCameraPermissionRequest(IMChatActivity target) {
   this.weakTarget = new WeakReference<IMChatActivity>(target);
  }

  @Override
  public void proceed() {
   IMChatActivity target = weakTarget.get();
   if (target == null) return;
   ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
  }

  @Override
  public void cancel() {
}
}

 private static final class IMChatActivityDoAudioPermissionRequest implements PermissionRequest {
  private final WeakReference<IMChatActivity> weakTarget;

  private IMChatActivityDoAudioPermissionRequest(IMChatActivity target) {
   this.weakTarget = new WeakReference<IMChatActivity>(target);
  }

  @Override
  public void proceed() {
   IMChatActivity target = weakTarget.get();
   if (target == null) return;
   ActivityCompat.requestPermissions(target, PERMISSION_DOAUDIO, REQUEST_DOAUDIO);
  }

  @Override
  public void cancel() {
}
}
}
