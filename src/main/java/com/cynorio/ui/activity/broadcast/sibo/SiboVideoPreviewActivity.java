/*
 * Shows a just-captured video or photo full screen and lets the user either go back to re-record
 * or release it. initData reads the intent extras to choose between a still image and a looping,
 * unmuted video. The release click then routes the result by recordType: a result code back to the
 * caller, an EventBus event, or an upload through the presenter. The type, mediaInfo, imgUrl and
 * mFromPhotos fields set in initData are what onClick later reads, so initData must run before any
 * click.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.entity.ImageSuccess;
import com.cynorio.entity.MediaInfo;
import com.cynorio.entity.VideoRecordSuccess;
import com.cynorio.ui.activity.broadcast.presenter.SiboVideoPreviewPresenter;
import com.cynorio.ui.activity.broadcast.sibo.util.VideoRecordType;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.litesuits.common.utils.BitmapUtil;
import com.waynell.videolist.Size;
import com.waynell.videolist.widget.ScalableTextureView;
import com.waynell.videolist.widget.TextureVideoView;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.sibovideolayout)
public class SiboVideoPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value of the bundle's "type" extra that selects video preview; any other value makes
     * initData treat the extras as an image path.
     */
    private static final int BUNDLE_VIDEO_TYPE = 2;
    private Bundle videoBundle;
    @ViewInject(R.id.re_record)
    ImageButton reRecord;
    @ViewInject(R.id.release)
    Button release;
    @ViewInject(R.id.video_view)
    TextureVideoView videoView;
    @ViewInject(R.id.image_view)
    ImageView image_view;
    private SiboVideoPreviewPresenter presenter;
    private MediaInfo mediaInfo;
    private String imgUrl;
    private int type;
    /**
     * Overwritten in initData; without a "recordType" extra it stays FROM_BOZHU_RECORD, which
     * sends release to the presenter's upload.
     */
    private int recordType = VideoRecordType.FROM_BOZHU_RECORD;
    private Boolean mFromPhotos;
    /**
     * Custom result code returned to the caller when a photo-picked preview is released; it
     * differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private static final int RESULT_SUCCESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while BaseActivity's onCreate
        // runs.
        super.setFullScreen(true);
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; initEvent and initData dereference them, so injection has
        // to come first.
        ViewUtils.inject(this);
        presenter = new SiboVideoPreviewPresenter(this);
        initEvent();
        initData();
    }

    @Override
    protected void initEvent() {
        reRecord.setOnClickListener(this);
        release.setOnClickListener(this);
        // FILL stretches the texture to the view's size; scaleVideoSize then corrects the aspect
        // ratio with a matrix.
        videoView.setScaleType(ScalableTextureView.ScaleType.FILL);
        //设置播放回调
        videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setLoop(true);
                videoView.unMute();
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.stop();
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                // Each time the player reports a size, the center-crop transform is recomputed
                // against the view's current size.
                scaleVideoSize(width, height);
            }
        });
    }

    /**
     * 以中心裁剪的方式缩放视频，使其铺满视图
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // A zero size would divide by zero below, so the transform is left as it is until a real
        // size arrives.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Size viewSize = new Size(videoView.getWidth(), videoView.getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        Matrix matrix = new Matrix();
        float scaleX = (float) viewSize.getWidth() / videoSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / videoSize.getHeight();
        // The larger factor makes the video cover the view on both axes, so the other axis
        // overflows and is cropped. Example: view 1080x1920 and video 1920x1080 give scaleX 0.5625
        // and scaleY about 1.778, so maxScale is about 1.778.
        float maxScale = Math.max(scaleX, scaleY);
        // FILL has already stretched the video by scaleX and scaleY, so dividing maxScale by each
        // restores the real aspect ratio. In the example, x is scaled by about 3.16 and y by 1,
        // pivoting at the view center (540, 960), so equal parts are cropped on the left and
        // right.
        matrix.setScale(maxScale / scaleX, maxScale / scaleY, viewSize.getWidth() / 2.0f, viewSize.getHeight() / 2.0f);
        videoView.setTransform(matrix);
    }

    @Override
    protected void initData() {
        videoBundle = getIntent().getExtras();
        recordType = getIntent().getIntExtra("recordType", VideoRecordType.FROM_BOZHU_RECORD);
        mFromPhotos = getIntent().getBooleanExtra("fromPhotos", false);
        // With no extras nothing is loaded and both views stay empty.
        if (videoBundle != null) {
            // Photo-picked content is always shown as an image, whatever the bundle's "type" says.
            if (mFromPhotos) {
                videoView.setVisibility(View.GONE);
                imgUrl = videoBundle.getString("imgUrl");
                image_view.setImageURI(Uri.parse("file://" + imgUrl));
            } else {
                type = videoBundle.getInt("type");
                if (type == BUNDLE_VIDEO_TYPE) {
                    mediaInfo = (MediaInfo) videoBundle.getParcelable("extra_media_object");
                    // The first frame fills the image view while the video player starts.
                    image_view.setImageBitmap(BitmapUtil.getFirstFrame(mediaInfo.getFilePath()));
                    videoView.setVideoPath(mediaInfo.getFilePath());
                    videoView.setLoop(true);
                    videoView.unMute();
                    videoView.start();
                } else {
                    videoView.setVisibility(View.GONE);
                    imgUrl = videoBundle.getString("imgUrl");
                    image_view.setImageURI(Uri.parse("file://" + imgUrl));
                }
            }
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.re_record:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.release:
                if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
                    ToastUtil.showToast(CihiApp.getInstance(), CihiApp.getInstance().getResources().getString(R.string.no_net_host), 0);
                } else {
                    // Disabled before any branch so repeated taps cannot send the result or the
                    // upload twice; in the upload branch the same button is handed to the
                    // presenter.
                    release.setClickable(false);
                    if (mFromPhotos) {
                        // Photo previews end with the custom result code instead of posting an
                        // event.
                        setResult(RESULT_SUCCESS);
                        superFinish();
                    } else {
                        switch (recordType) {
                            case VideoRecordType.FROM_ChAT:
                                // Chat results go out on EventBus: a video as VideoRecordSuccess
                                // tagged "1", otherwise the image path as ImageSuccess.
                                if (type == BUNDLE_VIDEO_TYPE) {
                                    EventBus.getDefault().post(new VideoRecordSuccess().setType("1").setMediaInfo(mediaInfo));
                                    superFinish();
                                } else {
                                    EventBus.getDefault().post(new ImageSuccess().setImgUrl(imgUrl));
                                    superFinish();
                                }
                                break;
                            case VideoRecordType.FROM_BOZHU_RECORD:
                                // The upload is left to the presenter, which gets the release
                                // button and the media info; this branch does not finish the
                                // activity.
                                presenter.doUpLoader(release, mediaInfo);
                                break;
                            case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
                                // Same event as the chat video case, but tagged "2".
                                EventBus.getDefault().post(new VideoRecordSuccess().setType("2").setMediaInfo(mediaInfo));
                                superFinish();
                                break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Playback pauses with the activity and is picked up again in onResume.
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (videoView != null) {
            // Loop and sound are applied again before resuming, matching the settings used at the
            // first start.
            videoView.setLoop(true);
            videoView.unMute();
            videoView.resume();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like re-record: RESULT_CANCELED, then finish.
        setResult(RESULT_CANCELED);
        finish();
    }
}
