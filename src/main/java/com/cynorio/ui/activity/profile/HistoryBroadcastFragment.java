/*
 * Shows a paged list of broadcasts for the user whose id arrives as the "data" argument.
 * Pull-to-refresh reloads from the start, and load-more asks for entries older than the last
 * item's appeal time. The request callback either replaces the adapter contents, shows the empty
 * label, or appends a page and tells the load-more layout whether more may follow. On Wi-Fi, a
 * change in scroll state starts the visible video nearest the screen centre, muted, and a shared
 * listener seeks it to GlobalVariable.currentPosition; a RESULT_OK return does the same. Event-bus
 * subscribers tagged "3" delete or update entries.
 */
package com.cynorio.ui.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.BroadcastAdapter;
import com.cynorio.adapter.BroadcastAnimator;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.entity.broadcast.BroadcastInfoItems;
import com.cynorio.event.DeleteBroadcastInfoEvent;
import com.cynorio.event.UpdateBroadcastInfoEvent;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.IjkVideoView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HistoryBroadcastFragment extends BaseFragment {

    /**
     * Page size sent as "num" and compared with the size of each returned page.
     * postHistoryBroadcast sets it to 20 before every request, in both branches. Because it is
     * static, all instances share it.
     */
    public static int DEFAULT_NUMBER = 5;
    private PullToRefreshLayout pullToRefreshView;
    private RecyclerViewLoadMoreLayout mLoadMoreLayout;
    private BroadcastAdapter mAdapter;
    /**
     * The video picked by the last auto-play pass, and the one onActivityResult restarts. It stays
     * null until a pass finds a video, which keeps onActivityResult from acting.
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
            // Only the prepared state matters here. A zero saved position means there is nothing
            // to resume, so playback starts from the beginning.
            if (playState == IjkVideoView.STATE_PREPARED) {
                if (GlobalVariable.currentPosition != 0) {
                    mVideoView.seekTo(GlobalVariable.currentPosition);

                }
            }
        }
    };

    private TextView tvEmpty;
    /**
     * Id of the user whose history is listed. It is read from the arguments in onAttach, so it is
     * set before initData queues the first refresh.
     */
    private String hino;

    /**
     * Stores hino under the "data" key, which unpackArgs reads back. Creating the fragment another
     * way leaves getArguments null.
     */
    public static HistoryBroadcastFragment newInstance(String hino) {
        HistoryBroadcastFragment fragment = new HistoryBroadcastFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", hino);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void unpackArgs() {
        super.unpackArgs();
        hino = getArguments().getString("data");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unpacks the arguments on every attach, so hino is ready before onViewCreated runs.
        unpackArgs();
    }

    /**
     * Removes the broadcast with this aid, but only for events whose source is "3", the same tag
     * the adapter is built with. Events with an empty source or aid are ignored.
     */
    @Subscribe
    public void receiveDeleteBroadcastEvent(DeleteBroadcastInfoEvent event) {
        String from = event.getFrom();
        String aid = event.getAid();

        if (StringUtil.isEmpty(from) || StringUtil.isEmpty(aid)) return;

        if ("3".equals(from)) {
            mAdapter.deleteBroadcast(aid);
        }
    }

    /**
     * Delivered on the main thread because it changes the adapter. It replaces the entry at the
     * event's position, and drops events that carry no info.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateBroadcastInfoEvent(UpdateBroadcastInfoEvent event) {
        BroadcastInfo info = event.getInfo();
        if (info == null) return;

        if (TextUtils.equals(event.getFrom(), "3")) {
            int position = event.getPosition();
            mAdapter.updateBroadcastInfo(position, info);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_broadcast,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        pullToRefreshView = view.findViewById(R.id.pullToRefreshView);
        mLoadMoreLayout = view.findViewById(R.id.layoutLoadMore);

        RecyclerView recyclerView = mLoadMoreLayout.getRecyclerView();
        recyclerView.setItemAnimator(new BroadcastAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        initEvent();
        initData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Uses the last loaded item's appeal time as the paging cursor. With an empty list,
        // getLastDate returns null and no request is sent.
        mLoadMoreLayout.setOnLoadMoreListener(()->{
                String lastDate = getLastDate();
                if (null != lastDate){
                    postHistoryBroadcast(hino, lastDate);
                }
            }
        );

        pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty date marks a full refresh, so the callback replaces the list instead
                // of appending to it.
                postHistoryBroadcast(hino, "");
            }
        });

//RecyclerView移除屏幕后销毁播放器
        mLoadMoreLayout.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Rows without a cihiVideo view are skipped. Stopping and releasing here means a
                // row scrolled off screen does not keep its player alive.
                CihiVideoView videoView = (CihiVideoView) view.findViewById(R.id.cihiVideo);
                if (null != videoView) {
                    videoView.stopPlayback();
                    videoView.release();
                }

            }
        });

        // Each call adds one more scroll listener. initEvent runs once per onViewCreated.
        setAutoPlay();

    }

    public void setAutoPlay() {
        mLoadMoreLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // These three values are refreshed in onScrolled. Before the first scroll they are all
            // zero, so visibleCount is 0 and an auto-play pass finds nothing.
            int firstVisibleItem;
            int lastVisibleItem;
            int visibleCount;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //如果有视频并且网络状态更改为了WIFI,就自动播放
                int type = NetUtil.getAPNType(CihiApp.getInstance());
                // Auto-play runs only on Wi-Fi; on other networks, scrolling never starts a video.
                if (type == NetUtil.NET_WIFI) {
                    autoPlayVideo(recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: first visible 3 and last visible 6 give visibleCount 4.
                visibleCount = lastVisibleItem - firstVisibleItem + 1;
            }


            // Indexes attached child views with getChildAt, which counts from the first attached
            // row, not adapter positions. It collects each child's cihiVideo view.
            private void autoPlayVideo(RecyclerView recyclerView) {

                List<CihiVideoView> mVideos = new ArrayList<>();
                for (int i = 0; i < visibleCount; i++) {

                    // This is a return, not a break. If there are fewer attached children than
                    // visibleCount, the whole pass ends and nothing is played.
                    if (recyclerView == null || recyclerView.getChildAt(i) == null) {
                        return;
                    }
                    CihiVideoView videoView = (CihiVideoView) recyclerView.getChildAt(i).findViewById(R.id.cihiVideo);
                    if (null != videoView) {
                        mVideos.add(videoView);
                    }
                }
                if (mVideos.size() > 0) {
//取出视频区域距离屏幕中心点最近的视频
                    mVideoView = getMinLocationVideoView(mVideos);
                    if (null != mVideoView) {
                        // Starts the video when it is not playing, or when its play state is 10,
                        // even if it reports playing.
                        if (!mVideoView.isPlaying() || mVideoView.getCurrentPlayState() == 10) {
                            mVideoView.setVideoMute(true);

                            if (GlobalVariable.currentPosition != 0) {

                                // Removing before adding keeps seekListener registered once, even
                                // when repeated passes pick the same view.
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
     * Picks the view whose vertical centre, in window coordinates, lies nearest half the screen
     * height. minDistance starts at the full screen height, so a farther view is never picked, and
     * ties keep the earlier view. Example: on a 1920-pixel screen the centre is 960. A view at
     * y=700, 400 high, has its centre at 900, distance 60. One at y=1200 has its centre at 1400,
     * distance 440. The first wins. Each new leader is muted as it is chosen.
     */
    public CihiVideoView getMinLocationVideoView(List<CihiVideoView> videos) {
//获取屏幕高度
        int minDistance = DisplayUtil.getHeight();
        CihiVideoView closest = null;
        for (int i = 0; i < videos.size(); i++) {
//获取屏幕中心点
            int screenCenterY = DisplayUtil.getHeight() / 2;
//获取每个视频控件的中心点坐标
            if (null != videos.get(i)) {
                int[] location = new int[2];
                videos.get(i).getLocationInWindow(location);
                int distance = Math.abs(location[1] + videos.get(i).getHeight() / 2 - screenCenterY);
//对比出距离中心点最近的视频控件
                if (minDistance > distance) {
                    minDistance = distance;
                    closest = videos.get(i);
                    closest.setVideoMute(true);
                }
            }

        }
        return closest;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the child screen returns RESULT_OK and an auto-play pass has already
        // chosen a video.
        if (resultCode == Activity.RESULT_OK && null != mVideoView) {
            int type = NetUtil.getAPNType(CihiApp.getInstance());
            if (type == NetUtil.NET_WIFI) {
                mVideoView.setVideoMute(true);
                if (GlobalVariable.currentPosition != 0) {

                    mVideoView.removeOnVideoViewStateChangeListener(seekListener);
                    mVideoView.addOnVideoViewStateChangeListener(seekListener);
                }
                mVideoView.setScreenScale(5);
                mVideoView.start();
                // The shared position and bitmap are cleared only on this Wi-Fi path; on other
                // networks they stay as they were.
                GlobalVariable.currentPosition = 0;
                GlobalVariable.mVideoBitmap = null;
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The "3" tag given to the adapter matches the source value both event subscribers accept.
        mAdapter = new BroadcastAdapter(getContext(), "3");
        mLoadMoreLayout.setAdapter(mAdapter);
        // Posted so the refresh runs from the view's message queue after onViewCreated returns,
        // once the adapter is in place.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.doRefresh();
            }
        });
    }

    /**
     * The body carries the location coordinates, the date cursor and the page size. For the
     * signed-in user's own history, the path uses "self" plus hino. For anyone else, it uses
     * "other" plus the signed-in user's name, and the body adds dest = hino.
     */
    private void postHistoryBroadcast(String hino, final String lastDate){

        JSONObject object = new JSONObject();
        // Location updates start before the coordinates are read and stop once the request is
        // queued or has failed to build.
        LocationUtil.getCurrentLocation();
        try{
            String url = "";
            String api = "appeal1_5_8";
            if(TextUtils.equals(Api.getInstance().getUserName(), hino)){
                url = "self";

                url ="https://api.example/cihimobile/"+ api+"/"+ url+"/"+ hino;
                DEFAULT_NUMBER = 20;
            }else{
                url = "other";
                url ="https://api.example/cihimobile/"+ api+"/"+ url+"/"+ Api.getInstance().getUserName();
                object.put("dest",hino);
                DEFAULT_NUMBER  = 20;
            }

            object.put("location-x",LocationUtil.getLocationXY().x+"");
            object.put("location-y",LocationUtil.getLocationXY().y+"");
            object.put("date",lastDate);
            object.put("num",DEFAULT_NUMBER);


            CihiVolleyUtil.doPost(url, object, new GsonRequestCallback<BroadcastInfoItems>(BroadcastInfoItems.class) {
                @Override
                public void onSuccess(BroadcastInfoItems result) {
                    super.onSuccess(result);
                    List<BroadcastInfo> item = result.getItem();
                    // An empty lastDate means this reply answers a refresh, not a load-more.
                    if (TextUtils.isEmpty(lastDate)) { //下拉刷新
                        pullToRefreshView.doneRefresh();
                        // An empty refresh shows tvEmpty and leaves the adapter's current entries
                        // in place.
                        if (ArrayUtils.isEmpty(item)) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            mAdapter.setBroadcastInfo(item);
                        }
                    } else { //上拉加载
                        mAdapter.addBroadcastInfo(item);
                        // A short page ends paging. Example: 20 requested and 12 returned passes
                        // false; exactly 20 passes true.
                        if (item.size() < DEFAULT_NUMBER){
                            mLoadMoreLayout.setLoadMoreCompleted(false);
                        }else {
                            mLoadMoreLayout.setLoadMoreCompleted(true);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT);
                    // The toast shows the server message, then whichever indicator started the
                    // request is finished.
                    if (!TextUtils.isEmpty(lastDate))
                        mLoadMoreLayout.setLoadMoreCompleted();
                    else
                        pullToRefreshView.doneRefresh();

                }

                @Override
                public void onError(int errorType, String error) {
                    super.onError(errorType, error);
                    // Errors are sent on to onFailure with code 0, so both paths give the same
                    // toast and indicator handling.
                    onFailure(0, error);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when building the body threw, so location updates are always stopped.
        LocationUtil.stopCurrentLocation();
    }

    @Override
    public void onPause() {
        // Stops voice playback whenever the fragment leaves the foreground.
        SpeexPlayer.getInstance().stop();
        super.onPause();
    }

    /**
     * Returns the appeal time of the last loaded entry, or null when nothing is loaded.
     */
    public String getLastDate(){
        List<BroadcastInfo> broadcastInfos = mAdapter.getBroadcastInfos();
        if (!ArrayUtils.isEmpty(broadcastInfos)){
            return broadcastInfos.get(broadcastInfos.size() - 1).getAppealtime();
        }
        return null;
    }

    public void scrollListToTop(boolean smoothScroll){
        mLoadMoreLayout.scrollToTop(smoothScroll);
    }

}
