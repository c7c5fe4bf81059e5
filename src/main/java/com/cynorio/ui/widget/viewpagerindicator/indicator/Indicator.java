/*
 * Sets out the contract between a tab strip and its pager: an adapter that builds tab views and
 * notifies registered DataSetObservers, a listener for taps and one for per-tab selection
 * percentages, a slide bar, and the scroll hook the pager drives. IndicatorViewPager connects an
 * implementation to a ViewPager through these methods.
 */
package com.cynorio.ui.widget.viewpagerindicator.indicator;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.ScrollBar;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A row of tabs built by an IndicatorAdapter, one of them selected, with an optional scroll bar
 * under the selected tab that follows the pager's scrolling.
 */
public interface Indicator {

    /** 设置tab的适配器 */
    void setAdapter(IndicatorAdapter adapter);

    /** 设置用户点击tab选中时的监听 */
    void setOnItemSelectListener(OnItemSelectedListener listener);

    /** 选中某一项，不通知监听器 */
    void setCurrentItem(int item, boolean anim);

    /** 上一次选中的项，没有时为-1 */
    int getPreSelectItem();

    /** 设置滑块 */
    void setScrollBar(ScrollBar scrollBar);

    /** 设置tab选中变化时的过渡效果 */
    void setOnTransitionListener(OnTransitionListener listener);

    /** 跟随ViewPager的滑动 */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * 用户点击tab时回调
     */
    interface OnItemSelectedListener {
        /**
         * select is the tapped tab; preSelect is the tab selected just before the tap.
         */
        void onItemSelected(View selectedItemView, int select, int preSelect);
    }

    /**
     * tab的过渡效果，selectPercent为0(未选中)到1(选中)
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /**
     * tab的适配器
     */
    abstract class IndicatorAdapter {

        /**
         * A LinkedHashSet keeps registration order and ignores duplicate registrations, so each
         * observer is called once per change.
         */
        private final Set<DataSetObserver> observers = new LinkedHashSet<>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            // Observers run synchronously, in registration order, on the calling thread.
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }

        public void registDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        public void unRegistDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
        }
    }
}
