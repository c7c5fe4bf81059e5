/*
 * Plays a one-shot tip effect, but only when SoundUtil reports haveReset. The image flies up while
 * growing, fading and flipping, the icon tilts, and a tip sound plays.
 */
package com.cynorio.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cynorio.R;

public class ViewAnimations {

	public static void tipAnimation(ImageView img,ImageView icon){
		AnimatorSet animatorSet = new AnimatorSet();
		// Returns before any animation starts or any sound plays, so the call does nothing unless
		// haveReset is true.
		if(!SoundUtil.getInstance().haveReset()){
			return;
		}
		// Tilts the icon 30 degrees counter-clockwise around a pivot at its horizontal center and
		// 80% of the way down its height.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, -30f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.8f);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setDuration(500);
		// Moves the image 250 dp upward over 1000 ms, together with the scale and fade below.
		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(img,"translationY", 0f, -DisplayUtil.dip2px(250));
		transAnimator.setDuration(1000);

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(img,"scaleX", 1f,1.7f);
		scaleXAnimator.setDuration(1000);

		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(img,"scaleY", 1f, 1.7f);
		scaleYAnimator.setDuration(1000);

		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(img,"alpha", 1f, 0f);
		alphaAnimator.setDuration(1000);

		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(img,"rotationX", 90f, -90f);
		rotateAnimator.setDuration(150);
		rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
		// Five repeats give six 150 ms passes, 900 ms in all, so the reversing flip ends within
		// the 1000 ms of the other animators.
		rotateAnimator.setRepeatCount(5);
		rotateAnimator.setInterpolator(new LinearInterpolator());

		AnimatorSet animatorSet2 = new AnimatorSet();
		animatorSet2.play(transAnimator).with(scaleXAnimator).with(scaleYAnimator).with(rotateAnimator).with(alphaAnimator);

		animatorSet.play(animatorSet2);
		animatorSet.start();
		icon.startAnimation(rotateAnimation);

		SoundUtil.getInstance().playSounds(R.raw.tipsound);

	}
}
