/*
 * Shows blacklisted users as NormalItemView rows built in code, backed by a list that
 * add_blacklist extends and set_blacklist replaces. getView fills the avatar, nickname, a location
 * and career line, a short add time, VIP state and live status for each row. Neither setter calls
 * notifyDataSetChanged, so the caller has to do that after changing the data.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynorio.entity.BlackUserItem;
import com.cynorio.ui.widget.NormalItemView;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;

import java.util.List;

public class BlackListAdapter extends BaseAdapter {
	private List<BlackUserItem> data;
	private Context context;
	public BlackListAdapter(List<BlackUserItem> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}

	public void add_blacklist(List<BlackUserItem> blacklist) {
		// Appends in place to the list the adapter holds, which is the same object passed to the
		// constructor or set_blacklist.
		data.addAll(blacklist);
	}

	public void set_blacklist(List<BlackUserItem> blacklist) {
		data = blacklist;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		BlackUserItem item = (BlackUserItem) getItem(position);
		if(item!=null){
			// Recycled rows are NormalItemViews from earlier calls, so the message-item and sex
			// setup runs only when a row is first created.
			NormalItemView view = (NormalItemView) convertView;
			if (view == null) {
				view = new NormalItemView(context);
				view.setIsMsgItem(false);
				view.showSex();
			}
			view.setAvatar(PhotoThumbUtil.getUrlByThumbnail(item.getAvatar(),
					PhotoThumbUtil.PhotoThumb.LISTW));
			view.setTopLeftText(item.getNickname());

			// Null parts are skipped: province "A", no city and career "C" give "A C", and a
			// missing career leaves a trailing space.
			StringBuffer sb = new StringBuffer();
			if (item.getProvince() != null) {
				sb.append(item.getProvince());
				sb.append(" ");
			}
			if (item.getCity() != null) {
				sb.append(item.getCity());
				sb.append(" ");
			}
			if (item.getCareer() != null) {
				sb.append(item.getCareer());
			}
			
			view.setBottomText(sb.toString());
			view.setTopRightText(DateUtil.getShorTime(item.getAddTime()));
			view.setVipState(item.getViptime());
			view.setLiveStatus(item.getLiveStatus());
			return view;
		}
		// A null item leaves the row unbound and returns convertView as given.
		return convertView;
	}

}
