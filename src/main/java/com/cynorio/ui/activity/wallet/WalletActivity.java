/*
 * Shows the user's profit totals and two paged record lists, and opens the withdrawal screen.
 * onCreate reads the tab colors, binds the views and listeners, and then requests profit data from
 * WalletManager. The callback stores the Profit, fills the two amount labels and enables or
 * disables the withdraw button. A withdraw click passes the stored withdraw amount to
 * WithdrawalActivity for a result, and a RESULT_OK return starts a fresh profit request. The two
 * CheckBoxes act as tabs and stay in step with the ViewPager both ways: tapping a box moves the
 * pager, and a page change re-styles the boxes.
 */
package com.cynorio.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.WalletManager;
import com.cynorio.entity.Profit;
import com.cynorio.ui.activity.profile.DetailsActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

/**
 * 钱包主界面
 */

public class WalletActivity extends BaseActivity {

    private static final String HELP_URL = "https://help.example/explain/explain.html";
    /**
     * Shared by the withdraw click and onActivityResult; the two must match, or a finished
     * withdrawal will not refresh the amounts.
     */
    private static final int REQUEST_CODE_APPLY_CASH = 1;

    private TextView mTotalProfitTextView;
    private TextView mTakeableProfitTextView;
    private Button mWithdrawButton;
    private ViewPager mViewPager;
    private CheckBox gainRecordCb;
    private CheckBox withdrawRecordCb;

    /**
     * Set to true only in the profit callback, in the same step that assigns mProfit, so the
     * withdraw click may read mProfit once this is set. Nothing sets it back to false, so a failed
     * refresh keeps the last good data.
     */
    private boolean mIsProfitValid = false;
    private Profit mProfit;

    private int mTabColorDefault;
    private int mTabColorSelected;
    private int mCurrentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity_home);

        // initEvent must run after initViews, because it registers listeners on the CheckBoxes
        // that initViews looks up.
        initVariables();
        initViews();
        initEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a withdrawal that returned RESULT_OK reloads the profit. A cancelled or backed-out
        // withdrawal goes to the base handler and nothing is refreshed.
        if (requestCode == REQUEST_CODE_APPLY_CASH && resultCode == RESULT_OK) {
            requestProfitInfo();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initVariables() {
        mTabColorDefault = getResources().getColor(R.color.wallet_home_tab_color_default);
        mTabColorSelected = getResources().getColor(R.color.wallet_home_tab_color_selected);
    }

    private void initViews() {
        gainRecordCb = (CheckBox) findViewById(R.id.gain_record_cb);
        withdrawRecordCb = (CheckBox) findViewById(R.id.withdraw_record_cb);

        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setBackgroundColor(getResources().getColor(R.color.cihitheme));
        topNavigationBar.getLeftButton().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qr_back, 0, 0, 0);
        topNavigationBar.hideBottomLine();
        topNavigationBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                WalletActivity.this.finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
            }
        });

        topNavigationBar.getRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_wallet_help, 0);
        topNavigationBar.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", "帮助中心");
                intent.putExtra("url", HELP_URL);
                intent.setClass(WalletActivity.this, DetailsActivity.class);
                WalletActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        });

        mTotalProfitTextView = (TextView) findViewById(R.id.tv_total_profit);
        mTakeableProfitTextView = (TextView) findViewById(R.id.tv_takeable_profit);
        mWithdrawButton = (Button) findViewById(R.id.btn_withdraws);
        // The button stays disabled until the first profit response arrives; only the
        // requestProfitInfo callback enables it.
        mWithdrawButton.setEnabled(false);
        mWithdrawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                // Covers a click that comes before any profit data has arrived, which also keeps a
                // still-null mProfit from being read below.
                if (!mIsProfitValid) {
                    SuperActivityToast.create(WalletActivity.this, "无效的收益数据", 1500)
                            .setFrame(2)
                            .show();
                    return;
                }

                // The amount is checked here as well as in the callback's button state; zero or a
                // negative amount shows a toast instead of opening the withdrawal screen.
                if (mProfit.getWithdrawAmount() <= 0) {
                    SuperActivityToast.create(WalletActivity.this, "没有可提取的收益", 1500)
                            .setFrame(2)
                            .show();
                    return;
                }

                // The amount is sent as a double extra. WithdrawalActivity returns RESULT_OK only
                // after the server accepts the request.
                WithdrawalActivity.startActivityForResult(WalletActivity.this, mProfit.getWithdrawAmount(), REQUEST_CODE_APPLY_CASH);
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new HomeAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both ProfitFragments attached, so switching tabs
        // does not rebuild either page.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position > 2) {
                    return;
                }
                // Repeats the onClick tab styling so that a swipe updates the boxes the same way a
                // tap does. Position 0 is the income list and 1 is the outgoing list, which
                // matches the array order in HomeAdapter.
                if (position == 0) {
                    gainRecordCb.setChecked(true);
                    gainRecordCb.setTextColor(getResources().getColor(R.color.white));
                    withdrawRecordCb.setChecked(false);
                    withdrawRecordCb.setTextColor(getResources().getColor(R.color.wallet_home_primary_color));
                } else if (position == 1) {
                    withdrawRecordCb.setChecked(true);
                    withdrawRecordCb.setTextColor(getResources().getColor(R.color.white));
                    gainRecordCb.setChecked(false);
                    gainRecordCb.setTextColor(getResources().getColor(R.color.wallet_home_primary_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called last because the callback writes into the labels and the button looked up above.
        requestProfitInfo();
    }

    @Override
    protected void initEvent() {
        gainRecordCb.setOnClickListener(this);
        withdrawRecordCb.setOnClickListener(this);
    }

    private void requestProfitInfo() {
        // The callback casts its result to Profit, so this request must ask for AssetType.Profit.
        // Total and balance both use profit_format, and a positive withdraw amount switches the
        // button to its red, enabled style.
        WalletManager.getInstance().getCount(WalletManager.AssetType.Profit, true, new WalletManager.OnGetListener() {
            @Override
            public void onGot(Object obj) {
                mIsProfitValid = true;
                mProfit = (Profit) obj;
                mTotalProfitTextView.setText(WalletActivity.this.getString(R.string.profit_format, mProfit.getTotal()));
                mTakeableProfitTextView.setText(WalletActivity.this.getString(R.string.profit_format, mProfit.getBalance()));

                if (mProfit.getWithdrawAmount() > 0) {
                    mWithdrawButton.setEnabled(true);
                    mWithdrawButton.setBackgroundResource(R.drawable.bg_circular_rectangle_red);
                    mWithdrawButton.setTextColor(getResources().getColor(R.color.white));
                    mWithdrawButton.setText(R.string.profit_withdraw_deposit);
                } else {
                    mWithdrawButton.setEnabled(false);
                    mWithdrawButton.setBackgroundResource(R.drawable.bg_circular_rectangle_gray);
                    mWithdrawButton.setTextColor(getResources().getColor(R.color.button_font_gray));
                    // The threshold is cast to int for the tip, so a threshold of 49.9 is shown as
                    // 49.
                    mWithdrawButton.setText(WalletActivity.this.getString(R.string.profit_withdraw_tip, (int) mProfit.getWithdrawThreshold()));
                }
            }

            @Override
            public void onError(String errorReason) {
                SuperActivityToast.create(WalletActivity.this, "获取收益数据失败", 1500)
                        .setFrame(2)
                        .show();
            }
        });
    }

    @Override
    public void onClick(@NonNull View v) {
        super.onClick(v);

        final int id = v.getId();
        switch (id) {
            // Both boxes are set explicitly instead of relying on the CheckBox toggle, so tapping
            // the box that is already checked leaves it checked. When the page actually changes,
            // setCurrentItem also fires onPageSelected, which applies the same styling again.
            case R.id.gain_record_cb: {
                gainRecordCb.setChecked(true);
                gainRecordCb.setTextColor(getResources().getColor(R.color.white));
                withdrawRecordCb.setChecked(false);
                withdrawRecordCb.setTextColor(getResources().getColor(R.color.wallet_home_primary_color));
                mViewPager.setCurrentItem(0, true);
                break;
            }
            case R.id.withdraw_record_cb: {
                withdrawRecordCb.setChecked(true);
                withdrawRecordCb.setTextColor(getResources().getColor(R.color.white));
                gainRecordCb.setChecked(false);
                gainRecordCb.setTextColor(getResources().getColor(R.color.wallet_home_primary_color));
                mViewPager.setCurrentItem(1, true);
                break;
            }
        }
    }

    /**
     * Creates both fragments once, when the adapter is built, and returns them by index. Index 0
     * is the income records and index 1 the outgoing ones, and the tab code depends on this order.
     */
    private class HomeAdapter extends FragmentPagerAdapter {
        private Fragment[] mFragments = {ProfitFragment.newInstance(ProfitFragment.RECORD_TYPE_INCOME), ProfitFragment.newInstance(ProfitFragment.RECORD_TYPE_OUTGOING)};

        public HomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }
}
