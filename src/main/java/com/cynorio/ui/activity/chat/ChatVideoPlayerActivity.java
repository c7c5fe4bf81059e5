/*
 * Plays one chat video message full screen, taking the message from WeakDataUtil under the key
 * "videomsg". A local file plays at once; otherwise Glide downloads the URL into progressTarget,
 * and the load targets are given this activity as their VideoLoadMvpView, so loading and playback
 * state come back through the callbacks below. For an incoming burn-after-reading message, the
 * first videoResourceReady sends one burn receipt and sets hasSendBurn. After that, a tap, the
 * back key or the end of playback closes the screen through exitByBurn with RESULT_OK; for other
 * messages they close it normally.
 */
package com.cynorio.ui.activity.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.cynorio.R;
import com.cynorio.chat.util.WeakDataUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.chat.video.VideoListGlideModule;
import com.cynorio.ui.activity.chat.video.VideoLoadMvpView;
import com.cynorio.ui.activity.chat.video.VideoLoadTarget;
import com.cynorio.ui.activity.chat.video.VideoProgressTarget;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.waynell.videolist.widget.TextureVideoView;

import java.io.File;
import java.io.InputStream;

public class ChatVideoPlayerActivity extends BaseActivity implements VideoLoadMvpView {
    private TextureVideoView videoView;
    private SimpleDraweeView videoCover;
    private CircularProgressBar progressBar;
    private RelativeLayout chatvideolayout;
    private VideoLoadTarget videoTarget;
    private VideoProgressTarget progressTarget;
    String type;
    String from;
    ChatEntity chatEntity=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatvideolayout);
        // initView must run first: initClick needs chatvideolayout, and initData needs chatEntity
        // and progressTarget.
        initView();
        initClick();
        initData();

    }

    @Override
    public void initView() {
        from=getIntent().getStringExtra("from");
        type=getIntent().getStringExtra("type");
        // The caller must store the message under "videomsg" before starting this activity,
        // because every later method dereferences chatEntity without a null check.
        chatEntity=(ChatEntity) WeakDataUtil.getInstance().getData("videomsg");
        chatvideolayout=(RelativeLayout)findViewById(R.id.chatvideolayout);
        videoView = (TextureVideoView) findViewById(R.id.video_view);
        videoView.onVideoSizeChanged(videoView.getMediaPlayer(),DisplayUtil.getWidth(),200);
        videoCover = (SimpleDraweeView) findViewById(R.id.video_cover);
        progressBar = (CircularProgressBar) findViewById(R.id.video_progress);
        // videoTarget gets this activity as its view; progressTarget wraps it together with the
        // progress bar, so download progress and the finished file reach the same target.
        videoTarget = new VideoLoadTarget(this);
        progressTarget = new VideoProgressTarget(videoTarget, progressBar);
    }
    /**
     * Set only in videoResourceReady and never cleared, so at most one burn receipt is sent per
     * screen, and the burn exit paths only apply after that send.
     */
    boolean hasSendBurn=false;
    @Override
    public void initData() {
        // The model URL is set before any load starts, including when the local-file branch below
        // skips Glide.
        progressTarget.setModel(chatEntity.getVideoUrl());
        // A burn message from the other side plays once, so onCompletion can close the screen;
        // every other message loops, so onCompletion never exits for it.
        if(chatEntity.isBurn()&&chatEntity.isCome()){
            videoView.setLoop(false);
        }else{
            videoView.setLoop(true);
        }
        if(!TextUtils.isEmpty(chatEntity.getImageUrl())){
            ImageLoaderHelper.displayImage(chatEntity.getImageUrl(),videoCover);
        }
        //判断视频local path 是否存在，如果不存就下载
        if(new File(chatEntity.getVideoUrl()).exists()){
            videoResourceReady(chatEntity.getVideoUrl());
        }else{
            // A remote URL fails the File check above and is downloaded through the OkHttp loader
            // as a File. DiskCacheStrategy.SOURCE keeps the original bytes, and the resulting File
            // is delivered to progressTarget.
            Glide.with(this)
                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                    .load(new GlideUrl(chatEntity.getVideoUrl()))
                    .as(File.class)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget);
        }

    }

    public void initClick() {
        chatvideolayout.setOnClickListener(v -> {

            // A burn exit needs all three conditions; otherwise the tap finishes with the same
            // slide animation and leaves the default result.
            if(hasSendBurn&&chatEntity.isBurn()&&chatEntity.isCome()){
                exitByBurn();

            }else{
                finish();
                overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
            }

        });

    }
    /**
     * Sends the receipt through IMSend to the sender in "from" with the message id when the API
     * reports a connection. Otherwise it records the pair with insertUnReceiptMsg, opening the
     * database before the write and closing it after.
     */
    private void sendBurnMsg(){

        if(Api.getInstance().connected()){
            IMSend.getInstance().sendBurnMsg(from,chatEntity.getId());
        }else{
            DatabaseUtil databaseUtil=new DatabaseUtil();
            databaseUtil.open();
            databaseUtil.insertUnReceiptMsg(from,chatEntity.getId());
            databaseUtil.close();
        }
    }
    @Override
    public TextureVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void videoBeginning() {
        // The cover hidden by videoPrepared is replaced by the visible, unmuted video once
        // playback begins.
        videoCover.setAlpha(0f);
        videoView.setAlpha(1f);
        videoView.unMute();
    }

    @Override
    public void onCompletion() {
        if(hasSendBurn&&chatEntity.isBurn()&&chatEntity.isCome()){
            exitByBurn();

        }
    }

    @Override
    public void videoStopped() {
        videoCover.setAlpha(1f);
    }

    @Override
    public void videoPrepared(MediaPlayer mediaPlayer) {
        // The cover stays visible and the video view transparent until videoBeginning swaps them.
        videoCover.setAlpha(1f);
        videoView.setAlpha(0f);
    }

    @Override
    public void videoResourceReady(String path) {
        // 视频就绪后发送阅后即焚回执（只发一次）
        if(!hasSendBurn&&chatEntity.isBurn()&&chatEntity.isCome()){
            hasSendBurn=true;
            sendBurnMsg();
        }

        // A null path still triggers the receipt above but skips playback.
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        // Playback pauses before the activity pauses and resumes before it resumes.
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        videoView.resume();
        super.onResume();
    }

    /**
     * Shared exit for burn messages from the tap handler, onCompletion and onBackPressed.
     */
    public void exitByBurn(){
        // RESULT_OK lets the caller tell a burned message from a normal close, which leaves the
        // default result.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);


    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as tapping the layout.
        if(hasSendBurn&&chatEntity.isBurn()&&chatEntity.isCome()){
            exitByBurn();

        }else{
            finish();
            overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
        }
    }
}
