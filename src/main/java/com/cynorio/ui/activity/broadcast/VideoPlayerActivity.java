/*
 * Full-screen video player that first animates a preview image from a source rectangle into place,
 * then prepares and plays the video on a TextureView with a loading indicator, seek bar and
 * play/pause button. Control runs from onCreate through executeAnimation to inAnimationEnd, which
 * starts asynchronous preparation; the prepared callback builds the TextureView, and once its
 * surface is available playback starts. Progress is redrawn by a self-rescheduling SHOW_PROGRESS
 * message on a WeakHandler. Closing reverses this: onBackPressed stops and releases the player,
 * then runs the exit animation, whose end finishes the activity.
 */
package com.cynorio.ui.activity.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.common.transformimageview.TransformImageView;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.litesuits.common.utils.BitmapUtil;
import com.litesuits.common.utils.DisplayUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerActivity extends BaseActivityCompat<AppealPresenter> implements AppealPresenter.AppealView, View.OnClickListener {
    /**
     * Message code for the progress-refresh loop run through mHandler and handleThisMessage.
     */
    private static final int SHOW_PROGRESS = 0x0002;

    private FrameLayout mSurfaceParent;
    private TextureView mTextureView;
    private AVLoadingIndicatorView mLoadingView;
    private View mLayoutBottomController;
    private View mContentView;
    private ImageView ivPlayButton;
    private SeekBar mSeekBar;
    private TextView mSumTime;
    private TextView mCurrTime;

    private AndroidMediaPlayer mPlayer;
    private WeakHandler mHandler;
    /**
     * Last percentage reported by the buffering callback, shown as the seek bar's secondary
     * progress on the same 0–100 scale as setMax(100).
     */
    private int mCurrentBufferPercentage = 0;
    /**
     * Playback position in milliseconds saved on a configuration change, so it can be restored
     * when the surface size changes; -1 means nothing is saved.
     */
    private long mPlayPosition = -1;
    private boolean mShowing = true;
    private boolean isPortrait = true;
    private boolean mShowBottomController;

    private TransformImageView mTransformView;
    private Transformer.SizeF mSizeF;
    private String mVideoUrl;
    private String mImageUrl;
    private Bitmap mImageBitmap;

    /**
     * The extra keys written here must match the ones read in onUnpackIntentAfterPresenter; "show"
     * controls whether the bottom controller is displayed and defaults to true when absent.
     */
    public static Intent createIntent(Context context, String url, byte[] bitmapBytes, String videoUrl, Transformer.SizeF sizeF, boolean show) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // 图片url
        if (url != null) {
            intent.putExtra("imageUrl", url);
        }
        // 要执行切换动画的位图
        if (bitmapBytes != null) {
            intent.putExtra("bitmap", bitmapBytes);
        }
        // 视频地址
        intent.putExtra("videoUrl", videoUrl);
        // intent传递矩形大小信息
        intent.putExtra("sizeF", sizeF);
        //控制栏
        intent.putExtra("show",show);
        return intent;
    }

    @Override
    protected AppealPresenter onCreatePresenter() {
        return new AppealPresenter(this) {
        };
    }

    @Override
    protected void onUnpackIntentAfterPresenter(Intent intent) {
        mVideoUrl = intent.getStringExtra("videoUrl");
        mImageUrl = intent.getStringExtra("imageUrl");
        mSizeF = intent.getParcelableExtra("sizeF");
        mShowBottomController = intent.getBooleanExtra("show",true);

        // The preview bitmap arrives as a byte array and is decoded here; when absent,
        // executeAnimation tries to find it from the image URL instead.
        byte[] compressedBytes = intent.getByteArrayExtra("bitmap");
        if (compressedBytes != null) {
            mImageBitmap = BitmapUtil.byteToBitmap(compressedBytes);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Chooses between the animated entry and a direct start: with a bitmap, playback preparation
     * waits for the entry animation to report mode 1; without one, the background turns black and
     * preparation begins immediately.
     */
    private void executeAnimation() {
        if (mImageBitmap == null && mImageUrl != null) {
            // Only consulted when no bitmap was passed in the intent, so a cached image for the
            // URL can still drive the transition.
            mImageBitmap = TransformUtil.getBitmapFromFrescoCache(this, Uri.parse(mImageUrl));
        }

        if (mImageBitmap != null) {
            mTransformView.setImageBitmap(mImageBitmap);
            // 动画化执行图像过渡到图像显示的大小和位置之间的视图
            mTransformView.transformIn(mSizeF);
            // 注册转换完成监听
            mTransformView.setOnTransformListener(new TransformImageView.OnTransformListener() {
                @Override
                public void onTransformComplete(int mode) {
                    // 1: 进入动画结束, 2: 退出动画结束
                    if (mode == 1) {
                        inAnimationEnd();
                    } else if (mode == 2) {
                        outAnimationEnd();
                    }
                }
            });

        } else {
            mContentView.setBackgroundColor(Color.BLACK);
            inAnimationEnd();
        }

    }

    /**
     * Reached either at the end of the exit animation (mode 2) or directly from onBackPressed when
     * there is no bitmap to animate.
     */
    private void outAnimationEnd() {
        setResult(RESULT_OK);
        finishNoTransition();
    }

    /**
     * Starts asynchronous preparation; the onPrepared callback set in initMediaPlayer continues
     * the flow. If the player is in a state that does not allow preparing, the exception is logged
     * and the loading indicator and controller stay hidden.
     */
    private void inAnimationEnd() {
        try {
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        if (mShowBottomController) {
            mLayoutBottomController.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Full-screen mode is requested before super.onCreate so the base activity can apply it
        // while setting up the window.
        super.setFullScreen(true);//全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // The handler must exist before any progress updates are posted, and initMediaPlayer must
        // run before executeAnimation because the animation's end calls prepareAsync on mPlayer.
        mHandler = new WeakHandler(this);
        initView();
        initMediaPlayer();
        executeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen is treated like pressing back, so the player is stopped and released
        // and the page closes rather than resuming later.
        onBackPressed();
    }


    @Override
    protected void initView() {
        mContentView = findViewById(R.id.contentView);
        mSurfaceParent = findViewById(R.id.surfaceParent);
        mTransformView = findViewById(R.id.ivPreview);
        mLayoutBottomController = findViewById(R.id.layoutBottomController);
        ivPlayButton = findViewById(R.id.ivPlayButton);
        mSumTime = findViewById(R.id.tvSumTime);
        mSeekBar = findViewById(R.id.seekBar);
        mCurrTime = findViewById(R.id.tvCurrentTime);
        mLoadingView = findViewById(R.id.avloadingIndicatorView);

        findViewById(R.id.ivBackTips).setOnClickListener(this);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        // The play button and seek bar stay disabled until startPlay runs, once the surface is
        // ready and the player is prepared.
        ivPlayButton.setEnabled(false);
        ivPlayButton.setClickable(false);
        ivPlayButton.setOnClickListener(this);

        mSeekBar.setEnabled(false);
        mSeekBar.setMax(100);
        // mPlayPosition starts at -1, so on the first call from onCreate this seek is skipped.
        if (mPlayPosition > 0) {
            mPlayer.seekTo(mPlayPosition);
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

                if (!fromuser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                // Maps the 0–100 bar position to milliseconds: with a duration of 120000 and
                // progress 25, the target is 120000 × 25 / 100 = 30000.
                long duration = mPlayer.getDuration();
                long newposition = (duration * progress) / 100L;
                mPlayer.seekTo(newposition);
                if (mCurrTime != null)
                    mCurrTime.setText(getShowTime(newposition));
                updatePlayerButton(0);
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Called from the prepared callback, so the view is created only once the video size is known
     * and changeSurfaceViewSize can compute a real aspect-fit size.
     */
    private void initTextureView() {
        mContentView.setBackgroundColor(Color.BLACK);

        mTextureView = new TextureView(this);
        mTextureView.setId(R.id.surfaceView);
        mTextureView.setOnClickListener(this);
        mTextureView.setSurfaceTextureListener(mSurfaceListener);
        changeSurfaceViewSize();

        // TextureView does not accept a background drawable from Android N on, so the preview
        // bitmap or black fill is only applied as a placeholder on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (mImageBitmap == null) {
                mTextureView.setBackgroundColor(Color.BLACK);
            } else if (mImageBitmap != null) {
                mTextureView.setBackgroundDrawable(new BitmapDrawable(getResources(), mImageBitmap));
            }
        }

        mSurfaceParent.addView(mTextureView);
    }

    /**
     * Creates a fresh player and wires all callbacks before setting the data source; openVideo
     * calls this again after release() to rebuild everything for a retry.
     */
    private void initMediaPlayer() {
        mPlayer = new AndroidMediaPlayer();
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                initTextureView();
                mediaPlayerPrepared();
            }
        });

        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                removeUpdateProgressCallback();
                updatePlayerButton(0);
            }
        });

        mPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int pos) {
                mCurrentBufferPercentage = pos;
            }
        });

        // Buffering start shows the loader and pauses progress updates; buffering end and first
        // rendered frame hide it and restart the progress loop. Returning true marks those events
        // as handled.
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        updateLoadState(true);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        updateLoadState(false);
                        return true;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        updateLoadState(false);
                        return true;
                }
                return false;
            }
        });

        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int detail) {
                Log.i("calvin", "-------------播放失败：what=" + what + ",extra=" + detail);
                return onMediaPlayerError(iMediaPlayer, what, detail);
            }
        });

        // If the data source cannot be set, only a toast is shown; the later prepareAsync then
        // fails in inAnimationEnd and is caught there.
        try {
            Uri uri = Uri.parse(mVideoUrl);
            mPlayer.setDataSource(this, uri);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "加载视频出错,请重试", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Retry path for the retry button: the old player and TextureView are discarded so the next
     * onPrepared builds a new surface, and preparation starts directly without replaying the entry
     * animation.
     */
    public void openVideo() {
        release();
        if (mTextureView != null) {
            mSurfaceParent.removeView(mTextureView);
            mTextureView = null;
        }
        initMediaPlayer();
        inAnimationEnd();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the video itself closes the player just like the back button.
            case R.id.surfaceView:
            case R.id.ivBackTips:
                onBackPressed();
                break;
            case R.id.btnRetry:
                openVideo();
                break;
            case R.id.ivPlayButton:
                doPauseResume();
                break;

            default:
                break;
        }
    }


    /**
     * Toggles between pause and play and keeps the progress loop in step: pausing removes pending
     * SHOW_PROGRESS messages, starting posts a new one.
     */
    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            removeUpdateProgressCallback();
        } else {
            mPlayer.start();
            updateProgressBar();
        }
        // Set button image state
        updatePlayerButton(0);
    }

    /**
     * Writes the current time and seek position and returns the position in milliseconds. For
     * position 30000 and duration 120000 the bar gets 100 × 30000 / 120000 = 25. When the duration
     * is zero or negative, the bar's main progress is left unchanged.
     */
    private int setProgress() {
        long position = mPlayer.getCurrentPosition();
        if (mCurrTime != null)
            mCurrTime.setText(getShowTime(position));

        if (mSeekBar != null) {
            long duration = mPlayer.getDuration();
            if (duration > 1000L) {
                long pos = 100L * position / duration;
                mSeekBar.setProgress((int) pos);
            } else if (duration > 0) {
                long pos = 100L * position / duration;
                mSeekBar.setProgress((int) pos);
            }

            int percent = getBufferPercentage();
            mSeekBar.setSecondaryProgress(percent);
        }
        return (int) position;
    }

    /**
     * Runs one progress tick and reschedules itself only while playing, so the loop ends by itself
     * on pause or completion.
     */
    public void handleThisMessage(Message msg) {
        int position = 0;
        switch (msg.what) {
            case SHOW_PROGRESS:
                position = setProgress();
                if (mShowing && mPlayer.isPlaying()) {
                    // 默认100ms刷新一次
                    msg.getTarget().sendEmptyMessageDelayed(SHOW_PROGRESS, 100 - (position % 100));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Removing first guarantees that only one SHOW_PROGRESS message is pending, so repeated calls
     * never run parallel loops.
     */
    private void updateProgressBar() {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }


    public boolean isShowing() {
        return mShowing;
    }

    /**
     * The icon follows the player's actual state, so it can be called after any play, pause, seek
     * or completion to resynchronize.
     */
    private void updatePlayerButton(int status) {
        if (mPlayer.isPlaying()) {
            ivPlayButton.setImageResource(R.drawable.ic_video_pause_normal);
        } else {
            ivPlayButton.setImageResource(R.drawable.ic_video_play_normal);
        }

    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio by using the smaller of the
     * two scale factors. In portrait, a 1080×1920 screen and a 1280×720 video give p1 = 1080/1280
     * = 0.84375 and p2 = 1920/720 ≈ 2.67, so the view becomes 1080×607. In landscape, the screen
     * width is compared with the video height and the screen height with the video width.
     */
    public void changeSurfaceViewSize() {
        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();

        DisplayMetrics dm = DisplayUtil.getDisplayMetrics();
        int phoneWidth = dm.widthPixels;
        int phoneHeight = dm.heightPixels;

        float p1, p2;
        if (isPortrait) {
            p1 = phoneWidth / (videoWidth * 1f);
            p2 = phoneHeight / (videoHeight * 1f);
        } else {
            p1 = phoneWidth / (videoHeight * 1f);
            p2 = phoneHeight / (videoWidth * 1f);
        }

        float scale = Math.min(p1, p2);
        int realWidth = (int) (scale * videoWidth);
        int realHeight = (int) (scale * videoHeight);

        if (mTextureView != null) {
            mTextureView.setLayoutParams(new ViewGroup.MarginLayoutParams(realWidth, realHeight));
        }
    }


    /**
     * Clears pending progress ticks before releasing, so no queued message reaches a released
     * player; mPlayer is nulled so later guarded calls such as stopPlay and getBufferPercentage
     * skip it.
     */
    private void release() {
        if (mPlayer != null) {
            removeUpdateProgressCallback();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

    }


    private void removeUpdateProgressCallback() {
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Shows or hides the loading indicator and stops or restarts the progress loop to match.
     */
    public void updateLoadState(boolean show) {
        if (show) {
            removeUpdateProgressCallback();
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            updateProgressBar();
            mLoadingView.setVisibility(View.GONE);
        }

    }


    /**
     * Formats milliseconds as a clock: values under one second are raised to 1000, so the display
     * never shows 00:00. Durations of 60 minutes or more use hours, for example 3725000 becomes
     * 01:02:05, while 65000 becomes 01:05.
     */
    public String getShowTime(long time) {
        if (time < 1000L) time = 1000L;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        SimpleDateFormat sdf;
        long minutes = time / (1000 * 60);
        if (minutes >= 60) {
            sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        } else {
            sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
        }
        // 时长按UTC格式化, 避免时区偏移计入小时
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(c.getTime());
    }


    /**
     * Prepared state: hides the loader, shows the controller if allowed, and writes the total
     * duration. Playback itself waits for the surface callback.
     */
    private void mediaPlayerPrepared() {
        mLoadingView.setVisibility(View.GONE);
        if (mShowBottomController) {
            mLayoutBottomController.setVisibility(View.VISIBLE);
        }
        if (mSumTime != null) {
            mSumTime.setText(getShowTime(getDuration()));
        }
    }

    /**
     * Shows a toast chosen first by the error category and then by the detail code, so two toasts
     * can appear for one error.
     */
    private boolean onMediaPlayerError(IMediaPlayer iMediaPlayer, int what, int detail) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(this, "播放服务停止,请重试", Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(this, "播放出错,请重试", Toast.LENGTH_SHORT).show();
                break;
        }
        switch (detail) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(this, "媒体播放错误,请重试", Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Toast.makeText(this, "播放出错,请重试", Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Toast.makeText(this, "网络超时,请重试", Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Toast.makeText(this, "不支持当前视频", Toast.LENGTH_SHORT).show();
                break;
        }

        return false;// 如果返回false，则播放完成会调用mOnCompletionListener
    }


    /**
     * Only called once the surface is attached; it unlocks the controls that initView disabled and
     * starts playback plus the progress loop if not already playing.
     */
    public void startPlay() {

        mSeekBar.setEnabled(true);
        ivPlayButton.setEnabled(true);
        ivPlayButton.setClickable(true);
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
            updateProgressBar();
        }
    }

    /**
     * Stops only a playing player; a paused one is left as is, and release() later tears it down
     * either way.
     */
    public void stopPlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            removeUpdateProgressCallback();
        }
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(long l) {
        mPlayer.seekTo(l);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Returns 0 after release, when mPlayer is null.
     */
    public int getBufferPercentage() {
        if (mPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }


    /**
     * Surface lifecycle for the TextureView: a new surface attaches and starts playback, a size
     * change restores the saved position, and destruction releases the player.
     */
    private TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            Surface s = new Surface(surface);
            mPlayer.setSurface(s);
            mPlayer.setScreenOnWhilePlaying(true);

            startPlay();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (mPlayPosition >= 0) {
                seekTo(mPlayPosition);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells TextureView to release the SurfaceTexture itself once the
            // player is gone.
            release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The position is captured before the layout changes so onSurfaceTextureSizeChanged can
        // seek back to it.
        mPlayPosition = getCurrentPosition();
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            changeSurfaceViewSize();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            changeSurfaceViewSize();
        }
    }

    /**
     * Guards the teardown in onBackPressed, which can run twice, for example from the back key and
     * again from onPause; stopping and releasing happen only on the first call.
     */
    private boolean isFinishing = false;

    @Override
    public void onBackPressed() {
        if (!isFinishing) {
            isFinishing = true;
            stopPlay();
            if (mTextureView != null) {
                mTextureView.setVisibility(View.GONE);
            }
            mContentView.setBackgroundColor(Color.TRANSPARENT);
            mLoadingView.setVisibility(View.GONE);
            mLayoutBottomController.setVisibility(View.GONE);
            release();
        }

        // 以退出动画方式关闭页面 如果没有执行动画，直接关闭页面
        if (mImageBitmap != null) {
            mTransformView.transformOut();
        } else {
            outAnimationEnd();
        }
    }

    /**
     * Holds the activity only weakly, so a pending delayed SHOW_PROGRESS message does not keep a
     * closed activity alive; messages arriving after it is collected are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<VideoPlayerActivity> weakReference;

        public WeakHandler(VideoPlayerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.handleThisMessage(msg);
            }
        }
    }

}
