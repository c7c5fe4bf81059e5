/*
 * Shows one page of a three-page guide, with a title, a description and an image chosen by the
 * index passed to newInstance. The index travels through the fragment arguments and is read in
 * onCreate. In onViewCreated it selects one entry from each of the three resource arrays.
 * onActivityCreated runs after the views are bound; it reveals them at once, or plays an entrance
 * animation when the index is 0.
 */
package com.cynorio.ui.activity.found;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;

public class MoneyGuideFragment extends Fragment {
	private static final String ARG_INDEX = "index";
	/**
	 * The three arrays run in parallel: entry i of each belongs to guide page i. They must keep
	 * the same length and order, and the index must be 0, 1 or 2.
	 */
	private static final int[] GUIDE_TITLE_ARRAY = {
			R.string.mm_guide_title_1,
			R.string.mm_guide_title_2,
			R.string.mm_guide_title_3,
	};
	private static final int[] GUIDE_IMAGE_ARRAY = {
			R.drawable.img_mm_guide_1,
			R.drawable.img_mm_guide_2,
			R.drawable.img_mm_guide_3,
	};
	private static final int[] GUIDE_DESCRIPTION_ARRAY = {
			R.string.mm_guide_description_1,
			R.string.mm_guide_description_2,
			R.string.mm_guide_description_3,
	};

	private TextView mTitleView;
	private TextView mDescriptionView;
	private ImageView mBodyImageView;
	private View mBodyView;

	private int mIndex;

	/**
	 * The index goes into the arguments bundle rather than a constructor, so it comes back when
	 * the system recreates the fragment. A value outside 0 to 2 throws when the views are filled.
	 */
	public static MoneyGuideFragment newInstance(int index) {
		MoneyGuideFragment fragment = new MoneyGuideFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments mIndex keeps its default of 0, so the page shows as the first,
			// animated one.
			mIndex = getArguments().getInt(ARG_INDEX);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_money_guide, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleView = (TextView) view.findViewById(R.id.tv_guide_title);
		mDescriptionView = (TextView) view.findViewById(R.id.tv_guide_description);
		mBodyImageView = (ImageView) view.findViewById(R.id.iv_guide_image);
		mTitleView.setText(getText(GUIDE_TITLE_ARRAY[mIndex]));
		mDescriptionView.setText(getText(GUIDE_DESCRIPTION_ARRAY[mIndex]));
		mBodyImageView.setImageResource(GUIDE_IMAGE_ARRAY[mIndex]);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mIndex != 0) {
			mTitleView.setVisibility(View.VISIBLE);
			mDescriptionView.setVisibility(View.VISIBLE);
			mBodyImageView.setVisibility(View.VISIBLE);
		} else {
			// Passing true makes the set's linear interpolator apply to both child animations. The
			// set's 300 ms duration also replaces the children's own durations.
			AnimationSet animationSet = new AnimationSet(true);

			RotateAnimation rotateAnimation = new RotateAnimation(50, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			// Moves the image down from 90% of the parent's height above its place to its laid-out
			// position, with no horizontal movement.
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -0.9f, Animation.RELATIVE_TO_SELF, 0.0f);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(100);

			animationSet.addAnimation(rotateAnimation);
			animationSet.addAnimation(translateAnimation);
			animationSet.setInterpolator(new LinearInterpolator());
			animationSet.setDuration(300);
			// The image motion begins 400 ms after start() and ends at about 700 ms.
			animationSet.setStartOffset(400);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
					// The image becomes visible only when the delayed motion starts, so it does
					// not sit in its final place during the 400 ms offset.
					mBodyImageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					// Both text views share one 100 ms fade-in, started once after the image
					// lands, so they appear together.
					mTitleView.setAnimation(alphaAnimation);
					mDescriptionView.setAnimation(alphaAnimation);
					alphaAnimation.start();
					mTitleView.setVisibility(View.VISIBLE);
					mDescriptionView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
			});

			mBodyImageView.setAnimation(animationSet);
			animationSet.start();

		}
	}
}
