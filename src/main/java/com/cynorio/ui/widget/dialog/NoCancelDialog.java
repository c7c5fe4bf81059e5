/*
 * Shows a non-cancelable loading dialog with a rotating icon that closes itself after a timeout.
 * show starts the rotation, shows the dialog and posts the timeout runnable. dismiss removes any
 * pending runnable, stops the rotation and hides the dialog. On timeout, the runnable toasts
 * timeoutContent, dismisses the dialog and makes the release button clickable again. The context
 * must be a BaseActivity, and show, dismiss and the timeout all do nothing once that activity is
 * finishing.
 */
package com.cynorio.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.ToastUtil;

public class NoCancelDialog {
    private Context context;
    private Dialog dialog;
    private View rootView;
    /**
     * May be null; when present it is only touched on timeout.
     */
    private Button release = null;
    private Handler handler = new Handler();
    public Runnable runnable = () -> {
      if (((BaseActivity) context).isFinishing()) {
        return;
      }
      ToastUtil.show(this.timeoutContent);
      dismiss();
      if (null != release) {
        release.setClickable(true);
      }
    };
    private String timeoutContent;

    public NoCancelDialog(Context context, String timeoutContent, Button release) {
        this.context = context;
        this.release = release;
        this.timeoutContent = timeoutContent;
        initDialog();
    }

    public void show(long timeout) {
        if (((BaseActivity) context).isFinishing()) {
            return;
        }
        if (null != dialog) {
            doRefreseIconAnim(rootView);
            dialog.show();
            // Each call posts another timeout, and dismiss removes every pending post of this
            // runnable.
            handler.postDelayed(runnable, timeout);
        }
    }

    public void dismiss() {
        if (((BaseActivity) context).isFinishing()) {
            return;
        }
        handler.removeCallbacks(runnable);
        rootView.findViewById(R.id.login_img).clearAnimation();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Back presses and outside touches are both ignored, so only dismiss or the timeout closes it.
     */
    private void initDialog() {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void doRefreseIconAnim(View rootView) {
        ImageView loginDialogImg = (ImageView) rootView.findViewById(R.id.login_img);
        loginDialogImg.setImageResource(R.drawable.loading);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.load_dialog_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loginDialogImg.startAnimation(operatingAnim);
        } else {
            loginDialogImg.setAnimation(operatingAnim);
            loginDialogImg.startAnimation(operatingAnim);
        }
    }


}
