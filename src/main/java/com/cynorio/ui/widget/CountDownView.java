package com.cynorio.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

/**
 * Text view that counts down once per second and then asks, via EventBus, for its message to be
 * deleted. message must be set before start(), because onFinish calls message.getUuid().
 */
public class CountDownView extends AppCompatTextView {
    private Handler mainHandler = null;
    private IMMessage message;

    private String rowId = null;
    private int totalTime = 0;
    private MyTiming myTimeing;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountDownView setMessage(IMMessage message) {
        this.message = message;
        return this;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }


    public void cancel() {
        if (myTimeing != null) {
            myTimeing.cancel();
            myTimeing = null;
        }
        // Clears the number and the red circle so the view shows nothing after it stops.
        setText("");
        setBackgroundResource(0);
    }

    public void start() {
        // Only one timer drives the view at a time.
        if (myTimeing != null) {
            myTimeing.cancel();
            myTimeing = null;
        }
        // totalTime is in milliseconds. One extra second is added, and onTick subtracts one, so
        // the numbers shown end at 0 when totalTime has passed.
        myTimeing = new MyTiming(totalTime + 1000, 1000, mHandler);
        myTimeing.start();
    }

    /**
     * This Handler binds to the looper of the thread that creates the view. msg.what carries the
     * seconds left.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only onFinish deletes the message. A late last tick can give -1, which shows nothing.
            if (msg.what >= 0) { // 倒计时显示
                setBackgroundResource(R.drawable.bg_circle_red);
                setText(msg.what + "");
            }
        }
    };

    /**
     * 倒计时计时器
     */
    private class MyTiming extends CountDownTimer {
        private Handler mMainThreadHandler;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyTiming(long millisInFuture, long countDownInterval, Handler mMainThreadHandler) {
            super(millisInFuture, countDownInterval);
            this.mMainThreadHandler = mMainThreadHandler;
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 4000 ms left gives 4 - 1 = 3.
            int count = (int) (millisUntilFinished / 1000 - 1);
            mMainThreadHandler.sendEmptyMessage(count);
        }

        @Override
        public void onFinish() {
            IMChatAdapter.delLists.add(message.getUuid());
            EventBus.getDefault().post(new ChatMsgStateEvent().setMessage(message).setState(ChatMsgState.DELETE_MESSAGE));
        }

    }


}
