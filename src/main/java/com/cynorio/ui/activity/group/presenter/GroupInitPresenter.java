/*
 * Holds the data for a group being created or edited, plus the image work around it: crop settings
 * for the head and background pictures, and uploads whose results are written back into the shared
 * mGroupInfo. setGroupInfo also keeps a snapshot, which validataBeforeConfirm compares against to
 * tell whether anything changed, so it must run first. Uploads finish asynchronously and update
 * mGroupInfo through their listeners. Subclasses supply performConfirm. handleMessage checks
 * message 550 for an integral count before passing every message on.
 */
package com.cynorio.ui.activity.group.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.entity.GroupInfo;
import com.cynorio.protocol.Api;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.crop.CropParams;
import com.upyun.normal.api.ImageUploadTask;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;

public abstract class GroupInitPresenter extends BaseViewPresenter<GroupInitPresenter.GroupInitView> {

    public CropParams cropHeadParams;
    public CropParams cropBgParams;

    /**
     * Live group data, edited by the screen and by the upload listeners; it is an empty GroupInfo
     * until setGroupInfo replaces it.
     */
    public GroupInfo mGroupInfo = new GroupInfo();
    private GroupInfo mOriginGroupInfo; // 看修改前的信息是否被修改

    public GroupInitPresenter(GroupInitView view) {
        super(view);
        // Both crop settings are built here, so getContext() must already return a usable context
        // once super(view) has run.
        createHeadCropParams();
        createBgCropParams();
    }

    public void createHeadCropParams() {
        cropHeadParams = new CropParams(this.getContext());
        // Head crop gives a square 640 by 640 output, matching the 1:1 aspect below.
        cropHeadParams.outputX = 640;
        cropHeadParams.outputY = 640;
        cropHeadParams.aspectX = 1;
        cropHeadParams.aspectY = 1;
    }

    public void createBgCropParams() {
        cropBgParams = new CropParams(this.getContext());
        // 640 by 960 agrees with the 2:3 aspect below, since 640/960 reduces to 2/3.
        cropBgParams.outputX = 640;
        cropBgParams.outputY = 960;
        cropBgParams.aspectX = 2;
        cropBgParams.aspectY = 3;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        mGroupInfo = groupInfo;
        // A clone is kept as the untouched snapshot, so later edits to mGroupInfo do not change
        // what validataBeforeConfirm compares against.
        mOriginGroupInfo = groupInfo.clone();
    }

    public GroupInfo getGroupInfo() {
        return mGroupInfo;
    }

    public GroupInfo loadGroupInfoFromeDb(String groupHino) {
        DatabaseUtil dbUtil = new DatabaseUtil();
        // The database is opened only for this one query and closed before the result is returned.
        dbUtil.open();
        GroupInfo groupInfo = dbUtil.queryGroupInfo(groupHino);
        dbUtil.close();
        return groupInfo;
    }

    /**
     * 上传群头像
     */
    public void uploadGroupHeader(Uri headUri, final ActionCallback<String> callback) {
        ImageUploader uploader = new ImageUploader();
        uploader.setContext(getContext());
        uploader.setOnUploadListener(new Uploader.OnUploadListener() {

            @Override
            public void onUploadSuccess(String localPath, Object extra) {
                // The reported path is stored as the group head before the caller is told, so the
                // callback already sees the updated GroupInfo.
                getGroupInfo().setGrouphead(localPath);
                callback.success(localPath);
            }

            @Override
            public void onUploadFailed(Object extra) {
                // Failure reaches the caller as a null value and leaves the group head unchanged.
                callback.failure(null);
            }
        });
        String userName = Api.getInstance().getUserName();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("withoutext", true);
        // Upload options travel in the Bundle, and the target folder is built from the current
        // user name.
        uploader.uploadAvatar(headUri, "/develop/"+userName, bundle);
    }

    /**
     * 新建群前的验证
     */
    public boolean validataBeforeConfirm() {
        // True when the edited info equals the snapshot from setGroupInfo, that is, when nothing
        // was changed.
        return mGroupInfo.equals(mOriginGroupInfo);
    }

    /**
     * 执行确认操作
     */
    public abstract void performConfirm();

    /**
     * 上传群背景
     */
    public void changeGroupBackgroud(final Uri bgUri) {
        try {
            ImageUploadTask task = new ImageUploadTask();
            task.setOnUploadListener(new OnImageUploadListenerImp());
            String userName = Api.getInstance().getUserName();
            // Runs asynchronously: OnImageUploadListenerImp stores the background URL later, and
            // only errors raised while starting the task reach the catch.
            task.execute(bgUri.toString(), userName, "uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class OnImageUploadListenerImp implements ImageUploadTask.OnImageUploadListener {

        @Override
        public void transferred(int progress) {
        }

        @Override
        public void onUploadFailed() {
            ToastUtil.showToast(getContext(), "上传背景图片失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onUploadComplete(String url) {
            getGroupInfo().setGroupback(url);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // For message 550, msg.obj holds a Bundle with an integral string. A parsed value below
        // 100, e.g. 99, shows the not-enough-coins toast, while 100 passes silently.
        if (msg.what == 550) {

            Bundle data = (Bundle) msg.obj;
            String integral = data.getString("integral");
            int integralCount = Integer.parseInt(integral);
            if (integralCount < 100) {
                ToastUtil.showToast(getContext(), "金币数量不足,无法建群", Toast.LENGTH_SHORT);
            }
        }

        // Every message, 550 included, still goes on to the base presenter.
        super.handleMessage(msg);
    }

    /**
     * Screen contract for this presenter; implementers also act as click listeners.
     */
    public interface GroupInitView extends BasePresenterView, android.view.View.OnClickListener {
        void updateGroup();

        void showCreateGroupDialog();

        void onConfirm();

        void finish();
    }
}
