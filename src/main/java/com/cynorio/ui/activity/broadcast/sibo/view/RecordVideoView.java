/*
 * Handles a round record button: a quick tap reports lightClick, a long press starts a timed
 * recording and lifting the finger ends it. onLongClick calls startRecord, which sets isRecording,
 * grows the dot and ring and runs a linear timer that drives the ring's progress. A recording ends
 * on ACTION_UP in onTouch, reported as short_time_record or stop_record by elapsed time, or when
 * the timer reaches its end, reported as stop_record. stopRecord clears the flag, hides the dot
 * and zeroes the ring, and the timer cancels itself on its next update once the flag is false.
 */
package com.cynorio.ui.activity.broadcast.sibo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnRecordStateChangeListener;
import com.cynorio.ui.widget.CircleProgress;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

/**
 * 录制视频
 */

public class RecordVideoView extends RelativeLayout implements View.OnLongClickListener, View.OnTouchListener {

    @ViewInject(R.id.bottom)
    CircleProgress bottom;

    @ViewInject(R.id.top)
    ImageView top;

    /**
     * Kept as fields so stopRecord can cancel a grow animation that is still running.
     */
    AnimatorSet startAnimator = new AnimatorSet();
    AnimatorSet backAnimator = new AnimatorSet();
    Context context;
    private OnRecordStateChangeListener listener;
    private boolean isRecording = false;
    private long startRecordTime = 0;
    private long clickDownTime = 0;
    /**
     * A press released in under 300 ms counts as a tap, not as the end of a recording.
     */
    private int CLICK_TIME_MIN = 300;
    /**
     * A recording the finger ends before this many ms is reported as short_time_record.
     */
    private int RECORD_TIME_MIN = 5000;
    /**
     * Serves as both the ring's max and the timer's duration in ms, so the ring's progress equals
     * elapsed time.
     */
    private int RECORD_TIME_MAX = 20000;
    /**
     * When false, long presses start no recording; taps still work.
     */
    private boolean canPress = true;


    public RecordVideoView(Context context) {
        super(context);
        init(context);
    }


    public RecordVideoView setListener(OnRecordStateChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Also resets the ring's max so ring and timer stay on one scale; a recording already running
     * keeps its old duration.
     */
    public void setRECORD_TIME_MAX(int RECORD_TIME_MAX) {
        this.RECORD_TIME_MAX = RECORD_TIME_MAX;
        initData();
    }

    /**
     * Only changes how later finger releases are classified.
     */
    public RecordVideoView setRECORD_TIME_MIN(int RECORD_TIME_MIN) {
        this.RECORD_TIME_MIN = RECORD_TIME_MIN;
        return this;
    }

    public void setCanPress(boolean canPress) {
        this.canPress = canPress;
    }

    public RecordVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.record_video_btn_layout, this, true);
        ViewUtils.inject(view);
        initData();
        initEvent();
    }

    private void initData() {
        // Needs the injected bottom field, which is why init runs ViewUtils.inject first.
        bottom.setMax(RECORD_TIME_MAX);
    }

    private void initEvent() {
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    private void startAnimator() {
        // The dot grows from 0 to full size over 1 s while the ring swells to 110% over 300 ms,
        // all starting together.
        top.setVisibility(View.VISIBLE);

        ObjectAnimator scalex1 = ObjectAnimator.ofFloat(top, "scaleX", 0f, 1f);
        scalex1.setDuration(1000);
        ObjectAnimator scaley1 = ObjectAnimator.ofFloat(top, "scaleY", 0f, 1f);
        scaley1.setDuration(1000);

        ObjectAnimator scalex = ObjectAnimator.ofFloat(bottom, "scaleX", 1, 1.1f);
        scalex.setDuration(300);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(bottom, "scaleY", 1, 1.1f);
        scaley.setDuration(300);
        startAnimator.play(scalex).with(scaley).with(scalex1).with(scaley1);
        startAnimator.start();

    }

    private void backAnimator() {
        // 10 ms durations make the reset close to instant: the dot shrinks to 0 and the ring
        // returns to 100%.
        ObjectAnimator scalex1 = ObjectAnimator.ofFloat(top, "scaleX", 1f, 0f);
        scalex1.setDuration(10);
        ObjectAnimator scaley1 = ObjectAnimator.ofFloat(top, "scaleY", 1f, 0f);
        scaley1.setDuration(10);

        ObjectAnimator scalex = ObjectAnimator.ofFloat(bottom, "scaleX", 1.1f, 1f);
        scalex.setDuration(10);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(bottom, "scaleY", 1.1f, 1f);
        scaley.setDuration(10);
        backAnimator.play(scalex1).with(scaley1).with(scalex).with(scaley);
        backAnimator.start();
    }

    private void startRecord() {
        isRecording = true;
        // Compared with the release time in onTouch to decide between short_time_record and
        // stop_record.
        startRecordTime = System.currentTimeMillis();
        startAnimator();
        // Animating 0 to RECORD_TIME_MAX over RECORD_TIME_MAX ms with a linear interpolator makes
        // each value the elapsed ms; with 20000, after 5 s the ring shows 5000 of 20000.
        ValueAnimator animator = ValueAnimator.ofInt(0, RECORD_TIME_MAX);
        animator.setDuration(RECORD_TIME_MAX);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updatedAnimator -> {
            if (isRecording) {
                int value = (Integer) updatedAnimator.getAnimatedValue();
                bottom.setProgress(value);
            } else {
                // Once stopRecord or a tap clears the flag, the timer stops at its next frame
                // instead of writing progress back onto the zeroed ring.
                animator.cancel();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after the self-cancel above; the isRecording check means only a timer
                // that reaches its end while still recording stops it and reports stop_record.
                if (isRecording) {
                    stopRecord();
                    if (listener != null)
                        listener.getRecordState(OnRecordStateChangeListener.RecordState.stop_record);
                }
            }
        });
        animator.start();
    }

    /**
     * Reports nothing to the listener; the callers that end a recording send the state themselves.
     */
    public void stopRecord() {
        isRecording = false;
        top.setVisibility(View.GONE);
        // A grow animation still in its first second is cancelled so it does not overlap the
        // shrink.
        if (startAnimator.isRunning())
            startAnimator.cancel();
        backAnimator();
        bottom.setProgress(0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Re-enabled on every press because the tap branch disables the view.
                view.setEnabled(true);
                clickDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // 单击事件
                if ((System.currentTimeMillis() - clickDownTime) < CLICK_TIME_MIN) {
                    // The view stays disabled while the tap is handled; if
                    // CommonUtils.isFastDoubleClick(600) returns true the tap is dropped and the
                    // view enabled at once, otherwise lightClick runs and re-enabling is posted to
                    // run after this event.
                    view.setEnabled(false);
                    if (CommonUtils.isFastDoubleClick(600)) {
                        view.setEnabled(true);
                        return false;
                    } else {
                        // Clearing the flag makes any running timer cancel itself at its next
                        // update.
                        isRecording = false;
                        listener.lightClick(view);
                        view.post(() -> view.setEnabled(true));
                    }
                    break;
                }
                // A release of at least CLICK_TIME_MIN ms ends a recording, timed from
                // startRecordTime and not from the press; with RECORD_TIME_MIN 5000, 3 s reports
                // short_time_record and 6 s reports stop_record.
                if (isRecording) {
                    stopRecord();
                    long recordTime = System.currentTimeMillis() - startRecordTime;
                    if (listener != null) {
                        if (recordTime < RECORD_TIME_MIN)
                            listener.getRecordState(OnRecordStateChangeListener.RecordState.short_time_record);
                        else
                            listener.getRecordState(OnRecordStateChangeListener.RecordState.stop_record);
                    }
                    break;
                }
                break;
            }

        }
        // Not consuming the event leaves it to the view's own handling, which is what detects the
        // long press that calls onLongClick.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press during a recording, or after setCanPress(false), does nothing.
        if (!isRecording && canPress) {
            startRecord();
            if (listener != null)
                listener.getRecordState(OnRecordStateChangeListener.RecordState.start_record);
        }
        return false;
    }


}
