/*
 * Supplies a RecyclerView of popular groups, each a Bundle of string fields, bound into
 * item_hotgroup rows. Each row shows the group's avatar, name, member count with a fullness dot,
 * and type. Tapping a row hides the keyboard and opens that group's detail screen for a result,
 * using the position captured at bind time. setGroups, addGroups and removeGroupById change the
 * list without notifying the RecyclerView, so the caller must call a notify method afterwards.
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
import com.cynorio.common.UIhelper;
import com.cynorio.entity.Code;
import com.cynorio.ui.widget.ImageTextButton;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class HotGroupAdapter extends RecyclerView.Adapter<HotGroupAdapter.HotGroupHolder> {

    /**
     * setGroups stores the caller's list itself, and addGroups and removeGroupById then write into
     * that same list.
     */
    private List<Bundle> groups = new ArrayList<>();
    private Context context;

    public HotGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<Bundle> groups) {
        this.groups = groups;
    }

    public void addGroups(List<Bundle> addgroups) {
        this.groups.addAll(addgroups);
    }

    public void removeGroupById(String groupid) {
        // remove(i--) removes at i and then steps back, so the loop's i++ revisits the slot the
        // next element slid into. For ids [a, a, b] and groupid a, [b] remains. Every bundle must
        // carry "groupid".
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getString("groupid").equals(groupid)) {
                groups.remove(i--);
            }
        }
    }

    @Override
    public HotGroupAdapter.HotGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotGroupHolder(LayoutInflater.from(context).inflate(R.layout.item_hotgroup, parent, false));
    }

    @Override
    public void onBindViewHolder(HotGroupHolder holder, final int position) {
        Bundle bundle = groups.get(position);
        // The "head" URI is handed to the Fresco view as it stands, with no thumbnail conversion.
        holder.groupHead.setImageURI(bundle.getString("head"));
        FaceConvertUtil.setTextKeepEmoji(holder.groupName, bundle.getString("name", ""), "1");
        String ChildNum = bundle.getString("memnum");
        String ChildMax = bundle.getString("maxmems");
        // An empty or missing member count shows "0/0"; otherwise the text is members over
        // capacity.
        holder.groupMember.setText(StringUtil.isEmpty(ChildNum) ? "0/0" : ChildNum + "/" + ChildMax);
        int member = StringUtil.isEmpty(ChildNum) ? 0 : Integer.parseInt(ChildNum);
        int maxmem = StringUtil.isEmpty(ChildNum) ? 0 : Integer.parseInt(ChildMax);
        // The ratio is capacity over members: 60/15 = 4 gives green, 30/15 = 2 gives yellow, and
        // 20/15 ≈ 1.33 gives red. If either count is 0, no dot is set.
        if ((member != 0) && (maxmem != 0)) {
            float value = (float) maxmem / member;
            if (value >= 3)
                holder.groupMember.setImg(R.drawable.shape_circle9_green);
            else if (value < 3 && value > 1.5)
                holder.groupMember.setImg(R.drawable.shape_circle9_yellow);
            else
                holder.groupMember.setImg(R.drawable.shape_circle9_red);
        }
        // The type id string is shown as it stands.
        FaceConvertUtil.setTextKeepEmoji(holder.groupNature, bundle.getString("typeid"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IMEUtil.isActiveState(v.getContext())) {
                    IMEUtil.hideIME(v);
                }
                // position is the value captured when this row was bound.
                Bundle bundle = groups.get(position);
                // context must be an Activity for this cast to succeed.
                UIhelper.startGroupDetailForResult(
                        (Activity) context, bundle.getString("id"), bundle.getString("tid"), new Code(1, 2, 3));
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class HotGroupHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView groupHead;
        TextView groupName;
        ImageTextButton groupMember;
        TextView groupNature;

        public HotGroupHolder(View itemView) {
            super(itemView);
            groupHead = itemView.findViewById(R.id.groupHead);
            groupName = itemView.findViewById(R.id.groupName);
            groupMember = itemView.findViewById(R.id.groupMember);
            groupNature = itemView.findViewById(R.id.groupNature);
        }
    }
}
