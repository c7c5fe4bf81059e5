/*
 * Lets a user create a new group or edit an existing one by collecting a name, category,
 * description and head image, then posting them to the server. onUnpackBundle stores any GroupInfo
 * passed under "first_key", and onCreatePresenter uses its presence to choose edit mode over
 * create mode. The presenter's getGroupInfo object holds the values; onActivityResult fills it
 * from the child edit screens and the image flow. Confirm is handed to the presenter, while
 * showCreateGroupDialog and updateGroup are the view callbacks that build JSON and send it with
 * CihiVolleyUtil. A head image goes from the camera or album, through the system crop screen, to
 * the presenter's uploadGroupHeader.
 */
package com.cynorio.ui.activity.group;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.ReboundHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.entity.GroupInfo;
import com.cynorio.event.UpdateGroupInfoEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.activity.group.presenter.GroupInitCreatePresenter;
import com.cynorio.ui.activity.group.presenter.GroupInitEditPresenter;
import com.cynorio.ui.activity.group.presenter.GroupInitPresenter;
import com.cynorio.ui.activity.profile.TakeBeautyPictureActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.EmojiTextView;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.FileUtils;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.crop.CropHelper;
import com.cynorio.util.crop.CropParams;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.version.VersionControl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 创建/修改群
 */
@RuntimePermissions
public class GroupInitActivity extends BaseActivityCompat<GroupInitPresenter> implements GroupInitPresenter.GroupInitView {


    /**
     * Request codes for picker, camera and crop results. The screen also uses Constants.Request's
     * REQUEST_CODE_NAME, _DESC and _CATEGORY for its edit screens, and any other code goes to
     * CropHelper.
     */
    public static final int REQUEST_CODE_AVATAR = 10;
    /**
     * The camera screen's result carries a "path" extra that is resolved against cacheDir.
     */
    public static final int REQUEST_CODE_CAMERA_CAPTURE = 11;
    /**
     * The picker's result data URI goes straight to cropPhoto.
     */
    public static final int REQUEST_CODE_ALBUM = 12;

    private Uri cameraUri;
    /**
     * The output file of the crop request in flight. cropPhoto sets it before launching the crop
     * screen, and the REQUEST_CODE_AVATAR result uploads whatever was written there.
     */
    private Uri avatarUri;
    /**
     * Set in onCreate. Both the camera file name and the crop output file are resolved under this
     * directory.
     */
    private File cacheDir;

    /**
     * Non-null only in edit mode; onCreatePresenter and initData both branch on it. After
     * initData, its category fields are cleared and the same object becomes the presenter's
     * GroupInfo.
     */
    private GroupInfo mGroupInfoJustForDisplay = null;
    //修改群时传入的群资料
    //进而填充到 mPresenter.getGroupInfo()


    private static final int ACTION_HEAD = 1;
    private static final int ACTION_BG = 2;
    /**
     * Static, so every instance shares it. cropHandlerAdapter reads it to choose head or
     * background handling. Any other value, including the default 0, falls through to the
     * adapter's defaults, and the crop callback does nothing.
     */
    private static int sActionTarget;

    private LinearLayout mLayout;
    private TopBarWhite mTopbar;
    private SimpleDraweeView mCivGroupHead;
    private TextView mTvCategory;
    private EmojiTextView mTvName;
    private EmojiTextView mTvDescContent;

    private View mDescViewEmpty;
    private View mDescViewContent;

    private GroupInitPresenter mPresenter;


    /**
     * Receives the results that onActivityResult does not match itself, through
     * CropHelper.handleResult. It sends a cropped image either to the head upload or to the
     * background change, depending on sActionTarget.
     */
    private CropHelper.CropHandlerAdapter cropHandlerAdapter = new CropHelper.CropHandlerAdapter() {
        @Override
        public void onPhotoCropped(Uri uri) {
            if (sActionTarget == ACTION_HEAD) {
                uploadImage(uri);
            } else if (sActionTarget == ACTION_BG) {
                ToastUtil.show("正在更改背景");
                mPresenter.changeGroupBackgroud(uri);
            }
        }

        @Override
        public void onCropFailed(String message) {
            ToastUtil.show(message);
        }

        @Override
        public CropParams getCropParams() {
            if (sActionTarget == ACTION_HEAD) {
                return mPresenter.cropHeadParams;
            } else if (sActionTarget == ACTION_BG) {
                return mPresenter.cropBgParams;
            }
            // When neither target is selected, the adapter's own default crop parameters are used.
            return super.getCropParams();
        }

        @Override
        public Activity getContext() {
            return GroupInitActivity.this;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_init_group);

        mPresenter = getPresenter();
        // This must be set before any camera or crop result arrives, because both resolve their
        // files under this directory.
        cacheDir = StorageUtils.getCacheDirectory(this);
        initView();
        initData();
    }

    @Override
    protected void onUnpackBundle(@NonNull Bundle bundle) {
        super.onUnpackBundle(bundle);
        // If the key is absent, the field stays null, which means create mode.
        mGroupInfoJustForDisplay = (GroupInfo) bundle.getSerializable("first_key");
    }

    @Override
    protected void initView() {
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mTopbar = (TopBarWhite) findViewById(R.id.topBar);
        mCivGroupHead = (SimpleDraweeView) findViewById(R.id.civ_group_head);
        // Both views are given this activity, and onClick handles their ids: the confirm button
        // and the head image.
        ReboundHelper.reboundView(mCivGroupHead, this);
        ReboundHelper.reboundView(findViewById(R.id.btn_confirm), this);
        findViewById(R.id.layout_group_name).setOnClickListener(this);
        findViewById(R.id.layout_group_category).setOnClickListener(this);
        // There are two description rows: an empty placeholder and a filled one. onClick tells
        // them apart so that only the filled row preloads its text into the editor.
        mDescViewEmpty = findViewById(R.id.layout_group_desc);
        mDescViewEmpty.setOnClickListener(this);
        mDescViewContent = findViewById(R.id.layout_group_desc_);
        mDescViewContent.setOnClickListener(this);
        mTvName = (EmojiTextView) findViewById(R.id.tv_group_name);
        mTvCategory = (TextView) findViewById(R.id.tv_group_category_content);
        mTvDescContent = (EmojiTextView) findViewById(R.id.tv_group_desc_content);
    }

    @Override
    public void initData() {
        mTopbar.getLeftImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(@NonNull View v) {
                finish();
            }
        });
        if (mGroupInfoJustForDisplay != null) {//旧群 编辑资料的时候
            mTopbar.setTitleText("修改资料");
            mTvName.setEmojiText(mGroupInfoJustForDisplay.getGroupname());
            mTvCategory.setText(mGroupInfoJustForDisplay.getGrouptype());

            // Edit mode always shows the filled description row, even when the existing
            // description is empty.
            mDescViewEmpty.setVisibility(View.GONE);
            mDescViewContent.setVisibility(View.VISIBLE);
            mTvDescContent.setEmojiText(mGroupInfoJustForDisplay.getGroupdes());

            //未重新选择分类时，更新请求不带分类
            mGroupInfoJustForDisplay.setGrouptype(null);
            // Clearing the id matters because updateGroup sends "typeid" only when it is
            // non-empty. The category editor's result sets both fields again.
            mGroupInfoJustForDisplay.setGrouptypeid(null);

            mCivGroupHead.setImageURI(mGroupInfoJustForDisplay.getGrouphead());
            // From here on, the presenter edits this same object, so the setters in
            // onActivityResult change it.
            mPresenter.setGroupInfo(mGroupInfoJustForDisplay);
        }


    }

    @Override
    public void onConfirm() {
        // The presenter decides whether this becomes a create or an update.
        mPresenter.performConfirm();
    }


    @Override
    protected GroupInitPresenter onCreatePresenter() {
        if (mGroupInfoJustForDisplay != null) {
            return new GroupInitEditPresenter(this);
        } else {
            return new GroupInitCreatePresenter(this);
        }
    }

    /**
     * 群主首次提交创建时 弹出提示
     */
    @Override
    public void showCreateGroupDialog() {

        Log.d("yyt", "showCreateGroupDialogshowCreateGroupDialog");
        // If validation fails, the method returns before the progress dialog is shown, so nothing
        // is sent.
        if (!mPresenter.validataBeforeConfirm())
            return;
        // The progress dialog times out after 15000 ms.
        showDialogCheckNetStatus("正在创建...", 15000, getString(R.string.no_net_host));
        postCreateGroup();
    }

    /**
     * 向服务器请求创建群
     */
    private void postCreateGroup() {

        //向服务器提交群信息
        String username = Api.getInstance().getUserName();
        final GroupInfo groupInfo = getPresenter().getGroupInfo();
        //请求json
        JSONObject jsonObject = new JSONObject();
        // The name and description go through replaceXmlSpecialChar before sending. A server 500
        // is reported to the user as a special-character problem in these two fields.
        String name = FaceConvertUtil.replaceXmlSpecialChar(groupInfo.getGroupname());
        String des = FaceConvertUtil.replaceXmlSpecialChar(groupInfo.getGroupdes());
        try {
            jsonObject.put("name", name);
            // Head and background are whatever values the image upload and background change
            // stored in the GroupInfo.
            jsonObject.put("typeid", groupInfo.getGrouptypeid());
            jsonObject.put("des", des);
            jsonObject.put("head", groupInfo.getGrouphead());
            jsonObject.put("background", groupInfo.getGroupback());

            String url = "https://api.groupchat.example/mobile/group1_5_9/create/" + username;
            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback() {
                @Override
                public void onError(int code, final String reason) {
                    super.onError(code, reason);
                    dismissDialog();
                    if (code == 500)
                        ToastUtil.show("请检查群名字或群介绍是否包含特殊字符");
                    else
                        ToastUtil.show(reason);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // optString returns an empty string for a missing key, so a response without
                    // "id" skips both the local record and the navigation.
                    String id = jsonObject.optString("id");
                    String tid = jsonObject.optString("tid");
                    if (!TextUtils.isEmpty(id)) {
                        DatabaseUtil db = new DatabaseUtil();
                        db.open();
                        // Deleting before inserting leaves a single local row for this group id,
                        // even if one already existed.
                        db.deleteContactGroupid(id);
                        db.insertContactGroupid(id, tid);
                        db.close();
                        dismissDialog();
                        // Opens the new group's detail screen, then closes this form without a
                        // transition animation.
                        UIhelper.startGroupDetail(GroupInitActivity.this.getContext(), id, tid);
                        finishNoTransition();
                    }
                }


                @Override
                public void onFailure(int statusCode, String errorDesc) {
                    super.onFailure(statusCode, errorDesc);
                    dismissDialog();
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateGroup() {//更新

        showDialogCheckNetStatus("正在更新...", 15000, getString(R.string.no_net_host));
        if (getPresenter().validataBeforeConfirm()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
            return;
        }

        try {
            String username = Api.getInstance().getUserName();
            GroupInfo groupInfo = getPresenter().getGroupInfo();

            //请求json
            JSONObject jsonObject = new JSONObject();
            // The body has the form {"id": groupid, "item": [{"type": t, "value": v}, ...]}, with
            // one entry per editable field.
            jsonObject.put("id", groupInfo.getGroupid());

            JSONArray items = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("type", "background");
            item.put("value", groupInfo.getGroupback());
            items.put(item);
            String des = FaceConvertUtil.replaceXmlSpecialChar(groupInfo.getGroupdes());
            item = new JSONObject();
            item.put("type", "des");
            item.put("value", des);
            items.put(item);
            item = new JSONObject();
            item.put("type", "head");
            item.put("value", groupInfo.getGrouphead());
            items.put(item);
            String name = FaceConvertUtil.replaceXmlSpecialChar(groupInfo.getGroupname());
            item = new JSONObject();
            item.put("type", "name");
            item.put("value", name);
            items.put(item);

            // Because initData clears the type id, this entry appears only when a category was
            // chosen on this screen.
            if (!TextUtils.isEmpty(groupInfo.getGrouptypeid())) {
                item = new JSONObject();
                item.put("type", "typeid");
                item.put("value", groupInfo.getGrouptypeid());
                items.put(item);
            }


            jsonObject.put("item", items);


            String url = "https://api.groupchat.example/mobile/group1_5_9/update/" + username;
            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback() {
                @Override
                public void onError(int code, final String reason) {
                    super.onError(code, reason);
                    dismissDialog();
                    if (code == 500)
                        ToastUtil.show("请检查群名字或群介绍是否包含特殊字符");
                    else
                        ToastUtil.show(reason);
                }

                @Override
                public void onFailure(int statusCode, String errorDesc) {
                    super.onFailure(statusCode, errorDesc);
                    dismissDialog();
                    ToastUtil.showHttpError();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    dismissDialog();

                    // Other screens can listen on the default EventBus for this event, which is
                    // keyed by the group's tid.
                    EventBus.getDefault().post(new UpdateGroupInfoEvent().setTid(getPresenter().getGroupInfo().getTid()));

                    ToastUtil.show("修改成功");
                    // RESULT_OK tells the calling screen that the edit succeeded.
                    setResult(RESULT_OK);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK is ignored, including the one for crop helper
        // requests.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AVATAR:
                    // The crop screen wrote its output to avatarUri, which was set in cropPhoto.
                    uploadImage(avatarUri);
                    break;
                case REQUEST_CODE_CAMERA_CAPTURE:
                    // The returned name matches the "FILENAME" extra set in doCamera. For example,
                    // an intent hash of 123456 gives cacheDir/123456.jpg.
                    String path = data.getStringExtra("path");
                    File file = new File(cacheDir, path);
                    Uri uri = VersionControl.getInstance().getUriFromFile(file, false);
                    cropPhoto(uri);
                    break;
                case REQUEST_CODE_ALBUM:
                    Uri selectImage;
                    // The picker returned no intent, or an intent with no data URI; either way,
                    // the user sees an error toast and nothing is cropped.
                    if (data == null) {
                        ToastUtil.showToast(this, "系统错误", 0);
                        return;
                    }
                    selectImage = data.getData();
                    if (selectImage == null) {
                        ToastUtil.showToast(this, "系统错误", 0);
                        return;
                    }
                    cropPhoto(selectImage);
                    break;

                case Constants.Request.REQUEST_CODE_NAME:
                    // The child edit screens return their value under "first_key".
                    String newGroupName = data.getStringExtra("first_key");
                    mTvName.setEmojiText(newGroupName);
                    mPresenter.getGroupInfo().setGroupname(newGroupName);
                    break;
                case Constants.Request.REQUEST_CODE_CATEGORY:
                    // The category editor returns a two-element array in the order [id, name].
                    String[] strings = data.getStringArrayExtra("first_key");
                    String id = strings[0];
                    String name = strings[1];
                    mTvCategory.setText(name);
                    mPresenter.getGroupInfo().setGrouptype(name);
                    mPresenter.getGroupInfo().setGrouptypeid(id);
                    break;
                case Constants.Request.REQUEST_CODE_DESC:
                    String newGroupDesc = data.getStringExtra("first_key");
                    mTvDescContent.setEmojiText(newGroupDesc);
                    mDescViewEmpty.setVisibility(View.GONE);
                    mDescViewContent.setVisibility(View.VISIBLE);
                    mPresenter.getGroupInfo().setGroupdes(newGroupDesc);
                    break;
                default:
                    CropHelper.handleResult(requestCode, resultCode, data, cropHandlerAdapter);
                    break;
            }
        }

    }

    /**
     * Sends the image to the system crop action and asks for a square 640x640 JPEG. Because
     * "return-data" is false, the result is written to the avatarUri file instead of being
     * returned in the intent.
     */
    private void cropPhoto(Uri selectedUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(selectedUri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());


            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The file name comes from the crop intent's hashCode; a hash of 98765, for example,
            // gives cacheDir/98765.jpg.
            avatarUri = VersionControl.getInstance().getUriFromFile(new File(cacheDir, intent.hashCode() + ".jpg"),true);



            intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);


            startActivityForResult(intent, REQUEST_CODE_AVATAR);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "当前设备不支持照片裁剪功能", 0);
            return;
        }
    }

    /**
     * 上传群头像
     */
    private void uploadImage(Uri imageUri) {
        // 600 * 1000 = 600000 ms, which gives the upload dialog a ten-minute timeout.
        showDialogCheckNetStatus("正在上传图片...", 600 * 1000, getString(R.string.upload_fail));

        // The presenter uploads the image and reports the resulting path, which is then shown in
        // the head view.
        mPresenter.uploadGroupHeader(imageUri, new ActionCallback<String>() {
            @Override
            public void success(String filePath) {
                dismissDialog();
                ImageLoaderHelper.displayImage(filePath, mCivGroupHead);
                ToastUtil.show("上传成功");
            }

            @Override
            public void failure(@Nullable String error) {
                dismissDialog();
                ToastUtil.show(R.string.upload_fail);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A single bundle is shared by all cases. Only the edit-screen cases fill it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_confirm:
                onConfirm();
                break;
            case R.id.civ_group_head:
                showChooseHeadDialog();
                break;
            case R.id.layout_group_name:
                bundle.putString("first_key", mTvName.getEmojiText());
                bundle.putSerializable("second_key", GroupEditActivity.Tag.GROUPNAME);
                UIhelper.startAcitvityForResult(this, GroupEditActivity.class, bundle, Constants.Request.REQUEST_CODE_NAME);
                break;
            case R.id.layout_group_category:
                // The category editor is started without a bundle, so it gets no current
                // selection.
                UIhelper.startAcitvityForResult(this, GroupCategoryEditActivity.class, null, Constants.Request.REQUEST_CODE_CATEGORY);
                break;
            // This case falls through on purpose. The filled row adds the current text, then
            // shares the launch below with the empty row, which opens the editor with no preset
            // text.
            case R.id.layout_group_desc_:
                bundle.putString("first_key", mTvDescContent.getEmojiText());
            case R.id.layout_group_desc:
                bundle.putSerializable("second_key", GroupEditActivity.Tag.GROUPDESC);
                UIhelper.startAcitvityForResult(this, GroupEditActivity.class, bundle, Constants.Request.REQUEST_CODE_DESC);
                break;

        }
    }


    private void showChooseHeadDialog() {
        final List<String> strings = new ArrayList<>();
        strings.add("拍一张");
        strings.add("从相册中选取");


        // Position 0 takes a photo after a permission check. Position 1 opens the album, but only
        // when external storage is mounted.
        CihiButtomPopWindow win = new CihiButtomPopWindow(this, "", strings, pos -> {
            //0 拍一张 1 从相册中选取
            switch (pos) {
                case 0:
                    // The dispatcher either calls doCamera right away or defers it until the
                    // permission is granted.
                    GroupInitActivityPermissionsDispatcher.doCameraWithPermissionCheck(GroupInitActivity.this);
                    break;
                case 1:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_CODE_ALBUM);

                    } else {
                        ToastUtil.showToast(getApplicationContext(),null,R.string.nosdcard);
                    }
                    break;
            }
        });
        win.showBottom(mLayout);
    }

    @Override
    public void networkError(int errorCode,String errorDesc) {
        super.networkError(errorCode,errorDesc);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets the dispatcher run doCamera or doCameraNeverAskAgain.
        GroupInitActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }


    @NeedsPermission(Manifest.permission.CAMERA)
    void doCamera() {
        long freesize = FileUtils.getFreeDiskSpace();
        long memFree = FileUtils.getAvailMemory(this);
        // Both values must exceed 2*1024 = 2048, in whatever units FileUtils reports.
        if (freesize>2*1024 && memFree>2*1024) {
            Intent intent = new Intent(this, TakeBeautyPictureActivity.class);
            // The camera screen returns this name as "path", which onActivityResult then resolves
            // against cacheDir.
            intent.putExtra("FILENAME", intent.hashCode() + ".jpg");
            startActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE);
        } else {
            // If free disk space is 0 or less, the message says there is no SD card; otherwise,
            // space is too low.
            if (freesize>0)
                ToastUtil.showToast(this,null,R.string.spacedeficiency);
            else
                ToastUtil.showToast(this,null,R.string.nosdcard);
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void doCameraShow(PermissionRequest request) {
        // The request proceeds at once with no explanation UI, so the rationale case simply asks
        // for the permission again.
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void doCameraNeverAskAgain() {
        // Called when the camera permission is denied and the system will no longer show the
        // prompt; the dialog points the user to the app settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用-嗨聊-权限中开启相机权限。");
    }
}
