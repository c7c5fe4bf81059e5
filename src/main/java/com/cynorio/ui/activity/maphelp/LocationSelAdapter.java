/*
 * Binds each POI in the adapter's list to a row showing a title, a subtitle and a selection icon,
 * reusing recycled rows through a tag-stored view holder. The activity's search results and its
 * returned picks are PoiItem values fed through addItemList.
 */
package com.cynorio.ui.activity.maphelp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.cynorio.R;
import com.cynorio.ui.base.AdapterBase;
import com.cynorio.util.StringUtil;

public class LocationSelAdapter extends AdapterBase<PoiItem> {
	public int flag = 0;

	public LocationSelAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		// 标题
		TextView mTextView_Title;
		// 副标题
		TextView mTextView_SubTitle;
		// 选中标志
		ImageView location_selected_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means no recycled row, so the row is inflated once and its three
		// child views are cached in the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(
					R.layout.locationselectitem, parent, false);
			holder.mTextView_Title = (TextView) convertView
					.findViewById(R.id.TextView_Title);
			holder.mTextView_SubTitle = (TextView) convertView
					.findViewById(R.id.TextView_SubTitle);
			holder.location_selected_icon = (ImageView) convertView
					.findViewById(R.id.location_selected_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiItem poiItem = getItem(position);

		holder.mTextView_Title.setText(poiItem.getTitle());
		// An empty snippet falls back to the title, so the subtitle line is never left blank.
		if (!StringUtil.isEmpty(poiItem.getSnippet())) {
			holder.mTextView_SubTitle.setText(poiItem.getSnippet());
		} else {
			holder.mTextView_SubTitle.setText(poiItem.getTitle());
		}

		// Only items whose id is exactly "markPoi" show the icon; the activity builds its returned
		// picks with that id.
		if (!StringUtil.isEmpty(poiItem.getPoiId())
				&& TextUtils.equals(poiItem.getPoiId(), "markPoi")) {
			holder.location_selected_icon.setVisibility(View.VISIBLE);
		} else {
			holder.location_selected_icon.setVisibility(View.GONE);
		}

		return convertView;
	}
}
