/*
 * Shows the live broadcast list as a single SiBoHomeView placed inside a scroll view that ignores
 * direct touches and is moved only by SiBoScrollEvent. initData posts to the live list endpoint
 * and hands the result, or a one-item placeholder on failure, to load. The singletons
 * SiBoVisibleState and SiboRefreshState are shared with other code. Lifecycle callbacks, page
 * visibility changes and close events switch the visible flag and either refresh or stop the home
 * view. Refresh requests arrive as SiBoRefreseEvent, and the shared refresh state stops duplicate
 * requests.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.CloseSiBoPlayEvent;
import com.cynorio.event.SiBoRefreseEvent;
import com.cynorio.event.SiBoScrollEvent;
import com.cynorio.globalstate.SiBoRefrese;
import com.cynorio.globalstate.SiBoVisibleState;
import com.cynorio.globalstate.SiboRefreshState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.NewSiBo;
import com.cynorio.ui.activity.broadcast.sibo.view.SiBoHomeView;
import com.cynorio.ui.activity.presenter.SiBoPresenter;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SiBoFragment extends BaseFragment {

    @ViewInject(R.id.sibo_layout)
    LinearLayout siboLayout;
    @ViewInject(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @ViewInject(R.id.topLayout)
    RelativeLayout topLayout;
    @ViewInject(R.id.scrollView)
    NestedScrollView scrollView;
    @ViewInject(R.id.refresh)
    ImageView refreshImg;

    /**
     * Cached root view, so re-creating the view hierarchy reuses the same layout and does not
     * inject, initialise or request again.
     */
    View rootView;


    private SiBoPresenter presenter;

    /**
     * Starts false and is only ever cleared in the shown code, so onResume and setUserVisibleHint
     * both take their refresh branch.
     */
    private boolean isFirstIn = false;
    private boolean isVisibleToUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sibo, container, false);
            ViewUtils.inject(this, rootView);
            initView();
            initData();//请求数据
        }
        return rootView;
    }

    /**
     * 从网络获取数据
     */
    @Override
    public void initData() {
        try {
            // The user name is appended to the path and the JSON body is empty; the user is
            // identified by the path alone.
            String url = "https://b.shopapp.example/cihimobile/live/livelist/" + Api.getInstance().getUserName();
            JSONObject requestParams = new JSONObject();

            CihiVolleyUtil.doPost(url, requestParams, new GsonRequestCallback<NewSiBo>(NewSiBo.class, 200) {
                @Override
                public void onSuccess(NewSiBo response) {
                    super.onSuccess(response);

                    // Ends any refresh animation and scroll offset before the new list is shown.
                    presenter.reductionState(scrollView, refreshImg);

                    List<SiboItem> items = response.getData();
                    load(items);//加载数据
                }

                @Override
                public void onError(int statusCode, String response) {
                    super.onError(statusCode, response);
                    presenter.reductionState(scrollView, refreshImg);
                    // On error a list holding one empty SiboItem is loaded, so the home view is
                    // still built and its reload action is available.
                    List<SiboItem> items = new ArrayList<SiboItem>();
                    items.add(new SiboItem());
                    load(items);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    super.onFailure(statusCode, response);
                    // Failures go through onError, so they end up with the same placeholder list
                    // and reset refresh UI as an error.
                    this.onError(statusCode, response);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(List<SiboItem> items) {
        // An empty list or a detached fragment leaves the current view untouched.
        if (ArrayUtils.isEmpty(items) || getActivity() == null) {
            return;
        }

        // The home view is replaced only when none exists yet or the page is marked visible;
        // results that arrive while the page is hidden are dropped and the old list is kept.
        if (siboLayout.getChildCount() == 0 || SiBoVisibleState.getInstance().isVisible()) {
            siboLayout.removeAllViews();
            siboLayout.addView(new SiBoHomeView(getActivity(), items, new SiBoHomeView.OnReloadClickListener() {
                @Override
                public void reload() {
                    if (NetUtil.isHaveNetConnected(getActivity())) {
                        initData();
                    } else {
                        ToastUtil.show("网络异常，请稍后重试");
                    }
                }
            }));
        }
    }

    private void initView() {
        presenter = new SiBoPresenter(getActivity(), topLayout, bottomLayout);
        // Posting defers the scroll until after layout, when the content height is known, and
        // jumps to the bottom.
        scrollView.post(() -> scrollView.fullScroll(NestedScrollView.FOCUS_DOWN));
        // Consumes every touch so the user cannot scroll directly; scroll position comes only from
        // notifyScrollViewEvent.
        scrollView.setOnTouchListener((view, event) -> true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared visible flag and, when this page is the one the user sees, asks the
        // first list to refresh its data.
        IMEUtil.hideSoftKeyboard(topLayout);
        SiBoVisibleState.getInstance().setVisible(true);
        if (isFirstIn) {
            isFirstIn = false;
        } else {
            //第一个recycleView刷新数据
            if (isVisibleToUser && siboLayout != null && siboLayout.getChildCount() > 0) {
                SiBoHomeView siBoHomeView = (SiBoHomeView) siboLayout.getChildAt(0);
                siBoHomeView.refreshRecycleView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the page hidden and stops the first home view's current item, which also happens
        // in setUserVisibleHint and closePlayer.
        SiBoVisibleState.getInstance().setVisible(false);

        if (siboLayout != null && siboLayout.getChildCount() > 0) {
            SiBoHomeView siBoHomeView = (SiBoHomeView) siboLayout.getChildAt(0);
            siBoHomeView.onStopItem();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for onResume, which refreshes only when the pager has made this page the
        // user-visible one.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            SiBoVisibleState.getInstance().setVisible(true);
            if (!isFirstIn) {
                //第一个recycleView刷新数据
                if (siboLayout != null && siboLayout.getChildCount() > 0) {
                    SiBoHomeView siBoHomeView = (SiBoHomeView) siboLayout.getChildAt(0);
                    siBoHomeView.refreshRecycleView();
                }
            }
        } else {
            SiBoVisibleState.getInstance().setVisible(false);
            if (siboLayout != null && siboLayout.getChildCount() > 0) {
                SiBoHomeView siBoHomeView = (SiBoHomeView) siboLayout.getChildAt(0);
                siBoHomeView.onStopItem();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void closePlayer(CloseSiBoPlayEvent closePlayer) {
        SiBoVisibleState.getInstance().setVisible(false);

        if (siboLayout != null && siboLayout.getChildCount() > 0) {
            SiBoHomeView siBoHomeView = (SiBoHomeView) siboLayout.getChildAt(0);
            siBoHomeView.onStopItem();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refresh(SiBoRefreseEvent refreseEvent) {
        if (null == refreseEvent) {
            return;
        }
        switch (refreseEvent.getState()) {
            case REQUEST_REFRESE:
                // A refresh already in progress makes further requests return early, so one
                // request runs at a time until STOP_REFRESH arrives.
                if (SiboRefreshState.getInstance().getState() == SiBoRefrese.REQUEST_REFRESE) {
                    return;
                } else {
                    if (NetUtil.isHaveNetConnected(getActivity())) {
                        // Starts the icon animation and records the request state, then waits 1000
                        // ms before loading. initData later calls reductionState to end the
                        // animation.
                        presenter.doRefreseIconAnim(refreshImg);
                        SiboRefreshState.getInstance().setState(refreseEvent.getState());
                                /* 添加延时效果 */
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        }, 1000);
                    } else {
                        // Without a network the refresh UI is reset at once and a toast is shown,
                        // and the state is not set to requesting.
                        presenter.reductionState(scrollView, refreshImg);
                        ToastUtil.show("网络异常，请稍后重试");
                    }
                }
                break;
            case STOP_REFRESH:
                SiboRefreshState.getInstance().setState(refreseEvent.getState());
                break;
            default:
                break;
        }
    }

    /**
     * 接收滚动通知
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void notifyScrollViewEvent(SiBoScrollEvent event) {
        if (null == event) {
            return;
        }
        // A finished scroll either resets the refresh UI or, when a refresh was triggered, hides
        // the title through the presenter.
        if (event.isFinished()) {
            if (!event.isRefresh()) {
                presenter.reductionState(scrollView, refreshImg);
            } else {
                presenter.displayTitle(false);
            }
        } else {
            //滚动时
            float scrollViewY = event.getY();
            float maxTitleHeight = DisplayUtil.dip2px(50);
            float maxBottomHeight = DisplayUtil.dip2px(40);

            // Fades the bars by scroll offset. With dip2px giving 50 and 40 pixels and y = 70, num
            // = 20/40 = 0.5, so bottom alpha is 1 - 0.75 = 0.25. num2 = 30/40 = 0.75, which
            // becomes the top alpha. The 0.0001 floor keeps each ratio above zero.
            float num = (float) Math.max((Math.abs(scrollViewY - maxTitleHeight) * 1.0 / maxBottomHeight), 0.0001);
            bottomLayout.setAlpha(1 - num * 1.5f);
            float num2 = (float) Math.max((Math.abs(scrollViewY - maxBottomHeight) * 1.0 / maxBottomHeight), 0.0001);
            topLayout.setAlpha(num2);

            // Follows the scroll position carried by the event, since touch scrolling is disabled
            // in initView.
            scrollView.scrollTo(event.getX(), event.getY());
        }
    }
}
