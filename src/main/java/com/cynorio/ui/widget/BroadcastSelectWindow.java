/*
 * Full-screen popup that plays an animated menu of three send options (text, voice, video) around
 * an add button placed at a given screen point, then reports which option was tapped. The open
 * sequence is chained through MyAnimationListener: openMenu starts the add rotation and a
 * background fade-in, the fade-in's end starts three staggered scale-ins, and the video scale-in's
 * end enables clicks and shows the labels. An accepted click reverses this: three scale-outs, then
 * the add rotation back and the background fade-out. The fade-out's end hides everything,
 * dismisses the popup and calls the listener. The clickable flag blocks input while either
 * sequence runs.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;

import com.cynorio.R;

/**
 * Used to select the way to send a broadcast
 */
public class BroadcastSelectWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener{

    /**
     * Root content view plus the background, the add button, three send buttons and their three
     * labels, all looked up once in initView.
     */
    private View window, groundView, add, sendText, sendVoice, sendVideo, text, voice, video;
    /**
     * Id of the view whose click started closing; reset to 0 in openMenu and matched against the
     * send button ids when the close finishes.
     */
    private int onClickId = 0;

    /**
     * Starts with add, background and root GONE, and uses an empty animation style so only the
     * view animations below are seen; MATCH_PARENT size makes the popup cover the screen, so taps
     * on the root land here.
     */
    public BroadcastSelectWindow(Context context) {
        window = LayoutInflater.from(context).inflate(R.layout.widget_broadcast_select, null);
        initView();
        initListener();
        reSetVisibility(View.GONE);
        setContentView(window);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.emptyAnimation);
    }

    private void initView() {
        groundView = window.findViewById(R.id.groundView);
        add = window.findViewById(R.id.add);
        sendText = window.findViewById(R.id.sendText);
        sendVoice = window.findViewById(R.id.sendVoice);
        sendVideo = window.findViewById(R.id.sendVideo);
        text = window.findViewById(R.id.text);
        voice = window.findViewById(R.id.voice);
        video = window.findViewById(R.id.video);
    }

    private void initListener() {
        // Root, add and the three send buttons all close the menu; only the send buttons also get
        // the press-scale touch listener.
        window.setOnClickListener(this);
        add.setOnClickListener(this);
        sendText.setOnClickListener(this);
        sendVoice.setOnClickListener(this);
        sendVideo.setOnClickListener(this);
        sendText.setOnTouchListener(this);
        sendVoice.setOnTouchListener(this);
        sendVideo.setOnTouchListener(this);
    }

    private enum AnimationType{
        TYPE_OPEN_GROUND, TYPE_OPEN_ADD, TYPE_OPEN_TEXT, TYPE_OPEN_VOICE, TYPE_OPEN_VIDEO,
        TYPE_CLOSE_GROUND, TYPE_CLOSE_ADD, TYPE_CLOSE_TEXT, TYPE_CLOSE_VOICE, TYPE_CLOSE_VIDEO
    }

    /**
     * Set by openMenu; chooses whether text or video scales in first.
     */
    private boolean isTop = true;

    /**
     * Builds a new animation on each call except for the add types, which reuse the single
     * addAnimation with a new duration and interpolator. Building a ground animation also flips
     * isOpened, which addAnimation reads on every frame, so the add rotation's direction follows
     * whichever ground animation was built last.
     */
    private Animation getAnimation(AnimationType type) {

        Animation animation = null;
        switch (type) {
            case TYPE_OPEN_GROUND:
                // false here makes addAnimation turn from 0 to 45 degrees while opening.
                isOpened = false;
                animation = new AlphaAnimation(0f, 1f);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new MyAnimationListener(AnimationType.TYPE_OPEN_GROUND));
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_OPEN_ADD:
                animation = addAnimation;
                animation.setInterpolator(new AccelerateInterpolator());
                // ANIM_DURATION is 120 ms, so the add button turns in 30 ms on open but in 120 ms
                // on close.
                animation.setDuration(ANIM_DURATION / 4);
                break;
            case TYPE_OPEN_TEXT:
                animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                // Stagger in 120 ms steps: 120 * 2/3 = 80 ms and 120/3 = 40 ms. With isTop the
                // order is text at 0, voice at 40 and video at 80; otherwise video at 0, voice at
                // 40 and text at 80.
                if (!isTop)
                    animation.setStartOffset(ANIM_DURATION * 2/3);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_OPEN_VOICE:
                animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                animation.setStartOffset(ANIM_DURATION/3);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_OPEN_VIDEO:
                animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                if (isTop)
                    animation.setStartOffset(ANIM_DURATION * 2/3);
                animation.setInterpolator(new DecelerateInterpolator());
                // The video scale-in is the only open scale with a listener, so its end is where
                // clicks are turned back on.
                animation.setAnimationListener(new MyAnimationListener(AnimationType.TYPE_OPEN_VIDEO));
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_CLOSE_GROUND:
                // true makes addAnimation turn back from 45 to 0 degrees while closing.
                isOpened = true;
                animation = new AlphaAnimation(1f, 0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new MyAnimationListener(AnimationType.TYPE_CLOSE_GROUND));
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_CLOSE_ADD:
                animation = addAnimation;
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_CLOSE_TEXT:
                animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(ANIM_DURATION);
                break;
            case TYPE_CLOSE_VOICE:
                animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(ANIM_DURATION);
                break;
            // Close scales have no offsets, so all three end together and the video one's listener
            // alone starts the next stage.
            case TYPE_CLOSE_VIDEO:
                animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new MyAnimationListener(AnimationType.TYPE_CLOSE_VIDEO));
                animation.setDuration(ANIM_DURATION);
                break;
        }
        // Fill-after keeps each end state, so closed buttons stay scaled to 0 and the background
        // stays transparent until another animation replaces it.
        animation.setFillAfter(true);
        return animation;
    }

    private Animation addAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: at interpolatedTime 0.5 the angle is 22.5 degrees in either direction.
            float degrees = isOpened ? 45 * (1 - interpolatedTime) : 45 * interpolatedTime;
            Matrix matrix = t.getMatrix();
            // Moves the add view by X and Y less half its size, then rotates it about the point
            // (X, Y) given to openMenu.
            matrix.postTranslate(X-add.getWidth()/2, Y-add.getHeight() /2);
            matrix.postRotate(degrees, X, Y);
        }
    };

    private class MyAnimationListener implements Animation.AnimationListener {

        private AnimationType type;
        public MyAnimationListener(AnimationType type) {
            this.type = type;
        }

        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // Drives the chain: open ground end starts the scale-ins, open video end enables
            // input, close video end starts the add and ground reversals, and close ground end
            // finishes.
            switch (type) {
                case TYPE_OPEN_GROUND:
                   sendText.startAnimation(getAnimation(AnimationType.TYPE_OPEN_TEXT));
                   sendVoice.startAnimation(getAnimation(AnimationType.TYPE_OPEN_VOICE));
                   sendVideo.startAnimation(getAnimation(AnimationType.TYPE_OPEN_VIDEO));
                   break;
                   case TYPE_OPEN_VIDEO:
                       reSetClickable(true);
                       reSetTextVisibility(View.VISIBLE);
                   break;
                case TYPE_CLOSE_VIDEO:
                    add.startAnimation(getAnimation(AnimationType.TYPE_CLOSE_ADD));
                    groundView.startAnimation(getAnimation(AnimationType.TYPE_CLOSE_GROUND));
                    break;
                case TYPE_CLOSE_GROUND:
                    reSetClickable(false);
                    reSetVisibility(View.GONE);
                    // The listener is called after dismiss with 0, 1 or 2 for text, voice or
                    // video; a close started from the root or the add button matches no case and
                    // reports nothing.
                    dismiss();
                    if(onBroadcastSelectListener != null) {
                        switch (onClickId) {
                            case R.id.sendText:
                                onBroadcastSelectListener.onSelect(0, "text");
                                break;
                            case R.id.sendVoice:
                                onBroadcastSelectListener.onSelect(1, "voice");
                                break;
                            case R.id.sendVideo:
                                onBroadcastSelectListener.onSelect(2, "video");
                                break;
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Ignores clicks until the open sequence finishes and again once closing starts, so a
        // second tap cannot start a second close.
        if (!clickable) return;
        reSetClickable(false);
        reSetTextVisibility(View.GONE);
        sendText.startAnimation(getAnimation(AnimationType.TYPE_CLOSE_TEXT));
        sendVoice.startAnimation(getAnimation(AnimationType.TYPE_CLOSE_VOICE));
        sendVideo.startAnimation(getAnimation(AnimationType.TYPE_CLOSE_VIDEO));
        // The id is read only when the ground fade-out finishes, well after this assignment.
        onClickId = v.getId();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shrinks the button to 90% while down or moving; up, cancel and every other action
        // restore full size.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                v.setScaleX(.9f);
                v.setScaleY(.9f);
                break;
            case MotionEvent.ACTION_UP:
            default:
                v.setScaleX(1);
                v.setScaleY(1);
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    private final long ANIM_DURATION  = 120;
    private boolean isOpened;
    private int X, Y;
    /**
     * location holds the add button's target x at index 0 and y at index 1, the point addAnimation
     * translates to and rotates around.
     */
    public void openMenu(int[] location, boolean isTop) {
        this.isTop = isTop;
        if (X != location[0] || Y != location[1]) {
            X = location[0];
            Y = location[1];
        }
        // The popup is shown before the animations start; clearAnimation drops the faded-out fill
        // state left from the last close.
        showAtLocation(window, Gravity.BOTTOM, 0, 0);
        onClickId = 0;
        groundView.clearAnimation();
        reSetVisibility(View.VISIBLE);
        // Input stays off until the video scale-in ends.
        reSetClickable(false);
        add.startAnimation(getAnimation(AnimationType.TYPE_OPEN_ADD));
        groundView.startAnimation(getAnimation(AnimationType.TYPE_OPEN_GROUND));
    }

    /**
     * Hides or shows the root, background and add button together; the send buttons are left to
     * their fill-after scale.
     */
    private void reSetVisibility(int visibility) {
        add.setVisibility(visibility);
        groundView.setVisibility(visibility);
        window.setVisibility(visibility);
    }

    private void reSetTextVisibility(int visibility) {
        text.setVisibility(visibility);
        voice.setVisibility(visibility);
        video.setVisibility(visibility);
    }

    private boolean clickable = false;

    /**
     * Keeps the guard flag and the views' own clickable state in step; add is included so it
     * cannot start a close mid-animation.
     */
    private void reSetClickable(boolean clickable) {
        this.clickable = clickable;
        sendText.setClickable(clickable);
        sendVoice.setClickable(clickable);
        sendVideo.setClickable(clickable);
        add.setClickable(clickable);
    }

    private OnBroadcastSelectListener onBroadcastSelectListener;

    public void setOnBroadcastSelectListener(OnBroadcastSelectListener onBroadcastSelectListener) {
        this.onBroadcastSelectListener = onBroadcastSelectListener;
    }

    public interface OnBroadcastSelectListener{
        void onSelect(int selectId, String selectString);
    }
}
