/*
 * Invites contacts into a group. onUnpackBundle first reads the group id and GroupInfo from the
 * launch bundle. onCreate then injects the views, wires the search box and loads the roster, while
 * the presenter owns the list and search data. An invite can start from the top-bar right button
 * or from clickInviteItem, and both go through presenter.inviteMembers. On success the returned
 * text is shown as a toast and the screen closes shortly after; on failure nothing happens.
 */
package com.cynorio.ui.activity.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.common.UIhelper;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.entity.GroupInfo;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.activity.group.presenter.GroupInviteMembersPresenter;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.searchView.SearchView;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.Map;

/**
 *  * 用于邀请好友进入群组
 */

@ContentView(R.layout.activity_invite_members_new)
public class GroupInviteActivity extends BaseActivityCompat<GroupInviteMembersPresenter> implements GroupInviteMembersPresenter.View{
    @ViewInject(R.id.topBar)
    private TopBarWhite mTopbar;
    @ViewInject(R.id.search_view)
    private SearchView mSearchView;
    private String mGroupId;
    private String tid;
    private GroupInviteMembersPresenter mPresenter;
    private RecyclerView  mRecyclerView;
    private android.view.View emptyView;
    private GroupInfo groupInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mPresenter = getPresenter();
        // Injection has to come before initView, because initView dereferences mSearchView
        // straight away.
        ViewUtils.inject(this);
        initView();
        // initData must follow initView, since it hands the presenter mRecyclerView, which
        // initView assigns.
        initData();
    }

    @Override
    protected void onUnpackBundle(@NonNull Bundle bundle) {
        // These keys must match what the launching screen puts in the bundle; a missing key leaves
        // the field null.
        mGroupId = bundle.getString("first_key");
        tid = bundle.getString("tid_key");
        groupInfo = (GroupInfo) bundle.getSerializable("second_key");
    }

    @Override
    protected void initView() {
        // The content view is the roster RecyclerView; search hits go to a separate ListView that
        // the presenter fills.
        mRecyclerView = (RecyclerView) mSearchView.getContentView();
        final ListView lvSearch = (ListView) mSearchView.getSearchView();
        mPresenter.initSearchList(lvSearch);
        mSearchView.setSearchChangedListener(new SearchView.SearchChangedListener() {
            @Override
            public void onTextChanged(String s, String keyword) {
                // While the presenter is not ready, keystrokes are dropped, so the results only
                // update on the next text change after loading.
                if (!mPresenter.isReadyForSearch()) {// 模型好友列表正在拉取
                    return;
                }
                boolean hasResult = mPresenter.searchRosterList(keyword);
                // The empty view appears only for a non-empty keyword with no hits; it is inflated
                // once and then reused.
                if (!hasResult && !TextUtils.isEmpty(keyword)) {
                    if (emptyView == null) {
                        emptyView = getLayoutInflater().inflate(R.layout.layout_empty_search, null);
                    }
                    mSearchView.setSearchView(emptyView);
                } else {//查询到结果或者关键词为空
                    mSearchView.setSearchView(lvSearch);
                }
            }
        });
    }

    @Override
    public void initData() {
        mPresenter.initRosterList(mRecyclerView, mGroupId, groupInfo);
        mTopbar.getLeftImageView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                IMEUtil.closeIME(v.getContext());
                finish();
            }
        });
        mTopbar.getRightTextView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                IMEUtil.closeIME(view.getContext());
                // Passes null instead of a selection map, so the presenter alone decides who is
                // invited from this button.
                mPresenter.inviteMembers(mGroupId, null, new ActionCallback<String>() {
                    @Override
                    public void success(String s) {
                        inviteFinish(s);
                    }

                    @Override
                    public void failure(@Nullable String s) {
                    }
                });
            }
        });
    }

    private void inviteFinish(String s) {
        ToastUtil.showToast(GroupInviteActivity.this, s, 0);
        // Closes the screen 200 ms after the toast is queued, using the base class handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    protected GroupInviteMembersPresenter onCreatePresenter() {
        return new GroupInviteMembersPresenter(this){};
    }

    @Override
    public void clickInviteItem(Map<Integer, GroupInviteMembersPresenter.Item.Entity> data) {
        mPresenter.inviteMembers(mGroupId, data, new ActionCallback<String>() {
            @Override
            public void success(String s) {
                inviteFinish(s);
            }

            @Override
            public void failure(@Nullable String s) {
            }
        });
    }

    @Override
    public void clickHeadView(GroupInviteMembersPresenter.Item.Entity entity) {
        UIhelper.startProfileActivity(this, entity.hino);
    }
}
