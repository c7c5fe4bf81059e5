/*
 * Edit presenter for the group description: the title, hint and character limit come from
 * resources, and validation requires text between 15 characters and that limit.
 */
package com.cynorio.ui.activity.group.presenter;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.ToastUtil;

public class GroupEditDescPresenter extends GroupEditPresenter {

    public GroupEditDescPresenter(GroupEditView view) {
        super(view);
    }

    @Override
    public void initTopBar(TopBarWhite topBar) {
        topBar.setTitleText(getContext().getString(R.string.group_desc));
    }

    @Override
    protected int getCountLimit() {
        return getContext().getResources().getInteger(R.integer.group_desc_count_limit);
    }

    @Override
    protected void initEditText(EditText et) {
        et.setHint(R.string.group_desc_hint);
    }

    @Override
    public boolean validateText(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(getContext(), "请填写群介绍", Toast.LENGTH_SHORT);
            return false;
        } else if (text.length() < 15 || (text.length() > getCountLimit())) {
            ToastUtil.showToast(getContext(), "请填写15到300个字", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

}
