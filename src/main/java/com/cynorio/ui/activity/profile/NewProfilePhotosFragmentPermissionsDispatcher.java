/*
 * Routes the fragment's camera action through runtime checks for the CAMERA and RECORD_AUDIO
 * permissions. doCameraWithPermissionCheck runs doCamera at once when both are held, passes a
 * request object to doCameraShow when a rationale is due, and otherwise asks the system directly.
 * onRequestPermissionsResult, which the fragment forwards, then calls doCamera on a grant or
 * doCameraNeverAsk when no further prompt is allowed.
 */
package com.cynorio.ui.activity.profile;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NewProfilePhotosFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_DOCAMERA = {"android.permission.CAMERA","android.permission.RECORD_AUDIO"};
    /**
     * The request code links a permission request to its result; results carrying any other code
     * are ignored.
     */
    private static final int REQUEST_DOCAMERA = 19;

    private NewProfilePhotosFragmentPermissionsDispatcher() {
    }

    static void doCameraWithPermissionCheck(NewProfilePhotosFragment target) {
        if(PermissionUtils.hasSelfPermissions(target.getActivity(),PERMISSION_DOCAMERA)){
            //步骤1.当授权成功的时候，调用相应的方法使用权限
            target.doCamera();
        }else if(PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_DOCAMERA)) {
            //步骤2.当需要通过提示给用户授权的时候，需要给用户说明为什么需要这个权限
            target.doCameraShow(new com.cynorio.ui.activity.profile.NewProfilePhotosFragmentPermissionsDispatcher.NewProfilePhotosFragmentDoCameraPermissionRequest(target));
        }else {
            //步骤3.正常执行，直接请求授权
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    static void onRequestPermissionsResult(NewProfilePhotosFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_DOCAMERA:
                // A grant counts only when every entry in grantResults is granted.
                if(PermissionUtils.verifyPermissions(grantResults)){
                    target.doCamera();
                }else {
                    //先判断是否拒绝了，但是未勾选“不再提醒”
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_DOCAMERA)){
                        //走到这一步的时候，说明已经勾选了“不再提醒”了，提示界面引导用户到应用设置页面手动开启权限
                        target.doCameraNeverAsk();
                    }
                }
            default:
                break;
        }
    }

    private static final class NewProfilePhotosFragmentDoCameraPermissionRequest implements PermissionRequest {
        /**
         * A weak reference lets the fragment be collected while the request is pending; proceed
         * does nothing once it is gone.
         */
        private final WeakReference<NewProfilePhotosFragment> weakTarget;

        private NewProfilePhotosFragmentDoCameraPermissionRequest(NewProfilePhotosFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            com.cynorio.ui.activity.profile.NewProfilePhotosFragment target = (com.cynorio.ui.activity.profile.NewProfilePhotosFragment)this.weakTarget.get();
            if(target == null) {
                return;
            }
            //用户确定后，执行授权操作
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        /**
         * Cancelling leaves the camera unopened and does nothing else.
         */
        public void cancel() {
            //用户取消了,可以对该功能做相应的处理
        }
    }
}
