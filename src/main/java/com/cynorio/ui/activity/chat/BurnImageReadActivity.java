/*
 * Full-screen viewer for a burn-after-reading chat image, with screenshots blocked. onCreate reads
 * the message, ratio and source rect, wires the views and starts the image load. It then runs the
 * drag layout's enter animation while the black background fades in. A CountDown feeds remaining
 * milliseconds through mHandler to the round progress bar; at zero the handler sets
 * RESULT_CODE_BURN and exits through the drag layout. Back, image tap, the back button and an
 * unfinished drag release set RESULT_CANCELED, each with the message attached. The first completed
 * load records a start time, notifies the sender and starts an 8000 ms countdown; later opens
 * resume from the stored time.
 */
package com.cynorio.ui.activity.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.DragImageView;
import com.cynorio.ui.widget.RoundProgressBar;
import com.cynorio.ui.widget.VideoDragRelativeLayout;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DensityUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.MsgCountDown;
import com.cynorio.util.SPUtil;
import com.im.IMSend;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 阅后即焚图片查看
 */
public class BurnImageReadActivity extends BaseActivity {

    /**
     * 阅后即焚图片状态
     */
    public static final int RESULT_CODE_BURN = 2;

    /**
     * 聊天图片显示区
     */
    private DragImageView mPhotoView_MsgPhoto;
    /**
     * 进度条
     */
    private RoundProgressBar mRoundProgressBar;

    private VideoDragRelativeLayout mDragRelativeLayout;
    private View mBg;
    private ImageView mBtnBack;

    /**
     * Timer for this viewing session; null until a countdown starts, so onDestroy checks before
     * cancelling.
     */
    private CountDown mCountDown;

    /**
     * Ratio from the "ratio" extra, 1 when absent; the layout height is derived as width / mRatio.
     */
    private float mRatio;
    /**
     * Rect from the "global_rect" extra; setActivityAnim reads indexes 0 to 4, so it must hold at
     * least five ints.
     */
    private int[] mArrays;

    /**
     * 图片加载类参数
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Burn message from the intent; every result Intent hands it back under "message".
     */
    public IMMessage message;

    /**
     * Bound to the main looper so CountDown callbacks can touch views. A positive what is the
     * remaining milliseconds for the bar; 0 is the finish signal.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                mRoundProgressBar.setProgress(msg.what);
            } else {
                mRoundProgressBar.setProgress(0);
                // RESULT_CODE_BURN (2) differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
                // caller can tell an expired view from an early exit.
                Intent i = new Intent();
                i.putExtra("message", message);
                setResult(RESULT_CODE_BURN, i);
                // finish() is left to onExitAnimationEnd in the drag listener.
                mDragRelativeLayout.onBackPressed();
            }
        }
    };
    private CihiDialog cihiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
            // image is readable.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(com.cynorio.R.layout.activity_burn_image_read);
        // init must run first, because initView and loadMsg both dereference message.
        init();
        initView();
        // loadMsg comes after initView because its load listener uses mRoundProgressBar, which
        // initView assigns.
        loadMsg();

        mBg.setBackgroundColor(Color.BLACK);
        mBg.setAlpha(0);
        // The fade-in lasts exactly as long as the drag layout's enter animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBg, "alpha", new float[]{0, 1});
        animator.setDuration(mDragRelativeLayout.getAnimationDuration());
        animator.start();

        mDragRelativeLayout.setLayoutRatio(mRatio);
        setActivityAnim();

        mDragRelativeLayout.startAnimation();

        setAnimListener();
    }

    private void setAnimListener() {
        mDragRelativeLayout.setOnVideoDragListener(new VideoDragRelativeLayout.OnVideoDragListener() {
            private float mAlpha = 1;

            @Override
            public void onStartDrag() {
                mBtnBack.setVisibility(View.GONE);
                mDragRelativeLayout.post(() -> {
                    // Alpha is derived from the background height and the drag's total move; it is
                    // posted so the views are laid out.
                    mAlpha = (mBg.getHeight() - mDragRelativeLayout.getTotalMoveDy()) / mBg.getHeight();
                    mBg.setAlpha(mAlpha);
                });
            }

            @Override
            public void onReleaseDrag(boolean isFinished) {
                // An unfinished release keeps the back button hidden, fades the background from
                // the last drag alpha to 0 and sets a cancelled result.
                if (!isFinished) {
                    mBtnBack.setVisibility(View.GONE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mBg, "alpha", new float[]{mAlpha, 0});
                    animator.setDuration(mDragRelativeLayout.getAnimationDuration());
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBg.setAlpha(0);
                        }
                    });
                    Intent i = new Intent();
                    i.putExtra("message", message);
                    setResult(Activity.RESULT_CANCELED, i);
                }
            }

            @Override
            public void onEnterAnimationEnd(boolean is) {
                mBg.setAlpha(1);
            }

            @Override
            public void onExitAnimationEnd() {
                finish();
                // Zero transition animations so no window animation plays after the drag layout's
                // own exit animation.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onRestorationAnimationEnd() {
                // Restores the back button hidden by onStartDrag.
                mBtnBack.setVisibility(View.VISIBLE);
            }
        });

        mBtnBack.setOnClickListener(v -> {
            Intent i = new Intent();
            i.putExtra("message", message);
            setResult(Activity.RESULT_CANCELED, i);
            mDragRelativeLayout.onBackPressed();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops an in-flight image load while hidden; onRestart calls loadMsg again.
        ImageLoader.getInstance().cancelDisplayTask(mPhotoView_MsgPhoto);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading does not restart the countdown, because the start time stored on the first
        // load makes loadMsg skip its first-view branch.
        loadMsg();
    }

    @Override
    protected void onDestroy() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        // Drops queued progress or finish messages so none reaches the views or sets a result
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {
        cihiDialog = CihiDialog.getInstance(this);
        message = (IMMessage) getIntent().getSerializableExtra("message");
        mRatio = getIntent().getFloatExtra("ratio", 1);
        mArrays = getIntent().getIntArrayExtra("global_rect");
    }

    /**
     * 实现控件点击后转场动画
     */
    private void setActivityAnim() {
        // Posted so getWidth is measured; height = width / mRatio, e.g. 1080 px wide with ratio
        // 0.5 gives 2160 px.
        mDragRelativeLayout.post(() -> {
            ViewGroup.LayoutParams params = mDragRelativeLayout.getLayoutParams();
            params.height = (int) (mDragRelativeLayout.getWidth() / mRatio);
            mDragRelativeLayout.setLayoutParams(params);
        });
        // On tall screens (width / height at most 0.5, e.g. 1080 x 2400 = 0.45) the top is shifted
        // by half the empty height: with ratio 1, (2400 - 1080) / 2 = 660.
        if ((float) DisplayUtil.getWidth() / DisplayUtil.getHeight() <= 0.5) {//水平居中对齐
            float offset = (DisplayUtil.getHeight() - DisplayUtil.getWidth() / mRatio) / 2;
            mDragRelativeLayout.setOriginView(mArrays[0], (int) (mArrays[1] - offset), mArrays[2] - mArrays[0], mArrays[3] - mArrays[1], mArrays[4]);
        } else if (mRatio < 0.5625f) {//顶部对齐
            mDragRelativeLayout.setOriginView(mArrays[0], mArrays[1], mArrays[2] - mArrays[0], mArrays[3] - mArrays[1], mArrays[4]);
        } else {
            // Here the offset also subtracts the status bar: 1080 x 1920 with ratio 1 gives (1920
            // - 1080) / 2 = 420, minus a 60 px bar = 360.
            float offset = (DisplayUtil.getHeight() - DisplayUtil.getWidth() / mRatio) / 2 - DensityUtil.getStatusBarHeight(this);
            mDragRelativeLayout.setOriginView(mArrays[0], (int) (mArrays[1] - offset), mArrays[2] - mArrays[0], mArrays[3] - mArrays[1], mArrays[4]);
        }
    }

    @Override
    protected void initView() {
        mDragRelativeLayout = (VideoDragRelativeLayout) findViewById(com.cynorio.R.id.draglayout);
        mBg = findViewById(com.cynorio.R.id.bg);
        mBtnBack = (ImageView) findViewById(com.cynorio.R.id.btn_back);
        mRoundProgressBar = (RoundProgressBar) findViewById(com.cynorio.R.id.roundProgressBar);
        mPhotoView_MsgPhoto = (DragImageView) findViewById(com.cynorio.R.id.PhotoView_MsgPhoto);
        mPhotoView_MsgPhoto.setmActivity(this);
        mPhotoView_MsgPhoto.setScreen_H(DisplayUtil.getDisplayMetrics().heightPixels);
        mPhotoView_MsgPhoto.setScreen_W(DisplayUtil.getDisplayMetrics().widthPixels);
        // A tap on the image leaves the same way as back.
        mPhotoView_MsgPhoto.setDragImageViewOnClickListener(() -> {
            Intent i = new Intent();
            i.putExtra("message", message);
            setResult(Activity.RESULT_CANCELED, i);
            mDragRelativeLayout.onBackPressed();
        });
        // 图片开始查看时间
        String startTime = SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0");
        // A stored start time other than "0" means the image was opened before, so the countdown
        // resumes at once. Otherwise the dialog stays up until loadMsg's first completed load.
        if (!TextUtils.equals(startTime, "0")) {
            //开始渲染
            int totalTime = MsgCountDown.getInstance().getCurrentCountDown(7, message.getUuid());
            // If the helper returns 3, the bar and timer run (3 + 1) * 1000 = 4000 ms; a return of
            // 7 gives 8000 ms, the first-view length.
            mRoundProgressBar.setMax((totalTime + 1) * 1000);
            mCountDown = new CountDown((totalTime + 1) * 1000, 1, mHandler);
            mCountDown.start();
        } else {
            cihiDialog.showCihiDialog(BurnImageReadActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("message", message);
        setResult(Activity.RESULT_CANCELED, i);
        // Back runs through the drag layout with a cancelled result instead of finishing directly.
        mDragRelativeLayout.onBackPressed();
    }

    /**
     * 加载图片
     */
    private void loadMsg() {
        // The cast requires the message to carry an ImageAttachment.
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        ImageLoader.getInstance().displayImage(imageAttachment.getUrl(), mPhotoView_MsgPhoto, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (cihiDialog != null)
                    cihiDialog.dismiss();
                // 图片开始查看时间
                String startTime = SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0");
                // Only a load with no stored start time records the time, tells the sender the
                // image is being read and starts the 8000 ms countdown; later loads only show the
                // image.
                if (TextUtils.equals(startTime, "0")) {//第一次查看
                    SPUtil.getInstance().setBurnMsgStartTime(DateUtil.getDate(), message.getUuid());
                    // 通知发送方 图片被开始查看
                    IMSend.getInstance().sendBurnMsg(message.getFromAccount(), message.getUuid());
                    //开始渲染
                    mRoundProgressBar.setMax(8000);
                    mCountDown = new CountDown(8000, 1, mHandler);
                    mCountDown.start();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Turns CountDownTimer callbacks into handler messages whose what is the remaining
     * milliseconds, so every view update runs in mHandler.
     */
    public static class CountDown extends CountDownTimer {
        private Handler mMainThreadHandler;

        //millisInFuture:总时长，countDownInterval时间间隔
        public CountDown(long millisInFuture, long countDownInterval, Handler mMainThreadHandler) {
            super(millisInFuture, countDownInterval);
            this.mMainThreadHandler = mMainThreadHandler;
        }

        @Override
        public void onTick(long millisUntilFinished) {//用于显示倒计时
            // The int cast holds the remaining time, at most the total passed in, such as 8000.
            mMainThreadHandler.sendEmptyMessage((int) millisUntilFinished);
        }

        @Override
        public void onFinish() {//倒计时完成后调用
            // A 0 message sends mHandler into the burn path.
            mMainThreadHandler.sendEmptyMessage(0);
        }
    }
}
