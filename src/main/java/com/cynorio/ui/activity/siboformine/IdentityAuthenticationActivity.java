/*
 * Collects an identity verification request: real name, ID card number, and a photo of the user
 * holding the card, taken by camera or picked from the album. When the stored
 * config_introduction_video preference is "1", it also needs a recorded self-introduction video.
 * Submitting validates the form, locks the button, shows a timeout dialog and uploads the photo.
 * The upload listener keeps the returned photo URL and either uploads the video through Upyun or
 * goes straight to doApply, which posts the fields and URLs to the server. Camera and recording
 * access go through the generated PermissionsDispatcher class, and the recorded video arrives as a
 * VideoRecordSuccess event, not as an activity result.
 */
package com.cynorio.ui.activity.siboformine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynorio.R;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.MediaInfo;
import com.cynorio.entity.VideoRecordSuccess;
import com.cynorio.event.IdentityAuthenEvent;
import com.cynorio.imgchooser.ImageChooserActivity;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.broadcast.sibo.util.VideoRecordType;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.dialog.NoCancelDialog;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.FileUtils;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.Log;
import com.cynorio.util.PatternUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.cynorio.version.VersionControl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.BitmapUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.UpyunUploadUtil;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 身份认证界面
 */
@ContentView(R.layout.identity_authentication_layout)
@RuntimePermissions
public class IdentityAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;

    @ViewInject(R.id.name)
    EditText name;

    @ViewInject(R.id.number)
    EditText number;

    @ViewInject(R.id.image)
    SimpleDraweeView image;

    @ViewInject(R.id.video)
    SimpleDraweeView video;

    @ViewInject(R.id.submit)
    Button submit;

    @ViewInject(R.id.layout)
    LinearLayout layout;

    @ViewInject(R.id.videoLayout)
    LinearLayout videoLayout;

    /**
     * Built in initView with the submit button and a timeout message. swithUploadState shows it
     * with 30000, and the outcome callbacks dismiss it.
     */
    NoCancelDialog dialog;

    /**
     * Copied from the inputs at submit time and read later by doApply, so edits made during the
     * upload are not sent.
     */
    String nameStr, numberStr;

    ImageUploader uploader;

    /**
     * Shared by both photo sources: doCamera sets it before launching the camera, which writes to
     * it, while an album result replaces it with the returned path.
     */
    File mPhotoTempFile = null;

    /**
     * Set only when a camera or album result comes back OK. Submit requires it together with an
     * existing mPhotoTempFile.
     */
    boolean isSelectedImg = false;


    //是否展示视频界面
    private boolean needIntroductionvideo = false;
    /**
     * Set from a VideoRecordSuccess event; submit requires it only when the video section is
     * shown.
     */
    private MediaInfo mediaInfo;

    /**
     * Holds the photo upload response; videoUrl below holds the address built before the video
     * upload. doApply reads both.
     */
    private String imageUrl;

    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before initView uses them, and initData attaches the upload listener
        // before any click handler from initEvent can start an upload.
        ViewUtils.inject(this);
        initView();
        initData();
        initEvent();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, such as when the camera or
        // album opens.
        IMEUtil.hideSoftKeyboard(topBar);
    }

    @Override
    protected void initView() {
        // Read once here. The default "0" hides the video section unless the preference is exactly
        // "1".
        needIntroductionvideo = TextUtils.equals(SPUtil.getInstance().getStringPreferences("config_introduction_video", "0"),"1") ? true : false;
        topBar.hideBottomLine();
        dialog = new NoCancelDialog(this, "上传超时，请稍后重试", submit);
        if (needIntroductionvideo) {
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            videoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        topBar.getLeftButton().setOnClickListener(this);
        submit.setOnClickListener(this);
        image.setOnClickListener(this);
        video.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        uploader = new ImageUploader();
        // The whole chain after the photo upload runs from this listener's callbacks.
        uploader.setOnUploadListener(onUploadListener);
    }

    /**
     * Opens the image chooser with request code 10, passing the count under "voiceText" and the
     * preselected paths under "urls". The cast needs the caller to pass an ArrayList. The chosen
     * path comes back in onActivityResult.
     */
    private void goAlbumIntent(int photoCount, List<String> images) {
        Intent mIntent = new Intent(this, ImageChooserActivity.class);
        mIntent.putExtra("voiceText", photoCount);
        mIntent.putStringArrayListExtra("urls", (ArrayList<String>) images);
        startActivityForResult(mIntent, 10);
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.video:
                IdentityAuthenticationActivityPermissionsDispatcher.doVideoWithPermissionCheck(this);
                break;
            case R.id.leftButton:
                finish();
                break;
            case R.id.image:
                List<String> tags = new ArrayList<>();
                tags.add("拍一张");
                tags.add("从相册中选取");
                new CihiButtomPopWindow(this, "", tags, new CihiButtomPopWindow.CihiButtomListener() {
                    @Override
                    public void clicked(int position) {
                        switch (position) {
                            case 0:
                                IdentityAuthenticationActivityPermissionsDispatcher.doCameraWithPermissionCheck(IdentityAuthenticationActivity.this);
                                break;
                            case 1://从相册选取认证图片
                                // The album needs mounted external storage, at least 2048 free
                                // disk and at least 30 * 1024 = 30720 available memory from
                                // FileUtils. With 2000 free disk, the storage toast shows and the
                                // chooser does not open.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    long available = FileUtils.getFreeDiskSpace();
                                    if (available < 2048) {
                                        ToastUtil.showToast(IdentityAuthenticationActivity.this, "存储空间不足", 0);
                                    } else {
                                        long avilmem = FileUtils.getAvailMemory(IdentityAuthenticationActivity.this);
                                        if (avilmem < 30 * 1024) {
                                            ToastUtil.showToast(IdentityAuthenticationActivity.this, null, R.string.spacedeficiency);
                                        } else {
                                            // Limit of 5 with an empty preselected list.
                                            goAlbumIntent(5, new ArrayList<String>());
                                        }
                                    }
                                } else {
                                    ToastUtil.showToast(IdentityAuthenticationActivity.this, null, R.string.nosdcard);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).showBottom(layout);
                break;
            case R.id.submit:
                nameStr = name.getText().toString();
                numberStr = number.getText().toString();

                // Checks run in order and stop at the first failure: name, ID number, ID format,
                // photo, then video if needed. IDCardValidate returns a non-empty string for an
                // invalid number.
                if (TextUtils.isEmpty(nameStr)) {
                    ToastUtil.show("姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(numberStr)) {
                    ToastUtil.show("身份证号不能为空");
                    return;
                }
                if (!TextUtils.isEmpty(PatternUtil.IDCardValidate(numberStr))) {
                    ToastUtil.show("身份证号不合法");
                    return;
                }
                if (mPhotoTempFile == null || !mPhotoTempFile.exists() || !isSelectedImg) {
                    ToastUtil.show("请上传手持身份证照片");
                    return;
                }

                if (needIntroductionvideo) {
                    if (mediaInfo == null) {
                        ToastUtil.show("请上传自我介绍视频");
                        return;
                    }
                }

                // From here the button stays locked until doApply answers or an upload step
                // reports failure.
                swithUploadState(true);
                try {
                    // Remote directory of the form /card/<user name>/<date string from DateUtil>/,
                    // built with the platform separator.
                    String filePath = File.separator + "card" + File.separator + Api.getInstance().getUserName() + File.separator + DateUtil.getYYYYMMDDTime() + File.separator;
                    uploader.uploadAvatar(VersionControl.getInstance().getUriFromFile(mPhotoTempFile,false), filePath,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, leaving the previous selection in place.
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case 10:
                    // Request 10 is the album chooser. An empty path keeps the earlier photo.
                    if (data != null) {
                        path = data.getStringExtra("path");
                        if (TextUtils.isEmpty(path))
                            return;
                        isSelectedImg = true;
                        mPhotoTempFile = new File(path);
                        image.setImageURI(VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false));
                    }
                    break;
                // Request 11 is the camera. The picture was written to the mPhotoTempFile set in
                // doCamera, so the intent data is not read.
                case 11:
                    isSelectedImg = true;
                    image.setImageURI(VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false));
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * First callback of the submit chain, called by ImageUploader when the photo upload ends.
     */
    public Uploader.OnUploadListener onUploadListener = new Uploader.OnUploadListener() {

        @Override
        public void onUploadSuccess(String response, Object extParams) {
            isSelectedImg = true;
            // Only a non-empty response continues, and it is kept as the photo URL. When the video
            // is needed, mediaInfo is non-null here because submit checked it.
            if (!TextUtils.isEmpty(response)) {
                imageUrl = response;
                if (needIntroductionvideo) {
                    uploadVideo(mediaInfo.getFilePath());
                } else {
                    doApply();
                }
            }
        }

        @Override
        public void onUploadFailed(Object extParams) {
            // Unlocks submit, closes the dialog and shows the generic failure toast.
            swithUploadState(false);
        }

    };


    /**
     * Receives the recording from VideoRecordActivity and shows the file's first frame as the
     * video preview. An event without media info keeps the earlier one.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void videoUploadSuccess(VideoRecordSuccess event) {
        if (event.getMediaInfo() != null) {
            mediaInfo = event.getMediaInfo();
            Bitmap mBitmap = BitmapUtil.getFirstFrame(mediaInfo.getFilePath());
            video.setImageBitmap(mBitmap);
        }
    }

    public void uploadVideo(String filePath) {
        try {
            // The path from prepareUploadVideo is used both as the upload target and, after the
            // video host, as videoUrl. videoUrl is set before the upload starts.
            String bucket = BroadcastUtil.prepareUploadVideo(filePath);
            videoUrl = "https://video.service.example" + bucket;
            uploadFile(filePath, bucket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadFile(String filePath, String bucketname) {
        try {
            // The last argument is the current Unix time in seconds plus 30; a reading of 1000000
            // s gives 1000030.
            UpyunUploadUtil.uploadFiles(BroadcastUtil.getUpyunFile(filePath, bucketname), null, (current, total) -> {
                // Computed in long before the int cast: current 512 of total 2048 gives 51200 /
                // 2048 = 25.
                int percent = (int) (current * 100 / total);
                Log.d("yyt", "当前进度 == " + percent);
            }, (isSuccess, result, error) -> {
                // Success moves on to doApply; failure unlocks submit through swithUploadState.
                if (isSuccess) {
                    doApply();
                } else {
                    swithUploadState(false);
                }
            }, 30 + Calendar.getInstance().getTimeInMillis() / 1000);
        } catch (Exception e) {
            // A thrown exception resets the submit state like a failed upload.
            swithUploadState(false);
            e.printStackTrace();
        }
    }


    /**
     * Last step of the chain. It runs after the photo upload or, when the video is needed, after
     * the video upload; the video field is sent only in that case.
     */
    public void doApply() {
        try {
            final JSONObject object = new JSONObject();
            object.put("name", nameStr);
            object.put("card", numberStr);
            object.put("cardimg", imageUrl);
            if (needIntroductionvideo) {
                object.put("video", videoUrl);
            }
            CihiVolleyUtil.doPost("https://b.service.example/mobile/live/applyauth/" + Api.getInstance().getUserName(), object, new JSONRequestCallback(200) {
                @Override
                public void onSuccess(@NonNull JSONObject response) {
                    // On success the dialog closes, an IdentityAuthenEvent with auth true is
                    // posted, the stored liver state becomes "2" and the screen finishes.
                    dialog.dismiss();
                    EventBus.getDefault().post(new IdentityAuthenEvent().setAuth(true));
                    SPUtil.getInstance().setLiverState("2");
                    ToastUtil.show("提交成功，请等待审核");
                    superFinish();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // Errors unlock submit and show the server message instead of
                    // swithUploadState's generic text.
                    submit.setClickable(true);
                    dialog.dismiss();
                    ToastUtil.showToast(IdentityAuthenticationActivity.this, message, 0);
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    // Failures reuse the error path.
                    onError(code, message);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true locks the submit button and shows the dialog. false unlocks it, dismisses the dialog
     * and toasts a generic upload failure.
     */
    public void swithUploadState(boolean flag) {
        if (flag) {
            submit.setClickable(false);
            dialog.show(30000L);
        } else {
            submit.setClickable(true);
            dialog.dismiss();
            ToastUtil.show("上传失败，请稍后重试");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher. It runs doCamera or doVideo when
        // permission is granted, and the never-ask-again handler when the user has blocked further
        // prompts.
        IdentityAuthenticationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void doCamera() {
        // Both free disk and available memory must exceed 2048, a lower memory bar than the
        // album's 30720. Otherwise a positive disk value gives the space toast, and zero or less
        // gives the no-SD-card toast.
        long available = FileUtils.getFreeDiskSpace();
        long avilmem = FileUtils.getAvailMemory(this);
        if (available > 2048 && avilmem > 2048) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cacheDir = StorageUtils.getCacheDirectory(this);
            // The name comes from the intent's hash code. The file's URI goes in EXTRA_OUTPUT so
            // the camera writes the photo there for request 11.
            mPhotoTempFile = new File(cacheDir, "TEMP" + intent.hashCode() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false));
            startActivityForResult(intent, 11);
        } else {
            if (available > 0) {
                ToastUtil.showToast(this, null, R.string.spacedeficiency);
            } else {
                ToastUtil.showToast(this, null, R.string.nosdcard);
            }
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void doCameraOnShow(PermissionRequest request) {
        // Continues straight to the system prompt without showing an explanation.
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void doCameraOnNeverAskAgain() {
        // When prompts are blocked, a dialog tells the user to enable the camera in the app's
        // permission settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用-嗨聊-权限中开启相机权限。");
    }


    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideo() {
        Bundle mBundle = new Bundle();
        // Marks the recording as coming from identity verification. The finished video comes back
        // through videoUploadSuccess.
        mBundle.putInt("RECORD_TYPE", VideoRecordType.FROM_IDENTITY_AUTHENTICATION);
        UIhelper.startAcitvity(this, VideoRecordActivity.class, mBundle);
    }


    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoOnShow(PermissionRequest request) {
        // Like the camera rationale, the request continues without an explanation.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoOnNeverAskAgain() {
        // Shown when camera and microphone prompts are blocked, pointing to the app's permission
        // settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }
}
