/*
 * Checks whether the user may create a group and, if so, lets them go on to the set-up screen. On
 * start the presenter's initData reports a pair: a flag saying whether creation is allowed, and a
 * message. The description text comes from the presenter in both cases. When creation is allowed,
 * the next button is enabled and its click opens GroupInitActivity and closes this screen without
 * a transition. Otherwise the button stays disabled and any non-empty message is shown as a toast.
 */
package com.cynorio.ui.activity.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.ReboundHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.ui.activity.group.presenter.GroupCreatePresenter;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

@ContentView(R.layout.activity_create_group)
public class GroupCreateActivity extends BaseActivityCompat<GroupCreatePresenter> implements GroupCreatePresenter.GroupCreateView {
    @ViewInject(R.id.topBar)
    private TopBarWhite bar;
    @ViewInject(R.id.tv_state)
    private TextView tvState;
    @ViewInject(R.id.btn_next)
    private Button mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses the injected bar.
        ViewUtils.inject(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        bar.setBackgroundColor(getResources().getColor(R.color.white));
        bar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mPresenter.initData(new ActionCallback<Pair<Boolean, String>>() {
            @Override
            public void success(Pair<Boolean, String> booleanStringPair) {
                tvState.setText(mPresenter.getDescText());
                // first tells whether creation is allowed; second is the message shown when it is
                // not.
                if (booleanStringPair.first) {
                    mBtnNext.setEnabled(true);
                    mBtnNext.setBackgroundResource(R.drawable.shape_bg_topbar30);
                    // The click listener is attached through ReboundHelper rather than set on the
                    // button directly.
                    ReboundHelper.reboundView(mBtnNext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIhelper.startAcitvity(GroupCreateActivity.this, GroupInitActivity.class, null);
                            // This screen closes without a transition, so it does not stay in the
                            // back stack behind the set-up screen.
                            finishNoTransition();
                        }
                    });
                } else {
                    mBtnNext.setEnabled(false);
                    mBtnNext.setBackgroundResource(R.drawable.shape_bg_linecolor30);
                    cannotCreateGroup(booleanStringPair.second);
                }
            }

            @Override
            public void failure(@Nullable String errMsg) {

            }
        });


    }

    /**
     * Asks the user to confirm the coin cost given in value: onOk proceeds the same way as the
     * next button, and onCancel closes this screen.
     */
    private void showAlertDialog(String value) {
        CihiAlertDialog cihiAlertDialog = new CihiAlertDialog(getContext(), new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                UIhelper.startAcitvity(GroupCreateActivity.this, GroupInitActivity.class, null);
                finishNoTransition();
            }

            @Override
            public void onCancel() {
                finish();
            }
        }, "建立群组", "建群需要花费" + value + "金币,是否继续?", "否", "是");
        cihiAlertDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected GroupCreatePresenter onCreatePresenter() {
        return new GroupCreatePresenter(this);
    }


    public void cannotCreateGroup(String exception) {

        // An empty or null message shows no toast.
        if (!TextUtils.isEmpty(exception)) {
            ToastUtil.showToast(getContext(), exception, Toast.LENGTH_SHORT);
        }
    }
}
