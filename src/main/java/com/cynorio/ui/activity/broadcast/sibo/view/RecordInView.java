/*
 * Turns horizontal swipes into a cyclic choice from a list of LvjingBean entries and briefly shows
 * the chosen name. onTouch stores the x of the press and compares it with the x of the release. A
 * swipe left of more than 50 px steps forward and a swipe right steps back, wrapping at both ends.
 * Each step rebuilds and starts the text animation and reports the entry through changeLJ, while a
 * plain click reports onInClick. The text is cleared when the animation ends, and the listener
 * that does this is carried into each rebuilt set.
 */
package com.cynorio.ui.activity.broadcast.sibo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.activity.broadcast.sibo.bean.LvjingBean;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnInEventListener;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class RecordInView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {

    private Context context;
    private OnInEventListener listener;
    @ViewInject(R.id.text)
    TextView text;
    private float x1 = 0;
    private float x2 = 0;
    /**
     * Replaced by resetAnimatorSet before every run, so stopping it must go through this field and
     * not an older reference.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator trany = null;
    private ObjectAnimator tranx = null;
    private ObjectAnimator alpha = null;
    private ObjectAnimator alpha1 = null;
    private List<LvjingBean> lvjingBeans = new ArrayList<>();
    /**
     * Index into lvjingBeans of the entry last shown; it starts at 0, so the first left swipe
     * shows index 1, or index 0 again when the list has one entry.
     */
    private int currentPoi = 0;

    public RecordInView(Context context) {
        super(context);
        init(context);
    }

    public RecordInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a fresh set for each swipe instead of adding more animators to the old one, copying
     * its listeners so the text-clearing end callback from initEvent stays attached.
     */
    private void resetAnimatorSet() {
        AnimatorSet next = new AnimatorSet();
        ArrayList<Animator.AnimatorListener> listeners = animatorSet.getListeners();
        if (listeners != null) {
            for (Animator.AnimatorListener l : listeners)
                next.addListener(l);
        }
        animatorSet = next;
    }

    public void setListener(OnInEventListener listener) {
        this.listener = listener;
    }

    /**
     * currentPoi is not reset here; when ArrayUtils.isEmpty reports the new list empty, onTouch
     * ignores every gesture.
     */
    public RecordInView setLvjingBeans(List<LvjingBean> lvjingBeans) {
        this.lvjingBeans = lvjingBeans;
        return this;
    }

    public void init(Context context) {
        this.context = context;
        // The layout is inflated into this view and its root passed to ViewUtils.inject so the
        // @ViewInject field text is bound before any animation or gesture uses it.
        ViewUtils.inject(LayoutInflater.from(context).inflate(R.layout.record_in_layout, this, true));
        initEvent();
    }

    private void initEvent() {
        setOnClickListener(this);
        setOnTouchListener(this);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs after the 300 ms slide and fade-in plus the 1000 ms hold, so each name is
                // visible for about 1.3 s.
                text.setText("");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onInClick();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With no entries there is nothing to cycle; returning false still leaves the tap to the
        // click listener.
        if(ArrayUtils.isEmpty(lvjingBeans))
            return false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x1 = motionEvent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                x2 = motionEvent.getX();
                // Finger moved more than 50 px leftward between press and release, e.g. down at
                // 600 and up at 500 gives 100.
                if (x1 - x2 > 50) {
                    // A swipe during a previous run clears the old name and cancels that run
                    // before the new name is set.
                    if (animatorSet.isRunning()) {
                        text.setText("");
                        animatorSet.cancel();
                    }
                    // Wraps from the last index back to 0.
                    if (currentPoi == lvjingBeans.size() - 1)
                        currentPoi = 0;
                    else
                        currentPoi++;
                    text.setText(lvjingBeans.get(currentPoi).getName());
                    // The start and end of the slide in pixels. E.g. 1080 px wide at density 3:
                    // from 1080 to 540 - 150 = 390.
                    int fromX = DisplayUtil.getWidth();
                    int toX = DisplayUtil.getWidth() / 2 - DisplayUtil.dip2px(50);
                    // translationY runs from 80 to 80, which holds the text 80 px down; alpha1
                    // likewise holds alpha at 1 for the 1000 ms after the slide.
                    trany = ObjectAnimator.ofFloat(text, "translationY", 80, 80).setDuration(300);
                    tranx = ObjectAnimator.ofFloat(text, "translationX", fromX, toX).setDuration(300);
                    alpha = ObjectAnimator.ofFloat(text, "alpha", 0, 1).setDuration(300);
                    alpha1 = ObjectAnimator.ofFloat(text, "alpha", 1, 1).setDuration(1000);
                    resetAnimatorSet();
                    // tranx, trany and alpha start together, and alpha1 starts once they finish.
                    animatorSet.play(tranx).with(trany).with(alpha).before(alpha1);
                    animatorSet.start();
                    if(listener!=null)
                        listener.changeLJ(lvjingBeans.get(currentPoi));
                } else if (x2 - x1 > 50) {
                    if (animatorSet.isRunning()) {
                        text.setText("");
                        animatorSet.cancel();
                    }
                    // Wraps from index 0 to the last index.
                    if (currentPoi == 0)
                        currentPoi = lvjingBeans.size() - 1;
                    else
                        currentPoi--;
                    text.setText(lvjingBeans.get(currentPoi).getName());
                    // Enters from 100 dp left of the view instead of from the right edge; at
                    // density 3 and 1080 px width it slides from -300 to 390 px.
                    int fromX = -DisplayUtil.dip2px(100);
                    int toX = DisplayUtil.getWidth() / 2 - DisplayUtil.dip2px(50);
                    trany = ObjectAnimator.ofFloat(text, "translationY", 80, 80).setDuration(300);
                    tranx = ObjectAnimator.ofFloat(text, "translationX", fromX, toX).setDuration(300);
                    alpha = ObjectAnimator.ofFloat(text, "alpha", 0, 1).setDuration(300);
                    alpha1 = ObjectAnimator.ofFloat(text, "alpha", 1, 1).setDuration(1000);
                    resetAnimatorSet();
                    animatorSet.play(tranx).with(trany).with(alpha).before(alpha1);
                    animatorSet.start();
                    if(listener!=null)
                        listener.changeLJ(lvjingBeans.get(currentPoi));
                }
                break;

            }
        }
        // The touch is never consumed here, so the view's own handling can still turn a tap into
        // onClick.
        return false;
    }

}
