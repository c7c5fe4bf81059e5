/*
 * Shared base for editing a single group text field. Subclasses supply the title, the character
 * limit, the hint and the validation rule. initContent wires an EmojiEditText to a live
 * "length/limit" counter and warns the first time the limit is passed.
 */
package com.cynorio.ui.activity.group.presenter;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.common.TextWatcherAdapter;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.ui.widget.EmojiEditText;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.ToastUtil;

public abstract class GroupEditPresenter extends BaseViewPresenter<GroupEditPresenter.GroupEditView> {
    /**
     * Set to false after the first over-limit toast and never reset, so the warning appears once
     * per presenter instance even if the text is shortened and lengthened again.
     */
    private boolean isFirst = true;

    public GroupEditPresenter(GroupEditView view) {
        super(view);
    }

    public interface GroupEditView extends BasePresenterView {
        void initTopBar(TopBarWhite topBar);
    }

    public abstract void initTopBar(TopBarWhite topBar);

    public void initContent(final EmojiEditText et, final TextView tvCount, String content) {
        final int limit = getCountLimit();
        initEditText(et);
        if (!TextUtils.isEmpty(content)) {
            // The first counter value comes from content, which this method does not put into the
            // edit box. Example: 12 characters with a limit of 20 shows 12/20.
            tvCount.setText(content.length() + "/" + limit);
        } else {
            tvCount.setText("0/" + limit);
        }
        et.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Length is taken from getEmojiText rather than from s.
                int length = et.getEmojiText().length();
                if (length > limit && isFirst) {
                    ToastUtil.showToast(getContext(), "字数超限", Toast.LENGTH_SHORT);
                    isFirst = false;
                }
                tvCount.setText(length + "/" + limit);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    protected abstract int getCountLimit();

    protected abstract void initEditText(EditText et);

    public abstract boolean validateText(String text);
}
