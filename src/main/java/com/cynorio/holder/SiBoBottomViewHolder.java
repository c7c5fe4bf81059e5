/*
 * Binds one private-broadcast card in a RecyclerView, plays its preview video, and turns vertical
 * drags on the card into scroll and refresh events. onBind fills the views and sets videoPath.
 * play() then either starts a local file or downloads the URL through Glide into progressTarget,
 * and the VideoLoadMvpView callbacks swap the cover image and the video surface. The list calls
 * setActive and deactivate to start and stop playback. EventBus registration follows window attach
 * and detach, and updateSiboData reads the item stored by onBind.
 */
package com.cynorio.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.SiBoRefreseEvent;
import com.cynorio.event.SiBoScrollEvent;
import com.cynorio.event.SiboPopUpdateEvent;
import com.cynorio.event.SiboPopWindowEvent;
import com.cynorio.globalstate.GlobalRequest;
import com.cynorio.globalstate.SiBoCurrentPoi;
import com.cynorio.globalstate.SiBoRefrese;
import com.cynorio.globalstate.SiBoVisibleState;
import com.cynorio.globalstate.SiboRefreshState;
import com.cynorio.ui.activity.broadcast.sibo.constant.SiBoGlobal;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnReLoadListener;
import com.cynorio.ui.activity.chat.video.VideoListGlideModule;
import com.cynorio.ui.activity.chat.video.VideoLoadMvpView;
import com.cynorio.ui.activity.chat.video.VideoLoadTarget;
import com.cynorio.ui.activity.chat.video.VideoProgressTarget;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.themeactivities.ThemePosterActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.BitmapUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.waynell.videolist.control.MediaControl;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.widget.TextureVideoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.InputStream;

/**
 * Three roles: touch listener for the pull gesture on touchLayout and errorLayout,
 * VideoLoadMvpView for the video load and play callbacks, and ListItem for activation by the list.
 */
public class SiBoBottomViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener,
        VideoLoadMvpView, ListItem {

    /** 头像 ***/
    public SimpleDraweeView avater;
    public ImageView vip;
    public TextView name;
    /** 年龄 **/
    public TextView age;
    public ImageView sex;
    /** 状态图标 **/
    public ImageView state;
    /** 星座 **/
    public TextView constellation;
    /** 私播连线按钮 **/
    public ImageView sblx;
    /** 播放视频 **/
    public ImageView play;
    /** 触摸滑动区域 **/
    private View touchLayout;
    /** 加载成功的布局 **/
    public RelativeLayout successLayout;
    /** 加载失败的布局 **/
    public RelativeLayout errorLayout;
    /** 当前的位置 **/
    private int position = 0;
    /** 重新加载 **/
    public LinearLayout reload;
    /** 加载视频进度 **/
    public CircularProgressBar progressBar;
    /** 视频播放组件 **/
    public TextureVideoView video_view;
    /** 视频封面 **/
    public SimpleDraweeView video_conver;
    /** 分享的图片 **/
    private ImageView img_share;
    /** 主题海报 */
    private ImageView icon_theme;
    /** 视频路径 */
    private String videoPath;
    /** 转场动画的共享元素 **/
    private final CardView cv;
    /** 视频加载 **/
    private VideoLoadTarget videoTarget;
    /** 进度条加载 **/
    private VideoProgressTarget progressTarget;
    /** 私播项目实体 **/
    private SiboItem item;
    /**
     * x1 and y1 hold the down point, and x2 and y2 hold the latest move point. They are set back
     * to 0 after up or cancel, and on ACTION_UP a zero pair counts as "no move happened".
     */
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;

    public SiBoBottomViewHolder(View view) {
        super(view);

        // Registration follows attachment, so only holders on screen receive SiboPopUpdateEvent.
        // The isRegistered guard matters because EventBus throws when the same subscriber is
        // registered twice.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(SiBoBottomViewHolder.this)) {
                    EventBus.getDefault().register(SiBoBottomViewHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(SiBoBottomViewHolder.this);
            }
        });

        play = (ImageView) view.findViewById(R.id.play);
        vip = (ImageView) view.findViewById(R.id.vip);
        state = (ImageView) view.findViewById(R.id.state);
        name = (TextView) view.findViewById(R.id.name);
        age = (TextView) view.findViewById(R.id.age);
        sex = (ImageView) view.findViewById(R.id.sex);
        avater = (SimpleDraweeView) view.findViewById(R.id.avater);
        constellation = (TextView) view.findViewById(R.id.constellation);
        sblx = (ImageView) view.findViewById(R.id.sblx);
        touchLayout = view.findViewById(R.id.touchLayout);

        video_view = (TextureVideoView) view.findViewById(R.id.video_view);
        video_conver = (SimpleDraweeView) view.findViewById(R.id.video_conver);
        progressBar = (CircularProgressBar) view.findViewById(R.id.video_progress);
        successLayout = (RelativeLayout) view.findViewById(R.id.successLayout);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        reload = (LinearLayout) view.findViewById(R.id.reload);
        img_share = (ImageView) view.findViewById(R.id.img_share);
        cv = (CardView) view.findViewById(R.id.cv);
        icon_theme = (ImageView) view.findViewById(R.id.icon_theme);

        // progressTarget wraps videoTarget and drives progressBar, and play() hands it to Glide as
        // the download target.
        videoTarget = new VideoLoadTarget(this);
        progressTarget = new VideoProgressTarget(videoTarget, progressBar);
    }

    /**
     * 重置播放状态
     */
    private void reset() {
        // Same wifi rule as videoStopped: on wifi the play button stays hidden because setActive
        // starts playback itself. Stopping the view and calling videoStopped brings the cover
        // back.
        if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {
            play.setVisibility(View.GONE);
        } else {
            play.setVisibility(View.VISIBLE);
        }
        video_view.stop();
        videoStopped();
    }

    /**
     * Both layouts are hidden first so a recycled holder drops the previous item's success or
     * error state. When there is no preview URL, videoPath is emptied and only the error layout
     * shows.
     */
    public void onBind(SiboItem item) {
        this.item = item;
        successLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(item.getPreviewurl())) {
            videoPath = "";
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            Glide.with(CihiApp.getInstance())
                    .load(item.getPreviewphoto() + "!bigw")
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img_share);

            videoPath = item.getPreviewurl();

            ImageLoaderHelper.displayImage(item.getPreviewphoto() + "!bigw", video_conver);
            // Status "1", "2" and "0" each pick their own badge. Any other value, null included,
            // clears the image with resource 0. updateSiboData repeats this mapping.
            if (TextUtils.equals(item.getStatus(), "1")) {
                state.setImageResource(R.drawable.ic_sibo_kx);
            } else if (TextUtils.equals(item.getStatus(), "2")) {
                state.setImageResource(R.drawable.ic_sibo_lx);
            } else if (TextUtils.equals(item.getStatus(), "0")) {
                state.setImageResource(R.drawable.ic_sibo_xb);
            } else {
                state.setImageResource(0);
            }

            //3:vip
            if (TextUtils.equals(item.getType(), "3")) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.GONE);
            }
            ImageLoaderHelper.displayImage(item.getInithead(), avater);

            if (!TextUtils.isEmpty(item.getNickname())) {
                FaceConvertUtil.setTextKeepEmoji(name, item.getNickname(), "1");
            }
            if (!TextUtils.isEmpty(item.getAge())) {
                FaceConvertUtil.setTextKeepEmoji(age, item.getAge() + "岁");
            }

            // Only an exact "男" gets the male icon, and every other value, null included, gets the
            // female icon.
            if (TextUtils.equals("男", item.getSex())) {
                sex.setImageResource(R.drawable.ic_sibo_home_male);
            } else {
                sex.setImageResource(R.drawable.ic_sibo_home_female);
            }
            if (!TextUtils.isEmpty(item.getConstellation())) {
                constellation.setText(item.getConstellation());
            }
            // reset runs after videoPath is set, so the play button and cover match the new item
            // before the success layout is shown.
            reset();
            successLayout.setVisibility(View.VISIBLE);

            // The theme badge shows only when an identification image URL exists, and clicking it
            // opens the poster screen.
            if (!TextUtils.isEmpty(item.getIdentificationimgurl())) {
                ImageLoaderHelper.displayImage(item.getIdentificationimgurl(), icon_theme);
                icon_theme.setVisibility(View.VISIBLE);
            } else {
                icon_theme.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null listener is tolerated: the click does nothing.
     */
    public void initReloadListener(OnReLoadListener listener) {
        reload.setOnClickListener(v -> {
            if (listener != null) {
                listener.reLoad();
            }
        });
    }

    /**
     * The click lambdas capture the item parameter, not the item field, so the caller passes the
     * same item given to onBind. context is cast to Activity, so it must be one.
     */
    public void initListener(final Context context, SiboItem item) {
        errorLayout.setOnTouchListener(this);
        touchLayout.setOnTouchListener(this);
        play.setOnClickListener(v -> {
            if (!video_view.isPlaying()) {
                play();
            }
        });
        // When a local file exists and the player exists, the current playback position and the
        // frame at that position go into MediaControl's static fields. The frame is shown on
        // img_share so the shared card matches the paused video. Otherwise the frame is cleared
        // and the preview photo is reloaded.
        avater.setOnClickListener(v -> {
            File file = new File(videoPath);
            if (video_view.getMediaPlayer() != null && file.exists()) {
                MediaControl.currentPosition = video_view.getMediaPlayer().getCurrentPosition();
                MediaControl.bmFrame = BitmapUtil.getFrame(file.getPath(), MediaControl.currentPosition);
                if (MediaControl.bmFrame != null) {
                    img_share.setImageBitmap(MediaControl.bmFrame);
                }
            } else {
                MediaControl.bmFrame = null;
                Glide.with(CihiApp.getInstance())
                        .load(item.getPreviewphoto() + "!bigw")
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(img_share);
            }

            Activity activity = (Activity) context;
            // cv is the shared element under the name "share" for the scene transition into
            // ProfileActivity.
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, cv, "share");
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("HiNum", item.getHino());
            intent.putExtra("videoPhotoUrl", item.getPreviewphoto() + "!bigw");
            intent.putExtra("videoUrl", item.getPreviewurl());
            context.startActivity(intent, compat.toBundle());
            activity.overridePendingTransition(0, 0);
        });
        sblx.setOnClickListener(v -> {
            // Fast repeat clicks are dropped first, then tourists are sent to login and return
            // without further action.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            //检测是否登陆
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                UserLoginMode.getInstance().toLogin(context);
                return;
            }
            // A user whose own liver state is "1" may not start a connection and only gets a
            // toast.
            if (TextUtils.equals(SPUtil.getInstance().getLiverState(), "1")) {
                ToastUtil.show("你已是私播主，不能向私播主发起连线");
                return;
            }
            // The popup event carries a LiverStateItem copied from the item's hino, status, type
            // and leavetime, plus the item itself. The liver state and shell count are then
            // requested again.
            LiverStateItem liverStateItem = new LiverStateItem();
            liverStateItem.setHino(item.getHino())
                    .setStatus(item.getStatus())
                    .setType(item.getType())
                    .setLeavetime(item.getLeavetime());
            EventBus.getDefault().post(new SiboPopWindowEvent().setLiverStateItem(liverStateItem).setItem(item));
            GlobalRequest.getLiverState(item.getHino());
            GlobalRequest.getShellCount();
        });

        icon_theme.setOnClickListener(v -> {
           if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // An empty poster URL shows a toast instead of opening ThemePosterActivity.
            if (!TextUtils.isEmpty(item.getPosterurl())) {
                Intent intent = new Intent(context, ThemePosterActivity.class);
                intent.putExtra("posterurl", item.getPosterurl());
                intent.putExtra("activename", item.getActivename());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            } else {
                ToastUtil.show("活动海报地址异常");
            }
        });
    }

    /**
     * 播放视频
     */
    public void play() {
        // A local file plays at once on a loop. Otherwise the URL is fetched as a File through the
        // OkHttp-backed Glide loader into progressTarget, which updates progressBar while the
        // download runs.
        play.setVisibility(View.GONE);
        File f = new File(videoPath);
        if (f.exists()) {
            video_view.setVideoPath(videoPath);
            video_view.setLoop(true);
            video_view.start();
        } else {
            progressTarget.setModel(videoPath);
            Glide.with(CihiApp.getInstance().getApplicationContext())
                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream.class)
                    .load(new GlideUrl(videoPath))
                    .as(File.class)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget);
        }
    }

    @Override
    public TextureVideoView getVideoView() {
        return video_view;
    }

    @Override
    public void videoBeginning() {
        play.setVisibility(View.GONE);
        video_conver.setAlpha(0f);
        video_view.setAlpha(1f);
        video_view.setLoop(true);
        if (SiBoGlobal.isMute) {
            video_view.mute();
        } else {
            video_view.unMute();
        }
    }

    @Override
    public void videoStopped() {
        if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {
            play.setVisibility(View.GONE);
        } else {
            play.setVisibility(View.VISIBLE);
        }
        video_conver.setAlpha(1f);
        video_view.setAlpha(0f);
    }

    @Override
    public void videoPrepared(MediaPlayer mediaPlayer) {
        play.setVisibility(View.GONE);
        video_conver.setAlpha(1f);
        video_view.setAlpha(0f);
    }

    @Override
    public void videoResourceReady(String state) {
        if (TextUtils.isEmpty(state)) {
            return;
        }

        if (SiBoVisibleState.getInstance().isVisible() &&
                SiBoCurrentPoi.getInstance().getPosition() == position && !video_view.isPlaying()) {

            // videoPath becomes the local file, so a later play() takes the direct-file branch and
            // skips the download.
            videoPath = state;
            File f = new File(videoPath);
            if (f.exists()) {
                video_view.setVideoPath(videoPath);
                video_view.setLoop(true);
                if (SiBoGlobal.isMute) {
                    video_view.mute();
                } else {
                    video_view.unMute();
                }
                video_view.start();
            }
        }
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        // The stored position is what videoResourceReady compares with SiBoCurrentPoi.
        position = newActiveViewPosition;
        // Playback starts by itself only on wifi. reset and videoStopped hide the play button on
        // wifi for the same reason.
        if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI && SiBoVisibleState.getInstance().isVisible() &&
                !TextUtils.isEmpty(videoPath) && !video_view.isPlaying()) {
            play();
        }
    }

    @Override
    public void deactivate(View currentView, int position) {
        if (video_view != null) {
            video_view.stop();
            videoStopped();
        }
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a refresh request is pending, every touch is consumed and ignored. The method
        // returns true in all cases, so the touched view keeps the whole gesture.
        if (SiboRefreshState.getInstance().getState() == SiBoRefrese.REQUEST_REFRESE) {
            return true;
        }
        // Y is the offset posted with each move, and y is the upward drag distance in pixels, down
        // point minus current point.
        int Y = 0;
        switch (event.getAction()) {
            //按下时，手指X，Y坐标点的获得
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            //移动时，根据手指坐标位置的变化决定是否拦截事件并滚动界面
            case MotionEvent.ACTION_MOVE:
                x2 = event.getX();
                y2 = event.getY();
                // When the movement is mostly vertical, the parent may not intercept, so the drag
                // stays here. When it is mostly horizontal, the parent may take over.
                if (Math.abs(y1 - y2) >= Math.abs(x1 - x2)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                int y = (int) (y1 - y2);
                // The posted offset is a 50dp base plus a fifth of the drag. For example, if 50dp
                // is 150px, dragging up 100px gives Y = 150 + 20 = 170, and dragging down 100px
                // gives 130.
                Y = (int) (DisplayUtil.dip2px(50) + y / 5f);
                EventBus.getDefault().post(new SiBoScrollEvent().setFinished(false).setX(0).setY(Y));
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                // Both values nonzero means at least one move was recorded. Refresh fires when a
                // fifth of the drag reaches 50dp, so with 150px per 50dp the finger must travel at
                // least 750px.
                if (y1 != 0 && y2 != 0) {
                    y = (int) (y1 - y2);
                    if (Math.abs(y / 5f) < DisplayUtil.dip2px(50)) {
                        EventBus.getDefault().post(new SiBoScrollEvent().setFinished(true).setRefresh(false));
                    } else {
                        EventBus.getDefault().post(new SiBoScrollEvent().setFinished(true).setRefresh(true));
                        // Posting REQUEST_REFRESE alongside the finished scroll event starts the
                        // refresh. Once the shared refresh state reads that value, onTouch
                        // swallows input.
                        EventBus.getDefault().post(new SiBoRefreseEvent().setState(SiBoRefrese.REQUEST_REFRESE));
                    }
                } else {
                    EventBus.getDefault().post(new SiBoScrollEvent().setFinished(true).setRefresh(false));
                }
                // Clearing y1 and y2 makes the next gesture start from "no move" until a new down
                // and move arrive.
                y1 = 0;
                y2 = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases the parent and ends the scroll without a refresh.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                EventBus.getDefault().post(new SiBoScrollEvent().setFinished(true).setRefresh(false));
                y1 = 0;
                y2 = 0;
                break;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateSiboData(SiboPopUpdateEvent event) {
        if(event == null || event.getItem() == null) {
            return;
        }
        if(!TextUtils.equals(item.getHino(),event.getItem().getHino())) {
            return;
        }
        item.setStatus(event.getItem().getStatus());
        item.setType(event.getItem().getType());

        if (TextUtils.equals(item.getStatus(), "1")) {
            state.setImageResource(R.drawable.ic_sibo_kx);
        } else if (TextUtils.equals(item.getStatus(), "2")) {
            state.setImageResource(R.drawable.ic_sibo_lx);
        } else if (TextUtils.equals(item.getStatus(), "0")) {
            state.setImageResource(R.drawable.ic_sibo_xb);
        } else {
            state.setImageResource(0);
        }
    }
}
