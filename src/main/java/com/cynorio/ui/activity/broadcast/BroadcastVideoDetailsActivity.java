/*
 * Shows a broadcast video full screen, growing out of the on-screen rectangle it was opened from
 * and shrinking back into it when closed. It reads the URL, cover image, aspect ratio and source
 * rectangle from the intent. It then fades a black background in and starts the drag layout's
 * enter animation. Playback loops with caching and resumes at GlobalVariable.currentPosition once
 * prepared. On exit, the drag listener fades the background out, finishes without a transition and
 * writes the playback position back to GlobalVariable for the screen underneath.
 */
package com.cynorio.ui.activity.broadcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynorio.R;
import com.cynorio.chat.controller.CihiVideoController;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.VideoDragRelativeLayout;
import com.cynorio.util.DensityUtil;
import com.cynorio.util.DisplayUtil;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.facebook.drawee.view.SimpleDraweeView;
import com.waynell.videolist.control.MediaControl;

public class BroadcastVideoDetailsActivity extends BaseActivity {


    private SimpleDraweeView videoCover;

    private CihiVideoController mController;

    private VideoDragRelativeLayout chatvideolayout;
    private CihiVideoView videoView;

    private ProgressBar mLoading;

    private String mVideoUrl;
    private String mImageUrl;
    private float mRatio;
    private ImageView mBtnBack;
    private View mBg;
    /**
     * Source rectangle from the intent: indices 0 to 3 are used as left, top, right and bottom,
     * and index 4 is passed through as the last argument of setOriginView.
     */
    private int[] mGlobalRect;

    private PlayerConfig mPlayerConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_cihi_video_details);

        // setContentView must come first because initView looks up every view by id.
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        mBg = findViewById(R.id.bg);
        chatvideolayout = (VideoDragRelativeLayout) findViewById(R.id.chatvideolayout);
        videoView = (CihiVideoView) findViewById(R.id.video_view);

        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        videoCover = (SimpleDraweeView) findViewById(R.id.video_cover);

        mLoading = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public void initData() {

        mVideoUrl = getIntent().getStringExtra("video_url");
        mImageUrl = getIntent().getStringExtra("image_url");
        // Ratio is width over height and defaults to 1, a square layout.
        mRatio = getIntent().getFloatExtra("ratio", 1);
        mGlobalRect = getIntent().getIntArrayExtra("global_rect");

        //初始化全局透明度
        mBg.setBackgroundColor(Color.BLACK);
        // The background starts transparent and fades to opaque over the same duration as the
        // layout's enter animation, so both finish together.
        mBg.setAlpha(0);
        ObjectAnimator mAlphaEnterAnim = ObjectAnimator.ofFloat(mBg, "alpha", 0, 1);
        mAlphaEnterAnim.setDuration(chatvideolayout.getAnimationDuration());
        mAlphaEnterAnim.start();

        //对于视频布局，需要提前设置一个比例
        chatvideolayout.setLayoutRatio(mRatio);

        setActivityAnim();
        chatvideolayout.startAnimation();

        // The cover is taken from the image URL if present, else from GlobalVariable.mVideoBitmap;
        // a non-null MediaControl.bmFrame then replaces whichever was set.
        if (!TextUtils.isEmpty(mImageUrl)) {
            ImageLoaderHelper.displayImage(mImageUrl, videoCover);
        } else {
            Bitmap bmFrame = GlobalVariable.mVideoBitmap;
            if (bmFrame != null) {
                videoCover.setImageBitmap(bmFrame);
            }
        }
        if (MediaControl.bmFrame != null) {
            videoCover.setImageBitmap(MediaControl.bmFrame);
        }
        mController = new CihiVideoController(this);
        //创建PlayerConfig
        mPlayerConfig = new PlayerConfig.Builder()
                .enableCache()                 //启用边播边缓存功能
                .setLooping()                  //启用循环播放
                .build();
        videoView.setScreenScale(5);

        videoView.setPlayerConfig(mPlayerConfig);

        videoView.setUrl(mVideoUrl); //设置视频地址
        videoView.setTitle(""); //设置视频标题


        videoView.setVideoController(mController); //设置控制器
        videoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // 准备完成，跳回上次记录的进度
                if (playState == IjkVideoView.STATE_PREPARED) {
                    // A saved position of 0 means nothing was recorded, so playback starts from
                    // the beginning.
                    if (GlobalVariable.currentPosition != 0) {
                        videoView.seekTo(GlobalVariable.currentPosition);
                    }
                }
            }
        });
        // Without this start call the player does not play automatically.
        videoView.start(); //开始播放，不调用则不自动播放

    }

    /**
     * Sizes the layout to full screen width, with height = width / ratio, for example 1080 / 1.5 =
     * 720. It also sets the origin rectangle, shifting its top so the enter animation lines up
     * with the centred video.
     */
    private void setActivityAnim() {
        //布局宽度设为屏幕宽度，高度按视频比例计算
        chatvideolayout.post(() -> {
            ViewGroup.LayoutParams vl = chatvideolayout.getLayoutParams();
            vl.width = DisplayUtil.getWidth();
            vl.height = (int) (vl.width / mRatio);
            chatvideolayout.setLayoutParams(vl);
        });
        float ratioVideo;

        // Tall screens (width/height at most 0.5, such as 1080x2340 at about 0.46) shift the
        // origin by half the vertical space left around the video, without a status bar
        // correction.
        if (((float) DisplayUtil.getWidth()) / (float) DisplayUtil.getHeight() <= 0.5) {
            ratioVideo = (DisplayUtil.getHeight() - DisplayUtil.getWidth() / mRatio) / 2;
            chatvideolayout.setOriginView(mGlobalRect[0], (int) (mGlobalRect[1] - ratioVideo), mGlobalRect[2] - mGlobalRect[0], mGlobalRect[3] - mGlobalRect[1], mGlobalRect[4]);

        } else if (mRatio < 0.5625) {
            chatvideolayout.setOriginView(mGlobalRect[0], mGlobalRect[1], mGlobalRect[2] - mGlobalRect[0], mGlobalRect[3] - mGlobalRect[1], mGlobalRect[4]);
        } else {
            // Example for 1080x1920 and ratio 1: (1920 − 1080/1) / 2 = 420, minus the status bar
            // height, is the amount taken off the origin top.
            ratioVideo = (DisplayUtil.getHeight() - DisplayUtil.getWidth() / mRatio) / 2 - DensityUtil.getStatusBarHeight(BroadcastVideoDetailsActivity.this);
            chatvideolayout.setOriginView(mGlobalRect[0], (int) (mGlobalRect[1] - ratioVideo), mGlobalRect[2] - mGlobalRect[0], mGlobalRect[3] - mGlobalRect[1], mGlobalRect[4]);
        }

    }

    public void initClick() {
        chatvideolayout.setOnVideoDragListener(new VideoDragRelativeLayout.OnVideoDragListener() {
            //记录不同拖拽Alpha的值，给ReleaseDrag回退使用
            private float mAlpha = 1;

            @Override
            public void onStartDrag() {
                mBtnBack.setVisibility(View.GONE);
                chatvideolayout.post(() -> {
                    // Alpha is derived from how far the layout has been dragged relative to the
                    // background height, so the background fades as the video moves away. The
                    // value is kept for the release fade.
                    mAlpha = (mBg.getHeight() - chatvideolayout.getTotalMoveDy()) / mBg.getHeight();
                    mBg.setAlpha(mAlpha);
                });
            }

            @Override
            public void onReleaseDrag(boolean isRestoration) {
                //如果是恢复状态，则不作处理
                if (isRestoration) return;
                mBtnBack.setVisibility(View.GONE);
                // The exit fade starts from the alpha reached while dragging rather than from 1,
                // so there is no visible jump.
                ObjectAnimator mAlphaExitAnim = ObjectAnimator.ofFloat(mBg, "alpha", mAlpha, 0);
                mAlphaExitAnim.setDuration(chatvideolayout.getAnimationDuration());
                mAlphaExitAnim.start();
                mAlphaExitAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        //监听结束后设置全局透明度为0，使得恢复退场动画执行过程中不显示动画。
                        mBg.setAlpha(0);
                    }
                });
            }

            @Override
            public void onEnterAnimationEnd(boolean isOrigin) {
                mBg.setAlpha(1);
            }

            @Override
            public void onExitAnimationEnd() {
                // Finishing without a transition lets the shrink animation stand as the closing
                // animation.
                BroadcastVideoDetailsActivity.this.setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
                // The position is saved only when a frame bitmap was handed over. It must be read
                // before the bitmap is cleared, since the same check guards both.
                if (GlobalVariable.mVideoBitmap != null) {
                    GlobalVariable.currentPosition = videoView.getCurrentPosition();
                    GlobalVariable.mVideoBitmap = null;
                }
            }

            @Override
            public void onRestorationAnimationEnd() {
                mBtnBack.setVisibility(View.VISIBLE);
            }
        });

        mController.setOnVideoClickListener(new CihiVideoController.OnVideoClickListener() {
            @Override
            public void onCloseProgress() {
                // When the controller closes its progress, both the placeholder cover and the
                // spinner are hidden, revealing the playing video.
                videoCover.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion() {

            }
        });

        mBtnBack.setOnClickListener(view -> {
            chatvideolayout.onBackPressed();
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume follow the activity lifecycle, and the player is released in onDestroy.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    /**
     * super.onBackPressed is not called; the layout's exit animation runs instead, and finishing
     * happens in onExitAnimationEnd.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        chatvideolayout.onBackPressed();
    }
}
