/*
 * Help-center screen with six rows that open help pages through the host's Callback, plus rows
 * that open a chat with a support account or place a phone call. The support chat id is read from
 * preferences when the view is created, and that user's profile is fetched if it is not stored
 * locally. The phone call goes through HelpCenterFragmentPermissionsDispatcher, which runs doCall
 * once CALL_PHONE is granted and routes denial to the rationale or settings dialog methods here.
 */
package com.cynorio.ui.activity.goods;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HelpCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Number dialed by doCall.
     */
    public static final String TEL = "000000000000";
    public static final String URL = "https://help.example/help/index.html";
    /**
     * URLS and NAMES are parallel arrays: the same index gives a page and its title. onClick uses
     * indices 0 to 5, one per help row.
     */
    private static final String[] URLS = new String[]{
            "https://help.example/help/guide.html",
            "https://help.example/help/pay.html",
            "https://help.example/help/order.html",
            "https://help.example/help/delivery.html",
            "https://help.example/help/return.html",
            "https://help.example/help/gold.html"
    };
    private static final String[] NAMES = new String[]{
            "购物指南",
            "如何支付",
            "订单查询",
            "配送服务",
            "退换货说明",
            "嗨聊金币"
    };

    /**
     * Chat session id of the support account, set in initData and used when the chat row is
     * tapped.
     */
    private String serverHino;

    public static HelpCenterFragment newInstance() {
        return new HelpCenterFragment();
    }

    private FragmentCallback.Callback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement Callback fails this cast. The exception is caught and
            // mCallback stays null, so help rows then do nothing.
            mCallback = (FragmentCallback.Callback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_help_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    protected void initData() {
        // Reads the "config_mallcs" preference and falls back to "100100" when it is unset.
        serverHino = SPUtil.getInstance().getStringPreferences("config_mallcs", "100100");
        // The support user's profile is requested only when no local record exists for that id.
        if (DatabaseUtil.getUserInfo(serverHino) == null) {
            UserInfoUtil.getUserInfo(serverHino, SessionTypeEnum.P2P);
        }
    }

    private void initView(View view) {
        view.findViewById(R.id.layoutMallCS).setOnClickListener(this);
        view.findViewById(R.id.layoutMallTel).setOnClickListener(this);
        view.findViewById(R.id.layoutGuide).setOnClickListener(this);
        view.findViewById(R.id.layoutPay).setOnClickListener(this);
        view.findViewById(R.id.layoutSetting).setOnClickListener(this);
        view.findViewById(R.id.layoutExpress).setOnClickListener(this);
        view.findViewById(R.id.layoutExchange).setOnClickListener(this);
        view.findViewById(R.id.layoutCoin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layoutMallCS:
                // Tourist users are sent to login instead of the chat.
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(getContext());
                    return;
                }
                Intent intent = new Intent(getActivity(), IMChatActivity.class);
                intent.putExtra("data", new ChatTransferData()
                        .setSessionType(SessionTypeEnum.P2P)
                        .setSessionId(serverHino)
                        .setFromGoodsInfo(true));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            case R.id.layoutMallTel:
                // The call is routed through the dispatcher so that the permission is checked
                // before doCall runs.
                HelpCenterFragmentPermissionsDispatcher.doCallWithPermissionCheck(this);
                break;
            case R.id.layoutGuide:
                showHelpFragment(v, URLS[0], NAMES[0]);
                break;
            case R.id.layoutPay:
                showHelpFragment(v, URLS[1], NAMES[1]);
                break;
            case R.id.layoutSetting:
                showHelpFragment(v, URLS[2], NAMES[2]);
                break;
            case R.id.layoutExpress:
                showHelpFragment(v, URLS[3], NAMES[3]);
                break;
            case R.id.layoutExchange:
                showHelpFragment(v, URLS[4], NAMES[4]);
                break;
            case R.id.layoutCoin:
                showHelpFragment(v, URLS[5], NAMES[5]);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the host with the title before the URL; with no callback the tap has no effect.
     */
    private void showHelpFragment(View v, String url, String title) {
        if (mCallback != null) {
            mCallback.onItemClick(v, title, url);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result on so the dispatcher can run doCall or the denial handler.
        HelpCenterFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void doCall() {
        Intent tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TEL));
        startActivity(tel);
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void doCallShow(PermissionRequest permissionRequest) {
        // Proceeds at once to the system permission prompt without showing any rationale of its
        // own.
        permissionRequest.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void doCallNeverAskAgain() {
        // Runs when the permission was denied with no further prompts allowed, and shows a dialog
        // pointing the user to the app's permission settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(getActivity(), "当前功能需要在设置-应用-嗨聊-权限中开启拨打电话权限。");
    }
}
