/*
 * Drives the user's "mine" page: local profile, wallet figures, a ticket count, VIP and
 * friend-circle indicators, menu navigation, and an on/off work switch. Local user-info data is
 * drawn first. Network calls then fill in assets and the server-side work state. The work switch
 * never toggles itself on touch: a tap posts the opposite state, and the switch changes only when
 * the server confirms. A same-user NotifyUserInfo event reruns the whole load. Camera and
 * microphone access for video recording goes through FragmentMinePermissionsDispatcher.
 */
package com.cynorio.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.UIhelper;
import com.cynorio.common.WalletManager;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.event.NotifyUserInfo;
import com.cynorio.globalstate.BoUpState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.push.NotifyUrlDetailActivity;
import com.cynorio.ui.activity.broadcast.sibo.NewLiverState;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.contacts.ContactsActivity;
import com.cynorio.ui.activity.contacts.QrDialog;
import com.cynorio.ui.activity.found.BozhuZhaomuActivity;
import com.cynorio.ui.activity.found.SettingNewActivity;
import com.cynorio.ui.activity.main.FriendsBroadcastActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.profile.SuperFuncActivity;
import com.cynorio.ui.activity.siboformine.BoBecomeOwnersActivity;
import com.cynorio.ui.activity.siboformine.BoServiceSettingActivty;
import com.cynorio.ui.activity.siboformine.BoVideoUploadActivity;
import com.cynorio.ui.activity.siboformine.ServiceSettingActivty;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.activity.wallet.QuanActivity;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.activity.wallet.WalletActivity;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.shop.OrdersActivity;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class FragmentMine extends BaseFragment implements
        View.OnClickListener{


    /**
     * Kept across view recreation, so later onCreateView calls return the same inflated tree
     * instead of inflating again.
     */
    View rootView;
    private SimpleDraweeView avatarImageView;
    private TextView nameTextView;
    private TextView profitTextView;
    private TextView goldTextView;
    private TextView conchTextView;
    private ScrollView scroll;
    /**
     * Stays true until the first asset result or error arrives, so only the first failure for this
     * fragment instance is shown as a toast.
     */
    private boolean isFirstFetchAsset = true;
    private SwitchButton switchButton;
    private View sibo_no_setting;
    private View sibo_setting;
    /**
     * isLoadWorkState is true while a work-state POST is in flight. lastLoadTime is set only when
     * a change succeeds; together they gate taps on the switch.
     */
    private boolean isLoadWorkState = false;
    private long lastLoadTime = 0;

    private TextView vipDescView, vipNewView;

    private ImageView friendCircleFlagView;
    private com.facebook.drawee.view.SimpleDraweeView friendCircleAvatarView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The tree is inflated with attachToRoot false because the framework attaches the returned
        // view itself.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_mine, container, false);
        }

        return rootView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        scroll = (ScrollView) rootView.findViewById(R.id.scroll);
        avatarImageView = (com.facebook.drawee.view.SimpleDraweeView) rootView.findViewById(R.id.iv_avatar);
        avatarImageView.setOnClickListener(this);
        nameTextView = (TextView) rootView.findViewById(R.id.tv_nickname);
        nameTextView.setOnClickListener(this);
        profitTextView = (TextView) rootView.findViewById(R.id.tv_profit);
        conchTextView = (TextView) rootView.findViewById(R.id.tv_conch_count);
        goldTextView = (TextView) rootView.findViewById(R.id.tv_gold_count);
        vipDescView = (TextView) rootView.findViewById(R.id.vipdesc);
        vipNewView = (TextView) rootView.findViewById(R.id.vip_new_flag);
        friendCircleAvatarView = (com.facebook.drawee.view.SimpleDraweeView) rootView.findViewById(R.id.iv_friend_circle_avatar);
        friendCircleFlagView = (ImageView) rootView.findViewById(R.id.iv_friend_circle_flag);

        sibo_no_setting = rootView.findViewById(R.id.sibo_no_setting);
        sibo_setting = rootView.findViewById(R.id.sibo_setting);

        // The VIP "new" badge stays visible until the VIP entry is opened, which clears this
        // preference.
        if (SPUtil.getInstance().getBoolPreferences("vipflag", false)) {
            vipNewView.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.btn_withdraws).setOnClickListener(this);
        rootView.findViewById(R.id.btn_recharge).setOnClickListener(this);
        rootView.findViewById(R.id.btn_quan).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_vip_option).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_qrcode_option).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_charm_option).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_prop_option).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_friend_circle_option).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_contacts_option).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_bozhu).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_mine_setting_option).setOnClickListener(this);
        rootView.findViewById(R.id.infoLayout).setOnClickListener(this);
        sibo_no_setting.setOnClickListener(this);
        sibo_setting.findViewById(R.id.zhuanqian).setOnClickListener(this);
        sibo_setting.findViewById(R.id.bo_video_upload_layout).setOnClickListener(this);
        sibo_setting.findViewById(R.id.bo_video_service_setting_layout).setOnClickListener(this);
        switchButton = (SwitchButton) sibo_setting.findViewById(R.id.switch_button);

        // Returning true consumes every touch, so the switch widget cannot flip itself; its
        // checked state is set only from server responses. A release is acted on only with no
        // request in flight and more than 500 ms since the last successful change. For example, a
        // release 300 ms after a success is ignored.
        switchButton.setOnTouchListener((view, event) -> {

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (!isLoadWorkState && System.currentTimeMillis() - lastLoadTime > 500) {
                    isLoadWorkState = true;
                    changeWorkState(!switchButton.isChecked());
                }
            }


            return true;
        });

        // The background colour follows the checked state, including changes made from network
        // callbacks.
        switchButton.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                switchButton.setBackColorRes(R.color.mine_sibo_working);
            } else {
                switchButton.setBackColorRes(R.color.mine_sibo_no_working);
            }
        });
        // 页面晚于自己的资料到达时，用本地资料先显示一次
        load();
        getLiverState();
    }

    @Override
    public void onClick(View v) {
        // Cases that leave intent null either start their own screen, show a dialog, or do
        // nothing; only a non-null intent gets the slide transition below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_nickname:
            case R.id.infoLayout:
                intent = new Intent(getActivity(), ProfileActivity.class).putExtra("HiNum", Api.getInstance().getUserName());
                break;
            case R.id.sibo_no_setting:
                intent = new Intent(getActivity(), BoBecomeOwnersActivity.class);
                break;
            case R.id.zhuanqian:
                intent = new Intent(getActivity(), NotifyUrlDetailActivity.class);
                intent.putExtra("url", "https://dc.chat.example/images/bzzq.png");
                intent.putExtra("title", "赚钱大法");

                break;

            case R.id.bo_video_upload_layout:

                // On the first tap, the flag is stored and the upload introduction opens. Every
                // later tap goes through the permission check and opens video recording instead.
                if (TextUtils.equals(SPUtil.getInstance().getStringPreferences("video_upload", "0"), "1")) {
                    FragmentMinePermissionsDispatcher.doVideoWithPermissionCheck(FragmentMine.this);
                } else {
                    SPUtil.getInstance().setStringPreferences("video_upload", "1");
                    intent = new Intent(getActivity(), BoVideoUploadActivity.class);
                }
                break;

            case R.id.bo_video_service_setting_layout:

                // Works the same one-shot way: ServiceSettingActivty is shown once, then
                // BoServiceSettingActivty on later taps.
                if (TextUtils.equals(SPUtil.getInstance().getStringPreferences("service_setting", "0"), "1")) {
                    intent = new Intent(getActivity(), BoServiceSettingActivty.class);
                } else {
                    SPUtil.getInstance().setStringPreferences("service_setting", "1");
                    intent = new Intent(getActivity(), ServiceSettingActivty.class);
                }
                break;

            case R.id.btn_withdraws:
                intent = new Intent(getActivity(), WalletActivity.class);
                break;

            case R.id.btn_recharge:
                intent = new Intent(getActivity(), ShellRechargeActivity.class);
                break;

            case R.id.btn_quan:
                intent = new Intent(getActivity(), QuanActivity.class);
                break;

            case R.id.lyt_mine_vip_option: {
                SPUtil.getInstance().setBoolPreferences("vipflag", false);
                vipNewView.setVisibility(View.GONE);
                intent = new Intent(getActivity(), VipCenterActivity.class);
            }
            break;
            case R.id.lyt_mine_qrcode_option:

                // The QR dialog opens only when local user info exists for the current user;
                // otherwise the tap does nothing.
                Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
                
                if (bundle != null) {
                    new QrDialog(getActivity()).show();
                }
                break;
            case R.id.lyt_mine_charm_option:
                intent = new Intent(getActivity(), OrdersActivity.class);
                break;
            case R.id.lyt_mine_prop_option:
                intent = new Intent(getActivity(), SuperFuncActivity.class);
                break;
            case R.id.lyt_mine_friend_circle_option: {

                // The new-post indicators are hidden as soon as the entry is opened. The screen
                // starts directly here, so it gets no custom transition.
                friendCircleFlagView.setVisibility(View.GONE);
                friendCircleAvatarView.setVisibility(View.GONE);

                Intent quanIntent = FriendsBroadcastActivity.createIntent(getContext());
                getActivity().startActivity(quanIntent);
            }
            break;
            case R.id.lyt_mine_contacts_option: {
                intent = new Intent(getActivity(), ContactsActivity.class);
                intent.putExtra("contact", 0);
            }

            break;
            case R.id.lyt_mine_bozhu:
                intent = new Intent(getActivity(), BozhuZhaomuActivity.class);
                break;
            case R.id.lyt_mine_setting_option:
                intent = new Intent(getActivity(), SettingNewActivity.class);
                break;
        }

        if (null != intent) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        }
    }


    /**
     * Calls within 2 seconds of the previous one return at once. The timestamp is stored before
     * the local-data check, so a call that returns early still throttles the next one.
     */
    public void getLiverState() {

        if (System.currentTimeMillis() - lastGetLiveStateTime < 2 * 1000) {
            return;
        }

        lastGetLiveStateTime = System.currentTimeMillis();

        Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
            
        if (bundle == null) {
            return;
        }

        // A missing livestatus reads as an empty string, which falls into the not-set-up branch.
        String status = bundle.getString("livestatus", "");


        // This fetch runs whether or not the user is set up; the sticker download below runs only
        // for set-up users.
        DaojuUtils.getInstance().getSiBoStickers(DaoJuState.SIBO);

        if (TextUtils.equals("1", status)) {

            sibo_no_setting.setVisibility(View.GONE);
            sibo_setting.setVisibility(View.VISIBLE);
            DaojuUtils.getInstance().downLoadDaoju(DaoJuState.SIBO, null);
        } else {

            // Users not set up are marked down locally and get no server query at all.
            BoUpState.getInstance().setUp(false);
            
            sibo_no_setting.setVisibility(View.VISIBLE);
            sibo_setting.setVisibility(View.GONE);
            return;
        }



        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hino", Api.getInstance().getUserName());

            CihiVolleyUtil.doPost("https://b.chat.example/mobile/live/status/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<NewLiverState>(NewLiverState.class, 200) {
                @Override
                public void onSuccess(NewLiverState newLiverState) {
                    LiverStateItem liverStateItem = newLiverState.getData();
                    if (liverStateItem == null) return;
                    String s = liverStateItem.getStatus();
                    // Status "0" turns the switch off; any other value, including null or empty,
                    // turns it on. Null data leaves both the switch and BoUpState unchanged.
                    if (TextUtils.equals("0", s)) {
                        switchButton.setChecked(false);
                        BoUpState.getInstance().setUp(false);
                    } else {
                        switchButton.setChecked(true);
                        BoUpState.getInstance().setUp(true);
                    }
                }

                @Override
                public void onError(int errorno, String strMsg) {
                    super.onError(errorno, strMsg);
                    // A server error is treated as not working. A transport failure (onFailure)
                    // changes neither the switch nor BoUpState.
                    switchButton.setChecked(false);
                    BoUpState.getInstance().setUp(false);
                }

                @Override
                public void onFailure(int httpCode, String httpMessage) {
                    super.onFailure(httpCode, httpMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isUp is the requested state, normally the opposite of the switch's current state. On
     * success, the in-flight flag is cleared, the time of the change is recorded, and both the
     * switch and BoUpState follow isUp.
     */
    public void changeWorkState(boolean isUp) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", isUp ? "on" : "off");

            CihiVolleyUtil.doPost("https://b.chat.example/mobile/live/work/" + Api.getInstance().getUserName(), jsonObject, new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject response) {
                    isLoadWorkState = false;
                    lastLoadTime = System.currentTimeMillis();
                    BoUpState.getInstance().setUp(isUp);

                    if (isUp) {
                        switchButton.setChecked(true);
                    } else {
                        switchButton.setChecked(false);
                    }
                }

                @Override
                public void onError(int errorno, String strMsg) {
                    super.onError(errorno, strMsg);
                    // Clearing the flag lets the user tap again immediately. lastLoadTime is not
                    // touched, so the 500 ms gap counts only from the last success.
                    isLoadWorkState = false;
                    ToastUtil.showToast(getActivity(), strMsg, 0);
                }

                @Override
                public void onFailure(int httpCode, String httpMessage) {
                    super.onFailure(httpCode, httpMessage);
                    // A transport failure is routed through onError, so it also clears the
                    // in-flight flag and shows its message as a toast.
                    onError(httpCode, httpMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the avatar from "inithead". The name is set only when non-empty, shown through
     * RemarksUtil keyed by "hino", with emoji kept. No user info leaves both views unchanged.
     */
    private void showProfileFromLocal() {
        Bundle data = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
            
        if (data != null) {
            avatarImageView.setImageURI(Uri.parse(data.getString("inithead")));
            String name = data.getString("username");
            if (!StringUtil.isEmpty(name))
                FaceConvertUtil.setTextKeepEmoji(nameTextView, RemarksUtil.getRemarkName(data.getString("hino"), name), "1");
        }
    }

    /**
     * Tourist mode or an empty user name skips everything, leaving the views as inflated.
     * Otherwise the friend indicator, local profile, network asset fetch and VIP label are
     * refreshed in that order.
     */
    private void load() {
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST)
            return;
        if(TextUtils.isEmpty(Api.getInstance().getUserName()))
            return;

        resetFriend();
        showProfileFromLocal();
        getAssert();

        if(BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())){
            vipDescView.setText("会员");
        } else {
            vipDescView.setText("非会员");
        }
    }

    private void resetFriend() {
        // The key is the user name plus "viewed"; an unset key counts as viewed, so indicators
        // show only after it has been explicitly stored as false. The avatar URL comes from a
        // matching user-name-plus-"url" key.
        if (SPUtil.getInstance().getBoolPreferences(Api.getInstance().getUserName() + "viewed", true)) {

            friendCircleAvatarView.setVisibility(View.GONE);
            friendCircleFlagView.setVisibility(View.GONE);

        } else {
            String url = SPUtil.getInstance().getStringPreferences(Api.getInstance().getUserName() + "url", "");
            friendCircleAvatarView.setImageURI(Uri.parse(PhotoThumbUtil.getUrlByThumbnail(url, PhotoThumbUtil.PhotoThumb.COMW)));

            friendCircleAvatarView.setVisibility(View.VISIBLE);
            friendCircleFlagView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts two independent requests: the profit total through WalletManager, and a ticket count
     * over HTTP with an empty parameter map.
     */
    private void getAssert() {
        WalletManager.getInstance().getCount(WalletManager.AssetType.Profit, true,
                new WalletManager.OnGetListener() {
                    @Override
                    public void onGot(Object count) {
                        // Any result, success or error, ends the first-fetch window.
                        isFirstFetchAsset = false;
                        showAsset(WalletManager.getInstance());
                    }

                    @Override
                    public void onError(String error) {
                        if (isFirstFetchAsset) {
                            isFirstFetchAsset = false;
                            ToastUtil.show(error);
                        }
                    }
                });


        HashMap<String, String> map = new HashMap<String, String>();
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data object or an empty count leaves the ticket text unchanged.
                    if (data == null) return;

                    String ticketCount = data.optString("count");
                    if (TextUtils.isEmpty(ticketCount)) return;
                    // A one-character unit is appended so changeSize styles the number and shrinks
                    // the unit.
                    goldTextView.setText(changeSize(ticketCount + "张"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/ticketcount/", map, "POST", false);

    }

    private void showAsset(WalletManager asset) {
        // Profit is formatted by the profit_format resource, with a one-character unit appended.
        // The shell count is shown as a plain number without styling.
        String profit = getString(R.string.profit_format, asset.getProfit(1)) + "元";
        profitTextView.setText(changeSize(profit));
        String conch = String.valueOf(asset.getShellCount());
        conchTextView.setText(conch);

    }

    /**
     * The string must be at least two characters long. Bold covers index 0 up to length-2, so the
     * last two characters are not bold, and the last character alone is drawn at 70% size.
     * Example: "5.00元" (length 5) is bold on "5.0", plain on "0", and the unit is shrunk.
     */
    private SpannableString changeSize(String s) {
        SpannableString sp = new SpannableString(s);
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        sp.setSpan(style, 0, s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan size = new RelativeSizeSpan(0.7F);
        sp.setSpan(size, s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding is needed for the annotated doVideo flow to continue after the system
        // permission dialog.
        FragmentMinePermissionsDispatcher.onRequestPermissionsResult(FragmentMine.this, requestCode, grantResults);
    }

    /**
     * Runs only once camera and record-audio permissions are both granted, opening the recorder
     * with RECORD_TYPE 1.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideo() {

        Bundle bundle = new Bundle();
        bundle.putInt("RECORD_TYPE", 1);

        UIhelper.startAcitvity(getActivity(), VideoRecordActivity.class, bundle);
    }


    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoOnShow(PermissionRequest request) {
        // The rationale step continues straight to the system request without showing any
        // explanation first.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doVideoOnNeverAskAgain() {
        // After a permanent denial, a dialog tells the user to enable camera and recording
        // permissions in the system settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(getActivity(), "当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Events for other users are
     * ignored. getLiverState may still return early if it ran within the last 2 seconds.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshUI(NotifyUserInfo event) {

        if (TextUtils.equals(event.getHino(), Api.getInstance().getUserName())) {
            load();
            getLiverState();

            scroll.scrollTo(0, 0);
        }
    }

    /**
     * Shows the friend-circle indicators with the thumbnail of url, bypassing the stored
     * preference that resetFriend reads.
     */
    public void setFriendNew(String url) {
        friendCircleFlagView.setVisibility(View.VISIBLE);
        friendCircleAvatarView.setVisibility(View.VISIBLE);
        friendCircleAvatarView.setImageURI(Uri.parse(PhotoThumbUtil.getUrlByThumbnail(url, PhotoThumbUtil.PhotoThumb.COMW)));
    }

    public void setFriendGone() {
        friendCircleFlagView.setVisibility(View.GONE);
        friendCircleAvatarView.setVisibility(View.GONE);
    }


    /**
     * Time in milliseconds of the last getLiverState call that passed the throttle; it starts at 0
     * so the first call always passes.
     */
    private long lastGetLiveStateTime = 0;
}
