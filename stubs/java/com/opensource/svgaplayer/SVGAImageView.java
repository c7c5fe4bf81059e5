/*
 * Stand-in for the SVGA player's view: it renders nothing, but plays the loops of an animation as
 * events posted to the main looper: startAnimation() calls onRepeat() after each loop but the last
 * and then onFinished() (the callback set at the time each event runs is used). stopAnimation and
 * stepToFrame(.., false) cancel pending events without calling back.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private int loops = 1;
    private boolean clearsAfterStop;
    private boolean animating;
    /** Bumped by every start/stop, so the events of a cancelled run are dropped. */
    private int generation;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Number of loops of a run; values below 1 play one loop. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        animating = true;
        final int myGeneration = ++generation;
        final int[] remaining = {Math.max(loops, 1)};
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myGeneration != generation) {
                    return;
                }
                remaining[0]--;
                if (remaining[0] > 0) {
                    if (callback != null) {
                        callback.onRepeat();
                    }
                    mainHandler.post(this);
                } else {
                    animating = false;
                    if (clearsAfterStop) {
                        setImageDrawable(null);
                    }
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }
        });
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        generation++;
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }

    /** Shows a single frame (nothing is drawn); with andPlay the animation runs from there. */
    public void stepToFrame(int frame, boolean andPlay) {
        stopAnimation(false);
        if (andPlay) {
            startAnimation();
        }
    }
}
