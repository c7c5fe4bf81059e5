/*
 * Collects a payout account, confirms it in a dialog and posts a withdrawal request for the amount
 * passed in by the caller. Callers start it through the static startActivityForResult helper,
 * which stores the amount as an extra that initVariables reads back. A submit click checks the
 * amount and the account. On confirmation, submit() sets the busy flag and shows a non-cancelable
 * progress dialog before the HTTP call, and every callback path clears both again. While the flag
 * is set, back and the navigation button show a toast instead of leaving; on success the screen
 * sets RESULT_OK and finishes.
 */
package com.cynorio.ui.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.PrettyDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.StringUtil;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交提现申请界面
 */

public class WithdrawalActivity extends BaseActivity {

    private final static String EXTRA_MONEY_AMOUNT = "extra_money_amount";

    private EditText mAlipayAccountEditText;

    /**
     * Stays 0 when there is no intent or extra, and the submit click rejects that before anything
     * is sent.
     */
    private double mMoneyAmount = 0;

    private PrettyDialog mSubmitingDialog;
    /**
     * Set by onSubmitStart and cleared by onSubmitStop; it blocks repeat submits and leaving the
     * screen while a request is pending.
     */
    private boolean mIsSubmiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_activity_withdrawal);

        initVariables();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during a submission so the screen cannot close before the server
        // answers.
        if (mIsSubmiting) {
            SuperActivityToast.create(this, "正在提交申请", 1500)
                    .setFrame(2)
                    .show();
            return;
        }

        super.onBackPressed();
    }

    public static void startActivityForResult(Activity activity, double moneyAmount, int requestCode) {
        Intent intent = new Intent(activity, WithdrawalActivity.class);
        intent.putExtra(EXTRA_MONEY_AMOUNT, moneyAmount);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            mMoneyAmount = intent.getDoubleExtra(EXTRA_MONEY_AMOUNT, 0);
        }
    }

    private void initViews() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                // Hides the keyboard before either finishing or showing the busy toast.
                IMEUtil.hideIME(v);

                if (mIsSubmiting) {
                    SuperActivityToast.create(WithdrawalActivity.this, "正在提交申请", 1500)
                            .setFrame(2)
                            .show();
                    return;
                }

                WithdrawalActivity.this.finish();
                WithdrawalActivity.this.overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
            }
        });

        mAlipayAccountEditText = (EditText) findViewById(R.id.et_alipay_account);


        View submitButton = findViewById(R.id.btn_submit_application);
        submitButton.setOnClickListener(mSubmitClickListener);
    }

    private OnClickListener mSubmitClickListener = new OnClickListener() {
        @Override
        public void onClickNonRapid(View v) {
            if (mIsSubmiting) {
                return;
            }

            // The checks run in order: busy, amount, then empty account. Each one stops with a
            // toast, except the busy case, which returns without one.
            if (mMoneyAmount <= 0) {
                SuperActivityToast.create(WithdrawalActivity.this, "没有可提现金额", 1500)
                        .setFrame(2)
                        .show();
                return;
            }

            // Trimming means an account made only of spaces counts as empty.
            final String alipayAccount = mAlipayAccountEditText.getText().toString().trim();
            if (StringUtil.isEmpty(alipayAccount)) {
                SuperActivityToast.create(WithdrawalActivity.this, "支付宝账号不能为空", 1500)
                        .setFrame(2)
                        .show();
                return;
            }

            // Nothing is sent until the user confirms. The trimmed account is shown in the message
            // and captured for submit, and cancelling leaves the form as it is.
            CihiAlertDialog dialog = new CihiAlertDialog(WithdrawalActivity.this, new CihiAlertDialog.DialogListener() {
                @Override
                public void onOk() {
                    submit(alipayAccount);
                }

                @Override
                public void onCancel() {

                }
            }, WithdrawalActivity.this.getString(R.string.withdrawals_confirm_title),
                    WithdrawalActivity.this.getString(R.string.withdrawals_confirm_message, alipayAccount),
                    "修改",
                    "确定"
            );
            dialog.show();
        }
    };

    private void onSubmitStart() {
        mIsSubmiting = true;

        // Built once and reused. It is not cancelable, so it stays up until onSubmitStop hides it.
        if (mSubmitingDialog == null) {
            mSubmitingDialog = PrettyDialog.newInstance(this)
                    .setMessage("提交中")
                    .setTimeout(-1);
            mSubmitingDialog.setCancelable(false);
        }
        mSubmitingDialog.show();
    }

    private void onSubmitStop() {
        mIsSubmiting = false;

        if (mSubmitingDialog != null) {
            mSubmitingDialog.hide();
        }
    }

    private void submit(final String alipayAccount) {
        onSubmitStart();

        HashMap<String, String> map = new HashMap<>();
        map.put("acount", alipayAccount);

        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                // msg stays null on success, and the finally block, which still runs after the
                // return, clears the busy state without a second toast. On a server refusal msg
                // holds the server's text. On unparsable JSON or a missing msg field it holds the
                // generic failure text.
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // a response without a "status" field means the request was accepted
                    boolean isSuccess = !jsonObject.has("status");
                    String serverMsg = jsonObject.getString("msg");

                    if (isSuccess) {
                        SuperActivityToast.create(WithdrawalActivity.this, serverMsg, 1500)
                                .setFrame(2)
                                .show();

                        // This RESULT_OK is what makes WalletActivity reload the profit figures.
                        WithdrawalActivity.this.setResult(RESULT_OK);
                        WithdrawalActivity.this.finish();
                        return;
                    }
                    msg = serverMsg;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "提交失败";
                } finally {
                    onSubmitStop();

                    if (!StringUtil.isEmpty(msg)) {
                        SuperActivityToast.create(WithdrawalActivity.this, msg, 1500)
                                .setFrame(2)
                                .show();
                    }
                }
            }

            @Override
            public void resultFailure() {
                // Clears the busy state before the toast, so the user can retry or leave after a
                // network failure.
                onSubmitStop();

                SuperActivityToast.create(WithdrawalActivity.this, "提交失败", 1500)
                        .setFrame(2)
                        .show();
            }

        }, "/cihimobile/vip1_5_8/withdrawals/", map, "POST");
    }
}
