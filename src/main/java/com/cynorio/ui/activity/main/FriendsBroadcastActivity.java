/*
 * Hosts one FriendsAppealFragment in its container, under a top bar whose back icon closes the
 * screen and whose double tap scrolls the list to the top. Each resume posts, on the event bus, a
 * FriendsBroadcastEvent marked as viewed and a CloseSiBoPlayEvent.
 */
package com.cynorio.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.event.CloseSiBoPlayEvent;
import com.cynorio.event.FriendsBroadcastEvent;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CommonUtils;

import de.greenrobot.event.EventBus;

public class FriendsBroadcastActivity extends BaseActivity {
    private FriendsAppealFragment fragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, FriendsBroadcastActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_broadcast);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including returns from child screens, not only on first display.
        EventBus.getDefault().post(new FriendsBroadcastEvent().setHasViewed(true));
        //关闭播放器
        EventBus.getDefault().post(new CloseSiBoPlayEvent());
    }

    @Override
    protected void initData() {
        fragment = FriendsAppealFragment.newInstance();
        // replace swaps out any fragment already in the container, so only this new instance is
        // shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContainer, fragment)
                .commit();
    }

    @Override
    protected void initView() {
        final TopBarWhite topBarWhite = (TopBarWhite) findViewById(R.id.topBar);
        topBarWhite.getLeftImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                finish();
            }
        });
        topBarWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls smoothly only when isFastDoubleClick returns true; otherwise the tap
                // does nothing.
                if (CommonUtils.isFastDoubleClick()) {
                    if (fragment != null)
                        fragment.scrollToTop(true);
                }
            }
        });
    }
}
