/*
 * A RotateAnimation that pauses by freezing its progress. While paused, each getTransformation
 * call moves the start time so the elapsed time stays at the value captured on the first paused
 * frame.
 */
package com.cynorio.ui.widget;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {
	private long mElapsedAtPause = 0;
	private boolean mPaused = false;

	public PausableRotateAnimation(float mFromDegrees, float mToDegrees, float mPivotX, float mPivotY) {
		super(mFromDegrees, mToDegrees, mPivotX, mPivotY);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (mPaused && mElapsedAtPause == 0) {
			mElapsedAtPause = currentTime - getStartTime();
		}
		if (mPaused) {
			setStartTime(currentTime - mElapsedAtPause);
		}
		return super.getTransformation(currentTime, outTransformation);
	}

	/**
	 * Resetting mElapsedAtPause to 0 makes the next frame capture the elapsed time afresh. If
	 * paused 800 ms after start, each later frame sets the start to now minus 800.
	 */
	public void pause() {
		mElapsedAtPause = 0;
		mPaused = true;
	}

	/**
	 * The start time stays shifted from the pause, so playback continues from the frozen angle.
	 */
	public void resume() {
		mPaused = false;
	}

	public boolean isPause() {
		return this.mPaused;
	}
}
