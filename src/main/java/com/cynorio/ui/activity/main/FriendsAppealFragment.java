/*
 * Shows the user's list of appeal broadcasts in a pull-to-refresh list that pages by date, and on
 * Wi-Fi auto-plays the video nearest the screen center. A refresh or load-more posts the location
 * and date cursors to the server, and the reply either replaces or extends the adapter. A
 * first-page reply is also passed to a loader, whose non-empty output replaces the adapter list
 * again. While the fragment is visible, a repeating timer polls for newer items and slides in a
 * banner; tapping the banner starts a refresh. Event bus messages tagged "6" (the tag the adapter
 * is built with) delete or update single rows, and tourist mode shows only the login prompt and
 * builds no adapter.
 */
package com.cynorio.ui.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.cynorio.R;
import com.cynorio.adapter.BroadcastAdapter;
import com.cynorio.adapter.BroadcastAnimator;
import com.cynorio.entity.NewFriendsBroadcast;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.event.DeleteBroadcastInfoEvent;
import com.cynorio.event.FriendsBroadcastEvent;
import com.cynorio.event.UpdateBroadcastInfoEvent;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.loader.CommonBroadcastLoader;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.IjkVideoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsAppealFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page size sent as pagenum; a reply shorter than this ends load-more.
     */
    public static final int NUMBER_PRE_PAGE = 20;
    private Button loginBtn;
    private RecyclerViewLoadMoreLayout mLoadMoreLayout;
    private PullToRefreshLayout pullToRefreshView;
    private TextView tvHasMore;
    private BroadcastAdapter mAdapter;
    private View friends_nodata_tips;
    private View mLayoutTips;
    /**
     * Video last chosen by auto-play, which onActivityResult restarts and seekListener seeks; null
     * until the first auto-play on Wi-Fi.
     */
    private CihiVideoView mVideoView;

    // Seeks to the saved position once prepared: one instance, registered at most once on each
    // video view by the scroll auto-play and by the return from a child screen.
    private final OnVideoViewStateChangeListener seekListener = new OnVideoViewStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {

        }

        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == IjkVideoView.STATE_PREPARED &&
                    GlobalVariable.currentPosition != 0) {
                mVideoView.seekTo(GlobalVariable.currentPosition);
            }
        }
    };

    /**
     * Gives the loader the first page carried in its args bundle (null args at init give it no
     * data) and copies a non-empty result into the adapter; a null or empty result leaves the list
     * unchanged.
     */
    private LoaderManager.LoaderCallbacks<List<BroadcastInfo>> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<BroadcastInfo>>() {
        @Override
        public Loader<List<BroadcastInfo>> onCreateLoader(int id, Bundle args) {
            List<BroadcastInfo> data = null;
            if (args != null) {
                data = args.getParcelableArrayList("data");
            }
            return new CommonBroadcastLoader(getContext(), data, 1);
        }

        @Override
        public void onLoadFinished(Loader<List<BroadcastInfo>> loader, List<BroadcastInfo> data) {
            if (data == null || ArrayUtils.isEmpty(data))
                return;
            mAdapter.setBroadcastInfo(data);
        }

        @Override
        public void onLoaderReset(Loader<List<BroadcastInfo>> loader) {
        }
    };

    /**
     * Appeal time of the newest item: set to DateUtil's current date on attach, then replaced by
     * item 0 of each first-page reply and posted in a FriendsBroadcastEvent.
     */
    private String latestFriendsBroadcastDate;

    public FriendsAppealFragment() {
    }

    public static FriendsAppealFragment newInstance() {
        return new FriendsAppealFragment();
    }

    //删除一条数据
    @Subscribe
    public void receiveDeleteBroadcastEvent(DeleteBroadcastInfoEvent event) {
        // Ignores events with no source tag or no id; only the tag "6", which initData gives the
        // adapter, affects this list.
        String pos = event.getFrom();
        String id = event.getAid();
        if (StringUtil.isEmpty(pos) || StringUtil.isEmpty(id))
            return;
        if ("6".equals(pos)) {
            mAdapter.deleteBroadcast(id);
        }
    }

    //更新一条数据
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateBroadcastInfoEvent(UpdateBroadcastInfoEvent event) {
        BroadcastInfo info = event.getInfo();
        if (info == null) {
            return;
        }
        String from = event.getFrom();
        // Position is the adapter index carried by the event; events with no info or another
        // source tag are dropped.
        if (TextUtils.equals(from, "6")) {
            int position = event.getPosition();
            mAdapter.updateBroadcastInfo(position, info);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        latestFriendsBroadcastDate = DateUtil.getDate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_appeal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData builds the adapter that initEvent's listeners use, and initEvent
        // must run before the delayed first refresh fires.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        friends_nodata_tips = findViewById(R.id.friends_nodata_tips);//暂无数据
        mLayoutTips = findViewById(R.id.layoutTips);//游客模式
        tvHasMore = (TextView) findViewById(R.id.tvHasMore);//数据更新
        pullToRefreshView = (PullToRefreshLayout) findViewById(R.id.pullToRefreshView);
        loginBtn = (Button) findViewById(R.id.btnLogin);//登录
        mLoadMoreLayout = (RecyclerViewLoadMoreLayout) findViewById(R.id.recyclerViewLoadMoreLayout);
        RecyclerView recyclerView = mLoadMoreLayout.getRecyclerView();
        recyclerView.setItemAnimator(new BroadcastAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initData() {
        // Set before the tourist check, so the handler is registered in both modes.
        HandlerTask.getInstance().setAttentionAppealHandler(getHandler());
        //如果是游客登录模式
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            mLayoutTips.setVisibility(View.VISIBLE);
            return;
        }

        mLayoutTips.setVisibility(View.GONE);
        mAdapter = new BroadcastAdapter(getContext(), "6");
        mLoadMoreLayout.setAdapter(mAdapter);

        //延时触发首次刷新
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.doRefresh();
            }
        }, 100);

        // Loader id 0 starts with null args; each first-page reply calls restartLoader on the same
        // id with the new page.
        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
    }

    @Nullable
    private String getLastBroadcastDate() {
        // The last item's appeal time is the load-more cursor; with 20 items loaded, item 19's
        // time is sent as lastdate. Returns null on an empty list, and that blocks both load-more
        // and polling.
        List<BroadcastInfo> infos = mAdapter.getBroadcastInfos();
        if (!ArrayUtils.isEmpty(infos)) {
            BroadcastInfo info = infos.get(infos.size() - 1);
            return info.getAppealtime();
        }
        return null;
    }

    /**
     * An empty lastdate means a first-page refresh and a non-empty one means load-more after that
     * date. The callbacks branch on the same test to replace or append and to end the matching
     * spinner.
     */
    public void postAttentionAppeal(final String firstdate, final String lastdate, final int numPrePage) {
        // Location is started before the body is built and stopped afterwards; its x and y go into
        // the body as strings.
        LocationUtil.getCurrentLocation();//获取经纬度
        String url = "https://b.appserver.example/mobile/appeal1_5_8/attention/" + Api.getInstance().getUserName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location-x", LocationUtil.getLocationXY().x + "");//经度
            jsonObject.put("location-y", LocationUtil.getLocationXY().y + "");//纬度
            jsonObject.put("firstdate", firstdate);
            jsonObject.put("lastdate", lastdate);
            jsonObject.put("pagenum", numPrePage);
            CihiVolleyUtil.doPost(url, jsonObject, new GsonRequestCallback<AttentionBroadcastInfoWrap>(AttentionBroadcastInfoWrap.class) {
                @Override
                public void onSuccess(AttentionBroadcastInfoWrap response) {
                    super.onSuccess(response);
                    List<BroadcastInfo> data = response.getItem();
                    if (!ArrayUtils.isEmpty(data)) {//有数据
                        friends_nodata_tips.setVisibility(View.GONE);
                        // First page: replace the list, turn paging back on, record the newest
                        // time from item 0, and hand the page to the loader.
                        if (TextUtils.isEmpty(lastdate)) {
                            mAdapter.setBroadcastInfo(data);
                            mLoadMoreLayout.setHasMore(true);
                            pullToRefreshView.doneRefreshBySound();
                            //刷新结束时回传数据时间
                            if (!ArrayUtils.isEmpty(data)) {
                                latestFriendsBroadcastDate = data.get(0).getAppealtime();
                                EventBus.getDefault().post(new FriendsBroadcastEvent().setHasViewed(true).setLastDate(latestFriendsBroadcastDate));
                            }

                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) data);
                            getLoaderManager().restartLoader(0, bundle, mLoaderCallbacks);
                        } else {
                            mAdapter.addBroadcastInfo(data);
                            mLoadMoreLayout.setLoadMoreCompleted();
                        }
                        //如果返回数量 小于 预加载数量
                        if (data.size() < numPrePage) {
                            mLoadMoreLayout.setHasMore(false);
                        }
                    } else if (!TextUtils.isEmpty(lastdate)) {
                        mLoadMoreLayout.setLoadMoreCompleted();
                        mLoadMoreLayout.setHasMore(false);
                    } else {
                        //暂无更多数据
                        friends_nodata_tips.setVisibility(View.VISIBLE);
                        // An empty first page clears the list and leaves only the no-data tip.
                        mAdapter.setBroadcastInfo(new ArrayList<BroadcastInfo>());
                        pullToRefreshView.doneRefresh();
                        mLoadMoreLayout.setLoadMoreCompleted();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    super.onFailure(statusCode, content);
                    // The toast always shows the network-error string; content is never displayed.
                    ToastUtil.showToast(getActivity(), null, R.string.neterrorconnect);
                    if (TextUtils.isEmpty(lastdate)) {
                        pullToRefreshView.doneRefresh();
                    } else {
                        mLoadMoreLayout.setLoadMoreCompleted();
                    }
                }

                @Override
                public void onError(int statusCode, String content) {
                    super.onError(statusCode, content);
                    // Errors go through onFailure, so both paths end the same spinner.
                    onFailure(statusCode, getString(R.string.network_retry));
                }
            });

        } catch (Exception e) {
            // JSONObject.put declares JSONException; if it throws, the error is logged and no
            // request is sent.
            e.printStackTrace();
        }
        LocationUtil.stopCurrentLocation();//关闭定位
    }

    /**
     * Posts an empty body to ask whether newer items exist, and returns the request so the timer
     * can cancel it (null if building it throws). When hasnew is "1", the banner shows the size of
     * the returned url list.
     */
    private com.android.volley.Request postHasNewAttentionAppeal(String lastdate) {
        com.android.volley.Request request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            request = CihiVolleyUtil.doPost("https://b.appserver.example/mobile/appeal1_5_7/hasnewattappeal/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<NewFriendsBroadcast>(NewFriendsBroadcast.class) {
                @Override
                public void onSuccess(NewFriendsBroadcast newFriendsBroadcast) {
                    super.onSuccess(newFriendsBroadcast);
                    if (TextUtils.equals(newFriendsBroadcast.getHasnew(), "1")) {
                        tvHasMore.setText("有" + newFriendsBroadcast.getUrl().size() + "条新内容");
                        tvHasMore.setVisibility(View.VISIBLE);
                        // Posted so the banner is laid out and has a height before it is moved
                        // above its place and slid down over 200 ms.
                        tvHasMore.post(new Runnable() {
                            @Override
                            public void run() {
                                tvHasMore.setTranslationY(-tvHasMore.getHeight());
                                // setListener(null) drops the end listener left by the tap
                                // animation in onClick; otherwise it would hide the banner and
                                // refresh again.
                                tvHasMore.animate().setListener(null).setDuration(200).translationY(0).start();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    @Override
    protected void initEvent() {
        loginBtn.setOnClickListener(this);
        tvHasMore.setOnClickListener(this);//更新数据

        pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for the first page with both cursors empty.
                postAttentionAppeal("", "", NUMBER_PRE_PAGE);
            }
        });
        mLoadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more sends nothing when the list has no last date.
                String lastdate = getLastBroadcastDate();
                if (!TextUtils.isEmpty(lastdate)) {
                    postAttentionAppeal("", lastdate, NUMBER_PRE_PAGE);
                }
            }
        });
        mLoadMoreLayout.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row leaving the window stops and releases its player, so off-screen videos do
                // not keep playing.
                CihiVideoView videoView = (CihiVideoView) view.findViewById(R.id.cihiVideo);
                if (videoView != null) {
                    videoView.stopPlayback();
                    videoView.release();
                }
            }
        });

        setAutoPlay();
    }

    public void setAutoPlay() {
        mLoadMoreLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll and read by autoPlayVideo when the scroll state changes.
            int firstVisibleItem, lastVisibleItem, visibleCount;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // For example, first 3 and last 5 gives 3 visible rows.
                visibleCount = lastVisibleItem - firstVisibleItem + 1;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Auto-play is tried on each scroll state change, but only on Wi-Fi.
                if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {
                    autoPlayVideo(recyclerView);
                }
            }

            private void autoPlayVideo(RecyclerView recyclerView) {
                List<CihiVideoView> videoViews = new ArrayList<>();
                // i indexes attached children, not adapter positions; one missing child ends the
                // whole pass with nothing started.
                for (int i = 0; i < visibleCount; i++) {
                    if (recyclerView == null || recyclerView.getChildAt(i) == null) {
                        return;
                    }
                    CihiVideoView videoView = (CihiVideoView) recyclerView.getChildAt(i).findViewById(R.id.cihiVideo);
                    if (videoView != null) {
                        videoViews.add(videoView);
                    }
                }
                if (videoViews.size() > 0) {
                    mVideoView = getMinLocationVideoView(videoViews);
                    //如果未在播放或播放完成状态
                    if (mVideoView != null) {
                        if (!mVideoView.isPlaying()
                                || mVideoView.getCurrentPlayState() == 10) {
                            // Plays muted, and seekListener is attached only when a saved position
                            // exists, so the seek happens once the player reports prepared.
                            mVideoView.setVideoMute(true);
                            if (GlobalVariable.currentPosition != 0) {
                                mVideoView.removeOnVideoViewStateChangeListener(seekListener);
                                mVideoView.addOnVideoViewStateChangeListener(seekListener);
                            }
                            mVideoView.setScreenScale(5);
                            mVideoView.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the view whose vertical center lies closest to the screen's center, in window
     * coordinates. On a 1920 px screen the center is 960: a 400 px video at y 700 has its center
     * at 900 (distance 60) and beats one at y 1500 (distance 740). min starts at the screen
     * height, so a view that far away or more is never picked. Each new best is muted as it is
     * found.
     */
    public CihiVideoView getMinLocationVideoView(List<CihiVideoView> videoViews) {
        CihiVideoView videoView = null;
        int min = DisplayUtil.getHeight();
        for (int i = 0; i < videoViews.size(); i++) {
            int center = DisplayUtil.getHeight() / 2;//屏幕中间值
            if (videoViews.get(i) != null) {
                int location[] = new int[2];
                videoViews.get(i).getLocationInWindow(location);
                int numCenter = Math.abs(location[1] + videoViews.get(i).getHeight() / 2 - center);
                if (min > numCenter) {
                    min = numCenter;
                    videoView = videoViews.get(i);
                    videoView.setVideoMute(true);
                }
            }
        }
        return videoView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a child screen returns OK on Wi-Fi, restarts the last auto-played video muted,
        // seeking to the saved shared position, then clears that position and the shared bitmap.
        if (resultCode == Activity.RESULT_OK && mVideoView != null) {
            if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {
                mVideoView.setVideoMute(true);
                if (GlobalVariable.currentPosition != 0) {
                    mVideoView.removeOnVideoViewStateChangeListener(seekListener);
                    mVideoView.addOnVideoViewStateChangeListener(seekListener);
                }
                mVideoView.setScreenScale(5);
                mVideoView.start();
                GlobalVariable.currentPosition = 0;
                GlobalVariable.mVideoBitmap = null;
            }
        }
    }

    /**
     * Ticks every 500 ms for Integer.MAX_VALUE ms (about 24.8 days), so it works as a poll loop
     * until cancelled. mRequest holds the pending check, and each tick cancels it before sending
     * the next, so at most one check is in flight.
     */
    private CountDownTimer mTimer = new CountDownTimer(Integer.MAX_VALUE, 500) {
        private com.android.volley.Request mRequest;

        @Override
        public void onTick(long millisUntilFinished) {
            // mAdapter is null in tourist mode, which stops polling; an empty list also sends
            // nothing.
            String lastDate = mAdapter == null ? null : getLastBroadcastDate();
            if (mRequest != null) mRequest.cancel();
            if (!TextUtils.isEmpty(lastDate))
                mRequest = postHasNewAttentionAppeal(lastDate);
        }

        @Override
        public void onFinish() {
            // Cancels the last pending check if the countdown ever runs out.
            if (mRequest != null) mRequest.cancel();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        View view = getView();
        if (view != null) {
            if (isVisibleToUser) {
                mTimer.start();
            } else {
                mTimer.cancel();
                SpeexPlayer speexPlayer = SpeexPlayer.getInstance();
                if (speexPlayer != null && speexPlayer.isPlaying())
                    speexPlayer.stop();
            }
        }
    }

    public void scrollToTop(boolean isSmooth) {
        mLoadMoreLayout.scrollToTop(isSmooth);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin://游客登录模式
                // Opens login with a slide-up transition.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
                break;
            case R.id.tvHasMore://更新数据
                // Slides the banner up by its own height over 200 ms; when that ends, hides it and
                // starts a refresh.
                tvHasMore.animate().translationY(-tvHasMore.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tvHasMore.setVisibility(View.GONE);
                        pullToRefreshView.doRefresh();
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Ends any refresh spinner and stops the poll timer, so ticks no longer run against the
        // destroyed view.
        super.onDestroyView();
        pullToRefreshView.doneRefresh();
        mTimer.cancel();
    }


    /**
     * Gson target for the list reply: item holds the broadcasts, and num is parsed but not read
     * here.
     */
    private class AttentionBroadcastInfoWrap {
        private String num;
        private List<BroadcastInfo> item;

        public String getNum() {
            return num;
        }

        public AttentionBroadcastInfoWrap setNum(String num) {
            this.num = num;
            return this;
        }

        public List<BroadcastInfo> getItem() {
            return item;
        }

        public AttentionBroadcastInfoWrap setItem(List<BroadcastInfo> item) {
            this.item = item;
            return this;
        }
    }

}
