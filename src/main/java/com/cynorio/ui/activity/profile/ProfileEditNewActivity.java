/*
 * Shows the signed-in user's profile as a list of rows, sends each tap to an editor screen, and
 * refreshes rows from the local database when those screens return. Rows are ListViewItem objects
 * kept in the items list at fixed positions, which onResume, onActivityResult and handlerPacketMsg
 * index by number. A new avatar goes camera or album, then cropPhoto, then ImageUploader, then
 * PhotoUploadListener sends the uploaded path to the profile modify endpoint, and its
 * UPDATE_AVATAR message updates row 0. The photo-count row reads DatabaseUtil.getMyPhotos(), which
 * the request started in onCreate refills. isEdited decides whether onBack reports RESULT_OK to
 * the caller.
 */
package com.cynorio.ui.activity.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.RoundImageView;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.FileUtils;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.version.VersionControl;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates ProfileEditNewActivityPermissionsDispatcher from this
 * annotation; the avatar camera path and onRequestPermissionsResult go through that generated
 * class.
 */
@RuntimePermissions
public class ProfileEditNewActivity extends BaseActivity {

    private ListView listView;
    private ProfileListViewAdapter adapter;
    /**
     * Order is fixed by onCreate: 0 avatar, 1 number, 2 signature, 3 photos, 4 sex, 5 nickname, 6
     * career, 7 city, 8 age, 9 hobby; other methods index rows by these positions, so inserting a
     * row shifts every index.
     */
    private List<ListViewItem> items;
    /**
     * Avatar path as stored under "inithead"; the avatar row turns it into a thumbnail URL for
     * display.
     */
    private String avatar;
    private String hiNum;
    private String name;
    private String sign;
    /**
     * Created on the first crop result in onActivityResult and reused for later uploads, keeping
     * the same PhotoUploadListener.
     */
    private ImageUploader uploader;
    private String sex;
    private String career;
    private String province;
    private String city;
    private String birthday;
    private String age;
    private String hobby;
    private String constellation;
    /**
     * Request codes must stay distinct because onActivityResult switches on them;
     * REQUEST_CODE_AVATAR marks the return from the crop screen, not from a picker.
     */
    public static final int REQUEST_CODE_AVATAR = 10;
    public static final int REQUEST_CODE_NICKNAME_EDIT = 2;
    public static final int REQUEST_CODE_AGE_EDIT = 3;
    public static final int REQUEST_CODE_CAREER_EDIT = 4;
    public static final int REQUEST_CODE_CITY_EDIT = 5;
    public static final int REQUEST_CODE_HOBBY_EDIT = 6;
    public static final int REQUEST_CODE_SIGN_EDIT = 7;
    public static final int REQUEST_CODE_PHOTOS_EDIT = 8;
    public static final int REQUEST_CODE_CAMERA_CAPTURE = 11;
    public static final int REQUEST_CODE_ALBUM = 12;
    /**
     * Set when an edit or avatar upload is accepted; onBack uses it to return RESULT_OK.
     */
    private boolean isEdited = false;
    /**
     * Output file of the crop screen; cropPhoto sets it before launching and the
     * REQUEST_CODE_AVATAR result uploads it.
     */
    private Uri avatarUri;
    /**
     * Progress dialog shown while the avatar uploads and dismissed on UPDATE_AVATAR or on upload
     * failure.
     */
    private CihiDialog dialog;
    /**
     * Preference keys set to true when the signature or photos row is tapped; onResume reads them
     * to clear that row's new-alert mark.
     */
    private static final String SIGN_ALERT_CLICKED = "signclicked";
    private static final String ALBUM_ALERT_CLICKED = "albumclicked";
	/**
	 * Image cache directory from StorageUtils; holds both the camera capture, found by file name,
	 * and the crop output.
	 */
	private File cacheDir;

    /**
     * Runs before onCreate; hiNum gets the account name here and is overwritten by initUserinfo
     * when the database has a row for it.
     */
    public ProfileEditNewActivity() {
        CihiApp app = CihiApp.getInstance();
        hiNum = Api.getInstance().getUserName();
        cacheDir = StorageUtils.getCacheDirectory(app);
    }

    @Override
    public void onBackPressed() {
        // Back key and the title-bar left button share onBack, so both apply the double-click
        // guard and the result code.
        onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_edit);

        // Must run before the rows are built, since each row's value is read from the fields it
        // fills.
        initUserinfo();

        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        //获取照片数据
        HashMap<String, String> params = new HashMap<>();
        // Asynchronous; photoCallback refills the cached photo bundle later, so the photos row
        // below is first built from whatever the cache holds now.
        params.put("hino", Api.getInstance().getUserName());
        ApiByHTTP.getInstance().setRequestListener(photoCallback, "/cihimobile/photo1_5_7/view/", params, "POST", false);

        listView = (ListView) findViewById(R.id.listView);
        // A transparent selector hides the default press highlight; each row draws its own
        // background.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        items = new ArrayList<>();
        // The add order below defines the fixed row indices; the number and sex rows are built
        // disabled, so they take no clicks and hide their arrow.
        items.add(new ListViewItem("avatar", getString(R.string.profile_avatar), avatar, true, false));
        items.add(new ListViewItem("hinum", getString(R.string.profile_number), hiNum, false, false));
        items.add(new ListViewItem("signature", getString(R.string.self_introduction), sign, true, false));
        // The bundle maps photo id to URL, so its size is the photo count; three entries make the
        // row show a count of 3, zero shows the empty-album prompt.
        Bundle bundle = DatabaseUtil.getMyPhotos();
        if (bundle.size() > 0) {
            items.add(new ListViewItem("photos", getString(R.string.profile_photo), "共" + bundle.size() + "张", true, false));
        } else {
            items.add(new ListViewItem("photos", getString(R.string.profile_photo), "空空如也,赶紧点击上传吧", true, false));
        }
        items.add(new ListViewItem("sex", getString(R.string.profile_sex), sex, false, false));
        items.add(new ListViewItem("nickname", getString(R.string.profile_nickname), name, true, false));
        items.add(new ListViewItem("career", getString(R.string.profile_career), career, true, false));
        items.add(new ListViewItem("city", getString(R.string.profile_area), province + " " + city, true, false));
        items.add(new ListViewItem("age", getString(R.string.profile_age), age + " " + constellation, true, false));
        items.add(new ListViewItem("hobby", getString(R.string.profile_hobby), hobby, true, false));
        // The adapter also serves as the item click listener, so row data and tap handling share
        // one list.
        adapter = new ProfileListViewAdapter(items);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);


    }

    /**
     * Opens a DatabaseUtil instance around the static getUserInfo lookup and copies each column
     * into a field; when no row is found the fields keep their earlier values. onActivityResult
     * calls it again so values saved by an editor screen reach the rows.
     */
    private void initUserinfo() {
        DatabaseUtil databaseUtil = new DatabaseUtil();
        databaseUtil.open();
        Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        databaseUtil.close();
        if (bundle != null) {
            name = bundle.getString("username");
            sign = bundle.getString("signature");
            avatar = bundle.getString("inithead");
            hiNum = bundle.getString("hino");
            sex = bundle.getString("sex");
            career = bundle.getString("career");
            province = bundle.getString("province");
            city = bundle.getString("city");
            birthday = bundle.getString("birth");
            age = bundle.getString("age");
            hobby = bundle.getString("hobby");
            constellation = bundle.getString("constellation");
        }
    }

    /**
     * Parses the photo list reply; only when "item" is present does it clear and refill the shared
     * photo bundle as photoid to url. An empty array still clears the cache but sends no
     * GETPHOTOS, so the count row catches up on the next onResume. A non-array "item" throws
     * JSONException, which is caught.
     */
    private HttpPostCallback photoCallback = new HttpPostCallback() {

        @Override
        public void resultSuccess(String result) {
            JSONObject rootJson;
            try {
                rootJson = new JSONObject(result);
                if (!StringUtil.isEmpty(rootJson.optString("item"))) {
                    DatabaseUtil.getMyPhotos().clear();
                    JSONArray jsonArray = rootJson.getJSONArray("item");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DatabaseUtil.getMyPhotos().putString(jsonObject.getString("photoid"), jsonObject.getString("url"));
                        }
                        // photo list loaded
                        getHandler().sendEmptyMessage(Event.GETPHOTOS);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
        }
    };


    /**
     * Handles three events: a coin reward toast after a profile change, the new avatar after
     * upload, and the refreshed photo count; any other message still reaches the final
     * notifyDataSetChanged.
     */
    @Override
    protected void handlerPacketMsg(android.os.Message msg) {
        super.handlerPacketMsg(msg);
        switch (msg.what) {
            // profile modified
            case Event.UPDATE_PROFILE:
                // "addition" carries the reward amount; no toast when the server sent none.
                if (!StringUtil.isEmpty(msg.getData().getString("addition"))) {
                    ToastUtil.showToast(this, "完善个人资料，金币+" + msg.getData().getString("addition"), Toast.LENGTH_SHORT);
                }
                break;
            // avatar modified
            case Event.UPDATE_AVATAR:
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The inithead value comes from the modify response that PhotoUploadListener
                // forwards; row 0 then shows it.
                avatar = msg.getData().getString("inithead");
                items.get(0).setValue(avatar);
                ToastUtil.showToast(ProfileEditNewActivity.this, "头像修改成功", Toast.LENGTH_SHORT);
                // The broadcast handler is notified only when one is registered, so other screens
                // refresh their copy of the avatar.
                if (HandlerTask.getInstance().getBroadcstHandler() != null) {
                    HandlerTask.getInstance().getBroadcstHandler().sendEmptyMessage(HandlerTask.BROADCASTREFRESH);
                }
                adapter.notifyDataSetChanged();
                break;
            // photo list loaded
            case Event.GETPHOTOS:
                Bundle bundle = DatabaseUtil.getMyPhotos();
                // Index 3 is the photos row, the same text rule as in onCreate and onResume.
                if (items.get(3) != null) {
                    if (bundle.size() > 0) {
                        items.get(3).setValue("共" + bundle.size() + "张");
                    } else {
                        items.get(3).setValue("空空如也,赶紧点击上传吧");
                    }
                }
                break;
        }
        // Runs for every message, including ones no case handles, so all rows are rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the shared row list to the ListView and maps taps on rows to the matching edit action.
     */
    private class ProfileListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Same list instance as the activity's items, so setValue calls made there appear on the
         * next getView.
         */
        private final List<ListViewItem> items;

        private LayoutInflater inflater;

        public ProfileListViewAdapter(List<ListViewItem> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is never reused. Each call inflates a fresh row through item.getView(),
         * which rebinds that item's warnView and newAlert to the newest view, so later setValue
         * and setNewAlert calls act on the last inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewItem item = items.get(position);
            View view;
            // A null entry renders as a plain separator row and, through isEnabled, takes no
            // clicks.
            if (item == null) {
                view = inflater.inflate(R.layout.view_setting_item_separation, null);
            } else {
                // The avatar row gets its own padding: 18dp left, 2dp top and bottom, 20dp right,
                // each converted to pixels by DisplayUtil.dip2px.
                if (position == 0) {
                    view = item.getView();
                    view.setBackgroundResource(R.drawable.bg_setting_item_center);
                    view.setPadding(DisplayUtil.dip2px(18), DisplayUtil.dip2px(2), DisplayUtil.dip2px(20), DisplayUtil.dip2px(2));
                } else {
                    view = item.getView();
                    view.setBackgroundResource(R.drawable.bg_setting_item_center);
                }
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            ListViewItem item = items.get(position);
            // A row takes clicks only when it exists and was built enabled, which keeps the number
            // and sex rows inert.
            return item != null && item.isEnable() && super.isEnabled(position);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // id comes from getItemId, which returns the position, so it indexes items directly.
            if (id < -1)
                return;
            ListViewItem item = (ListViewItem) getItem((int) id);
            if (item == null)
                return;
            String tag = item.getId();
            if (StringUtil.isEmpty(tag))
                return;

            // The avatar row opens a bottom menu instead of an editor: choice 0 takes a photo,
            // choice 1 picks from the album.
            if (TextUtils.equals("avatar", tag)) {
                List<String> list = new ArrayList<>();
                list.add(getResources().getString(R.string.action_take_a_photo));
                list.add(getResources().getString(R.string.action_choose_from_photo_album));
                CihiButtomPopWindow popWindow = new CihiButtomPopWindow(ProfileEditNewActivity.this, "", list, index -> {
                    switch (index) {
                        case 0:
                            // The generated dispatcher checks CAMERA and RECORD_AUDIO, then calls
                            // doCamera, doCameraShow or doCameraNeverAskAgain.
                            ProfileEditNewActivityPermissionsDispatcher.doCameraWithPermissionCheck(ProfileEditNewActivity.this);
                            break;
                        case 1:
                            // The album picker needs mounted external storage; without it only a
                            // toast is shown.
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                ToastUtil.showToast(getApplicationContext(), null, R.string.nosdcard);
                                return;
                            }
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The picked image returns as the data Uri of the REQUEST_CODE_ALBUM
                            // result and then goes to cropPhoto.
                            startActivityForResult(photoPickerIntent, REQUEST_CODE_ALBUM);
                            break;
                    }
                });
                popWindow.showBottom(listView);
                return;
            }

            // A request code of 0 means no editor matched the tag, so nothing is launched.
            int requestCode = 0;
            Intent intent = new Intent();
            if (TextUtils.equals(tag, "signature")) {
                requestCode = REQUEST_CODE_SIGN_EDIT;
                // Records that the signature alert was seen; onResume clears the row's mark from
                // this flag.
                SPUtil.getInstance().setBoolPreferences(SIGN_ALERT_CLICKED, true);
                intent.setClass(ProfileEditNewActivity.this, SignActivity.class);
            } else if (TextUtils.equals(tag, "nickname")) {
                requestCode = REQUEST_CODE_NICKNAME_EDIT;
                intent.setClass(ProfileEditNewActivity.this, NicknameEditActivity.class);
            } else if (TextUtils.equals(tag, "career")) {
                requestCode = REQUEST_CODE_CAREER_EDIT;
                intent.setClass(ProfileEditNewActivity.this, CareerEditActivity.class);
            } else if (TextUtils.equals(tag, "city")) {
                requestCode = REQUEST_CODE_CITY_EDIT;
                intent.setClass(ProfileEditNewActivity.this, CityEditNewActivity.class);
                // This extra tells CityEditNewActivity which screen opened it.
                intent.putExtra("ProfileEditNewActivity", "ProfileEditNewActivity");
            } else if (TextUtils.equals(tag, "age")) {
                requestCode = REQUEST_CODE_AGE_EDIT;
                intent.setClass(ProfileEditNewActivity.this, AgeEditActivity.class);
            } else if (TextUtils.equals(tag, "hobby")) {
                requestCode = REQUEST_CODE_HOBBY_EDIT;
                intent.setClass(ProfileEditNewActivity.this, HobbyEditActivity.class);
            } else if (TextUtils.equals(tag, "photos")) {
                SPUtil.getInstance().setBoolPreferences(ALBUM_ALERT_CLICKED, true);
                requestCode = REQUEST_CODE_PHOTOS_EDIT;
                // Passes the user's own number so the photos screen opens this account's album.
                intent.putExtra("hino", Api.getInstance().getUserName());
                intent.setClass(ProfileEditNewActivity.this, NewProfilePhotosLoadActivity.class);
            }
            if (requestCode == 0) {
                return;
            }
            startActivityForResult(intent, requestCode);
            // Slide-in animation; onBack plays the reverse pair.
            overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        }
    }

    /**
     * Holds one row's key, label, value and enabled state, plus the views bound by its last
     * getView call.
     */
    private class ListViewItem {

        private final String name;
        private final boolean isEnable;
        private boolean isNewAlert;
        protected String value;
        protected View valueView;
        private RoundImageView headView;
        private View warnView;
        private TextView newAlert;
        private String id;

        /**
         * isAlert sets the initial new-alert mark; every row built in onCreate passes false.
         */
        public ListViewItem(String id, String name, String value, boolean isEnable, boolean isAlert) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.isEnable = isEnable;
            this.isNewAlert = isAlert;
        }

        public String getId() {
            return id;
        }

        /**
         * Stores the value only when it differs; a null current value always updates. It shows or
         * hides the warn icon of the last bound row, and the adapter's next getView draws the new
         * text.
         */
        public void setValue(String value) {
            if (this.value != null && this.value.equals(value))
                return;
            this.value = value;
            if (valueView != null && valueView instanceof TextView) {
                FaceConvertUtil.setTextKeepEmoji((TextView) valueView, value, "1");
            }
            if (warnView != null) {
                // The warn icon marks an enabled row whose value StringUtil.isEmpty reports empty,
                // asking the user to fill it in.
                if (isEnable && StringUtil.isEmpty(value))
                    warnView.setVisibility(View.VISIBLE);
                else
                    warnView.setVisibility(View.GONE);
            }
        }

        /**
         * Only switches the mark on; passing false clears the flag, and the hidden state takes
         * effect when getView inflates a fresh row.
         */
        public void setNewAlert(boolean isAlert) {
            this.isNewAlert = isAlert;
            if (isNewAlert) {
                newAlert.setVisibility(View.VISIBLE);
            }
        }

        public boolean isEnable() {
            return isEnable;
        }

        /**
         * Inflates a new row each time through the application's inflater and rebinds newAlert,
         * warnView and headView to it, hiding the arrow on disabled rows.
         */
        public View getView() {
            LayoutInflater inflater = (LayoutInflater) CihiApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_profile_item, null);
            if (view == null)
                return null;
            if (!isEnable) {
                View detail = view.findViewById(R.id.ivInto);
                if (detail != null)
                    detail.setVisibility(View.GONE);
            }
            newAlert = (TextView) view.findViewById(R.id.newalert);
            if (isNewAlert) {
                newAlert.setVisibility(View.VISIBLE);
            }
            TextView nameView = (TextView) view.findViewById(R.id.tvName);
            FaceConvertUtil.setTextKeepEmoji(nameView, name, "1");
            TextView valueText = (TextView) view.findViewById(R.id.tvValue);
            FaceConvertUtil.setTextKeepEmoji(valueText, value, "1");
            warnView = view.findViewById(R.id.ivWarn);
            headView = (RoundImageView) view.findViewById(R.id.ivHead);
            if (warnView != null) {
                if (isEnable && StringUtil.isEmpty(value)) {
                    warnView.setVisibility(View.VISIBLE);
                } else {
                    // For the avatar row with a value, the text is cleared and the round image
                    // loads the PROPW thumbnail of that path, with a default drawable while
                    // loading or on error; an empty avatar shows the warn icon instead.
                    if (id.equals("avatar")) {
                        warnView.setVisibility(View.GONE);
                        headView.setVisibility(View.VISIBLE);
                        valueText.setText("");
                        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(value, PhotoThumbUtil.PhotoThumb.PROPW), headView, R.drawable.ic_default_image_normal);
                    } else {
                        warnView.setVisibility(View.GONE);
                    }
                }
            }

            return view;
        }

    }

    /**
     * Runs after onCreate and whenever this screen returns, clearing alert marks already seen and
     * recomputing the photo count from the cache, which the photos screen may have changed.
     */
    @Override
    protected void onResume() {
        //签名
        if (SPUtil.getInstance().getBoolPreferences(SIGN_ALERT_CLICKED, false)) {
            items.get(2).setNewAlert(false);
        }
        //相册
        if (SPUtil.getInstance().getBoolPreferences(ALBUM_ALERT_CLICKED, false)) {
            items.get(3).setNewAlert(false);
        }

        Bundle bundle = DatabaseUtil.getMyPhotos();
        if (items.get(3) != null) {
            if (bundle.size() > 0) {
                items.get(3).setValue("共" + bundle.size() + "张");
            } else {
                items.get(3).setValue("空空如也,赶紧点击上传吧");
            }
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Acts only on RESULT_OK. initUserinfo reloads the fields from the database, then each case
     * updates its own row by fixed index. Field edits and avatar uploads set isEdited; the photos
     * case does not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            initUserinfo();
            switch (requestCode) {
                case REQUEST_CODE_NICKNAME_EDIT:
                    isEdited = true;
                    if (items.get(5) != null)
                        items.get(5).setValue(name);
                    break;
                case REQUEST_CODE_AGE_EDIT:
                    isEdited = true;
                    if (items.get(8) != null)
                        items.get(8).setValue(age + " " + constellation);
                    break;
                case REQUEST_CODE_CAREER_EDIT:
                    isEdited = true;
                    if (items.get(6) != null)
                        items.get(6).setValue(career);
                    break;
                case REQUEST_CODE_CITY_EDIT:
                    isEdited = true;
                    if (items.get(7) != null) {
                        // trim drops the joining space when one part is empty, e.g. province ""
                        // and city "Hangzhou" give " Hangzhou", shown as "Hangzhou".
                        String area = (province + " " + city).trim();
                        items.get(7).setValue(area);
                    }
                    break;
                case REQUEST_CODE_HOBBY_EDIT:
                    isEdited = true;
                    if (items.get(9) != null)
                        items.get(9).setValue(hobby);
                    break;
                case REQUEST_CODE_SIGN_EDIT:
                    isEdited = true;
                    if (items.get(2) != null)
                        items.get(2).setValue(sign);
                    break;
                case REQUEST_CODE_PHOTOS_EDIT:
                    Bundle bundle = DatabaseUtil.getMyPhotos();
                    if (items.get(3) != null) {
                        if (bundle.size() > 0) {
                            items.get(3).setValue("共" + bundle.size() + "张");
                        } else {
                            items.get(3).setValue("空空如也,赶紧点击上传吧");
                        }
                    }
                    break;
                // Crop finished: avatarUri is the file cropPhoto chose. The upload goes to
                // "/develop/" plus the user's number, e.g. "/develop/12345", with "withoutext"
                // true, and isEdited is set only when no exception is thrown.
                case REQUEST_CODE_AVATAR:
                    try {
                        if (dialog == null) {
                            dialog = CihiDialog.getInstance(this);
                            dialog.showCihiDialog(this);
                        }

                        if (uploader == null) {
                            uploader = new ImageUploader();
                            uploader.setOnUploadListener(new PhotoUploadListener(hiNum));
                        }

                        Bundle params = new Bundle();
                        params.putBoolean("withoutext", true);
                        uploader.uploadAvatar(avatarUri, "/develop/" + hiNum, params);
                        isEdited = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CAMERA_CAPTURE:
                    // The camera screen returns only a file name under "path"; joining it to
                    // cacheDir rebuilds the capture's location before cropping.
                    String fileName = data.getStringExtra("path");
                    File file = new File(cacheDir, fileName);
                    Uri uri = VersionControl.getInstance().getUriFromFile(file, false);
                    cropPhoto(uri);
                    break;
                case REQUEST_CODE_ALBUM:
                    // The picker can return no intent or no Uri; either case only shows an error
                    // toast.
                    if (data == null) {
                        ToastUtil.showToast(this, "系统错误", Toast.LENGTH_SHORT);
                        return;
                    }
                    Uri iconUri = data.getData();
                    if (iconUri == null) {
                        ToastUtil.showToast(this, "系统错误", Toast.LENGTH_SHORT);
                        return;
                    }
                    cropPhoto(iconUri);
                    break;
            }
        }
        // super runs for every result, including ones this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop action for a square 640x640 JPEG written to a file, not returned as
     * extra data. A device without a crop handler throws ActivityNotFoundException, which shows an
     * unsupported-crop toast.
     */
    private void cropPhoto(Uri photoUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // uri权限
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The output name comes from the intent's hash, e.g. 123456 gives "123456.jpg" in
            // cacheDir; it is kept in avatarUri so the REQUEST_CODE_AVATAR result can upload it.
            avatarUri = VersionControl.getInstance().getUriFromFile(new File(cacheDir, intent.hashCode() + ".jpg"), true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
            startActivityForResult(intent, REQUEST_CODE_AVATAR);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "当前设备不支持照片裁剪功能", Toast.LENGTH_SHORT);
        }
    }

    /**
     * After the image upload succeeds, sends the returned path as the new "inithead" to the modify
     * endpoint; a reply carrying both "msg" and "inithead" posts UPDATE_AVATAR and updates the
     * stored user info.
     */
    private class PhotoUploadListener implements Uploader.OnUploadListener {

        private String avatarPath;
        private String hiNum;

        public PhotoUploadListener(String hiNum) {
            this.hiNum = hiNum;
        }

        @Override
        public void onUploadSuccess(String pathname, Object result) {
            avatarPath = pathname;
            HashMap<String, String> modifyparams = new HashMap<>();
            modifyparams.put("type", "inithead");
            modifyparams.put("value", pathname);
            ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                @Override
                public void resultSuccess(String result) {
                    JSONObject rootJson;
                    try {
                        rootJson = new JSONObject(result);

                        String msg = rootJson.optString("msg");
                        String inithead = rootJson.optString("inithead");
                        // Both fields must be present; otherwise the reply is ignored and the
                        // avatar row keeps its old value.
                        if (!StringUtil.isEmpty(msg) && !StringUtil.isEmpty(inithead)) {
                            android.os.Message msgs = new android.os.Message();
                            Bundle data = new Bundle();
                            data.putString("inithead", inithead);
                            msgs.setData(data);
                            // avatar modified
                            msgs.what = Event.UPDATE_AVATAR;
                            getHandler().sendMessage(msgs);

                            Bundle userinfo = new Bundle();
                            userinfo.putString("inithead", inithead);
                            // Pushes the new avatar path into the user info held by
                            // UserinfoForHttp.
                            UserinfoForHttp.getInstance().modifyUserinfo(userinfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void resultFailure() {
                }
            }, "/cihimobile/userinfo1_5_7/modify/", modifyparams, "POST", false);
        }

        @Override
        public void onUploadFailed(Object result) {
            // Only when a progress dialog exists is it dismissed and the failure toast shown.
            if (dialog != null) {
                dialog.dismiss();
                ToastUtil.showToast(ProfileEditNewActivity.this, "头像上传失败", Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Ignores rapid repeat taps, reports RESULT_OK only after an accepted edit so the caller can
     * refresh, then plays the reverse slide.
     */
    void onBack() {
        if (CommonUtils.isFastDoubleClick())
            return;
        if (isEdited)
            setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the generated dispatcher, which decides between doCamera
        // and doCameraNeverAskAgain.
        ProfileEditNewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs only with both permissions granted. Opens TakeBeautyPictureActivity when free disk
     * space and available memory both exceed 2048 as FileUtils reports them, passing a file name
     * built from the intent's hash. Otherwise a positive free size shows the low-space toast and
     * zero or less shows the no-SD-card toast.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doCamera() {
        long freeSize = FileUtils.getFreeDiskSpace();
        long availSize = FileUtils.getAvailMemory(this);
        if (freeSize > 2048 && availSize > 2048) {
            Intent cameraPictureInent = new Intent(this, TakeBeautyPictureActivity.class);
            String fileName = cameraPictureInent.hashCode() + ".jpg";
            cameraPictureInent.putExtra("FILENAME", fileName);
            startActivityForResult(cameraPictureInent, REQUEST_CODE_CAMERA_CAPTURE);
        } else {
            if (freeSize > 0) {
                ToastUtil.showToast(this, null, R.string.spacedeficiency);
            } else {
                ToastUtil.showToast(this, null, R.string.nosdcard);
            }
        }
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doCameraShow(final PermissionRequest request) {
        // Continues the request straight away without showing a rationale.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doCameraNeverAskAgain() {
        // Shown after the user blocked the prompt; the dialog tells them to enable camera and
        // microphone in the system app settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }

}
