/*
 * Lets the user write a reason and apply to join a group, posting the group id and the reason as
 * JSON to an apply endpoint that ends with the user's name. The draft is restored from preferences
 * when the screen opens and saved back in onDestroy. A text watcher caps the draft at a
 * resource-defined length and keeps the counter current. The top bar's right text submits:
 * applyGroup shows a progress dialog, then either posts directly or asks the presenter to query
 * the group first. Depending on the error code, an error either leaves the form open or closes the
 * screen with that code as the result.
 */
package com.cynorio.ui.activity.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.TextWatcherAdapter;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.group.presenter.GroupApplyPresenter;
import com.cynorio.ui.widget.EmojiEditText;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ResType;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ResInject;
import com.cynorio.util.view.annotation.ViewInject;

import org.json.JSONObject;

@ContentView(R.layout.activity_group_apply)
public class GroupApplyActivity extends BaseActivityCompat<GroupApplyPresenter> implements GroupApplyPresenter.ApplyView {
    /**
     * Last accepted text, which the watcher restores when a change goes over the limit. Because
     * the field is static, every instance of this activity shares it.
     */
    private static String textContent;
    @ViewInject(R.id.topBar)
    private TopBarWhite mBar;
    @ViewInject(R.id.et_content)
    private EmojiEditText mEtContent;
    @ViewInject(R.id.tv_count)
    private TextView mTvCount;
    @ResInject(id = R.integer.apply_count_limit, type = ResType.Integer)
    private int MAX_LENGTH;

    private String mGroupId;
    private String tid;

    private boolean isFisrt = true;
    /**
     * Static and set to false after the first post, so only the first apply in the process skips
     * the presenter's group query.
     */
    private static boolean isFirstPost = true;

    private String newContent;
    private String mOriginContent = "";

    private String applyReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
        initData();
    }

    @Override
    protected void onUnpackBundle(@NonNull Bundle bundle) {
        super.onUnpackBundle(bundle);
        mGroupId = bundle.getString("first_key");
        tid = bundle.getString("tid_key");
        // initData overwrites this value with the stored draft, so the bundle's content does not
        // reach the field on screen.
        mOriginContent = bundle.getString("second_key", "");
    }

    @Override
    protected void initView() {
        super.initView();
        mBar.getRightTextView().setTextColor(getResources().getColor(R.color.text_color));
    }

    @Override
    public void initData() {

        // The draft is read from a single preference key whatever mGroupId is, so the same text
        // appears for every group.
        mOriginContent = SPUtil.getInstance().getStringPreferences("first_key", "");
        mTvCount.setText(mOriginContent.length() + "/" + MAX_LENGTH);
        mEtContent.setEmojiText(mOriginContent);
        textContent = mOriginContent;
        mEtContent.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with a limit of 100: a paste that makes the text 105 characters long
                // restores the previous textContent, or cuts the text to its first 100 characters
                // if there was none. The setText call fires this watcher again, and that nested
                // call passes the check and just updates the counter.
                if (mEtContent.getText().toString().length() > MAX_LENGTH) {
                    if (textContent != null && textContent.length() > 0) {
                        mEtContent.setText(textContent);
                    } else {
                        mEtContent.setText(mEtContent.getText().toString().substring(0, MAX_LENGTH));
                    }
                    // Moves the cursor to the end after the text has been replaced.
                    mEtContent.setSelection(mEtContent.getText()
                            .toString().length());

                }
                textContent = mEtContent.getText().toString();
                mTvCount.setText(textContent.length() + "/" + MAX_LENGTH);
            }
        });

        mBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String reason = mEtContent.getEmojiText();
                // An empty reason only shows a toast, and no request is sent.
                if (TextUtils.isEmpty(reason)) {
                    ToastUtil.show("请输入内容");
                    return;
                } else {
                    applyReason = reason;
                    applyGroup(true);
                }

            }
        });

    }

    @Override
    protected GroupApplyPresenter onCreatePresenter() {
        return new GroupApplyPresenter(this);
    }

    @Override
    protected void onDestroy() {
        newContent = mEtContent.getEmojiText();
        // Whatever the field holds when the screen is destroyed, even an empty string, replaces
        // the stored draft.
        SPUtil.getInstance().setStringPreferences("first_key", newContent);
        super.onDestroy();
    }

    @Override
    public void networkError(final int errorCode, String errMsg) {
        super.networkError(errorCode, errMsg);
        // Only codes 412 and 404 close the screen: a toast is shown, and after 2 seconds the code
        // is set as the result and the activity finishes.
        if (errorCode == Constants.Error.CODE_412 || errorCode == Constants.Error.CODE_404) {
            ToastUtil.show(errMsg);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(errorCode);
                    finish();
                }
            }, 2000);
        }

    }

    @Override
    public void applyGroup(boolean queryInfo) {
        showDialogCheckNetStatus("正在申请...", 15000, "网络错误,请稍后重试");
        // After the first post, a call with queryInfo true hands off to the presenter's
        // queryGroupInfo instead of posting.
        if (isFirstPost) {//第一次直接post
            postApplyGroup();
            isFirstPost = false;
            return;
        }
        if (queryInfo) {
            mPresenter.queryGroupInfo(mGroupId);
        } else {
            postApplyGroup();
        }

    }

    private void postApplyGroup() {
        try {
            String phone = Api.getInstance().getUserName();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", mGroupId);
            jsonObject.put("reason", applyReason);
            CihiVolleyUtil.doPost("https://api.example/cihimobile/group1_5_9/apply/" + phone, jsonObject, new JSONRequestCallback() {
                @Override
                public void onError(final int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    dismissDialog();
                    ToastUtil.show(errorMsg);
                    // Codes 500 and 400 leave the form open so the user can retry; any other code
                    // closes the screen after 2 seconds with that code as the result.
                    if (errorCode == 500 || errorCode == 400) return;
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(errorCode);
                            finish();
                        }
                    }, 2000);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    dismissDialog();
                    // A transport failure shows a generic HTTP toast and keeps the form open.
                    ToastUtil.showHttpError();

                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // On success a toast is shown and the screen closes after 300 ms.
                    applySuccess("发送申请成功,坐等通过吧");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applySuccess(String text) {
        dismissDialog();
        ToastUtil.show(text);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }
}
