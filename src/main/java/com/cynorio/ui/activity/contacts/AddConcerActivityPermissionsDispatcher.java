/*
 * Runs the runtime-permission flow for AddConcerActivity's camera and contacts actions. Each
 * ...WithPermissionCheck call runs the action if the permission is held, passes a
 * PermissionRequest to the activity's rationale method if the system says to explain, and
 * otherwise asks the system directly. The system's answer reaches onRequestPermissionsResult here
 * through the activity. That method picks the permission by request code, runs the action if it
 * was granted, and calls the never-ask-again method only when the denial has become permanent.
 * Pending request objects hold the activity through a weak reference.
 */
package com.cynorio.ui.activity.contacts;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddConcerActivityPermissionsDispatcher {
    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};
    /**
     * The distinct request codes (1 for camera, 2 for contacts) are what
     * onRequestPermissionsResult uses to tell the two replies apart.
     */
    private static final int REQUEST_DOCAMERA = 1;

    private AddConcerActivityPermissionsDispatcher() {
    }

    static void doCameraWithPermissionCheck(AddConcerActivity target) {
        // The same three-way choice of run, explain or request is repeated below for contacts.
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.doCameraShow(new AddConcerActivityDoCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    private static final String[] PERMISSION_READCONTACTS = new String[]{"android.permission.READ_CONTACTS"};
    private static final int REQUEST_READCONTACTS = 2;

    static void readContactsWithPermissionCheck(AddConcerActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONTACTS)) {
            target.readContacts();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READCONTACTS)) {
            target.readContactsShow(new AddConcerActivityReadContactsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
        }
    }

    static void onRequestPermissionsResult(AddConcerActivity target, int requestCode, int[] grantResults) {
        // Request codes other than the two defined here are ignored.
        switch(requestCode) {
            case REQUEST_DOCAMERA:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else {
                    // After a denial, if the system no longer wants a rationale shown, the denial
                    // is treated as permanent; an ordinary denial does nothing.
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                        target.doCameraNeverAskAgain();
                    }
                }
                break;
            case REQUEST_READCONTACTS:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.readContacts();
                } else {
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READCONTACTS)) {
                        target.readContactsNeverAskAgin();
                    }
                }
                break;
        }
    }

    /**
     * Handed to doCameraShow; proceed repeats the system request, and the weak reference keeps a
     * pending request from holding on to a finished activity.
     */
    private static final class AddConcerActivityDoCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<AddConcerActivity> weakTarget;

        private AddConcerActivityDoCameraPermissionRequest(AddConcerActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            AddConcerActivity target = (AddConcerActivity)this.weakTarget.get();
            // If the activity has already been collected, proceeding does nothing.
            if(target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, AddConcerActivityPermissionsDispatcher.PERMISSION_DOCAMERA, AddConcerActivityPermissionsDispatcher.REQUEST_DOCAMERA);
        }

        /**
         * Cancelling needs no work because no request has been sent yet.
         */
        public void cancel() {
        }
    }

    /**
     * The contacts counterpart of the camera request, with the same weak-reference handling.
     */
    private static final class AddConcerActivityReadContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<AddConcerActivity> weakTarget;

        private AddConcerActivityReadContactsPermissionRequest(AddConcerActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            AddConcerActivity target = (AddConcerActivity)this.weakTarget.get();
            if(target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, AddConcerActivityPermissionsDispatcher.PERMISSION_READCONTACTS, AddConcerActivityPermissionsDispatcher.REQUEST_READCONTACTS);
        }

        /**
         * Like the camera variant, cancelling does nothing.
         */
        public void cancel() {
        }
    }
}
