/*
 * Couples an Indicator to a ViewPager through two listeners installed in the constructor. A tab
 * tap calls viewPager.setCurrentItem; the pager's onPageSelected then selects the matching tab and
 * tells the OnIndicatorPageChangeListener, while onPageScrolled is forwarded so the indicator can
 * move its bar and run transitions. One IndicatorPagerAdapter supplies both sides, either as plain
 * views through a recycling adapter or as fragments through a FragmentPagerAdapter. setAdapter
 * wires the pager first so the indicator can copy the pager's current item.
 */
package com.cynorio.ui.widget.viewpagerindicator.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.ui.widget.viewpagerindicator.RecyclingPagerAdapter;
import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.ScrollBar;

/**
 * Keeps an Indicator and a ViewPager in step: a tapped tab turns the pager, a turned page selects
 * its tab, and the indicator's bar follows the pager's scrolling. Tab i is page i.
 */
public class IndicatorViewPager {

    protected Indicator indicatorView;
    protected ViewPager viewPager;
    private IndicatorPagerAdapter adapter;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // Both listener fields are already set here, because instance field initialisers run
        // before the constructor body.
        viewPager.addOnPageChangeListener(onPageChangeListener);
        indicator.setOnItemSelectListener(onItemSelectedListener);
    }

    /**
     * 设置适配器
     */
    public void setAdapter(IndicatorPagerAdapter adapter) {
        this.adapter = adapter;
        // The pager is set up first so getCurrentItem below reads its state after the new adapter;
        // the indicator then builds its tabs and copies that page.
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicatorView.setAdapter(adapter.getIndicatorAdapter());
        // If the indicator already has that item selected, its setCurrentItem returns without
        // change.
        indicatorView.setCurrentItem(viewPager.getCurrentItem(), false);
    }

    public IndicatorPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * 设置当前项，页面改变时会通知OnIndicatorPageChangeListener
     */
    public void setCurrentItem(int item, boolean anim) {
        // When the page really changes, the pager's onPageSelected runs synchronously and updates
        // the indicator and the page-change listener; with FixedIndicatorView the direct call
        // below then finds the item already selected and returns.
        viewPager.setCurrentItem(item, anim);
        indicatorView.setCurrentItem(item, anim);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.onIndicatorPageChangeListener = listener;
    }

    /**
     * 设置滑块
     */
    public void setIndicatorScrollBar(ScrollBar scrollBar) {
        indicatorView.setScrollBar(scrollBar);
    }

    public void notifyDataSetChanged() {
        // Without an adapter this does nothing; otherwise the adapter refreshes both the tabs and
        // the pages.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a tab tap into an animated page change; tapping the tab of the current page changes no
     * page, so no onPageSelected follows.
     */
    private final Indicator.OnItemSelectedListener onItemSelectedListener = new Indicator.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View selectedItemView, int select, int preSelect) {
            // 翻页后onPageSelected会通知监听器
            viewPager.setCurrentItem(select, true);
        }
    };

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator is updated before the callback so getPreSelectItem returns the tab
            // selected before this page, e.g. moving from page 1 to page 3 reports (1, 3).
            indicatorView.setCurrentItem(position, true);
            if (onIndicatorPageChangeListener != null) {
                onIndicatorPageChangeListener.onIndicatorPageChange(indicatorView.getPreSelectItem(), position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 页面改变监听
     */
    public interface OnIndicatorPageChangeListener {
        /**
         * @param preItem     上次的页位置
         * @param currentItem 当前的页位置
         */
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * ViewPager和Indicator的适配器
     */
    public interface IndicatorPagerAdapter {

        void notifyDataSetChanged();

        PagerAdapter getPagerAdapter();

        Indicator.IndicatorAdapter getIndicatorAdapter();
    }

    /**
     * 每页是一个View的适配器
     */
    public static abstract class IndicatorViewPagerAdapter implements IndicatorPagerAdapter {

        /**
         * Page views are recycled by RecyclingPagerAdapter, so getViewForPage receives a
         * previously destroyed page view as convertView, or null.
         */
        private final RecyclingPagerAdapter pagerAdapter = new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                return getViewForPage(position, convertView, container);
            }
        };

        /**
         * Tab and page counts come from separate abstract methods and may differ, while
         * IndicatorViewPager still maps tab i to page i.
         */
        private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return getTabCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        public abstract int getTabCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract int getPageCount();

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        @Override
        public void notifyDataSetChanged() {
            // Tabs are rebuilt first, then the pager recounts its pages.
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
    }

    /**
     * 每页是一个Fragment的适配器，tab和页数都是getCount()
     */
    public static abstract class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

        /**
         * Built in the constructor because FragmentPagerAdapter needs the FragmentManager; tabs
         * and pages both read getCount, so their counts match.
         */
        private final FragmentPagerAdapter pagerAdapter;

        private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    // FragmentPagerAdapter calls this only for a position it has no fragment for
                    // yet; fragments it already holds are found by tag and reused.
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public void notifyDataSetChanged() {
            indicatorAdapter.notifyDataSetChanged();
            // FragmentPagerAdapter's default getItemPosition keeps existing pages in place, so
            // this refreshes the page count but not fragments already created.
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
    }
}
