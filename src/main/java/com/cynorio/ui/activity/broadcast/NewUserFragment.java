/*
 * Shows a three-column grid inside a load-more layout with pull-to-refresh. The page counter
 * resets to 1 on refresh, on login and on logout, and goes up by one on load-more; each of these
 * then calls postUserData. The first refresh fires once, guarded by isInit, from either
 * onViewCreated or setUserVisibleHint, whichever finds both the view and user visibility present.
 * showPopulate and dismissDialog show and hide a single lazily created dialog.
 */
package com.cynorio.ui.activity.broadcast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cynorio.R;
import com.cynorio.adapter.NewUserAdapter;
import com.cynorio.event.LoginSuccessEvent;
import com.cynorio.event.LogoutEvent;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.DarenDialog;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.litesuits.common.utils.DisplayUtil;

import de.greenrobot.event.Subscribe;

/**
 * 新人
 */
public class NewUserFragment extends BaseFragment {

    /**
     * 用户头像网格
     */
    private RecyclerView mUserRecyclerView;

    /**
     * 用户头像网格适配器
     */
    private NewUserAdapter mNewUserAdapter;

    /**
     * Owns the grid's RecyclerView; setupUserPhotoGrid takes mUserRecyclerView from it, so this
     * must be assigned first.
     */
    private RecyclerViewLoadMoreLayout mLoadMoreLayout;

    /**
     * 下拉刷新组件
     */
    private PullToRefreshLayout mPullToRefreshView;

    /**
     * Becomes true when the first automatic refresh starts, so neither onViewCreated nor
     * setUserVisibleHint starts it a second time; no shown code resets it.
     */
    private boolean isInit;

    private DarenDialog darenDialog;

    /**
     * Page number handed to postUserData, 1-based; it is reset to 1 before every full reload.
     */
    private int page = 1;

    public static NewUserFragment newInstance() {
        return new NewUserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadMoreLayout = (RecyclerViewLoadMoreLayout) view.findViewById(R.id.recyclerViewLoadMoreLayout);
        mPullToRefreshView = (PullToRefreshLayout) view.findViewById(R.id.ptf);
        // This call must precede initEvent, which adds a scroll listener to mUserRecyclerView and
        // uses mNewUserAdapter, both assigned here.
        setupUserPhotoGrid();
        initEvent();
        // Handles a fragment that is already visible when its view is created; setUserVisibleHint
        // handles one that becomes visible later.
        if (!isInit && getUserVisibleHint()) {
            isInit = true;
            mPullToRefreshView.doRefresh();
        }
    }

    /**
     * Event-bus handler: after a login, the list restarts from page 1.
     */
    @Subscribe
    public void receiveLoginSuccessEvent(LoginSuccessEvent e) {
        page = 1;
        postUserData();
    }

    @Subscribe
    public void receiveLogoutEvent(LogoutEvent logoutEvent) {
        page = 1;
        postUserData();
    }

    @Override
    protected void initEvent() {
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over, so load-more is enabled again even if an earlier page
                // ended it.
                mLoadMoreLayout.setHasMore(true);
                page = 1;
                postUserData();
            }
        });
        mUserRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change locks the adapter's animations, and no shown code
                // unlocks them.
                mNewUserAdapter.setLockedAnimations(true);
            }
        });
        mLoadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	// The page is advanced before postUserData so the call sees the next page number.
            	page ++;
                postUserData();
            }
        });
    }
    
    public void dismissDialog() {
    	if(darenDialog!=null && darenDialog.isShowing()) {
    		darenDialog.dismiss();
    	}
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before the view exists, when mPullToRefreshView is still
        // null; the getView check defers that case to onViewCreated.
        if (!isInit && isVisibleToUser && getView() != null) {
            isInit = true;
            mPullToRefreshView.doRefresh();
        }
    }

    private void postUserData() {
    }

    private void setupUserPhotoGrid() {
        int screenWidth = DisplayUtil.getDisplayMetrics().widthPixels;
        // Side padding is an eighth of the width left over after three 100 dp columns, using
        // integer division. If dp2px(300) is 900 on a 1080-pixel screen, each side gets 22 px. On
        // a screen narrower than 300 dp the result is negative.
        int marginLeft = (screenWidth - DisplayUtil.dp2px(100 * 3)) / 8;
        mUserRecyclerView = mLoadMoreLayout.getRecyclerView();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mUserRecyclerView.setLayoutManager(gridLayoutManager);
        mUserRecyclerView.setPadding(marginLeft, 0, marginLeft, 0);
        mNewUserAdapter = new NewUserAdapter(getContext());
        mUserRecyclerView.setAdapter(mNewUserAdapter);
    }

    public void scrollToTop(boolean smooth) {
        mLoadMoreLayout.scrollToTop(smooth);
    }

    private void setLoadMoreCompleted(boolean isCompleted) {
        mLoadMoreLayout.setLoadMoreCompleted(isCompleted);
    }

    /**
     * Only the first call creates the dialog and places it at the top with these offsets. Later
     * calls reuse the same window position and ignore xpos and ypos.
     */
    public void showPopulate(float xpos, float ypos) {
        if (darenDialog == null) {
            darenDialog = new DarenDialog(getActivity(), R.style.style_daren_dialog);
            Window window = darenDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setGravity(Gravity.TOP);
            wl.x = (int) xpos;
            wl.y = (int) ypos;
            window.setAttributes(wl);
            darenDialog.show();
        }
        // Right after creation the dialog is already showing, so this skips it; on later calls it
        // reopens a dismissed dialog.
        if (!darenDialog.isShowing()) {
            darenDialog.show();
        }
    }

}
