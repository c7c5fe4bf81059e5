/*
 * Backs the contacts ListView of groups, each a Bundle of string fields, and fills
 * item_group_contacts rows through a per-row holder. Each row shows a member count with a coloured
 * dot for how full the group is, and a recruit label once showRecruitTV has been called. Through
 * one shared listener that reads a position tag, rows open the group detail screen, unless they
 * were bound while blockClick was true. List changes do not notify the view, so the caller calls
 * notifyDataSetChanged.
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
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 通讯录圈子适配器
 */

public class GroupContactAdapter extends BaseAdapter {

    /**
     * Once showRecruitTV sets this flag, it stays true; no method here clears it.
     */
    private boolean isRecruitTV = false;
    
    /**
     * Checked on each getView. A recycled row keeps any listener it got earlier, so set this
     * before rows are first bound.
     */
    private boolean blockClick = false;

    public void showRecruitTV() {
        isRecruitTV = true;
    }

    public void setBlockClick(boolean blockClick) {
        this.blockClick = blockClick;
    }

    private ArrayList<Bundle> groups = new ArrayList<Bundle>();

    private Context mcontext;

    public GroupContactAdapter(Context context) {

        mcontext = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    public Bundle getGroupItem(int position) {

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
        // Null or empty input adds nothing. contains uses Bundle's equals, which is inherited from
        // Object, so only the very same instance counts as already present. A copy with equal
        // contents is still added.
        if (ArrayUtils.isEmpty(addgroups)) {
            return;
        }
        for (Bundle bundle : addgroups) {
            if (!this.groups.contains(bundle)) {
                addGroup(bundle);
            }
        }
    }

    public void addGroup(Bundle group) {
        this.groups.add(group);
    }

    public void removeGroup(String groupid) {

        // Matches on the "id" key, which every bundle must carry. i steps back after each removal
        // so that adjacent matches are all removed.
        for (int i = 0; i < groups.size(); i++) {

            if (groups.get(i).getString("id").equals(groupid)) {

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
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_contacts, parent, false);
            groupHolder = new GroupHolder(v);
            v.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) v.getTag();
        }
        groupHolder.setGroupInfo(groups.get(position));
        if (!blockClick) {
            // The shared listener reads this tag to find which bundle was tapped.
            v.setTag(R.id.tag_position, position);
            v.setOnClickListener(onClickListener);
        }
        return v;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (IMEUtil.isActiveState(v.getContext())) {
                IMEUtil.hideIME(v);
            }
            int position = (int) v.getTag(R.id.tag_position);
            Bundle bundle = groups.get(position);
            UIhelper.startGroupDetailForResult(
                    (Activity) v.getContext(), bundle.getString("id"), bundle.getString("tid"), new Code(1, 2, 3));
        }
    };

    private class GroupHolder {

        private TextView recruitTV;

        private SimpleDraweeView avatar;

        private TextView name;

        private ImageTextButton childnum;

        private TextView describe;


        public GroupHolder(View v) {

            avatar = v.findViewById(R.id.ivHead);

            name = v.findViewById(R.id.tvName);

            recruitTV = v.findViewById(R.id.recruitTV);

            childnum = v.findViewById(R.id.childnum);

            describe = v.findViewById(R.id.tvContent);
        }

        public void setGroupInfo(Bundle bundle) {
            String ChildNum = bundle.getString("memnum");
            String ChildMax = bundle.getString("maxmems");
        	FaceConvertUtil.setTextKeepEmoji(name, bundle.getString("name"));
            name.setFocusable(false);
            childnum.setText(StringUtil.isEmpty(ChildNum) ? "0/0" : ChildNum + "/" + ChildMax);
            // Both counts must be decimal integer strings, or parseInt throws. Empty or missing
            // counts become 0.
            int member = StringUtil.isEmpty(ChildNum) ? 0 : Integer.parseInt(ChildNum);
            int maxmem = StringUtil.isEmpty(ChildMax) ? 0 : Integer.parseInt(ChildMax);
            // If either count is 0, no dot image is set. The ratio is capacity over members: 50/12
            // ≈ 4.2 gives green, 40/20 = 2.0 gives yellow, and 40/30 ≈ 1.33 gives red. A ratio of
            // exactly 1.5 also falls to red, because the yellow test is strict.
            if ((member != 0) && (maxmem != 0)) {
                float value = (float) maxmem / member;
                if (value >= 3)
                    childnum.setImg(R.drawable.shape_circle9_green);
                else if (value < 3 && value > 1.5)
                    childnum.setImg(R.drawable.shape_circle9_yellow);
                else
                    childnum.setImg(R.drawable.shape_circle9_red);
            }

            // A missing "des" key yields an empty string rather than null.
            FaceConvertUtil.setTextKeepEmoji(
                    describe, bundle.getString("des", ""));
            describe.setFocusable(false);
            describe.setEnabled(false);
            

            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(bundle.getString("head"), PhotoThumbUtil.PhotoThumb.PROPW), avatar);
            // The label is only ever made visible here, never hidden again.
            if (isRecruitTV) recruitTV.setVisibility(View.VISIBLE);
        }
    }
}
