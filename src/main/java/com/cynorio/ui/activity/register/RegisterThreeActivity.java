/*
 * Runs the last registration step, where the user picks an avatar, nickname, sex, age and area
 * before the account is created. The avatar goes from the camera or album to a crop activity and
 * then to an upload, and the upload listener puts the image URL into the shared userInfo map under
 * "head". The pickers and onActivityResult fill the same map. The Complete button validates the
 * form and posts the map to the register-finish endpoint. On success the login is saved and
 * REGISTER_SUCCESS goes to the handler, which logs in over HTTP, then logs into the NIM IM
 * service, and also fetches the user profile.
 */
package com.cynorio.ui.activity.register;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.db.DBHelperUtil;
import com.cynorio.event.Event;
import com.cynorio.globalstate.CihiLoginState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.profile.AgeEditActivity;
import com.cynorio.ui.activity.profile.CityEditNewActivity;
import com.cynorio.ui.activity.profile.TakeBeautyPictureActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.RoundImageView;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.ConstellationUtil;
import com.cynorio.util.FileUtils;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.version.VersionControl;
import com.im.util.DeviceUuidFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;
import com.upyun.normal.api.utils.Base64Coder;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 *
 *         注册填写个人信息
 */
@RuntimePermissions
public class RegisterThreeActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mLayout;
	private TopBarWhite topBar;
	/**
	 * Request body for the register-finish POST: init adds the password, the pickers add
	 * sex/age/birth/constellation/province/city, the upload listener adds head, and Complete adds
	 * username, registeruuid and phone.
	 */
	private HashMap<String, String> userInfo = new HashMap<>();
	private RoundImageView imageViewHeader;
	private Button complete;
	private EditText register_nickname;
	private TextView register_sex, register_age, register_area;
	private int year, month;
	private Calendar calendar;
	/**
	 * Becomes true only after setPicToView has decoded and shown the cropped image; Complete
	 * refuses to continue while it is false.
	 */
	private boolean imageSetted = false;
	/**
	 * Largest nickname length the text watcher lets stand; Complete checks the same limit of 10
	 * separately.
	 */
	private int num = 10;
	private CihiDialog cihiDialog;
	/**
	 * Set by the upload listener on failure; the next Complete tap that finds no head URL clears
	 * it and starts one retry upload.
	 */
	private boolean headUploadFail = false;
	private DBHelperUtil dbHelperUtil;
	private String tel = "";
	private String uuid = "";
	private String password = "";
	/**
	 * Account id from the register-finish response; used as the login URL suffix, the stored
	 * database username and the profile lookup target.
	 */
	private String hino;
	// 拍照
	private  final int REQUEST_CAMERA = 1;
	// 相册
	private  final int REQUEST_PHOTO = 2;
	// 选择地区
	private  final int REQUEST_AREA = 3;
	// 选择年龄
	private  final int REQUEST_AGE = 4;
	// 剪切
	private  final int REQUEST_ZOOM = 5;

	/**
	 * Both temp files live in cacheDir, and every crop overwrites the one matching its source.
	 */
	private static final String TEMP_CAMERA_FILE = "camera_head.jpg";
	private static final String TEMP_AVATAR_FILE = "avatar_head.jpg";

	private Uri cameraUri;
	private Uri avatarUri;
	private File cacheDir;
	/**
	 * 1 means the image came from the camera and 0 from the album; it picks which temp Uri the
	 * crop writes to and which one setPicToView and the uploader read.
	 */
	private int imageORcamera;

	/**
	 * Evaluates to 2048; doCamera requires both free-space readings to exceed it before opening
	 * the camera.
	 */
	private static final int CACHE_SIZE = (int) (1024L * 2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_three);
		init();
		initView();
		initListener();
	}

	private void init() {
		// The extras from the previous registration step must be present; the password goes into
		// the request map at once.
		uuid = getIntent().getStringExtra("uuid");
		password = getIntent().getStringExtra("password");
		userInfo.put("password", password);
		tel = getIntent().getStringExtra("tel");
		cacheDir = StorageUtils.getCacheDirectory(this);
		calendar = Calendar.getInstance();
		// MONTH is zero-based, so the upload tag adds 1: for March, MONTH is 2 and the tag becomes
		// the year followed by "3".
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
	}

	@Override
	protected void initView() {
		mLayout = (LinearLayout) findViewById(R.id.layout);
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		complete = (Button) findViewById(R.id.complete);
		imageViewHeader = (RoundImageView) findViewById(R.id.imageViewHeader);
		register_nickname = (EditText) findViewById(R.id.register_nickname);
		// Any typed or pasted chunk with a matching character is rejected whole (see emojiFilter).
		register_nickname.setFilters(new InputFilter[] { emojiFilter });
		register_nickname.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;// 变化后的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = register_nickname.getSelectionStart();
				selectionEnd = register_nickname.getSelectionEnd();
				// Once the text exceeds num characters, the character just before the cursor is
				// removed. For example, typing an 11th character at the end gives selectionStart
				// 11 and delete(10, 11).
				if (temp.length() > num) {
					// delete runs this watcher again, which sets selectionEnd to the cursor after
					// the deletion.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText moves the cursor, so the saved selectionEnd is restored afterwards.
					register_nickname.setText(s);
					register_nickname.setSelection(tempSelection);// 恢复光标位置
				}
			}
		});

		register_sex = (TextView) findViewById(R.id.register_sex);
		register_age = (TextView) findViewById(R.id.register_age);
		register_area = (TextView) findViewById(R.id.register_area);
	}

	private void initListener() {
		topBar.getLeftImageView().setOnClickListener(this);
		complete.setOnClickListener(this);
		imageViewHeader.setOnClickListener(this);
		register_sex.setOnClickListener(this);
		register_age.setOnClickListener(this);
		register_area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImageView:
			onBack();
			break;
		case R.id.imageViewHeader:
			MobclickAgent.onEvent(this, "regist_4");
			List<String> headStringList = new ArrayList<String>();
			headStringList.add("拍一张");
			headStringList.add("从相册中选取");
			// Position 0 asks for the camera through the permission dispatcher; position 1 opens
			// the system picker.
			new CihiButtomPopWindow(this, "", headStringList, (position)->{
					switch (position) {
					case 0:
						RegisterThreeActivityPermissionsDispatcher.doCameraWithPermissionCheck(RegisterThreeActivity.this);
						break;
					case 1:
						// Album picking needs mounted external storage; otherwise only a toast is
						// shown.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent getAlbum = new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(getAlbum, REQUEST_PHOTO);
						} else {
							ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.nosdcard);
							return;
						}
						break;
					}
			}).showBottom(mLayout);;
			break;
		case R.id.complete:
			MobclickAgent.onEvent(this, "regist_5");
			IMEUtil.closeIME(this);

			final String nickname = register_nickname.getText().toString();

			// 判断头像是否选择
			if (!imageSetted) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.regiserpage3info1);
				return;
			}
			// 昵称不能为空
			if (StringUtil.isEmpty(nickname)) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.regiserpage3info2);
				return;
			}
			// 昵称不能包含表情符号
			FaceConvertUtil.replaceEmoji2Str(nickname);

			// 昵称不能大于10个字
			if (nickname.length() > 10) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.nickname_toolong);
				return;
			}
			// 性别不能为空
			if (register_sex.getText().equals(getResources().getString(R.string.regiserpage3info3))) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.regiserpage3info3);
				return;
			}

			// 年龄不能为空
			if (register_age.getText().equals(getResources().getString(R.string.regiserpage3info4))) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.regiserpage3info4);
				return;
			}
			// 地域不能为空
			if (register_area.getText().equals(getResources().getString(R.string.regiserpage3info5))) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.regiserpage3info5);
				return;
			}

			// 等待头像上传
			if (StringUtil.isEmpty(userInfo.get("head"))) {
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.headuploading);

				if (headUploadFail) {
					if (uploader == null) {
						uploader = new ImageUploader();
						uploader.setOnUploadListener(imageUploadListener);
					}
					headUploadFail = false;
					Bundle extra = new Bundle();
					extra.putBoolean("withoutext", true);
					// The retry reuses the same Uri choice and month tag as the first upload.
					uploader.uploadAvatar(imageORcamera == 1?cameraUri:avatarUri,
							year + "" + (month + 1), extra);
				}
				return;
			}

			// Fields that are known only at submit time are added last, just before the POST.
			userInfo.put("username", register_nickname.getText().toString());
			FaceConvertUtil
					.replaceEmoji2Str(userInfo.get("username"));
			userInfo.put("registeruuid", uuid);
			userInfo.put("phone", tel);
			// The server's answer goes to httpPostCallback.
			ApiByHTTP.getInstance().setRequestListener(httpPostCallback,
					"/cihimobile/register/finish/", userInfo, "POST",false);
			cihiDialog = CihiDialog.getInstance(this);
			cihiDialog.setErrorText("申请超时，请重新提交");
			// The waiting dialog shows the timeout text after 30 seconds; handlerPacketMsg
			// dismisses it when any handler message arrives.
			cihiDialog.show(this, 30 * 1000);
			break;
		case R.id.register_sex:
			List<String> sexStringList = new ArrayList<String>();
			sexStringList.add(getResources().getString(R.string.boy));
			sexStringList.add(getResources().getString(R.string.girl));
			// The map stores the localized label itself, the same text shown in the view.
			new CihiButtomPopWindow(this, "", sexStringList, (position)->{

					switch (position) {
					case 0:
						userInfo.put("sex", getResources().getString(R.string.boy));
						register_sex.setText(userInfo.get("sex"));
						break;
					case 1:
						userInfo.put("sex", getResources().getString(R.string.girl));
						register_sex.setText(userInfo.get("sex"));
						break;
					}
			}).showBottom(mLayout);;
			break;
		case R.id.register_age:
			Intent intent1 = new Intent();
			intent1.putExtra("reg", "reg");
			intent1.setClass(RegisterThreeActivity.this, AgeEditActivity.class);
			startActivityForResult(intent1, REQUEST_AGE);
			overridePendingTransition(R.anim.right_to_hold,
			R.anim.hold_on_left);
			break;
		case R.id.register_area:
			Intent intent2 = new Intent(RegisterThreeActivity.this,
					CityEditNewActivity.class);
			startActivityForResult(intent2, REQUEST_AREA);
			overridePendingTransition(R.anim.right_to_hold,
			R.anim.hold_on_left);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one without an Intent, is ignored for every request code,
		// including the crop.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (data == null) {
			return;
		}
			switch (requestCode) {
			case REQUEST_CAMERA:
				// The camera activity returns a file name under cacheDir in the "path" extra.
				imageORcamera = 1;
				startPhotoZoom(VersionControl.getInstance().getUriFromFile(
						new File(cacheDir, data.getStringExtra("path")),
						false));
				break;
			case REQUEST_PHOTO:
				imageORcamera = 0;
				startPhotoZoom(data.getData());
				break;
			case REQUEST_ZOOM:
				// The preview is decoded before the upload starts; both read the same crop output
				// file.
				this.setPicToView();
				if (uploader == null) {
					uploader = new ImageUploader();
					uploader.setOnUploadListener(imageUploadListener);
				}
				Bundle extra = new Bundle();
				extra.putBoolean("withoutext", true);
				uploader.uploadAvatar(imageORcamera == 1?cameraUri:avatarUri, year
						+ "" + (month + 1), extra);
				break;
			case REQUEST_AREA:
				// The area is shown as "province-city" and stored as two separate keys.
				userInfo.put("province", data.getExtras().getString("province"));
				userInfo.put("city", data.getExtras().getString("city"));
				register_area.setText(userInfo.get("province") + "-"
						+ userInfo.get("city"));
				break;
			case REQUEST_AGE:
				userInfo.put("age", data.getExtras().getString("age"));
				userInfo.put("birth", data.getExtras().getString("birth"));
				// The constellation is derived from the birth string returned by the age editor.
				userInfo.put("constellation",
						ConstellationUtil.calculateConstellation(userInfo
								.get("birth")));
				register_age.setText(userInfo.get("age"));
				break;
			}
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			// Asks the system crop activity for a square 640x640 JPEG, written to a temp file
			// rather than returned in the result Intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// onActivityResult sets imageORcamera before calling here, so the output file matches
			// the image source.
			if (imageORcamera == 0) {
				avatarUri = VersionControl.getInstance().getUriFromFile(
						new File(cacheDir, TEMP_AVATAR_FILE), true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
				intent.putExtra("return-data", false);
			}else if(imageORcamera == 1){
				cameraUri = VersionControl.getInstance().getUriFromFile(
						new File(cacheDir, TEMP_CAMERA_FILE), true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent.putExtra("return-data", false);
			}
			
			// If no app handles the crop action, only a toast is shown, and imageSetted stays
			// false.
			startActivityForResult(intent, REQUEST_ZOOM);
		} catch (ActivityNotFoundException anfe) {
			// display an error message
			ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.nosupportcut);
		}

	}

	/**
	 * Any decode or open failure is caught, so the preview and imageSetted stay unchanged and
	 * Complete keeps refusing.
	 */
	private void setPicToView() {
		Bitmap photo = null;// 创建一个bitmap来等载入图
		try (InputStream in = getContentResolver()
					.openInputStream(imageORcamera == 1?cameraUri:avatarUri)) {
			photo = BitmapFactory.decodeStream(in);
			imageViewHeader.setImageBitmap(photo);
			imageSetted = true;
			photo = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private HttpPostCallback httpPostCallback = new HttpPostCallback() {

		@Override
		public void resultSuccess(String result) {
			super.resultSuccess(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The status is compared as the string "200"; any other status shows the server's
				// msg field.
				if (jsonObject.optString("status").equals("200")) {
					JSONObject data = jsonObject.optJSONObject("data");
					hino = data.optString("hino");
					UserLoginMode.getInstance().changeToNormal(
							RegisterThreeActivity.this);
					Api.getInstance().setUserName(hino);
					// With an empty hino the mode and user name are still set, but nothing is
					// saved and no login starts.
					if(!StringUtil.isEmpty(hino)){

						// 保存登录信息
						saveLoginInfo();

						// 43: 注册成功，继续登录
						getHandler().sendEmptyMessage(Event.REGISTER_SUCCESS);
						// One Intent is reused with three actions, so three broadcasts go out in
						// turn to the receivers that close the earlier login and registration
						// screens.
						Intent it = new Intent();
						it.setAction("action.FinishLogin");
						RegisterThreeActivity.this.sendBroadcast(it);
						it.setAction("action.FinishReg1");
						RegisterThreeActivity.this.sendBroadcast(it);
						it.setAction("action.FinishReg2");
						RegisterThreeActivity.this.sendBroadcast(it);

						// Without an unread handler the main screen is started; otherwise this
						// screen just closes with a slide-down animation.
						if(MessageTask.getInstance().getUnreadHandler() == null)
						{
							startActivity(new Intent(RegisterThreeActivity.this, ActivityMain.class));
							finish();
						}
						else
						{
							finish();
							overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
						}
					}
				}else{
						ToastUtil.show(jsonObject.optString("msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
    /**
     * Stores the IM account, the registration password and the token in preferences, then logs
     * into NIM with the account and token. Only success has an effect, setting the API user name;
     * failures and exceptions are ignored.
     */
    public void startImLogin(String account, String token) {
        SPUtil.getInstance().setStringPreferences("cihiAccount", account);
        SPUtil.getInstance().setStringPreferences("cihiPasswd", password);
        SPUtil.getInstance().setStringPreferences("cihiToken", token);
        final String tk = token;
        final String acct = account;
        LoginInfo info = new LoginInfo(acct, tk);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {

                        Api.getInstance().setUserName(acct);
					}

					@Override
					public void onFailed(int code) {

					}

					@Override
					public void onException(Throwable exception) {

					}
				};

		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}


	private void onBack() {
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}

	/**
	 * The waiting dialog is dismissed before any message is handled, whatever its type.
	 */
	@Override
	protected void handlerPacketMsg(Message msg) {
		if (cihiDialog != null)
			cihiDialog.dismissCihiDialog(RegisterThreeActivity.this);

		switch (msg.what) {
		// 注册失败
		case 37:
			ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.registererror1);
			break;
		// 注册成功，继续登录
		case Event.REGISTER_SUCCESS:
			
			try {
				JSONObject loginObj = new JSONObject();
				loginObj.put("password", password);
				loginObj.put("systemtype", "android");
				loginObj.put("version", CihiApp.versionName());
				loginObj.put("logintype", "login");
				loginObj.put("phoneid", new DeviceUuidFactory(CihiApp.getInstance()).getDeviceUuid().toString());
				// Sent as brand and model, a dash, then the OS release.
				String attachinfo = android.os.Build.BRAND + " " + android.os.Build.MODEL + "-" + android.os.Build.VERSION.RELEASE;
				loginObj.put("attachinfo", attachinfo);
				CihiVolleyUtil.doPost("https://b.service.example/cihimobile/login/on/" + hino, loginObj,
						new JSONRequestCallback(200) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// A successful login marks the global state logged in and passes the
						// returned hino and token on to the IM login.
						CihiLoginState.getInstance().setLogined(true);
						try {
							JSONObject data = jsonObject.getJSONObject("data");
							String accid = data.optString("hino", "");
							String token = data.optString("token", "");
							startImLogin(accid,token);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onError(int status, String msg) {
						super.onError(status, msg);
						CihiLoginState.getInstance().setLogined(false);
						ToastUtil.showToast(RegisterThreeActivity.this, msg, 0);
					}
					@Override
					public void onFailure(int status, String msg) {
						super.onFailure(status, msg);
						// Failures go through onError, so both paths mark the state logged out and
						// toast the message.
						onError(status, msg);
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// Profile lookup for the new account; UserinfoForHttp parses the response, and
			// failures are ignored.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("dest", hino);
			ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

				@Override
				public void resultSuccess(String response) {
					try {
						UserinfoForHttp.getInstance().getUserInfo(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void resultFailure() {
				}

			}, "/cihimobile/userinfo1_5_9/view/", params, "POST",false);
			break;
		// 昵称错误
		case 535:
			
			// For 535, msg.obj holds the server code as a string: 411 and 412 get their own
			// nickname messages, and anything else gets the generic dialog for "500".
			String errorCode = (String) msg.obj;
			
			switch(errorCode){
			case "411":
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.nichengerror1);
				break;
			case "412":
				ToastUtil.showToast(RegisterThreeActivity.this, null, R.string.nichengerror2);
				break;
				default:
					ToastUtil.showxmppDialogByErrorCode(RegisterThreeActivity.this, "500");
					break;
			}

			break;
		default:
			break;
		}
	}

	// 过滤掉输入中的Emoji表情符号
	InputFilter emojiFilter = new InputFilter() {
		// Character ranges whose matches make the filter refuse input.
		Pattern emoji = Pattern.compile(
				"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// find looks anywhere in the inserted text, so one match drops the whole insertion by
			// returning "". Returning null keeps the input as typed.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {

				return "";
			}
			return null;
		}
	};
	/**
	 * Created lazily by the crop result and the retry path, which share the same listener.
	 */
	private ImageUploader uploader;

	private Uploader.OnUploadListener imageUploadListener = new Uploader.OnUploadListener() {

		@Override
		public void onUploadSuccess(String imageUrl, Object contrl) {

			// A null URL leaves head empty, so Complete keeps waiting.
			if (imageUrl != null)
				userInfo.put("head", imageUrl);
		}

		@Override
		public void onUploadFailed(Object contrl) {
			// Only the flag and a toast; the retry waits for the next Complete tap.
			headUploadFail = true;
			ToastUtil.showToast(RegisterThreeActivity.this,"头像上传失败",Toast.LENGTH_SHORT);
		}
	};

	/**
	 * First clears loginflag on every row of the user table (null where clause), then inserts the
	 * new account with a Base64-encoded password and loginflag "1". The two steps are in separate
	 * try blocks, so the insert is still attempted if the update throws.
	 */
	private void saveLoginInfo() {

		dbHelperUtil = new DBHelperUtil();

		try {
			ContentValues values = new ContentValues();
			values.put("loginflag", 0);
			this.dbHelperUtil.update("user", values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("username", hino);
			values.put("password", Base64Coder.encodeString(getIntent().getStringExtra("password")));
			values.put("loginflag", "1");
			this.dbHelperUtil.insert("user", values);
			this.dbHelperUtil.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Resets the logout flag so the new account counts as signed in.
		SPUtil.getInstance().setBoolPreferences("CIHIisLogout", false);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to the generated dispatcher, which calls doCamera, doCameraShow or
		// doCameraNeverAskAgain.
		RegisterThreeActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
	}
	/**
	 * Runs only after both camera and microphone permissions are granted; the camera opens only if
	 * both free-space readings exceed CACHE_SIZE.
	 */
	@NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
	void doCamera() {
		// 检查存储空间是否足够存储照片文件
		long freeSpaceOnSD = FileUtils.getFreeDiskSpace();
		long freeSpaceOnPhone = FileUtils.getAvailMemory(this);
		if (freeSpaceOnSD > CACHE_SIZE && freeSpaceOnPhone > CACHE_SIZE) {
			// 调用相机
			Intent intent1 = new Intent(RegisterThreeActivity.this,
					TakeBeautyPictureActivity.class);
			// 图片生成的路径
			String photo_name = intent1.hashCode() + ".jpg";
			// The file name comes from the Intent's hash code, and the camera activity returns it
			// in the "path" extra.
			intent1.putExtra("FILENAME", photo_name);
			startActivityForResult(intent1, REQUEST_CAMERA);
		} else {
			// Some free external space means there is too little space; none is reported as no SD
			// card.
			if (freeSpaceOnSD > 0) {
				ToastUtil
						.showToast(this, null, R.string.spacedeficiency);
			} else {
				ToastUtil.showToast(this, null, R.string.nosdcard);
			}
		}
	}
	@OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
	void doCameraShow(PermissionRequest request) {
		// Continues the permission request at once, without showing an explanation.
		request.proceed();
	}
	@OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
	void doCameraNeverAskAgain() {
		// After the user chooses never to be asked again, a dialog points them to the system
		// settings to enable camera and recording.
		CihiPermissionUtil.getInstance().showPermissionDialog(this,"当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
	}

}
