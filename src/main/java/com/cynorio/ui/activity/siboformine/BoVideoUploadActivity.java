/*
 * Shows a button that, once camera and audio recording permissions are held, opens
 * VideoRecordActivity with RECORD_TYPE set to FROM_BOZHU_RECORD. The button goes through
 * BoVideoUploadActivityPermissionsDispatcher, which calls back into doVideo, doVideoOnShow or
 * doVideoOnNeverAskAgain depending on the permission state. The system's answer to a permission
 * request must be forwarded to that dispatcher from onRequestPermissionsResult, or a grant made in
 * the system dialog would never start recording. A VideoRecordSuccess event closes this screen.
 */
package com.cynorio.ui.activity.siboformine;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.VideoRecordSuccess;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.broadcast.sibo.util.VideoRecordType;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@ContentView(R.layout.bo_video_upload_layout)
@RuntimePermissions
public class BoVideoUploadActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;
    @ViewInject(R.id.btn)
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        topBar.hideBottomLine();
    }

    @Override
    protected void initEvent() {
        btn.setOnClickListener(this);
        topBar.getLeftButton().setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.btn:
                // Recording starts at once if both permissions are already granted; otherwise the
                // dispatcher asks for them first.
                BoVideoUploadActivityPermissionsDispatcher.doVideoWithPermissionCheck(this);
                break;
        }
    }

    /**
     * Closes this screen once the recording flow reports success, so the user does not return to
     * the upload prompt.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void videoUploadSuccess(VideoRecordSuccess success) {
        superFinish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never learns the outcome of its request, and
        // neither doVideo nor the settings dialog would run.
        BoVideoUploadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Package-private so the dispatcher in the same package can call it; the permissions listed
     * here match the dispatcher's array.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideo() {
        Bundle bundle = new Bundle();
        bundle.putInt("RECORD_TYPE", VideoRecordType.FROM_BOZHU_RECORD);
        UIhelper.startAcitvity(this, VideoRecordActivity.class, bundle);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoOnShow(final PermissionRequest request) {
        // Shows no explanation and asks the system for the permissions right away.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoOnNeverAskAgain() {
        // Reached when the permissions were denied and the system will no longer show its dialog,
        // so the user is pointed to the app's settings instead.
        CihiPermissionUtil.getInstance().showPermissionDialog(BoVideoUploadActivity.this, "当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }
}
