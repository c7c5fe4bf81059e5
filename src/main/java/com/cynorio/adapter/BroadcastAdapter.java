/*
 * Binds a list of broadcast items to RecyclerView rows and handles the taps on those rows.
 * getItemViewType picks a layout from the item's type and url count, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder routes to bindBroadcastView, which the photo and
 * video binders call first before they load images or set up the player. The click, header, link
 * and action listeners are single instances set on the bound rows. They find their item through
 * the position stored in view tags at bind time, so each list change needs a notify call to keep
 * those tags in step with mInfos. Praise, tread, delete, report, verify and push actions post JSON
 * to the server, and their callbacks update mInfos, post EventBus events or show toasts.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.UIhelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.entity.AppealParams;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.event.DeleteBroadcastInfoEvent;
import com.cynorio.event.Event;
import com.cynorio.event.SendingBroadRefresh;
import com.cynorio.globalstate.GlobalVariable;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.broadcast.BroadcastDetailActivity;
import com.cynorio.ui.activity.broadcast.BroadcastVideoDetailsActivity;
import com.cynorio.ui.activity.broadcast.SendBroadcast;
import com.cynorio.ui.activity.broadcast.controller.BroadCastController;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.WeakReferenceHandler;
import com.cynorio.ui.widget.BroadcastActionLayout;
import com.cynorio.ui.widget.BroadcastHeaderLayout;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiVideoView;
import com.cynorio.ui.widget.ComplexPhotosLayout;
import com.cynorio.ui.widget.GiftDialog;
import com.cynorio.ui.widget.LinkedTextLayout;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.version.VersionControl;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.litesuits.common.utils.BitmapUtil;
import com.liudengjian.imageviewer.ImageViewer;
import com.liudengjian.imageviewer.adapter.impl.MyImageViewerAdapter;
import com.liudengjian.imageviewer.adapter.indicator.IndicatorType;
import com.liudengjian.imageviewer.anim.ViewpagerTransformAnim;
import com.liudengjian.imageviewer.config.ITConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BroadcastAdapter extends BaseBroadcastAdapter {

    public final String TAG = BroadcastAdapter.class.getName();

    private boolean homePage;
    /**
     * Text collapse state shared across binds. Each text layout gets this map plus a callback that
     * writes its key and value back, so a row rebound after scrolling reads what an earlier bind
     * stored. LinkedTextLayout chooses the keys and values.
     */
    private Map<String,Integer> collapsedMap = new HashMap<>();
    /**
     * Read only when a row is bound, so rows already on screen keep their old header until they
     * are rebound.
     */
    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    /**
     * One listener serves row roots, text layouts, grid photos and the video thumbnail, told apart
     * by view id. Each case reads what the bind methods stored in that view's tags.
     */
    private View.OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClickNonRapid(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.rootView:
                case R.id.textLayout: {
                    // The root view carries the adapter position set in bindBroadcastView. It
                    // indexes mInfos directly, so it is only correct if no insert or removal has
                    // happened since the last bind.
                    int position = (int) v.getTag(R.id.tag_position);
                    BroadcastInfo info = mInfos.get(position);

                    startBroadcastDetail(info, position);
                }
                break;

                case R.id.ivPhoto1:
                case R.id.ivPhoto2:
                case R.id.ivPhoto3:
                case R.id.ivPhoto4:
                case R.id.ivPhoto5:
                case R.id.ivPhoto6:

                    // The tag holds the item's url list set in bindBroadcastViewWithPhoto. The
                    // position tag here is the photo's index within that list, not the row
                    // position. The copy gives the viewer the List<Object> it takes.
                    List<String> list = (List<String>) v.getTag(R.id.tag_data);
                    List<Object> objectList = new ArrayList<>(list);
                    final int nowIndex = (int) v.getTag(R.id.tag_position);
                    ImageViewer viewer = ImageViewer.with(mContext);

                    // The viewer asks for a source view for each page index. findRowPhoto climbs
                    // from the tapped photo to its row and returns the matching photo view, so
                    // opening index 2 of a four-photo row starts from ivPhoto3. Tapping any page
                    // cancels the viewer.
                    viewer.setImageList(objectList)
                            .setSourceImageView(index -> (SimpleDraweeView) findRowPhoto(v, index)) .setNowIndex(nowIndex)
                            .setShowScreen(true)
                            .setConfig(new ITConfig()
                                    .enableReadMode(false)).setPageTransformer(new ViewpagerTransformAnim())
                            .setShowMore(false)
                            .setShowBar(false).setAdapter(new MyImageViewerAdapter(IndicatorType.NUMBER_BOTTOM)).setAdapterClick((clickedView, index) -> {
                        viewer.cancel();
                        return true;
                    }).show();
                    break;

                case R.id.videoPhoto: {
                    String imageUrl = (String) v.getTag(R.id.tag_image_url);
                    String videoUrl = (String) v.getTag(R.id.tag_video_url);
                    if(StringUtil.isEmpty(videoUrl)){
                        break;
                    }
                    // v is itself the videoPhoto view, and findViewById returns the view itself
                    // when its own id matches, so this is the same view.
                    SimpleDraweeView mVideoPhoto = (SimpleDraweeView) v.findViewById(R.id.videoPhoto);
                    Rect frame = new Rect();
                    mVideoPhoto.getGlobalVisibleRect(frame);
                    int left = frame.left;
                    int top = frame.top;
                    int right = frame.right;
                    int bottom = frame.bottom;
                    int height = mVideoPhoto.getHeight();
                    int width = mVideoPhoto.getWidth();
                    // The detail screen gets the on-screen bounds plus the height as a five-int
                    // array, and width over height as the ratio. A 1044 by 587 view gives a ratio
                    // of about 1.78.
                    int[] rect = new int[]{left, top, right, bottom, height};
                    float ratio = (float) width / (float) height;
                    // mContext must be an Activity. Both the VIEW_VIDEO result request and the
                    // zero transition animation go through that cast.
                    Intent intent = new Intent(mContext, BroadcastVideoDetailsActivity.class);
                    intent.putExtra("global_rect", rect);
                    intent.putExtra("ratio", ratio);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("image_url", imageUrl);
                    ((Activity) mContext).
                            startActivityForResult(intent, Constants.Request.VIEW_VIDEO);
                    ((Activity) mContext).
                            overridePendingTransition(0, 0);
                   break;
                }
            }
        }
    };

    private WeakReferenceHandler weakReferenceHandler;

    public WeakReferenceHandler getWeakReferenceHandler() {
        return weakReferenceHandler;
    }

    public void setWeakReferenceHandler(WeakReferenceHandler weakReferenceHandler) {
        this.weakReferenceHandler = weakReferenceHandler;
    }

    /**
     * Header callbacks. Both return false after acting.
     */
    private BroadcastHeaderLayout.OnChildClickListener mHeaderListener = new BroadcastHeaderLayout.OnChildClickListener() {

        @Override
        public boolean onHeadClick(BroadcastHeaderLayout layout, int position) {
            BroadcastInfo info = mInfos.get(position);
            // Opens the author's profile, passing the item's hino under the "HiNum" extra.
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("HiNum", info.getHino());
            UIhelper.startAcitvity((Activity) mContext, intent);
            return false;
        }

        @Override
        public boolean onResendClick(BroadcastHeaderLayout layout, int position) {
            BroadcastInfo info = mInfos.get(position);
            // No resend happens here. An event carrying BROADCAST_RESEND, with the item's aid as
            // the temporary id, goes out on the default EventBus, and the resend is left to its
            // subscribers.
            EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_RESEND).setTmpId(info.getAid()));
            return false;
        }
    };

    private LinkedTextLayout.OnLinkClickListener mLinkListener = new LinkedTextLayout.OnLinkClickListener() {
        @Override
        public void onTextClick(LinkedTextLayout layout, View item) {
            // A layout with no position tag is ignored, so mInfos is never indexed with a missing
            // position.
            if (layout.getTag(R.id.tag_position) == null) return;
            int position = (int) layout.getTag(R.id.tag_position);
            BroadcastInfo info = mInfos.get(position);
            startBroadcastDetail(info, position);
        }
    };

    /**
     * Walks up the parents from v until it reaches a view with the rootView id, or a parent that
     * is not a View. It then looks up the photo for the given index, which must be 0 to 5 to match
     * ivPhoto1 to ivPhoto6 and the holders' photos keys.
     */
    private static View findRowPhoto(View v, int index) {
        View row = v;
        while (row.getId() != R.id.rootView && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        int[] ids = {R.id.ivPhoto1, R.id.ivPhoto2, R.id.ivPhoto3, R.id.ivPhoto4, R.id.ivPhoto5, R.id.ivPhoto6};
        return row.findViewById(ids[index]);
    }

    /**
     * Opens the detail screen only when three checks pass: supertype is not "2", HandlerTask holds
     * no detail handler, and the send state is "0". The send state must be non-null because equals
     * is called on it. from and position travel with the intent.
     */
    final void startBroadcastDetail(BroadcastInfo info, int position) {
        if (info.getSupertype() != null && TextUtils.equals("2", info.getSupertype())) {
            return;
        }
        if (HandlerTask.getInstance().getBroadcastdetailHandler() != null) return;
        if(info.getSendState().equals("0")){
            Intent intent = BroadcastDetailActivity.createIntent(mContext, info, from, position);
            UIhelper.startAcitvity((Activity) mContext, intent);
        }
    }

    /**
     * Action bar callbacks. Praise, tread and gift first send tourists to login and ignore taps
     * while the voice player is playing. Praise and tread return true on those early exits and
     * false after a request is sent.
     */
    private BroadcastActionLayout.OnChildClickListener mActionListener = new BroadcastActionLayout.OnChildClickListener() {

        @Override
        public boolean onPraiseClick(BroadcastActionLayout layout, int position) {
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                UserLoginMode.getInstance().toLogin(mContext);
                return true;
            }
            if (SpeexPlayer.getInstance().isPlaying()) return true;
            BroadcastInfo info = mInfos.get(position);
            // One vote per item. If either flag is already "1", the tap opens the detail screen
            // instead of voting again.
            if (TextUtils.equals(info.getPraise(), "1") || TextUtils.equals(info.getTread(), "1")) {
                startBroadcastDetail(info, position);
                return true;
            }
            // The local change comes first and the request second. The failure path in
            // postPraiseOrTread subtracts one from the count and clears the flag.
            actionPraiseOrTread(info, position, true);
            postPraiseOrTread(info, true);
            return false;
        }

        @Override
        public boolean onTreadClick(BroadcastActionLayout layout, int position) {
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                UserLoginMode.getInstance().toLogin(mContext);
                return true;
            }

            if (SpeexPlayer.getInstance().isPlaying()) return true;

            final BroadcastInfo info = mInfos.get(position);
            // Only tread is also gated by invalidateVipTool. When it returns true, nothing more
            // happens.
            if (invalidateVipTool(info)) {
                return true;
            }

            if (TextUtils.equals(info.getPraise(), "1") || TextUtils.equals(info.getTread(), "1")) {
                startBroadcastDetail(info, position);
                return true;
            }
            actionPraiseOrTread(info, position, false);
            postPraiseOrTread(info, false);
            return false;

        }

        @Override
        public void onTipGiftClick(BroadcastActionLayout layout, int position) {
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                UserLoginMode.getInstance().toLogin(mContext);
            } else if (SpeexPlayer.getInstance().isPlaying()) {
                return;
            } else {
                BroadcastInfo info = mInfos.get(position);
                // No gift dialog opens on one's own broadcast, judged by comparing hino with the
                // logged-in user name.
                if (!info.getHino().equals(Api.getInstance().getUserName())) {
                    GiftDialog rewardDialog = new GiftDialog(mContext, info, GiftUtil.giftsLists);
                    rewardDialog.show();
                }
            }
        }

        @Override
        public void onMoreClick(BroadcastActionLayout layout, int position) {
            if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                UserLoginMode.getInstance().toLogin(mContext);
                return;
            }

            final BroadcastInfo info = mInfos.get(position);
            // Own broadcasts get a one-item "Delete" menu followed by a confirmation dialog. Other
            // people's broadcasts get "Report", which opens a second menu of reasons.
            if (TextUtils.equals(info.getHino(), Api.getInstance().getUserName())) {
                List<String> list = new ArrayList<>();
                list.add("删除");
                new CihiButtomPopWindow(mContext, "", list, new CihiButtomPopWindow.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which == 0) {
                            // The dialog title reads "Delete broadcast", and the message warns
                            // that a deleted broadcast cannot be restored and asks for
                            // confirmation. Only onOk acts.
                            new CihiAlertDialog(mContext, new CihiAlertDialog.DialogListener() {
                                @Override
                                public void onOk() {
                                    // For any send state other than "0", no server call is made.
                                    // The aid comes from the saved appeal params, the row is
                                    // removed, the pending send is stopped and cleared, the params
                                    // are erased, and a delete event with from "1" is posted.
                                    // Without saved params nothing happens.
                                    if (!info.getSendState().equals("0")) {
                                        AppealParams params = SPUtil.getInstance().getAppealParams();
                                        if (params != null) {
                                            String tmpId = params.getAppealId();
                                            deleteBroadcast(tmpId);
                                            SendBroadcast.getInstance().setSending(false);
                                            SendBroadcast.getInstance().clear();
                                            SPUtil.getInstance().delAppealParams();
                                            EventBus.getDefault().post(new DeleteBroadcastInfoEvent().setAid(tmpId).setFrom("1"));
                                        }
                                    } else {
                                        // Sent items are deleted on the server first. The row is
                                        // removed only in the success callback.
                                        postDeleteBroadcast(info.getAid(), position);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, "删除广播", "广播删除后无法恢复和找回，确定要删除吗？").show();
                        }
                    }
                }).showBottom(layout.getRootView());
            } else {
                List<String> list = new ArrayList<>();
                list.add("举报");
                new CihiButtomPopWindow(mContext, "", list, new CihiButtomPopWindow.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which == 0) {
                            // Reasons in order: inappropriate speech, pornography and violence,
                            // fraudulent advertising.
                            List<String> list = new ArrayList<>();
                            list.add("不当言论");
                            list.add("色情暴力");
                            list.add("欺诈广告");
                            new CihiButtomPopWindow(mContext, "", list, new CihiButtomPopWindow.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int which) {
                                    // The menu index becomes the reason code, so fraudulent
                                    // advertising sends "2". The report type from here is always
                                    // "0".
                                    postReportBroadcast(info.getHino(), info.getAid(), String.valueOf(which), "0");
                                }
                            }).showBottom(layout.getRootView());
                        }
                    }
                }).showBottom(layout.getRootView());
            }
        }
    };
    /**
     * Passed with the detail intent in startBroadcastDetail.
     */
    private final String from;
    /**
     * Backing list for every position the listeners and binders index. setBroadcastInfo replaces
     * it with the caller's own list object.
     */
    List<BroadcastInfo> mInfos;
    /**
     * Cast to Activity in several places, so the adapter must be built with an Activity context.
     */
    final Context mContext;
    private SparseBooleanArray mTextCollapsedStatus;

    /**
     * Marks an item verified once the server echoes a non-empty aid: isverify becomes "1" and the
     * row is refreshed through updateBroadcastInfo. The row is found by the position given when
     * the request was made, not by aid.
     */
    private void postPassBroadcast(String aid, final int position) {
        try {
            String url = "https://b.service.example/mobile/appeal1_5_8/verify/" + Api.getInstance().getUserName();
            JSONObject requestContent = new JSONObject();
            requestContent.put("aid", aid);
            CihiVolleyUtil.doPost(url, requestContent, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    String receiveAid = response.optString("aid");
                    if (!TextUtils.isEmpty(receiveAid)) {
                        mInfos.get(position).setIsverify("1");
                        updateBroadcastInfo(position, mInfos.get(position));
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // Both failure callbacks end in the same HTTP error toast.
                    onError(i, s);
                }

                @Override
                public void onError(int i, String s) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            // If building the body throws, for example from JSONObject.put, the exception is
            // printed and no request goes out.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to push the item. The "Push succeeded" toast shows only when the response
     * carries a non-empty aid, and the list itself is not changed.
     */
    private void postPublicBroadcast(String aid) {
        try {
            String url = "https://b.service.example/mobile/appeal1_5_8/pushappeal/" + Api.getInstance().getUserName();
            JSONObject requestContent = new JSONObject();
            requestContent.put("aid", aid);
            CihiVolleyUtil.doPost(url, requestContent, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    String receiveAid = jsonObject.optString("aid");
                    if (!TextUtils.isEmpty(receiveAid)) {
                        ToastUtil.show("推送成功");
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    onError(i, s);
                }

                @Override
                public void onError(int i, String s) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the voice player first when its current id is this aid and it is playing.
     */
    final void postDeleteBroadcast(String aid, final int position) {
        if (SpeexPlayer.getInstance().getId() != null && SpeexPlayer.getInstance().getId().equals(aid)) {
            if (SpeexPlayer.getInstance().isPlaying()) {
                SpeexPlayer.getInstance().stop();
            }
        }
        try {
            String url = "https://b.service.example/mobile/appeal1_5_7/delete/" + Api.getInstance().getUserName();
            JSONObject requestContent = new JSONObject();
            requestContent.put("aid", aid);
            CihiVolleyUtil.doPost(url, requestContent, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // This local aid shadows the parameter. The removal, the BroadAdapter record
                    // and the event all use the aid the server returned, and an empty or missing
                    // one leaves the list unchanged.
                    String aid = jsonObject.optString("aid");
                    if (!TextUtils.isEmpty(aid)) {
                        BroadAdapter.addDeletededBroad(aid);
                        deleteBroadcast(aid);
                        EventBus.getDefault().post(new DeleteBroadcastInfoEvent().setAid(aid).setFrom("1"));
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    onError(i, s);
                }

                @Override
                public void onError(int i, String s) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Body fields: dest is the author's hino, id is the aid, reason is the menu index as a string,
     * and type is passed through. Success only shows a "Report succeeded" toast.
     */
    final void postReportBroadcast(String hinum, String aid, String reason, String type) {
        try {
            String url = "https://b.service.example/mobile/appeal1_5_7/report/" + Api.getInstance().getUserName();
            JSONObject requestContent = new JSONObject();
            requestContent.put("dest", hinum);
            requestContent.put("id", aid);
            requestContent.put("reason", reason);
            requestContent.put("type", type);
            CihiVolleyUtil.doPost(url, requestContent, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    ToastUtil.show("举报成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    onError(i, s);
                }

                @Override
                public void onError(int i, String s) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type is 1 for praise and 0 for tread. Success changes nothing, because the callers already
     * updated the item locally.
     */
    final void postPraiseOrTread(final BroadcastInfo info, final boolean isPraise) {
        try {
            String url = "https://b.service.example/mobile/appeal1_5_7/praise/" + Api.getInstance().getUserName();
            JSONObject requestContent = new JSONObject();
            requestContent.put("aid", info.getAid());
            requestContent.put("type", isPraise ? 1 : 0);
            CihiVolleyUtil.doPost(url, requestContent, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                }

                @Override
                public void onFailure(int i, String s) {
                    // Rolls back by one in onFailure: a praise count of "5" becomes "4" and the
                    // praise flag becomes "0", then the whole list redraws. onError only calls the
                    // base callback and does not roll back.
                    super.onFailure(i, s);
                    if (isPraise) {
                        int praiseNum = Integer.parseInt(info.getPraisenum());
                        info.setPraisenum(String.valueOf(praiseNum - 1));
                        info.setPraise("0");
                    } else {
                        int treadNum = Integer.parseInt(info.getTreadnum());
                        info.setTreadnum(String.valueOf(treadNum - 1));
                        info.setTread("0");
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int i, String s) {
                    super.onError(i, s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LayoutInflater mInflater;

    /**
     * Starts with an empty mutable list, so addBroadcastInfo and the insert methods work before
     * setBroadcastInfo is called.
     */
    public BroadcastAdapter(Context context, String from) {
        super(context);
        this.from = from;
        mInfos = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        this.mContext =  context;
        mTextCollapsedStatus = new SparseBooleanArray();
    }

    /**
     * Each photo type inflates a layout whose holder registers exactly that many photo views, from
     * one to six. The bind code relies on this count.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type gets an empty View wrapped in a BroadcastHolder.
        switch (viewType) {
            case TEXT_VOICE_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_text, parent, false);
                return new BroadcastHolder(view);
            }
            case TEXT_VIDEO_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_video, parent, false);
                return new BroadcastVideoHolder(view);
            }
            case TEXT_VOICE_PHOTO_1_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_one_photo, parent, false);
                return new BroadcastOnePhotoHolder(view);
            }
            case TEXT_VOICE_PHOTO_2_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_two_photo, parent, false);
                return new BroadcastTwoPhotoHolder(view);
            }
            case TEXT_VOICE_PHOTO_3_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_three_photo, parent, false);
                return new BroadcastThreePhotoHolder(view);
            }
            case TEXT_VOICE_PHOTO_4_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_four_photo, parent, false);
                return new BroadcastFourPhotoHolder(view);
            }
            case TEXT_VOICE_PHOTO_5_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_five_photo, parent, false);
                return new BroadcastFivePhotoHolder(view);
            }
            case TEXT_VOICE_PHOTO_6_TYPE: {
                final View view = mInflater.inflate(R.layout.item_broadcast_six_photo, parent, false);
                return new BroadcastSixPhotoHolder(view);
            }
        }
        View view = new View(mContext);
        return new BroadcastHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item's position is written into it on every bind, so it stays current only for rows
        // bound after a change.
        BroadcastInfo info = mInfos.get(position);
        info.setPosition(position);
        // A view type not listed here binds nothing, which matches the empty view built in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case TEXT_VOICE_TYPE: {
                bindBroadcastView((BroadcastHolder) holder, info, position, homePage);
            }
            break;
            case TEXT_VIDEO_TYPE: {
                bindBroadcastViewWithVideo((BroadcastVideoHolder) holder, info, position, homePage);
            }
            break;
            case TEXT_VOICE_PHOTO_1_TYPE: {
                bindBroadcastViewWithPhoto((BroadcastOnePhotoHolder) holder, info, position, 1, homePage);
                // Photo holders are marked not recyclable while this flag is set, so RecyclerView
                // does not return them to its pool for reuse by other rows.
                holder.setIsRecyclable(false);
            }
            break;
            case TEXT_VOICE_PHOTO_2_TYPE: {
                bindBroadcastViewWithPhoto((BroadcastTwoPhotoHolder) holder, info, position, 2, homePage);
                holder.setIsRecyclable(false);
            }
            break;
            case TEXT_VOICE_PHOTO_3_TYPE: {
                bindBroadcastViewWithPhoto((BroadcastThreePhotoHolder) holder, info, position, 3, homePage);
                holder.setIsRecyclable(false);
            }
            break;
            case TEXT_VOICE_PHOTO_4_TYPE: {
                bindBroadcastViewWithPhoto((BroadcastFourPhotoHolder) holder, info, position, 4, homePage);
                holder.setIsRecyclable(false);
            }
            break;
            case TEXT_VOICE_PHOTO_5_TYPE: {
                bindBroadcastViewWithPhoto((BroadcastFivePhotoHolder) holder, info, position, 5, homePage);
                holder.setIsRecyclable(false);
            }
            break;
            case TEXT_VOICE_PHOTO_6_TYPE: {
                bindBroadcastViewWithPhoto((BroadcastSixPhotoHolder) holder, info, position, 6, homePage);
                holder.setIsRecyclable(false);
            }
            break;
        }
    }

    /**
     * Common part of every row: position tag and click listener on the root, then header, voice or
     * text body, action bar, hidden mask, and finally parseViptool. The photo and video binders
     * call this first.
     */
    private void bindBroadcastView(BaseBroadcastHolder holder, BroadcastInfo info, int position, boolean homePage) {
        holder.setInfo(info);
        holder.itemView.setTag(R.id.tag_position, position);
        holder.itemView.setOnClickListener(mClickListener);
        String type= info.getType();
        String supertype= info.getSupertype();
        holder.mHeaderLayout.setData(info, position, homePage);
        holder.mHeaderLayout.setOnChildClickListener(mHeaderListener);
        if (TextUtils.equals("1",type) || TextUtils.equals("4",type)){   // 语音类型广播
            // Type "4" can also get a photo view type in getItemViewType, so such a row shows this
            // sound bar together with its photos.
            holder.mSoundSeekBar.setVisibility(View.VISIBLE);
            holder.mSoundSeekBar.setVoiceIdType(info.getAid(), info.getAppealcontent(), SoundButton.IdType.appeal);
            holder.mSoundSeekBar.setTime(info.getDuration());
            holder.mTextLayout.setVisibility(View.GONE);
        }else {
            holder.mSoundSeekBar.setVisibility(View.GONE);
            holder.mTextLayout.setVisibility(View.VISIBLE);
            holder.mTextLayout.setOnLinkClickListener(mLinkListener);
            // The lambda stores each collapse change in collapsedMap, the same map passed in, so
            // the state survives rebinding.
            holder.mTextLayout.setData(info,collapsedMap,(key, integer) -> collapsedMap.put(key,integer),position);
        }
        if (TextUtils.equals("2", supertype)) {//supertype 为 2 时不显示点赞踩赞
            holder.mActionLayout.setVisibility(View.GONE);
        } else {
            holder.mActionLayout.setVisibility(View.VISIBLE);
            holder.mActionLayout.setOnChildClickListener(mActionListener);
            holder.mActionLayout.setData(info, position, false);
        }

        // The mask is hidden on every bind, so a reused holder never shows it from an earlier
        // item.
        holder.mIvMask.setVisibility(View.GONE);
        parseViptool(holder, info);
    }

    /**
     * The photo url list must be non-null. getItemViewType picks a photo type only for a non-empty
     * list, so this holds for the rows it classified.
     */
    private void bindBroadcastViewWithPhoto(BroadcastWithPhotoHolder holder, BroadcastInfo info, int position, int number, boolean homePage) {
        bindBroadcastView(holder, info, position, homePage);

        final List<String> list = info.getUrls();
        final List<String> list_new =info.getUrlsWithInfo();
        // The count is capped by the urls present. A five-photo holder with three urls fills
        // ivPhoto1 to ivPhoto3 and leaves the rest as they were.
        number = Math.min(number, list.size());
        if(holder.complexPhotosLayout != null) {
            // The grid layout, when present, takes urlsWithInfo if that list is non-empty and
            // falls back to urls. The per-photo loop below always uses urls.
            holder.complexPhotosLayout.setPhotos(list_new == null || list_new.size() <= 0?list:list_new);
        }
        for (int i = 0; i < number; i++) {

            final String url = list.get(i);
            final SimpleDraweeView photo = (SimpleDraweeView) holder.photos.get(i);
            // These tags feed mClickListener: the whole list plus this photo's index, so a tap
            // opens the viewer on this photo.
            photo.setTag(R.id.tag_data, list);
            photo.setTag(R.id.tag_position, i);
            photo.setOnClickListener(mClickListener);
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (imageInfo == null) {
                        return;
                    }

                    PointF pointF = new PointF(0F, 0F);
                    float width = imageInfo.getWidth();
                    float height = imageInfo.getHeight();
                    // Very tall or very wide images move the focus point. 600 by 1200 gives 2.0,
                    // which is above 1.5, so the focus is (0, 0.35). 1200 by 600 gives (0.35, 0).
                    // Anything in between keeps (0, 0).
                    if (height / width > 1.5) {
                        pointF = new PointF(0, 0.35F);
                    } else if (width / height > 1.5) {
                        pointF = new PointF(0.35F, 0);
                    }

                    final GenericDraweeHierarchy hierarchy = photo.getHierarchy();
                    hierarchy.setActualImageFocusPoint(pointF);
                }
            };

            // State "0" loads a remote thumbnail, and "1" and "2" treat url as a local file path.
            // Any other state loads nothing into the photo.
            switch (info.getSendState()) {
                case "0": {
                    // Rows with one or two photos request the BIGW thumbnail, rows with three or
                    // more request SMALLW.
                    String thumbUrl = PhotoThumbUtil.getUrlByThumbnail(url, number < 3 ? PhotoThumbUtil.PhotoThumb.BIGW : PhotoThumbUtil.PhotoThumb.SMALLW);
                    try {
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(thumbUrl))
                                .build();
                        // The focus listener is attached only to some slots. With three photos it
                        // goes on slots 2 and 3, with five photos on slots 2 to 5, and on every
                        // slot with four or six photos. One or two photos get none.
                        final AbstractDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(photo.getController())
                                .setControllerListener((number == 3 && i != 0) || number == 4 || (number == 5 && i != 0) || number == 6 ? baseControllerListener : null)
                                .setImageRequest(imageRequest);
                        photo.setController(controller.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "1":
                case "2":
                    try {
                        // A bitmap already in the Fresco cache under this url is shown directly
                        // with center crop. Otherwise the file is loaded through a Uri built by
                        // VersionControl.
                        Bitmap bitmap = TransformUtil.getBitmapFromFrescoCacheKey(url);
                        if (null == bitmap || bitmap.isRecycled()) {
                            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(VersionControl.getInstance().getUriFromFile(new File(url), false)).build();
                            final AbstractDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(imageRequest)
                                    .setOldController(photo.getController())
                                    .setControllerListener((number == 3 && i != 0) || number == 4 || (number == 5 && i != 0) || number == 6 ? baseControllerListener : null);
                            photo.setController(controller.build());
                        } else {
                            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photo.setImageBitmap(TransformUtil.getBitmapFromFrescoCacheKey(url));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Expects exactly two urls, the thumbnail first and then the video. Any other list stops after
     * the common bind, before the tags and the player are touched.
     */
    private void bindBroadcastViewWithVideo(BroadcastVideoHolder holder, BroadcastInfo info, int position, boolean homePage) {
        bindBroadcastView(holder, info, position, homePage);
        final List<String> list = info.getUrls();
        if (ArrayUtils.isEmpty(list) || list.size() != 2) return;
        String url = list.get(0);
        String videoUrl = list.get(1);

        switch (info.getSendState()) {
            case "0": {
                ViewGroup.LayoutParams layoutParams = holder.mVideoView.getLayoutParams();
                // When the thumbnail url contains this marker, fields 2 and 3 after splitting on
                // "_" are read as the video width and height. The view height is then (screen
                // width minus 12 dp) times height over width, in integer math. With a 1080 px
                // screen, 12 dp as 36 px and a 1280 by 720 video: 1044 × 720 / 1280 = 587.
                if (url.contains("hailiao600")) {
                    String arraysThumb[] = url.split("_");
                    int videoWidth = Integer.parseInt(arraysThumb[2]);
                    int videoHeight = Integer.parseInt(arraysThumb[3]);
                    holder.mVideoPhoto.setMinimumHeight((DisplayUtil.getWidth() - DisplayUtil.dip2px(12)) * videoHeight / videoWidth);
                    layoutParams.height = (DisplayUtil.getWidth() - DisplayUtil.dip2px(12)) * videoHeight / videoWidth;

                } else {
                    // Any other thumbnail gets a fixed height of 275 dp.
                    holder.mVideoPhoto.setMinimumHeight(DisplayUtil.dip2px(275));
                    layoutParams.height = DisplayUtil.dip2px(275);
                }

                // setAutoPlayAnimations(true) starts an animated thumbnail as soon as it loads.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequest.fromUri(Uri.parse(url)))
                        .setOldController(holder.mVideoPhoto.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                holder.mVideoPhoto.setController(controller);

                holder.mVideoView.setLayoutParams(layoutParams);
                break;
            }
            case "1":
            case "2":
                holder.mVideoPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Unsent items take their thumbnail bytes and local video path from the saved
                // appeal params. The thumbnail bitmap is shown directly, and its own width and
                // height set the height with the same formula as the
                // remote case.
                if (SPUtil.getInstance().getAppealParams() != null && SPUtil.getInstance().getAppealParams().getVideoThumbnail() != null) {
                    String pathVideo = "file://" + SPUtil.getInstance().getAppealParams().getVideoLocalPath();
                    Bitmap thumbnail = BitmapUtil.byteToBitmap(SPUtil.getInstance().getAppealParams().getVideoThumbnail());
                    holder.mVideoPhoto.setMinimumHeight((DisplayUtil.getWidth() - DisplayUtil.dip2px(12)) * thumbnail.getHeight() / thumbnail.getWidth());
                    holder.mVideoPhoto.setImageBitmap(thumbnail);
                    videoUrl = pathVideo;

                    ViewGroup.LayoutParams layoutParams = holder.mVideoView.getLayoutParams();

                    layoutParams.height = (DisplayUtil.getWidth() - DisplayUtil.dip2px(12)) * thumbnail.getHeight() / thumbnail.getWidth();
                    holder.mVideoView.setLayoutParams(layoutParams);
                }


                break;
        }
        // The player is set up again on every bind: a new controller, cached and looping playback,
        // and muted sound. The click lambda is attached to that new controller.
        if (!TextUtils.isEmpty(videoUrl)) {
            BroadCastController controller = new BroadCastController(mContext);
            holder.mVideoView.setScreenScale(5);
            PlayerConfig playerConfig = new PlayerConfig.Builder()
                    .enableCache().setLooping().build();
            holder.mVideoView.setPlayerConfig(playerConfig);
            holder.mVideoView.setUrl(videoUrl);
            holder.mVideoView.setTitle("");
            holder.mVideoView.setVideoController(controller);
            holder.mVideoView.setVideoMute(true);
            String finalVideoUrl = videoUrl;
            // The state listener is added only once per holder because holders are reused. It
            // refers to the holder's views rather than to an item, so it stays valid after
            // rebinding.
            if (holder.mStateListener == null) holder.mVideoView.addOnVideoViewStateChangeListener(holder.mStateListener = new OnVideoViewStateChangeListener() {
                @Override
                public void onPlayStateChanged(int playState) {
                    // Error, idle, preparing and paused bring back the thumbnail and play
                    // button. Playing hides them.
                    if (playState == IjkVideoView.STATE_ERROR || playState == IjkVideoView.STATE_IDLE
                            || playState == IjkVideoView.STATE_PAUSED || playState == IjkVideoView.STATE_PREPARING) {
                        holder.mVideoView.setVisibility(View.INVISIBLE);
                        holder.mVideoPhoto.setVisibility(View.VISIBLE);
                        holder.mBtnPlay.setVisibility(View.VISIBLE);
                    }
                    if (playState == IjkVideoView.STATE_PLAYING) {
                        holder.mVideoPhoto.setVisibility(View.GONE);
                        holder.mBtnPlay.setVisibility(View.GONE);
                    }
                    // This runs after both checks, so the video view is visible after every state
                    // change and the INVISIBLE set above does not last.
                    holder.mVideoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPlayerStateChanged(int i) {

                }


            });

            controller.setOnVideoClickListener(() -> {
                // The current frame and playback position go into static GlobalVariable fields
                // before the detail screen starts. Unlike the thumbnail click, this path sends no
                // image_url extra.
                Bitmap bitmap = holder.mVideoView.doScreenShot();
                long currentPosition = holder.mVideoView.getCurrentPosition();
                GlobalVariable.mVideoBitmap = bitmap;
                GlobalVariable.currentPosition = currentPosition;
                Rect frame = new Rect();
                holder.mVideoPhoto.getGlobalVisibleRect(frame);
                int left = frame.left;
                int top = frame.top;
                int right = frame.right;
                int bottom = frame.bottom;
                int height = holder.mVideoPhoto.getHeight();
                int width = holder.mVideoPhoto.getWidth();
                int[] rect = new int[]{left, top, right, bottom, height};
                float ratio = (float) width / (float) height;
                Intent intent = new Intent(mContext, BroadcastVideoDetailsActivity.class);
                intent.putExtra("global_rect", rect);
                intent.putExtra("ratio", ratio);
                intent.putExtra("video_url", finalVideoUrl);
                ((Activity) mContext).
                        startActivityForResult(intent, Constants.Request.VIEW_VIDEO);
                ((Activity) mContext).
                        overridePendingTransition(0, 0);
            });

        }
        holder.mVideoPhoto.setTag(R.id.tag_image_url, url);
        holder.mVideoPhoto.setTag(R.id.tag_video_url, videoUrl);
        holder.mVideoPhoto.setOnClickListener(mClickListener);
    }


    /**
     * With an empty type the url count decides. Type "5" is video. Types "3" and "4" also go by
     * url count but have no video check. Any other type, no urls, or more than six urls gives
     * TEXT_VOICE_TYPE. Example: type "" with [a.jpg, b.mp4] is video, but type "3" with the same
     * list is two photos.
     */
    @Override
    public int getItemViewType(int position) {
        BroadcastInfo info = mInfos.get(position);
        String type = info.getType();
        if (TextUtils.isEmpty(type)) {
            List<String> list = info.getUrls();
            if (ArrayUtils.isEmpty(list)) {
                return TEXT_VOICE_TYPE;
            }
            switch (list.size()) {
                case 1:
                    return TEXT_VOICE_PHOTO_1_TYPE;
                case 2: {
                    // 第二个地址为 mp4 时按视频显示
                    String thumbnail = list.get(1);
                    // The check matches only these two spellings, so ".Mp4" falls through to two
                    // photos.
                    if (thumbnail.contains(".mp4") || thumbnail.contains(".MP4")) {
                        return TEXT_VIDEO_TYPE;
                    }
                    return TEXT_VOICE_PHOTO_2_TYPE;
                }
                case 3:
                    return TEXT_VOICE_PHOTO_3_TYPE;
                case 4:
                    return TEXT_VOICE_PHOTO_4_TYPE;
                case 5:
                    return TEXT_VOICE_PHOTO_5_TYPE;
                case 6:
                    return TEXT_VOICE_PHOTO_6_TYPE;
                default:
                    return TEXT_VOICE_TYPE;
            }
        }

        if (TextUtils.equals("5", type)) {
            return TEXT_VIDEO_TYPE;
        }
        if (TextUtils.equals("3", type) || TextUtils.equals("4", type)) {
            List<String> list = info.getUrls();
            if (ArrayUtils.isEmpty(list)) {
                return TEXT_VOICE_TYPE;
            }
            switch (list.size()) {
                case 1:
                    return TEXT_VOICE_PHOTO_1_TYPE;
                case 2:
                    return TEXT_VOICE_PHOTO_2_TYPE;
                case 3:
                    return TEXT_VOICE_PHOTO_3_TYPE;
                case 4:
                    return TEXT_VOICE_PHOTO_4_TYPE;
                case 5:
                    return TEXT_VOICE_PHOTO_5_TYPE;
                case 6:
                    return TEXT_VOICE_PHOTO_6_TYPE;
                default:
                    return TEXT_VOICE_TYPE;
            }
        }
        return TEXT_VOICE_TYPE;
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }


    /**
     * Returns the live list, not a copy. Changes made through it need a notify call.
     */
    public List<BroadcastInfo> getBroadcastInfos() {
        return mInfos;
    }

    /**
     * A null list is ignored. Otherwise the caller's list object becomes mInfos and every row is
     * rebound.
     */
    public void setBroadcastInfo(List<BroadcastInfo> infos) {
        if (infos == null) return;
        mInfos = infos;
        notifyDataSetChanged();
    }

    public void addBroadcastInfo(List<BroadcastInfo> infos) {
        if (ArrayUtils.isEmpty(infos)) return;
        // Appends after the current end. With 10 items and 5 new ones, rows 10 to 14 are reported
        // as inserted.
        int begin = mInfos.size();
        mInfos.addAll(begin, infos);
        notifyItemRangeInserted(begin, infos.size());
    }


    public void insertBroadcastInfo(BroadcastInfo info) {
        if (info == null) return;
        mInfos.add(info);
        // Appends one item and reports only the last position as inserted.
        notifyItemInserted(mInfos.size() - 1);
    }


    public void deleteBroadcast(int position) {
        // Positions at or past the end are ignored.
        if (mInfos.size() > position) {
            mInfos.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The new item does not take the old one's place. The old item at position is removed and the
     * new one is inserted at the top, so modifying row 4 puts its content in row 0 and shifts rows
     * 0 to 3 down by one. A position at or past the end does nothing.
     */
    public void modifyBroadcast(int position, BroadcastInfo broadcastInfo) {
        if (mInfos.size() > position) {
            mInfos.remove(position);
            insertBroadcastInfo(broadcastInfo, 0);
        }
    }

    /**
     * Position may equal the size, which appends, while a larger one is ignored. The whole list is
     * redrawn.
     */
    public void insertBroadcastInfo(BroadcastInfo info, int position) {
        if (info == null) return;
        if (position > mInfos.size()) return;
        mInfos.add(position, info);
        notifyDataSetChanged();
    }

    /**
     * Removes the first item whose aid matches and returns it, or returns null when none matches.
     */
    public BroadcastInfo deleteBroadcast(String aid) {
        BroadcastInfo broadcastInfo = null;
        int position = -1;
        for (int i = 0, size = mInfos.size(); i < size; i++) {
            if (TextUtils.equals(aid, mInfos.get(i).getAid())) {
                position = i;
                break;
            }
        }

        if (-1 != position) {
            // Removing a sent item resets the per-user preference keyed by the user name plus
            // "lastTime" to "0". A failure there is printed and the removal goes on.
            if ("0".equals(mInfos.get(position).getSendState())) {
                try {
                    String key = Api.getInstance().getUserName() + "lastTime";
                    SPUtil.getInstance().setStringPreferences(key, "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            broadcastInfo = mInfos.remove(position);
            notifyDataSetChanged();
        }

        return broadcastInfo;
    }

    /**
     * Out-of-range positions are ignored, and only the changed row is redrawn.
     */
    public void updateBroadcastInfo(int position, BroadcastInfo info) {
        if (position < 0 || mInfos.size() <= position) return;
        mInfos.set(position, info);
        notifyItemChanged(position);
    }

    /**
     * Text or voice holder. Each holder sets its root id to rootView, so the root case in
     * mClickListener and the upward search in findRowPhoto recognize it.
     */
    private static class BroadcastHolder extends BaseBroadcastHolder {

        BroadcastHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
        }
    }

    private static class BroadcastVideoHolder extends BaseBroadcastHolder {
        SparseArray<View> photos;
        View mLayoutVideo;
        SimpleDraweeView mVideoPhoto;
        CihiVideoView mVideoView;
        ImageView mBtnPlay;
        /**
         * Null until the first video bind with a url. After that it stays set, so the listener is
         * never added twice.
         */
        OnVideoViewStateChangeListener mStateListener;

        BroadcastVideoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            photos = new SparseArray<>();
            mLayoutVideo = itemView.findViewById(R.id.layoutVideo);
            mVideoPhoto = (SimpleDraweeView) itemView.findViewById(R.id.videoPhoto);
            mVideoView = (CihiVideoView) itemView.findViewById(R.id.cihiVideo);
            mBtnPlay = (ImageView) itemView.findViewById(R.id.btnPlay);
            // Slot 0 holds the video thumbnail view.
            photos.put(0, mVideoPhoto);
        }
    }

    /**
     * Holds a head image, a text layout, name and description views, an include frame, and three
     * photos stored at keys 0 to 2 of photos.
     */
    private static class FlowHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mSdvHead;
        private LinkedTextLayout mTextLayout;
        private TextView mTvName;
        private TextView mTvDesc;
        private FrameLayout mLayoutInclude;
        SparseArray<View> photos = new SparseArray<>();
        private SimpleDraweeView ivPhoto1, ivPhoto2, ivPhoto3;

        FlowHolder(View itemView) {
            super(itemView);
            mSdvHead = (SimpleDraweeView) itemView.findViewById(R.id.ivHead);
            mTextLayout = (LinkedTextLayout) itemView.findViewById(R.id.textLayout);

            mTvName = (TextView) itemView.findViewById(R.id.tvName);
            mTvDesc = (TextView) itemView.findViewById(R.id.tvDesc);

            mLayoutInclude = (FrameLayout) itemView.findViewById(R.id.layoutInclude);
            ivPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            ivPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto2);
            ivPhoto3 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto3);

            photos.put(0, ivPhoto1);
            photos.put(1, ivPhoto2);
            photos.put(2, ivPhoto3);
        }
    }

    /**
     * Base for the photo holders. Subclasses fill photos and complexPhotosLayout, and
     * bindBroadcastViewWithPhoto null-checks complexPhotosLayout.
     */
    private static class BroadcastWithPhotoHolder extends BaseBroadcastHolder {
        SparseArray<View> photos;
        ComplexPhotosLayout complexPhotosLayout;

        BroadcastWithPhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            photos = new SparseArray<>();
        }
    }

    /**
     * Each photo holder maps key i of photos to ivPhoto(i+1), the same order findRowPhoto uses, so
     * a photo's index tag, its viewer page and its source view line up.
     */
    private static class BroadcastOnePhotoHolder extends BroadcastWithPhotoHolder {
        SimpleDraweeView mSdvPhoto1;

        BroadcastOnePhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            complexPhotosLayout = (ComplexPhotosLayout) itemView.findViewById(R.id.complexPhotos);
            mSdvPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            photos.put(0, mSdvPhoto1);
        }
    }

    private static class BroadcastTwoPhotoHolder extends BroadcastWithPhotoHolder {
        SimpleDraweeView mSdvPhoto1;
        SimpleDraweeView mSdvPhoto2;

        BroadcastTwoPhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            complexPhotosLayout = (ComplexPhotosLayout) itemView.findViewById(R.id.complexPhotos);
            mSdvPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            mSdvPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto2);
            photos.put(0, mSdvPhoto1);
            photos.put(1, mSdvPhoto2);
        }
    }

    private static class BroadcastThreePhotoHolder extends BroadcastWithPhotoHolder {
        SimpleDraweeView mSdvPhoto1;
        SimpleDraweeView mSdvPhoto2;
        SimpleDraweeView mSdvPhoto3;

        BroadcastThreePhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            complexPhotosLayout = (ComplexPhotosLayout) itemView.findViewById(R.id.complexPhotos);
            mSdvPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            mSdvPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto2);
            mSdvPhoto3 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto3);
            photos.put(0, mSdvPhoto1);
            photos.put(1, mSdvPhoto2);
            photos.put(2, mSdvPhoto3);
        }
    }

    private static class BroadcastFourPhotoHolder extends BroadcastWithPhotoHolder {
        SimpleDraweeView mSdvPhoto1;
        SimpleDraweeView mSdvPhoto2;
        SimpleDraweeView mSdvPhoto3;
        SimpleDraweeView mSdvPhoto4;

        BroadcastFourPhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            complexPhotosLayout = (ComplexPhotosLayout) itemView.findViewById(R.id.complexPhotos);
            mSdvPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            mSdvPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto2);
            mSdvPhoto3 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto3);
            mSdvPhoto4 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto4);
            photos.put(0, mSdvPhoto1);
            photos.put(1, mSdvPhoto2);
            photos.put(2, mSdvPhoto3);
            photos.put(3, mSdvPhoto4);
        }
    }

    private static class BroadcastFivePhotoHolder extends BroadcastWithPhotoHolder {
        SimpleDraweeView mSdvPhoto1;
        SimpleDraweeView mSdvPhoto2;
        SimpleDraweeView mSdvPhoto3;
        SimpleDraweeView mSdvPhoto4;
        SimpleDraweeView mSdvPhoto5;

        BroadcastFivePhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            complexPhotosLayout = (ComplexPhotosLayout) itemView.findViewById(R.id.complexPhotos);
            mSdvPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            mSdvPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto2);
            mSdvPhoto3 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto3);
            mSdvPhoto4 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto4);
            mSdvPhoto5 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto5);
            photos.put(0, mSdvPhoto1);
            photos.put(1, mSdvPhoto2);
            photos.put(2, mSdvPhoto3);
            photos.put(3, mSdvPhoto4);
            photos.put(4, mSdvPhoto5);
        }
    }

    private static class BroadcastSixPhotoHolder extends BroadcastWithPhotoHolder {
        SimpleDraweeView mSdvPhoto1;
        SimpleDraweeView mSdvPhoto2;
        SimpleDraweeView mSdvPhoto3;
        SimpleDraweeView mSdvPhoto4;
        SimpleDraweeView mSdvPhoto5;
        SimpleDraweeView mSdvPhoto6;

        BroadcastSixPhotoHolder(View itemView) {
            super(itemView);
            itemView.setId(R.id.rootView);
            complexPhotosLayout = (ComplexPhotosLayout) itemView.findViewById(R.id.complexPhotos);
            mSdvPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto1);
            mSdvPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto2);
            mSdvPhoto3 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto3);
            mSdvPhoto4 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto4);
            mSdvPhoto5 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto5);
            mSdvPhoto6 = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto6);
            // Keys 0 to 5 cover the largest grid. bindBroadcastViewWithPhoto reads at most six,
            // because getItemViewType maps seven or more urls to the text type.
            photos.put(0, mSdvPhoto1);
            photos.put(1, mSdvPhoto2);
            photos.put(2, mSdvPhoto3);
            photos.put(3, mSdvPhoto4);
            photos.put(4, mSdvPhoto5);
            photos.put(5, mSdvPhoto6);
        }
    }
}
