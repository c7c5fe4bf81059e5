/*
 * Screenshot-blocked viewer for a burn-after-reading text message, shown with emoji conversion. A
 * tap on the text or background, or back, finishes with RESULT_CANCELED and the message attached.
 * If a start time is already stored for the message, a CountDown resumes from the remaining
 * seconds and drives the progress bar through mHandler. At zero the handler returns
 * RESULT_CODE_BURN and finishes. No start time is recorded here, so without a stored one no
 * countdown runs.
 */
package com.cynorio.ui.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.RoundProgressBar;
import com.cynorio.util.MsgCountDown;
import com.cynorio.util.SPUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 阅后即焚文本查看
 */
public class BurnTextReadActivity extends BaseActivity {

    /**
     * 聊天文本布局
     */
    private RelativeLayout root;
    /**
     * 点击退出
     */
    private TextView text;
    /**
     * 进度条
     */
    private RoundProgressBar mRoundProgressBar;

    private CountDown mCountDown;

    public IMMessage message;

    /**
     * 阅后即焚文本状态
     */
    public static final int RESULT_CODE_BURN = 2;

    /**
     * Main-thread handler: a positive what is the remaining milliseconds; 0 ends the view with
     * RESULT_CODE_BURN (2), distinct from RESULT_CANCELED (0).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                mRoundProgressBar.setProgress(msg.what);
            } else {
                mRoundProgressBar.setProgress(0);
                Intent i = new Intent();
                i.putExtra("message", message);
                setResult(RESULT_CODE_BURN, i);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // FLAG_SECURE keeps the text out of screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(com.cynorio.R.layout.activity_burn_text_read);
        load();
    }

    protected void load() {
        // 从intent获取消息
        message = (IMMessage) getIntent().getSerializableExtra("message");
        text = (TextView) findViewById(R.id.text);
        root = (RelativeLayout) findViewById(R.id.root);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // Placeholder max, replaced by the countdown length whenever a timer starts.
        mRoundProgressBar.setMax(9);

        FaceConvertUtil.setTextKeepEmoji(text, message.getContent());
        text.setOnClickListener((View v) -> {
            Intent i = new Intent();
            i.putExtra("message", message);
            setResult(Activity.RESULT_CANCELED, i);
            finish();
        });

        root.setOnClickListener((View v) -> {
            Intent i = new Intent();
            i.putExtra("message", message);
            setResult(Activity.RESULT_CANCELED, i);
            finish();
        });


        String startTime = SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0");
        if (!TextUtils.equals(startTime, "0")) {
            //开始查看渲染
            int totalTime = MsgCountDown.getInstance().getTextCountDown(message.getContent());
            int currentCountDown = MsgCountDown.getInstance().getCurrentCountDown(totalTime, message.getUuid());
            mRoundProgressBar.setMax((currentCountDown + 1) * 1000);
            mCountDown = new CountDown((currentCountDown + 1) * 1000, 1, mHandler);
            mCountDown.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        // Clears queued messages so none calls finish or sets a result after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("message", message);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    public class CountDown extends CountDownTimer {
        private Handler mMainThreadHandler;

        //millisInFuture:总时长，countDownInterval时间间隔
        public CountDown(long millisInFuture, long countDownInterval, Handler mMainThreadHandler) {
            super(millisInFuture, countDownInterval);
            this.mMainThreadHandler = mMainThreadHandler;
        }

        @Override
        public void onTick(long millisUntilFinished) {//用于显示倒计时
            // Sends the remaining milliseconds as what, for the progress bar.
            mMainThreadHandler.sendEmptyMessage((int) millisUntilFinished);
        }

        @Override
        public void onFinish() {//倒计时完成后调用
            mMainThreadHandler.sendEmptyMessage(0);
        }
    }
}
