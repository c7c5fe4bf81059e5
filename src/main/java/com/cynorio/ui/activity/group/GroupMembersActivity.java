/*
 * Lists the members of a group in one of three modes read from the bundle: view, manager or
 * delete. onCreatePresenter picks the presenter from memberMode, so the bundle has to be unpacked
 * before it runs. initData sets up the top bar and the delete action, then loads the members
 * through the presenter. The first member of type "2" is moved out into a separate owner header. A
 * delete posts the selected members to the server and then tells the presenter, and in manager
 * mode it also leaves edit mode. isEditing changes what the back button does.
 */
package com.cynorio.ui.activity.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.activity.group.presenter.GroupMemberDeletePresenter;
import com.cynorio.ui.activity.group.presenter.GroupMemberManagerPresenter;
import com.cynorio.ui.activity.group.presenter.GroupMemberPresenter;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ResType;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ResInject;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理群成员或者正常的群成员查询，以及删除群成员界面
 *
 */
@ContentView(R.layout.activity_manager_members)
public class GroupMembersActivity extends BaseActivityCompat<GroupMemberPresenter> implements GroupMemberPresenter.GroupMembersView {
    /**
     * Default mode when the bundle has no member_mode; in this mode the right button gets no click
     * handler.
     */
    public static final int VIEW_MODE   = 3;
    /**
     * 管理群成员，需要分身份群主和普通成员
     */
    public static final int MANAGER_MODE = 1;
    /**
     * 普通群成员删除的时候的模式
     */
    public static final int DELETE_MODE = 2;

    private int memberMode;
    private GroupMemberPresenter.MembersAdapter mAdapter;
    /**
     * Set only by intoEditMode and outEditMode; it decides whether back leaves edit mode or closes
     * the screen.
     */
    private boolean isEditing = false;
    @ResInject(id = R.string.action_delete, type = ResType.String)
    private String deleteStr;
    @ResInject(id = R.string.manager, type = ResType.String)
    private String managerStr;
    @ResInject(id = R.string.group_member, type = ResType.String)
    private String groupMemberStr;
    @ResInject(id = R.string.delete_group_member, type = ResType.String)
    private String deleteGroupMembserStr;
    @ViewInject(R.id.layout_group_owner)
    private View layoutGroupOwner;
    @ViewInject(R.id.topBar)
    TopBarWhite mTopBar;
    @ViewInject(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.layout_owner)
    private View layoutOwner;
    @ViewInject(R.id.ivHead)
    private ImageView civhead;
    @ViewInject(R.id.tv_nick)
    private TextView tvNick;
    @ViewInject(R.id.tvDesc)
    private TextView tvDesc;
    private String mGroupId;
    private String tid;
    private TextView topRightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initData();
    }

    @Override
    protected void onUnpackBundle(@NonNull Bundle bundle) {
        super.onUnpackBundle(bundle);
        mGroupId = bundle.getString("first_key");
        tid = bundle.getString("tid_key");
        // Falls back to VIEW_MODE when the key is absent.
        memberMode = bundle.getInt("member_mode", VIEW_MODE);
    }

    private void initGroupOwner(GroupMemberPresenter.Item.MemberInfo owner){
        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(owner.getInithead(), PhotoThumbUtil.PhotoThumb.LISTW), civhead);
        FaceConvertUtil.setTextKeepEmoji(tvNick, owner.getUsername());
        String prov = owner.getProvince();
        String city = owner.getCity();
        String career = owner.getCareer();
        // trim removes only outer spaces: province A, empty city and career C give "A  C", while
        // an empty province and career around city X give "X".
        String location = (prov + " " + city + " " + career).trim();
        tvDesc.setText(location);
        layoutOwner.setOnClickListener(v -> {
            UIhelper.startProfileActivity(getContext(), owner.getHino());
        });
    }

    @Override
    public void initData() {
        mTopBar.setTitleText(groupMemberStr);
        topRightTextView = mTopBar.getRightTextView();
        mTopBar.getLeftImageView().setOnClickListener(v -> {
            // Every exit path sets RESULT_OK before finishing.
            setResult(RESULT_OK);
            finish();
        });
        if (memberMode != VIEW_MODE) {
            topRightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button acts only while its text equals deleteStr, which delete mode and
                    // intoEditMode set.
                    if (TextUtils.equals(topRightTextView.getText(), deleteStr)) {
                        // The progress dialog opens before the selection is checked and is closed
                        // again if nothing is selected.
                        showDialog("正在删除...", 15000, getString(R.string.no_net_host));
                        Map<Integer, GroupMemberPresenter.Item.MemberInfo> selectedMembers = mPresenter.getSelectedMembers();
                        if (selectedMembers.size() == 0) {
                            dismissDialog();
                            ToastUtil.show("请选择要删除的群成员");
                            return;
                        }
                        List<String> list = new ArrayList<>();
                        for (GroupMemberPresenter.Item.MemberInfo member : selectedMembers.values()) {
                            list.add(member.getHino());
                        }
                        try {
                            StringBuilder sb = new StringBuilder();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", mGroupId);
                            // Builds dest as the selected ids joined by commas, with a trailing
                            // comma: ids a and b give "a,b,".
                            for (GroupMemberPresenter.Item.MemberInfo member : selectedMembers.values()) {
                                sb.append(member.getHino());
                                sb.append(",");
                            }
                            jsonObject.put("dest", sb.toString());
                            // The signed-in user's name is appended to the request path.
                            CihiVolleyUtil.doPost("https://b.app-server.example/cihimobile/group1_5_9/deletemem/"
                                    + Api.getInstance().getUserName(), jsonObject, new JSONRequestCallback() {
                                @Override
                                public void onError(int code, String message) {
                                    super.onError(code, message);
                                    dismissDialog();
                                    ToastUtil.show(message);
                                }

                                @Override
                                public void onFailure(int status, String error) {
                                    super.onFailure(status, error);
                                    dismissDialog();
                                    ToastUtil.showHttpError();
                                }

                                @Override
                                public void onSuccess(JSONObject resp) {
                                    super.onSuccess(resp);
                                    dismissDialog();
                                    // The presenter is told first; deleteSuccess then changes this
                                    // screen's own edit state.
                                    getPresenter().postDeleteSuccess();
                                    ToastUtil.show("删除成功");
                                    deleteSuccess();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        mAdapter = mPresenter.initRecyclerView(mRecyclerView);
        mPresenter.loadData(mGroupId, new ActionCallback<List<GroupMemberPresenter.Item.MemberInfo>>() {
                    @Override
                    public void success(List<GroupMemberPresenter.Item.MemberInfo> memberList) {
                        // Removing from a copy while iterating the original avoids changing the
                        // list under the loop; only the first type "2" member becomes the owner
                        // header.
                        List<GroupMemberPresenter.Item.MemberInfo> copyMembers = new ArrayList<>(memberList);
                        //需要在成员中找到堂主信息,并抽离
                        for (GroupMemberPresenter.Item.MemberInfo member : memberList) {
                            if (TextUtils.equals(member.getType(), "2")) {
                                initGroupOwner(member);
                                copyMembers.remove(member);
                                break;
                            }
                        }
                        mAdapter.setItems(copyMembers, true);
                    }

                    @Override
                    public void failure(String s) {

                    }
                });
         // Delete mode starts in edit mode, switching both the presenter and this screen.
         if (memberMode == DELETE_MODE) {
            topRightTextView.setText(deleteStr);
            mPresenter.intoEditMode();
             intoEditMode();
         }
    }

    /**
     * 删除成功后显示
     */
    private void deleteSuccess() {
        // Only manager mode leaves edit mode after a delete; delete mode stays in it.
        if (memberMode == MANAGER_MODE) {
            if (isEditing) {
                outEditMode();
            }
        }
    }

    private void outEditMode() {
        layoutGroupOwner.setVisibility(View.VISIBLE);
        mTopBar.setTitleText(groupMemberStr);
        isEditing = false;
    }

    private void intoEditMode() {
        layoutGroupOwner.setVisibility(View.GONE);
        topRightTextView.setVisibility(View.VISIBLE);
        topRightTextView.setText(deleteStr);
        mTopBar.setTitleText(deleteGroupMembserStr);
        isEditing = true;
    }

    @Override
    public void onBackPressed() {
        // In manager mode, back while editing only leaves edit mode, on both this screen and the
        // presenter; otherwise it closes the screen with RESULT_OK.
        if (memberMode == MANAGER_MODE) {
            if (isEditing) {
                outEditMode();
                mPresenter.outEditMode();
            } else {
                setResult(RESULT_OK);
                super.onBackPressed();
            }
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void networkError(int errorCode, String error) {
        super.networkError(errorCode, error);
        // After the base class handles a network error, the screen closes 200 ms later.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    protected GroupMemberPresenter onCreatePresenter() {
        // View mode shares the manager presenter; any value other than the three modes gets a null
        // presenter.
        if (memberMode == MANAGER_MODE || memberMode == VIEW_MODE) {
            return new GroupMemberManagerPresenter(this);
        } else if (memberMode == DELETE_MODE) {
            return new GroupMemberDeletePresenter(this);
        }
        return null;
    }

    @Override
    public void startProfile(GroupMemberPresenter.Item.MemberInfo item) {
        UIhelper.startProfileActivity(this, item.getHino());
    }
}
