/*
 * A ListView that measures its height with an AT_MOST limit of Integer.MAX_VALUE >> 2, so it grows
 * to hold every row instead of scrolling inside its own bounds.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** 
 * 不可想滚动  listView
 * 
 */
public class NoScrollListview extends ListView {
	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
	 * which leaves 30 bits for the size.
	 */
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*用最大高度测量，使列表完整展开*/
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        /*调用了父类的方法，仍旧是完成了原本的工作*/
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
