/*
 * Preview-and-publish screen for a new post that holds either several images or one video, plus
 * text with inline emoji. onCreate calls initView, initClick, initEmoji, initAppealWarning and
 * initData in that order. initView restores any saved draft, reads the shared ImageSelectUrl
 * selection or the intent's MediaInfo, and picks the mode; initData then sizes the counter from
 * the text initView may have restored. The single AppealParams object collects the video path and
 * thumbnail during setup, and the content, type and urls when the user publishes or saves a draft.
 * Publishing hands the params to SPUtil and SendBroadcast; backing out offers to store them as a
 * draft, which initView reads on the next launch.
 */
package com.cynorio.ui.activity.broadcast.newway;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.AppealExpressionAdapter;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.SimpleAnimationListener;
import com.cynorio.common.TextWatcherAdapter;
import com.cynorio.entity.AppealParams;
import com.cynorio.entity.MediaInfo;
import com.cynorio.event.LocalBroadcastInfoEvent;
import com.cynorio.event.MoveToNearBroadcastEvent;
import com.cynorio.event.SiBoScreenRecordShareEvent;
import com.cynorio.instance.RecordServiceUtil;
import com.cynorio.ui.activity.broadcast.SendBroadcast;
import com.cynorio.ui.base.AppManager;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.ComplexPhotosLayout;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.face.FaceUtil;
import com.cynorio.util.imageselect.ImageSelectUrl;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.BitmapUtil;
import com.waynell.videolist.Size;
import com.waynell.videolist.widget.TextureVideoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发布新的帖子的预览页面
 */
@ContentView(R.layout.releasepreviewlayout)
public class ReleasePreviewActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.root)
    RelativeLayout root;
    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;
    @ViewInject(R.id.video_img)
    SimpleDraweeView imageView;
    @ViewInject(R.id.imgbtn)
    ImageButton imgbtn;
    @ViewInject(R.id.layoutPhoto)
    View layoutPhoto;
    @ViewInject(R.id.edit)
    EditText etContent;
    @ViewInject(R.id.scroll)
    ScrollView scroll;
    @ViewInject(R.id.tvCount)
    TextView tvCount;
    @ViewInject(R.id.video_view)
    TextureVideoView videoView;
    @ViewInject(R.id.cbSwitchEmoji)
    private CheckBox cbSwitchEmoji;
    /**
     * Publish button inflated from release_right_btn and loaded into the top bar; it and
     * btnFinishEmoji both reach the publish path in onClick.
     */
    private Button topBarRight;
    private Button btnFinishEmoji;
    private ViewGroup layoutEmoji;
    /**
     * Intent extras; when present they may carry a MediaInfo under "extra_media_object", which
     * drives the MediaInfo video branch of initView.
     */
    private Bundle videoBundle;
    /**
     * Original local image paths in selection order; publishing and draft saving store them as the
     * post's urls, and onClick checks that each file still exists.
     */
    private List<String> urls = new ArrayList<>();//图片地址
    /**
     * The same images as urls at the same indexes, renamed to carry index, width and height (see
     * initView); sent as urlsWithInfo and given to ComplexPhotosLayout for layout.
     */
    private List<String> showUrls = new ArrayList<>();//图片地址

    /**
     * Local mode codes; prepareSendAppeal and storeUnpublishedBroadcast map them to the
     * AppealParams type strings "3" (images) and "5" (video), the same strings initView switches
     * on when restoring a draft.
     */
    private static final int RELEASE_IMAGE_TYPE = 1;
    private static final int RELEASE_VIDEO_TYPE = 2;

    /**
     * Starts at 0. initView sets it from the intent, defaulting to RELEASE_VIDEO_TYPE, and the
     * matching media branch then overwrites it.
     */
    private int type = 0;
    /**
     * One instance per screen; initView fills in the video path and thumbnail, and
     * prepareSendAppeal or storeUnpublishedBroadcast add content and type before handing it to
     * SPUtil.
     */
    private AppealParams params = new AppealParams();
    /**
     * Loaded in initData from SPUtil and 0 until then; the length watcher and the presenter's
     * pre-send check both compare against it.
     */
    private int MAX_TEXT_LENGTH;//最大字符数量
    /**
     * Last text accepted by the length watcher; the watcher restores it when an edit pushes past
     * MAX_TEXT_LENGTH. The publish, draft and back paths overwrite it with the trimmed content.
     */
    private String textContent = "";

    /**
     * Maps an emoji group name to a Bundle holding its "row" and "column" counts; filled in
     * initEmoji and read by ExpressionTab.createTabContent when a tab's content is built.
     */
    private Map<String, Bundle> expressionInfos = new HashMap<>();
    /**
     * Static, so it is shared across instances of this activity; the emoji click handler indexes
     * it by a cell's faceIndex tag and ignores clicks while it is null.
     */
    private static String[] faceSymbols;
    private View layoutCloseWarning;
    /**
     * Stays null unless initAppealWarning shows the first-use banner; onExit checks it for null
     * before using it.
     */
    private ViewGroup layoutWarning = null;

    /**
     * Set from the intent extras; when non-null, its file path takes precedence over params' local
     * path for playback, validation and saving.
     */
    private MediaInfo mediaInfo;

    private ReleasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        setChat(true);
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; every init step below dereferences them, so this must run
        // first.
        ViewUtils.inject(this);
        presenter = new ReleasePresenter(this);
        // When the base reports an action bar height, root is pulled up by that amount through a
        // negative top margin, e.g. a 168 px bar gives topMargin -168. The cast requires root's
        // layout params to be FrameLayout.LayoutParams.
        if (getActionBarHeight() != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
            lp.topMargin = -getActionBarHeight();
            root.setLayoutParams(lp);
            root.requestLayout();
        }
        // initView sets type, media and any restored text. initClick then wires listeners onto the
        // views initView configured, and initData reads the current text for the counter.
        initView();
        initClick();
        initEmoji();
        initAppealWarning();
        initData();
    }

    /**
     * 初始化从缓存中读取出来的数据
     */
    @Override
    protected void initView() {
        // Extras may be null when the screen opens without a bundle; mediaInfo then stays null and
        // the MediaInfo branch below is not taken.
        videoBundle = getIntent().getExtras();
        if (videoBundle != null) {
            mediaInfo = videoBundle.getParcelable("extra_media_object");
        }

        // Defaults to RELEASE_VIDEO_TYPE when the extra is absent; the media branches below
        // overwrite it.
        type = getIntent().getIntExtra("type", RELEASE_VIDEO_TYPE);
        //是不是创建内录功能
        if (TextUtils.equals(getIntent().getStringExtra("screenRecord"), "screenRecord")) {
            // For the screen-record flow the text comes from RecordServiceUtil; a draft with
            // content, restored below, replaces it.
            etContent.setText(RecordServiceUtil.getRecordText());
        }
        btnFinishEmoji = (Button) findViewById(R.id.btnFinishEmoji);
        layoutEmoji = (ViewGroup) findViewById(R.id.layoutEmoji);
        // The emoji panel starts hidden; the checkbox, scroll and text-box listeners in initClick
        // show and hide it.
        layoutEmoji.setVisibility(View.GONE);

        View rightViewRelease = LayoutInflater.from(this).inflate(R.layout.release_right_btn,
                null);
        topBarRight = (Button) rightViewRelease.findViewById(R.id.topBarRight);
        topBar.hideBottomLine();
        topBar.reLoadRightView(rightViewRelease);
        AppealParams preParams = SPUtil.getInstance().getSavedAppealParams(); // 获取之前保存的动态信息，如果没有则为空
        if (preParams != null) {
            switch (preParams.getType()) {
                // Draft image paths are pushed back into the shared ImageSelectUrl selection only
                // when the file still exists, so the image-mode branch below rebuilds from the
                // surviving paths and silently drops missing ones.
                case "3": // 获取多张图片的动态时，将SPUtil保存的本地图片路径放入ImageSelectUrl中
                    if (!ArrayUtils.isEmpty(preParams.getUrls())) {
                        for (String url : preParams.getUrls()) {
                            File file = new File(url);
                            if (file.exists()) {
                                ImageSelectUrl.getInstance().addSelectUrl(url);
                            }
                        }
                    }
                    break;
                case "5": // 获取视频动态时，将视频缩略图和视频路径保存到参数上下文中
                    // If the draft's video file still exists, its path is restored at once. The
                    // first-frame thumbnail is computed in a task posted to getHandler(), so it
                    // runs after this method instead of inside it.
                    String lastPath = preParams.getVideoUrl();
                    if (!TextUtils.isEmpty(lastPath) && new File(lastPath).exists()) {
                        params.setVideoLocalPath(lastPath);
                        getHandler().post(() -> params.setVideoThumbnail(BitmapUtil.bitmapToByte(BitmapUtil.getFirstFrame(lastPath))));
                    }
                    break;
                default:
                    break;
            }
            // 视频或多图的动态，都将文本内容显示在预览页面
            if (!StringUtil.isEmpty(preParams.getContent())) {
                // Restored text goes through setTextKeepEmoji and the cursor is moved to the end.
                // The length watcher is registered later in initClick, so this text is not trimmed
                // here.
                FaceConvertUtil.setTextKeepEmoji(etContent, preParams.getContent());
                etContent.setSelection(etContent.getText().length());
            }
        }
        // isVideo marks that a single selected .mp4 or .MP4 file was taken as a video, which keeps
        // the image-mode branch from treating that file as a photo.
        boolean isVideo = false;
        if (!ArrayUtils.isEmpty(ImageSelectUrl.getInstance().getSelectUrls())
                && ImageSelectUrl.getInstance().getSelectUrls().size() == 1) {
            // 发送多图文章时,选择路径为视频
            String showPath = ImageSelectUrl.getInstance().getSelectUrls().get(0);
            if (!TextUtils.isEmpty(showPath) && showPath.endsWith(".mp4") || showPath.endsWith(".MP4")) {
                File mediaFile = new File(showPath);
                // The file must exist and must yield a thumbnail bitmap; otherwise a toast is
                // shown and the screen finishes, returning before any layout work.
                Bitmap bitmap = presenter.getVideoThumbnail(showPath);
                if (!mediaFile.exists() || bitmap == null) {
                    ToastUtil.show("视频无效，请重新选择");
                    finish();
                    return;
                }
                params.setVideoLocalPath(showPath).setVideoThumbnail(BitmapUtil.bitmapToByte(bitmap));
                isVideo = true;
            }
        }
        // 多图模式
        if (!isVideo && !ArrayUtils.isEmpty(ImageSelectUrl.getInstance().getSelectUrls())) {
            // 发送多张图片时
            type = RELEASE_IMAGE_TYPE;
            // Image mode: the selection is copied into urls, and a ViewStub is looked up by a name
            // built from the count, e.g. 3 images look up "viewStub3". If no stub is found, the
            // existing layoutPhoto view is used.
            for (String url : ImageSelectUrl.getInstance().getSelectUrls()) {
                urls.add(url);
            }
            // 发送照片数量
            int size = urls.size();
            //动态布局调入动态布局文件
            ViewStub viewStub = findViewById(
                    getResources().getIdentifier("viewStub" + size, "id", getPackageName()));
            layoutPhoto = viewStub != null ? viewStub.inflate() : findViewById(R.id.layoutPhoto);
            for (int i = 0; i < size; i++) {
                String path = urls.get(i);
                // Each image is decoded in full only to read its size, then recycled right after
                // the width and height are taken.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                int orientation = ImageUtil.getImageAngle(path);
                int width;
                int height;
                // 判断图片的旋转角度，若不是0度或180度，则宽高对调
                if (orientation == 0 || orientation == 180) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                } else {
                    width = bitmap.getHeight();
                    height = bitmap.getWidth();
                }
                bitmap.recycle();


                //多张时处理前面的
                int dot = path.lastIndexOf(".");
                // If the last "." is not after the last "/", the file name has no extension, so
                // dot moves to the end, e.g. "/a.b/photo" keeps an empty suffix instead of cutting
                // at the folder's dot.
                if (dot <= path.lastIndexOf("/")) {
                    dot = path.length();
                }
                // Every underscore is stripped from the part before the extension, then index,
                // width, height and a fixed tag are appended with "_" separators. E.g.
                // "/pics/my_img.jpg" as image 0 at 800x600 becomes
                // "/pics/myimg_0_800_600_hailiao600.jpg".
                String showPath = path.substring(0, dot).replaceAll("_", "")
                        + "_" + i + "_" + width
                        + "_" + height
                        + "_" + "hailiao600"
                        + path.substring(dot, path.length());
                showUrls.add(showPath);
            }
            // The inflated layout must contain R.id.complexPhotos. It receives the size-tagged
            // showUrls, while the presenter binds the raw urls to the photo views it finds for
            // this count.
            ComplexPhotosLayout layout = layoutPhoto.findViewById(R.id.complexPhotos);
            layout.setPhotos(showUrls);
            //将子View绑定到数据中
            presenter.bindPhotosView(urls, presenter.findPhotoViews(layoutPhoto, size));
        } else if (!TextUtils.isEmpty(params.getVideoLocalPath())) {
            // The video path here comes from the draft or from the single .mp4 selection. The
            // first frame sets the preview height so the screen width is filled at the frame's
            // aspect ratio, e.g. a 720x1280 frame on a 1080 px wide screen gives 1280/720*1080 =
            // 1920.
            type = RELEASE_VIDEO_TYPE;
            String lastPath = params.getVideoLocalPath();
            Bitmap bitmap = BitmapUtil.getFirstFrame(lastPath);
            float bitmapHeight = (float) bitmap.getHeight();
            float bitmapWidth = (float) bitmap.getWidth();
            int width = DisplayUtil.getWidth();
            int height = (int) ((bitmapHeight / bitmapWidth) * width);
            imageView.setImageBitmap(bitmap);
            imageView.getLayoutParams().height = height;
            imageView.requestLayout();
            videoView.getLayoutParams().height = height;
            videoView.requestLayout();

            videoView.setVisibility(View.VISIBLE);
            imgbtn.setVisibility(View.GONE);
            params.setVideoThumbnail(BitmapUtil.bitmapToByte(bitmap));
            // Playback is prepared with looping on, but the onPrepared callback turns looping off
            // again; unlike the MediaInfo branch, start is not called here.
            videoView.setVideoPath(params.getVideoLocalPath());
            videoView.setLoop(true);
            videoView.unMute();
        } else if (videoBundle != null && type == RELEASE_VIDEO_TYPE) {
            // Reached when there is neither an image selection nor a params video path. The posted
            // task fills the thumbnail, preferring the MediaInfo's own bitmap over a first-frame
            // grab, and sets the path, but only if no local path was set in the meantime.
            type = RELEASE_VIDEO_TYPE;
            getHandler().post(() -> {
                if (TextUtils.isEmpty(params.getVideoLocalPath())) {
                    if (mediaInfo.getThumbBitmap() != null) {
                        params.setVideoThumbnail(BitmapUtil.bitmapToByte(mediaInfo.getThumbBitmap()));
                    } else {
                        Bitmap firstFrame = BitmapUtil.getFirstFrame(mediaInfo.getFilePath());
                        params.setVideoThumbnail(BitmapUtil.bitmapToByte(firstFrame));
                    }
                    params.setVideoLocalPath(mediaInfo.getFilePath());
                }
            });
            imageView.setImageBitmap(BitmapUtil.getFirstFrame(mediaInfo.getFilePath()));
            // Preview height is the screen height scaled by (screen width minus 20 dp) / screen
            // width, e.g. a 1920 px high, 1080 px wide screen with a 60 px margin gives
            // 1920*1020/1080 = 1813 after integer division.
            imageView.getLayoutParams().height = DisplayUtil.getHeight()
                    * (DisplayUtil.getWidth() - DisplayUtil.dip2px(20)) / DisplayUtil.getWidth();
            imageView.requestLayout();
            videoView.getLayoutParams().height = DisplayUtil.getHeight()
                    * (DisplayUtil.getWidth() - DisplayUtil.dip2px(20)) / DisplayUtil.getWidth();
            videoView.requestLayout();
            imgbtn.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(mediaInfo.getFilePath());
            videoView.setLoop(true);
            videoView.unMute();
            // This branch starts playback straight away, unlike the other video branches.
            videoView.start();
        } else if (!TextUtils.isEmpty(params.getVideoLocalPath())) {
            type = RELEASE_VIDEO_TYPE;
            String lastPath = params.getVideoLocalPath();
            Bitmap bitmap = BitmapUtil.getFirstFrame(lastPath);
            int height = (int) ((1.0f * bitmap.getHeight() / bitmap.getWidth()) * DisplayUtil.getWidth());
            imageView.setImageBitmap(bitmap);
            imageView.getLayoutParams().height = height;
            imageView.requestLayout();
            videoView.getLayoutParams().height = height;
            videoView.requestLayout();

            videoView.setVisibility(View.VISIBLE);
            imgbtn.setVisibility(View.GONE);
            params.setVideoThumbnail(BitmapUtil.bitmapToByte(bitmap));
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            videoView.setVideoPath(params.getVideoLocalPath());
            videoView.setLoop(true);
            videoView.unMute();
        } else {
            // With no usable media, after a one-second delay the user is told the post has
            // expired, the saved draft is deleted and the screen finishes with RESULT_CANCELED.
            topBar.postDelayed(() -> {
                ToastUtil.show("广播已失效，请重新发布");
                SPUtil.getInstance().delSavedAppealParams();
                setResult(RESULT_CANCELED);
                finish();
            }, 1000);
        }
    }

    @Override
    protected void initData() {
        // The limit arrives as a string from SPUtil; Integer.parseInt throws NumberFormatException
        // for a non-numeric value. The counter shows current length over the limit, e.g. "12/140".
        MAX_TEXT_LENGTH = Integer.parseInt(SPUtil.getInstance().getValidAppealNums());
        textContent = etContent.getText().toString();
        tvCount.setText(etContent.getText().toString().length() + "/" + MAX_TEXT_LENGTH);
    }

    // 按视频尺寸缩放画面以铺满控件
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // A zero dimension would divide by zero below, so nothing is done until the player reports
        // a real size.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Size viewSize = new Size(videoView.getWidth(), videoView.getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        Matrix matrix = new Matrix();
        // The frame is drawn stretched to the view, so each axis is rescaled to the larger of the
        // two fit ratios, about the view centre, to fill the view at the video's own aspect ratio
        // with cropping. E.g. a 1080x600 view and 1920x1080 video give scaleX 0.5625 and scaleY
        // 0.5556, so the matrix scales x by 1 and y by about 1.0125.
        float scaleX = (float) viewSize.getWidth() / videoSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / videoSize.getHeight();
        float maxScale = Math.max(scaleX, scaleY);
        matrix.setScale(maxScale / scaleX, maxScale / scaleY,
                viewSize.getWidth() / 2.0f, viewSize.getHeight() / 2.0f);
        videoView.setTransform(matrix);
    }

    private void initClick() {
        // The inflated publish button and the bar's own right and left buttons all share this
        // activity's onClick, which dispatches on view id.
        topBarRight.setOnClickListener(this);
        topBar.getRightButton().setOnClickListener(this);
        topBar.getLeftButton().setOnClickListener(this);
        btnFinishEmoji.setOnClickListener(this);
        imgbtn.setOnClickListener(this);

        cbSwitchEmoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                // The CheckBox has already toggled by the time this runs. Unchecked means return
                // to the keyboard and hide the panel; checked means hide the keyboard and show the
                // panel 200 ms later, so it appears after the keyboard is gone.
                if (!cbSwitchEmoji.isChecked()) {
                    etContent.requestFocus();
                    etContent.setSelection(etContent.getText().length());
                    IMEUtil.showSoftKeyboard(etContent);
                    cbSwitchEmoji.setChecked(false);
                    layoutEmoji.setVisibility(View.GONE);
                } else {
                    cbSwitchEmoji.requestFocus();
                    IMEUtil.hideSoftKeyboard(cbSwitchEmoji);
                    cbSwitchEmoji.setChecked(true);
                    getHandler().postDelayed(() -> layoutEmoji.setVisibility(View.VISIBLE), 200);
                }
            }
        });


        // Touching the scroll area dismisses both keyboard and panel; returning false lets the
        // ScrollView still handle the touch.
        scroll.setOnTouchListener((v, event) -> {
            IMEUtil.hideSoftKeyboard(etContent);
            cbSwitchEmoji.setChecked(false);
            layoutEmoji.setVisibility(View.GONE);
            return false;
        });

        // Tapping the text box brings the keyboard back, closes the emoji panel and unchecks the
        // toggle so the two stay in step.
        etContent.setOnClickListener(v -> {
            etContent.requestFocus();
            IMEUtil.showSoftKeyboard(etContent);
            cbSwitchEmoji.setChecked(false);
            layoutEmoji.setVisibility(View.GONE);
        });


        //把需要显示的字符数量展示到预览页
        etContent.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An over-limit edit is undone by restoring the last accepted text, or, if none
                // was recorded, by cutting to MAX_TEXT_LENGTH. The setText re-enters this watcher,
                // whose nested call sees a valid length and simply records it. E.g. with limit
                // 140, a paste that turns 138 characters into 150 restores the 138.
                if (!StringUtil.isEmpty(etContent.getText().toString())
                        && etContent.getText().toString().length() > MAX_TEXT_LENGTH) {
                    //找回原来的文字内容
                    if (!StringUtil.isEmpty(textContent)
                            && textContent.length() > 0) {
                        etContent.setText(textContent);
                    } else {
                        etContent.setText(etContent.getText().toString().substring(0, MAX_TEXT_LENGTH));
                    }
                    etContent.setSelection(etContent.getText().toString().length());//設置光標位置
                    ToastUtil.show("不能超过" + MAX_TEXT_LENGTH + "个字");
                }
                //临时记录文字内容
                textContent = etContent.getText().toString();
                tvCount.setText(textContent.length() + "/" + MAX_TEXT_LENGTH);
            }
        });

        //监听删除按钮点击后删除一个表情的事件
        etContent.setOnKeyListener((v, keyCode, event) -> {
            // A delete-key press with the cursor past position 0 passes the text before the cursor
            // to FaceUtil.delLastFace and rejoins it with the tail. Returning true stops the
            // EditText from also deleting a character; at position 0 the event passes through.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                int i = etContent.getSelectionEnd();// 取光标位置
                if (i > 0) {
                    int content_length = etContent.getText().
                            toString().length();
                    String temp = etContent.getText().toString().substring(i, content_length);
                    String temp2 = etContent.getText().toString().substring(0, i);
                    temp2 = FaceUtil.delLastFace(temp2);
                    FaceConvertUtil.setTextKeepEmoji(etContent, temp2 + temp);
                    etContent.setSelection(temp2.length());// 移动光标位置
                    return true;
                }
            }
            return false;
        });

        // Preparing turns looping off so playback runs once. Completion stops the view and shows
        // the play button, and size changes rescale the frame through scaleVideoSize.
        videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setLoop(false);
                videoView.unMute();
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("yyt", "onCompletion");
                videoView.stop();
                imgbtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.d("yyt", "onBufferingUpdate");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Log.d("yyt", "onVideoSizeChanged");
                scaleVideoSize(width, height);
            }
        });

    }

    private void initAppealWarning() {
        // The banner shows while the "firstuse" preference is absent or true; closing it writes
        // false, so later launches skip this whole block.
        if (SPUtil.getInstance().getBoolPreferences("firstuse", true)) {
            layoutWarning = (ViewGroup) findViewById(R.id.layoutWarning);
            layoutCloseWarning = findViewById(R.id.layoutCloseWarning);

            // Slides from one own-height above its place (-1) down to its place over 800 ms with a
            // slight overshoot; fillAfter holds the end position, and the dim backdrop is applied
            // only once the slide has finished.
            final TranslateAnimation animDown = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            animDown.setDuration(800);
            animDown.setInterpolator(new OvershootInterpolator(1.2f));
            animDown.setFillAfter(true);
            animDown.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutWarning.setBackgroundColor(0x66000000);
                }
            });

            // Slides back up one own-height in 500 ms, then the overlay is set GONE so it no
            // longer takes space or touches.
            final TranslateAnimation animUp = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1);
            animUp.setDuration(500);
            animUp.setFillAfter(true);
            animUp.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutWarning.setVisibility(View.GONE);
                }
            });

            // The close handler records the flag, disables further clicks on itself and clears the
            // backdrop as the slide-up starts.
            layoutCloseWarning.setOnClickListener(v -> {
                SPUtil.getInstance().setBoolPreferences("firstuse", false);
                layoutWarning.startAnimation(animUp);
                layoutCloseWarning.setClickable(false);
                layoutWarning.setBackgroundColor(0x00000000);

            });

            etContent.requestFocus();
            layoutWarning.setVisibility(View.VISIBLE);
            layoutWarning.startAnimation(animDown);
        }

    }

    /**
     * 加载表情
     */
    private void initEmoji() {
        // A TabHost that is not hosted by a TabActivity needs setup() before tabs are added.
        TabHost tabhost = (TabHost) findViewById(R.id.expressiontab);
        tabhost.setup();
        ExpressionTab expressionTab = new ExpressionTab(this);

        Resources res = getResources();
        // groups, icons, rows and columns are parallel resource arrays read at the same index i.
        // Only the "default" group gets a tab, and its grid size is stored under the group name,
        // which ExpressionTab looks up through the tab tag.
        faceSymbols = FaceUtil.getFaceSymbols();
        String groups[] = res.getStringArray(R.array.face_groups);
        TypedArray icons = res.obtainTypedArray(R.array.face_group_icons);
        int[] rows = res.getIntArray(R.array.face_group_rows);
        int[] columns = res.getIntArray(R.array.face_group_columns);
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (!TextUtils.equals(group, "default")) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("row", rows[i]);
            bundle.putInt("column", columns[i]);
            expressionInfos.put(group, bundle);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_face_group_indicator, null);
            ImageView imageIndicator = (ImageView) view.findViewById(R.id.ivIndicator);
            imageIndicator.setImageDrawable(icons.getDrawable(i));
            tabhost.addTab(tabhost.newTabSpec(group)
                    .setIndicator(view)
                    .setContent(expressionTab));
        }
        // The TypedArray is read only inside the loop, so it is recycled once the tabs are added.
        icons.recycle();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.imgbtn:
                // The play button replays from the MediaInfo path when there is one, else from the
                // params path, playing once without looping.
                imgbtn.setVisibility(View.GONE);
                if (mediaInfo != null) {
                    videoView.setVideoPath(mediaInfo.getFilePath());
                } else if (!TextUtils.isEmpty(params.getVideoLocalPath())) {
                    videoView.setVideoPath(params.getVideoLocalPath());
                }
                videoView.setLoop(false);
                videoView.unMute();
                videoView.start();
                break;
            case R.id.btnFinishEmoji:
            case R.id.topBarRight:
                // Clicks within 1000 ms of the previous one are ignored, and tourists are sent to
                // log in instead of publishing.
                IMEUtil.hideIME(view);
                if (CommonUtils.isFastDoubleClick(1000L)) {
                    return;
                }
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(this);
                    break;
                }
                // Before sending, every image file must still exist in image mode, as must the
                // chosen video file in video mode; a missing file shows a toast and stops the
                // publish.
                switch (type) {
                    case RELEASE_IMAGE_TYPE: // 验证多张图片路径是否有效
                        for (String url : urls) {//图片路径-原始路径
                            File imageFile = new File(url);
                            if (!imageFile.exists()) {
                                ToastUtil.show("图片不存在");
                                return;
                            }
                        }
                        break;
                    case RELEASE_VIDEO_TYPE: // 验证视频本地路径是否有效
                        String path;
                        if (mediaInfo == null) {//视频路径，如果为空那么路径是params
                            path = params.getVideoLocalPath();
                        } else {
                            path = mediaInfo.getFilePath();
                        }
                        if (!new File(path).exists()) {
                            ToastUtil.show("视频不存在");
                            return;
                        }
                        break;
                }

                prepareSendAppeal(); //准备发送广播
                break;
            case R.id.leftButton:
                //把软键盘隐藏掉
                IMEUtil.hideSoftKeyboard(etContent);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 准备发送广播
     */
    private void prepareSendAppeal() {
        // The trimmed text has emoji converted to their string form, and the empty check runs on
        // this converted text.
        String content = etContent.getText().toString().trim();
        content = FaceConvertUtil.replaceEmoji2Str(content);
        textContent = content;
        if (TextUtils.isEmpty(textContent)) {
            ToastUtil.show("说两句呗~~");
            return;
        }

        // Params are filled and sent only when the presenter accepts the text against
        // MAX_TEXT_LENGTH. Each send gets a fresh random UUID, and the location is fixed to the
        // "don't show" value.
        if (presenter.invalidateBeforeSendAppeal(MAX_TEXT_LENGTH, textContent)) {
            params.setAppealId(UUID.randomUUID().toString());
            params.setContent(textContent);    // 将文本内容保存到参数上下文中
            params.setLocation("不显示");
            // Image posts carry both the raw and the size-tagged url lists. Video posts clear the
            // thumbnail url and take the video path from MediaInfo first, else from params.
            switch (type) {
                case RELEASE_IMAGE_TYPE:

                    params.setType("3");
                    params.setUrls(urls); // 将多张图片地址保存到参数上下文中
                    params.setUrlsWithInfo(showUrls); // 将多张图片地址+尺寸保存到参数上下文中
                    break;
                case RELEASE_VIDEO_TYPE:
                    params.setType("5");
                    params.setVideoThumbnailUrl("");
                    if (mediaInfo != null) {
                        params.setVideoUrl(mediaInfo.getFilePath());
                    } else {
                        params.setVideoUrl(params.getVideoLocalPath());
                    }
                    break;
            }
            // Any saved draft is removed before the new params are stored for sending, so the next
            // launch of this screen does not restore the post just published.
            if (SPUtil.getInstance().getSavedAppealParams() != null) {
                SPUtil.getInstance().delSavedAppealParams();
            }
            SPUtil.getInstance().setAppealParams(params);
            EventBus.getDefault().post(new LocalBroadcastInfoEvent());
            // Unless the params mark an immutable topic, the app returns to the main screen and
            // MoveToNearBroadcastEvent is posted before SendBroadcast.doSend; the screen then
            // finishes with RESULT_OK.
            if (!params.isImmutableTopic()) {
                AppManager.getAppManager().finishToMain();
                EventBus.getDefault().post(new MoveToNearBroadcastEvent());
            }
            SendBroadcast.getInstance().doSend();
            setResult(RESULT_OK);
            this.finish();

        }
    }

    /**
     * 保存草稿（保存到广播草稿箱后退出页面）
     */
    public void storeUnpublishedBroadcast() {
        // Unlike publishing, saving a draft skips the empty-text and length checks and the UUID,
        // and stores only the raw image urls, not showUrls.
        String content = etContent.getText().toString().trim();
        content = FaceConvertUtil.replaceEmoji2Str(content);
        textContent = content;

        params.setContent(textContent);    // 将文本内容保存到参数上下文中
        switch (type) {
            case RELEASE_IMAGE_TYPE:
                params.setType("3");
                params.setUrls(urls); // 将多张图片地址保存到参数上下文中
                break;
            case RELEASE_VIDEO_TYPE:
                params.setType("5");
                params.setVideoThumbnailUrl("");
                if (mediaInfo != null) {
                    params.setVideoUrl(mediaInfo.getFilePath());
                } else if (!TextUtils.isEmpty(params.getVideoLocalPath())) {
                    params.setVideoUrl(params.getVideoLocalPath());
                }
                break;
        }
        // The draft is written through saveAppealParams, then onExit(true) finishes the screen
        // with result code 13.
        SPUtil.getInstance().saveAppealParams(params);
        onExit(true);
    }

    public void onExit(boolean saved) {
        // While the first-use banner is visible, the call only triggers its close handler and
        // returns, so the screen stays open.
        if (layoutWarning != null && layoutWarning.getVisibility() == View.VISIBLE) {
            layoutCloseWarning.performClick();
            return;
        }
        IMEUtil.hideSoftKeyboard(etContent);//强制隐藏输入法
        if (saved) {
            // 13 marks a saved draft, distinct from RESULT_OK for a published post and
            // RESULT_CANCELED for a discard.
            setResult(13);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();

    }

    private void deleteEmoji() {
        // Same steps as the delete-key listener, used by the emoji panel's "del" cell:
        // FaceUtil.delLastFace trims the text before the cursor, the tail is rejoined and the
        // cursor is put at the join. Nothing happens at position 0.
        int i = etContent.getSelectionEnd();
        if (i > 0) {
            int content_length = etContent.getText().
                    toString().length();
            String temp = etContent.getText().toString().substring(i, content_length);
            String temp2 = etContent.getText().toString().substring(0, i);
            temp2 = FaceUtil.delLastFace(temp2);
            FaceConvertUtil.setTextKeepEmoji(etContent, temp2 + temp);
            etContent.setSelection(temp2.length());
        }
    }

    /**
     * TabHost asks this factory for each tab's content by tag; it builds a ViewPager of emoji
     * grids from the asset folder faces/<tag>, with a row of page dots beneath it.
     */
    private class ExpressionTab implements TabHost.TabContentFactory {

        private Context context;

        ExpressionTab(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public View createTabContent(String tag) {
            // The tag must be a key initEmoji put into expressionInfos; rows times columns gives
            // the number of cells on one page.
            Bundle bundle = expressionInfos.get(tag);
            int rows = bundle.getInt("row");
            int columns = bundle.getInt("column");
            int pageChildCount = columns * rows;

            Resources res = getResources();
            AssetManager am = res.getAssets();
            String basePath = "faces" + "/" + tag;
            LinearLayout layout = new LinearLayout(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);
            layout.setPadding(0, DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10));
            layout.setBackgroundColor(0xFFFFFFFF);
            layout.setOrientation(LinearLayout.VERTICAL);
            try {
                LinearLayout indicatorLayout = new LinearLayout(context);
                indicatorLayout.setLayoutParams(lp);
                indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
                indicatorLayout.setGravity(Gravity.CENTER);
                List<View> pages = new ArrayList<>();
                List<Map<String, Object>> faces = new ArrayList<>();
                // Asset files under the folder become faces in listing order. Each is decoded to a
                // Drawable, its name without extension becomes "id", and its list position becomes
                // "index".
                String faceNames[] = res.getAssets().list(basePath);
                faceNames = Arrays.copyOfRange(faceNames, 0, faceNames.length);
                Boolean firstPage = true;

                for (int i = 0; i < faceNames.length; i++) {
                    String faceName = faceNames[i];
                    String path = basePath + "/" + faceName;
                    InputStream ims = am.open(path);
                    Drawable drawable = Drawable.createFromStream(ims, null);
                    ims.close();
                    Map<String, Object> imageItem = new HashMap<>();
                    int k = faceName.lastIndexOf(".");
                    faceName = faceName.substring(0, k);
                    imageItem.put("id", faceName);
                    imageItem.put("index", i);
                    imageItem.put("drawable", drawable);
                    faces.add(imageItem);
                    // 每页末尾留一个位置，满页或最后一个表情时生成一页
                    if ((i + 2 + i / pageChildCount) % pageChildCount == 0 || i == faceNames.length - 1) {
                        GridView pageView = new GridView(context);
                        // The trailing null item takes the page's final cell; the adapter receives
                        // it along with the faces.
                        faces.add(null);
                        pageView.setScrollContainer(false);
                        pageView.setSelector(android.R.color.transparent); //去掉 gridview的黄色选中框
                        pageView.setVerticalFadingEdgeEnabled(false);
                        pageView.setVerticalScrollBarEnabled(false);
                        pageView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        pageView.setNumColumns(columns);//列数
                        final AppealExpressionAdapter adapter = new AppealExpressionAdapter(context,
                                tag, rows, faces);  //设置表情适配
                        pageView.setAdapter(adapter);
                        // The cell's tags supply the group, face id and index. A "del" id deletes;
                        // otherwise faceSymbols[faceIndex] is inserted at the cursor and the
                        // cursor moves past it, so faceIndex must line up with the faceSymbols
                        // order.
                        pageView.setOnItemClickListener((parent, view, position, id) -> {
                            String group = (String) view.getTag(R.id.faceGroup);
                            String key = (String) view.getTag(R.id.faceId);
                            if (StringUtil.isEmpty(group) || StringUtil.isEmpty(key)) {
                                return;
                            }
                            if (group.equals("default")) {
                                if (faceSymbols == null) {
                                    return;
                                }
                                if (TextUtils.equals(key, "del")) {
                                    // 删除图标
                                    ReleasePreviewActivity.this.deleteEmoji();
                                } else {
                                    // 获取光标的位置
                                    int index = ReleasePreviewActivity.this.etContent.getSelectionEnd();
                                    int j = ReleasePreviewActivity.this.etContent.getText().
                                            toString().length();
                                    int faceIndex = (int) view.getTag(R.id.faceIndex);
                                    if (faceIndex < 0) {
                                        return;
                                    }
                                    String temp = ReleasePreviewActivity.this.etContent.getText().toString().
                                            substring(0, index)
                                            + faceSymbols[faceIndex]
                                            + ReleasePreviewActivity.this.etContent.getText().toString()
                                            .substring(index, j);
                                    FaceConvertUtil.setTextKeepEmoji(ReleasePreviewActivity.this.etContent, temp);
                                    ReleasePreviewActivity.this.etContent.setSelection(index
                                            + faceSymbols[faceIndex].length());
                                }
                            }
                        });
                        pages.add(pageView);

                        // One dot is added per page, with the first one checked, so dot and page
                        // indexes match, which ExpressionPageChangeListener relies on.
                        indicatorLayout.addView(getDotView(R.drawable.bg_pagination_dot_default,
                                R.drawable.bg_pagination_dot_checked, firstPage));
                        firstPage = false;

                        // A fresh list starts the next page, so each adapter keeps its own items.
                        faces = new ArrayList<>();
                    }
                }

                ViewPager viewPager = new ViewPager(context);
                // The pager has a fixed 156 dp height; the dot row sits below it in the vertical
                // layout.
                viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(156)));
                AppealExpressionPagerAdapter adapter = new AppealExpressionPagerAdapter(
                        pages);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(
                        new ExpressionPageChangeListener(indicatorLayout));
                layout.addView(viewPager);
                layout.addView(indicatorLayout);
            } catch (IOException e) {
                // An IOException while listing or reading assets ends the build, and the layout is
                // returned without the pager and dots.
                e.printStackTrace();
            }
            return layout;
        }

        private ImageView getDotView(int resId, int resIdFocus, Boolean selected) {
            ImageView imageIndicateView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DisplayUtil.dip2px(5);
            lp.rightMargin = DisplayUtil.dip2px(5);
            imageIndicateView.setLayoutParams(lp);
            imageIndicateView.setImageResource(selected ? resIdFocus : resId);
            // The untagged slot holds whether this dot is selected, and the keyed tags hold both
            // drawables, so the page listener can swap images without knowing resource ids.
            imageIndicateView.setTag(selected);
            imageIndicateView.setTag(R.id.pageIconDefault, resId);
            imageIndicateView.setTag(R.id.pageIconChecked, resIdFocus);
            return imageIndicateView;
        }

        private class ExpressionPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

            /**
             * Held weakly, so this listener does not keep the dot row alive on its own.
             */
            WeakReference<ViewGroup> dotContainer;

            ExpressionPageChangeListener(ViewGroup dotContainer) {
                this.dotContainer = new WeakReference<>(dotContainer);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ViewGroup dotContainer = this.dotContainer.get();
                if (dotContainer == null) {
                    return;
                }
                // Selected dots are reset to the default image, and the dot at the new position is
                // checked; the casts rely on every child having been built by getDotView.
                for (int i = 0; i < dotContainer.getChildCount(); i++) {
                    ImageView dot = (ImageView) dotContainer.getChildAt(i);
                    if ((Boolean) dot.getTag()) {
                        dot.setImageResource((Integer) dot.getTag(R.id.pageIconDefault));
                        dot.setTag(false);
                    }
                    if (i == position) {
                        dot.setImageResource((Integer) dot.getTag(R.id.pageIconChecked));
                        dot.setTag(true);
                    }
                }
            }
        }

        private class AppealExpressionPagerAdapter extends PagerAdapter {

            /**
             * Pages are built up front and reused; this adapter never creates views itself.
             */
            private final List<View> data;

            AppealExpressionPagerAdapter(List<View> data) {
                this.data = data;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return data.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View ele = data.get(position);
                // A View can have only one parent, so a page is added only when it is not already
                // attached.
                if (ele.getParent() == null) {
                    container.addView(ele);
                }
                return ele;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager treat every item as changed and rebuild it on
                // notifyDataSetChanged.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        }
    }

    @Override
    protected void onPause() {
        IMEUtil.hideSoftKeyboard(etContent);
        // Pauses only in video mode while the play button is hidden, that is, when playback has
        // not run to completion.
        if (type == RELEASE_VIDEO_TYPE && imgbtn.getVisibility() == View.GONE) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // In video mode, the play button is hidden and playback resumes once without looping; this
        // also runs right after the first onCreate.
        if (type == RELEASE_VIDEO_TYPE && videoView != null) {
            imgbtn.setVisibility(View.GONE);
            videoView.setLoop(false);
            videoView.unMute();
            videoView.resume();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        String content = etContent.getText().toString().trim();
        FaceConvertUtil.replaceEmoji2Str(content);
        textContent = content;
        // With no text and no video path or image urls, the screen exits directly with
        // RESULT_CANCELED; otherwise a bottom sheet asks whether to save a draft.
        if (StringUtil.isEmpty(textContent)) {
            String path;
            if (mediaInfo == null) {
                path = params.getVideoLocalPath();
            } else {
                path = mediaInfo.getFilePath();
            }
            if (StringUtil.isEmpty(path) && ArrayUtils.isEmpty(urls)) {
                onExit(false);
                return;
            }
        }
        List<String> items = new ArrayList<>();
        items.add("保存");
        items.add("不保存");
        new CihiButtomPopWindow(this, "你将退出发布，是否保存草稿？", items,
                position -> {
                    // "Save" stores a draft through storeUnpublishedBroadcast; "don't save"
                    // deletes any saved draft and exits with RESULT_CANCELED.
                    switch (position) {
                        case 0:
                            ReleasePreviewActivity.this.storeUnpublishedBroadcast();
                            break;
                        case 1:
                            SPUtil.getInstance().delSavedAppealParams();
                            ReleasePreviewActivity.this.onExit(false);
                            break;
                        default:
                            break;
                    }
                }).
                showBottom(root);

    }

    /**
     * EventBus delivers SiBoScreenRecordShareEvent on the main thread, and the screen simply
     * finishes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void siBoRecordCloseThis(SiBoScreenRecordShareEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared ImageSelectUrl selection, which initView read and extended with draft
        // paths, so the next launch starts from an empty selection.
        ImageSelectUrl.getInstance().clear();
        super.onDestroy();
    }
}
