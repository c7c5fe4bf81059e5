/*
 * Shows a feed of nearby broadcasts in a RecyclerView under a collapsible app bar, with a
 * user-chosen background image, a pull-to-refresh layout and load-more paging. At start a loader
 * supplies a cached list; its callback shows that list, asks the server for the first page and
 * checks whether followed users have posted since the newest item on screen. Later pages are
 * fetched with the appeal time of the last item received as a cursor, and that time is kept in
 * mLastBroadcastTime. EventBus handlers insert, replace, update and remove rows as a locally sent
 * broadcast moves through its send states. On wifi, the muted video nearest the screen centre
 * plays when scrolling changes state.
 */
package com.cynorio.ui.activity.broadcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.cynorio.R;
import com.cynorio.adapter.BroadcastAdapter;
import com.cynorio.adapter.BroadcastAnimator;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.entity.broadcast.BroadcastInfoItems;
import com.cynorio.event.DeleteBroadcastInfoEvent;
import com.cynorio.event.Event;
import com.cynorio.event.FriendsBroadcastEvent;
import com.cynorio.event.InitEvent;
import com.cynorio.event.LocalBroadcastInfoEvent;
import com.cynorio.event.LoginSuccessEvent;
import com.cynorio.event.LogoutEvent;
import com.cynorio.event.SendingBroadRefresh;
import com.cynorio.event.UpdateBroadcastInfoEvent;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.loader.BroadcastLoader;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.group.GroupActivity;
import com.cynorio.ui.activity.main.FriendsBroadcastActivity;
import com.cynorio.ui.activity.near.NearPersonActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.MaterialBroadcastRefresh;
import com.cynorio.ui.widget.MaterialBroadcastRefreshListener;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * @Description: 附近广播
 */
@RuntimePermissions
public class NearBroadcastFragment extends BaseFragment {

    @ViewInject(R.id.broadcastbackiv)
    private SimpleDraweeView         imageView;           // 背景图片
    @ViewInject(R.id.recyclerViewLoadMoreLayout)
    private RecyclerViewLoadMoreLayout mLoadMoreLayout;
    @ViewInject(R.id.nearLayout)
    private View                     nearLayout;          // 附近的人
    @ViewInject(R.id.groupLayout)
    private View                     groupLayout;         //群组
    @ViewInject(R.id.addBroadcast)
    private View                     addBroadcast;
    @ViewInject(R.id.refreshLayout)
    private MaterialBroadcastRefresh refreshLayout;
    @ViewInject(R.id.top)
    private View                     top;
    @ViewInject(R.id.headerLayout)
    private View              mHeaderLayout;
    @ViewInject(R.id.headContainer)
    private LinearLayout      mHeadContainer;
    @ViewInject(R.id.coordinatorLayout)
    private CoordinatorLayout coordinatorLayout;
    @ViewInject(R.id.appBar)
    private AppBarLayout      appBar;

    /**
     * Inflater kept from onCreateView so showAttentionHead can inflate avatar views into
     * mHeadContainer.
     */
    private LayoutInflater    mInflate;


    private BroadcastAdapter   mAdapter;

    /**
     * Created lazily and shared by showAttentionHead and the header click handler; each of them
     * replaces its listeners before running it.
     */
    private ObjectAnimator     mHeaderLayoutShowAnimator;

    private LinearLayoutManager layoutManager;

    /**
     * Paging cursor: empty asks for the first page, otherwise it holds the appeal time of the last
     * item received and asks for the next page.
     */
    private String             mLastBroadcastTime            = "";

    /**
     * When true, a successful first-page load also ends the pull-to-refresh animation; login and
     * logout reloads set it to false because no pull gesture is running.
     */
    private boolean isUserRefresh = true;

    /**
     * Video view last picked for auto-play, reused by onActivityResult to resume playback after
     * returning from another screen.
     */
    private CihiVideoView mVideoView;

    // Seeks to the saved position once prepared: one instance, registered at most once on each
    // video view by the scroll auto-play and by the return from a child screen.
    private final OnVideoViewStateChangeListener seekListener = new
            OnVideoViewStateChangeListener() {
                @Override
                public void onPlayerStateChanged(int playerState) {

                }

                @Override
                public void onPlayStateChanged(int playState) {
                    switch (playState) {
                        case IjkVideoView.STATE_PREPARED:
                            // A saved position of zero means there is nothing to resume, so
                            // playback starts from the beginning.
                            if (GlobalVariable.currentPosition != 0) {
                                mVideoView.seekTo(GlobalVariable
                                        .currentPosition);
                            }
                            break;
                    }
                }
            };

    public static NearBroadcastFragment newInstance() {
        NearBroadcastFragment fragment = new NearBroadcastFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        mInflate = inflater;
        return inflater.inflate(R.layout.broadcast_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be injected before initView and initEvent, because both use the annotated
        // fields, which stay null until this call.
        ViewUtils.inject(this, view);
        initView();
        initEvent();
        // The loader starts last, so mAdapter already exists when onLoadFinished fills it.
        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
    }

    private void initView() {
        initRecyclerView();
        // Called with an empty URL, so the stored background preference decides whether anything
        // is loaded.
        setBackImage("");
    }

    /**
     * 设置背景
     */
    public void setBackImage(final String url) {
        // Loading goes ahead when either the stored preference or the argument is non-empty, but
        // the controller is always built from the stored preference URI.
        String uriStr = SPUtil.getInstance().getStringPreferences("config_backimg", "");
        if (!StringUtil.isEmpty(uriStr) || !StringUtil.isEmpty(url)) {
            // Screen width in pixels, used to scale a wider image down to fit.
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            BaseControllerListener controllerListener = new
                    BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id,
                                            @Nullable Object imageInfo,
                                            @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    ImageInfo info = (ImageInfo) imageInfo;
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Wide images fill the width and keep their aspect ratio, for example on a
                    // 1080 px screen a 2160 x 1440 image gets height 1080 * 1440 / 2160 = 720; an
                    // image of 800 x 600 keeps its own size.
                    if (width < info.getWidth()) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = width * info.getHeight() / info.getWidth();
                    } else {
                        params.width = info.getWidth();
                        params.height = info.getHeight();
                    }
                    imageView.setLayoutParams(params);
                }
            };

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(uriStr))
                    .setAutoPlayAnimations(true).build();
            imageView.setController(controller);
        }
    }


    @Override
    protected void initEvent() {
        nearLayout.setOnClickListener(view -> ((BaseActivity) getActivity()).startActivity(new
                Intent(getActivity(), NearPersonActivity.class)));

        groupLayout.setOnClickListener(view -> ((BaseActivity) getActivity()).startActivity(new
                Intent(getActivity(), GroupActivity.class)));

        addBroadcast.setOnClickListener(v -> {
            // Taps within 500 ms of the previous one are ignored, so the recorder cannot open
            // twice.
            if (CommonUtils.isFastDoubleClick(500L)) {
                return;
            }
            // Stored appeal parameters mean a broadcast is still pending, so the user only gets a
            // reminder; otherwise camera and audio permissions are checked and doVideo opens the
            // recorder.
            if (SPUtil.getInstance().getAppealParams() == null) {
                NearBroadcastFragmentPermissionsDispatcher.doVideoWithPermissionCheck
                        (NearBroadcastFragment.this);
            } else {
                ToastUtil.show(R.string.sendbroadremind);
            }
        });
        mHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                // The header animator is shared with showAttentionHead, so its listeners are
                // replaced here; otherwise the show listener would also run and schedule another
                // reverse.
                if (mHeaderLayoutShowAnimator == null) {
                    mHeaderLayoutShowAnimator = createHeaderLayoutShowAnimator();
                }
                mHeaderLayoutShowAnimator.removeAllListeners();
                mHeaderLayoutShowAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mHeaderLayout.setVisibility(View.GONE);
                        Intent intent = FriendsBroadcastActivity.createIntent(getContext());
                        getContext().startActivity(intent);
                    }
                });
                // Reversing folds the header back up; when that ends the header is hidden and the
                // followed-broadcasts screen opens.
                mHeaderLayoutShowAnimator.reverse();
            }

        });

        mLoadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout
                .OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes the stored cursor, so the result is appended and not used to
                // replace the list.
                postBroadcastInfo(mLastBroadcastTime);
            }
        });
        refreshLayout.setMaterialRefreshListener(new MaterialBroadcastRefreshListener() {
            @Override
            public void onRefresh(MaterialBroadcastRefresh materialAdRefreshLayout) {
                isUserRefresh = true;
                // The attention check runs before the reload, so it compares against the appeal
                // time of the top item currently on screen.
                postLatestAttentionBroadcast();
                // Clearing the cursor makes postBroadcastInfo treat this as a first-page load that
                // replaces the list.
                mLastBroadcastTime = "";
                postBroadcastInfo(mLastBroadcastTime);
            }
        });

        mLoadMoreLayout.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView
                .OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row leaving the window stops and releases its video, so recycled rows do not
                // keep playing or hold a player.
                CihiVideoView videoView = (CihiVideoView) view.findViewById(R.id.cihiVideo);
                if (null != videoView) {
                    videoView.stopPlayback();
                    videoView.release();
                }
            }
        });
        setAutoPlay();
    }

    public void setAutoPlay() {
//为RecyclerView的item绑定滑动事件
        mLoadMoreLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Visible range refreshed in onScrolled and read by autoPlayVideo when the scroll
            // state changes; visibleCount stays 0 until the first scroll, so no video is picked
            // before that.
            int firstVisibleItem, lastVisibleItem, visibleCount;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Auto-play runs only on wifi.
                if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {
                    autoPlayVideo(recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The refresh layout is given an estimated scroll offset of the list on every
                // scroll step.
                refreshLayout.setScrollY(getScrollYDistance());
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView
                        .getLayoutManager());
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // For example, when positions 4 to 6 are visible the count is 3, and autoPlayVideo
                // checks the first three attached children.
                visibleCount = lastVisibleItem - firstVisibleItem + 1;
            }

            /**
             控制视频的自动播放：
             如果满足条件的视频多于1个，则取位于屏幕中心位置最近的那个
             */

            private void autoPlayVideo(RecyclerView recyclerView) {
                List<CihiVideoView> rvDatas = new ArrayList<CihiVideoView>();
                for (int i = 0; i < visibleCount; i++) {
                    // A missing child ends the whole auto-play pass, including any videos already
                    // collected.
                    if (null == recyclerView || null == recyclerView.getChildAt(i)) {
                        return;
                    }
                    CihiVideoView videoView = (CihiVideoView) recyclerView.getChildAt(i)
                            .findViewById(R.id.cihiVideo);
                    if (videoView != null) {
                        rvDatas.add(videoView);
                    }
                }
                if (rvDatas.size() > 0) {
                    // Among the collected videos, the one whose centre is nearest the screen
                    // centre is picked.
                    mVideoView = getMinLocationVideoView(rvDatas);
                    // Playback is started only when the picked view is not playing or reports play
                    // state 10.
                    if (null != mVideoView && (!mVideoView.isPlaying()
                            || mVideoView.getCurrentPlayState() == 10)) {
                        mVideoView.setVideoMute(true);
                        // A saved GlobalVariable.currentPosition is applied by seeking once the
                        // player is prepared.
                        if (GlobalVariable.currentPosition != 0) {
                            // Removing before adding keeps the shared seek listener registered at
                            // most once on this view.
                            mVideoView.removeOnVideoViewStateChangeListener(seekListener);
                            mVideoView.addOnVideoViewStateChangeListener(seekListener);
                        }
                        mVideoView.setScreenScale(5);
                        mVideoView.start();
                    }
                }
            }
        });
    }

    public CihiVideoView getMinLocationVideoView(List<CihiVideoView> rvDatas) {
        // The starting minimum is the full screen height, so a view whose centre is that far or
        // farther from the middle is never picked, and null is returned if none is nearer.
        int minh = DisplayUtil.getHeight();
        CihiVideoView temp = null;
        for (int i = 0; i < rvDatas.size(); i++) {
            int half = DisplayUtil.getHeight() / 2;
            if (rvDatas.get(i) != null) {
                int[] xy = new int[2];
                rvDatas.get(i).getLocationInWindow(xy);
                // Distance from the view's vertical centre to the screen's middle, for example on
                // a 1920 px screen (half 960) a view at top 700 with height 400 gives abs(700 +
                // 200 - 960) = 60.
                int h = Math.abs(xy[1] + rvDatas.get(i).getHeight() / 2 - half);
                if (minh > h) {
                    temp = rvDatas.get(i);
                    // Each view that becomes the current nearest is muted as it is found.
                    temp.setVideoMute(true);
                    minh = h;
                }
            }
        }
        return temp;
    }

    private int getScrollYDistance() {
        // Estimates total scroll as if every row had the first visible row's height, for example
        // position 3 with rows of 200 px and a top of -50 gives 3 * 200 + 50 = 650; with no view
        // at that position it returns 0.
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        if (firstVisiableChildView == null) {
            return 0;
        }
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = mLoadMoreLayout.getRecyclerView();
        // This layout manager is kept in a field because getScrollYDistance and scrollToTop read
        // its positions.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new BroadcastAnimator());

        // The "1" passed here matches the from value that the delete and update event handlers
        // require before they change this list.
        mAdapter = new BroadcastAdapter(getContext(), "1");
        mAdapter.setHomePage(true);
        mAdapter.setWeakReferenceHandler(getHandler());
        mLoadMoreLayout.setAdapter(mAdapter);
        // On the first load, the first row's video starts muted after a 1500 ms delay plus one
        // RecyclerView post. This happens only on wifi and when that row has a video view.
        if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {
            // The delay plus the post give the first page time to be laid out, so child 0 exists
            // when it is checked.
            new Handler().postDelayed(() -> mLoadMoreLayout.getRecyclerView().post(() -> {
                if (null != mLoadMoreLayout.getRecyclerView().getChildAt(0) && null != mLoadMoreLayout.getRecyclerView().getChildAt(0).findViewById(R.id.cihiVideo)) {
                    mVideoView = (CihiVideoView) mLoadMoreLayout.getRecyclerView().getChildAt(0).findViewById(R.id.cihiVideo);
                    mVideoView.setScreenScale(5);
                    mVideoView.start();
                    mVideoView.setMute(true);
                }
            }), 1500);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any voice clip that is still playing is stopped when the fragment is no longer visible.
        SpeexPlayer speexPlayer = SpeexPlayer.getInstance();
        if (speexPlayer != null) {
            boolean isPlay = speexPlayer.isPlaying();
            if (isPlay) {
                speexPlayer.stop();
            }
        }
    }

    public void sendBroadcast() {
        // A placeholder row is built from the stored parameters of the broadcast being sent; if
        // none can be built, nothing is inserted.
        BroadcastInfo info = BroadcastUtil.resultFakeAppeal(SPUtil.getInstance().getAppealParams
                ());
        if (null == info) return;
        // The owner's VIP end time, when stored, is copied into the row's user info so the row
        // shows it.
        if (!StringUtil.isEmpty(SPUtil.getInstance().getOwnerVipEndTime())) {
            BroadcastInfo.Userinfo userinfo = info.getUserinfo();
            userinfo.setVipTime(SPUtil.getInstance().getOwnerVipEndTime());
            info.setUserinfo(userinfo);
        }
        // State "1" marks the row as being sent; the error branch of refreshBroadcast uses "2",
        // and setRefreshBroadcastSuccess checks for "0".
        info.setSendState("1");
        mAdapter.insertBroadcastInfo(info, 0);
        scrollToTop(false);
    }


    /**
     * 收到后台发送背景事件
     *
     * @param event 传值对象
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveBackGround(InitEvent event) {
        // A background URL from the event is passed on, but setBackImage builds its image from the
        // stored preference.
        setBackImage(event.getUrl());
    }

    /**
     * 删除广播
     */
    @Subscribe
    public void receiveDeleteBroadcastEvent(DeleteBroadcastInfoEvent event) {
        String from = event.getFrom();
        String aid = event.getAid();
        // Only deletions whose from value is "1", the source passed to this list's adapter, and
        // which carry an aid are applied.
        if (!StringUtil.isEmpty(from) && !StringUtil.isEmpty(aid) && "1".equals(from)) {
            mAdapter.deleteBroadcast(aid);
        }
    }


    /**
     * 广播发送成功后，接收本地发布的广播信息
     *
     * @param localBroadcastInfoEvent localBroadcastInfoEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveLocalBroadcastInfoAfterSendOut(LocalBroadcastInfoEvent
                                                              localBroadcastInfoEvent) {
        sendBroadcast();
    }

    /**
     * 刷新广播内容
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshBroadcast(SendingBroadRefresh sendingBroadRefresh) {
        // Each send state reshapes the top of the list: resend swaps the temporary row for a fresh
        // placeholder, error shows a failed row, and success swaps the temporary row for the
        // server's copy.
        switch (sendingBroadRefresh.getBroadcastState()) {
            case Event.BROADCAST_RESEND:
                if (!StringUtil.isEmpty(sendingBroadRefresh.getTmpId())) {
                    String tmpId = sendingBroadRefresh.getTmpId();
                    mAdapter.deleteBroadcast(tmpId);
                    sendBroadcast();
                    // After the placeholder is inserted again, sending starts again.
                    SendBroadcast.getInstance().doSend();
                }
                break;
            case Event.BROADCAST_ERROE:
                // The failed row is rebuilt from the stored parameters and marked "2"; any row
                // with the same aid is removed first so it is not shown twice.
                BroadcastInfo info = BroadcastUtil.resultFakeAppeal(SPUtil.getInstance()
                        .getAppealParams());
                if (null == info) break;
                info.setSendState("2");
                if (!StringUtil.isEmpty(SPUtil.getInstance().getOwnerVipEndTime())) {
                    BroadcastInfo.Userinfo userinfo = info.getUserinfo();
                    userinfo.setVipTime(SPUtil.getInstance().getOwnerVipEndTime());
                    info.setUserinfo(userinfo);
                }
                mAdapter.deleteBroadcast(info.getAid());
                mAdapter.insertBroadcastInfo(info, 0);
                scrollToTop(false);
                break;
            case Event.BROADCAST_SUCCESS:
                // Both the temporary row and the server's copy are needed; without a tmp id
                // nothing changes, and without a copy the temporary row is only removed.
                if (!StringUtil.isEmpty(sendingBroadRefresh.getTmpId())) {
                    mAdapter.deleteBroadcast(sendingBroadRefresh.getTmpId());
                    if (sendingBroadRefresh.getInfo() != null) {
                        BroadcastInfo realInfo = sendingBroadRefresh.getInfo();
                        if (!StringUtil.isEmpty(SPUtil.getInstance().getOwnerVipEndTime())) {
                            BroadcastInfo.Userinfo userinfo = realInfo.getUserinfo();
                            userinfo.setVipTime(SPUtil.getInstance().getOwnerVipEndTime());
                            realInfo.setUserinfo(userinfo);
                        }
                        mAdapter.insertBroadcastInfo(realInfo, 0);
                        scrollToTop(false);
                    }
                }
                break;
        }
    }

    /**
     * 修改广播成功后数据更新
     *
     * @param event info
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateBroadcastInfoEvent(UpdateBroadcastInfoEvent event) {
        BroadcastInfo info = event.getInfo();
        // Only updates with from value "1" and a non-null info are applied, at the position given
        // by the event.
        if (info != null && TextUtils.equals(event.getFrom(), "1")) {
            int position = event.getPosition();
            mAdapter.updateBroadcastInfo(position, info);
        }
    }

    /**
     * 登录成功后 刷新数据
     *
     * @param event event
     */
    @Subscribe
    public void receiveLoginSuccessEvent(LoginSuccessEvent event) {
        // A login event without an id is ignored; otherwise the first page is reloaded without
        // ending a refresh animation.
        if (!TextUtils.isEmpty(event.getHino())) {
            isUserRefresh = false;
            postBroadcastInfo("");
        }

    }


    /**
     * 退出登录 刷新页面
     */
    @Subscribe
    public void receiveRefreshBroadcastInfoEvent(LogoutEvent logoutEvent) {
        // After logout the first page is reloaded the same way as after login, without ending a
        // refresh animation.
        isUserRefresh = false;
        postBroadcastInfo("");
    }

    /**
     * An empty postTime asks for the first page and replaces the list; a non-empty one asks for
     * the page after that time and appends it.
     */
    private void postBroadcastInfo(final String postTime) {
        try {
            LocationUtil.getCurrentLocation();
            String interfaceUrl = "https://api.example/mobile/appeal1_5_8/near/" + Api.getInstance().getUserName();
            JSONObject jsonObject = new JSONObject();
            // The current location coordinates are sent as strings together with the paging date.
            jsonObject.put("location-x", LocationUtil.getLocationXY().x + "");
            jsonObject.put("location-y", LocationUtil.getLocationXY().y + "");
            jsonObject.put("date", postTime);
            CihiVolleyUtil.doPost(interfaceUrl, jsonObject, new
                    GsonRequestCallback<BroadcastInfoItems>(BroadcastInfoItems.class) {

                        @Override
                        public void onSuccess(BroadcastInfoItems result) {
                            super.onSuccess(result);
                            // Items are passed through filterNonAidBroadcast before they are shown
                            // or cached.
                            List<BroadcastInfo> datas = BroadcastUtil.filterNonAidBroadcast(result
                                    .getItem());
                            if (TextUtils.isEmpty(postTime)) {
                                setRefreshBroadcastSuccess(datas);
                                Bundle bundle = new Bundle();
                                // The fresh first page is handed to the loader through a bundle
                                // under the key "data", where onCreateLoader reads it back.
                                ArrayList<BroadcastInfo> infoList = new ArrayList<>(datas);
                                bundle.putParcelableArrayList("data", infoList);
                                getLoaderManager().restartLoader(0, bundle, mLoaderCallbacks);
                            } else {
                                // Next pages are appended and the load-more spinner is stopped.
                                mAdapter.addBroadcastInfo(datas);
                                setLoadMoreCompleted();
                            }

                            // The cursor moves only when the page had items, so an empty page
                            // leaves it unchanged and load-more repeats the same request.
                            if (!ArrayUtils.isEmpty(datas)) {
                                mLastBroadcastTime = datas.get(datas.size() - 1).getAppealtime();
                            }
                        }

                        @Override
                        public void onError(int statusCode, String msg) {
                            // Server messages are shown as a toast; an empty message shows
                            // nothing.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToast(NearBroadcastFragment.this.getActivity(), msg, 0);
                            }
                            // The same empty or non-empty test as in onSuccess decides whether to
                            // stop the refresh or the load-more spinner.
                            if (TextUtils.isEmpty(postTime)) {
                                refreshLayout.finishRefresh();
                            } else {
                                setLoadMoreCompleted();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String exceptionMessage) {
                            // Failures are handled as errors with a fixed network message, so the
                            // spinners still stop.
                            onError(statusCode, "网络好像有点问题");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Location updates are stopped once the request has been handed to doPost, or after
            // any exception while building it.
            LocationUtil.stopCurrentLocation();
        }
    }

    private void setLoadMoreCompleted() {
        mLoadMoreLayout.setLoadMoreCompleted();
    }


    private void postLatestAttentionBroadcast() {
        // Tourists never get the followed-users check; an empty list also skips it because there
        // is no top time to compare.
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            return;
        }
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            String topTime = mAdapter.getBroadcastInfos().get(0).getAppealtime();
            postAttentionAppeal(topTime);
        }
    }

    private void setRefreshBroadcastSuccess(List<BroadcastInfo> datas) {
        // Only a user-started refresh has a refresh animation to end.
        if (isUserRefresh) {
            refreshLayout.finishRefresh();
        }
        // A pending send changes how the new first page is merged with the row at the top.
        if (SPUtil.getInstance().getAppealParams() != null) {
            // When the list is empty or its top row has state "0", the new page replaces the list
            // and a fresh placeholder is inserted and sent.
            if (ArrayUtils.isEmpty(mAdapter.getBroadcastInfos()) || TextUtils.equals(mAdapter
                    .getBroadcastInfos().get(0).getSendState(), "0")) {
                mAdapter.setBroadcastInfo(datas);
                sendBroadcast();
                SendBroadcast.getInstance().doSend();
            } else {
                // Otherwise the current top row, such as a placeholder being sent or a failed row,
                // is kept in front of the new page.
                datas.add(0, mAdapter.getBroadcastInfos().get(0));
                mAdapter.setBroadcastInfo(datas);
            }
        } else {
            mAdapter.setBroadcastInfo(datas);
        }

    }

    private com.android.volley.Request postAttentionAppeal(String postTime) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The top appeal time is sent as firstdate so the server can compare it with newer
            // posts by followed users.
            jsonObject.putOpt("firstdate", postTime);
            String interFaceUrl = "https://api.example/mobile/appeal1_5_7/hasnewattappeal/" + Api.getInstance().getUserName();
            return CihiVolleyUtil.doPost(interFaceUrl, jsonObject, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    try {
                        // A missing "type" throws and is caught below, so nothing is shown.
                        String type = jsonObject.getString("type");
                        JSONArray jsonArray = jsonObject.optJSONArray("url");
                        // Heads are shown only for type "1" with at least one avatar URL.
                        if (TextUtils.equals(type, "1") && jsonArray != null && jsonArray.length() > 0) {
                            showAttentionHead(jsonArray);
                            try {
                                // The first avatar URL is posted on the event bus with hasViewed
                                // set to false.
                                String url = jsonArray.get(0).toString();
                                FriendsBroadcastEvent event = new
                                        FriendsBroadcastEvent()
                                        .setHasViewed(false).setUrl(url);
                                // 是否有查看最新的关注广播
                                EventBus.getDefault().post(event);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when building the request fails.
        return null;
    }

    private ObjectAnimator createHeaderLayoutShowAnimator() {
        // With the pivot at the top edge, the header swings down from above as rotationX goes from
        // -90 to 0 degrees.
        mHeaderLayout.setPivotY(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHeaderLayout, "rotationX",
                -90f, 0f);
        animator.setDuration(200);
        animator.setInterpolator(new OvershootInterpolator(1.5f));
        return animator;
    }

    private void showAttentionHead(final JSONArray urls) {
        if (mHeaderLayout.getVisibility() != View.VISIBLE) {
            mHeaderLayout.setVisibility(View.VISIBLE);
            // A one-element array lets the listener switch between the show and the hide phase
            // from inside the anonymous class.
            final boolean[] isReverse = {false};
            if (mHeaderLayoutShowAnimator == null) {
                mHeaderLayoutShowAnimator = createHeaderLayoutShowAnimator();
            }
            // Listeners are replaced because the header click handler may have attached its own to
            // the same animator.
            mHeaderLayoutShowAnimator.removeAllListeners();
            mHeaderLayoutShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After showing, the header folds back after 5000 ms if it is still visible;
                    // the end of that reverse hides it.
                    if (!isReverse[0]) {
                        mHeaderLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mHeaderLayout.getVisibility() == View.VISIBLE) {
                                    isReverse[0] = true;
                                    mHeaderLayoutShowAnimator.reverse();
                                }
                            }
                        }, 5000);
                    } else {
                        mHeaderLayout.setVisibility(View.GONE);
                    }
                }
            });
            mHeaderLayoutShowAnimator.start();
        }
        // Avatars are filled after layout, so the container's size is known; this runs even when
        // the header was already visible, refreshing the avatars.
        mHeadContainer.post(new Runnable() {
            @Override
            public void run() {
                // The container height is used as each avatar's width, so the avatars are square.
                int headWidth = mHeadContainer.getHeight();
                int headMarginRight = com.litesuits.common.utils.DisplayUtil.dp2px(4);
                // For example a 400 px container, 40 px heads and an 8 px margin fit 400 / 48 = 8
                // heads; with 5 URLs all 5 are shown.
                int maxHeadCount = mHeadContainer.getWidth() / (headWidth + headMarginRight);
                int visibleHeadCount = Math.min(maxHeadCount, urls.length());
                // Old avatars are removed so that repeated checks do not add more heads.
                mHeadContainer.removeAllViews();
                for (int i = 0; i < visibleHeadCount; i++) {
                    String url = urls.optString(i);
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) mInflate.inflate(R
                            .layout.item_attention_broadcast_head, mHeadContainer, false);
                    mHeadContainer.addView(simpleDraweeView);
                    ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(url,
                            PhotoThumbUtil.PhotoThumb.COMW), simpleDraweeView);
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        refreshLayout.performClick();
    }

    public void scrollToTop(boolean animate) {
        // The app bar is expanded even when the list cannot scroll yet.
        appBar.setExpanded(true);
        if (mLoadMoreLayout == null || layoutManager == null) return;
        // The list is scrolled only when it is not already at the first position.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            mLoadMoreLayout.scrollToTop(animate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The last chosen video resumes muted after any OK result, but only on wifi.
        if (resultCode == Activity.RESULT_OK && mVideoView != null && NetUtil.getAPNType(CihiApp
                .getInstance()) == NetUtil.NET_WIFI) {
            mVideoView.setVideoMute(true);
            // Removing before adding keeps the seek listener registered at most once.
            if (GlobalVariable.currentPosition != 0) {
                mVideoView.removeOnVideoViewStateChangeListener(seekListener);
                mVideoView.addOnVideoViewStateChangeListener(seekListener);
            }
            mVideoView.setScreenScale(5);
            mVideoView.start();
            mVideoView.setVideoMute(true);
            // Clearing the shared position means later scroll auto-plays skip registering the seek
            // listener.
            GlobalVariable.currentPosition = 0;
            GlobalVariable.mVideoBitmap = null;
        }
    }


    /**
     * The loader supplies the list shown first and is restarted with each fresh first page.
     */
    private LoaderManager.LoaderCallbacks<List<BroadcastInfo>> mLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<List<BroadcastInfo>>() {

        @Override
        public Loader<List<BroadcastInfo>> onCreateLoader(int id, Bundle args) {
            // A bundle is present only on a restart from postBroadcastInfo; the first initLoader
            // call passes null.
            ArrayList<BroadcastInfo> infoList = null;
            if (args != null) {
                infoList = args.getParcelableArrayList("data");
            }
            return new BroadcastLoader(getContext(), false, infoList);
        }

        @Override
        public void onLoadFinished(Loader<List<BroadcastInfo>> loader, List<BroadcastInfo> data) {
            // Cached data is shown and a fresh first page is requested, unless there is no network.
            if (data != null && NetUtil.getAPNType(getActivity()) != NetUtil.NET_NONE) {
                mAdapter.setBroadcastInfo(data);
                mLastBroadcastTime = "";
                // The cursor is cleared so this request is treated as a first-page load that
                // replaces the list.
                postBroadcastInfo(mLastBroadcastTime);
                postLatestAttentionBroadcast();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<BroadcastInfo>> loader) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to the permissions helper, which calls doVideo or the
        // never-ask-again handler.
        NearBroadcastFragmentPermissionsDispatcher.onRequestPermissionsResult
                (NearBroadcastFragment.this, requestCode,
                grantResults);
    }

    /**
     * Runs only when both camera and audio permissions are granted, and opens the video recorder
     * with RECORD_TYPE 3.
     */
    @NeedsPermission({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doVideo() {
        Bundle bundle = new Bundle();
        bundle.putInt("RECORD_TYPE", 3);
        UIhelper.startAcitvity(getActivity(), VideoRecordActivity.class, bundle);
    }

    @OnShowRationale({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doVideoOnShow(PermissionRequest request) {
        // The permission request goes ahead at once, with no rationale shown.
        request.proceed();
    }

    @OnNeverAskAgain({"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    void doVideoOnNeverAskAgain() {
        // When the user has blocked the permissions for good, a dialog is shown with the message
        // given here.
        CihiPermissionUtil.getInstance().showPermissionDialog(getActivity(),
                "\u5f53\u524d\u529f\u80fd\u9700\u8981\u5728\u8bbe\u7f6e-\u5e94\u7528-\u55e8\u804a-\u6743\u9650\u4e2d\u5f00\u542f\u76f8\u673a\u3001\u5f55\u97f3\u6743\u9650\u3002");
    }

}
