/*
 * Keeps an Indicator tab strip and a VerticalViewPager in step without being a view itself. The
 * constructor registers two listeners. A page change in the pager moves the indicator, and a tab
 * selection in the indicator scrolls the pager. Both listeners report to one optional page change
 * callback. setAdapter hands each widget its own adapter, both taken from a single
 * IndicatorViewPagerAdapter whose subclass supplies the tab views, the page views and their
 * counts. setCurrentItem and notifyDataSetChanged act on both widgets so that they stay in step.
 */
package com.cynorio.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.ui.widget.viewpagerindicator.RecyclingPagerAdapter;
import com.cynorio.ui.widget.viewpagerindicator.indicator.Indicator;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;

import me.kaelaela.verticalviewpager.VerticalViewPager;

public class VerticalIndicatorViewPager {

    /** Indicator实例 */
    private Indicator indicator;
    /** ViewPager实例 */
    private VerticalViewPager verticalViewPager;
    /** IndicatorViewPagerAdapter实例 */
    private IndicatorViewPagerAdapter adapter;
    /** Indicator改变监听器 */
    private OnVerticalIndicatorPageChangListener onIndicatorPageChangeListener;

    public VerticalIndicatorViewPager(Indicator indicator, VerticalViewPager viewPager) {
        this.indicator = indicator;
        this.verticalViewPager = viewPager;
        // The listener fields below are initialized before this constructor body runs, so both
        // registrations receive non-null listeners.
        this.verticalViewPager.setOnPageChangeListener(onPageChangeListener);
        this.indicator.setOnItemSelectListener(onItemSelectedListener);
    }

    /**
     * 设置适配器
     */
    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        this.adapter = adapter;
        // adapter must be non-null; both widgets get their adapters from this one object, so the
        // pages and the tabs are supplied by the same subclass.
        verticalViewPager.setAdapter(adapter.getPagerAdapter());
        indicator.setAdapter(adapter.getIndicatorAdapter());
    }

    /**
     * 手动设置当前项
     * 
     * @param smoothScroll 是否执行平滑滚动
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
    	verticalViewPager.setCurrentItem(item, smoothScroll);
        // Moves the pager and the indicator to the same position with the same smoothScroll flag.
        indicator.setCurrentItem(item, smoothScroll);
    }

    /**
     * 设置项改变监听器
     */
    public void setOnVerticalIndicatorPageChangeListener(OnVerticalIndicatorPageChangListener onIndicatorPageChangeListener) {
        this.onIndicatorPageChangeListener = onIndicatorPageChangeListener;
    }

    /**
     * 获取当前项
     */
    public int getCurrentItem() {
        return verticalViewPager.getCurrentItem();
    }

    /**
     * 获取设置的Adapter
     */
    public IndicatorViewPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取Indicator实例
     */
    public Indicator getIndicatorView() {
        return indicator;
    }

    /**
     * 获取ViewPager实例
     */
    public VerticalViewPager getViewPager() {
        return verticalViewPager;
    }

    /**
     * 通知数据改变
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            // Does nothing until setAdapter has been called.
            adapter.notifyDataSetChanged();
        }
    }

    private Indicator.OnItemSelectedListener onItemSelectedListener = new Indicator.OnItemSelectedListener() {

        @Override
        public void onItemSelected(View selectedItemView, int position, int prePosition) {
        	// A tab selection always scrolls the pager smoothly, and the callback receives
        	// prePosition and position exactly as the indicator reported them.
        	verticalViewPager.setCurrentItem(position, true);
            if (onIndicatorPageChangeListener != null)
                onIndicatorPageChangeListener.onIndicatorPageChange(prePosition, position);
        }

    };

    /** 页面变化监听 */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards the drag progress so the indicator can follow the pager between pages;
            // position 2 with offset 0.5 means halfway from page 2 to page 3.
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator is updated first, so the callback's previous position is read from the
            // indicator after the change.
            indicator.setCurrentItem(position, true);
            if (onIndicatorPageChangeListener != null)
                onIndicatorPageChangeListener.onIndicatorPageChange(indicator.getPreSelectItem(), position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * ViewPager和Indicator的适配器
     */
    public static abstract class IndicatorViewPagerAdapter implements IndicatorViewPager.IndicatorPagerAdapter {

        /* ViewPager适配器 */
        private RecyclingPagerAdapter pagerAdapter = new RecyclingPagerAdapter() {

            @Override
            public int getCount() {
                // Page count and tab count come from separate abstract methods, so the pager and
                // the indicator can differ in length.
                return getPageCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                return getViewForPage(position, convertView, container);
            }

            @Override
            public float getPageWidth(int position) {
                // Returns the page width as a fraction of the pager, taken from getPageRatio; the
                // default of 1.0 makes each page fill the pager.
                return getPageRatio(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Uses RecyclingPagerAdapter's own result, not the outer class's getItemPosition.
                return super.getItemPosition(object);
            }
        };

        /* Indicator适配器 */
        private Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                return getViewForTab(position, convertView, container);
            }

            @Override
            public int getCount() {
                return getTabCount();
            }
        };

        public abstract int getTabCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract int getPageCount();

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        @Override
        public void notifyDataSetChanged() {
            // Refreshes the tabs first, then the pages, so both reflect the same data change.
            indicatorAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        /**
         * 获取Page宽度占比
         * 
         * @return 返回0 - 1之间的值(默认1：占满全屏)
         */
        public float getPageRatio(int position) {
            // Subclasses override this to show part of the neighbouring page; for example, 0.8
            // makes a page take 80% of the pager.
            return 1.0f;
        }

        /* super class , PagerAdapter方法 */
        public int getItemPosition(Object object) {
        	
            // POSITION_UNCHANGED tells a PagerAdapter that an existing page object keeps its place
            // when the data changes.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        
    }

    /**
     * Indicator改变监听
     */
    public interface OnVerticalIndicatorPageChangListener {
        /**
         * 改变时回调
         * 
         * @param preItem 上次的页位置
         * @param currentItem 设置的页位置
         */
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * Indicator改变监听
     */
    private interface OnVerticalIndicatorPageChangeListener {
        /**
         * 改变时回调
         * 
         * @param preItem 上次的页位置
         * @param currentItem 设置的页位置
         */
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * ViewPager和Indicator适配器接口
     */
    public interface VerticalIndicatorPagerAdapter {

        /**
         * 通知数据改变
         */
        void notifyDataSetChanged();

        /**
         * 获取ViewPager的适配器
         */
        PagerAdapter getPagerAdapter();

        /**
         * 获取Indicator的适配器
         */
        Indicator.IndicatorAdapter getIndicatorAdapter();

    }
}
