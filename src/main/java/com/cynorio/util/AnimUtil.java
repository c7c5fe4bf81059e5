/*
 * Runs property animations on views: a combined fade and vertical slide, and a card-style flip
 * that swaps one view for another.
 */
package com.cynorio.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimUtil {

	/**
	 * 动画集合事件
	 * 
	 * @param view    执行事件容器view
	 * @param from    初始透明度
	 * @param to      结束透明度
	 * @param fromY   初始位移
	 * @param toY     结束位移
	 * @param animalDuration 动画时长
	 * @param delay   动画开始延迟
	 */
	public static void setAlphaAndTranslate(View view, float from, float to, int fromY, int toY, int animalDuration, int delay) {
		// Both animators take the set's duration, delay and linear interpolator, because settings
		// on the set apply to every child.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[] { from, to });
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { fromY, toY });
		AnimatorSet set = new AnimatorSet();
		set.playTogether(alphaAnimator, translationAnimator);
		set.setDuration(animalDuration);
		set.setStartDelay(delay);
		set.setInterpolator(new LinearInterpolator());
		set.start();
	}
	
	/**
	 * 动画翻转
	 */
	public static void setTurnOver(final View front, final View back,final long duration) {
		
		// The flip runs as two halves of duration each: front turns edge-on to 90 degrees, then
		// back turns from -90 to 0, so the whole flip takes twice duration.
		final ObjectAnimator object1 = ObjectAnimator.ofFloat(front, "rotationY", 0.0f, 90f);
		final ObjectAnimator object2 = ObjectAnimator.ofFloat(back, "rotationY", -90f, 0f);
		object2.setInterpolator(new LinearInterpolator());
		object1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The views are swapped only when front is edge-on, so the change is not seen.
				front.setVisibility(View.GONE);
				object2.setDuration(duration);
				object2.start();
				back.setVisibility(View.VISIBLE);
			}
		});
		object1.setDuration(duration).start();

	}
}
