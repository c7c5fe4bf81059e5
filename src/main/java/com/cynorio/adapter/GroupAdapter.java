/*
 * Binds a list of group Bundles to rows showing an avatar, a name, the member count against
 * capacity with a colored fullness dot, and a short description. Bundles are read by string keys
 * such as "name", "memnum", "maxmems", "des" and "head". Tapping a row hides the soft keyboard if
 * it is showing and opens the group detail screen for result with the bundle's "id" and "tid".
 * setGroups, addGroups, removeGroup and clearGroups don't notify, so callers must refresh the
 * adapter themselves.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.Code;
import com.cynorio.ui.widget.ImageTextButton;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

	private ArrayList<Bundle> groups = new ArrayList<>();
	private Context mcontext;

	public GroupAdapter(Context context) {
		super();
		this.mcontext = context;
	}

	/**
	 * Replaces the list with the caller's own list, by reference.
	 */
	public void setGroups(ArrayList<Bundle> tempgroups) {
		this.groups = tempgroups;
	}

	public void addGroups(ArrayList<Bundle> tempgroups) {
		groups.addAll(tempgroups);
	}

	public void removeGroup(String tmpgroupID) {
		// Walks backwards so that removing an entry does not shift the ones still to check; every
		// bundle with a matching "groupid" is removed, and a bundle lacking that key throws on
		// equals.
		for (int i = groups.size() - 1; i >= 0; i--) {
			if (groups.get(i).getString("groupid").equals(tmpgroupID)) {
				groups.remove(i);
			}
		}
	}

	public void clearGroups() {
		groups.clear();
	}

	@Override
	public int getItemCount() {
		return groups.size();
	}

	@Override
	public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GroupHolder(LayoutInflater.from(mcontext).inflate(R.layout.item_group, parent, false));
	}

	@Override
	public void onBindViewHolder(GroupHolder holder, final int position) {

		final Bundle bundle = groups.get(position);

		String childnumstr = bundle.getString("memnum");
		String maxmemstr = bundle.getString("maxmems");

		FaceConvertUtil.setTextKeepEmoji(holder.name, bundle.getString("name", ""), "1");
		// Without a member count the text reads "0/0"; with one it shows count over capacity, e.g.
		// "12/50".
		holder.childnum.setText(StringUtil.isEmpty(childnumstr) ? "0/0" : childnumstr + "/" + maxmemstr);

		// 成员数量为空时不设置颜色标识
		if (!StringUtil.isEmpty(childnumstr) && !StringUtil.isEmpty(maxmemstr)) {
			// Both values must be integer strings, or parseInt throws NumberFormatException.
			int childnum = Integer.parseInt(childnumstr);
			int maxnum = Integer.parseInt(maxmemstr);
			if (childnum != 0 && maxnum != 0) {
				// The ratio is capacity over members: 30 and 10 give 3.0, green; 30 and 15 give
				// 2.0, yellow; 30 and 20 give 1.5, red, because the yellow band excludes 1.5.
				float proportion = (float) maxnum / childnum;
				if (proportion >= 3)
					holder.childnum.setImg(R.drawable.shape_circle9_green);
				else if (proportion < 3 && proportion > 1.5)
					holder.childnum.setImg(R.drawable.shape_circle9_yellow);
				else
					holder.childnum.setImg(R.drawable.shape_circle9_red);
			}
		}
		FaceConvertUtil.setTextKeepEmoji(holder.describe, bundle.getString("des", ""));// 简单描述
		ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(bundle.getString("head"), PhotoThumbUtil.PhotoThumb.PROPW),
				holder.avatar);

		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (IMEUtil.isActiveState(v.getContext()))
					IMEUtil.hideIME(v);

				// The bundle is read again at tap time by the bound position, and mcontext must be
				// an Activity for the cast that starts the detail screen for result.
				Bundle data = groups.get(position);
				UIhelper.startGroupDetailForResult((Activity) mcontext,data.getString("id"),data.getString("tid"), new Code(1, 2, 3));

			}
		});
	}

	class GroupHolder extends RecyclerView.ViewHolder {

		private SimpleDraweeView avatar;  //头像
		private TextView name;  //群名称
		private ImageTextButton childnum;  //成员数量
		private TextView describe;       //群简单描述

		public GroupHolder(View itemView) {
			super(itemView);
			avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivHead);
			name = (TextView) itemView.findViewById(R.id.tvName);
			childnum = (ImageTextButton) itemView.findViewById(R.id.childnum);
			describe = (TextView) itemView.findViewById(R.id.tvContent);
		}
	}

}
