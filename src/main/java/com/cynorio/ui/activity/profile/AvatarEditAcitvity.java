/*
 * Lets the user set a profile picture by taking a photo or picking one from the album, cropping it
 * to a square and uploading the image, then registers the returned URL with the profile server.
 * Control runs through request codes. A capture or album pick leads to cropPhoto, a completed crop
 * to the uploader, the uploader's success to an HTTP modify call, and that call's success to an
 * UPDATE_AVATAR message handled in handlerPacketMsg. photoUri and avatarUri carry file locations
 * between these steps, while isEdited and isDoneAvatar decide what onDone and onBackPressed do.
 * Camera access goes through the permission dispatcher.
 */
package com.cynorio.ui.activity.profile;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.RoundImageView;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.FileUtils;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.version.VersionControl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AvatarEditAcitvity extends BaseActivity {
	
	/**
	 * Created on the first finished crop and then reused, so onUploadListener is attached only
	 * once.
	 */
	private ImageUploader uploader;

	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_ALBUM = 12;
	public static final int REQUEST_CODE_AVATAR = 10;
	public static final int REQUEST_CODE_CAMERA_CAPTURE = 11;

	/**
	 * Cache directory from the image loader's storage utilities; both the capture file and the
	 * crop output file are created here.
	 */
	private File cacheDir;

	/**
	 * Crop output location, set in cropPhoto and read when the crop result arrives to pick the
	 * file to upload.
	 */
	private Uri avatarUri;

	private CihiDialog dialog;

	/**
	 * isEdited turns true once an upload starts; isDoneAvatar turns true only after the server
	 * confirms the new avatar URL, and onDone requires it.
	 */
	private boolean isEdited = false, isDoneAvatar = false;
	private LinearLayout mLayout;
	private RoundImageView photo;
	private TopNavigationBar topBar;
	private Button btnOk;
	/**
	 * Shows the defaultreg drawable for a failed or empty URL, and caches in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.defaultreg).showImageForEmptyUri(
					R.drawable.defaultreg).cacheInMemory(true).cacheOnDisk(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_edit);

		mLayout = (LinearLayout)findViewById(R.id.layout);
		photo = (RoundImageView) findViewById(R.id.imageViewHeader);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		btnOk = (Button) findViewById(R.id.btnOk);

		topBar.getLeftButton().setOnClickListener(this);
		topBar.getRightButton().setOnClickListener(this);
		btnOk.setOnClickListener(this);
		photo.setOnClickListener(this);

		cacheDir = StorageUtils.getCacheDirectory(this);
		UserInfo.setHandler(getHandler());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			onBackPressed();
			break;
		case R.id.btnTopBarRight: // 点击了完成
		// The top bar's done button and the bottom button share the same completion logic.
		case R.id.btnOk:
			onDone();
			break;
		case R.id.imageViewHeader: // 选择头像
			List<String> textList = new ArrayList<>();
			textList.add("拍一张");
			textList.add("从相册中选取");
			// Item 0 opens the camera through the permission check. Item 1 opens the system
			// gallery, unless external storage is not mounted, in which case only a toast is
			// shown.
			new CihiButtomPopWindow(this, "", textList, which -> {
						switch (which) {
							case 0: // 拍照
								AvatarEditAcitvityPermissionsDispatcher.doCameraWithPermissionCheck(this);
								break;
							case 1: // 打开系统相册,让用户选择图像
								if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									ToastUtil.showToast(getApplicationContext(), "未检测到SD卡", 0);
									return;
								}

								Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, REQUEST_CODE_ALBUM);

								break;
						}
					}
			).showBottom(mLayout);

			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pick routes end in cropPhoto; only a completed crop starts the upload, and a
		// cancelled capture or crop ends here.
		switch (requestCode) {
		case REQUEST_CODE_CAMERA_CAPTURE: // 调用相机拍照
			if (resultCode != RESULT_OK) break;
			cropPhoto(photoUri);
			break;
		case REQUEST_CODE_ALBUM: // 直接从相册获取
			// The album result is not checked against RESULT_OK; a missing intent or URI is
			// reported as a failed pick instead.
			if (data == null) {
				ToastUtil.showToast(this, "头像选取失败", Toast.LENGTH_SHORT);
				return;
			}

			Uri tempUri = data.getData();
			if (tempUri == null) {
				ToastUtil.showToast(this, "头像选取失败", Toast.LENGTH_SHORT);
				return;
			}

			cropPhoto(tempUri);
			break;
		case REQUEST_CODE_AVATAR: // 提交头像
			if (resultCode != RESULT_OK) break;
			// The progress dialog stays up until the upload fails or UPDATE_AVATAR arrives.
			if (dialog == null) {
				dialog = CihiDialog.getInstance(this);
			}
			dialog.showCihiDialog(this);

			if (uploader == null) {
				uploader = new ImageUploader();
				uploader.setOnUploadListener(onUploadListener);
			}
			// The remote save key is the fixed develop prefix plus the user name, so every upload
			// by the same user targets the same key.
			String savekey = "/develop/" + Api.getInstance().getUserName();
			uploader.uploadAvatar(avatarUri, savekey, null);
			isEdited = true;
			break;
		}
	}

	private void cropPhoto(Uri uri) {
		try {
			// Asks a system crop activity for a 1:1 JPEG scaled to 640 by 640, written to a file
			// rather than returned as data.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// The file name comes from the intent's hash code. The URI is kept in avatarUri
			// because the crop result intent is not read for it.
			File file = new File(cacheDir, intent.hashCode() + ".jpg");
			avatarUri = VersionControl.getInstance().getUriFromFile(file, true);
			intent.putExtra("output", avatarUri);

			startActivityForResult(intent, REQUEST_CODE_AVATAR);
		} catch (ActivityNotFoundException anfe) {
			ToastUtil.showToast(this, "当前设备不支持照片裁剪功能", Toast.LENGTH_SHORT);
		}
	}

	private Uploader.OnUploadListener onUploadListener = new Uploader.OnUploadListener() {

		@Override
		public void onUploadSuccess(String imgUrl, Object param) {
			// Second step after the image upload: the returned image URL is sent as type inithead
			// to the profile modify endpoint.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "inithead");
			params.put("value", imgUrl);

			ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
				@Override
				public void resultSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);

						String msg = obj.optString("msg");
						String inithead = obj.optString("inithead");

						// Both msg and the inithead URL must be non-empty. The URL then goes to
						// the handler message and to UserinfoForHttp.modifyUserinfo; otherwise the
						// path is treated as an upload failure.
						if (!StringUtil.isEmpty(msg)
								&& !StringUtil.isEmpty(inithead)) {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("inithead", inithead);
							message.setData(bundle);
							message.what = Event.UPDATE_AVATAR;
							getHandler().sendMessage(message);

							Bundle b = new Bundle();
							b.putString("inithead", inithead);

							UserinfoForHttp.getInstance().modifyUserinfo(b);
						} else {
							onUploadFailed(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void resultFailure() {
					onUploadFailed(null);
				}
			}, "/cihimobile/userinfo1_5_7/modify/", params, "POST", false);
		}

		@Override
		public void onUploadFailed(Object params) {
			// The toast is tied to the visible dialog, so a failure after the dialog has closed
			// shows nothing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismissCihiDialog(AvatarEditAcitvity.this);
				ToastUtil.showToast(AvatarEditAcitvity.this, "头像上传失败", Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void handlerPacketMsg(Message msg) {

		if (msg.what == Event.UPDATE_AVATAR) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismissCihiDialog(this);
			}

			ToastUtil.showToast(this, "头像修改成功", Toast.LENGTH_SHORT);

			Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance()
					.getUserName());
			// The displayed picture is reloaded from the stored user info for the current user
			// name, not from the message bundle.
			String imgUrl = userinfo.getString("inithead");
			ImageLoader.getInstance().displayImage(imgUrl, photo, options);

			// Other screens are told to refresh only when a broadcast handler is registered with
			// HandlerTask.
			if (HandlerTask.getInstance().getBroadcstHandler() != null) {
				HandlerTask.getInstance().getBroadcstHandler().sendEmptyMessage(HandlerTask.BROADCASTREFRESH);
			}
			isDoneAvatar = true;
		}
	}

	private void onDone() {
		// Repeated taps in quick succession are ignored.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}

		if (isEdited) {
			this.setResult(RESULT_OK);
		}

		// Without a confirmed avatar, the screen stays open with a prompt. With one, a user whose
		// phone is not bound returns to the caller with RESULT_OK; otherwise the main activity
		// starts and this one closes.
		if (isDoneAvatar) {
			if (!Api.getInstance().isBindPhone()) {
				this.setResult(RESULT_OK);
				this.finish();
				overridePendingTransition(R.anim.left_on_hold,
						R.anim.hold_to_right);

			} else {
				// 进入主界面
				superStartActivity(new Intent(this, ActivityMain.class));
				superFinish();
				overridePendingTransition(R.anim.right_to_hold,
						R.anim.hold_on_left);
			}
		} else {
			ToastUtil.showToast(this, "请设置头像", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onBackPressed() {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}

		if (isEdited) {
			this.setResult(RESULT_OK);
		}

		// Back always returns RESULT_OK once past the double-click guard.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the grant result to the dispatcher, which calls doCamera or
		// doCameraNeverAskAgain.
		AvatarEditAcitvityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
	/**
	 * Capture output location, set in doCamera and handed to cropPhoto when the capture returns
	 * OK.
	 */
	private Uri photoUri;
	@NeedsPermission(Manifest.permission.CAMERA)
	void doCamera() {
		// Starts the capture only when free disk space exceeds 2048 and available memory exceeds
		// 30720, in the units FileUtils returns. With some disk space but too little, a space
		// warning shows; with none, a no-SD-card message shows.
		long sdcardSize = FileUtils.getFreeDiskSpace();
		long ramSize = FileUtils.getAvailMemory(this);
		if (sdcardSize > 2048 && ramSize > 30720) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File file = new File(cacheDir, intent.hashCode() + ".jpg");
			photoUri = VersionControl.getInstance().getUriFromFile(file,false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE);
		} else if (sdcardSize > 0){
			ToastUtil.showToast(this, null, R.string.spacedeficiency);
		}else {
			ToastUtil.showToast(this,null,R.string.nosdcard);
		}
	}
	@OnShowRationale(Manifest.permission.CAMERA)
	void doCameraShow(PermissionRequest request){
		// Requests the permission right away without showing a rationale first.
		request.proceed();
	}
	@OnNeverAskAgain(Manifest.permission.CAMERA)
	void doCameraNeverAskAgain(){
		// Called once the user has denied the camera permission and no further prompt is allowed;
		// points them to the app settings.
		CihiPermissionUtil.getInstance().showPermissionDialog(this,
				"当前功能需要在设置-应用-嗨聊-权限中开启相机权限");
	}
}
