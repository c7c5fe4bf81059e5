/*
 * Hosts one HistoryBroadcastFragment listing the broadcasts of the user whose hino is passed in
 * the intent extra "data". It wires the top bar's back button and double-tap-to-top behaviour to
 * that fragment.
 */
package com.cynorio.ui.activity.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.ui.activity.profile.HistoryBroadcastFragment;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CommonUtils;

/**
 * 博主历史广播
 *
 */
public class HistoryBroadcastActivity extends BaseActivity {

    private String mHino;

    private HistoryBroadcastFragment mFragment;


    /**
     * Builds the only intent shape unpackIntent understands: the hino stored under the "data" key.
     */
    public static Intent createIntent(Context context, String hino) {
        Intent intent = new Intent(context, HistoryBroadcastActivity.class);
        intent.putExtra("data", hino);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_broadcast);
        // initView follows setContentView because it looks up the top bar and the fragment
        // container.
        initView();
    }

    @Override
    protected void unpackIntent(Intent intent) {
        super.unpackIntent(intent);
        // The stored hino is what initView passes to the fragment.
        mHino = intent.getStringExtra("data");
    }

    @Override
    protected void initView() {
        super.initView();
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                finish();
            }
        });

        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a quick second tap on the bar scrolls the list to the top, and only once
                // the fragment exists.
                if (CommonUtils.isFastDoubleClick() && mFragment != null) {
                    mFragment.scrollListToTop(true);
                }
            }
        });

        mFragment = HistoryBroadcastFragment.newInstance(mHino);
        // replace rather than add, so the container holds a single history fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContainer, mFragment)
                .commit();
    }
}
