/*
 * Backs a followed-users list in which row order comes from a list of user ids, and each row's
 * details come from a map of User objects keyed by id that is filled separately through
 * setUserInfoLists. getView looks each id up in that map and draws the avatar, VIP and live
 * markers, name, age and sex badge, and location line. It blanks the row when the id has no
 * details yet. Rows are grouped by the first character of each user's sort letters, and a letter
 * header shows only on the first row of its group, found through getSectionForPosition and
 * getPositionForSection. setIds refreshes the list, while setUserInfoLists does not.
 */
package com.cynorio.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.User;
import com.cynorio.ui.widget.ImageTextButton;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowingsAdapter extends BaseAdapter {
	/**
	 * Row order and count; each row's item is its id string, which also serves as the key into
	 * userInfoLists.
	 */
	private List<String> ids = new ArrayList<>();
	/**
	 * Every User passed to setUserInfoLists, in arrival order and with duplicates kept;
	 * remove_item trims it.
	 */
	private List<User> users = new ArrayList<>();
	/**
	 * Id-to-User lookup used for drawing and sectioning; the first User seen for an id is kept and
	 * later ones are ignored.
	 */
	private Map<String, User> userInfoLists = new HashMap<>();

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Object getItem(int position) {
		return ids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup perent) {
		// This is null until setUserInfoLists has supplied this id. The fields below are then
		// cleared so a recycled view shows no other user's data.
		User user = userInfoLists.get(getItem(position));

		UserHolder holder = null;
		// Inflate and build the holder only for a new row; a recycled row reuses the holder stored
		// in its tag.
		if (v == null) {
			v = LayoutInflater.from(perent.getContext()).inflate(R.layout.item_contacts, null);
			holder = new UserHolder(v);
			v.setTag(holder);
		} else {
			holder = (UserHolder) v.getTag();
		}

		if (user != null) {
			ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(user.getAvatar(),
					PhotoThumbUtil.PhotoThumb.LISTW), holder.mHead, R.drawable.ic_default_image);
			// The red name and VIP icon apply only when viptime is non-empty and
			// DateUtil.compareTime returns false; both other paths reset to the grey color with no
			// icon, so a recycled row keeps no stale highlight.
			if (!StringUtil.isEmpty(user.getViptime())) {
				if (!DateUtil.compareTime(user.getViptime())) {
					holder.mTextName.setTextColor(Color.parseColor("#EE3E2F"));
					holder.vip_icon.setVisibility(View.VISIBLE);
				} else {
					holder.mTextName.setTextColor(Color.parseColor("#797979"));
					holder.vip_icon.setVisibility(View.GONE);

				}
			} else {
				holder.mTextName.setTextColor(Color.parseColor("#797979"));
				holder.vip_icon.setVisibility(View.GONE);

			}
			// The live marker shows only when livestatus is exactly "1"; an empty, null or any
			// other value hides it.
			if (TextUtils.isEmpty(user.getLivestatus()) || !user.getLivestatus().equals("1")) {
				holder.bozhuIcon.setVisibility(View.GONE);
			} else {
				holder.bozhuIcon.setVisibility(View.VISIBLE);
			}
			FaceConvertUtil.setTextKeepEmoji(holder.mTextName, RemarksUtil.getRemarkName(user.getId(), user.getName()));
			holder.mTextName.setFocusable(false);
			holder.mSex.setText(user.getAge());
			// Any sex value other than "男", including null, gets the female badge and background.
			if ("男".equals(user.getSex())) {
				holder.mSex.setBackgroundResource(R.drawable.shape_bg_boybg30);
				holder.mSex.setImg(R.drawable.male);
			} else {
				holder.mSex.setBackgroundResource(R.drawable.shape_bg_girlbg30);
				holder.mSex.setImg(R.drawable.female);
			}

			FaceConvertUtil.setTextKeepEmoji(holder.mTextDescribe,
					user.getProvince() + " " + user.getCity() + " " + user.getCareer());
			holder.mTextDescribe.setFocusable(false);
			holder.mTextDescribe.setEnabled(false);
		} else {
			holder.mHead.setImageResource(R.drawable.ic_default_image);
			holder.vip_icon.setVisibility(View.GONE);
			holder.bozhuIcon.setVisibility(View.GONE);
			holder.mTextName.setText("");
			holder.mSex.setText("");
			holder.mTextDescribe.setText("");
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// The header shows only for the first row of its group; e.g. with sort letters A, A, B
			// at positions 0 to 2, position 1 maps back to 0 and hides it, while position 2 maps
			// to 2 and shows "B".
			holder.catalog.setVisibility(View.VISIBLE);
			if (user != null)
				holder.catalog.setText(user.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Drops the id from the rows, the first matching User from users, and the map entry, without
	 * notifying. The break right after users.remove stops the for-each before it steps over the
	 * changed list again.
	 */
	public void remove_item(String tmp_id) {
		ids.remove(tmp_id);
		for (User user : users) {
			if (TextUtils.equals(user.getId(), tmp_id)) {
				users.remove(user);
				break;
			}
		}
		userInfoLists.remove(tmp_id);
	}

	public void setIds(List<String> mFollowIds) {
		// A non-empty list is kept by reference, so later changes the caller makes to it change
		// the rows; null or empty input clears the current ids instead.
		if (!ArrayUtils.isEmpty(mFollowIds)) {
			this.ids = mFollowIds;
		} else {
			this.ids.clear();
		}
		notifyDataSetChanged();
	}

	public Map<String, User> getUserInfoLists() {
		return userInfoLists;
	}

	public void setUserInfoLists(List<User> list) {
		// Appends and indexes the given users without notifying; null or empty input instead
		// clears both users and the map.
		if (!ArrayUtils.isEmpty(list)) {
			for (User item : list) {
				users.add(item);
				if (!userInfoLists.containsKey(item.getId())) {
					userInfoLists.put(item.getId(), item);
				}
			}
		} else {
			users.clear();
			userInfoLists.clear();
		}
	}

	public List<User> getUsers() {
		return users;
	}

	/**
	 * Builds a new id list from data in order and skips repeats, e.g. users a, b, a give [a, b];
	 * null or empty data yields an empty list.
	 */
	public List<String> getIds(List<User> data) {
		List<String> ids = new ArrayList<>();
		if (!ArrayUtils.isEmpty(data)) {
			for (User user : data) {
				if (!ids.contains(user.getId())) {
					ids.add(user.getId());
				}
			}
		}
		return ids;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		String id = ids.get(position);
		// A row whose id is empty or has no details yet falls into the "#" group; the char is
		// returned as its int code.
		String sortStr = "#";
		if (!TextUtils.isEmpty(id) && userInfoLists.get(id) != null) {
			sortStr = userInfoLists.get(id).getSortLetters();
		}
		return sortStr.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first row with details whose upper-cased first sort letter equals
		// section; rows without details are skipped, and -1 means no row matched.
		for (int i = 0; i < getCount(); i++) {
			if (userInfoLists.get(getItem(i)) != null) {
				String sortStr = userInfoLists.get(getItem(i)).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Caches a row's child views so that a recycled row needs no new findViewById lookups.
	 */
	static class UserHolder {
		public SimpleDraweeView mHead;
		public ImageTextButton mSex;
		public TextView mTextName, catalog, mTextDescribe;
		public ImageView vip_icon, bozhuIcon;

		public UserHolder(View v) {
			catalog = (TextView) v.findViewById(R.id.catalog);
			mHead = (SimpleDraweeView) v.findViewById(R.id.ivHead);
			mSex = (ImageTextButton) v.findViewById(R.id.sex);
			mTextName = (TextView) v.findViewById(R.id.tvName);
			mTextDescribe = (TextView) v.findViewById(R.id.tvContent);
			vip_icon = (ImageView) v.findViewById(R.id.vip_icon);
			bozhuIcon = (ImageView) v.findViewById(R.id.bozhuIcon);
		}
	}
}
