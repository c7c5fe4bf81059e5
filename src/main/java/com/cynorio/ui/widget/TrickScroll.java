/*
 * Extends ScrollView to report each new vertical scroll offset to a single listener, and to take a
 * touch gesture away from its children once the finger has moved vertically past the system touch
 * slop.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class TrickScroll extends ScrollView {
	private OnScrollListener onScrollListener;
	private int touchSlop;

	/**
	 * 构造函数
	 */
	
	public TrickScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is the scaled touch slop for this context's display, in pixels; every
		// constructor sets it because interception compares against it.
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TrickScroll(Context context) {
		super(context);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TrickScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置滚动接口
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	/**
	 * 滚动时执行
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset t is passed on; the horizontal and old offsets are dropped.
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动的回调接口
	 */
	public interface OnScrollListener {
		/**
		 * 回调方法， 返回TrickScroll滑动的Y方向距离
		 */
		public void onScroll(int scrollY);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	private int downY;
	
	/*
	 * 纵向移动超过touchSlop时拦截触摸事件，不再交给子View
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			// 记录下y坐标
			downY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			
			// Raw screen coordinates are compared with downY from ACTION_DOWN; with a slop of 8, a
			// press at 100 and a move to 109 differ by 9 and intercept, while 108 does not and
			// falls through to the superclass.
			int moveY = (int) event.getRawY();
			// 如果y坐标距离按下时的距离超过touchSlop,则表示为滑动
			if (Math.abs(moveY - downY) > touchSlop) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}


}
