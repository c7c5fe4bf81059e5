/*
 * An edit screen for a group's name or description, with the mode chosen by a Tag taken from the
 * intent. The intent extras supply the starting text (first_key) and the Tag (second_key); the Tag
 * picks a name or description presenter, which sets up the counter and the top bar and checks the
 * input. On confirm the trimmed text is checked by the presenter and, if it passes, returned to
 * the caller as RESULT_OK with the text in first_key.
 */
package com.cynorio.ui.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ReboundHelper;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.ui.activity.group.presenter.GroupEditDescPresenter;
import com.cynorio.ui.activity.group.presenter.GroupEditNamePresenter;
import com.cynorio.ui.activity.group.presenter.GroupEditPresenter;
import com.cynorio.ui.widget.EmojiEditText;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import java.io.Serializable;

/**
 * 修改群名称/公告
 *
 */
@ContentView(R.layout.fragment_edit_group_text)
public class GroupEditActivity extends BaseActivityCompat<GroupEditPresenter>
        implements GroupEditPresenter.GroupEditView {
    @ViewInject(R.id.btn_confirm)
    private Button confirm;

    @ViewInject(R.id.topBar)
    private TopBarWhite topBar;

    @ViewInject(R.id.tv_count)
    private TextView mTvCount;

    @ViewInject(R.id.et_content)
    private EmojiEditText mEditTextContent;

    /**
     * The text the editor starts with; it is "" when the intent has no first_key.
     */
    private String mPreText;

    /**
     * Chooses the presenter and whether input is single-line; onCreatePresenter switches on it, so
     * it must already be set when that method runs.
     */
    private Tag mTag;

    /**
     * Serializable so it can be carried in the intent Bundle under second_key.
     */
    public enum Tag implements Serializable {
        GROUPNAME,
        GROUPDESC,
    }

    /**
     * Set in onCreatePresenter; any Tag value without a case would leave it null.
     */
    private GroupEditPresenter mPresenter;

    /**
     * GROUPNAME gets the name presenter and GROUPDESC the description presenter.
     */
    @Override
    protected GroupEditPresenter onCreatePresenter() {

        switch (mTag) {

            case GROUPNAME:
                mPresenter = new GroupEditNamePresenter(this);
                break;
            case GROUPDESC:
                mPresenter = new GroupEditDescPresenter(this);
                break;
        }
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView and initData only run after this call, because they rely on mPresenter already
        // being set by onCreatePresenter.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initData();
    }

    @Override
    public void initData() {

        // Group names are kept to a single line; descriptions may span several lines.
        if (mTag.equals(GroupEditActivity.Tag.GROUPNAME)) {
            mEditTextContent.setSingleLine(true);
        }
        initTopBar(topBar);

        if (mPreText != null) mEditTextContent.setEmojiText(mPreText);

        // The presenter sets up the content and the counter from the starting text, for example a
        // length count.
        mPresenter.initContent(mEditTextContent, mTvCount, mPreText);


    }

    @Override
    protected void initView() {
        // The clear button empties the editor by setting its text to null.
        ReboundHelper.reboundView(findViewById(R.id.tv_clear), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextContent.setText(null);
            }
        });
    }

    /**
     * Reads both extras; getExtras() must not return null, since the Bundle is used with no check.
     */
    @Override
    protected void onUnpackIntentBeforePresenter(Intent i) {

        Bundle mBundle = i.getExtras();
        mPreText = mBundle.getString("first_key", "");
        // The cast needs second_key to hold a Tag; a missing key gives null, and the switch in
        // onCreatePresenter then fails.
        mTag = (GroupEditActivity.Tag) mBundle
                .getSerializable("second_key");
    }

    @Override
    public void initTopBar(TopBarWhite topBar) {

        topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMEUtil.hideIME(v);
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surrounding spaces are trimmed before the text is checked and returned.
                String currentText = mEditTextContent.getEmojiText().trim();

                // When the check fails the screen stays open, and the presenter decides what
                // feedback, if any, to show.
                if (mPresenter.validateText(currentText)) {
                    IMEUtil.hideIME(v);
                    // The launching intent is reused as the result, so its other extras go back to
                    // the caller along with the new first_key.
                    Intent intent = getIntent();
                    intent.putExtra("first_key", currentText);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });


        // Runs after the base listeners are wired, so the presenter can add its own title or other
        // changes to the top bar.
        mPresenter.initTopBar(topBar);
    }

}
