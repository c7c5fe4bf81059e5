/*
 * Create-mode variant of the group init presenter: confirming opens the create-group dialog.
 * Validation requires a name, category, description and head image, checked in that order. A
 * balance message with fewer than 100 coins shows a warning.
 */
package com.cynorio.ui.activity.group.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cynorio.util.ToastUtil;

public class GroupInitCreatePresenter extends GroupInitPresenter {

    public GroupInitCreatePresenter(GroupInitView view) {
        super(view);
    }

    @Override
    public void performConfirm() {
        getView().showCreateGroupDialog();
    }

    @Override
    public boolean validataBeforeConfirm() {
        // Checks stop at the first empty field, so each attempt shows at most one toast.
        if (TextUtils.isEmpty(getGroupInfo().getGroupname())) {
            ToastUtil.showToast(getContext(), "请填写群名称", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(getGroupInfo().getGrouptype())) {
            ToastUtil.showToast(getContext(), "请选择群分类", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(getGroupInfo().getGroupdes())) {
            ToastUtil.showToast(getContext(), "请填写群介绍", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(getGroupInfo().getGrouphead())) {
            ToastUtil.showToast(getContext(), "请设置群头像", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 550:
                Bundle data = (Bundle) msg.obj;
                // Message 550 must carry a Bundle whose integral entry is a numeric string;
                // Integer.parseInt throws on null or non-numeric text.
                String balance = data.getString("integral");
                // A balance of 99 shows the warning and 100 does not; creation is not blocked
                // here.
                if (Integer.parseInt(balance) < 100) {
                    ToastUtil.showToast(getContext(), "你的金币不足,将无法建群", Toast.LENGTH_SHORT);
                }
                break;
        }
        // Base handling runs after the balance check, for every message.
        super.handleMessage(msg);
    }
}
