/*
 * A view that shows a title, a seconds countdown and gift and game buttons, and hides itself when
 * the count runs out. initValue sets the title, the starting count and the callbacks. start makes
 * the view visible and runs a Timer that lowers the count once a second on the timer's thread.
 * Each tick posts a message to a Handler, which either redraws the number or hides the view and
 * reports the close. Pressing gift or game hides the view and reports the choice; stop cancels the
 * timer without hiding anything.
 */
package com.cynorio.ui.activity.broadcast.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.SiboOverTimeTextView;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class ChargeCountDownView extends RelativeLayout implements View.OnClickListener {
    @ViewInject(R.id.time)
    SiboOverTimeTextView time;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.gift)
    TextView gift;
    @ViewInject(R.id.game)
    TextView game;
    /**
     * Message codes sent from the timer thread to the handler: redraw the number, or close.
     */
    private static final int UPDATE_UI = 1;
    private static final int CLOSE_UI = 2;
    /**
     * Remaining seconds. The timer thread writes it and the handler reads it. It stays at 60 if
     * initValue is never called.
     */
    private int start = 60;
    /**
     * Replaced on every start call, so stop cancels only the most recent timer.
     */
    private Timer timer = new Timer();


    private OnBtnClickListener listener;
    private Context context;

    public ChargeCountDownView(Context context) {
        super(context);
        init(context);
    }

    public ChargeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChargeCountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.giftorgame_layout, this, true);
        // Fills the @ViewInject fields from the inflated layout; it has to run before the
        // listeners are set on gift and game.
        ViewUtils.inject(view);
        gift.setOnClickListener(this);
        game.setOnClickListener(this);
    }

    /**
     * Call this before start, because start counts down from this value. A time of 1 or less
     * closes the view on the first tick.
     */
    public void initValue(String titles, int time, OnBtnClickListener listener) {
        this.listener = listener;
        this.start = time;
        title.setText(titles);
    }

    /**
     * View changes are done here rather than in the TimerTask, because the task runs on the
     * Timer's own thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // Shows the value of start at the moment the message is handled, which can
                    // differ from its value when the message was posted.
                    time.setText((start) + "");
                    break;
                case CLOSE_UI:
                    // Stops further ticks before hiding, so no more UPDATE_UI or CLOSE_UI messages
                    // follow.
                    timer.cancel();
                    try {
                        setVisibility(GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onConnectClosse();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface OnBtnClickListener {
        void onConnectClosse();

        void onGiftClick();

        void onGameClick();
    }

    /**
     * The first tick runs with no delay. With a time of 60, the text shows 59 at once and drops by
     * one each second; the tick that reaches 0 sends CLOSE_UI instead, about 59 seconds after
     * start.
     */
    public void start() {
        setVisibility(View.VISIBLE);
        // A fresh Timer is needed because a cancelled java.util.Timer rejects any further schedule
        // calls.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The context must be a BaseActivity for this cast. While the context is null or
                // the activity is finishing, ticks leave the count unchanged and send nothing, but
                // the timer keeps running.
                if (!(context == null || ((BaseActivity) context).isFinishing())) {
                    start--;
                    if (start <= 0) {
                        handler.sendEmptyMessage(CLOSE_UI);
                    } else {
                        handler.sendEmptyMessage(UPDATE_UI);
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Cancels the countdown only; it does not change the view's visibility and does not notify the
     * listener.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons hide the view before notifying the listener. The countdown timer is not
        // cancelled here.
        switch (v.getId()) {
            case R.id.gift:
                setVisibility(GONE);
                if (listener != null) {
                    listener.onGiftClick();
                }
                break;
            case R.id.game:
                setVisibility(GONE);
                if (listener != null) {
                    listener.onGameClick();
                }
                break;
            default:
                break;
        }
    }
}
