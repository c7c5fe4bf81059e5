/*
 * A ScrollView that never takes touches away from its children and never scrolls from touch
 * itself. Its own touch events are used only to track vertical drag direction. onTouchEvent
 * records the first move's Y, reports that through onScrollDown, then reports each change of
 * direction through onScrollUp. onScrollChanged relays scroll offset changes through onScrollMove,
 * all to a single optional listener.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoScrollView extends ScrollView {
	public NoScrollView(Context context) {
		super(context, null);
	}

	public NoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false leaves every gesture with the child views, so this view's onTouchEvent sees
	 * a gesture only when no child consumes it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Never calls super and claims only the down event, so later events of the gesture arrive here
	 * while touches never scroll this view. It only reports drag direction. A firstY of 0 means no
	 * drag has started.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (firstY == 0) {
				firstY = ev.getY();
				if (onScrollChangedListener != null) {
					onScrollChangedListener.onScrollDown(this, (int) firstY);
				}
			}
			// Distance is measured from the first move point, not the previous one. For example,
			// firstY 200 and a current Y of 180 give -20, which sets hasChange false.
			moveLenght = ev.getY() - firstY;
			if (moveLenght > 0) {
				hasChange = true;
			} else if (moveLenght < 0) {
				hasChange = false;
			}
			// The listener hears onScrollUp only when the direction flips, not on every move
			// event.
			if (lastGoBoolean != hasChange) {
				lastGoBoolean = hasChange;
				if (onScrollChangedListener != null) {
					onScrollChangedListener.onScrollUp(this, (int) moveLenght);
				}
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Setting lastGoBoolean opposite to hasChange makes the next gesture's first move,
			// whose moveLenght is 0, fire onScrollUp once.
			lastGoBoolean = !hasChange;
			firstY = 0;
		}
		return ev.getAction() == MotionEvent.ACTION_DOWN;
	}

	private OnScrollChangedListener onScrollChangedListener = null;

	public void setOnScrollChangedListener(
			OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	public interface OnScrollChangedListener {
		void onScrollMove(ScrollView v, int l, int oldl);

		void onScrollDown(ScrollView v, int firstY);

		void onScrollUp(ScrollView v, int moveLenght);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (onScrollChangedListener != null) {
			// Only the vertical offsets t and oldt are forwarded.
			onScrollChangedListener.onScrollMove(this, t, oldt);
		}
	}

	float firstY = 0;
	float moveLenght = 0;
	private boolean hasChange = true;
	private boolean lastGoBoolean = true;
}
