/*
 * Shows one broadcast in full (author bar, text, audio bar, photos or a video, the tip and action
 * rows) above a paged comment list, and lets the user praise, tread, tip, delete and comment.
 * unpackIntent reads the broadcast id and any passed BroadcastInfo. initData then renders that
 * info at once and requests both the fresh detail and the first comment page; the detail reply
 * re-renders through showBroadcastDetail and initBroadcastInfo. Text, GIF faces, recorded audio
 * and camera or album images all flow from RemindInputBox callbacks, through an upload where
 * needed, to postAddComments, which prepends a locally built CommentInfo once the server answers.
 * The shared fields dest, tid, targetusername and the static commentType decide whether each send
 * is a comment on the broadcast or a reply to someone. Changes to the broadcast are posted on
 * EventBus with position and from, so the screen that opened this page can refresh its row.
 */
package com.cynorio.ui.activity.broadcast;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.BroadcastAnimator;
import com.cynorio.adapter.CommentAdapter;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.common.CommonDialog;
import com.cynorio.common.Constants;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.UIhelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.CommentInfo;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.entity.broadcast.PraiseInfo;
import com.cynorio.event.CloseSiBoPlayEvent;
import com.cynorio.event.DeleteBroadcastInfoEvent;
import com.cynorio.event.UpdateBroadcastInfoEvent;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.imgchooser.ImageChooserActivity;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.broadcast.controller.BroadCastController;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.animation.PraiseTreadAnimator;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.BroadcastActionLayout;
import com.cynorio.ui.widget.BroadcastTipsLayout;
import com.cynorio.ui.widget.BroadcastTopBar;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.ComplexPhotosLayout;
import com.cynorio.ui.widget.GiftDialog;
import com.cynorio.ui.widget.LinkedTextLayout;
import com.cynorio.ui.widget.LoadingView;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.ui.widget.SoundSeekBar;
import com.cynorio.ui.widget.TrickScroll;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.remind.RemindInputBox;
import com.cynorio.ui.widget.remind.RemindInputClickEvent;
import com.cynorio.ui.widget.remind.RemindInputState;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.PhoneInfoUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.version.VersionControl;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.im.util.MessageUtil;
import com.litesuits.common.utils.BitmapUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.normal.api.AudioUploadTask;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes the permissions library generate
 * BroadcastDetailActivityPermissionsDispatcher, which the camera and audio buttons go through
 * before doCamera or doAudio runs. The class also acts as the TrickScroll scroll listener so it
 * can keep the second action row pinned while the content scrolls.
 */
@RuntimePermissions
public class BroadcastDetailActivity extends BaseActivity implements TrickScroll.OnScrollListener {
    private BroadcastTopBar topBar;
    private LoadingView loadingView;
    private RecyclerView mRecyclerView;
    private CommentAdapter commentAdapter;
    private View blankView;
    private TrickScroll trickScroll;
    /**
     * Two copies of the same action row get the same data. action1 stays in the content flow and
     * marks where the row naturally sits; action2 is the copy moved by onScroll and the only one
     * wired to mActionListener.
     */
    private BroadcastActionLayout action1, action2;
    private BroadcastTipsLayout tipsLayout;
    private SoundSeekBar soundSeekBar;
    private LinkedTextLayout textLayout;
    private ImageView mBtnPlay;
    private SimpleDraweeView mVideoCover;
    private View bgLike;
    private ImageView ivLike;
    /**
     * The broadcast being shown. It comes from the intent parcel if one was passed, then is
     * replaced by the server object in postBroadcastDetail; listeners read this field at click
     * time, so they always act on the latest copy.
     */
    private BroadcastInfo info;
    /**
     * Likers list kept only locally; it starts null and postPraiseOrTread builds or extends it
     * after a successful praise.
     */
    private PraiseInfo praiseInfos;
    /**
     * User profile row from DatabaseUtil, loaded lazily by getPraiseItem and
     * addCommentsSuccessNotifyAdapter and then reused for the life of the page.
     */
    private Bundle mCurrentUserData;
    private CihiDialog cihiDialog;

    private String aid = "";
    /**
     * Code for the screen that opened this page. notifyListViewTop, postBroadcastDetail and
     * theBroadcastDeleted branch on it; unpackIntent turns null into "" because a Java switch on a
     * null String throws NullPointerException.
     */
    private String from = "";
    /**
     * dest, targetusername and tid form the target of the next comment or reply: the user it is
     * aimed at, that user's display name, and the id put in the "tid" field. A reply intent fills
     * them from its extras; otherwise notifyListViewTop or the detail reply points them at the
     * broadcast itself.
     */
    String dest = null;
    String targetusername = null;
    String tid;
    /**
     * Comment id returned by the addcomment request; addCommentsSuccessNotifyAdapter stores it on
     * the locally echoed comment.
     */
    private String cid;
    private boolean isSelf;
    /**
     * Set when the server marks the broadcast as reported. Every send path checks it and does
     * nothing while it is true, since the page closes two seconds later.
     */
    private boolean isreport = false;

    /**
     * Description of the comment most recently sent. Each send path sets all four values before
     * calling postAddComments, and addCommentsSuccessNotifyAdapter reads them back to build the
     * local copy, so a path that skipped one would echo a stale value.
     */
    private String comment_url;
    private String content;
    private String comment_duration;
    private String content_type;
    /**
     * Paging cursor: the date of the last comment received. The empty string asks for the first
     * page.
     */
    private String mLastCommentDate = "";
    /**
     * Holds the most recent image upload; each image send path replaces it with a new uploader.
     */
    private ImageUploader task = null;

    /**
     * Output file for the camera capture. doCamera sets it and the request-code-11 branch of
     * onActivityResult uploads it.
     */
    private File mPhotoTempFile;

    RemindInputBox mInputBox;
    RelativeLayout rootParent;

    /**
     * Static, so every instance of this activity shares it. notifyListViewTop sets it, and it
     * decides "type" 1 (reply) or 0 (comment) in every send map and in the locally echoed
     * CommentInfo.
     */
    public static CommentType commentType = CommentType.comment;

    enum CommentType {
        reply,
        comment;

        /**
         * Unknown names map to reply instead of throwing: "comment" gives comment, while "foo"
         * throws IllegalArgumentException and null throws NullPointerException inside valueOf, and
         * both are caught and return reply.
         */
        public static CommentType fromString(String str) {
            try {
                return CommentType.valueOf(str);
            } catch (Exception e) {
                return reply;
            }
        }
    }

    /**
     * Index of this broadcast in the opening list, -1 when the intent has none;
     * updateBroadcastInfo posts update events only for values of 0 or more.
     */
    int position;
    /**
     * Index of the reminder item in the opening screen; it is sent back as the "position" result
     * when the broadcast turns out to be deleted and from is "4" or "5".
     */
    private int remindCommentPosition = -1;

    /**
     * Passes the whole BroadcastInfo as a parcel as well as its id, so initData can render the
     * broadcast before the network answers.
     */
    public static Intent createIntent(Context context, BroadcastInfo bi, String from, int pos) {
        Intent intent = new Intent(context, BroadcastDetailActivity.class);
        intent.putExtra("data", bi);
        intent.putExtra("id", bi.getAid());
        intent.putExtra("from", from);
        intent.putExtra("position", pos);
        return intent;
    }

    /**
     * Only the id is passed, so the page stays empty until postBroadcastDetail returns.
     */
    public static Intent createIntent(Context packageContext, String aid, String from, int pos) {
        Intent intent = new Intent(packageContext, BroadcastDetailActivity.class);
        intent.putExtra("id", aid);
        intent.putExtra("from", from);
        intent.putExtra("position", pos);
        return intent;
    }

    /**
     * No "position" extra is put, so position becomes -1 and this page never posts
     * UpdateBroadcastInfoEvent; the reminder index goes in "remindPosition" instead.
     */
    public static Intent createReplyIntent(Context packageContext, String aid, String from, int remindCommentPosition) {
        Intent it = new Intent(packageContext, BroadcastDetailActivity.class);
        it.putExtra("id", aid);
        it.putExtra("from", from);
        it.putExtra("remindPosition", remindCommentPosition);
        return it;
    }

    /**
     * Also pre-sets the reply target: "replycommentid" becomes tid, "replyhino" becomes dest, and
     * the nickname passes through RemarksUtil.getRemarkName to become targetusername in
     * unpackIntent.
     */
    public static Intent createIntent(Context packageContext, String aid, String from, int remindCommentPosition, String replynick, String replycommentid, String replyhino) {
        Intent it = new Intent(packageContext, BroadcastDetailActivity.class);
        it.putExtra("id", aid);
        it.putExtra("from", from);
        it.putExtra("remindPosition", remindCommentPosition);
        it.putExtra("replynick", replynick);
        it.putExtra("replycommentid", replycommentid);
        it.putExtra("replyhino", replyhino);
        return it;
    }

    /**
     * Minimal launch with only the id: from becomes "", position -1 and remindPosition -1, so
     * deletion simply finishes and no list updates are posted.
     */
    public static Intent createIntentByAid(Context packageContext, String aid) {
        Intent it = new Intent(packageContext, BroadcastDetailActivity.class);
        it.putExtra("id", aid);
        return it;
    }

    /**
     * Tip amount added locally per successful tip, read from the "config_tipvalue" preference with
     * "5" as the default.
     */
    private int tipPoint = -1;
    private int displayHeight = 0;//实时屏幕高度
    private boolean hasMore = true;
    /**
     * Starts true so the bottom-of-scroll trigger cannot start a second page load before the first
     * page, requested in initData, has come back.
     */
    private boolean isLoading = true;
    /**
     * Compared against the adapter item count by the touch listener to decide when to load the
     * next page; postComments resets it after each page.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before initData (which needs mInputBox and mRecyclerView), and
        // initData must come before initEvent because initEvent calls
        // commentAdapter.setOnElementClickListener on the adapter that initData creates.
        setChat(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a CloseSiBoPlayEvent on every return to the foreground, then resumes the video
        // player if a video broadcast was laid out.
        EventBus.getDefault().post(new CloseSiBoPlayEvent());
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        // Stops any voice recording in the input box and any Speex playback before pausing, so
        // audio does not keep running behind another screen.
        if (mInputBox != null) {
            mInputBox.cancelRecord();
        }
        SpeexPlayer.getInstance().stop();
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the broadcast-detail handler slot in HandlerTask when the page is no longer
        // visible.
        HandlerTask.getInstance().setBroadcastdetailHandler(null);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SpeexPlayer.getInstance().stop();
    }

    /**
     * Releases the video player and resets the two GlobalVariable fields shared with
     * BroadcastVideoDetailsActivity, so a later page does not seek to or show this video's saved
     * position or frame.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeexPlayer.getInstance().stop();
        if (mVideoView != null) {
            mVideoView.release();
        }
        GlobalVariable.currentPosition = 0;
        GlobalVariable.mVideoBitmap = null;
    }

    @Override
    protected void unpackIntent(Intent intent) {
        // The aid extra wins; if it is absent or empty the parcel's own aid is used, as the check
        // below shows.
        aid = intent.getStringExtra("id");
        from = intent.getStringExtra("from");
        position = intent.getIntExtra("position", -1);
        tid = intent.getStringExtra("replycommentid");
        dest = intent.getStringExtra("replyhino");
        // The reply target's display name goes through RemarksUtil, so a remark saved for that
        // user replaces the nickname sent in the intent.
        targetusername = RemarksUtil.getRemarkName(dest, intent.getStringExtra("replynick"));
        remindCommentPosition = intent.getIntExtra("remindPosition", -1);

        // A parcel that fails to load only leaves info null; the page then fills in from
        // postBroadcastDetail instead of crashing.
        try {
            info = intent.getParcelableExtra("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && !TextUtils.isEmpty(info.getAid()) && TextUtils.isEmpty(aid)) {
            aid = info.getAid();
        }
        if (from == null) {
            from = "";
        }
    }

    @Override
    protected void initView() {
        rootParent = (RelativeLayout) findViewById(R.id.layoutRoot);
        topBar = (BroadcastTopBar) findViewById(R.id.topBar);
        mInputBox = (RemindInputBox) findViewById(R.id.remindinputbox);
        loadingView = (LoadingView) findViewById(R.id.layoutLoading);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        blankView = findViewById(R.id.blankview);
        trickScroll = (TrickScroll) findViewById(R.id.trickscroll);
        action1 = (BroadcastActionLayout) findViewById(R.id.action1);
        action2 = (BroadcastActionLayout) findViewById(R.id.action2);
        tipsLayout = (BroadcastTipsLayout) findViewById(R.id.broadcastTipsLayout);
        soundSeekBar = (SoundSeekBar) findViewById(R.id.soundSeekBar);
        textLayout = (LinkedTextLayout) findViewById(R.id.textLayout);

        // Pulls the root layout up by the action bar height with a negative top margin. The cast
        // assumes the root's parent is a FrameLayout; with no action bar the layout is left alone.
        if (getActionBarHeight() != 0) {
            FrameLayout.LayoutParams rootLp = (FrameLayout.LayoutParams) rootParent.getLayoutParams();
            rootLp.topMargin = -getActionBarHeight();
            rootParent.setLayoutParams(rootLp);
            rootParent.requestLayout();
        }

        // One dialog instance is shared by every upload and send path; postAddComments and the
        // upload-failure callback dismiss it.
        cihiDialog = CihiDialog.getInstance(this);
        mInitReplyParams = new HashMap<>();

        // Parses the preference text as an int; with the default "5", each tip adds 5 to the
        // totals in updateTipsInfo.
        tipPoint = Integer.parseInt(SPUtil.getInstance().getStringPreferences("config_tipvalue", "5"));
        displayHeight = DisplayUtil.getHeight();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * While the input box is recording, the top-bar back button does nothing, so a recording in
     * progress is not dropped.
     */
    private void back() {
        if (mInputBox.isRecording()) return;
        finish();
    }

    @Override
    protected void initEvent() {

        // Hides the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        topBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                IMEUtil.hideSoftKeyboard(v);
                back();
            }
        });

        // Watches raw touch moves on the scroll container for two things: hiding the input box
        // once the content has scrolled more than 60 pixels, and loading the next comment page at
        // the very bottom. It returns false so TrickScroll still scrolls normally.
        trickScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getRawY();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        int scrollY = v.getScrollY();
                        int height = v.getHeight();
                        int scrollViewMeasuredHeight = trickScroll.getChildAt(0).getMeasuredHeight();

                        // Any move past 60 pixels of scroll collapses the input box, keyboard and
                        // panels included.
                        if (scrollY > 60) {
                            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                        }
                        if ((scrollY + height) == scrollViewMeasuredHeight) {
                            // Bottom is detected by exact equality of scroll offset plus view
                            // height with the child's measured height. Each move event there adds
                            // 1 to currentPage, and a load starts only when that count equals
                            // itemCount % 10 + 1 while more pages exist and none is loading. For
                            // example, after a page of 10, postComments sets currentPage to 0;
                            // with 10 adapter items the target is 10 % 10 + 1 = 1, so the first
                            // bottom move triggers the load.
                            currentPage++;
                            //底部
                            if (currentPage == commentAdapter.getItemCount() % 10 + 1 && hasMore && !isLoading) {
                                isLoading = true;
                                loadingView.setVisibility(View.VISIBLE);
                                postComments(aid, mLastCommentDate);
                            }
                        }
                        break;
                    }
                }
                return false;
            }


        });
        // Besides real scrolls, onScroll is also re-run after every layout pass below, because
        // action2 is placed with layout() directly and a normal layout pass would otherwise put it
        // back in its XML position.
        trickScroll.setOnScrollListener(this);
        rootParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScroll(trickScroll.getScrollY());
            }
        });

        // Opens the profile of dest, which is the broadcast author after notifyListViewTop's
        // default branch but stays the intent's reply target when from is "5".
        topBar.getAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BroadcastDetailActivity.this, ProfileActivity.class);
                intent.putExtra("HiNum", dest);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        });

        // One listener serves both the comment adapter and, through mActionListener, the action
        // row, so praise, tread, tip and menu behave the same wherever they are tapped.
        mElementClickListener = new CommentAdapter.OnElementClickListener() {
            @Override
            public void onCommentItemClick(View view, CommentInfo commentInfo, boolean longClick) {
                // A new BroadcastElementClickListener is created for every comment tap and handles
                // that tap on its own.
                new BroadcastElementClickListener(BroadcastDetailActivity.this).onCommentItemClick(view, commentInfo, longClick);
            }

            public void onIconClick(String userName) {
                Intent intent = new Intent(BroadcastDetailActivity.this, ProfileActivity.class);
                intent.putExtra("HiNum", userName);
                BroadcastDetailActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }

            // Taps on the author info, empty space or anywhere reset the input target to the
            // broadcast through notifyListViewTop, unless from is "5", which keeps the reply
            // target from the intent.
            public void onInfoClick() {
                notifyListViewTop(info);
                Intent intent = new Intent(BroadcastDetailActivity.this, ProfileActivity.class);
                intent.putExtra("HiNum", dest);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }

            public void onEmptyClick() {
                notifyListViewTop(info);
            }

            public void onAnywhereClick() {
                notifyListViewTop(info);
            }

            @Override
            public void onTipGiftClick(View parent, BroadcastInfo item) {
                mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
            }

            @Override
            public boolean onPraiseClick(View parent, BroadcastInfo item) {
                // Optimistic praise: the local flag and animation change first, then the request
                // is sent; postPraiseOrTread undoes the change if the server reports an error.
                // Returning true tells the caller the tap was accepted.
                playPraiseTread(true);
                postPraiseOrTread(item, true);
                return true;
            }

            // Broadcasts that carry the anti-tread privilege return false without any request, so
            // the action row does not record a tread; invalidateVipTool shows its dialog at most
            // once per author.
            @Override
            public boolean onTreadClick(View parent, BroadcastInfo item) {
                //已开启反踩特权的广播不能被踩
                if (invalidateVipTool(item)) {
                    return false;
                }
                playPraiseTread(false);
                postPraiseOrTread(item, false);
                return true;
            }

            @Override
            public void onMenuClick(BroadcastInfo item) {
                // Only the author's own broadcast gets the delete dialog; for anyone else the menu
                // tap does nothing.
                if (!isSelf || item == null) return;
                new CihiAlertDialog(BroadcastDetailActivity.this, new CihiAlertDialog.DialogListener() {
                    @Override
                    public void onOk() {
                        postDeleteBroadcast(item.getAid(), position);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "删除", "确定删除吗？", "取消", "删除").show();
            }

            @Override
            public void onBroadcastItemClick(View view, BroadcastInfo item) {
                mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
            }
        };
        commentAdapter.setOnElementClickListener(mElementClickListener);

        // Adapts the action row's callbacks to mElementClickListener, always passing the field
        // info so the latest server copy is the one praised or deleted.
        mActionListener = new BroadcastActionLayout.OnChildClickListener() {
            @Override
            public void onTipGiftClick(BroadcastActionLayout parent, int baseViewId) {
                if (mElementClickListener != null) {
                    mElementClickListener.onTipGiftClick(parent, info);

                }
            }

            @Override
            public boolean onPraiseClick(BroadcastActionLayout parent, int baseViewId) {
                if (mElementClickListener != null) {
                    return mElementClickListener.onPraiseClick(parent, info);
                }
                return false;
            }

            @Override
            public boolean onTreadClick(BroadcastActionLayout parent, int baseViewId) {
                if (mElementClickListener != null) {
                    return mElementClickListener.onTreadClick(parent, info);
                }
                return false;
            }

            @Override
            public void onMoreClick(BroadcastActionLayout parent, int baseViewId) {
                if (mElementClickListener != null) {
                    mElementClickListener.onMenuClick(info);
                }
            }
        };

        // Only when dest equals the logged-in user does tapping the tips area open the tip list
        // for this aid; for anyone else the tap does nothing.
        onTipLayoutClickListener = new BroadcastTipsLayout.OnTipLayoutClickListener() {
            @Override
            public void onTiplayoutClick(int position) {
                if (!TextUtils.equals(dest, Api.getInstance().getUserName())) return;
                startActivity(new Intent(BroadcastDetailActivity.this, TipListActivity.class).putExtra("aid", aid));
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        };
        tipsLayout.setOnTipLayoutClickListener(onTipLayoutClickListener);

        // Runs only if mVideoView already exists, which happens only when the intent carried a
        // video broadcast and initData's first render laid it out before initEvent.
        if (mVideoView != null) {
            mVideoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
                @Override
                public void onPlayerStateChanged(int playerState) {

                }

                @Override
                public void onPlayStateChanged(int playState) {
                    Log.d("kiwi","监听视频播放状态变化");
                    // Idle, error, paused and preparing all hide the video and show the cover with
                    // its play button; playing does the reverse; any other state only makes the
                    // video visible and leaves the cover as it was.
                    if (playState == IjkVideoView.STATE_IDLE) {
                        Log.d("kiwi","GONE");
                        mVideoView.setVisibility(View.INVISIBLE);
                        mVideoCover.setVisibility(View.VISIBLE);
                        mBtnPlay.setVisibility(View.VISIBLE);
                    } else if (playState == IjkVideoView.STATE_PLAYING) {
                        Log.d("kiwi", "VISIBLE");
                        mVideoCover.setVisibility(View.GONE);
                        mBtnPlay.setVisibility(View.GONE);
                        mVideoView.setVisibility(View.VISIBLE);
                    } else if (playState == IjkVideoView.STATE_ERROR) {
                        Log.d("kiwi","GONE");
                        mVideoView.setVisibility(View.INVISIBLE);
                        mVideoCover.setVisibility(View.VISIBLE);
                        mBtnPlay.setVisibility(View.VISIBLE);
                    } else if (playState == IjkVideoView.STATE_PAUSED) {
                        Log.d("kiwi","GONE");
                        mVideoView.setVisibility(View.INVISIBLE);
                        mVideoCover.setVisibility(View.VISIBLE);
                        mBtnPlay.setVisibility(View.VISIBLE);
                        // On any pause the cover and play button come back.
                    } else if (playState == IjkVideoView.STATE_PREPARING) {
                        Log.d("kiwi","GONE");
                        mVideoView.setVisibility(View.INVISIBLE);
                        mVideoCover.setVisibility(View.VISIBLE);
                        mBtnPlay.setVisibility(View.VISIBLE);
                    }else {
                        mVideoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


    }

    /**
     * Pins action2 at the larger of the scroll offset and action1's top. With action1 at 800 and
     * the view scrolled 300, action2 sits at 800 over its twin; scrolled to 900, it sits at 900,
     * which keeps it at the top edge of the visible area.
     */
    @Override
    public void onScroll(int firstVisibleY) {
        int topMin = Math.max(firstVisibleY, action1.getTop());
        action2.layout(0, topMin, action2.getWidth(), topMin + action2.getHeight());
    }

    /**
     * Returns true whenever the broadcast carries the anti-tread tool, which stops the tread. The
     * explanatory image is shown only the first time per author on this device: the flag key is
     * the author's hino plus "viptool", so author "abc" uses "abcviptool". Sex "1" or "男" picks
     * the male image, any other value the female one.
     */
    public boolean invalidateVipTool(final BroadcastInfo item) {
        if (item.getAntiTreadTool() != null) {
            String key = (item.getHino() + "viptool");
            if (!SPUtil.getInstance().getBoolPreferences(key, false)) {
                if (TextUtils.equals(item.getUserinfo().getSex(), "1") || TextUtils.equals(item.getUserinfo().getSex(), "男")) {
                    new CommonDialog(this).setImageResource(R.drawable.ic_tread_male_big).show();
                } else {
                    new CommonDialog(this).setImageResource(R.drawable.ic_tread_female_big).show();
                }
                SPUtil.getInstance().setBoolPreferences(key, true);
            }
            return true;
        }
        return false;
    }

    final void playPraiseTread(boolean bPraise) {
        // The praise or tread flag on info is set before the server answers; postPraiseOrTread's
        // error path clears it again.
        if (bPraise)
            info.setPraise("1");
        else
            info.setTread("1");

        // Only broadcast types "3" and "4" lay out photos, and only those photo layouts supply
        // bgLike and ivLike for the overlay animation; other types keep just the flag change.
        boolean haveImage = TextUtils.equals(info.getType(), "3") || TextUtils.equals(info.getType(), "4");
        if (!haveImage) {
            return;
        }
        AnimatorSet animatorSet = PraiseTreadAnimator.getPraiseTreadAnimator(bgLike, ivLike, bPraise);
        // The animator factory may return null, in which case there is no animation and the
        // overlay views keep their state.
        if (animatorSet == null) return;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the overlay views once the animation ends, so they do not cover the photos
                // afterwards.
                bgLike.setVisibility(View.GONE);
                ivLike.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        //刷新打赏信息
        if (msg.what == GiftDialog.MSG_TIP_SUCCESS) {
            updateTipsInfo();
        }
    }

    /**
     * Applies a tip locally without another request. Example with tipPoint 5: the total goes from
     * "20" to "25", and a current user already listed with "10" goes to "15" and the list is
     * re-sorted. A new tipper is appended without sorting and the tipper count rises by 1. An
     * empty list gets this user alone, with count "1" and total "5". Both action rows and the tips
     * view are refreshed and the update is posted to the opening list. The list must not be null
     * and the numbers must parse as integers.
     */
    private void updateTipsInfo() {
        List<BroadcastInfo.TipUser> tipUsers = info.getTipusers();
        // Reads the current user's avatar from the local database for the new tip entry.
        Bundle userInfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        BroadcastInfo.TipUser tipUser = new BroadcastInfo.TipUser().setHead(userInfo.getString("inithead"))
                .setHino(Api.getInstance().getUserName())
                .setNum(String.valueOf(tipPoint));
        if (!tipUsers.isEmpty()) {
            info.setTotaltipnum(String.valueOf(Integer.parseInt(info.getTotaltipnum()) + tipPoint));
            boolean changed = false;
            for (int i = 0; i < tipUsers.size(); i++) {
                if (tipUsers.get(i).getHino().equals(Api.getInstance().getUserName())) {
                    tipUsers.get(i).setNum((Integer.parseInt(tipUsers.get(i).getNum()) + tipPoint) + "");
                    Collections.sort(tipUsers, comparator);
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                tipUsers.add(tipUser);
                info.setTotaltipuser(String.valueOf(Integer.parseInt(info.getTotaltipuser()) + 1));
                info.setTipusers(tipUsers);
            }
        } else {
            tipUsers.add(tipUser);
            info.setTotaltipuser("1");
            info.setTotaltipnum(String.valueOf(tipPoint));
            info.setTipusers(tipUsers);
        }
        action1.setData(info, position, true);
        action2.setData(info, position, true);
        tipsLayout.setTips(info, 0);
        updateBroadcastInfo(info);
    }

    /**
     * Sorts tippers in descending order of their parsed amount, so "15" comes before "10".
     */
    Comparator<BroadcastInfo.TipUser> comparator = new Comparator<BroadcastInfo.TipUser>() {
        @Override
        public int compare(BroadcastInfo.TipUser lhs, BroadcastInfo.TipUser rhs) {
            return Integer.parseInt(rhs.getNum()) - Integer.parseInt(lhs.getNum());
        }
    };
    private BroadcastTipsLayout.OnTipLayoutClickListener onTipLayoutClickListener;
    private CommentAdapter.OnElementClickListener mElementClickListener;
    private BroadcastActionLayout.OnChildClickListener mActionListener;
    private CihiVideoView mVideoView = null;
    private BroadCastController mBroadCastController;

    /**
     * The parcel copy is drawn immediately, then the detail and the first comment page (empty date
     * cursor) are requested in parallel. Both requests go out whether or not a parcel was passed.
     */
    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new BroadcastAnimator());
        commentAdapter = new CommentAdapter(this);
        mRecyclerView.setAdapter(commentAdapter);
        initChatInputArea();
        if (info != null) {
            showBroadcastDetail(info);
            notifyListViewTop(info);
        }
        postBroadcastDetail(aid);
        postComments(aid, mLastCommentDate);
    }

    /**
     * Always records the broadcast itself as the default target in mInitReplyParams. For from "5"
     * it switches to reply mode and keeps the target taken from the intent, showing it with
     * setSayTo. For "4" and every other value it points dest, tid and targetusername at the
     * broadcast and restores the input box display. When userinfo is missing the stored name is
     * null.
     */
    private void notifyListViewTop(BroadcastInfo info) {
        mInitReplyParams.put("targetid", info.getAid());
        mInitReplyParams.put("targetuser", info.getHino());
        BroadcastInfo.Userinfo userinfo = info.getUserinfo();
        String nickname = userinfo != null ? RemarksUtil.getRemarkName(info.getHino(), userinfo.getNickname()) : null;
        mInitReplyParams.put("targetusername", nickname);

        switch (from) {
            case "4":
                commentType = CommentType.comment;
                targetusername = (String) mInitReplyParams.get("targetusername");
                dest = (String) mInitReplyParams.get("targetuser");
                tid = (String) mInitReplyParams.get("targetid");
                mInputBox.restoreDisplay(mInitReplyParams);
                break;
            case "5":
                commentType = CommentType.reply;
                mInputBox.setSayTo(targetusername);
                break;
            default:
                commentType = CommentType.comment;
                targetusername = (String) mInitReplyParams.get("targetusername");
                dest = (String) mInitReplyParams.get("targetuser");
                tid = (String) mInitReplyParams.get("targetid");
                mInputBox.restoreDisplay(mInitReplyParams);
                break;
        }
    }

    Map<String, Object> mInitReplyParams;

    /**
     * Also called again from postBroadcastDetail when no target was known, which replaces the
     * listener set here. Each send path below checks, in order: VIP status where required,
     * network, tourist login, then the reported flag.
     */
    private void initChatInputArea() {
        mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
        mInputBox.setRootParent(rootParent);
        mInputBox.setListener(new RemindInputClickEvent() {
            @Override
            public void onFinishedRecord(boolean isCancel, String encodedAudio, int duration) {
                commentAdapter.setIsRecording(false);
                if (isCancel) return;
                // Only a duration above 1 is uploaded, decoded from Base64; 1 or less only shows
                // the too-short toast. audioUploadListener turns the finished upload into a
                // comment.
                if (duration > 1) {
                    AudioUploadTask task = new AudioUploadTask(duration, 3, Base64.decode(encodedAudio, Base64.DEFAULT));
                    task.setOnUploadListener(audioUploadListener);
                    task.execute();
                } else {
                    ToastUtil.show(R.string.replyshort);
                }
            }

            @Override
            public void onBeginRecord() {
                commentAdapter.setIsRecording(true);
            }

            @Override
            public void onExtraFaceClick(String mSelectedFaces, String mSelectedFaceNames, String mSelectedFaceLengths, String mSelectedFaceUrls, String mSelectedFacePayTypes) {
                if (!BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                    new CihiAlertDialog(BroadcastDetailActivity.this, new CihiAlertDialog.DialogListener() {
                        @Override
                        public void onOk() {
                            if (CommonUtils.isFastDoubleClick()) {
                                return;
                            }
                            Intent intent = new Intent(BroadcastDetailActivity.this, VipCenterActivity.class);
                            UIhelper.startAcitvity(BroadcastDetailActivity.this, intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "会员特权", "此表情的使用为会员专享特权，只有会员才能使用，快快成为会员吧", "放弃使用", "成为会员").show();
                    return;
                }
                if (NetUtil.getAPNType(BroadcastDetailActivity.this) == NetUtil.NET_NONE) {
                    ToastUtil.show(R.string.unnormalnet);
                } else {
                    if ((UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST)) {
                        mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                        UserLoginMode.getInstance().toLogin(BroadcastDetailActivity.this);
                    } else {
                        if (!isreport) {
                            //gif表情同样调用发评论接口
                            comment_url = mSelectedFaceUrls;
                            content = "";
                            comment_duration = "";
                            content_type = "3";

                            // Send map shape shared by all paths: target user, target id, reply or
                            // comment type from the static commentType, then content type, text,
                            // duration and URL.
                            Map<String, String> map = new HashMap<>();
                            map.put("dest", dest);
                            map.put("tid", tid);
                            switch (commentType) {
                                case reply:
                                    map.put("type", "1");
                                    break;
                                case comment:
                                    map.put("type", "0");
                                    break;
                            }
                            map.put("url", comment_url);
                            map.put("contenttype", content_type);
                            map.put("content", content);
                            map.put("duration", comment_duration);
                            cihiDialog.showCihiDialog(BroadcastDetailActivity.this);
                            postAddComments(map);
                            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                        }
                    }
                }
            }

            @Override
            public void onSendButtonClick(String content) {
                if (NetUtil.getAPNType(BroadcastDetailActivity.this) == NetUtil.NET_NONE) {
                    ToastUtil.show(R.string.unnormalnet);
                } else {
                    if ((UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST)) {
                        mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                        UserLoginMode.getInstance().toLogin(BroadcastDetailActivity.this);
                    } else {
                        if (!isreport) {
                            comment_url = "";
                            // The field keeps the text as typed, while only the map receives the
                            // FaceConvertUtil-converted text; the local echo built later therefore
                            // shows the unconverted text.
                            BroadcastDetailActivity.this.content = content;
                            comment_duration = "";
                            content_type = "0";
                            Map<String, String> map = new HashMap<>();
                            map.put("dest", dest);
                            map.put("tid", tid);
                            switch (commentType) {
                                case reply:
                                    map.put("type", "1");
                                    break;
                                case comment:
                                    map.put("type", "0");
                                    break;
                            }
                            map.put("contenttype", content_type);
                            content = FaceConvertUtil.replaceEmoji2Str(content);
                            map.put("content", content);
                            map.put("duration", comment_duration);
                            map.put("url", comment_url);
                            cihiDialog.showCihiDialog(BroadcastDetailActivity.this);
                            postAddComments(map);
                            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                        }
                    }
                }
            }

            @Override
            public void onCameraClick() {
                if (!BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                    new CihiAlertDialog(BroadcastDetailActivity.this, new CihiAlertDialog.DialogListener() {
                        @Override
                        public void onOk() {
                            if (CommonUtils.isFastDoubleClick()) {
                                return;
                            }
                            Intent intent = new Intent(BroadcastDetailActivity.this, VipCenterActivity.class);
                            UIhelper.startAcitvity(BroadcastDetailActivity.this, intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "会员特权", "评论使用图片为会员专享特权，只有会员才能使用，快快成为会员吧", "放弃使用", "成为会员").show();
                } else {
                    if (NetUtil.getAPNType(BroadcastDetailActivity.this) == NetUtil.NET_NONE) {
                        ToastUtil.show(R.string.unnormalnet);
                    } else {
                        if ((UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST)) {
                            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                            UserLoginMode.getInstance().toLogin(BroadcastDetailActivity.this);
                        } else {
                            if (!isreport) {
                                BroadcastDetailActivityPermissionsDispatcher.doCameraWithPermissionCheck(BroadcastDetailActivity.this);

                            }
                        }
                    }
                }
            }

            @Override
            public void onAlbumClick(List<String> selectedPhoto) {
                if (!BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                    new CihiAlertDialog(BroadcastDetailActivity.this, new CihiAlertDialog.DialogListener() {
                        @Override
                        public void onOk() {
                            if (CommonUtils.isFastDoubleClick()) {
                                return;
                            }
                            Intent intent = new Intent(BroadcastDetailActivity.this, VipCenterActivity.class);
                            UIhelper.startAcitvity(BroadcastDetailActivity.this, intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "会员特权", "评论使用图片为会员专享特权，只有会员才能使用，快快成为会员吧", "放弃使用", "成为会员").show();
                    return;
                }
                if (NetUtil.getAPNType(BroadcastDetailActivity.this) == NetUtil.NET_NONE) {
                    ToastUtil.show(R.string.unnormalnet);
                } else {
                    if ((UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST)) {
                        mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                        UserLoginMode.getInstance().toLogin(BroadcastDetailActivity.this);
                    } else {
                        if (!isreport) {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                if (PhoneInfoUtil.spaceAllowTakePicture()) {
                                    // The album opens only when no photos are already held in
                                    // ChoosedBitmap.filePaths. Mode 5 picks one photo and returns
                                    // with request code 10.
                                    if (ChoosedBitmap.filePaths.size() < 1) {
                                        goAlbumIntent(5, selectedPhoto);
                                    }
                                } else {
                                    ToastUtil.showToast(BroadcastDetailActivity.this, null, R.string.spacedeficiency);
                                }
                            } else {
                                ToastUtil.showToast(BroadcastDetailActivity.this, null, R.string.nosdcard);
                            }
                        }
                    }
                }
            }

            @Override
            public void onImageSelected(List<String> selectedPhotos) {
                if (!BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                    new CihiAlertDialog(BroadcastDetailActivity.this, new CihiAlertDialog.DialogListener() {
                        @Override
                        public void onOk() {
                            if (CommonUtils.isFastDoubleClick()) {
                                return;
                            }
                            Intent intent = new Intent(BroadcastDetailActivity.this, VipCenterActivity.class);
                            UIhelper.startAcitvity(BroadcastDetailActivity.this, intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "会员特权", "评论使用图片为会员专享特权，只有会员才能使用，快快成为会员吧", "放弃使用", "成为会员").show();
                } else {
                    if (NetUtil.getAPNType(BroadcastDetailActivity.this) == NetUtil.NET_NONE) {
                        ToastUtil.show(R.string.unnormalnet);
                    } else {
                        if ((UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST)) {
                            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                            UserLoginMode.getInstance().toLogin(BroadcastDetailActivity.this);
                        } else {
                            if (!isreport && !ArrayUtils.isEmpty(selectedPhotos)) {
                                String photoPath = selectedPhotos.get(0);
                                if (StringUtil.isEmpty(photoPath)) {
                                    ToastUtil.show("图片异常，请重新选择");
                                } else {
                                    try {
                                        mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                                        // The long dialog stays up during the upload;
                                        // OnImageUploadListenerImp then calls postAddComments,
                                        // which dismisses it, or dismisses it itself on failure.
                                        cihiDialog.showLongDialog(BroadcastDetailActivity.this);
                                        task = new ImageUploader();
                                        task.setOnUploadListener(new OnImageUploadListenerImp());
                                        Bundle options = new Bundle();
                                        options.putBoolean("withoutext", true);
                                        // The upload goes under "develop/" plus the user name,
                                        // with the "withoutext" option set and a timeout argument
                                        // of 60 * 1000 = 60000.
                                        task.uploadAppeal(VersionControl.getInstance().getUriFromFile(new File(photoPath), false),
                                                "develop/" + Api.getInstance().getUserName(), options, 60 * 1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onAudioClick() {
                // Recording requires RECORD_AUDIO; the dispatcher calls doAudio once granted.
                BroadcastDetailActivityPermissionsDispatcher.doAudioWithPermissionCheck(BroadcastDetailActivity.this);

            }

            @Override
            public void onImageClick() {
                if (mInputBox != null) {
                    mInputBox.doImage();
                }
            }
        });
    }

    /**
     * The choose mode travels under the "voiceText" key and the selection under "urls"; the cast
     * means selectedPhoto must be an ArrayList or null. The single picked path returns as request
     * code 10.
     */
    private void goAlbumIntent(int chooseMode, List<String> selectedPhoto) {
        Intent intent = new Intent(this, ImageChooserActivity.class);
        intent.putExtra("voiceText", chooseMode);
        intent.putStringArrayListExtra("urls", (ArrayList<String>) selectedPhoto);
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * Sends aid and type 1 for praise or 0 for tread. Only a reply with "type" equal to "0" counts
     * as success; anything else leaves the optimistic local state as it is. On success a praise
     * puts the current user at the head of praiseInfos and adds 1 to its count, and both praise
     * and tread post the updated item.
     */
    final void postPraiseOrTread(final BroadcastInfo item, final boolean isPraise) {
        if (item == null) return;

        try {
            // 博文点赞踩
            final String url = "https://api.sample.example/mobile/appeal1_5_7/praise/" + Api.getInstance().getUserName();
            JSONObject params = new JSONObject();

            params.put("aid", item.getAid());
            params.put("type", isPraise ? 1 : 0);
            CihiVolleyUtil.doPost(url, params, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    String type = response.optString("type");
                    boolean success = TextUtils.equals(type, "0");
                    if (success) {//点赞或踩成功
                        if (isPraise) {//点赞
                            // With no liker list yet, a new one is created holding only the
                            // current user with count "1"; otherwise the count is parsed and
                            // raised, "4" becoming "5".
                            PraiseInfo tmp = praiseInfos;
                            if (tmp != null) {
                                PraiseInfo.Item tmpItem = getPraiseItem();
                                tmp.setCount(Integer.parseInt(tmp.getCount()) + 1 + "");
                                tmp.getItem().add(0, tmpItem);
                            } else {
                                tmp = new PraiseInfo();
                                PraiseInfo.Item tmpItem = getPraiseItem();
                                tmp.setCount("1");
                                ArrayList<PraiseInfo.Item> data = new ArrayList<>();
                                data.add(tmpItem);
                                tmp.setItem(data);
                            }
                            setPraiseInfo(tmp);
                        }
                        updateBroadcastInfo(item);
                    }
                }

                @Override
                public void onError(int code, String err) {
                    super.onError(code, err);
                    ToastUtil.show(err);
                    //点赞失败，因为乐观点赞，则还原点赞UI
                    if (isPraise) {
                        // Error undo: subtracts one from the praise or tread count and clears the
                        // flag, for example "8" becoming "7", then posts the corrected item so the
                        // opening list matches.
                        int oldCount = Integer.parseInt(item.getPraisenum());
                        item.setPraisenum(oldCount - 1 + "");
                        item.setPraise("0");
                    } else {
                        int oldCount = Integer.parseInt(item.getTreadnum());
                        item.setTreadnum(oldCount - 1 + "");
                        item.setTread("0");
                    }
                    updateBroadcastInfo(item);
                }

                @Override
                public void onFailure(int code, String err) {
                    super.onFailure(code, err);
                    // A transport failure runs the same undo, with an empty message for the toast.
                    onError(code, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPraiseInfo(PraiseInfo praiseInfos) {
        this.praiseInfos = praiseInfos;
    }

    /**
     * Builds the current user's liker entry from the cached profile row; the nickname comes from
     * the "username" key and the time is now.
     */
    @NonNull
    private PraiseInfo.Item getPraiseItem() {
        if (mCurrentUserData == null) {
            mCurrentUserData = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        }
        PraiseInfo.Item tmpItem = new PraiseInfo.Item();
        tmpItem.setAge(mCurrentUserData.getString("age"));
        tmpItem.setCareer(mCurrentUserData.getString("career"));
        tmpItem.setCity(mCurrentUserData.getString("city"));
        tmpItem.setHead(mCurrentUserData.getString("inithead"));
        tmpItem.setHino(mCurrentUserData.getString("hino"));
        tmpItem.setNickname(mCurrentUserData.getString("username"));
        tmpItem.setProvince(mCurrentUserData.getString("province"));
        tmpItem.setSex(mCurrentUserData.getString("sex"));
        tmpItem.setTime(DateUtil.getDate());
        return tmpItem;
    }

    /**
     * Fetches one comment page after the given date cursor. A page whose size is not a multiple of
     * 10 ends paging: 7 items set currentPage to 7 and hasMore to false. A full page of 10 sets
     * currentPage to 0 and moves the cursor to the 10th comment's date. An empty or null list also
     * ends paging. Every outcome clears isLoading and hides the loading view.
     */
    private void postComments(String aid, String date) {
        try {
            final String url = "https://api.sample.example/mobile/appeal1_5_7/comments/" + Api.getInstance().getUserName();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("aid", aid);
            jsonObject.put("date", date);

            CihiVolleyUtil.doPost(url, jsonObject, new GsonRequestCallback<CommentInfoWrap>(CommentInfoWrap.class) {

                @Override
                public void onSuccess(CommentInfoWrap result) {
                    super.onSuccess(result);
                    List<CommentInfo> data = result.getItem();
                    if (!ArrayUtils.isEmpty(data)) {
                        currentPage = data.size() % 10;
                        CommentInfo lastComment = data.get(data.size() - 1);
                        mLastCommentDate = lastComment.getDate();
                        commentAdapter.addCommentsData(data);
                        if (data.size() % 10 != 0) {
                            noMoreComment();
                        }
                    } else {
                        noMoreComment();
                    }
                    isLoading = false;
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String err) {
                    super.onError(code, err);
                    isLoading = false;
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int code, String err) {
                    super.onFailure(code, err);
                    onError(code, err);
                    isLoading = false;
                    loadingView.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void noMoreComment() {
        hasMore = false;
    }

    /**
     * Gson target for the comments reply, whose JSON holds the list under "item".
     */
    private class CommentInfoWrap {
        private List<CommentInfo> item;

        public List<CommentInfo> getItem() {
            return item;
        }

        public CommentInfoWrap setItem(List<CommentInfo> item) {
            this.item = item;
            return this;
        }
    }

    /**
     * Stops Speex playback first if it is playing this very broadcast's audio. Success is judged
     * only by a non-empty "aid" in the reply, which then runs theBroadcastDeleted.
     */
    final void postDeleteBroadcast(final String aid, final int position) {
        if (SpeexPlayer.getInstance().getId() != null && SpeexPlayer.getInstance().getId().equals(aid)
                && SpeexPlayer.getInstance().isPlaying()) {
            SpeexPlayer.getInstance().stop();
        }

        try {
            final String url = "https://api.sample.example/mobile/appeal1_5_7/delete/" + Api.getInstance().getUserName();
            JSONObject params = new JSONObject();

            params.put("aid", aid);
            CihiVolleyUtil.doPost(url, params, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    String tmpAid = response.optString("aid");
                    if (!TextUtils.isEmpty(tmpAid)) {
                        theBroadcastDeleted();
                    }
                }

                @Override
                public void onError(int code, String err) {
                    super.onError(code, err);
                    ToastUtil.show(err);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the changed broadcast with its list index and source code so the opening list can
     * replace its row; pages opened without a position post nothing.
     */
    private void updateBroadcastInfo(BroadcastInfo data) {
        if (position >= 0) {
            UpdateBroadcastInfoEvent updateBroadcastInfoEvent = new UpdateBroadcastInfoEvent().setInfo(data).setPosition(position).setFrom(from);
            EventBus.getDefault().post(updateBroadcastInfoEvent);
        }
    }

    /**
     * Every render first posts the update event, then decides ownership by comparing the author's
     * hino with the logged-in user. A reported broadcast shows a toast, blocks sending and closes
     * after 2000 ms instead of being drawn.
     */
    private void showBroadcastDetail(BroadcastInfo info) {
        if (info == null) {
            return;
        }
        updateBroadcastInfo(info);
        isSelf = TextUtils.equals(info.getHino(), Api.getInstance().getUserName());
        if (TextUtils.equals(info.getIsreport(), "1")) {
            ToastUtil.show(R.string.untilreport);
            isreport = true;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        } else {
            initBroadcastInfo(info);
        }
    }


    /**
     * Draws every part of the broadcast from its type code. Types "1" and "4" show the audio bar;
     * "3" and "4" use the photo layouts and "5" the video layout. A missing userinfo skips the
     * whole render.
     */
    private void initBroadcastInfo(BroadcastInfo info) {
        if (info == null || info.getUserinfo() == null) return;

        String broadcastType = info.getType();
        String supertype = info.getSupertype();
        boolean isText = false;

        topBar.setName(RemarksUtil.getRemarkName(info.getHino(), info.getUserinfo().getNickname()));
        topBar.setAvatar(info.getUserinfo().getHead());

        tipsLayout.setTips(info, 0);

        // For audio types the appealcontent value is handed to the sound bar as its source, which
        // is why text is then shown only for a topic post (supertype "1" with both topic and topic
        // id set); other types show text whenever appealcontent is non-empty.
        boolean isAudio = TextUtils.equals("1", broadcastType) || TextUtils.equals("4", broadcastType);
        if (isAudio) {
            soundSeekBar.setVisibility(View.VISIBLE);
            soundSeekBar.setVoiceIdType(info.getAid(), info.getAppealcontent(), SoundButton.IdType.appeal);
            soundSeekBar.setTime(info.getDuration());
        } else {
            soundSeekBar.setVisibility(View.GONE);
        }

        if (isAudio) {
            String topic = info.getTopic();
            String topicId = info.getTopicid();
            isText = TextUtils.equals(supertype, "1") && !TextUtils.isEmpty(topic) && !TextUtils.isEmpty(topicId);
        } else {
            isText = !TextUtils.isEmpty(info.getAppealcontent());
        }
        if (!isText) {
            textLayout.setVisibility(View.GONE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
            textLayout.setIsCollapsed(false);
            textLayout.setData(info);
            textLayout.setOnLinkClickListener((layout, view) -> mElementClickListener.onBroadcastItemClick(view, info));
        }
        action1.setData(info, position, true);
        action2.setData(info, position, true);
        action2.setOnChildClickListener(mActionListener);

        // A broadcast with no praises and no comments uses the background with the rounded bottom,
        // since nothing is listed below the row.
        if (TextUtils.equals(info.getPraisenum(), "0") && TextUtils.equals(info.getCommentnum(), "0")) {
            action2.setBackgroundResource(R.drawable.bg_white_f3_bottom2_selector);
        } else {
            action2.setBackgroundResource(R.drawable.bg_white_f3_selector);
        }

        List<BroadcastInfo.Viptool> viptools = info.getViptool();
        if (!ArrayUtils.isEmpty(viptools)) {
            for (BroadcastInfo.Viptool viptool : viptools) {
                String type = viptool.getType();
                // The viptool list is copied onto info here: type "1" is the anti-tread privilege
                // checked by invalidateVipTool, type "2" the background privilege.
                if (TextUtils.equals(type, "1")) {//反踩特权
                    info.setAntiTreadTool(viptool);
                    action2.setAntiTreadViptool(info, viptool);
                } else if (TextUtils.equals(type, "2")) {//背景特权
                    info.setBroadcastBgTool(viptool);
                }
            }
        }

        List<String> photos = info.getUrls();
        int type = -1;
        switch (broadcastType) {
            case "3":
                type = 0;
                break;
            case "4":
                type = 1;
                break;
            case "5":
                type = 2;
                break;
        }

        switch (type) {
            case 0:
            case 1:
                if (!ArrayUtils.isEmpty(photos)) {
                    int size = photos.size();
                    // The stub is looked up by name from the photo count, so 3 photos use
                    // viewStub3. An inflated ViewStub is removed from the tree, so a later render,
                    // for example after the detail reply, finds null and falls back to
                    // R.id.layoutPhoto and its ComplexPhotosLayout.
                    ViewStub viewStub = (ViewStub) findViewById(getResources().getIdentifier("viewStub" + size, "id", getPackageName()));
                    View photoView = null;
                    if (viewStub != null) {
                        photoView = viewStub.inflate();
                        ivLike = (ImageView) photoView.findViewById(R.id.ivLike);
                        bgLike = photoView.findViewById(R.id.vBgLike);
                    } else {
                        photoView = findViewById(R.id.layoutPhoto);
                        ComplexPhotosLayout complexPhotosLayout = (ComplexPhotosLayout) photoView.findViewById(R.id.complexPhotos);
                        complexPhotosLayout.setPhotos(photos);
                    }

                    if (photoView != null) {
                        bgLike = photoView.findViewById(R.id.vBgLike);
                        ivLike = (ImageView) photoView.findViewById(R.id.ivLike);
                        bindPhotosView(photos, findPhotoViews(photoView, size));
                    }
                }
                break;
            case 2:
                // A video broadcast must list exactly two URLs: the cover image first, then the
                // video; any other count leaves the video area empty.
                if (!ArrayUtils.isEmpty(photos) && photos.size() == 2) {
                    final String photoPath = photos.get(0);
                    final String videoPath = photos.get(1);
                    ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubVideo);
                    View photoView = null;
                    if (viewStub != null) {
                        photoView = viewStub.inflate();
                    } else {
                        photoView = findViewById(R.id.layoutPhoto);
                    }
                    if (photoView != null) {
                        mVideoCover = (SimpleDraweeView) photoView.findViewById(R.id.videoPhoto);
                        mVideoView = (CihiVideoView) photoView.findViewById(R.id.cihiVideo);
                        mBtnPlay = (ImageView) photoView.findViewById(R.id.btnPlay);
                        String state = info.getSendState();
                        int SendState = -1;
                        // Send state "0", "1" or "2" picks how the cover is sized; any other value
                        // leaves SendState at -1 and the cover unset.
                        switch (state) {
                            case "0":
                                SendState = 0;
                                break;
                            case "1":
                                SendState = 1;
                                break;
                            case "2":
                                SendState = 2;
                        }
                        switch (SendState) {
                            case 0:
                                // The cover height is scaled from two numbers read from the path
                                // after splitting on "_" (indexes 2 and 3 as width and height) to
                                // the screen width less 12dp. With a 1044-pixel usable width,
                                // width 600 and height 800 give 1044 * 800 / 600 = 1392 pixels;
                                // other covers get a fixed 275dp.
                                if (photoPath.contains("hailiao600")) {
                                    String[] pathParts = photoPath.split("_");
                                    int width = Integer.parseInt(pathParts[2]);
                                    int height = Integer.parseInt(pathParts[3]);
                                    mVideoCover.setMinimumHeight((DisplayUtil.getWidth() - DisplayUtil.dip2px(12)) * height / width);
                                } else {
                                    mVideoCover.setMinimumHeight(DisplayUtil.dip2px(275));
                                }
                                mVideoCover.setImageURI(photoPath);
                                break;
                            case 1:
                            case 2:
                                mVideoCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (SPUtil.getInstance().getAppealParams().getVideoThumbnail() != null) {
                                    // The thumbnail bytes come from the saved appeal parameters;
                                    // the cover's minimum height keeps the bitmap's aspect ratio
                                    // against the cover's measured width.
                                    Bitmap bitmap = BitmapUtil.byteToBitmap(SPUtil.getInstance().getAppealParams().getVideoThumbnail());
                                    // For local send states the cover is rebuilt from the stored
                                    // thumbnail bytes and shown as the cover's placeholder image.
                                    mVideoCover.setMinimumHeight(mVideoCover.getMeasuredWidth() * bitmap.getHeight() / bitmap.getWidth());
                                    mVideoCover.getHierarchy().setPlaceholderImage(new BitmapDrawable(getResources(), bitmap), ScalingUtils.ScaleType.CENTER_CROP);
                                }
                                break;
                        }


                        // Opens the full video page with the cover's on-screen rectangle (left,
                        // top, right, bottom, then height) and its width-to-height ratio for the
                        // enter transition; animations are turned off, and the return comes back
                        // as VIEW_VIDEO.
                        mVideoCover.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClickNonRapid(View view) {
                                if (!StringUtil.isEmpty(videoPath)) {
                                    SimpleDraweeView temp = (SimpleDraweeView) view.findViewById(R.id.videoPhoto);
                                    Rect rect = new Rect();
                                    temp.getGlobalVisibleRect(rect);

                                    int[] global_rect = new int[5];
                                    global_rect[0] = rect.left;
                                    global_rect[1] = rect.top;
                                    global_rect[2] = rect.right;
                                    global_rect[3] = rect.bottom;
                                    global_rect[4] = temp.getHeight();
                                    float width = temp.getWidth();
                                    float height = temp.getHeight();
                                    float ratio = width / height;
                                    Intent intent = new Intent(BroadcastDetailActivity.this.getApplication(), BroadcastVideoDetailsActivity.class);
                                    intent.putExtra("global_rect", global_rect);
                                    intent.putExtra("ratio", ratio);
                                    intent.putExtra("video_url", videoPath);
                                    intent.putExtra("image_url", photoPath);
                                    startActivityForResult(intent, Constants.Request.VIEW_VIDEO);

                                    overridePendingTransition(0, 0);
                                }
                            }
                        });
                        // Posted so it runs after layout, when the cover has real dimensions; the
                        // video view is then sized to match the cover exactly.
                        mVideoView.post(() -> {
                            final ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                            layoutParams.width = mVideoCover.getWidth();
                            layoutParams.height = mVideoCover.getHeight();
                            mVideoView.setLayoutParams(layoutParams);
                        });
                        if (!TextUtils.isEmpty(videoPath)) {
                            mBroadCastController = new BroadCastController(this);
                            mVideoView.setScreenScale(5);
                            PlayerConfig playerConfig = new PlayerConfig.Builder()
                                    .enableCache()//边播边存
                                    .setLooping()//循环播放
                                    .build();
                            mVideoView.setPlayerConfig(playerConfig);
                            mVideoView.setUrl(videoPath);  //设置视频播放地址
                            mVideoView.setTitle("");//设置视频标题
                            mVideoView.setVideoController(mBroadCastController);  //设置视频控制器
                            // Playback starts muted and loops with caching on, as the player
                            // config above sets.
                            mVideoView.setVideoMute(true);
                            // Wifi is the only network where playback starts on its own.
                            if (NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {//判断网络状态，wifi自动下播放视频
                                Log.d("kiwi","NET_WIFI");
                                if (mVideoView!=null && !mVideoView.isPlaying()) {
                                    mVideoView.setVideoMute(true);
                                    // A non-zero saved position means playback was handed over
                                    // from the full video page, so a one-off seek to that position
                                    // is attached for when the player reaches the prepared state.
                                    if (GlobalVariable.currentPosition != 0) {
                                        mVideoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
                                            @Override
                                            public void onPlayerStateChanged(int playerState) {

                                            }

                                            @Override
                                            public void onPlayStateChanged(int playState) {
                                                if (playState == IjkVideoView.STATE_PREPARED) {
                                                    if (GlobalVariable.currentPosition != 0) {
                                                        mVideoView.seekTo(GlobalVariable.currentPosition);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    mVideoView.start();
                                    Log.d("kiwi","start");
                                }
                            }
                            // Tapping the playing video saves a screenshot and the current
                            // position in GlobalVariable for BroadcastVideoDetailsActivity, then
                            // opens it; unlike the cover tap, no "image_url" is sent.
                            mBroadCastController.setOnVideoClickListener(() -> {
                                Bitmap screenShot = mVideoView.doScreenShot();
                                long currentPosition = mVideoView.getCurrentPosition();
                                GlobalVariable.mVideoBitmap = screenShot;
                                GlobalVariable.currentPosition = currentPosition;
                                Rect rect = new Rect();
                                mVideoCover.getGlobalVisibleRect(rect);

                                int[] global_rect = new int[5];
                                global_rect[0] = rect.left;
                                global_rect[1] = rect.top;
                                global_rect[2] = rect.right;
                                global_rect[3] = rect.bottom;
                                global_rect[4] = mVideoCover.getHeight();
                                float width = mVideoCover.getWidth();
                                float height = mVideoCover.getHeight();
                                float ratio = width / height;
                                Intent intent = new Intent(BroadcastDetailActivity.this, BroadcastVideoDetailsActivity.class);
                                intent.putExtra("global_rect", global_rect);
                                intent.putExtra("ratio", ratio);
                                intent.putExtra("video_url", videoPath);
                                startActivityForResult(intent, Constants.Request.VIEW_VIDEO);

                                overridePendingTransition(0, 0);
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Looks up ivPhoto1 to ivPhotoN by resource name, so 3 photos use ivPhoto1 to ivPhoto3. A
     * missing id resolves to 0 and puts null in the list.
     */
    private List<SimpleDraweeView> findPhotoViews(View rootView, int size) {
        List<SimpleDraweeView> photos = new ArrayList<>(size * 2);
        for (int i = 0; i < size; i++) {
            SimpleDraweeView photoView = (SimpleDraweeView) rootView.findViewById(getResources().getIdentifier("ivPhoto" + (i + 1), "id", getPackageName()));
            photos.add(photoView);
        }
        return photos;
    }

    /***
     * 内容区图片布局处理
     */
    private void bindPhotosView(final List<String> photos, List<SimpleDraweeView> photoViews) {
        final int actualSize = photos.size();
        for (int i = 0; i < actualSize; i++) {
            final String url = photos.get(i);
            final SimpleDraweeView view = photoViews.get(i);

            String finalUrl = photos.size() < 3 ? PhotoThumbUtil.getUrlByThumbnail(url, PhotoThumbUtil.PhotoThumb.BIGW)
                    : PhotoThumbUtil.getUrlByThumbnail(url, PhotoThumbUtil.PhotoThumb.SMALLW);
            try {
                ImageRequest request =
                        ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(finalUrl))
                                .build();
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {


                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (imageInfo == null) {
                            return;
                        }
                        PointF pointF = new PointF(0, 0);
                        float w = imageInfo.getWidth();
                        float h = imageInfo.getHeight();
                        // Long images (height/width over 1.5, e.g. 400x900 gives 2.25) are cropped
                        // around y 0.35, wide ones around x 0.35, and the rest around the top-left
                        // corner.
                        if (h / w > 1.5f) {//长图
                            pointF = new PointF(0, 0.35f);
                        } else if (w / h > 1.5f) {//宽图
                             pointF = new PointF(0.35f, 0);
                        }
                        GenericDraweeHierarchy hierarchy = view.getHierarchy();
                        hierarchy.setActualImageFocusPoint(pointF);
                    }
                };
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(view.getController());
                // The focus point is set only for 3 or 5 photos except the first, and for every
                // photo when there are 4 or 6; all other photo views never get the focus-point
                // listener.
                if (actualSize == 3 && i != 0 ||
                        actualSize == 4 ||
                        actualSize == 5 && i != 0 ||
                        actualSize == 6) {
                    controllerBuilder.setControllerListener(listener);
                }
                DraweeController controller = controllerBuilder.build();
                view.setController(controller);

            } catch (Exception e) {
                e.printStackTrace();
            }
            final int finalIndex = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNonRapid(View v) {

                    // The pager receives the tapped view's size so its opening transition can grow
                    // from the thumbnail.
                    if (mInputBox != null && mInputBox.getCurrentState() != RemindInputState.STATE_ALL_HIDE) {
                        mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                    } else {
                        Transformer.SizeF original = TransformUtil.getSizeF(v, true);
                        Intent intent = ImagePagerActivity.createIntent(BroadcastDetailActivity.this,
                                new ImageDetailParams()
                                        .setUrl(url)
                                        .setImageFromType("1")
                                        .setImageIndex(finalIndex)
                                        .setUrls(photos)
                                        .setSizeF(original)
                        );
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                }


            });
        }
    }

    private void postBroadcastDetail(final String aid) {
        final String url = "https://api.sample.example/mobile/appeal1_5_8/detail/" + Api.getInstance().getUserName();
        // Location is started, read for the two coordinates and stopped again right after the
        // request is queued, so the coordinates are whatever LocationUtil already held.
        LocationUtil.getCurrentLocation();
        try {
            JSONObject params = new JSONObject();
            params.put("aid", aid);
            params.put("location-x", LocationUtil.getLocationXY().x + "");
            params.put("location-y", LocationUtil.getLocationXY().y + "");


            CihiVolleyUtil.doPost(url, params, new GsonRequestCallback<BroadcastInfo>(BroadcastInfo.class) {
                @Override
                public void onSuccess(BroadcastInfo item) {
                    super.onSuccess(item);
                    //展示数据
                    showBroadcastDetail(item);
                    info = item;
                    if (StringUtil.isEmpty(dest)) {
                        dest = item.getHino();
                        tid = item.getAid();
                        targetusername = item.getUserinfo().getNickname();

                        mInitReplyParams.put("targetid", aid);
                        mInitReplyParams.put("targetuser", dest);
                        mInitReplyParams.put("targetusername", targetusername);
                        initChatInputArea();
                    }

                    // For the reminder sources "4" and "5" the input target is refreshed from the
                    // server copy.
                    switch (from) {
                        case "4":
                        case "5":
                            notifyListViewTop(item);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(int code, String err) {
                    super.onError(code, err);
                    // Code 414 means the broadcast no longer exists and is handled exactly like a
                    // delete.
                    ToastUtil.show(err);
                    //广播已不存在
                    if (code == 414) {
                        theBroadcastDeleted();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationUtil.stopCurrentLocation();
    }

    /**
     * Copies the map into the request JSON. Android's JSONObject.put with a null value removes the
     * key, so a null dest or tid is simply left out. Success saves the returned cid and echoes the
     * comment locally, while error and failure only toast; all three dismiss the shared dialog.
     */
    private void postAddComments(final Map<String, String> map) {
        try {
            final String url = "https://api.sample.example/mobile/appeal1_5_7/addcomment/" + Api.getInstance().getUserName();
            JSONObject jsonObject = new JSONObject();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());

            }
            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    cihiDialog.dismissCihiDialog(BroadcastDetailActivity.this);
                    cid = response.optString("cid");
                    addCommentsSuccessNotifyAdapter();
                }

                @Override
                public void onError(int code, String err) {
                    ToastUtil.show(err);
                    cihiDialog.dismissCihiDialog(BroadcastDetailActivity.this);
                }

                @Override
                public void onFailure(int code, String err) {
                    ToastUtil.showHttpError();
                    cihiDialog.dismissCihiDialog(BroadcastDetailActivity.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the local echo from the fields the send path set, so it appears without reloading
     * comments. The aid field gets tid, which is the broadcast id for a comment and the reply
     * target's id for a reply. It is inserted at the top, the list scrolls there, and the comment
     * count goes up by one.
     */
    private void addCommentsSuccessNotifyAdapter() {

        if (mCurrentUserData == null) {
            mCurrentUserData = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        }
        CommentInfo data = new CommentInfo();
        data.setCid(cid);
        data.setAid(tid);
        data.setHino(Api.getInstance().getUserName());
        data.setHead(mCurrentUserData.getString("inithead"));
        data.setName(mCurrentUserData.getString("username"));
        data.setTargetnickname(targetusername);
        data.setTargethino(dest);
        switch (commentType) {
            case reply:
                data.setType("1");
                break;
            case comment:
                data.setType("0");
                break;
        }
        data.setContenttype(content_type);
        data.setContent(content);
        data.setDuration(comment_duration);
        data.setDate(DateUtil.getDate());
        data.setUrl(comment_url);
        commentAdapter.addCommentsDataFirsPosition(data);

        mRecyclerView.smoothScrollToPosition(0);

        BroadcastInfo temp = info;
        if (temp != null) {
            // The count is parsed and raised, "3" becoming "4", then the whole detail is
            // re-rendered and the update event posted again.
            temp.setCommentnum(Integer.parseInt(temp.getCommentnum()) + 1 + "");
            showBroadcastDetail(temp);
            switch (from) {
                case "4":
                case "5":

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the matching unread reminder first. With no source the page just closes; sources "1",
     * "2", "3", "6" and "7" get a delete event; "4" and "5" get RESULT_OK with the reminder index;
     * every path ends in finish().
     */
    private void theBroadcastDeleted() {
        unreadChange(aid);
        if (TextUtils.isEmpty(from)) {
            finish();
            return;
        }
        switch (from) {
            case "1":
            case "6":
            case "7":
            case "2":
            case "3":
                DeleteBroadcastInfoEvent deleteBroadcastInfoEvent = new DeleteBroadcastInfoEvent().setAid(aid).setFrom(from);
                EventBus.getDefault().post(deleteBroadcastInfoEvent);
                break;
            case "4":
            case "5":
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("position", remindCommentPosition);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                break;
            default:
                break;
        }
        finish();
    }

    //未读情况处理，收到评论或艾特信息，点击进来详情页，清除未读消息
    public static void unreadChange(String oid) {
        DatabaseUtil DB = new DatabaseUtil();
        DB.open();
        if (DB.exist_deleted_remind(oid)) {
            if (!DB.remind_readed(oid)) {
                DatabaseUtil.remove_one_MsgNum("reply", 0, oid);
                MessageUtil.notifyUnreadMsg(null);
            }
            DB.delAppealid(oid);
        }
        DB.close();
    }

    /**
     * Request code 10 carries the single album path in "path"; 11 means the camera wrote
     * mPhotoTempFile; VIEW_VIDEO is the return from the full video page. Codes 10, 11 and
     * VIEW_VIDEO act only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {//相册选择图片回调
            if (resultCode == RESULT_OK) {//请求选择图片组件成功并选中图片
                if (data != null) {
                    data.getStringArrayListExtra("lists");
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                // The chosen album image goes through the same upload as images picked in the
                // input box, ending in OnImageUploadListenerImp.
                if (requestCode == 10) {//单选相册
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        if (StringUtil.isEmpty(path)) {
                            ToastUtil.show("图片异常，请重新选择");
                        } else {
                            try {
                                mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                                cihiDialog.showLongDialog(BroadcastDetailActivity.this);

                                task = new ImageUploader();
                                Bundle options = new Bundle();
                                options.putBoolean("withoutext", true);

                                task.setOnUploadListener(new OnImageUploadListenerImp());
                                Uri uri = VersionControl.getInstance().getUriFromFile(new File(path), false);
                                task.uploadAppeal(uri, "develop/" + Api.getInstance().getUserName(), options, 60 * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (requestCode == 11) {
                    try {
                        // A null mPhotoTempFile raises NullPointerException here, which the catch
                        // absorbs, so nothing is uploaded.
                        if (StringUtil.isEmpty(mPhotoTempFile.getPath())) {
                            ToastUtil.show("图片异常，请重新拍摄");
                        } else {
                            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
                            cihiDialog.showLongDialog(BroadcastDetailActivity.this);
                            task = new ImageUploader();
                            Bundle options = new Bundle();
                            options.putBoolean("withoutext", true);

                            task.setOnUploadListener(new OnImageUploadListenerImp());
                            Uri uri = VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false);

                            task.uploadAppeal(uri, "develop/" + Api.getInstance().getUserName(), options, 60 * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == Constants.Request.VIEW_VIDEO) {
                    //视频详情页面返回，开启视频播放
                    if (mVideoView != null && NetUtil.getAPNType(CihiApp.getInstance()) == NetUtil.NET_WIFI) {//判断网络状态，wifi自动下播放视频
                        // Playback restarts on wifi only, muted, and seeks to the position saved
                        // by the video page once prepared; the shared globals are cleared right
                        // after start so the next return does not reuse them.
                        mVideoView.setVideoMute(true);
                        if (GlobalVariable.currentPosition != 0) {
                            mVideoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
                                @Override
                                public void onPlayerStateChanged(int playerState) {

                                }

                                @Override
                                public void onPlayStateChanged(int playState) {
                                    if (playState == IjkVideoView.STATE_PREPARED) {
                                        if (GlobalVariable.currentPosition != 0) {
                                            mVideoView.seekTo(GlobalVariable.currentPosition);
                                        }
                                    }
                                }
                            });
                        }
                        mVideoView.start();
                        GlobalVariable.currentPosition = 0;
                        GlobalVariable.mVideoBitmap = null;
                    }
                }
            }
        }
    }

    /**
     * The upload's extra object is the recording duration as an Integer, and the field content is
     * set to the uploaded URL, so audio comments are sent as content type "1" with an empty "url".
     * Nothing is sent unless both the URL and the extra are present.
     */
    private Uploader.OnUploadListener audioUploadListener = new Uploader.OnUploadListener() {
        @Override
        public void onUploadSuccess(String url, Object content) {
            if (content != null && !TextUtils.isEmpty(url)) {
                comment_url = "";
                BroadcastDetailActivity.this.content = url;
                comment_duration = ((int) content) + "";
                content_type = "1";
                Map<String, String> map = new HashMap<>();
                map.put("dest", dest);
                map.put("tid", tid);
                switch (commentType) {
                    case reply:
                        map.put("type", "1");
                        break;
                    case comment:
                        map.put("type", "0");
                        break;
                }
                map.put("contenttype", content_type);
                map.put("content", BroadcastDetailActivity.this.content);
                map.put("duration", comment_duration);
                map.put("url", comment_url);
                cihiDialog.showCihiDialog(BroadcastDetailActivity.this);
                postAddComments(map);
                mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
            }
        }

        @Override
        public void onUploadFailed(Object content) {
            ToastUtil.show("语音上传失败");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission result to the generated dispatcher, which then calls doCamera,
        // doAudio or the never-ask-again handler.
        BroadcastDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Checks free space, then asks the system camera to write to a new file in the cache directory
     * named from the intent's hash code; the result returns as request code 11.
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    void doCamera() {
        if (PhoneInfoUtil.spaceAllowTakePicture()) {
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cacheDir = StorageUtils.getCacheDirectory(this);
            mPhotoTempFile = new File(cacheDir, "TEMP" + it.hashCode() + ".jpg");
            it.putExtra(MediaStore.EXTRA_OUTPUT, VersionControl.getInstance().getUriFromFile(mPhotoTempFile, false));
            startActivityForResult(it, 11);
        } else {
            ToastUtil.showToast(BroadcastDetailActivity.this, null, R.string.spacedeficiency);
        }

    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void doCameraOnShow(PermissionRequest request) {
        // No rationale screen is shown; the permission request proceeds at once.
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void doCameraOnNeverAskAgain() {
        // When the user has blocked the prompt for good, a dialog directs them to enable the
        // camera permission in the system settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用-星语-权限中开启相机权限。");
    }

    @NeedsPermission({Manifest.permission.RECORD_AUDIO})
    void doAudio() {
        if (mInputBox != null) {
            mInputBox.doAudio();
        }
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void doAudioShow(PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void doAudioNeverAskAgain() {
        CihiPermissionUtil.getInstance().showPermissionDialog(this, "当前功能需要在设置-应用-星语-权限中开启语音权限。");
    }

    /**
     * Turns a finished image upload into a comment with content type "2", empty text, and the
     * uploaded URL. It shows no dialog of its own because the long dialog from the upload path is
     * still up; postAddComments dismisses it, and a failed upload dismisses it here.
     */
    private class OnImageUploadListenerImp implements Uploader.OnUploadListener {

        @Override
        public void onUploadSuccess(String url, Object extra) {
            comment_url = url;
            comment_duration = "";
            content_type = "2";
            content = "";
            Map<String, String> map = new HashMap<>();
            map.put("dest", dest);
            map.put("tid", tid);
            switch (commentType) {
                case reply:
                    map.put("type", "1");
                    break;
                case comment:
                    map.put("type", "0");
                    break;
            }
            map.put("url", comment_url);
            map.put("contenttype", content_type);
            map.put("content", content);
            map.put("duration", comment_duration);
            postAddComments(map);
            mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
        }

        @Override
        public void onUploadFailed(Object content) {
            cihiDialog.dismissCihiDialog(BroadcastDetailActivity.this);
            ToastUtil.showToast(BroadcastDetailActivity.this, "图片上传失败", Toast.LENGTH_SHORT);

        }
    }
}
