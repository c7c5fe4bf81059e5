/*
 * Serves a list of prebuilt views as ViewPager pages, using each view as its own page key, and
 * forces the pages to be rebuilt after notifyDataSetChanged.
 */
package com.cynorio.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{
	private List<View> viewLists;
	/**
	 * Counts how many more getItemPosition calls should still report POSITION_NONE.
	 */
	private int mChildCount = 0;
	
	public ViewPagerAdapter(List<View> lists){
		viewLists = lists;
	}
	
	public void setViewLists(List<View> list){
		viewLists = list;
	}
	@Override
	public int getCount() {
		return viewLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view==obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewLists.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewLists.get(position));
		return viewLists.get(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
        // Call this after setViewLists. For 3 views, the next 3 getItemPosition calls return
        // POSITION_NONE, so the pager drops and re-instantiates those pages.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if ( mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
