/*
 * Shows one user's profile screen: a swipeable pager that may start with a looping video and holds
 * the avatar and photo URLs, the user's details and badges, the latest broadcast, and buttons to
 * follow, chat or connect. unpackIntent reads the target id, whether it is the logged-in user, and
 * any cached user bundle from DatabaseUtil. onCreate fills the screen from that cached bundle and
 * then posts the infopage request. Network callbacks report back by sending messages to
 * getHandler(), and handlerPacketMsg then refreshes the views on the activity's handler. Fields
 * such as isConcern, isActiveContact, userBundle, vpUrls and video_url are shared by the
 * callbacks, the click handlers and the lifecycle methods, so a change to one affects which
 * request is sent or which page 0 is shown.
 */
package com.cynorio.ui.activity.profile;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.common.SimpleAnimationListener;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.ActiveContactsEvent;
import com.cynorio.event.ContactsRefresh;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.broadcast.HistoryBroadcastActivity;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity;
import com.cynorio.ui.activity.chat.video.VideoListGlideModule;
import com.cynorio.ui.activity.chat.video.VideoLoadMvpView;
import com.cynorio.ui.activity.chat.video.VideoLoadTarget;
import com.cynorio.ui.activity.chat.video.VideoProgressTarget;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.ui.widget.SoundSeekBar;
import com.cynorio.ui.widget.StatusListenerNestedScrollView;
import com.cynorio.ui.widget.viewpagerindicator.UltraViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.FixedIndicatorView;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.PhoneInfoUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.ReportUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.version.VersionControl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.util.DeviceUuidFactory;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.waynell.videolist.control.MediaControl;
import com.waynell.videolist.widget.TextureVideoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 个人资料
 */
@RuntimePermissions
public class ProfileActivity extends BaseActivity {

    /**
     * Output file for the camera intent, created once in the app cache directory by doCamera and
     * reused by later captures.
     */
    private File mPhotoTempFile;
    /**
     * Request code passed to the camera intent in doCamera; onActivityResult acts only on
     * REQUEST_CODE_REMARK.
     */
    private final static int REQUEST_CODE_CAMERA = 11;
    /**
     * Request code for the remark editor; onActivityResult reads the "remark_info" extra only when
     * this code comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_REMARK = 13;

    /**
     * Taken first from the "HiNum" extra, then replaced in showData by the bundle's "hino" value;
     * every request and DB lookup uses it as the target id.
     */
    private String hino;//当前用户或对方HiNo
    private TextView broadTV;
    private StatusListenerNestedScrollView mScrollview;
    private IndicatorViewPager indicatorViewPager;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Source list for the pager: an optional video URL or live photo at index 0, then the avatar,
     * then the photo URLs in the order the photo bundle's key set returns them.
     */
    private List<String> vpUrls;
    private RelativeLayout mLayout;
    private ImageView topLeftIV;
    private ImageView topRightIV;
    private TextView topRightTv;

    private ImageView videoIV;//视频图标
    private TextView photosCount;//直播图片数量
    private TextureVideoView videoView;//列口预览
    private String videoPhotoUrl;//列口界面点击的视频图片
    private String videoUrl;//列口界面点击的视频地址
    private SoundSeekBar soundSeekBar;//语音
    private LinearLayout broadLL;
    private RelativeLayout broadVideoLayout;//视频选择布局
    private View blankView;
    private LinearLayout userInfoLL;
    private LinearLayout authorityLL;
    private TextView authorityTV;
    private TextView hinoTV;
    private TextView signatureTV;
    private TextView careerTV;
    private TextView hobbyTV;
    private LinearLayout menuLayout;
    private UltraViewPager ultraViewPager;
    private FixedIndicatorView indicator;
    /**
     * Starts true. It is overwritten from "pubsub" and by the ADD_CONCERN and CANCEL_CONCERN
     * messages, and it decides which value concernClick sends, which branch concernStateCallback
     * takes, and which menu items showAlertWin offers.
     */
    private boolean isConcern = true;
    private ImageView ivConcern;
    private ImageView ivChat;
    private ImageView ivConnection;
    private ImageView ivUserVip;
    private ImageView ivUserBozhu;
    private RelativeLayout rlConcern;
    private RelativeLayout rlBtns;
    private TextView tvAuthority;
    private TextView tvUserData;
    private LinearLayout lLVipAndBozhuIcon;
    private LinearLayout lLUserData;
    private TextView tvUserNickname;
    /**
     * Set from the bundle's "iscontact" field: "1" makes it true and "0" makes it false, while any
     * other value leaves it as it was. It picks the add or remove label in the more menu.
     */
    private boolean isActiveContact = false;
    /**
     * True when the target id equals the logged-in user name. It hides the bottom buttons, swaps
     * the more icon for the edit text, and makes the photo code read DatabaseUtil.getMyPhotos
     * instead of getPhotos.
     */
    private boolean isSelf = false;
    private boolean isFromChat = false;
    /**
     * The first onResume only refreshes the pager and clears this flag; every later onResume
     * reloads the data and calls showData again.
     */
    private boolean firstIn = true;
    private String livePhoto;//直播互动预览图片
    private String liveUrl;//直播互动视频地址
    /**
     * Chosen in showData. The "videoUrl" extra wins, then the cached "livepreviewurl", otherwise
     * it is null; a non-empty value turns page 0 into the video player.
     */
    private String video_url;//当前播放的视频地址
    /**
     * Filled from the infopage response; showData shows the badge and the connection button only
     * when it equals "1".
     */
    private String bozhuStatus;//播主状态：1 直播中
    /**
     * Tracks whether rlBtns is at rest or slid down, so each scroll direction starts its animation
     * once instead of on every scroll event.
     */
    boolean isBottomShow = true;
    private ImageView img_share;
    /**
     * Maps a photo id to its URL. It is reloaded in onResume and showData, and setPhotos clears
     * and refills it from the server list.
     */
    private Bundle mBundlePhotos;
    private String avater;
    private CardView cv;//照片列表的CardView
    /**
     * The last page selected in the pager; index 0 is the only position whose video is unmuted or
     * resumed.
     */
    private int currentPos;//当前页面位置
    private LinearLayout llUser;
    private BroadcastInfo broadcastItem;
    private SimpleDraweeView broadIV;// 直播图片
    /**
     * Built once on the first follow-state change and then reused, so repeated clicks restart the
     * same set rather than allocating a new one.
     */
    private AnimationSet mAnimation;
    /**
     * Cached profile from DatabaseUtil. It is null when nothing is stored for the target, and in
     * that case showData and the prefill in initUserInfoStartAnim do nothing.
     */
    private Bundle userBundle = null;
    private boolean isAuthority = false;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // When no video frame was handed over, the enter transition is held back; the Glide
        // callbacks start it through scheduleStartPostponedTransition once img_share has an image,
        // so the shared element never animates empty.
        if (MediaControl.bmFrame == null) {
            supportPostponeEnterTransition();
        }
        // Views must exist before initListener attaches to them, and the request goes last so its
        // callback finds the adapter and views ready.
        initView();
        initListener();
        initRequestData();
    }

    @Override
    protected void initView() {
        AlphaAnimation[] animations = new AlphaAnimation[3];

        for (int i = 0; i < animations.length; i++) {
            animations[i] = new AlphaAnimation(0.0F, 1.0F);

            animations[i].setDuration(500l);
            animations[i].setFillAfter(true);
        }
        mScrollview = (StatusListenerNestedScrollView) findViewById(R.id.nestedscrollView);
        mLayout = (RelativeLayout) findViewById(R.id.layout);
        topLeftIV = (ImageView) findViewById(R.id.topLeftIV);
        topRightIV = (ImageView) findViewById(R.id.topRightIV);
        topRightTv = (TextView) findViewById(R.id.topRightTV);
        broadVideoLayout = (RelativeLayout) findViewById(R.id.broadvideolayout);
        videoIV = (ImageView) findViewById(R.id.videoIV);
        broadIV = (SimpleDraweeView) findViewById(R.id.broadIV);
        photosCount = (TextView) findViewById(R.id.photosCount);
        soundSeekBar = (SoundSeekBar) findViewById(R.id.soundSeekBar);
        broadTV = (TextView) findViewById(R.id.broadTV);
        broadLL = (LinearLayout) findViewById(R.id.broadLL);
        blankView = findViewById(R.id.blankview);
        userInfoLL = (LinearLayout) findViewById(R.id.userInfoLL);
        authorityLL = (LinearLayout) findViewById(R.id.authorityLL);
        authorityTV = (TextView) findViewById(R.id.authorityTV);
        hinoTV = (TextView) findViewById(R.id.hinoTV);
        signatureTV = (TextView) findViewById(R.id.signatureTV);
        careerTV = (TextView) findViewById(R.id.careerTV);
        hobbyTV = (TextView) findViewById(R.id.hobbyTV);
        menuLayout = (LinearLayout) findViewById(R.id.menuLL);
        tvAuthority = (TextView) findViewById(R.id.tv_authority);
        lLUserData = (LinearLayout) findViewById(R.id.ll_user_data);
        tvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
        lLVipAndBozhuIcon = (LinearLayout) findViewById(R.id.ll_vip_and_bozhu_icon);
        ivUserVip = (ImageView) findViewById(R.id.iv_user_vip);
        ivUserBozhu = (ImageView) findViewById(R.id.iv_user_bozhu);
        tvUserData = (TextView) findViewById(R.id.tv_user_data);
        rlBtns = (RelativeLayout) findViewById(R.id.rl_btns);
        rlConcern = (RelativeLayout) findViewById(R.id.rl_concern);
        ivConcern = (ImageView) findViewById(R.id.iv_concern);
        ivChat = (ImageView) findViewById(R.id.iv_chat);
        ivConnection = (ImageView) findViewById(R.id.iv_connection);
        ultraViewPager = (UltraViewPager) findViewById(R.id.ultraviewPager);
        // Keeps three pages on each side alive, so swiping through a few photos does not destroy
        // and rebuild the video page at index 0.
        ultraViewPager.setOffscreenPageLimit(3);//指定预加载页数
        indicator = (FixedIndicatorView) findViewById(R.id.indicator);
        // The indicator dots and the pager share one adapter; its list starts empty, so both the
        // tab count and the page count are 0 until showData supplies URLs.
        indicatorViewPager = new IndicatorViewPager(indicator, ultraViewPager);
        myPagerAdapter = new MyPagerAdapter();
        indicatorViewPager.setAdapter(myPagerAdapter);

        llUser = (LinearLayout) findViewById(R.id.ll_user);
        img_share = (ImageView) findViewById(R.id.img_share);
        cv = (CardView) findViewById(R.id.cv);
        // Only when opened with a video photo URL: a frame bitmap already in MediaControl is shown
        // at once, because the transition was not postponed in that case; otherwise the photo is
        // fetched and the postponed transition starts after it is set.
        if (!TextUtils.isEmpty(videoPhotoUrl)) {
            Bitmap bmFrame = MediaControl.bmFrame;
            if (bmFrame != null) {
                img_share.setImageBitmap(bmFrame);
            } else {
                Glide.with(CihiApp.getInstance())
                        .load(videoPhotoUrl)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                img_share.setImageBitmap(resource);
                                scheduleStartPostponedTransition(cv);
                            }
                        });

            }
        }
        // Relies on videoPhotoUrl, isSelf and userBundle having been set by unpackIntent before
        // onCreate reaches initView.
        initUserInfoStartAnim();
    }

    /**
     * 列表点进来用户信息卡片进入动画
     */
    private void initUserInfoStartAnim() {
        if (!TextUtils.isEmpty(videoPhotoUrl)) {
            // The card slides from 180 px below its place back to 0 while fading in, and the menu
            // slides up from 330 px. All three wait 300 ms so they run after the shared-element
            // entry.
            ObjectAnimator animLl = ObjectAnimator.ofFloat(llUser, "translationY", 180.0f ,0f );
            ObjectAnimator animLlA = ObjectAnimator.ofFloat(llUser, "alpha", 0.0f, 1.0f );
            ObjectAnimator animMl = ObjectAnimator.ofFloat(menuLayout, "translationY", 330f, 0f );
            animLl.setStartDelay(300);
            animLl.setStartDelay(300);
            animLlA.setStartDelay(300);
            animMl.setStartDelay(300);
            animLl.setDuration(200);
            animLlA.setDuration(200);
            animMl.setDuration(300);
            animLl.start();
            animLlA.start();
            animMl.start();
            animLl.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility is set when the card animation starts, so the card and the menu
                    // appear only as they begin to move in from their offsets.
                    if (isSelf){
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                    llUser.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without a video photo nothing animates: visibility is set directly, and the cached
            // bundle, if any, prefills the authority or follow state before the network reply
            // arrives.
            if (isSelf) {
                topRightIV.setVisibility(View.GONE);
                topRightTv.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
            } else {
                menuLayout.setVisibility(View.VISIBLE);
                if (userBundle != null) {
                    final String useType = userBundle.getString("usertype");
                    // usertype "1" switches to the authority layout: follow, connection, badges,
                    // data line and the info block are hidden, and the signature, when present,
                    // fills authorityTV instead.
                    if (userBundle.getString("usertype") != null && TextUtils.equals(useType, "1")) {//此处：如果是机构用户 或 蓝V的名人
                        isAuthority = true;
                        authorityLL.setVisibility(View.VISIBLE);
                        tvAuthority.setVisibility(View.VISIBLE);//机构名称
                        topRightIV.setVisibility(View.GONE);
                        rlConcern.setVisibility(View.GONE);
                        ivConnection.setVisibility(View.GONE);
                        lLVipAndBozhuIcon.setVisibility(View.GONE);
                        tvUserData.setVisibility(View.GONE);
                        userInfoLL.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(userBundle.getString("signature"))) {
                            authorityLL.setVisibility(View.VISIBLE);
                            tvAuthority.setVisibility(View.VISIBLE);//机构名称
                            authorityTV.setText(userBundle.getString("signature"));
                        } else {
                            authorityLL.setVisibility(View.GONE);
                            tvAuthority.setVisibility(View.GONE);//机构名称
                        }
                    } else {//查看的是普通用户
                        isAuthority = false;
                        // Only livestatus exactly "1" shows the connection button; an empty, null
                        // or other value hides it.
                        final boolean isBozhu = !TextUtils.isEmpty(userBundle.getString("livestatus")) && "1".equals(userBundle.getString("livestatus"));
                        ivConnection.setVisibility(isBozhu ? View.VISIBLE : View.GONE);

                        // pubsub "1" or "2" both count as following. For example, "2" sets
                        // isConcern true with the concern icon, while null, "0" or "3" sets it
                        // false with the unconcern icon.
                        if (userBundle.getString("pubsub") != null && (TextUtils.equals("1", userBundle.getString("pubsub")) || TextUtils.equals("2", userBundle.getString("pubsub")))) {
                            isConcern = true;
                            ivConcern.setImageResource(R.drawable.ic_profile_concern);
                        } else {
                            isConcern = false;
                            ivConcern.setImageResource(R.drawable.ic_profile_unconcern);
                        }

                    }
                }

            }
            llUser.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithTranstion() {
        // Plays the entry animation backwards: the card drops 180 px and fades out, and the menu
        // drops 330 px.
        if (!TextUtils.isEmpty(videoPhotoUrl)) {
            ObjectAnimator translationYLL = ObjectAnimator.ofFloat(llUser, "translationY", 0f, 180.0f);
            ObjectAnimator alphaL = ObjectAnimator.ofFloat(llUser, "alpha", 1.0f, 0.0f);
            ObjectAnimator translationYML = ObjectAnimator.ofFloat(menuLayout, "translationY", 0f, 330f);
            translationYLL.setDuration(200);
            alphaL.setDuration(200);
            translationYML.setDuration(100);
            translationYLL.start();
            alphaL.start();
            translationYML.start();
            // The finish waits on the 100 ms menu animation, so it begins while the 200 ms card
            // animations are still halfway through.
            translationYML.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Calling the superclass method skips this class's own onBackPressed, which
                    // would call finishWithTranstion again. supportFinishAfterTransition then
                    // plays the shared-element return.
                    ProfileActivity.super.onBackPressed();
                    ProfileActivity.this.supportFinishAfterTransition();
                }
            });
        } else {
            // Without the shared-element entry, the screen finishes at once and the pending
            // transition slides it out to the right.
            superFinish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        }
    }

    /**
     * 初始化 大头像下面三个 动画Listener
     */
    private void initBottomIconAnimListener() {
        // Hides the bottom buttons while scrolling down and brings them back when scrolling up or
        // when scrolling stops. isBottomShow keeps each direction from restarting the
        // same animation on every scroll event.
        mScrollview.setOnScrollListener(new StatusListenerNestedScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(StatusListenerNestedScrollView the_view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops, a hidden button bar is brought back even if the user
                    // never scrolls up.
                    case SCROLL_STATE_NO_ANIM:
                        if (!isBottomShow) {
                            isBottomShow = true;
                            rlBtns.animate().translationY(0);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(StatusListenerNestedScrollView the_view, boolean touchDrag,
                                 int dis_x, int dis_y, int delta_x, int delta_y) {
                // A positive difference hides the bar by its own height, a negative one brings it
                // back, and zero changes nothing. For example, dis_y 120 and delta_y 100 give 20,
                // so a shown bar slides down by rlBtns.getHeight().
                int deltaMinus = dis_y - delta_y;
                if (deltaMinus > 0 && isBottomShow) {
                    isBottomShow = false;
                    rlBtns.animate().translationY(rlBtns.getHeight());
                } else {
                    if (deltaMinus < 0 && !isBottomShow) {
                        isBottomShow = true;
                        rlBtns.animate().translationY(0);
                    }
                }

            }
        });
    }

    private void initListener() {
        // The hide-on-scroll logic is attached only for other users' profiles, because the bottom
        // buttons are hidden on one's own.
        if (!isSelf) {
            initBottomIconAnimListener();

        }
        // Every clickable view routes to onClick, which tells them apart by view id.
        topLeftIV.setOnClickListener(this);
        topRightIV.setOnClickListener(this);
        topRightTv.setOnClickListener(this);
        broadLL.setOnClickListener(this);
        blankView.setOnClickListener(this);
        broadTV.setOnClickListener(this);
        rlConcern.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivConnection.setOnClickListener(this);
        ultraViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving page 0 mutes the video instead of pausing it, so it keeps looping
                // silently. Returning unmutes it and resumes it only if it had stopped. When page
                // 0 was never a video, videoView stays null and nothing happens.
                currentPos = position;
                if (videoView != null) {
                    if (currentPos != 0) {
                        videoView.mute();
                    } else {
                        videoView.unMute();
                        if (!videoView.isPlaying()) {
                            videoView.resume();
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Feeds both the indicator dots and the pages from one URL list; tab count and page count are
     * equal, so each page has one dot.
     */
    private class MyPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {
        private List<String> mVpUrls  = new ArrayList<>();

        public void setVpUrls(List<String> vpUrls) {
            // Keeps the caller's list itself, so later clear and add calls on vpUrls change what
            // the adapter reports after the next notifyDataSetChanged.
            mVpUrls = vpUrls;
        }

        // 返回正常状态下的Tab
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when offered, and every tab gets the same image_select
            // drawable.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_index, container, false);
            }
            ImageView indicatorImageView = (ImageView) convertView.findViewById(R.id.imageView);
            indicatorImageView.setImageResource(R.drawable.image_select);
            return convertView;
        }

        @Override
        public int getTabCount() {
            return mVpUrls.size();
        }

        @Override
        public int getPageCount() {
            return mVpUrls.size();
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            View rootView;
            // Page 0 becomes the video player only when video_url is non-empty. Every other page
            // shows mVpUrls.get(position) as an image URI.
            if (position == 0 && !TextUtils.isEmpty(video_url)) {
                // Page 0 becomes the video page. Its mVpUrls entry is never read here; the page
                // plays video_url instead.
                rootView = getLayoutInflater().inflate(R.layout.item_videoview, null, false);

                CircularProgressBar progress = (CircularProgressBar) rootView.findViewById(R.id.video_progress);
                final ImageView videoCover = (ImageView) rootView.findViewById(R.id.videoCover);
                final ImageView play = (ImageView) rootView.findViewById(R.id.play);
                // The activity field is overwritten with this page's player, so onPageSelected,
                // onResume and onPause act on the most recently built video page.
                videoView = (TextureVideoView) rootView.findViewById(R.id.videoView);
                Bitmap bmFrame = MediaControl.bmFrame;

                // A frame handed over from the previous screen covers the player at once, so
                // nothing blank shows while the video file loads.
                if (bmFrame != null) {
                    videoCover.setImageBitmap(bmFrame);
                } else {
                    Glide.with(ProfileActivity.this)
                            .load(livePhoto)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(videoCover);

                }
                // The load target reports the finished download as a disk path; at that point the
                // play button is hidden and the file loops from its start.
                VideoLoadTarget videoLoadTarget = new VideoLoadTarget(new VideoLoadMvpView() {
                    @Override
                    public void videoStopped() {

                    }

                    @Override
                    public void videoBeginning() {
                        videoView.unMute();
                    }

                    @Override
                    public TextureVideoView getVideoView() {
                        return videoView;
                    }

                    @Override
                    public void videoPrepared(MediaPlayer mediaPlayer) {


                    }

                    @Override
                    public void videoResourceReady(String videoDiskPath) {
                        play.setVisibility(View.GONE);
                        videoView.setVideoPath(videoDiskPath);
                        videoView.setLoop(true);
                        videoView.start();
                    }

                    @Override
                    public void onCompletion() {

                    }
                });

                // Wraps the load target so the circular progress bar follows the download of
                // video_url.
                VideoProgressTarget videoProgressTarget = new VideoProgressTarget(videoLoadTarget, progress);
                // A handed-over frame means playback should continue right away. The static frame
                // is cleared so later pages do not reuse it, the cover is hidden, and the download
                // starts on any network type.
                if (MediaControl.bmFrame != null) {
                    MediaControl.bmFrame = null;
                    videoProgressTarget.setModel(video_url);
                    videoCover.setVisibility(View.GONE);
                    Glide.with(ProfileActivity.this).using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                            .load(new GlideUrl(video_url)).as(File.class)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(videoProgressTarget);
                } else {

                    final int netType = NetUtil.getAPNType(CihiApp.getInstance());
                    // Wifi plays on its own. Any other type shows the cover and a play button and
                    // downloads nothing until the user taps.
                    if (netType == NetUtil.NET_WIFI) {
                        videoCover.setVisibility(View.GONE);
                        // video_url is tried as a local file path first. If that file exists it
                        // plays directly; otherwise the file is downloaded through the OkHttp
                        // Glide loader and cached as SOURCE.
                        File videoLocalFile = new File(video_url);
                        if (videoLocalFile.exists()) {
                            videoView.setVideoPath(video_url);
                            videoView.setLoop(true);
                            videoView.start();
                        } else {
                            videoProgressTarget.setModel(video_url);
                            Glide.with(ProfileActivity.this)
                                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                                    .load(new GlideUrl(video_url)).as(File.class)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoProgressTarget);
                        }

                    } else {
                        // On a metered or unknown network, the cover and play button stay up and
                        // nothing downloads until the user taps play.
                        videoCover.setVisibility(View.VISIBLE);
                        Glide.with(ProfileActivity.this)
                                .load(livePhoto)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(videoCover);
                        play.setVisibility(View.VISIBLE);
                        final File videoLocalFile = new File(video_url);
                        // A tap plays the local file or starts the download, then hides the
                        // button. The cover is hidden only if the player is already running at
                        // that moment, so after a fresh download start it stays until later.
                        play.setOnClickListener(v -> {
                            if (videoLocalFile.exists()) {
                                videoView.setVideoPath(video_url);
                                videoView.setLoop(true);
                                videoView.start();
                            } else {
                                videoProgressTarget.setModel(video_url);
                                Glide.with(ProfileActivity.this)
                                        .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                                        .load(new GlideUrl(video_url)).as(File.class)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoProgressTarget);
                            }
                            play.setVisibility(View.GONE);
                            if (videoView.isPlaying()) {
                                videoCover.setVisibility(View.GONE);

                            }

                        });

                    }

                }


            } else {
                // Image pages index mVpUrls by position. When page 0 holds the video slot, the
                // avatar is at index 1 and the photos follow it.
                rootView = getLayoutInflater().inflate(R.layout.item_simpledrawee, null, false);
                SimpleDraweeView mSimpleDrawee = (SimpleDraweeView) rootView.findViewById(R.id.draweeView);
                mSimpleDrawee.setImageURI(mVpUrls.get(position));
            }
            return rootView;
        }

    }

    @Override
    protected void unpackIntent(Intent intent) {
        // isFromChat later makes the chat button finish this screen instead of opening a new chat.
        isFromChat = intent.getBooleanExtra("isFromChat", false);
        hino = intent.getStringExtra("HiNum");
        // May return null for a user never stored locally; the screen then waits for the network
        // reply to fill in.
        userBundle = DatabaseUtil.getUserInfo(hino);
        // TextUtils.equals treats two nulls as equal, so a missing extra counts as self only if
        // the logged-in user name is also null.
        isSelf = TextUtils.equals(hino, Api.getInstance().getUserName());
        videoPhotoUrl = intent.getStringExtra("videoPhotoUrl");
        videoUrl = intent.getStringExtra("videoUrl");
    }

    /**
     * 界面是否处于前台的标志
     */
    private boolean isExist = true;

    @SuppressLint("SetTextI18n")
    private void showData() {
        if (userBundle != null) {
            // Overwrites the id from the intent with the stored one, which every later request
            // uses.
            hino = userBundle.getString("hino");
            livePhoto = userBundle.getString("livepreviewphoto");
            liveUrl = userBundle.getString("livepreviewurl");
            avater = userBundle.getString("inithead");
            if (isSelf) {
                mBundlePhotos = DatabaseUtil.getMyPhotos();
            } else {
                mBundlePhotos = DatabaseUtil.getPhotos(hino);
            }
            // Builds the pager list. With avatar A, photos P1 and P2 and video V it becomes [V, A,
            // P1, P2]; without a video it is [A, P1, P2].
            vpUrls = new ArrayList<>();
            vpUrls.add(avater);
            for (String key : mBundlePhotos.keySet()) {
                vpUrls.add(mBundlePhotos.get(key).toString());
            }
            // The video from the intent takes precedence over the live preview URL; when both are
            // empty, page 0 shows the avatar as an image.
            if (!TextUtils.isEmpty(videoUrl)) {
                video_url = videoUrl;
            } else if (!TextUtils.isEmpty(liveUrl)) {
                video_url = liveUrl;
            } else {
                video_url = null;
            }
            if (!TextUtils.isEmpty(video_url)) {
                vpUrls.add(0, video_url);
            }

            myPagerAdapter.setVpUrls(vpUrls);
            // Setting the adapter again rebuilds the pages, so a page 0 that changes between image
            // and video is recreated rather than reused.
            indicatorViewPager.setAdapter(myPagerAdapter);
            indicatorViewPager.notifyDataSetChanged();
            // Only "1" and "0" change the flag; a missing field keeps the previous value.
            String isactive = userBundle.getString("iscontact");
            if (TextUtils.equals(isactive, "1")) {
                isActiveContact = true;
            } else if (TextUtils.equals(isactive, "0")) {
                isActiveContact = false;
            }
            // The live photo fills the shared-element image and releases the postponed enter
            // transition once it is set.
            Glide.with(CihiApp.getInstance())
                    .load(livePhoto)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            img_share.setImageBitmap(resource);
                            scheduleStartPostponedTransition(cv);
                        }
                    });
            final String username = userBundle.getString("username");
            if (!StringUtil.isEmpty(username)) {
                // A stored remark for this id replaces the plain user name when one exists.
                FaceConvertUtil.setTextKeepEmoji(tvUserNickname, RemarksUtil.getRemarkName(userBundle.getString("hino"), username), "1");
            }

            // The user is treated as VIP only when viptime is non-empty and DateUtil.compareTime
            // returns false for it; a VIP gets the badge and the theme colour on the nickname.
            final boolean notVip = StringUtil.isEmpty(userBundle.getString("viptime")) || DateUtil.compareTime(userBundle.getString("viptime"));
            ivUserVip.setVisibility(!notVip ? View.VISIBLE : View.GONE);
            tvUserNickname.setTextColor(getResources().getColor(!notVip ? R.color.cihitheme : R.color.default_textColor));
            final boolean isBozhu = !TextUtils.isEmpty(bozhuStatus) && "1".equals(bozhuStatus);
            ivUserBozhu.setVisibility(isBozhu ? View.VISIBLE : View.GONE);
            ivConnection.setVisibility(isBozhu ? View.VISIBLE : View.GONE);
            lLVipAndBozhuIcon.setVisibility(!notVip || isBozhu ? View.VISIBLE : View.GONE);

            // Any sex value other than the exact male text is shown as female, and a missing age
            // is shown as "0".
            final String sex = TextUtils.equals(userBundle.getString("sex"), "男") ? "男" : "女";
            final String age = !StringUtil.isEmpty(userBundle.getString("age")) ? userBundle.getString("age") : "0";
            final String constellation = !StringUtil.isEmpty(userBundle.getString("constellation")) ? userBundle.getString("constellation") : "";
            String province = userBundle.getString("province");
            String city = userBundle.getString("city");
            StringBuilder pc = new StringBuilder();
            if (!StringUtil.isEmpty(province)) {
                pc.append(province);
            }
            if (!StringUtil.isEmpty(city)) {
                pc.append(" ");
                pc.append(city);
            }
            // Without a constellation the line is "sex / age" even when a location exists. With a
            // constellation and no location it is "sex / age / constellation", and with both it
            // adds " / province city". A city without a province keeps its leading space.
            String userDataContent;
            if (TextUtils.isEmpty(constellation)) {
                userDataContent = sex + " / " + age;
            } else if (TextUtils.isEmpty(pc)) {
                userDataContent = sex + " / " + age + " / " + constellation;
            } else {
                userDataContent = sex + " / " + age + " / " + constellation + " / " + pc;
            }
            tvUserData.setText(userDataContent);

            //此处：如果是机构用户 或 蓝V的名人
            final String type = userBundle.getString("usertype");
            // For one's own profile the edit text replaces the more icon and the bottom menu is
            // hidden, whatever the user type.
            if (isSelf) {
                topRightIV.setVisibility(View.GONE);
                topRightTv.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
            } else {
                // Unlike the prefill in initUserInfoStartAnim, an empty signature here leaves the
                // authority views as they were instead of hiding them.
                if (type != null && TextUtils.equals(type, "1")) {
                    //查看的是机构用户 或 蓝V名人
                    isAuthority = true;
                    topRightIV.setVisibility(View.GONE);
                    rlConcern.setVisibility(View.GONE);
                    ivConnection.setVisibility(View.GONE);
                    lLVipAndBozhuIcon.setVisibility(View.GONE);
                    tvUserData.setVisibility(View.GONE);
                    userInfoLL.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(userBundle.getString("signature"))) {
                        authorityLL.setVisibility(View.VISIBLE);
                        tvAuthority.setVisibility(View.VISIBLE);
                        authorityTV.setText(userBundle.getString("signature"));
                    }
                } else {
                    //查看的是普通用户
                    isAuthority = false;
                    // Same rule as the prefill: pubsub "1" or "2" means following, and any other
                    // value means not following.
                    if (userBundle.getString("pubsub") != null && (TextUtils.equals("1", userBundle.getString("pubsub")) || TextUtils.equals("2", userBundle.getString("pubsub")))) {
                        isConcern = true;
                        ivConcern.setImageResource(R.drawable.ic_profile_concern);
                    } else {
                        isConcern = false;
                        ivConcern.setImageResource(R.drawable.ic_profile_unconcern);
                    }
                }
            }
            hinoTV.setText(hino);
            if (!StringUtil.isEmpty(userBundle.getString("signature"))) {
                // Line breaks in the signature and the hobby become spaces so each shows on one
                // line.
                FaceConvertUtil.setTextKeepEmoji(signatureTV, userBundle.getString("signature").replaceAll("\n", " "), "1");
            }
            final String career = userBundle.getString("career");
            if (!StringUtil.isEmpty(career)) {
                FaceConvertUtil.setTextKeepEmoji(careerTV, career, "1");
            }
            if (!StringUtil.isEmpty(userBundle.getString("hobby"))) {
                FaceConvertUtil.setTextKeepEmoji(hobbyTV, userBundle.getString("hobby").replaceAll("\n", " "), "1");
            }


        }
    }

    /**
     * Rebuilds the pager from the server's photo list so photos deleted elsewhere disappear.
     */
    private void setPhotos(List<Bundle> list) {
        vpUrls = new ArrayList<>();
        if (vpUrls.size() > 0) {
            vpUrls.clear();
        }
        vpUrls.add(avater);
        // For other users the cached bundle is loaded if showData has not already done so; for
        // oneself it was set by showData or onResume.
        if (!isSelf && mBundlePhotos == null) {
            mBundlePhotos = DatabaseUtil.getPhotos(hino);
        }
        // Cleared before refilling so that photo ids missing from the reply are dropped. An empty
        // reply leaves only the avatar and the optional slot at index 0.
        mBundlePhotos.clear();
        if (list.size() > 0 || isSelf) {
            for (int i = 0; i < list.size(); i++) {
                if (isSelf) {
                    // For oneself each entry is also put into the bundle returned by
                    // DatabaseUtil.getMyPhotos.
                    DatabaseUtil.getMyPhotos().putString(list.get(i).get("photoid").toString(), list.get(i).get("url").toString());
                }
                mBundlePhotos.putString(list.get(i).get("photoid").toString(), list.get(i).get("url").toString());
            }

            for (String key : mBundlePhotos.keySet()) {
                vpUrls.add(mBundlePhotos.get(key).toString());
            }
        }
        // Index 0 gets livePhoto whenever either livePhoto or video_url is set. getViewForPage
        // still turns page 0 into the player when video_url is non-empty, so the entry only
        // reserves the slot. For example, live photo L with one photo P gives [L, A, P].
        if (!TextUtils.isEmpty(livePhoto) || !TextUtils.isEmpty(video_url)) {
            vpUrls.add(0, livePhoto);
        }
        myPagerAdapter.setVpUrls(vpUrls);
        // Only notifies the adapter; unlike showData it does not set it again, so existing pages
        // may be kept.
        indicatorViewPager.notifyDataSetChanged();
    }

    private HttpPostCallback getUserInfoCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            super.resultSuccess(result);
            // Registers this screen's handler with UserInfo; the Event.USERINFO case clears it
            // again.
            UserInfo.setHandler(getHandler());
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A non-empty "status" marks an error reply; its "msg" is toasted and nothing else
                // is parsed.
                if (!StringUtil.isEmpty(jsonObject.optString("status"))) {
                    ToastUtil.showToast(ProfileActivity.this, jsonObject.optString("msg"), 0);
                } else {
                    JSONObject userinfo = jsonObject.optJSONObject("userinfo");
                    // Stored before the user info is passed on, so showData can read the live
                    // status when it runs.
                    bozhuStatus = userinfo.optString("livestatus");
                    Log.d("#####", "userinfo content : " + userinfo.toString());
                    UserinfoForHttp.getInstance().getUserInfo(userinfo.toString());
                    // The photo request is chained after the profile reply, so photos are fetched
                    // only once the profile request has succeeded.
                    requestPhotos();

                    // A present "appeals" object is the user's latest broadcast. Missing string
                    // fields become empty through optString, and a missing "urls" array leaves the
                    // url list unset.
                    JSONObject appeals = jsonObject.optJSONObject("appeals");
                    if (appeals != null) {
                        broadcastItem = new BroadcastInfo();
                        broadcastItem.setAid(appeals.optString("aid"));
                        broadcastItem.setHino(appeals.optString("hino"));
                        broadcastItem.setType(appeals.optString("type"));
                        JSONArray jsonArray = appeals.optJSONArray("urls");
                        if (jsonArray != null) {
                            final List<String> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String url = jsonArray.optString(i);
                                list.add(url);
                            }
                            broadcastItem.setUrls(list);
                        }
                        broadcastItem.setSupertype(appeals.optString("supertype"));
                        broadcastItem.setUsertype(appeals.optString("usertype"));
                        broadcastItem.setTopicid(appeals.optString("topicid"));
                        broadcastItem.setTopic(appeals.optString("topic"));
                        broadcastItem.setAppealcontent(appeals.optString("appealcontent"));
                        broadcastItem.setDuration(appeals.optString("duration"));
                        broadcastItem.setAppealtime(appeals.optString("appealtime"));
                        broadcastItem.setDistance(appeals.optString("distance"));
                        broadcastItem.setCommentnum(appeals.optString("commentnum"));
                        broadcastItem.setPraisenum(appeals.optString("praisenum"));
                        broadcastItem.setTreadnum(appeals.optString("treadnum"));
                        // Message 0 makes handlerPacketMsg call initBroadcast, so the broadcast
                        // views are updated from the handler rather than inside this callback.
                        getHandler().sendEmptyMessage(0);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            super.resultFailure();
        }
    };

    /**
     * Sends the target id; the reply's "item" array is turned into photo bundles for setPhotos.
     */
    private void requestPhotos() {
        HashMap<String, String> map = new HashMap<>();
        map.put("hino", hino);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray jsonArray = json.optJSONArray("item");
                    List<Bundle> list = new ArrayList<>();
                    // A missing or empty array still calls setPhotos with an empty list, which
                    // clears the cached photos. An item without "photoid" or "url" throws, and the
                    // whole reply is skipped.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Bundle b = new Bundle();
                            JSONObject obj = jsonArray.getJSONObject(i);
                            b.putString("photoid", obj.getString("photoid"));
                            b.putString("url", obj.getString("url"));
                            list.add(b);
                        }
                    }
                    setPhotos(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/photo1_5_7/view/", map, "POST", false);
    }

    /**
     * Shows the broadcast block only when the infopage reply carried an appeal; otherwise the
     * block is hidden.
     */
    private void initBroadcast() {
        if (broadcastItem != null) {
            if (broadLL != null) {
                broadLL.setVisibility(View.VISIBLE);
            }
            String supertype = broadcastItem.getSupertype();
            String imageUri = "";
            if (!ArrayUtils.isEmpty(broadcastItem.getUrls())) {
                imageUri = broadcastItem.getUrls().get(0);
                // The count shows how many image URLs the broadcast has; the first one becomes the
                // preview image.
                photosCount.setText(broadcastItem.getUrls().size() + "");
            }
            // Types map to views: "0" is text only, "1" and "2" are voice, "3" is image with text,
            // "4" is image with voice, and "5" adds the video icon to image and text. Any other
            // type leaves the layout's default visibility.
            switch (broadcastItem.getType()) {
                case "0":
                    soundSeekBar.setVisibility(View.GONE);
                    broadIV.setVisibility(View.GONE);
                    broadTV.setVisibility(View.VISIBLE);

                    break;
                case "1":
                case "2":
                    soundSeekBar.setVisibility(View.VISIBLE);
                    broadIV.setVisibility(View.GONE);
                    broadTV.setVisibility(View.GONE);
                    break;
                case "3":
                    broadVideoLayout.setVisibility(View.VISIBLE);
                    soundSeekBar.setVisibility(View.GONE);
                    broadIV.setVisibility(View.VISIBLE);
                    broadTV.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    broadVideoLayout.setVisibility(View.VISIBLE);
                    soundSeekBar.setVisibility(View.VISIBLE);
                    broadIV.setVisibility(View.VISIBLE);
                    broadTV.setVisibility(View.GONE);
                    break;
                case "5":
                    broadVideoLayout.setVisibility(View.VISIBLE);
                    videoIV.setVisibility(View.VISIBLE);
                    soundSeekBar.setVisibility(View.GONE);
                    broadIV.setVisibility(View.VISIBLE);
                    broadTV.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Whatever the supertype, empty appeal content hides the text and any other content is
            // shown with emoji rendering.
            if (!StringUtil.isEmpty(supertype)){
                if (StringUtil.isEmpty(broadcastItem.getAppealcontent())) {
                    broadTV.setVisibility(View.GONE);
                } else {
                    broadTV.setVisibility(View.VISIBLE);
                    FaceConvertUtil.setTextKeepEmoji(broadTV, broadcastItem.getAppealcontent());
                }
            } else {
                if (StringUtil.isEmpty(broadcastItem.getAppealcontent())) {
                    broadTV.setVisibility(View.GONE);
                } else {
                    broadTV.setVisibility(View.VISIBLE);
                    FaceConvertUtil.setTextKeepEmoji(broadTV, broadcastItem.getAppealcontent());
                }
            }
            // The photo count is hidden whenever the video icon is showing.
            photosCount.setVisibility(videoIV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (broadIV.getVisibility() == View.VISIBLE) {
                // Loaded only when the image view is visible. With no URLs, imageUri is still the
                // empty string parsed as a Uri.
                broadIV.setImageURI(Uri.parse(imageUri));
            }
            // A voice broadcast passes its appeal content to the voice bar and hides the text
            // again, overriding the visibility set above; this step must stay after the text
            // handling.
            if (soundSeekBar.getVisibility() == View.VISIBLE) {
                soundSeekBar.setVoiceIdType(broadcastItem.getAid(), broadcastItem.getAppealcontent(), SoundButton.IdType.appeal);
                soundSeekBar.setTime(broadcastItem.getDuration());
                broadTV.setVisibility(View.GONE);

            }
        } else {
            broadLL.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the target's info page; the reply goes to getUserInfoCallback. connectionClick
     * calls this again to refetch when no cached bundle exists.
     */
    private void initRequestData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("dest", hino);
        ApiByHTTP.getInstance().setRequestListener(getUserInfoCallback, "/cihimobile/userinfo1_5_9/infopage/", map, "POST", false);
    }

    /**
     * Tourists are sent to login. Otherwise a user already followed gets "1" and an unfollowed one
     * gets "0", and concernStateCallback reads isConcern again when the reply arrives to choose
     * its branch.
     */
    private void concernClick() {
        if (isSelf) {
            return;
        }
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            UserLoginMode.getInstance().toLogin(this);
        } else {
            if (isConcern) {
                ApiByHTTP.getInstance().setConcernState(concernStateCallback, hino, "1");
            } else {
                ApiByHTTP.getInstance().setConcernState(concernStateCallback, hino, "0");
            }
        }
    }

    private void chatClick() {
        if (isSelf) {
            return;
        }
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            UserLoginMode.getInstance().toLogin(this);
        } else if (isFromChat) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        } else {
            // Opens a one-to-one session keyed by the target id and flagged as coming from the
            // profile.
            Intent intent = new Intent(this, IMChatActivity.class);
            intent.putExtra("data",
                    new ChatTransferData()
                            .setSessionType(SessionTypeEnum.P2P).setSessionId(hino).setFromPro(true)
            );
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        }
    }
    /**
     * 连线按钮
     */
    private void connectionClick() {
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            UserLoginMode.getInstance().toLogin(this);
        } else if (TextUtils.equals(SPUtil.getInstance().getLiverState(), "1")) {//直播状态 1 代表播主，不能连线其他播主
            ToastUtil.show("你已是私播主，不能向私播主发起连线") ;
        } else {
            // With no cached bundle, there are two outcomes: no network gives a no-connection
            // toast, and with a network an error toast appears and the profile is requested again.
            // Only a present bundle opens the guest screen.
            if (userBundle == null && !NetUtil.isHaveNetConnected(this)) {
                ToastUtil.show(R.string.no_net_host);
                return;
            }
            if (userBundle == null) {
                ToastUtil.show(R.string.error_no_data);
                initRequestData();
            } else {
                Intent intent = new Intent(this, SiBoGuestActivity.class);
                // The item carries the target's id, name and head image, with status and type both
                // "1".
                SiboItem siboitem = new SiboItem();
                siboitem.setHino(hino).setNickname(userBundle.getString("username"))
                        .setInithead(userBundle.getString("inithead")).setStatus("1").setType("1");
                intent.putExtra("siboitem", siboitem);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
            }
        }

    }

    @Override
    public void onClick(@NonNull View v) {
        //判断点击时间间隔，使用comFastDoubleClick减低效果不敏感情况
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.topLeftIV://返回
                setResult(RESULT_OK);
                finishWithTranstion();
                break;
            // The blank area, the broadcast block and its text all open the broadcast history for
            // this id.
            case R.id.blankview:
            case R.id.broadLL:
            case R.id.broadTV:
                startActivity(HistoryBroadcastActivity.createIntent(this, hino));
                break;
            case R.id.topRightIV://更多
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(this);
                } else {
                    showAlertWin();
                }
                break;
            case R.id.topRightTV:
                // The edit text is visible only on one's own profile, so this opens the editor for
                // the logged-in user.
                startActivity(new Intent(this, ProfileEditNewActivity.class));
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            case R.id.rl_concern:
                concernClick();
                break;
            case R.id.iv_chat:
                chatClick();
                break;
            case R.id.iv_connection:
                connectionClick();
                break;


        }

    }

    @Override
    protected void handlerPacketMsg(Message message) {
        // Set in onStop and cleared in onResume, so messages arriving while stopped, including
        // profile results, are dropped and not replayed.
        if (isOut) {
            return;
        }
        Bundle b = message.getData();
        switch (message.what) {
            // Messages 1231 and 1233 come from sendReport's result; 1232 shows the report error
            // toast.
            case 1231:
                ToastUtil.showToast(ProfileActivity.this, null, R.string.reportblacksuccess);
                break;
            case 1232:
                ToastUtil.showToast(ProfileActivity.this, null, R.string.reporterror);
                break;
            case 1233:
                ToastUtil.showToast(ProfileActivity.this, null, R.string.reportfail);
                break;
            case 0://广播信息已获取
                initBroadcast();
                break;
            case Event.USERINFO://从网络获取到个人信息
                // Unregisters from UserInfo so later deliveries no longer reach this screen.
                UserInfo.setHandler(null);
                if (b != null) {
                    // A closed account ("closed" equals "1") gets a toast and leaves after 2000
                    // ms; its bundle is not shown.
                    if (b.getString("closed") != null && TextUtils.equals("1", b.getString("closed"))) {
                        ToastUtil.showToast(ProfileActivity.this, "该帐号已被封停！", 0);
                        final Handler handler = new Handler();
                        handler.postDelayed(() -> finishWithTranstion(), 2000);
                        return;
                    }
                    userBundle = b;
                    showData();
                }


                break;
            case Event.HTTP_ERROR:
                if (isExist) {
                    ToastUtil.show(R.string.getdataerror);
                }


                break;
            case 10:
                if (isExist) {
                    // errorstatus is written by the follow callbacks just before they send message
                    // 10, and the dialog for that code shows only while isExist is true.
                    ToastUtil.showhttpDialogByErrorCode(ProfileActivity.this, errorstatus);
                }

                break;
            case Event.ERROR_MSG:
                ToastUtil.show((String) message.obj);
                break;
            case Event.ADD_CONCERN: //添加关注
                isConcern = true;
                ivConcernAnimation(R.drawable.ic_profile_concern);
                break;
            case Event.CANCEL_CONCERN://取消关注
                isConcern = false;
                isActiveContact = false;
                ivConcernAnimation(R.drawable.ic_profile_unconcern);
                // The contacts list is told to refresh this id only if its handler is registered
                // with HandlerTask.
                if (HandlerTask.getInstance().getContactsHandler() != null) {
                    HandlerTask.getInstance().getContactsHandler().sendMessage(HandlerTask.getInstance().getContactsHandler().obtainMessage(HandlerTask.CONTACTSREFRESH, hino));
                }
                break;
            default:

                break;
        }

    }

    /**
     * Pulses the follow icon around its centre: it scales up to 1.2 over 100 ms, then back to 1.0
     * over 50 ms starting at 100 ms, for 150 ms in total.
     */
    private void ivConcernAnimation(final int imgRes) {
        //1.0、1.2、1.0
        if (mAnimation == null) {
            ScaleAnimation scaleAn1 = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            ScaleAnimation scaleAn2 = new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAn1.setDuration(100);
            scaleAn2.setDuration(50);
            scaleAn2.setStartOffset(100);
            mAnimation = new AnimationSet(true);
            mAnimation.setFillAfter(false);
            mAnimation.addAnimation(scaleAn1);
            mAnimation.addAnimation(scaleAn2);
        }
        // The listener is replaced on every call, so the image swaps to the current imgRes the
        // moment the pulse starts.
        mAnimation.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                ivConcern.setImageResource(imgRes);
            }
        });
        // Clearing first restarts the shared set if a previous pulse is still running.
        ivConcern.clearAnimation();
        ivConcern.startAnimation(mAnimation);
    }

    private void showAlertWin() {
        final List<String> list = new ArrayList<>();
        // A followed user gets remark, the contact toggle, block and block-with-report; an
        // unfollowed user gets only the two block actions.
        if (isConcern) {
            list.clear();
            list.add(getResources().getString(R.string.remark));
            list.add(getResources().getString(isActiveContact ? R.string.action_remove_active_contact : R.string.action_add_active_contact));
            list.add(getResources().getString(R.string.action_black));
            list.add(getResources().getString(R.string.action_black_report));
        } else {
            list.clear();
            list.add(getResources().getString(R.string.action_black));
            list.add(getResources().getString(R.string.action_black_report));
        }
        // The tapped label is looked up by position and matched as text, so the case labels below
        // must equal the resource strings exactly; any mismatch falls to default and does nothing.
        new CihiButtomPopWindow(this, "", list, (position) -> {
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                UserLoginMode.getInstance().toLogin(ProfileActivity.this);
            } else {
                String action = list.get(position);
                switch (action) {
                    case "备注":
                        Bundle bundle = new Bundle();
                        bundle.putString("hino", hino);
                        UIhelper.startAcitvityForResult(ProfileActivity.this, ModifyRemarkActivity.class, bundle, REQUEST_CODE_REMARK);
                        break;
                    case "加入常用联系人":
                        // "0" adds and "1" removes, which matches activeContactRequest setting
                        // isActiveContact only when the type is "0".
                        activeContactRequest("0");
                        break;
                    case "移出常用联系人":
                        activeContactRequest("1");
                        break;
                    case "拉黑":
                        addBlacklist(false);
                        break;
                    case "拉黑并举报":
                        addBlacklist(true);
                        break;
                    default:
                        break;
                }
            }
        }).showBottom(mLayout);
    }

    /**
     * Posts the target id and the add or remove type to the recontact endpoint under the logged-in
     * user name.
     */
    private void activeContactRequest(final String type) {
        try {
            JSONObject body = new JSONObject();
            body.put("dest", hino);
            body.put("type", type);
            String url = "https://api.chatapp.example/cihimobile/roster1_5_7/recontact/" + Api.getInstance().getUserName();
            CihiVolleyUtil.doPost(url, body, new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject response) {
                    // On success the flag follows the type sent, the cached DB record's
                    // "iscontact" is set to "1" or "0" and saved, and an ActiveContactsEvent tells
                    // other screens about the change.
                    isActiveContact = TextUtils.equals(type, "0");
                    Bundle bundle = DatabaseUtil.getUserInfo(hino);
                    if (isActiveContact) {
                        ToastUtil.show("已加入常用联系人");
                        bundle.putString("iscontact", "1");
                        EventBus.getDefault().post(new ActiveContactsEvent().setHino(hino).setIsContact("1"));
                    } else {
                        ToastUtil.show("已移出常用联系人");
                        bundle.putString("iscontact", "0");
                        EventBus.getDefault().post(new ActiveContactsEvent().setHino(hino).setIsContact("0"));
                    }
                    DatabaseUtil data = new DatabaseUtil();
                    data.open();
                    data.insertOrUpdateUser(bundle);
                    data.close();
                }

                @Override
                public void onError(int errCode, String desc) {
                    ToastUtil.show(desc);
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a block request with type "0" for the target id under the logged-in user name.
     */
    private void addBlacklist(final boolean isReport) {
        try {
            JSONObject body = new JSONObject();
            body.put("dest", hino);
            body.put("type", "0");
            String url = "https://api.chatapp.example/cihimobile/roster1_5_7/black/" + Api.getInstance().getUserName();
            CihiVolleyUtil.doPost(url, body, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ToastUtil.showToast(ProfileActivity.this,
                            userBundle.getString("username") + "已加入黑名单", 0);
                    // A blocked user who was followed is also unfollowed, and
                    // concernHttpPostCallback handles that reply.
                    if (isConcern) {
                        ApiByHTTP.getInstance().setConcernState(concernHttpPostCallback, hino, "1");
                    }
                    if (isReport) {
                        final List<String> list = new ArrayList<>();
                        list.add(ProfileActivity.this.getResources().getString(R.string.report2));
                        list.add(ProfileActivity.this.getResources().getString(R.string.report3));
                        list.add(ProfileActivity.this.getResources().getString(R.string.report4));

                        // The zero-based position of the chosen reason is sent as the report
                        // category, so the first item sends "0".
                        new CihiButtomPopWindow(ProfileActivity.this, "", list, (position) -> sendReport(position + ""))
                                .showBottom(mLayout);
                    }
                }

                @Override
                public void onError(int errCode, String desc) {
                    ToastUtil.show(desc);
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //举报
    private void sendReport(final String type) {
        // The report names the reporter, the target, the fixed types and an empty content string,
        // plus this device's UUID.
        final Map<String, String> reportParams = new HashMap<>();
        reportParams.put("hid", Api.getInstance().getUserName());
        reportParams.put("rid", hino);
        reportParams.put("rtype", "0");
        reportParams.put("ctype", type);
        reportParams.put("content", "");
        //添加设备标识
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(CihiApp.getInstance());
        String uuid = deviceUuidFactory.getDeviceUuid().toString();
        reportParams.put("hdsid", uuid);
        // The request runs on a new thread, and the outcome returns through the handler: state
        // "6002" shows the success toast through 1231, and any other state shows the failure toast
        // through 1233.
        new Thread() {
            @Override
            public void run() {
                ReportUtil.sendPostRequest(reportParams, state -> {
                    if (TextUtils.equals(state, "6002")) {
                        ProfileActivity.this.getHandler().sendEmptyMessage(1231);
                    } else {
                        ProfileActivity.this.getHandler().sendEmptyMessage(1233);
                    }

                });
            }
        }.start();
    }


    /**
     * Handles the unfollow that follows a block. A non-empty "type" means success: contacts are
     * flagged for refresh, the local record drops "iscontact", the follow row and remarks are
     * deleted, and CANCEL_CONCERN updates the icon.
     */
    private HttpPostCallback concernHttpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if (!TextUtils.equals(json.optString("type"), "")) {
                    Api.getInstance().setContactsRefreshState(true);
                    EventBus.getDefault().post(new ContactsRefresh().setType("1").setState("1").setHino(hino));
                    userBundle.putString("iscontact", "0");
                    DatabaseUtil data = new DatabaseUtil();
                    data.open();
                    data.insertOrUpdateUser(userBundle);
                    data.delConcern(hino);
                    data.close();
                    RemarksUtil.dltRemarksData(hino);
                    getHandler().sendMessage(getHandler().obtainMessage(Event.CANCEL_CONCERN));
                } else {
                    // A reply with neither "type" nor "status" is silently ignored; a non-empty
                    // status is stored and raised as message 10.
                    if (!TextUtils.equals(json.optString("status"), "")) {
                        errorstatus = json.getString("status");
                        getHandler().sendMessage(getHandler().obtainMessage(10));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            // A transport failure shows the generic data error, but only while the screen is in
            // front.
            getHandler().sendMessage(getHandler().obtainMessage(Event.HTTP_ERROR));
        }
    };

    /**
     * Error code shared between the follow callbacks and the message 10 case in handlerPacketMsg.
     */
    private String errorstatus;
    /**
     * True between onStop and the next onResume; handlerPacketMsg drops every message while it is
     * set.
     */
    private boolean isOut = false;
    /**
     * Handles the follow toggle sent by concernClick; isConcern, read when the reply arrives,
     * decides whether the reply is treated as an unfollow or a follow.
     */
    private HttpPostCallback concernStateCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if (!TextUtils.equals(json.optString("type"), "")) {
                    Api.getInstance().setContactsRefreshState(true);
                    DatabaseUtil data = new DatabaseUtil();
                    data.open();
                    // On unfollow the local record loses "iscontact", the follow row and remarks
                    // are deleted, and a ContactsRefresh with state "1" goes out.
                    if (isConcern) {
                        userBundle.putString("iscontact", "0");
                        data.insertOrUpdateUser(userBundle);
                        data.delConcern(hino);
                        RemarksUtil.dltRemarksData(hino);
                        ToastUtil.showToast(ProfileActivity.this, "取消关注成功", 0);
                        getHandler().sendMessage(getHandler().obtainMessage(Event.CANCEL_CONCERN));
                        EventBus.getDefault().post(new ContactsRefresh().setType("1").setHino(hino).setState("1"));
                    } else {
                        // On follow only a minimal record with the id and pubsub "1" is written,
                        // and the ContactsRefresh carries state "0".
                        Bundle b = new Bundle();
                        b.putString("hino", hino);
                        b.putString("pubsub", "1");
                        data.insertOrUpdateUser(b);
                        ToastUtil.showToast(ProfileActivity.this, "添加关注成功", 0);
                        getHandler().sendMessage(getHandler().obtainMessage(Event.ADD_CONCERN));
                        EventBus.getDefault().post(new ContactsRefresh().setType("1").setHino(hino).setState("0"));
                    }
                    // The database is closed after either branch; an error or failure reply never
                    // opens it.
                    data.close();
                } else {
                    if (!TextUtils.equals(json.optString("status"), "")) {
                        errorstatus = json.getString("status");
                        getHandler().sendMessage(getHandler().obtainMessage(10));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            getHandler().sendMessage(getHandler().obtainMessage(Event.HTTP_ERROR));
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to ProfileActivityPermissionsDispatcher, which routes the
        // outcome to the methods annotated below.
        ProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void doCamera() {
        // Capture starts only when PhoneInfoUtil reports enough free space; otherwise a
        // space-shortage toast appears.
        if (PhoneInfoUtil.spaceAllowTakePicture()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (mPhotoTempFile == null)
                mPhotoTempFile = new File(StorageUtils.getCacheDirectory(ProfileActivity.this), "camera_temp.jpg");

            // The camera writes into the temp file through the Uri that VersionControl builds for
            // it, so the picture lands in that file and not in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            ToastUtil.showToast(ProfileActivity.this, null, R.string.spacedeficiency);
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void doCameraShow(PermissionRequest request) {
        // Continues the permission request at once without showing any rationale to the user.
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void doCameraNeverAskAgain() {
        // After a permanent denial only a dialog appears that points the user to the system
        // settings for the camera permission.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用管理-权限-嗨聊中开启相机权限。");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REMARK && data != null) {
            String remarkInfo = data.getStringExtra("remark_info");
            // A returned remark replaces the nickname. A null remark falls back to the stored user
            // name, and if that is empty too the nickname stays as it was.
            if (remarkInfo != null) {
                FaceConvertUtil.setTextKeepEmoji(tvUserNickname, remarkInfo);
            } else {
                Bundle user = DatabaseUtil.getUserInfo(hino);
                String nickname = user == null ? null : user.getString("username");
                if (!StringUtil.isEmpty(nickname)) {
                    FaceConvertUtil.setTextKeepEmoji(tvUserNickname, nickname);
                }
            }
        }
    }

    //共享元素绘制前再开始延迟的转场动画
    public void scheduleStartPostponedTransition(final View sharedElement) {
        // Waits for the shared element's next pre-draw, so the transition starts once its image
        // has been laid out.
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed on the first call, so the transition is started once even though
                        // the tree is drawn many times.
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Both the framework and the support start are called on API 21 and later;
                        // below that nothing runs, and the method returns true so the frame is
                        // drawn.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startPostponedEnterTransition();
                            supportStartPostponedEnterTransition();
                        }
                        return true;
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as away, so handler messages are dropped and error toasts are
        // suppressed until onResume.
        isExist = false;
        isOut = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Photos are reloaded every time, so edits made on other screens show up after returning.
        if (isSelf) {
            mBundlePhotos = DatabaseUtil.getMyPhotos();
        } else {
            mBundlePhotos = DatabaseUtil.getPhotos(hino);
        }
        // The video resumes only when page 0 is the selected page; on any other page it stays
        // muted in onPageSelected's state.
        if (videoView != null && currentPos == 0) {
            videoView.resume();
        }
        isOut = false;
        // Each resume after the first reloads and redisplays the profile. For oneself the list is
        // then rebuilt with the live photo slot at 0, the same way setPhotos does, replacing the
        // video_url entry that showData put there.
        if (!firstIn) {
            initData();
            showData();
            if (isSelf) {
                if (vpUrls.size() > 0) {
                    vpUrls.clear();
                }
                vpUrls.add(avater);
                for (String key : mBundlePhotos.keySet()) {
                    vpUrls.add(mBundlePhotos.get(key).toString());
                }
                if (!TextUtils.isEmpty(livePhoto) || !TextUtils.isEmpty(video_url)) {
                    vpUrls.add(0, livePhoto);
                }
                myPagerAdapter.setVpUrls(vpUrls);
                indicatorViewPager.notifyDataSetChanged();
            }
        } else {
            // The first resume follows onCreate, so only a refresh is needed and the flag is
            // cleared for later resumes.
            indicatorViewPager.notifyDataSetChanged();
            firstIn = false;
        }

        isExist = true;
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same path as the top-left back button, including the result
        // code and the exit animation.
        setResult(RESULT_OK);
        finishWithTranstion();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player on leaving the screen; onResume resumes it only if page 0 is selected.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
