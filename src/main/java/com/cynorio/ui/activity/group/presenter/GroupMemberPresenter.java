/*
 * Fetches a group's member list from the server and shows it in a vertical RecyclerView that does
 * not scroll itself, where each row either opens a member's profile or, in edit mode, toggles that
 * member's selection. loadData stores a callback and posts the group id, and on success the parsed
 * Item's member list is passed to that callback. initRecyclerView creates the adapter, and it must
 * run before intoEditMode or outEditMode. The presenter and its inner adapter share one selection
 * map keyed by adapter position, which is cleared whenever the adapter removes an item. Subclasses
 * must implement postDeleteSuccess.
 */
package com.cynorio.ui.activity.group.presenter;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.BaseRecyclerViewAdapter;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.entity.BaseInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter bound to a GroupMembersView, which receives profile-open requests from the rows.
 */
public abstract class GroupMemberPresenter extends BaseViewPresenter<GroupMemberPresenter.GroupMembersView> {

    /**
     * Stays null until initRecyclerView runs, so the edit-mode methods depend on that call coming
     * first.
     */
    private MembersAdapter mMembersAdapter;
    //选中的对象
    private Map<Integer, Item.MemberInfo> selectedMembers = new HashMap<>();

    /**
     * Returns the live map rather than a copy, keyed by the adapter position each member had when
     * it was tapped.
     */
    public Map<Integer, Item.MemberInfo> getSelectedMembers() {
        return selectedMembers;
    }


    public GroupMemberPresenter(GroupMembersView view) {
        super(view);
    }

    public MembersAdapter getAdapter() {
        return mMembersAdapter;
    }

    public interface GroupMembersView extends BasePresenterView {
        void startProfile(Item.MemberInfo item);
    }

    /**
     * Each loadData call replaces this, so only the most recent caller receives the next result.
     */
    private ActionCallback<List<Item.MemberInfo>> listener;

    /**
     * Stores the callback before posting so that the asynchronous success handler can reach it.
     */
    public void loadData(String groupId, ActionCallback<List<Item.MemberInfo>> listener) {
        this.listener = listener;
        postGroupMembers(groupId);
    }

    /**
     * The request body is a JSON object holding only the group id, and the URL ends with the
     * current user's name taken from Api.
     */
    private void postGroupMembers(String groupID) {
        String hino = Api.getInstance().getUserName();
        JSONObject params = new JSONObject();
        try {
            params.put("id", groupID);
            // The response is parsed into an Item, whose item list holds the members.
            CihiVolleyUtil.doPost("https://b.app.example/appmobile/group1_5_9/getmembers/" + hino, params, new GsonRequestCallback<Item>(Item.class) {
                @Override
                public void onError(int error, String data) {
                    super.onError(error, data);
                    // Shows the text the server returned with the error.
                    ToastUtil.showToast(getContext(), data, 0);
                }

                @Override
                public void onSuccess(Item result) {
                    super.onSuccess(result);
                    // The member list is passed on as parsed, so it is null if the response has no
                    // item field.
                    if (listener != null)
                        listener.success(result.getItem());
                }

                @Override
                public void onFailure(int error, String message) {
                    super.onFailure(error, message);
                    // Transport failures show the generic retry message instead of server text.
                    ToastUtil.showToast(getContext(), "", R.string.network_retry);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MembersAdapter initRecyclerView(RecyclerView rcvView) {
        // Nested scrolling is disabled and the layout manager refuses vertical scrolling, so the
        // list lays out every row and an enclosing view does the scrolling.
        rcvView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rcvView.setLayoutManager(mLayoutManager);
        //设置adapter
        mMembersAdapter = new MembersAdapter();
        rcvView.setAdapter(mMembersAdapter);
        return mMembersAdapter;
    }

    public void intoEditMode() {
        mMembersAdapter.setEditMode(true);
    }

    public void outEditMode() {
        mMembersAdapter.setEditMode(false);
    }

    public class MembersAdapter extends BaseRecyclerViewAdapter<Item.MemberInfo, MembersAdapter.MembersHolder> {


        /**
         * Rebinds every row so that each checkbox is shown or hidden to match the new mode.
         */
        public void setEditMode(boolean editFlag) {
            isEditMode = editFlag;
            notifyItemRangeChanged(0, getItemCount());
        }

        public boolean isEditMode;


        /**
         * Positions shift after a removal, so the position-keyed selections would point at the
         * wrong members and are dropped.
         */
        @Override
        protected void afterRemoveItem() {
            super.afterRemoveItem();
            selectedMembers.clear();
        }

        public class MembersHolder extends RecyclerView.ViewHolder {
            public MembersHolder(View itemView) {
                super(itemView);
                // Fills the @ViewInject fields below from itemView using their resource ids.
                ViewUtils.inject(this, itemView);
            }

            @ViewInject(R.id.ivHead)
            public SimpleDraweeView mIvHead;
            @ViewInject(R.id.tv_nick)
            public TextView mTvNick;
            @ViewInject(R.id.tvDesc)
            public TextView mTvDesc;
            @ViewInject(R.id.cbox)
            public CheckBox mCbox;
            @ViewInject(R.id.layoutItem)
            public View layoutItem;

        }

        @Override
        public MembersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_group_manager_members, parent, false);
            MembersHolder holder = new MembersHolder(view);
            return holder;
        }

        /**
         * The click handlers capture this bind's position and item, so selections are recorded
         * under the position that was current at bind time.
         */
        @Override
        public void onBindViewHolder(final MembersHolder holder, final Item.MemberInfo item, final int position) {
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a row tap toggles selection. For example, a first tap on row 3
                    // stores {3: item} and checks the box, and a second tap removes key 3 and
                    // unchecks it.
                    if (isEditMode) {
                        //点击的是当前选中的,则取消
                        if (selectedMembers.get(position) == null) {
                            selectedMembers.put(position, item);
                        } else {
                            selectedMembers.remove(position);
                        }
                        // The checkbox is flipped directly to mirror the map without rebinding the
                        // row.
                        holder.mCbox.toggle();
                    } else {
                        getView().startProfile(item);
                    }
                }
            });
            // The avatar opens the profile even in edit mode.
            holder.mIvHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getView().startProfile(item);
                }
            });
            // Checkbox state is restored from the map on every bind, because recycled holders keep
            // the state of the row they showed before.
            if (isEditMode) {
                holder.mCbox.setVisibility(View.VISIBLE);
                holder.mCbox.setChecked(selectedMembers.get(position) != null);
            } else {
                holder.mCbox.setVisibility(View.GONE);
            }
            // The head image URL is converted to its list-width thumbnail form before it is
            // loaded.
            holder.mIvHead.setImageURI(Uri.parse(PhotoThumbUtil.getUrlByThumbnail(item.getInithead(), PhotoThumbUtil.PhotoThumb.LISTW)));
            FaceConvertUtil.setTextKeepEmoji(holder.mTvNick, item.getUsername());
            // Joins province, city and career with single spaces. A missing field prints as
            // "null", so a city of null gives "Ontario null Engineer".
            FaceConvertUtil.setTextKeepEmoji(holder.mTvDesc, item.getProvince() + " " + item.getCity() + " " + item.getCareer());
            // Keeps the description from taking focus or acting as an enabled control inside the
            // clickable row.
            holder.mTvDesc.setEnabled(false);
            holder.mTvDesc.setFocusable(false);
        }

    }


    public abstract void postDeleteSuccess();

    /**
     * Wrapper matching the response body. Gson fills its item list.
     */
    public static class Item {

        private List<MemberInfo> item;


        public List<MemberInfo> getItem() {
            return item;
        }

        public Item setItem(List<MemberInfo> item) {
            this.item = item;
            return this;
        }

        /**
         * One member entry. The head, nickname, relation and data keys map to inithead, username,
         * type and time, and the other fields use their own names.
         */
        public static class MemberInfo extends BaseInfo {

            private String hino;
            @SerializedName("head")
            private String inithead;
            @SerializedName("nickname")
            private String username;
            @SerializedName("relation")
            private String type;
            @SerializedName("data")
            private String time;//加入时间 
            private String distance;
            private String signature;//签名

            private String province;
            private String city;
            private String career;
            private String remark;

            public String getInithead() {
                return inithead;
            }

            /**
             * Setters return this, so calls can be chained.
             */
            public MemberInfo setInithead(String inithead) {
                this.inithead = inithead;
                return this;
            }

            public String getRemark() {
                return remark;
            }

            public MemberInfo setRemark(String remark) {
                this.remark = remark;
                return this;
            }

            public String getProvince() {
                return province;
            }

            public MemberInfo setProvince(String province) {
                this.province = province;
                return this;
            }

            public String getCity() {
                return city;
            }

            public MemberInfo setCity(String city) {
                this.city = city;
                return this;
            }

            public String getCareer() {
                return career;
            }

            public MemberInfo setCareer(String career) {
                this.career = career;
                return this;
            }

            public String getHino() {
                return hino;
            }

            public MemberInfo setHino(String hino) {
                this.hino = hino;
                return this;
            }

            public String getUsername() {
                return username;
            }

            public MemberInfo setUsername(String username) {
                this.username = username;
                return this;
            }

            public String getType() {
                return type;
            }

            public MemberInfo setType(String type) {
                this.type = type;
                return this;
            }

            public String getTime() {
                return time;
            }

            public MemberInfo setTime(String time) {
                this.time = time;
                return this;
            }

            public String getDistance() {
                return distance;
            }

            public MemberInfo setDistance(String distance) {
                this.distance = distance;
                return this;
            }

            public String getSignature() {
                return signature;
            }

            public MemberInfo setSignature(String signature) {
                this.signature = signature;
                return this;
            }

            /**
             * Leaves out province, city, career and remark.
             */
            @Override
            public String toString() {
                return "MemberInfo{"
                        + "hino='" + hino + '\''
                        + ", username='" + username + '\''
                        + ", inithead='" + inithead + '\''
                        + ", type='" + type + '\''
                        + ", time='" + time + '\''
                        + ", distance='" + distance + '\''
                        + ", signature='" + signature + '\''
                        + '}';
            }

        }

    }
}
