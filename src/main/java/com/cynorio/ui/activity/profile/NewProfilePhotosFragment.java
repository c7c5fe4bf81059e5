/*
 * Shows a user's photo grid and, when the viewed hino equals the logged-in user name, lets that
 * user add, replace or delete photos. Picks come back through onActivityResult, or are read from
 * ChoosedBitmap.myPhotosImgPaths in onResume. Each pick is uploaded by one lazily created
 * ImageUploader, whose PhotoUploadListener then registers the uploaded names with the server
 * through ApiByHTTP. Server replies are posted to the fragment's handler, where handlerPacketMsg
 * updates the adapter, shows toasts, dismisses the progress dialog and clears the pending lists.
 * The photo count, the changed flag and the cached photo bundle are static, so every instance
 * shares them.
 */
package com.cynorio.ui.activity.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cynorio.R;
import com.cynorio.adapter.AlbumPhotosAdapter;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.event.Event;
import com.cynorio.imgchooser.ImageChooserActivity;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.FileUtils;
import com.cynorio.util.Log;
import com.cynorio.util.PhoneInfoUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.version.VersionControl;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewProfilePhotosFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Mode values kept in mForWhat and copied into the upload Bundle under "forWhat";
     * PhotoUploadListener branches on them when each upload finishes.
     */
    private static final int FOR_WHAT_ADD = 1;
    private static final int FOR_WHAT_REPLACE = 2;

    /**
     * Set from the camera activity's "imageName" result extra before that file is turned into a
     * Uri for upload.
     */
    private File mPhotoTempFile;
    private GridView mGridView;
    /**
     * For the user's own profile this is the shared AlbumPhotosAdapter.getInstance(); for anyone
     * else it is a new adapter per view.
     */
    private AlbumPhotosAdapter mPhotosAdapter = null;
    private static final int REQUEST_CODE_PHOTO_ALBUM = 10;
    private static final int REQUEST_CODE_CAMERA_CAPTURE = 11;
    private boolean mIsMe;
    private TopNavigationBar mTopbar;
    /**
     * Set by showAlertAdd before a picker is launched, then read in onActivityResult and onResume
     * to tag the upload as add or replace.
     */
    private int mForWhat;
    private View parentView;
    /**
     * Holds the "position" value from the handler message; it is the photo id sent for a replace,
     * the single item sent for a delete, and the key removed from the adapter on DELPHOTO.
     */
    private String mStrPosition = null;
    private String hino;
    /**
     * Created on the first upload and reused afterwards, so one PhotoUploadListener receives every
     * upload result.
     */
    private ImageUploader mImageUploader = null;
    /**
     * Uploaded image names collected by PhotoUploadListener until a batch is complete; ADDPHOTOS
     * handling pairs them by index with the returned photo ids, and clearTempImages empties the
     * list.
     */
    private List<String> returnedPaths = new ArrayList<String>();
    /**
     * Static, so the count is shared by every instance and read through getPhotoCount().
     */
    private static int  photoCount=0;
    public static int getPhotoCount() {
        return photoCount;
    }
    /**
     * Static flag set when an upload succeeds or a photo is deleted; it is read and reset only
     * through the static getter and setter.
     */
    private static boolean isChangeMyPhotos = false;
    /**
     * Static cache of id-to-url entries, replaced in onCreateView from DatabaseUtil; its size
     * feeds photoCount and the twelve-photo limit in showAlertAdd.
     */
    private static Bundle mBundlePhtots= new Bundle();
    private LinearLayout have_photos;
    private CihiDialog mProgressDialog;
    private Rect outRect;
    /**
     * replaceId and replaceUrl are saved by the upload listener before the update request, so the
     * success message can apply the same pair to the adapter.
     */
    private String replaceId;
    private String replaceUrl;

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mIsMe) {
            // The own-profile adapter is a shared singleton, so its handler is pointed back at
            // this fragment on each resume.
            mPhotosAdapter.setHandler(getHandler());
        }
        //检测本地图片是否上传进行上传操作
        if (ChoosedBitmap.myPhotosImgPaths.size() > 0) {
            // Any paths still pending in ChoosedBitmap.myPhotosImgPaths are uploaded as a batch;
            // in replace mode the Bundle also carries mStrPosition as "photoId".
            Bundle pars = new Bundle();

            if (mForWhat == FOR_WHAT_REPLACE) {
                pars.putInt("forWhat", FOR_WHAT_REPLACE);
                pars.putString("photoId", mStrPosition);
            }else{
                pars.putInt("forWhat", FOR_WHAT_ADD);
            }

            // The pending list stays filled until clearTempImages runs after a handler message or
            // an upload failure.
            preparePhotosUpload(ChoosedBitmap.myPhotosImgPaths, pars);

        }

    }
    /**
     * With this constructor hino stays null and is taken from the activity intent's "hino" extra
     * in onCreateView.
     */
    public NewProfilePhotosFragment() {

    }
    /**
     * A hino given here also hides the top navigation bar in onCreateView.
     */
    public NewProfilePhotosFragment(String hino){
        this.hino = hino;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and cached in parentView; later calls return the same view after
        // detaching it from its old parent.
        if(parentView==null){

            parentView = inflater.inflate(R.layout.activity_photos_profiles,container,false);
            mGridView = (GridView) parentView.findViewById(R.id.photos);
            mTopbar = (TopNavigationBar) parentView.findViewById(R.id.topNavigationBar);
            Intent data = getActivity().getIntent();
            // An explicit hino wins; the intent extra is read only when hino is still null and the
            // extra is non-empty.
            if(hino!=null){
                mTopbar.setVisibility(View.GONE);
            }else if(!StringUtil.isEmpty(data.getStringExtra("hino"))){
                hino = getActivity().getIntent().getStringExtra("hino");
            }
            // mIsMe is true only when the logged-in user name equals hino. Editing and the shared
            // adapter depend on it.
            mIsMe = Api.getInstance().getUserName()
                    .equals(hino);
            //无照片时，没必要显示空白框
            mGridView.setEmptyView(parentView.findViewById(R.id.nono_photosly));
            have_photos = (LinearLayout)parentView.findViewById(R.id.have_photosly);

            //默认高度为全屏高度
            //outRect 屏幕位置
             outRect = new Rect();
            //使用adapter
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            if (mIsMe) {

                mPhotosAdapter = AlbumPhotosAdapter.getInstance();
                // init is called on each view creation because the singleton may still hold the
                // state of an earlier screen.
                mPhotosAdapter.init(getActivity(), mTopbar, mIsMe, mGridView, outRect.height());
            } else {

                mPhotosAdapter = new AlbumPhotosAdapter(getActivity(), mTopbar, mIsMe, mGridView, outRect.height());
            }

            mGridView.setAdapter(mPhotosAdapter);
            //当安卓版本高于2.3时，禁止掉滚动两边时边框的表情
            if (Build.VERSION.SDK_INT > 9) {
                mGridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
            }
            // Read before mBundlePhtots is reloaded a few lines below, so it counts the bundle
            // held from earlier; handlerPacketMsg refreshes it on "isize" and "isadd".
            photoCount = mBundlePhtots.size();
            mProgressDialog = CihiDialog.getInstance(getActivity());
            mTopbar.getLeftButton().setOnClickListener(this);
            mBundlePhtots = mIsMe ? DatabaseUtil.getMyPhotos() : DatabaseUtil.getPhotos(hino);
            // The adapter gets the urls only when the bundle size differs from the adapter count
            // minus four; when another user has no photos, the have_photos area is hidden instead.
            if (mBundlePhtots.size() != mPhotosAdapter.getCount() - 3 - 1) {
                if (!mBundlePhtots.isEmpty()||mIsMe) {
                    mPhotosAdapter.setUrls(mBundlePhtots);
                } else {
                    have_photos.setVisibility(View.GONE);
                }

            }

            mPhotosAdapter.setHandler(getHandler());

        }
        // A cached view may still be attached to an earlier container, and Android refuses to add
        // a view that already has a parent.
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
        return parentView;
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        Bundle bundle = msg.getData();
        // The bundle keys are checked independently, so one message may both refresh the count and
        // open a menu before the switch on msg.what runs.
        if (bundle.getString("isize") != null) {
            photoCount = mBundlePhtots.size();
        }
        if (bundle.getString("isadd") != null) {
            photoCount = mBundlePhtots.size();
            showAlertAdd(Boolean.getBoolean(bundle.getString("isadd")));
        }
        // The "position" value is the photo key that the replace/delete menu and delPhoto act on.
        if (bundle.getString("position") != null) {
            showAlertChange(bundle.getString("position"));
        }
        switch (msg.what) {
            // 照片上传成功
            case Event.ADDPHOTOS:
                // A non-empty status means the server refused the batch: "433" shows the
                // count-limit toast and any other value posts UPLOAD_FAILED; an empty status takes
                // the success path.
                String status = bundle.getString("status");
                String addition = bundle.getString("addition");
                List<String> photoIds = bundle.getStringArrayList("photoids");
                if (!StringUtil.isEmpty(status)) {
                    if (status.equals("433")) {
                        ToastUtil.showToast(getActivity(), "图片数量超出限制", 0);

                    } else {
                        getHandler().sendEmptyMessage(Event.UPLOAD_FAILED);
                    }
                } else {
                    if (photoIds.size() > 0) {
                        // Ids and uploaded names are paired by index, e.g. ids [a, b] with
                        // returnedPaths [p1, p2] add a→p1 and b→p2.
                        addPhotos(photoIds, returnedPaths);
                    }
                    if (!StringUtil.isEmpty(addition)) {
                        // A non-empty addition is the coin reward shown in the toast; otherwise
                        // the plain success string is used.
                        ToastUtil.showToast(getActivity(), "上传8张照片，金币+" + addition, 0);
                    } else {
                        ToastUtil.showToast(getActivity(), null, R.string.uploadpicturesuccess);
                    }

                }
                break;
            // 删除照片成功
            case Event.DELPHOTO:
                mPhotosAdapter.deleteImage(mStrPosition);
                setIsChangeMyPhotos(true);
                ToastUtil.showToast(getActivity(), "删除照片成功", 0);

                break;
            case Event.DELETE_FAILED:
                ToastUtil.showToast(getActivity(), null, R.string.deletepicturefail);
                break;
            case Event.UPLOAD_FAILED:
                ToastUtil.showToast(getActivity(), null, R.string.uploadpicturefail);
                break;
            case Event.UPDATE_FAILED:
                ToastUtil.showToast(getActivity(), null, R.string.updatepicturefail);
                break;
            // 更换照片成功
            case 530:

                // Reached after the update request succeeds; both saved values must be non-empty
                // before the adapter and the cached bundle are changed.
                if (!StringUtil.isEmpty(replaceId) && !StringUtil.isEmpty(replaceUrl)) {
                    replacePhoto(replaceId, replaceUrl);
                }


                break;
            default:
                break;
        }
        // Runs after every message, including those that only open a menu, so the dialog is
        // dismissed and pending paths are cleared each time.
        mProgressDialog.dismissCihiDialog(getActivity());
        clearTempImages();
    }

    public static boolean getIsChangeMyPhotos() {
        return isChangeMyPhotos;
    }

    public static void setIsChangeMyPhotos(boolean isChangeMyPhotos) {
        NewProfilePhotosFragment.isChangeMyPhotos = isChangeMyPhotos;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO_ALBUM://相册选取
                    try {
                        Uri uri =data.getData();
                        if(uri==null){
                            ToastUtil.showToast(getActivity(),null,R.string.cannotfindpath);
                            return;
                        }
                        // In add mode the album Uri is not uploaded here; batch adds instead go
                        // through ChoosedBitmap.myPhotosImgPaths in onResume.
                        if (mForWhat == FOR_WHAT_REPLACE) {
                            Bundle pars = new Bundle();
                            pars.putInt("forWhat", FOR_WHAT_REPLACE);
                            pars.putString("photoId", mStrPosition);
                            preparePhotoUpload(uri, pars);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case REQUEST_CODE_CAMERA_CAPTURE://拍照返回
                    try {
                        // The camera activity returns a file name, resolved in the app's private
                        // files directory; any exception, such as from a null Intent, is only
                        // printed.
                        mPhotoTempFile = new File(getActivity().getFileStreamPath(data.getStringExtra("imageName")).getAbsolutePath());

                        Uri uri = VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false);
                        if (mForWhat == FOR_WHAT_REPLACE) {

                            Bundle pars = new Bundle();
                            pars.putInt("forWhat", FOR_WHAT_REPLACE);
                            pars.putString("photoId", mStrPosition);
                            preparePhotoUpload(uri, pars);

                        } else if (mForWhat == FOR_WHAT_ADD) {
                            Bundle pars = new Bundle();
                            pars.putInt("forWhat", FOR_WHAT_ADD);
                            preparePhotoUpload(uri, pars);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }

        // super is called for every result, including non-OK ones and the early return path
        // skipped above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加照片
     */
    private void showAlertAdd(boolean isReplace) {
        // Only the profile owner gets the add menu.
        if (!mIsMe)
            return;

        // Adding is refused once the cache holds twelve or more photos, e.g. size 12 shows the
        // limit toast while size 11 still opens the menu; replacing skips the check.
        if (!isReplace && mBundlePhtots.size() > 11) {
            ToastUtil.showToast(getActivity(), null, R.string.max12picture);

            return;

        } else if (!isReplace)
            mForWhat = FOR_WHAT_ADD;
        else
            mForWhat = FOR_WHAT_REPLACE;

        List list = new ArrayList<String>();
        list.add("拍一张");
        list.add("从相册中选取");
        // Menu item 0 starts the camera and item 1 opens the album chooser.
        CihiButtomPopWindow cihiButtomPopWindow = new CihiButtomPopWindow(getActivity(), "", list,
                (which) -> {
                    //对应item的点击事件
                    switch (which) {
                        case 0:
                            //ps:跳转到拍摄页面之前应该先判断内存,存在显示拍摄页面，不存在显示对话框提示
                            if (PhoneInfoUtil.spaceAllowTakePicture()){
                                NewProfilePhotosFragmentPermissionsDispatcher.doCameraWithPermissionCheck(this);
                            } else {
                                ToastUtil.showToast(getActivity(), null, R.string.spacedeficiency);
                                return;
                            }

                            break;
                        case 1:
                            // The album path requires mounted external storage; otherwise only the
                            // no-SD-card toast is shown.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                if (mForWhat == FOR_WHAT_ADD) {
                                    // Example: with getPhotoCount() at 4, the chooser opens only while
                                    // myPhotosMax is below 8.
                                    if (ChoosedBitmap.myPhotosMax < (12 - getPhotoCount())) {
                                        Intent intent = new Intent(getActivity(), ImageChooserActivity.class);
                                        intent.putExtra("voiceText", 3);
                                        intent.putExtra("albumCount", getPhotoCount());
                                        startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
                                    } else {
                                        ToastUtil.showToast(getActivity(), null, R.string.max12picture);
                                    }
                                } else if (mForWhat == FOR_WHAT_REPLACE) {
                                    // A replace picks a single image, so "replace" is set and no
                                    // "albumCount" is passed.
                                    Intent intent = new Intent(getActivity(), ImageChooserActivity.class);
                                    intent.putExtra("voiceText", 3);
                                    intent.putExtra("replace",true);
                                    startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
                                }
                            } else {
                                ToastUtil.showToast(getActivity(), null, R.string.nosdcard);
                            }

                            break;
                    }
                    return;

                });
        // The popup is shown at the bottom, anchored to this fragment's root view.
        cihiButtomPopWindow.showBottom(parentView);
    }

    /**
     * 替换照片
     */
    private void showAlertChange(String strImageUrl) {

        // An empty value is ignored; otherwise it is stored before the menu opens so that both
        // replace and delete use it.
        if (StringUtil.isEmpty(strImageUrl)) {
            return;
        } else {
            mStrPosition = strImageUrl;

        }
        List list = new ArrayList<String>();
        list.add(getResources().getString(R.string.action_replace));
        list.add(getResources().getString(R.string.action_delete));
        CihiButtomPopWindow cihiButtomPopWindow = new CihiButtomPopWindow(getActivity(), "", list,
                (which) -> {
                    //对应item的点击事件
                    switch (which) {
                        case 0:
                            // Replace reuses the add menu with isReplace true, which sets mForWhat
                            // to FOR_WHAT_REPLACE.
                            showAlertAdd(true);
                            break;
                        case 1:
                            delPhoto();
                            break;
                    }
                    return;

                });
        cihiButtomPopWindow.showBottom(parentView);
    }

    /**
     * Handles the batch add request. Message 529 is posted only for a msg of "success", while
     * other replies, parse errors and failures post 548.
     */
    private HttpPostCallback uploadImageCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.optString("msg");
                String photoIds = jsonObject.optString("photoids");
                String addition = jsonObject.optString("addition");
                String status = jsonObject.optString("status");
                // photoids is a comma-separated string, e.g. "a,b" gives [a, b]; a missing key
                // gives "" and thus a one-item list [""].
                List<String> myList = Arrays.asList(photoIds.split(","));
                if (!StringUtil.isEmpty(msg)) {
                    if (msg.equals("success")) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("addition", addition);
                        bundle.putString("status", status);
                        bundle.putStringArrayList("photoids", new ArrayList<String>(myList));
                        message.setData(bundle);
                        message.what=Event.ADDPHOTOS;
                        if (myList != null) {
                            Log.d("#####","exce1111111111111111111111");
                            // The success message is posted only when returnedPaths holds names,
                            // because ADDPHOTOS pairs the ids with those names.
                            if (returnedPaths.size() > 0) {
                                Log.d("#####","exce2222222222222222222222");
                                getHandler().sendMessage(message);
                                Log.d("#####","exce3333333333333333333333");
                            }
                        }
                    } else {
                        getHandler().sendEmptyMessage(Event.UPLOAD_FAILED);
                    }

                } else {
                    getHandler().sendEmptyMessage(Event.UPLOAD_FAILED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getHandler().sendEmptyMessage(Event.UPLOAD_FAILED);
            }
        }

        @Override
        public void resultFailure() {
            getHandler().sendEmptyMessage(Event.UPLOAD_FAILED);
        }
    };

    /**
     * 删除照片
     */
    private void delPhoto() {
        if (StringUtil.isEmpty(mStrPosition)) {
            return;
        }
        // The dialog is dismissed in handlerPacketMsg when the resulting message arrives.
        mProgressDialog.showCihiDialog(getActivity());
        List<String> imgList = new ArrayList<String>();
        // 只删除1张图片，因为item的position这样传递过来的参数为一张图片地址
        imgList.add(mStrPosition);
        // The same uploadPhoto call as the batch add is used, here with a one-item list and its
        // flag set to true.
        ApiByHTTP.getInstance().uploadPhoto(new HttpPostCallback() {

            @Override
            public void resultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    String status = jsonObject.optString("status");
                    // optString returns "" for a missing key, so msg is never null here; a
                    // non-empty status also posts DELETE_FAILED, independently of msg.
                    if (msg.equals("success"))
                        getHandler().sendEmptyMessage(Event.DELPHOTO);
                    if (!StringUtil.isEmpty(status)) {
                        getHandler().sendEmptyMessage(Event.DELETE_FAILED);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getHandler().sendEmptyMessage(Event.DELETE_FAILED);
                }
            }

            @Override
            public void resultFailure() {
                getHandler().sendEmptyMessage(Event.DELETE_FAILED);
            }

        }, imgList, true);

    }

    /**
     * 换照片
     */

    private void replacePhoto(String photoId, String url) {
        // Updates both the adapter and the bundle returned by DatabaseUtil.getMyPhotos() with the
        // new url for that id.
        mPhotosAdapter.replace(photoId, url);
        DatabaseUtil.getMyPhotos().putString(photoId, url);
    }

    /**
     * 添加照片
     */

    private void addPhoto(String photoId, String url) {
        mPhotosAdapter.addImage(photoId, url);
    }

    /**
     * urls must hold at least as many entries as photoIds, or urls.get(i) throws.
     */
    private void addPhotos(List<String> photoIds, List<String> urls) {
        for (int i = 0; i < photoIds.size(); i++) {
            mPhotosAdapter.addImage(photoIds.get(i), urls.get(i));
        }
    }

    /**
     * @param photoPaths 待上传照片的本地路径
     */
    private void preparePhotosUpload(final List<String> photoPaths, Bundle pars) {
        // The listener returns false for every key, so Back is not consumed by it.
        mProgressDialog.showLongDialog(getActivity());
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                }
                return false;
            }
        });
        if (mImageUploader == null) {
            mImageUploader = new ImageUploader();
            mImageUploader.setOnUploadListener(new PhotoUploadListener());

        }

        // Each path is uploaded separately with the same pars Bundle, and PhotoUploadListener
        // counts the results to know when the batch is complete.
        for (int i = 0; i < photoPaths.size(); i++) {
            // Every upload goes under "develop/" followed by the logged-in user name.
            mImageUploader.upload(VersionControl.getInstance().getUriFromFile(new File(photoPaths.get(i)), false),
                    "develop/" + Api.getInstance().getUserName(), pars);

        }

    }

    private void preparePhotoUpload(Uri uri, Bundle pars) {
        mProgressDialog.showCihiDialog(getActivity());
        if (mImageUploader == null) {
            mImageUploader = new ImageUploader();
            mImageUploader.setOnUploadListener(new PhotoUploadListener());
        }
        mImageUploader.upload(uri, "develop/" + Api.getInstance().getUserName(), pars);
    }

    private class PhotoUploadListener implements Uploader.OnUploadListener {

        @Override
        public void onUploadSuccess(String imgName,
                                    Object extra) {

            // extra is the pars Bundle handed to ImageUploader.upload, which carries "forWhat"
            // and, for a replace, "photoId".
            Bundle bundle = (Bundle) extra;
            isChangeMyPhotos = true;
            int forWhat = bundle.getInt("forWhat");
            if (forWhat == FOR_WHAT_ADD) {
                // With several pending paths, the names are collected until their count matches,
                // e.g. three paths send one uploadPhoto after the third success; a camera add has
                // no pending paths and registers at once.
                if (ChoosedBitmap.myPhotosImgPaths.size() > 1) {
                    returnedPaths.add(imgName);
                    if (returnedPaths.size() == ChoosedBitmap.myPhotosImgPaths.size()) {

                        ApiByHTTP.getInstance().uploadPhoto(uploadImageCallback, returnedPaths, false);
                    }
                }else {
                    returnedPaths.add(imgName);
                    ApiByHTTP.getInstance().uploadPhoto(uploadImageCallback, returnedPaths, false);
                }


            } else if (forWhat == FOR_WHAT_REPLACE) {
                // The id and new name are saved in fields first, so the 530 handler can apply them
                // after the update request succeeds.
                replaceId = bundle.getString("photoId");
                replaceUrl = imgName;
                mProgressDialog.showCihiDialog(getActivity());
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("photoid", replaceId);
                paramsMap.put("url", replaceUrl);
                // The update request posts photoid and url to the photo update path; its reply
                // becomes a handler message.
                ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

                    @Override
                    public void resultSuccess(String result) {

                        String msg = null;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            msg = jsonObject.optString("msg");
                            // Only a msg of "success" posts 530. Any other msg posts 561.
                            if (!StringUtil.isEmpty(msg) && msg.equals("success")) {
                                getHandler().sendEmptyMessage(530);
                            } else {
                                getHandler().sendEmptyMessage(Event.UPDATE_FAILED);
                            }
                        } catch (JSONException e) {
                            getHandler().sendEmptyMessage(Event.UPDATE_FAILED);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void resultFailure() {
                        getHandler().sendEmptyMessage(Event.UPDATE_FAILED);
                    }
                }, "/cihimobile/photo1_5_7/update/", paramsMap, "POST", false);


            }
        }

        @Override
        public void onUploadFailed(Object extra) {
            // A failed upload dismisses the dialog, shows the failure toast and clears both
            // pending lists.
            mProgressDialog.dismissCihiDialog(getActivity());

            ToastUtil.showToast(getActivity(), null, R.string.uploadpicturefail);

            clearTempImages();

        }
    }

    /**
     * 网络请求操作完成后清空相关数据
     */
    private void clearTempImages() {

        // Clearing ChoosedBitmap.myPhotosImgPaths stops onResume from uploading the same paths
        // again.
        returnedPaths.clear();
        ChoosedBitmap.myPhotosImgPaths.clear();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftButton) {
            // The result is set before finish so the calling activity receives RESULT_OK; the
            // pending lists are also cleared on leaving.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            clearTempImages();
            getActivity().overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        }
    }
    @NeedsPermission({ "android.permission.CAMERA","android.permission.RECORD_AUDIO" })
    void doCamera(){
        // Both free disk space and available memory must exceed 2048 to open the camera; e.g. disk
        // 1000 with memory 5000 shows the low-space toast, while disk 0 shows the no-SD-card
        // toast.
        long avaliableSpaceRom = FileUtils.getFreeDiskSpace();
        long avaliableSpaceRam = FileUtils.getAvailMemory(Objects.requireNonNull(getActivity()));
        if (avaliableSpaceRom > 2048L && avaliableSpaceRam > 2048L) {
            Intent intent = new Intent(getActivity(), com.cynorio.ui.activity.profile.TakeBeautyPictureActivity.class);

            // The camera activity is given a fixed file name and the "fromPhotos" flag, and its
            // result arrives as REQUEST_CODE_CAMERA_CAPTURE.
            intent.putExtra("FILENAME", "camera_temp.jpg");
            intent.putExtra("fromPhotos", true);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE);

        } else if (avaliableSpaceRom > 0) {
            ToastUtil.showToast(getActivity(), null, R.string.spacedeficiency);
            return;
        } else {
            ToastUtil.showToast(getActivity(), null, R.string.nosdcard);
            return;
        }
    }

    @OnShowRationale({ "android.permission.CAMERA","android.permission.RECORD_AUDIO"})
    void doCameraShow(PermissionRequest request){
        // No explanation is shown; the rationale step goes straight on to the system permission
        // request.
        request.proceed();
    }

    @OnNeverAskAgain({ "android.permission.CAMERA","android.permission.RECORD_AUDIO" })
    void doCameraNeverAsk(){
        // Shown when the permissions are denied with "don't ask again", telling the user to enable
        // camera and recording in the app's settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(getActivity(), "当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher must receive every permission result, or doCamera would never run after
        // the user grants access.
        NewProfilePhotosFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
