/*
 * Controls the SiBo page header and its refresh feedback. It swaps which of two header layouts
 * shows by changing alpha, spins a view during refresh, and resets everything when refreshing
 * ends. It reports the stop to other listeners through EventBus.
 */
package com.cynorio.ui.activity.presenter;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.event.SiBoRefreseEvent;
import com.cynorio.globalstate.SiBoRefrese;

import de.greenrobot.event.EventBus;

public class SiBoPresenter {

	private Context context;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;

	public SiBoPresenter(Context context, RelativeLayout topLayout, RelativeLayout bottomLayout) {
		this.context = context;
		this.topLayout = topLayout;
		this.bottomLayout = bottomLayout;
	}

	/**
	 * Shows the bottom header, stops the icon spin, scrolls to the end of the content, then posts
	 * STOP_REFRESH.
	 */
	public void reductionState(NestedScrollView scrollView, ImageView imgview) {
		displayTitle(true);
		imgview.clearAnimation();
		scrollView.fullScroll(View.FOCUS_DOWN);
		EventBus.getDefault().post(new SiBoRefreseEvent().setState(SiBoRefrese.STOP_REFRESH));
	}

	public void doRefreseIconAnim(View rootView) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.sb_bottom_rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		if (animation != null) {
			rootView.startAnimation(animation);
		} else {
			rootView.setAnimation(animation);
			rootView.startAnimation(animation);
		}
	}

	/**
	 * true gives top alpha 0 and bottom alpha 1, and false does the reverse. Only opacity changes,
	 * so both layouts keep their place in the layout.
	 */
	public void displayTitle(boolean isDisplay) {
		if (isDisplay) {
			topLayout.setAlpha(0f);
			bottomLayout.setAlpha(1.0f);
			return;
		}
		topLayout.setAlpha(1.0f);
		bottomLayout.setAlpha(0f);
	}

}
