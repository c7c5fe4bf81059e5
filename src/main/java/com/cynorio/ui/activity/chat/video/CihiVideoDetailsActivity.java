/*
 * Full-screen player for a chat video message, opened for a result through intoActivity. onCreate
 * runs initView, initData and initClick in that order. initData reads the intent extras and the
 * ChatEntity stored under "videomsg" in WeakDataUtil, fades the black background in, sets the drag
 * layout's starting rectangle and starts playback. The drag layout's callbacks then control the
 * background alpha and the back button, and finish the activity when the exit animation ends. For
 * an incoming burn message the burn notice is sent once, playback does not loop, and the exit
 * animation's end sets RESULT_OK.
 */
package com.cynorio.ui.activity.chat.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynorio.R;
import com.cynorio.chat.controller.CihiVideoController;
import com.cynorio.chat.util.WeakDataUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.chat.ChatEntity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.VideoDragRelativeLayout;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DensityUtil;
import com.cynorio.util.DisplayUtil;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;

public class CihiVideoDetailsActivity extends BaseActivity {
    private CihiVideoView videoView;
    private SimpleDraweeView videoCover;
    private ImageView mBtnBack;
    private String mVideoUrl;
    private VideoDragRelativeLayout chatvideolayout;
    private CihiVideoController mController;
    private float mRatio;
    private int[] mArrays;
    private PlayerConfig mPlayerConfig;
    private View mBg;
    private ProgressBar mLoading;
    private String mFrom;
    /**
     * Read in initData and dereferenced later without null checks, so the "videomsg" entry must
     * hold a ChatEntity before this activity starts.
     */
    ChatEntity chatEntity = null;
    /**
     * Set once, when the burn notice goes out. Together with isBurn and isCome it selects the burn
     * exit path in each exit handler.
     */
    boolean hasSendBurn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cihi_video_details);
        // initData uses views found by initView. initClick attaches the controller listener only
        // if initData created mController, which happens only when a video URL was given.
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        mBg = findViewById(R.id.bg);
        chatvideolayout = findViewById(R.id.chatvideolayout);
        videoView = findViewById(R.id.video_view);
        mBtnBack = findViewById(R.id.btn_back);
        videoCover = findViewById(R.id.video_cover);
        mLoading = findViewById(R.id.loading);
    }

    @Override
    public void initData() {
        mVideoUrl = getIntent().getStringExtra("video_url");
        mFrom = getIntent().getStringExtra("from");
        // Used as width divided by height; a missing extra defaults to 1, giving a square layout.
        mRatio = getIntent().getFloatExtra("ratio", 1f);
        // setActivityAnim reads indices 0 to 3 as left, top, right and bottom, and passes index 4
        // through unchanged. A missing array throws there.
        mArrays = getIntent().getIntArrayExtra("global_rect");
        chatEntity = (ChatEntity) WeakDataUtil.getInstance().getData(
                "videomsg");
        mBg.setBackgroundColor(0xFF000000);
        // Starts transparent so the animator below fades the black backdrop in over the same
        // duration as the layout's enter animation.
        mBg.setAlpha(0);

        ObjectAnimator animator = ObjectAnimator.ofFloat(mBg, "alpha", 0, 1);
        animator.setDuration(chatvideolayout.getAnimationDuration());
        animator.start();
        chatvideolayout.setLayoutRatio(mRatio);
        // Sets the origin rectangle before startAnimation runs, so the enter animation begins from
        // the tapped thumbnail.
        setActivityAnim();
        chatvideolayout.startAnimation();
        if (!TextUtils.isEmpty(chatEntity.getImageUrl())) {
            ImageLoaderHelper.displayImage(chatEntity.getImageUrl(), videoCover);
        }

        if (!TextUtils.isEmpty(mVideoUrl)) {
            videoView.setScreenScale(5);
            // An incoming burn message is played without looping so that completion occurs and
            // closes the viewer. Any other video loops.
            if (!hasSendBurn && chatEntity.isBurn() && chatEntity.isCome()) {
                hasSendBurn = true;
                sendBurnMsg();
                mPlayerConfig = new PlayerConfig.Builder().enableCache()
                        .build();
            } else {
                mPlayerConfig = new PlayerConfig.Builder().enableCache()
                        .setLooping().build();
            }
            videoView.setPlayerConfig(mPlayerConfig);
            videoView.setUrl(mVideoUrl);
            videoView.setTitle("");
            mController = new CihiVideoController(this);
            videoView.setVideoController(mController);
            videoView.start();
        }
    }


    private void setActivityAnim() {
        // Posted so the layout params are changed after layout. Example: a screen 1080 wide with
        // ratio 0.5 gives height 2160.
        chatvideolayout.post(() -> {
            //设置宽为屏幕宽度，高度按比例自适应
            ViewGroup.LayoutParams layoutParams = this.chatvideolayout.getLayoutParams();
            layoutParams.width = DisplayUtil.getWidth();
            layoutParams.height = (int) (layoutParams.width / mRatio);
            this.chatvideolayout.setLayoutParams(layoutParams);
        });
        //设置起始高度
        if ((float) DisplayUtil.getWidth() / DisplayUtil.getHeight() <= 0.5) {
            // Tall screens (width/height at most 0.5). Example: 1080x2160 with ratio 16/9 gives a
            // video height of 607.5, so dy = (2160 - 607.5) / 2 = 776.25 and the origin top moves
            // up by 776.
            float videoHeight = DisplayUtil.getWidth() / mRatio;
            float dy = (DisplayUtil.getHeight() - videoHeight) / 2;
            chatvideolayout.setOriginView(mArrays[0], (int) (mArrays[1] - dy), mArrays[2] - mArrays[0], mArrays[3] - mArrays[1], mArrays[4]);
        } else {
            // 0.5625 is 9/16. Videos narrower than that use the source rectangle unchanged.
            if (mRatio < 0.5625f) {
                //如果视频是竖直的
                chatvideolayout.setOriginView(mArrays[0], mArrays[1], mArrays[2] - mArrays[0], mArrays[3] - mArrays[1], mArrays[4]);
            } else {
                float videoHeight = DisplayUtil.getWidth() / mRatio;
                // Unlike the tall-screen branch, this one also subtracts the status bar height
                // from the vertical offset.
                float dy = (DisplayUtil.getHeight() - videoHeight) / 2 - DensityUtil.getStatusBarHeight(this);
                chatvideolayout.setOriginView(mArrays[0], (int) (mArrays[1] - dy), mArrays[2] - mArrays[0], mArrays[3] - mArrays[1], mArrays[4]);
            }
        }
    }


    public void initClick() {
        chatvideolayout.setOnVideoDragListener(new VideoDragRelativeLayout.OnVideoDragListener() {

            // Shared between onStartDrag and onReleaseDrag, so the fade-out starts from the alpha
            // reached while dragging.
            private float mAlpha = 1;

            @Override
            public void onStartDrag() {
                mBtnBack.setVisibility(View.GONE);
                chatvideolayout.post(() -> {
                    // The alpha falls as the layout's total drag distance grows relative to the
                    // background height.
                    mAlpha = (mBg.getHeight() - chatvideolayout.getTotalMoveDy()) / mBg.getHeight();
                    mBg.setAlpha(mAlpha);
                });
            }

            @Override
            public void onReleaseDrag(boolean isToBottom) {
                // Only when isToBottom is false does the background fade from the drag alpha to 0,
                // then get pinned at 0 once the animation ends.
                if (!isToBottom) {
                    mBtnBack.setVisibility(View.GONE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mBg, "alpha", mAlpha, 0);
                    animator.setDuration(chatvideolayout.getAnimationDuration());
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBg.setAlpha(0);
                        }
                    });
                }
            }

            @Override
            public void onEnterAnimationEnd(boolean isToTop) {
                mBg.setAlpha(1);
            }

            @Override
            public void onExitAnimationEnd() {
                // Reports RESULT_OK to the caller for a burned message.
                // overridePendingTransition(0, 0) suppresses the system animation because the
                // layout has already animated out.
                if (hasSendBurn && chatEntity.isBurn() && chatEntity.isCome()) {
                    setResult(RESULT_OK);
                }
                CihiVideoDetailsActivity.this.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onRestorationAnimationEnd() {
                mBtnBack.setVisibility(View.VISIBLE);
            }
        });

        // mController is null when video_url was empty, and then no video callbacks are attached.
        if (mController != null) mController.setOnVideoClickListener(new CihiVideoController.OnVideoClickListener() {
            @Override
            public void onCloseProgress() {
                // Hides the cover image and the spinner once the controller reports that progress
                // is closed.
                videoCover.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion() {
                if (hasSendBurn && chatEntity.isBurn() && chatEntity.isCome()) {
                    exitByBurn();
                }
            }


        });
        mBtnBack.setOnClickListener(view -> {
            // For a burned message, closing also sets RESULT_OK. Otherwise the layout runs its
            // plain exit animation.
            if (hasSendBurn && chatEntity.isBurn() && chatEntity.isCome()) {
                exitByBurn();
            } else {
                this.chatvideolayout.onBackPressed();
            }
        });
    }


    private void sendBurnMsg() {
        // When connected, the burn notice is sent over IM. Otherwise it is stored in the database
        // as an un-receipted message, keyed by sender and message id.
        if (Api.getInstance().connected()) {
            IMSend.getInstance().sendBurnMsg(mFrom,
                    chatEntity.getId());
        } else {
            DatabaseUtil db = new DatabaseUtil();
            db.open();
            db.insertUnReceiptMsg(
                    mFrom, chatEntity.getId());
            db.close();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and release keep the player in step with the activity lifecycle.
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

    public void exitByBurn() {
        // The result is set first, then the layout's exit animation runs. Its end callback
        // finishes the activity.
        setResult(RESULT_OK);
        this.chatvideolayout.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (hasSendBurn && chatEntity.isBurn() && chatEntity.isCome()) {
            exitByBurn();
        } else {
            this.chatvideolayout.onBackPressed();
        }
    }

    /**
     * The context must be an Activity, or the casts throw ClassCastException. The result uses
     * request code 22. The ChatEntity is not put in the intent, because initData reads it from
     * WeakDataUtil.
     */
    public static void intoActivity(Context context, int[] globalRect, float ratio, String videoUrl, String from) {
        Intent intent = new Intent(context, CihiVideoDetailsActivity.class);
        intent.putExtra("global_rect", globalRect);
        intent.putExtra("ratio", ratio);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("from", from);
        ((Activity) context).startActivityForResult(intent, 22);
        ((Activity) context).overridePendingTransition(0, 0);
    }
}
