/*
 * Drives the invite-members screen. It fetches the user's roster for a group, drops people already
 * in the group along with the owner, and shows the rest in a RecyclerView where rows can be
 * ticked. There are two search paths: searchRosterList fills a separate ListView adapter (set up
 * by initSearchList) with matches, while searchRoster filters the RecyclerView itself against a
 * snapshot and switches matching rows to single-tap invite. Ticked rows live in selectedItems,
 * keyed by adapter position. inviteMembers posts either that map or one supplied by the view and
 * reports success through the stored callback. initRosterList must run first, because the other
 * methods use mAdapter and info.
 */
package com.cynorio.ui.activity.group.presenter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.BaseRecyclerViewAdapter;
import com.cynorio.common.baseadapterhelper.BaseAdapterHelper;
import com.cynorio.common.baseadapterhelper.QuickAdapter;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.entity.BaseInfo;
import com.cynorio.entity.GroupInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class GroupInviteMembersPresenter extends
        BaseViewPresenter<GroupInviteMembersPresenter.View> {

    private MembersAdapter mAdapter;
    /**
     * isFirst and savedStateList serve searchRoster: the first non-empty query copies the shown
     * roster into savedStateList, and later queries filter that copy.
     */
    private boolean isFirst = true;
    private List<Item.Entity> savedStateList;
    /**
     * Rows ticked in the RecyclerView, keyed by adapter position at the time of the tap;
     * inviteMembers uses this map when no map is passed in.
     */
    private Map<Integer, Item.Entity> selectedItems = new HashMap<>();
    private QuickAdapter<Item.Entity> mSearchAdapter;
    private GroupInfo info;
    /**
     * Set by inviteMembers and read when the invite request succeeds; each call replaces the
     * previous callback.
     */
    private ActionCallback<String> inviteCallback;

    public GroupInviteMembersPresenter(View view) {
        super(view);
    }

    /**
     * 过滤掉已经在群中的成员和群主
     */
    private List<Item.Entity> filterMembersAndOwnerFromEntity(List<Item.Entity> entities) {

        // The member list and the owner's hino come from the info given to initRosterList. If the
        // member list is empty, the roster is returned unfiltered, owner included.
        List<GroupInfo.Member> toBeRemoved = info.getMembers();
        String owner = info.getManager().getHino();

        if (ArrayUtils.isEmpty(toBeRemoved)) { return entities; }

        // Removals go to a copy so the loop over entities is not disturbed. E.g. roster [a, b, c]
        // with member b and owner c yields [a], because the owner test runs inside the member
        // loop.
        List<Item.Entity> cloneList = new ArrayList<>(entities);
        for (Item.Entity item : entities) {
            for (GroupInfo.Member removeItem : toBeRemoved) {
                if (TextUtils.equals(item.hino, removeItem.getHino())) {
                    cloneList.remove(item);
                    continue;
                } else if (TextUtils.equals(item.hino, owner)) {
                    cloneList.remove(item);
                }
            }
        }
        return cloneList;
    }

    /**
     * 初始化群成员对应的recyclerview
     * 
     * @param recycleView 对应的recyclerview
     * @param id 群id
     * @param info 群详细信息的bean
     */
    public void initRosterList(RecyclerView recycleView, String id, GroupInfo info) {

        this.info = info;
        // The roster request starts here; its success callback fills mAdapter, which is assigned a
        // few lines below.
        postRoster(id);
        recycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleView.setHasFixedSize(true);
        mAdapter = new MembersAdapter();
        recycleView.setAdapter(mAdapter);
    }

    private void postRoster(String id) {

        String userName = Api.getInstance().getUserName();
        // The roster endpoint path ends with the current user name, and the body carries only the
        // group id.
        String url = "https://api.example/groupapi/group1_5_9/getroster/".concat(userName);

        try {
            JSONObject body = new JSONObject();
            body.put("id", id);

            CihiVolleyUtil.doPost(url, body, new GsonRequestCallback<Item>(Item.class) {
                @Override
                public void onSuccess(Item response) {
                    super.onSuccess(response);
                    List<Item.Entity> list = response.getItem();
                    // Existing members and the owner are dropped before the rows reach the
                    // adapter.
                    list = filterMembersAndOwnerFromEntity(list);
                    mAdapter.insertItems(list, false);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    super.onFailure(errorCode, errorMessage);
                    // Failure and error both show the same retry message and leave the list as it
                    // is.
                    ToastUtil.show(R.string.network_retry);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    ToastUtil.show(R.string.network_retry);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSearchList(ListView lvGroupSearch) {

        mSearchAdapter = new QuickAdapter<Item.Entity>(getContext(),
                R.layout.item_group_invite_members) {

            @Override
            protected void convert(final BaseAdapterHelper helper, final Item.Entity item) {

                // Search rows hide and clear the checkbox. A tap sends the view a one-entry map of
                // row position to item instead of ticking the row.
                helper.setVisible(R.id.cbox, false).setChecked(R.id.cbox, false)
                        .setImageUrl(R.id.ivHead, item.inithead).setText(R.id.tv_nick, item.username)
                        .setOnClickListener(R.id.layoutItem, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(android.view.View v) {
                                int position = helper.getPosition();
                                Map<Integer, Item.Entity> map = new HashMap<>();
                                map.put(position, item);
                                GroupInviteMembersPresenter.this.getView().clickInviteItem(map);
                            }
                        });
            }
        };

        lvGroupSearch.setAdapter(mSearchAdapter);
    }

    // 是否准备好进行搜索
    public boolean isReadyForSearch() {
        // True only once the roster response has put at least one row into mAdapter, which both
        // search methods read from.
        return !ArrayUtils.isEmpty(mAdapter.getItems());

    }

    public boolean searchRosterList(String nickName) {

        // Needs initSearchList to have run. An empty query clears the search list and returns
        // false.
        if (TextUtils.isEmpty(nickName)) {
            mSearchAdapter.clear();
            return false;
        }
        List<Item.Entity> items = new ArrayList<>();
        for (Item.Entity item : mAdapter.getItems()) {
            // Matching is a case-sensitive substring test on nickname or hino; e.g. query 12
            // matches hino 81234.
            if (item.username.contains(nickName) || item.hino.contains(nickName)) {
                items.add(item);
            }
        }
        if (ArrayUtils.isEmpty(items)) {
            mSearchAdapter.clear();
            return false;
        }

        // Reached only with at least one match, so true means the search list now shows exactly
        // those rows.
        mSearchAdapter.replaceAll(items);
        return true;
    }

    /**
     * 当确认邀请时
     */
    public void inviteMembers(String groupId, @Nullable Map<Integer, Item.Entity> map,
            ActionCallback<String> callback) {
        this.inviteCallback = callback;
        // A map from the view, such as a single tapped search row, takes precedence over the
        // ticked selection.
        Map<Integer, Item.Entity> inviteItems = map == null ? selectedItems : map;
        if (inviteItems.size() < 1) {
            ToastUtil.showToast(getContext(), "没有邀请任何人", Toast.LENGTH_SHORT);
            return;
        }

        StringBuilder sb = new StringBuilder();
        Collection<Item.Entity> values = inviteItems.values();
        // Builds a comma list with a trailing comma, e.g. hinos a1 and b2 give a1,b2, in whatever
        // order the map yields its values.
        for (Item.Entity item : values) {
            sb.append(item.hino);
            sb.append(",");
        }
        postInviteMember(groupId, sb.toString());
    }

    private void postInviteMember(String id, String dest) {
        try {
            String userName = Api.getInstance().getUserName();
            String url = "https://api.example/groupapi/group1_5_9/invite/" + userName;
            JSONObject body = new JSONObject();
            body.put("id", id);
            body.put("dest", dest);

            // Only success reaches inviteCallback. Failure shows a generic HTTP error toast, and
            // error shows the server's message.
            CihiVolleyUtil.doPost(url, body, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonResult) {
                    super.onSuccess(jsonResult);
                    if (inviteCallback != null) {
                        inviteCallback.success("邀请成功");
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    super.onFailure(errorCode, errorMessage);
                    ToastUtil.showHttpError();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    ToastUtil.show(errorMessage);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchRoster(@Nullable CharSequence nickName) {
        List<Item.Entity> items = mAdapter.getItems();
        // Nothing to filter while the roster is still empty and no snapshot has been taken.
        if (items.isEmpty() && isFirst) { return; }
        if (TextUtils.isEmpty(nickName)) {
            // An empty query restores the snapshot with every checkbox shown again; before any
            // search there is no snapshot, so nothing changes.
            if (savedStateList != null) {
                for (Item.Entity item : savedStateList) {
                    item.isShowBox = true;
                }
                mAdapter.setItems(savedStateList, true);
            }
            return;
        }
        if (isFirst) {
            // The snapshot is taken once, from the rows shown at the first non-empty query. Every
            // later query filters this copy, not the already filtered rows on screen.
            savedStateList = new ArrayList<>(items);
            isFirst = false;
        }
        List<Item.Entity> list = new ArrayList<>();
        for (Item.Entity item : savedStateList) {
            if (item.hino.contains(nickName) || item.username.contains(nickName)) {
                // Matches lose their checkbox, so a tap in onBindViewHolder invites that one row
                // directly. Unmatched items keep their flag until the list is restored.
                item.isShowBox = false;
                list.add(item);
            }
        }
        mAdapter.setItems(list, false);
    }

    private class MembersAdapter extends
            BaseRecyclerViewAdapter<Item.Entity, MembersAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            android.view.View itemView = getLayoutInflater().inflate(R.layout.item_group_invite_members, parent,
                    false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final Item.Entity item,
                final int position) {

            // The tick is read from selectedItems by position rather than from the item, so a
            // recycled holder shows the right state.
            final Item.Entity entity = selectedItems.get(position);
            holder.layoutItem.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    // With a checkbox shown, the tap toggles the position in selectedItems and the
                    // box together. Without one, as after searchRoster, the row goes to the view
                    // as a single invite.
                    if (item.isShowBox) {
                        // 以当前选中状态为准，避免未重新绑定时重复点击状态错乱
                        if (selectedItems.get(position) == null) {
                            selectedItems.put(position, item);
                        }
                        else {
                            selectedItems.remove(position);
                        }
                        holder.cBox.toggle();
                    }
                    else {
                        Map<Integer, Item.Entity> map = new HashMap<>();
                        map.put(position, item);
                        getView().clickInviteItem(map);
                    }
                }
            });
            if (item.isShowBox) {
                holder.cBox.setVisibility(android.view.View.VISIBLE);
                holder.cBox.setChecked(entity != null);
            }
            else {
                holder.cBox.setVisibility(android.view.View.GONE);
            }
            FaceConvertUtil.setTextKeepEmoji(holder.nick, item.username);
            // A missing career, or the literal text null, is replaced by an empty string on the
            // item itself. The area line is then built as province, city and career separated by
            // spaces.
            if (TextUtils.isEmpty(item.career) || item.career.equals("null")) {
                item.career = "";
            }
            FaceConvertUtil.setTextKeepEmoji(holder.areaAndCareer, item.province + " " + item.city
                    + " " + item.career);
            holder.areaAndCareer.setFocusable(false);
            holder.areaAndCareer.setEnabled(false);
            // The head loads through a list-size thumbnail URL, and tapping it hands the item to
            // the view.
            holder.civHead
                    .setImageURI(PhotoThumbUtil.getUrlByThumbnail(item.inithead, PhotoThumbUtil.PhotoThumb.LISTW));
            holder.civHead.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    getView().clickHeadView(item);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.cbox)
            public CheckBox cBox;

            @ViewInject(R.id.ivHead)
            public SimpleDraweeView civHead;

            @ViewInject(R.id.tv_nick)
            public TextView nick;

            @ViewInject(R.id.areaAndCareer)
            public TextView areaAndCareer;

            @ViewInject(R.id.layoutItem)
            public ViewGroup layoutItem;

            public ViewHolder(android.view.View view) {
                super(view);
                ViewUtils.inject(this, view);
            }
        }
    }

    /**
     * Gson shape of the roster response: a list named item of Entity rows.
     */
    public static class Item {

        private List<Entity> item;

        public List<Entity> getItem() {
            return item;
        }

        public Item setItem(List<Entity> item) {
            this.item = item;
            return this;
        }

        public static class Entity extends BaseInfo {
            public String hino;

            @SerializedName("nickname")
            public String username;// 昵称

            @SerializedName("head")
            public String inithead;// 头像

            @SerializedName("province")
            public String province;// 省

            @SerializedName("city")
            public String city;

            @SerializedName("career")
            public String career; // 行业

            boolean isSelected;
            /**
             * Starts true, so rows show a checkbox and can be ticked for multi-select;
             * searchRoster sets it false so a tap invites the row directly.
             */
            boolean isShowBox = true;

            @Override
            public String toString() {
                return "Entity{" + "hino='" + hino + '\'' + ", username='" + username + '\''
                        + ", inithead='" + inithead + '\'' + ", province='" + province + '\''
                        + ", city='" + city + '\'' + ", career='" + career + '\'' + ", isSelected="
                        + isSelected + ", isShowBox=" + isShowBox + '}';
            }
        }
    }

    /**
     * Callbacks into the screen: a single-row invite as a position-to-item map, and a tap on a
     * row's head image.
     */
    public interface View extends BasePresenterView {
        void clickInviteItem(Map<Integer, Item.Entity> item);

        void clickHeadView(Item.Entity entity);
    }
}
