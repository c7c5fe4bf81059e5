/*
 * Shows one group's details, first from the local database and then from the server, and lets the
 * current user edit, report, join, quit or dissolve the group depending on their role. onCreate
 * reads the extras and starts GroupLoader, and onLoadFinished draws the cached result before
 * postGroupData requests fresh data. A successful response redraws the screen and writes the group
 * back to the database. showDetail picks one of three delegate layouts, and the delegate calls
 * back into quitGroup, dissolveGroup, applyJoinGroup and groupHead. Quit and dissolve both end in
 * cancelContactGroupid, an optional result code for the caller, and finish.
 */
package com.cynorio.ui.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.UIhelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.GroupInfo;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.event.ContactGroupRefresh;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.gyf.barlibrary.ImmersionBar;
import com.litesuits.common.ExecutorUtil;
import com.litesuits.common.mvp.presenter.ActivityPresenter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts both as the loader callback for the cached group and as the delegate's callback, so every
 * user action from the layout lands in a method of this class.
 */
public class GroupDetailActivity extends ActivityPresenter<GroupDetailDelegate> implements LoaderManager.LoaderCallbacks<GroupInfo>, GroupDetailDelegate.DelegateCallback {

    /**
     * Result codes returned to the caller after a dissolve or a quit; 0, the value when the extra
     * is missing, means no result is set.
     */
    private int mDissolveGroupCode;
    private int mQuitGroupCode;
    private String mGroupId;
    /**
     * Both dialogs are created on first use and then reused, so their messages keep the group name
     * from the moment they were first shown.
     */
    private CihiAlertDialog mAlertDialog;
    private CihiAlertDialog mDissolveDialog;
    private String mGroupname;
    /**
     * Team id for the chat service; it starts from the intent extra and is replaced by each
     * successful server response, so cancelContactGroupid clears the latest value.
     */
    private String tid;
    /**
     * The current user's name, compared with the manager's and members' names when the response
     * has no relation field.
     */
    private String hino;
    private ImmersionBar immersionBar;

    /**
     * The extra keys must match those read in onCreate; passing 0 for either code makes that
     * action finish without setting a result.
     */
    public static Intent createIntent(Context context, String groupId,String tid, int dissolveGroupCode, int quitGroupCode) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("dissolve", dissolveGroupCode);
        intent.putExtra("quit", quitGroupCode);
        intent.putExtra("id", groupId);
        intent.putExtra("tid",tid);
        return intent;
    }

    @Override
    public Loader<GroupInfo> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored because onCreate registers only id 0.
        return new GroupLoader(this, mGroupId);
    }

    @Override
    public void onLoadFinished(Loader<GroupInfo> loader, GroupInfo data) {
        // A null result means nothing was cached, and the server request below runs in either
        // case, so with a cache hit the screen is drawn first from the database and again from the
        // server.
        if (data != null)
            showDetail(data);
        postGroupData();
    }

    @Override
    public void onLoaderReset(Loader<GroupInfo> loader) {

    }

    @Override
    public void groupHead(View view, String url) {
        // Measures the tapped view so the pager can animate from its on-screen size; the pager
        // receives a one-item list holding the same URL.
        Transformer.SizeF sizeF = TransformUtil.getSizeF(view,true);
        List<String> list = new ArrayList<>();
        list.add(url);
        Intent intent = ImagePagerActivity.createIntent(this, new ImageDetailParams()
                .setUrl(url)
                .setImageFromType("0")
                .setSizeF(sizeF)
                .setUrls(list));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Passing 0 for both animations turns off the default activity transition.
        overridePendingTransition(0, 0);
    }

    private void showDetail(GroupInfo data) {
        // Kept for the quit and dissolve dialog messages.
        mGroupname = data.getGroupname();
        String relation = data.getRelation();
        // 没有关系字段时按群主和成员列表判断身份
        if (TextUtils.isEmpty(relation)) {
            // The owner check comes before the membership check, so an owner who is also listed
            // among the members still gets the owner view.
            if (TextUtils.equals(hino, data.getManager().getHino())) {
                mViewDelegate.showDetailForOwner(this, data);
            } else if (isMember(data)) {
                mViewDelegate.showDetailForMember(this, data);
            } else {
                mViewDelegate.showDetailForUser(this, data);
            }
        } else {
            // Relation "0" shows the outsider view, "1" the member view and "2" the owner view;
            // any other non-empty value leaves the current layout as it is.
            if (TextUtils.equals("0", relation)) {
                mViewDelegate.showDetailForUser(this, data);
            } else if (TextUtils.equals("1", relation)) {
                mViewDelegate.showDetailForMember(this, data);
            } else if (TextUtils.equals("2", relation)) {
                mViewDelegate.showDetailForOwner(this, data);
            }
        }
    }

    /**
     * Linear scan of the member list by name; it returns false for an empty list.
     */
    private boolean isMember(GroupInfo data) {
        for (GroupInfo.Member member : data.getMembers()) {
            if (TextUtils.equals(hino, member.getHino()))
                return true;
        }
        return false;
    }

    private void postGroupDetailInfo(String groupId) {
        try {
            String userName = Api.getInstance().getUserName();
            JSONObject params = new JSONObject();
            params.put("id", groupId);
            // The user name is part of the URL and the group id goes in the JSON body; a
            // JSONException from put is caught below and only printed.
            CihiVolleyUtil.doPost("https://api.groups.example/mobile/group1_5_9/groupinfo/" + userName, params, new GsonRequestCallback<GroupInfo>(GroupInfo.class) {
                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ToastUtil.show(msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    ToastUtil.show(R.string.network_retry);
                }

                @Override
                public void onSuccess(GroupInfo data) {
                    super.onSuccess(data);
                    // Updating tid here means a later quit or dissolve clears the chat session the
                    // server reports, not only the one passed in the intent.
                    tid = data.getTid();
                    showDetail(data);
                    saveGroupInfoToDb(data);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveGroupInfoToDb(final GroupInfo data) {
        // The write runs on a background executor so the callback thread isn't blocked; the screen
        // has already been redrawn from the same object.
        ExecutorUtil.execute(() -> {
            DatabaseUtil dbutil = new DatabaseUtil();
            dbutil.open();
            dbutil.updateGroupInfo(data);
            dbutil.close();
        });
    }

    private void cancelContactGroupid(final String groupId) {
        // new Handler() binds to the calling thread's Looper, so this method needs a thread that
        // has one; the two chat-service calls run later, after the refresh event is posted and the
        // local row is deleted.
        new Handler().post(() -> {
            NIMClient.getService(MsgService.class).clearChattingHistory(tid,SessionTypeEnum.Team);
            NIMClient.getService(MsgService.class).deleteRecentContact2(tid, SessionTypeEnum.Team);
        });
        // Tells EventBus subscribers which group id to refresh.
        EventBus.getDefault().post(new ContactGroupRefresh().setGroupId(groupId));
        DatabaseUtil dbUtil = new DatabaseUtil();
        dbUtil.open();
        if (null != groupId) {
            dbUtil.deleteContactGroupid(groupId);
        }
        dbUtil.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true);
        immersionBar.init();
        mViewDelegate.setCallback(this);
        Intent intent = getIntent();
        mGroupId = intent.getStringExtra("id");
        tid = intent.getStringExtra("tid");
        // The field is still 0 at this point, so a missing extra yields 0.
        mDissolveGroupCode = intent.getIntExtra("dissolve", mDissolveGroupCode);
        mQuitGroupCode = intent.getIntExtra("quit", mQuitGroupCode);
        hino = Api.getInstance().getUserName();
        // forceLoad is needed because GroupLoader does not override onStartLoading, so initLoader
        // alone would not start the database read, which then runs off the main thread.
        getSupportLoaderManager().initLoader(0, null, GroupDetailActivity.this).forceLoad();
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        mViewDelegate.mTopBar.getLeftImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                finish();
            }
        });
        // The delegate sets this label to "举报" for members and "编辑" for owners and hides it for
        // outsiders, so the listener branches on the label text.
        mViewDelegate.mTopBar.getRightTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                CharSequence text = ((TextView) v).getText();
                if (text != null) {
                    if (TextUtils.equals(text, "举报")) {
                        List<String> list = Arrays.asList(getResources().getStringArray(R.array.group_report));
                        new CihiButtomPopWindow(GroupDetailActivity.this, "", list,
                                position -> postReportGroup(mGroupId, String.valueOf(position))).showBottom(v);
                    } else if (TextUtils.equals(text, "编辑")) {
                        Bundle bundle = new Bundle();
                        // The GroupInfo comes from the view tag stored by showDetailForOwner.
                        bundle.putSerializable("first_key", (GroupInfo) v.getTag());
                        UIhelper.startAcitvityForResult(GroupDetailActivity.this, GroupInitActivity.class, bundle, Constants.Request.EDIT_GROUP);
                    }
                }
            }
        });
    }

    private void postReportGroup(String groupId, String reason) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", groupId);
            params.put("reason", reason);
            // Only success is overridden here, so errors get whatever the base callback does.
            CihiVolleyUtil.doPost("https://api.groups.example/mobile/group1_5_9/report/" + hino,
                    params, new JSONRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            super.onSuccess(result);
                            ToastUtil.show("举报成功");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the edit or member screen returns RESULT_OK, the group is fetched again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.Request.EDIT_GROUP:
                    postGroupData();
                    break;
                case Constants.Request.GROUP_MEMBER:
                    postGroupData();
                    break;
            }
        }

        // The apply screen's result code is checked whether or not it is RESULT_OK: one code
        // closes this screen, the other refetches the group, and any other code does nothing.
        if (requestCode == Constants.Request.GROUP_APPLY) {   //申请加群
            if (resultCode == 0x1b9)
                finish();
            else if (resultCode == 0x1ba)
                postGroupData();
        }
    }

    @Override
    public void postGroupData() {
        // 获取服务端数据
        postGroupDetailInfo(mGroupId);
    }

    @Override
    public void quitGroup() {
        if (mAlertDialog == null)
            mAlertDialog = new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
                @Override
                public void onOk() {
                    postQuitGroup(mGroupId);

                }

                @Override
                public void onCancel() {
                }
            }, "退出群组", "你正在退出" + mGroupname + "群组，退出后你将不在接收到此群组消息");
        mAlertDialog.show();
    }

    private void postQuitGroup(String groupId) {
        String userName = Api.getInstance().getUserName();
        try {
            JSONObject params = new JSONObject();
            params.put("id", mGroupId);
            CihiVolleyUtil.doPost("https://api.groups.example/mobile/group1_5_9/quit/" + userName, params, new JSONRequestCallback() {
                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ToastUtil.show(msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    ToastUtil.showHttpError();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    ToastUtil.show("退出成功");
                    // Clears the chat session and the local contact row, then hands the group id
                    // back to the caller only when a quit code was supplied.
                    cancelContactGroupid(mGroupId);
                    if (mQuitGroupCode != 0)
                        setResult(mQuitGroupCode, new Intent().putExtra("groupid", mGroupId));
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dissolveGroup() {
        if (mDissolveDialog == null)
            mDissolveDialog = new CihiAlertDialog(GroupDetailActivity.this, new CihiAlertDialog.DialogListener() {
                @Override
                public void onOk() {
                    postDissolveGroup();
                }

                @Override
                public void onCancel() {
                }
            }, "解散群组", "你正在解散" + mGroupname + "群组，解散后你将失去和群友的联系，确定要解散妈？", "取消", "确定");
        mDissolveDialog.show();
    }

    @Override
    public void applyJoinGroup() {
        // Tourists are sent to log in instead of to the apply screen; the apply screen's result is
        // handled under GROUP_APPLY in onActivityResult.
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            // 未登录
            UserLoginMode.getInstance().toLogin(this);
        } else {
            // 申请加群
            Bundle bundle = new Bundle();
            bundle.putString("first_key", mGroupId);
            bundle.putString("tid_key",tid);
            UIhelper.startAcitvityForResult(GroupDetailActivity.this, GroupApplyActivity.class, bundle, Constants.Request.GROUP_APPLY);
        }
    }

    private void postDissolveGroup() {
        String userName = Api.getInstance().getUserName();
        try {
            JSONObject params = new JSONObject();
            params.put("id", mGroupId);
            CihiVolleyUtil.doPost("https://api.groups.example/mobile/group1_5_9/destroy/" + userName, params, new JSONRequestCallback() {
                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ToastUtil.show(msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    ToastUtil.showHttpError();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    // Same cleanup and result flow as quitting, but with no success toast and with
                    // the dissolve code.
                    cancelContactGroupid(mGroupId);
                    if (mDissolveGroupCode != 0)
                        setResult(mDissolveGroupCode, new Intent().putExtra("groupid", mGroupId));
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<GroupDetailDelegate> getDelegateClass() {
        return GroupDetailDelegate.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar settings applied in onCreate.
        if (immersionBar != null)
            immersionBar.destroy();
    }

    @Override
    public void finish() {
        super.finish();
        // This exit animation applies to every finish, including after quit, after dissolve and
        // from the top-bar back icon.
        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
    }

    /**
     * Static, so the loader, which can outlive a configuration change, keeps no reference to the
     * activity; it reads the cached group on a background thread.
     */
    private static class GroupLoader extends AsyncTaskLoader<GroupInfo> {

        String mGroupId;

        public GroupLoader(Context context, String groupId) {
            super(context);
            mGroupId = groupId;
        }

        @Override
        public GroupInfo loadInBackground() {
            DatabaseUtil dbUtil = new DatabaseUtil();
            dbUtil.open();
            GroupInfo groupInfo = dbUtil.queryGroupInfo(mGroupId);
            dbUtil.close();
            return groupInfo;
        }
    }
}
