/*
 * Builds one child per tab from an IndicatorAdapter inside a LinearLayout, keeps the current and
 * previous selection, and draws an optional ScrollBar's slide view over the tabs in dispatchDraw.
 * The adapter's data-set observer rebuilds every tab on each change. setCurrentItem and
 * onPageScrolled update the scroll position and offset that dispatchDraw reads, and feed per-tab
 * selection percentages to an optional OnTransitionListener. Each tab is also setSelected, so
 * styling can come from selector states, from the listener, or from both.
 */
package com.cynorio.ui.widget.viewpagerindicator.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator whose tabs all fit in the view (no scrolling): a LinearLayout of the adapter's tab
 * views. The selected tab is setSelected(true); a tap selects a tab and tells the listener.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    /** tab平分宽度 */
    private static final int SPLIT_EQUALS = 0;

    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int splitMethod = SPLIT_EQUALS;
    /**
     * Starts at 0 before any tabs exist; buildTabs clamps it back into range.
     */
    private int selectedItem = 0;
    /**
     * Stays -1 until setCurrentItem makes its first real change.
     */
    private int preSelectItem = -1;
    /** ViewPager当前滑动到的位置 */
    private int scrollPosition = 0;
    /**
     * The pager's positionOffset in [0,1) from scrollPosition towards the next tab; dispatchDraw
     * interpolates the bar with it.
     */
    private float scrollOffset = 0;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Every adapter notifyDataSetChanged rebuilds all tabs, offering the old views back as
            // convertView.
            buildTabs();
        }
    };

    public FixedIndicatorView(Context context) {
        super(context);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0: 每个tab平分宽度(竖向时平分高度)；1: 每个tab包裹自己的内容
     */
    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        // Existing tabs get new params at once, so the change applies without a rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabParams());
        }
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        // Detaching from the old adapter stops its later notifications from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unRegistDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // adapter must not be null here, since registering the observer dereferences it.
        adapter.registDataSetObserver(dataSetObserver);
        buildTabs();
    }

    /**
     * Collects the current children before removeAllViews so the old tab i can be handed back as
     * convertView for position i; tabs past the old count get null.
     */
    private void buildTabs() {
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldTabs.add(getChildAt(i));
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, i < oldTabs.size() ? oldTabs.get(i) : null, this);
            final int position = i;
            // The old selection is read before setCurrentItem overwrites it; tapping the tab
            // already selected still reaches the listener, with select equal to preSelect.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = selectedItem;
                    setCurrentItem(position, true);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(v, position, pre);
                    }
                }
            });
            addView(tab, tabParams());
        }
        // A shrunken tab count clamps the selection to the last tab, e.g. selectedItem 4 with 3
        // tabs becomes 2; with no tabs it becomes 0.
        if (selectedItem >= count) {
            selectedItem = Math.max(0, count - 1);
        }
        // Resetting the scroll state puts the bar under the selected tab until the pager reports
        // scrolling again.
        scrollPosition = selectedItem;
        scrollOffset = 0;
        updateTabs();
    }

    private LayoutParams tabParams() {
        // Equal split gives each tab zero size and weight 1 along the orientation, so all tabs
        // share the length evenly; any other split value wraps content.
        if (splitMethod == SPLIT_EQUALS) {
            return getOrientation() == HORIZONTAL
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        }
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /** 选中状态和过渡效果都按selectedItem设置 */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == selectedItem);
            if (onTransitionListener != null) {
                // Only whole values 0 or 1 here; fractional percentages come from onPageScrolled.
                onTransitionListener.onTransition(tab, i, i == selectedItem ? 1 : 0);
            }
        }
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // Indices outside the tabs and the item already selected are ignored, so preSelectItem
        // changes only on a real switch.
        if (item < 0 || item >= getChildCount() || item == selectedItem) {
            return;
        }
        preSelectItem = selectedItem;
        selectedItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.onTransitionListener = listener;
        // Applying it at once gives existing tabs their selected or unselected look.
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (onTransitionListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // Tab position gets 1 - offset and the next tab gets offset; e.g. position 2 at
                // offset 0.3 gives tab 2 0.7, tab 3 0.3 and every other tab 0.
                float percent = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
                onTransitionListener.onTransition(getChildAt(i), i, percent);
            }
        }
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn without a bar or while scrollPosition lies outside the tabs, e.g. when
        // there are no tabs.
        if (scrollBar == null || scrollPosition < 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View current = getChildAt(scrollPosition);
        View next = scrollPosition + 1 < getChildCount() ? getChildAt(scrollPosition + 1) : null;
        boolean horizontal = getOrientation() == HORIZONTAL;
        // The last tab has no neighbour, so the offset is forced to 0 and the bar stays on it.
        float offset = next == null ? 0 : scrollOffset;
        // 滑块的中心和大小在当前tab与下一个tab之间按滑动比例插值
        float tabWidth = current.getWidth() + (next == null ? 0 : (next.getWidth() - current.getWidth()) * offset);
        float tabHeight = current.getHeight() + (next == null ? 0 : (next.getHeight() - current.getHeight()) * offset);
        float center = horizontal ? (current.getLeft() + current.getRight()) / 2f : (current.getTop() + current.getBottom()) / 2f;
        if (next != null) {
            float nextCenter = horizontal ? (next.getLeft() + next.getRight()) / 2f : (next.getTop() + next.getBottom()) / 2f;
            // Example: centres 50 and 150 at offset 0.25 give 75.
            center += (nextCenter - center) * offset;
        }
        int barWidth = scrollBar.getWidth((int) tabWidth);
        int barHeight = scrollBar.getHeight((int) tabHeight);
        // A bar with no width or height is skipped entirely.
        if (barWidth <= 0 || barHeight <= 0) {
            return;
        }
        View slideView = scrollBar.getSlideView();
        // The slide view is not a child of this layout, so it is measured and laid out by hand at
        // the bar size on each draw.
        slideView.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        slideView.layout(0, 0, barWidth, barHeight);
        // Gravity.BOTTOM: 横向时贴着tab底部，竖向时贴着tab的右边
        float left = horizontal ? center - barWidth / 2f : current.getRight() - barWidth;
        float top = horizontal ? current.getBottom() - barHeight : center - barHeight / 2f;
        // Restoring to the saved count undoes the translate so later drawing is unaffected.
        int save = canvas.save();
        canvas.translate(left, top);
        slideView.draw(canvas);
        canvas.restoreToCount(save);
    }
}
