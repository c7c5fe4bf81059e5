/*
 * A translucent, centred loading dialog that shows a spinning image and an optional message, and
 * cancels itself after a timeout. newInstance builds the dialog and stores it in a static slot;
 * onStart also fills that slot, and onStop clears it. Each time the window gains focus, the image
 * starts rotating and the dialog posts itself as a Runnable on that image, delayed by the timeout.
 * run cancels the dialog only if it is still showing and marks the cancel as automatic, so the
 * cancel listener shows the timeout tip as a toast. cancel removes any pending timeout callback.
 */
package com.cynorio.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.ToastUtil;

public class PrettyDialog extends Dialog implements Runnable {
    /**
     * setMessage, setTimeoutTips and the focus handler act through this static slot rather than
     * through this, so newInstance or onStart must have set it first.
     */
    private static PrettyDialog sDialog = null;
    private Config config;
    private Context context = null;
    private ImageView ivLoading;
    private ObjectAnimator animator;
    /**
     * Set only by run, so the cancel listener can tell a timeout cancel from any other cancel.
     */
    private boolean cancelableAuto;
    private String tips;
    /**
     * Milliseconds to wait after the window gains focus; zero or less disables the automatic
     * cancel.
     */
    private int timeout = 15*1000;

    public PrettyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrettyDialog(Context context, int theme) {
        super(context, theme);
    }


    public static PrettyDialog newInstance(Context cxt) {
        // Each call replaces the static slot, so later setMessage calls act on this newest dialog.
        sDialog = new PrettyDialog(cxt,R.style.Translucent_Dialog);
        sDialog.setContentView(R.layout.progress_dialog);
        // The back key and touches outside cannot dismiss it; only cancel, dismiss or the timeout
        // can.
        sDialog.setCancelable(false);
        sDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return PrettyDialog.sDialog;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(sDialog==null){
            return;
        }
        ivLoading =(ImageView)sDialog.findViewById(R.id.ivProgress);
        // The pivot is set to the centre so the image spins in place, and this needs real sizes,
        // which exist once the window has focus.
        ivLoading.setPivotX(ivLoading.getWidth() / 2);
        ivLoading.setPivotY(ivLoading.getHeight() / 2);
        // Focus can change more than once, so the old animator is stopped before a new one drives
        // the same view.
        if (animator != null) {
            animator.cancel();
        }
        // One turn per second from 0 to 359 degrees, restarting each cycle, because 0 and 360 are
        // the same angle.
        animator = ObjectAnimator.ofFloat(ivLoading, "rotation", 0f, 359f);
        animator.setRepeatMode(Animation.RESTART);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();

        if (timeout > 0) {
            ivLoading.postDelayed(this,timeout);
        }
        sDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (tips !=null && cancelableAuto) {
                    ToastUtil.show(tips);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sDialog == null) {
            sDialog = this;
        }
    }

    @Override
    protected void onStop() {
        if (animator != null) {
            animator.cancel();
        }
        if (sDialog == this) {
            sDialog = null;
        }
        super.onStop();
    }

    @Override
    public void cancel() {
        // ivLoading stays null if the window never gained focus, and in that case nothing was
        // posted.
        if (ivLoading != null) {
            ivLoading.removeCallbacks(this);
        }
        super.cancel();
    }

    public PrettyDialog setTimeoutTips(String tips){
        this.tips = tips;
        return sDialog;
    }
    public PrettyDialog setMessage(String msg) {
        TextView tv = (TextView)sDialog.findViewById(R.id.tvMessage);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(msg);
        }
        return sDialog;
    }
    public PrettyDialog setTimeout(int timeout){
        // The value is read when the window gains focus, so it must be set before then to take
        // effect.
        this.timeout = timeout;
        return this;
    }
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public class  Config{
        boolean cancelable = false;
        String message;
        int timeout = 15*1000; //timeout ms
        String timeoutTips;
    }

    @Override
    public void run() {
        // A callback that arrives after the dialog has been dismissed does nothing.
        if (isShowing()) {
            cancelableAuto = true;
            cancel();
        }
    }
}
