/*
 * A ScrollView that calls its listener during downward scrolls once the bottom of its first child
 * is in view, for loading more.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时回调OnScrollBottomListener的ScrollView(用于加载更多)
 */
public class GroupScrollView extends ScrollView {

    private OnScrollBottomListener onScrollBottomListener;

    public GroupScrollView(Context context) {
        super(context);
    }

    public GroupScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomListener(OnScrollBottomListener listener) {
        this.onScrollBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Upward and zero-distance changes are ignored; the callback can still fire on several
        // downward steps in a row at the bottom.
        if (onScrollBottomListener == null || getChildCount() == 0 || t <= oldt) {
            return;
        }
        View child = getChildAt(0);
        // Bottom reached: scroll offset plus viewport height covers the child's height plus
        // vertical padding.
        if (t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
            onScrollBottomListener.onScrollBottomListener();
        }
    }

    public interface OnScrollBottomListener {
        void onScrollBottomListener();
    }
}
