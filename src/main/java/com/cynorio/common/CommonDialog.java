/*
 * Dialog showing an image and an optional title that animates in and out. The setters store values
 * before the dialog is created, and onCreate inflates the layout, caches its views and applies
 * those values. onStart plays the entry animation. cancel plays the exit animations, and when they
 * end the content is hidden and Dialog's own dismiss closes the window.
 */
package com.cynorio.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;

public class CommonDialog extends Dialog {

    private ImageView ivMain;
    private TextView tvTitle;
    private TextView tvDesc;

    private String mTitle;
    private String mDesc;
    /**
     * -1 means no image was set, so onCreate keeps the layout's own image.
     */
    private int imageRes = -1;
    private View mDialogView;
    private AnimationSet mInAnimation;
    private ScaleAnimation mOutAnimation;
    private Animation mOverlayOutAnimation;
    private CharSequence title;

    public CommonDialog(Context context) {
        super(context, R.style.Common_Dialog);
        initDialog();
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    private void initDialog() {
        // Back presses and outside touches go through cancel(), so they get the exit animation
        // too.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Entry animation: alpha goes from 0.2 to 1 in 90ms while three scale steps run back to
        // back, all around the view's center: 0.7 to 1.05 over 0-135ms, 1.05 to 0.9 over
        // 135-240ms, and 0.9 to 1 over 240-300ms.
        mInAnimation = new AnimationSet(true);
        mInAnimation.setInterpolator(new LinearInterpolator());
        AlphaAnimation inAlpha = new AlphaAnimation(0.2f, 1);
        inAlpha.setDuration(90);
        ScaleAnimation scaleIn1 = new ScaleAnimation(0.7f, 1.05f, 0.7f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn1.setDuration(135);
        ScaleAnimation scaleIn2 = new ScaleAnimation(1.05f, 0.9f, 1.05f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn2.setDuration(105);
        scaleIn2.setStartOffset(135);
        ScaleAnimation scaleIn3 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn3.setDuration(60);
        scaleIn3.setStartOffset(240);

        mInAnimation.addAnimation(inAlpha);
        mInAnimation.addAnimation(scaleIn1);
        mInAnimation.addAnimation(scaleIn2);
        mInAnimation.addAnimation(scaleIn3);

        mOutAnimation = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mOutAnimation.setDuration(150);
        mOutAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                mDialogView.setVisibility(View.GONE);
                // Dismissal is posted rather than run inside the animation callback, so the window
                // is removed on a later main-thread pass after the content is set to GONE.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Dialog's dismiss directly; the overridden cancel only starts
                        // animations, so this is where the window actually closes.
                        CommonDialog.super.dismiss();
                    }
                });
            }
        });

        // Fades the whole dialog window over 120ms by setting its alpha to 1 - interpolatedTime on
        // each frame. It leaves the Transformation unchanged, so ivMain, which runs it, is not
        // itself transformed.
        mOverlayOutAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(lp);
            }
        };
        mOverlayOutAnimation.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_dialog);
        // android.R.id.content is the frame holding the set layout, so both animations act on the
        // whole content.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        ivMain = (ImageView) findViewById(R.id.ivMain);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        // Setter values are read only here, so they must be set before the first show; later
        // setter calls do not update the views.
        if(-1!=imageRes){
            ivMain.setImageResource(imageRes);
        }
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDialogView.startAnimation(mInAnimation);
    }

    @Override
    public void cancel() {
        // Relies on onCreate having run, since ivMain and mDialogView are assigned there.
        ivMain.startAnimation(mOverlayOutAnimation);
        mDialogView.startAnimation(mOutAnimation);
    }

    public CommonDialog setImageResource(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public CommonDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }
}
