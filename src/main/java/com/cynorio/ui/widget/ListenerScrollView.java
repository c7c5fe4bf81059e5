/*
 * A ScrollView that notifies one registered listener each time its scroll position changes. The
 * callback carries no offsets, so a listener must read the position from the view itself. With no
 * listener set, scrolling behaves as in a plain ScrollView.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenerScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener = null;
	public ListenerScrollView(Context context) {
		super(context);
	}
	public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	public ListenerScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged();
		}
	}
	public interface ScrollViewListener {
		void onScrollChanged();
	}
}
