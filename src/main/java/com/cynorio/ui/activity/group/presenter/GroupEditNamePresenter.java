/*
 * Edit presenter for the group name: the title, hint and limit come from resources, and validation
 * rejects only empty text or text longer than the limit.
 */
package com.cynorio.ui.activity.group.presenter;

import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.ToastUtil;

public class GroupEditNamePresenter extends GroupEditPresenter {

    public GroupEditNamePresenter(GroupEditView view) {
        super(view);

    }

    @Override
    public void initTopBar(TopBarWhite topBar) {
        topBar.setTitleText(getContext().getString(R.string.group_name));
    }

    @Override
    protected int getCountLimit() {
        return getContext().getResources().getInteger(R.integer.group_name_count_limit);
    }

    @Override
    protected void initEditText(EditText et) {
        et.setHint(R.string.group_name_hint);
    }

    @Override
    public boolean validateText(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showLongToast(getContext(), "请填写群名字", Toast.LENGTH_SHORT);
            return false;
        } else if (text.length() > getCountLimit()) {
            ToastUtil.showLongToast(getContext(), "字数超限", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Empty body with no super call, so this presenter ignores every message, including any the
     * base presenter would handle.
     */
    @Override
    public void handleMessage(Message msg) {

    }
}
