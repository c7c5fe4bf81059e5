/*
 * Lists group notices stored as Bundles. Joined notices ("groupstatevalue" "0") offer a chat
 * button, and join requests ("1") show the applicant's reason with accept and ignore buttons. One
 * listener serves all rows and finds each row's Bundle or user id through view tags. Accepting
 * posts the group id and applicant to the server; on success, or on either of two listed error
 * codes, the callback calls delGroupStateItemByBundle. That method deletes the applicant's pending
 * request rows from the local database, reloads the list from it and refreshes. Ignoring takes the
 * same deletion path at once, with no server call.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.entity.GroupInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.RoundImageView;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupStateAdapter extends BaseAdapter {
    private Context mcontext;

    /**
     * May be null until addItem or setLists runs. getCount and getItem treat null as empty, but
     * getView, clearlists and the deletion methods assume the list is set.
     */
    private List<Bundle> lists;
    
    /**
     * Set just before postPassApply, which keeps its own copy for its callbacks to drop the
     * accepted request once the server answers.
     */
    private Bundle tempbundle = null;

    // 定义图片加载选项
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_default_image)
            .showImageOnLoading(R.drawable.ic_default_image)
            .cacheInMemory(true).cacheOnDisk(true).build();


    public GroupStateAdapter(Context context, List<Bundle> lists) {

        mcontext = context;
        this.lists = lists;
    }

    /**
     * Puts the newest notice at the top and creates the list on first use. It does not notify the
     * view.
     */
    public void addItem(Bundle item) {
        if (lists == null) {
            lists = new ArrayList<Bundle>();
        }
        lists.add(0,item);
    }

    @Override
    public int getCount() {

        if (this.lists == null) return 0;

        return lists.size();
    }

    @Override
    public Object getItem(int position) {

        if (this.lists == null) return null;

        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an insert at the top shifts the ids of all later rows.
        return position;
    }

    public void setLists(List<Bundle> lists) {
        this.lists = lists;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (v == null) {

            v = LayoutInflater.from(mcontext).inflate(R.layout.itemgroupstate, null);

            viewHolder = new ViewHolder();


            viewHolder.avatar = v.findViewById(R.id.ivHead);
            viewHolder.groupstate_txt1 = v
                    .findViewById(R.id.groupstate_txt1);
            viewHolder.groupstate_txt2 = v
                    .findViewById(R.id.groupstate_txt2);
            viewHolder.groupstate_btn1 = v
                    .findViewById(R.id.groupstate_btn1);
            viewHolder.groupstate_btn2 = v
                    .findViewById(R.id.groupstate_btn2);
            viewHolder.groupName = v
                    .findViewById(R.id.groupName);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        FaceConvertUtil.setTextKeepEmoji(viewHolder.groupName, lists.get(position).getString("groupusername"));
        viewHolder.groupstate_txt2.setText(DateUtil.getShorTime(lists.get(position).getString("groupdate")));

        ImageLoader.getInstance().displayImage(lists.get(position).getString("groupuserhead"), viewHolder.avatar, options);
        // The avatar carries the applicant's "groupuserid" so the listener can open that user's
        // profile.
        viewHolder.avatar.setTag(R.id.tag_state_groupid, lists.get(position).getString("groupuserid"));
        String groupstatevalue = lists.get(position).getString("groupstatevalue");
        // groupstatevalue must be non-null, because a switch on a null String throws.
        switch (groupstatevalue) {
            case "0":
                viewHolder.groupstate_btn1.setText("发起聊天");
                viewHolder.groupstate_btn2.setVisibility(View.GONE);
                viewHolder.groupstate_btn1.setVisibility(View.VISIBLE);
                FaceConvertUtil.setTextKeepEmoji(viewHolder.groupstate_txt1, "你已成功加入 \"" + lists.get(position).getString("groupname") + "\"");
                break;
            case "1":
                // Builds the request text from the group name and the applicant's stated reason.
                String reason = "申请加入 \"" + lists.get(position).getString("groupname") + "\",理由：" + lists.get(position).getString("groupapply");
                FaceConvertUtil.setTextKeepEmoji(viewHolder.groupstate_txt1, reason);
                viewHolder.groupstate_btn1.setText("同意");
                viewHolder.groupstate_btn2.setText("忽略");
                viewHolder.groupstate_btn1.setVisibility(View.VISIBLE);
                viewHolder.groupstate_btn2.setVisibility(View.VISIBLE);
                break;
        }

        // Both buttons carry the row's Bundle, so the shared listener acts on the row that was
        // tapped, even after the view is recycled and bound again.
        viewHolder.groupstate_btn1.setTag(R.id.tag_state_bundle, lists.get(position));
        viewHolder.groupstate_btn2.setTag(R.id.tag_state_bundle, lists.get(position));
        viewHolder.avatar.setOnClickListener(listener);
        viewHolder.groupstate_btn1.setOnClickListener(listener);
        viewHolder.groupstate_btn2.setOnClickListener(listener);
        return v;
    }

    public void clearlists() {
        lists.clear();
    }

    static class ViewHolder {
        private RoundImageView avatar;

        private TextView groupstate_txt1;

        private TextView groupstate_txt2;

        private Button groupstate_btn1;

        private Button groupstate_btn2;

        private TextView groupName;

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.groupstate_btn1: {
                    Bundle bundle = (Bundle) v.getTag(R.id.tag_state_bundle);
                    if (bundle != null) {
                        // On a "0" row this button opens the team chat for the team id of the
                        // group's stored info. On a request row it accepts the request instead.
                        if (TextUtils.equals("0", bundle.getString("groupstatevalue", ""))) {
                            // The team id comes from the locally stored group record, not from the
                            // notice Bundle.
                            DatabaseUtil db = new DatabaseUtil();
                            db.open();
                            GroupInfo group = db.queryGroupInfo(bundle.getString("groupid"));
                            db.close();
                            // mcontext must be an Activity, because the transition call that
                            // follows casts it.
                            Intent intent = new Intent(mcontext, IMChatActivity.class);
                            intent.putExtra("data", new ChatTransferData().setSessionType(SessionTypeEnum.Team)
                                    .setSessionId(group == null ? "" : group.getTid()));
                            mcontext.startActivity(intent);
                            ((Activity) mcontext).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                        } else {
                            // tempbundle must be set before this call, because postPassApply reads
                            // it instead of taking the Bundle as a parameter.
                            tempbundle = bundle;
                            postPassApply(bundle.getString("groupid"), bundle.getString("groupuserid"));
                        }
                    }
                    break;
                }
                case R.id.groupstate_btn2: {
                    Bundle bundle = (Bundle) v.getTag(R.id.tag_state_bundle);
                    if (bundle != null) {
                    	// Ignoring makes no server call; the request rows are removed only
                    	// locally.
                    	delGroupStateItemByBundle(bundle);
                    }
                    break;
                }
                case R.id.ivHead:
                    if (v.getTag(R.id.tag_state_groupid) != null) {
                        // Drops a quick second tap so the profile is not opened twice.
                        if (CommonUtils.isFastDoubleClick())
                            return;
                        Intent intent = new Intent(mcontext, ProfileActivity.class);
                        intent.putExtra("HiNum", (String) v.getTag(R.id.tag_state_groupid));
                        mcontext.startActivity(intent);
                        ((Activity) mcontext).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                    }
                    break;
            }

        }

    };

    private void postPassApply(String groupid, String hino) {

        final Bundle applyBundle = tempbundle;
        // JSONObject.put declares JSONException, hence the catch. Any failure while building or
        // sending the request is only printed, and the row stays in place.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", groupid);
            jsonObject.put("hino", hino);
            // The path ends with the current user's name, and the body carries the group id and
            // the applicant.
            CihiVolleyUtil.doPost("https://b.groupapp.example/mobile/group1_5_9/verify/" + Api.getInstance().getUserName(),
                    jsonObject,
                    new JSONRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            if (applyBundle != null) {
                            	GroupStateAdapter.this.delGroupStateItemByBundle(applyBundle);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMessage) {
                            super.onFailure(statusCode, errorMessage);
                            // A transport or HTTP failure keeps the row, so the accept button can
                            // be tapped again.
                            ToastUtil.showHttpError();
                        }

                        @Override
                        public void onError(int errorNo, String errorMessage) {
                            super.onError(errorNo, errorMessage);
                            ToastUtil.show(errorMessage);
                            // For the two listed codes the request row is removed as well; for any
                            // other code only the message is shown.
                            switch (errorNo) {
                                case 443:
                                case 448:
                                    if (applyBundle != null) {
                                    	GroupStateAdapter.this.delGroupStateItemByBundle(applyBundle);
                                    }
                                    break;
                            }
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes one row by position and, when it has a "groupstateid", its database record too. It
     * does not call notifyDataSetChanged, so the caller must.
     */
    public void delGroupStateItem(int position) {
        Bundle bundle = lists.get(position);
        if (bundle != null) {
            String GroupStateId = bundle.getString("groupstateid");
			lists.remove(position);
            if (GroupStateId != null) {
                DatabaseUtil db = new DatabaseUtil();
                db.open();
                db.dltGroupState(GroupStateId);
                db.close();
            }
        }
    }
    
    public void delGroupStateItemByBundle(Bundle bd) {
        if (bd != null) {
            // Every pending request ("1") from the same applicant is deleted, whichever group it
            // names. For example, if user u asked to join g1 and g2, accepting g1 removes both
            // rows, while u's joined ("0") rows stay.
            String groupuserid = bd.getString("groupuserid");
            DatabaseUtil db = new DatabaseUtil();
            db.open();
            for (Bundle bundle : lists) {
	            if (TextUtils.equals(groupuserid, bundle.getString("groupuserid", ""))) {
	            	if (TextUtils.equals("1", bundle.getString("groupstatevalue", ""))) {
		            	if ( TextUtils.equals(groupuserid, bundle.getString("groupuserid"))) {
	                		db.dltGroupState(bundle.getString("groupstateid"));
		            	}
	            	}
	            }
			}
            // The list is replaced by what the database now holds, so any row not stored there
            // disappears. The list passed to the constructor or setLists is no longer used.
            lists = db.getGroupStates();
            db.close();
            notifyDataSetChanged();
        }
    }

}
