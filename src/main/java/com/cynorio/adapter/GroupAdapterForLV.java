/*
 * Backs a ListView of groups, each held as a Bundle of string fields, and fills item_group rows
 * through a per-row holder. Callers fill the list with setGroups, addGroups or addGroup, and
 * remove rows by group id. None of these calls notify the view, so the caller must call
 * notifyDataSetChanged afterwards. One shared click listener reads each row's position from a view
 * tag set in getView and opens that group's detail screen for a result.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 群组适配器
 */

public class GroupAdapterForLV extends BaseAdapter {

    /**
     * Row data in display order. setGroups stores the caller's list itself, so later adds and
     * removes change that same list.
     */
    private ArrayList<Bundle> groups = new ArrayList<Bundle>();

    private Context mcontext;

    /**
     * When true, getView attaches no position tag or click listener, so rows bound then cannot be
     * tapped.
     */
    private boolean blockClick = false;

    public GroupAdapterForLV(Context context) {

        mcontext = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    public Bundle getGroupItem(int position) {

        // Only guards against a list set to null through setGroups; an out-of-range position still
        // throws.
        if (groups != null) {

            return groups.get(position);
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setGroups(ArrayList<Bundle> groups) {
        this.groups = groups;
    }

    public void addGroups(ArrayList<Bundle> addgroups) {

        this.groups.addAll(addgroups);
    }

    public void addGroup(Bundle group) {
        this.groups.add(group);
    }

    public void removeGroup(String groupid) {

        // Removes every row whose "groupid" equals the argument, so each bundle must carry that
        // key because equals is called on it. After a removal, i steps back so the element that
        // slid into slot i is checked too: for ids [a, a, b] and groupid a, both a rows go and [b]
        // remains.
        for (int i = 0; i < groups.size(); i++) {

            if (groups.get(i).getString("groupid").equals(groupid)) {

                groups.remove(i);
                i--;
            }
        }
    }

    public void clearGroups() {
        this.groups.clear();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        GroupHolder groupHolder = null;
        // A recycled row already holds its GroupHolder in its tag, so each inflated row looks up
        // its child views only once.
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
            groupHolder = new GroupHolder(v);
            v.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) v.getTag();
        }
        groupHolder.setGroupInfo(groups.get(position));
        if (!blockClick) {
            // The position is stored on the row because all rows share one listener, which must
            // find the bundle that was tapped.
            v.setTag(R.id.tag_position, position);
            v.setOnClickListener(onClickListener);
        }
        return v;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the soft keyboard before the detail screen opens.
            if (IMEUtil.isActiveState(v.getContext())) {
                IMEUtil.hideIME(v);
            }
            int position = (int) v.getTag(R.id.tag_position);
            Bundle bundle = groups.get(position);
            // The row view's context must be an Activity for this cast to succeed.
            UIhelper.startGroupDetailForResult(
                    (Activity) v.getContext(), bundle.getString("id"), bundle.getString("tid"), new Code(1, 2, 3));
        }
    };

    private class GroupHolder {

        private SimpleDraweeView avatar;

        private TextView name;

        private ImageTextButton childnum;

        private TextView describe;


        public GroupHolder(View v) {

            avatar = v.findViewById(R.id.ivHead);

            name = v.findViewById(R.id.tvName);

            childnum = v.findViewById(R.id.childnum);

            describe = v.findViewById(R.id.tvContent);
        }

        public void setGroupInfo(Bundle bundle) {
            String ChildNum = bundle.getString("memnum");
            String ChildMax = bundle.getString("maxmems");
        	FaceConvertUtil.setTextKeepEmoji(name, bundle.getString("name"));
            // Shows members over capacity, such as "12/50". A missing or empty member count shows
            // "0/0" whatever the capacity is.
            childnum.setText(StringUtil.isEmpty(ChildNum) ? "0/0" : ChildNum + "/" + ChildMax);
            FaceConvertUtil.setTextKeepEmoji(describe, bundle.getString("des"));
            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(bundle.getString("head"), PhotoThumbUtil.PhotoThumb.PROPW),avatar);
        }
    }
}
