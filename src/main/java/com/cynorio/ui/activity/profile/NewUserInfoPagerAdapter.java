/*
 * Shows a fixed list of prebuilt pages in a ViewPager. When a page is instantiated, the image URI
 * at the same index of the string list is loaded into that page's drawee view. The two lists are
 * paired by position, and the page count comes from the view list alone.
 */
package com.cynorio.ui.activity.profile;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class NewUserInfoPagerAdapter extends PagerAdapter {

	private List<View> views;
	private List<String> list;

	public NewUserInfoPagerAdapter(List<View> views, List<String> list) {
		super();
		this.views = views;
		this.list = list;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = views.get(position);

		// Adding the view only when it has no parent keeps a page that is still attached from
		// being added twice.
		if (view.getParent() == null) {
			container.addView(view);
		}
		final SimpleDraweeView sdv = (SimpleDraweeView) view
				.findViewById(R.id.draweeView);

		sdv.setImageURI(list.get(position));

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
