/*
 * Plays a Sibo preview video full screen and then sends the viewer on to the guest screen. The
 * SiboItem comes from the intent; initData shows its cover and downloads the video through Glide,
 * and the VideoLoadMvpView callbacks then set the path, start playback, drive a progress bar and
 * handle the end. A background Runnable fills the bar over the video's length while isLive holds,
 * and onPause clears isLive to stop it. When playback completes, a host viewing their own item is
 * sent back after a second, and anyone else is taken to SiBoGuestActivity.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity;
import com.cynorio.ui.activity.chat.video.VideoListGlideModule;
import com.cynorio.ui.activity.chat.video.VideoLoadMvpView;
import com.cynorio.ui.activity.chat.video.VideoLoadTarget;
import com.cynorio.ui.activity.chat.video.VideoProgressTarget;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.waynell.videolist.widget.TextureVideoView;

import java.io.File;
import java.io.InputStream;

@ContentView(R.layout.siboplaylayout)
public class SiBoPlayActivity extends BaseActivity implements VideoLoadMvpView, View.OnClickListener {

    @ViewInject(R.id.video_view)
    TextureVideoView videoView;
    @ViewInject(R.id.text)
    TextView text;
    @ViewInject(R.id.draweeView)
    SimpleDraweeView draweeView;
    @ViewInject(R.id.pb_progress_bar)
    ProgressBar pb_progress_bar;
    @ViewInject(R.id.live_close)
    ImageButton liveClose;
    /**
     * Read from the siboitem extra in initView; when it is null, initData shows a toast and loads
     * nothing.
     */
    SiboItem item;
    //视频封面和加载进度条
    @ViewInject(R.id.video_cover)
    ImageView videoConver;
    @ViewInject(R.id.video_progress)
    CircularProgressBar videoProgress;
    VideoProgressTarget progressTarget;
    private VideoLoadTarget videoTarget;
    /**
     * Passed to SiBoGuestActivity as the isFree extra.
     */
    boolean isFree = false;
    /**
     * Video length in milliseconds from MediaPlayer, set in videoPrepared; the bar max is this
     * divided by 10.
     */
    private int duration = 0;
    /**
     * Set true when the player is prepared and false in onPause; the progress loop checks it
     * before each step and breaks once it is false.
     */
    private boolean isLive = false;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each step sleeps about 10 ms, so a 5000 ms video gives 501 steps, 0 to 500, over
            // roughly five seconds, matching the bar max of 500.
            for (int i = 0; i <= duration / 10; i++) {
                if (isLive) {
                    pb_progress_bar.setProgress(i);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setFullScreen(true);
        super.onCreate(savedInstanceState);
        // Views must be injected before initView and initData use them.
        ViewUtils.inject(this);
        initView();
        initData();
        initClick();
    }

    private void initClick() {
        liveClose.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        item = (SiboItem) getIntent().getParcelableExtra("siboitem");
        videoTarget = new VideoLoadTarget(this);
        progressTarget = new VideoProgressTarget(videoTarget, videoProgress);
        // Without looping, onCompletion fires after one play and moves the viewer on.
        videoView.setLoop(false);
        if (item != null) {
            ImageLoaderHelper.displayImage(item.getInithead(), draweeView);
            FaceConvertUtil.setTextKeepEmoji(text, item.getNickname());
        }
    }

    @Override
    protected void initData() {
        if (item == null) {
            // The toast comes a second later; the screen stays open with nothing loaded.
            videoView.postDelayed(() -> ToastUtil.show("数据异常"), 1000);
        } else {
            progressTarget.setModel(item.getPreviewurl());
            // The preview photo is the cover, grey until loaded, and it is hidden once the video
            // file is ready.
            Glide.with(this).load(item.getPreviewphoto()).placeholder(new ColorDrawable(0xffdcdcdc)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoConver);
            // Downloads the video itself as a File through an OkHttp stream loader and caches the
            // source, so the player gets a local path in videoResourceReady.
            Glide.with(this)
                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                    .load(new GlideUrl(item.getPreviewurl()))
                    .as(File.class)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget);
        }
    }

    @Override
    public TextureVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void videoBeginning() {
        // The view becomes fully opaque and sound comes on once playback begins.
        videoView.setAlpha(1);
        videoView.unMute();
    }

    @Override
    public void onCompletion() {
        videoView.stop();
        //先判断是否是主播本身,就不允许进入直播页面
        if (TextUtils.equals(item.getHino(), Api.getInstance().getUserName())) {
            // The host's own screen closes after a one-second delay instead of opening the guest
            // screen.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SiBoPlayActivity.this.finish();
                }
            }, 1000);
            return;
        }
        // A guest gets the same item and isFree, and this screen closes through superFinish after
        // the transition is set.
        Intent intent = new Intent(this, SiBoGuestActivity.class);
        intent.putExtra("siboitem", item);
        intent.putExtra("isFree",isFree);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
        superFinish();
    }

    @Override
    public void videoStopped() {
        // Brings the cover back when playback stops.
        videoConver.setVisibility(View.VISIBLE);
    }

    @Override
    public void videoPrepared(MediaPlayer mp) {
        // For example, a 12000 ms video gives a bar max of 1200 before the progress thread starts.
        isLive = true;
        duration = mp.getDuration();
        pb_progress_bar.setMax(duration / 10);
        new Thread(runnable).start();
    }

    @Override
    public void videoResourceReady(String fileResult) {
        // A null result leaves the cover showing and nothing plays.
        if (fileResult != null) {
            videoConver.setVisibility(View.GONE);
            videoView.setVideoPath(fileResult);
            videoView.start();
        }
    }


    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.live_close:
                new Handler().removeCallbacks(runnable);
                finish();
                break;
        }
        // super.onClick runs for every click, including the close button after finish.
        super.onClick(v);
    }


    @Override
    protected void onPause() {
        // Stops the progress loop at its next check and resets the bar before the video is paused.
        isLive = false;
        pb_progress_bar.setProgress(0);
        new Handler().removeCallbacks(runnable);
        pb_progress_bar.setProgress(0);
        videoView.pause();
        super.onPause();
    }


    @Override
    protected void onResume() {
        videoView.resume();
        super.onResume();
    }
}
