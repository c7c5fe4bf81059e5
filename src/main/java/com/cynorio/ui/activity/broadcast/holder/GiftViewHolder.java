/*
 * Holds the views of one gift row in a RecyclerView and times the row's removal. doNumAnim shows
 * the gift count, optionally plays a scale pop on it, and then calls doTimer. doTimer asks the
 * listener to remove the row once 15 seconds have passed since the event's getDetoryTime value.
 * The handler and runnable fields keep the pending removal, so a repeated gift can restart the
 * countdown.
 */
package com.cynorio.ui.activity.broadcast.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.LiveEvent;
import com.cynorio.ui.widget.SiboOverTimeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class GiftViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView textView;
    public SimpleDraweeView draweeView;
    public LinearLayout numLayout;
    public SiboOverTimeTextView num;
    /**
     * Bound to the creating thread's looper, and runs the delayed removal.
     */
    public Handler handler = new Handler();
    /**
     * The last removal that was scheduled; each doTimer call that does not remove at once replaces
     * it.
     */
    public Runnable runnable = null;

    public GiftViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        textView = (TextView) itemView.findViewById(R.id.text);
        draweeView = (SimpleDraweeView) itemView.findViewById(R.id.draweeView);
        numLayout = (LinearLayout) itemView.findViewById(R.id.numLayout);
        num = (SiboOverTimeTextView) itemView.findViewById(R.id.num);
    }

    /**
     * 倒计时
     *
     * @param listener
     * @param liveEvent
     */
    public void doTimer(GiftAnimChangeListener listener, LiveEvent liveEvent) {
        // Milliseconds elapsed since getDetoryTime: an elapsed time of 4000 schedules removal in
        // 11000 ms, while 15000 or more removes at once.
        long time = System.currentTimeMillis() - liveEvent.getDetoryTime();
        if (time >= 15000) {
            if (listener != null) {
                listener.remove();
            }
        } else {
            // When the count is not 1, the earlier removal is cancelled so only the new one fires;
            // with a count of 1 any earlier runnable stays posted.
            if (liveEvent.getAnimNum() != 1 && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.remove();
                    }
                }
            };
            handler.postDelayed(runnable, 15000 - time);
        }
    }

    /**
     * 礼物文本异动
     *
     * @param liveEvent
     * @param listener
     */
    public void doNumAnim(LiveEvent liveEvent, GiftAnimChangeListener listener) {
        if (liveEvent.getAnimNum() > 0) {
            numLayout.setVisibility(View.VISIBLE);
            // A count of 3 shows "3".
            num.setText("" + liveEvent.getAnimNum());
            if (liveEvent.isStartAnim()) {
                startAnim();
            }
        } else {
            numLayout.setVisibility(View.GONE);
        }
        doTimer(listener, liveEvent);
    }

    /**
     * 礼物文本数字异动动画
     */
    public void startAnim() {

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet animatorSetScale = new AnimatorSet();
        animatorSetScale.setDuration(200);

        // Pivot at the bottom-left corner so the number shrinks toward that corner.
        numLayout.setPivotX(0);
        numLayout.setPivotY(numLayout.getHeight());

        // Scales from 2.5x, past 0.9x, back to normal size over the 200 ms set on the scale set.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(numLayout, "scaleX", 2.5f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(numLayout, "scaleY", 2.5f, 0.9f, 1f);
        animatorSetScale.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSetScale.play(scaleX).with(scaleY);

        animatorSet.play(animatorSetScale);
        animatorSet.start();

    }

}
