/*
 * Drives the main screen's popups for private-broadcast connection, coupons and lucky-draw
 * rewards. showSiboApply builds the invite popup and refreshUI fills it from liverStateItem and
 * binds its button to one of three actions. updateSiboApply re-runs refreshUI when a newer state
 * for the same host arrives. prepareConnect checks the shell balance before startConnect opens the
 * guest activity. doLuck parses a draw response into a coupon popup. Every popup is anchored on
 * the host activity's mainLL view, so the context passed in must be a BaseActivity.
 */
package com.cynorio.ui.activity.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.UIhelper;
import com.cynorio.common.WalletManager;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.Event;
import com.cynorio.event.LuckDrawEvent;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.dialog.LiveReConnectDialog;
import com.cynorio.ui.activity.broadcast.sibo.LiverOkState;
import com.cynorio.ui.activity.broadcast.sibo.SiboValueUtil;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.im.IMSend;
import com.im.bean.chat.AttachNormalChat;
import com.im.util.BeanMapConvertUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMainPresenter {

    private PopupWindow mPopupWindow;
    private Context context;
    private TextView state, state_tip, tip;
    private Button operation;
    /**
     * Set by showSiboApply and replaced by updateSiboApply. The click handler reads this field
     * when the button is clicked, not when the listener is bound.
     */
    private LiverStateItem liverStateItem;
    private OnSiboApplyListner listener;
    private PopupWindow mPopupCoupon;
    private PopupWindow mPopupluckPrice;

    /**
     * Several methods cast this context to BaseActivity or AppCompatActivity, so an application
     * context would fail when a popup is shown or a connection is started.
     */
    public ActivityMainPresenter(Context context) {
        this.context = context;
    }

    /**
     * Updates do nothing until showSiboApply has created the popup and stored a state.
     */
    public void updateSiboApply(LiverStateItem stateItem) {
        if (liverStateItem == null || mPopupWindow == null) {
            return;
        }
        // Only a state for the same host id is applied. TextUtils.equals treats two null ids as
        // equal.
        if (TextUtils.equals(liverStateItem.getHino(), stateItem.getHino())) {
            liverStateItem = stateItem;
            refreshUI();
        }
    }

    /**
     * Each call inflates a new popup and a new set of view references. refreshUI then fills it
     * before it is shown at the bottom of mainLL.
     */
    public void showSiboApply(LiverStateItem stateItem, OnSiboApplyListner listener) {
        this.liverStateItem = stateItem;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_sibo_pop, null);
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        state = (TextView) view.findViewById(R.id.state);
        state_tip = (TextView) view.findViewById(R.id.state_tip);
        operation = (Button) view.findViewById(R.id.operation);
        tip = (TextView) view.findViewById(R.id.tip);
        refreshUI();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.showAtLocation((View) ((BaseActivity) context).findViewById(R.id.mainLL), Gravity.BOTTOM, 0, 0);
    }

    public void refreshUI() {
        LiverOkState liverOkState = LiverOkState.CONNECTING;
        // The type must be a numeric string, or parseInt throws NumberFormatException. It is a
        // 1-based index into the price list, so type "2" reads entry 1.
        int liverType = Integer.parseInt(liverStateItem.getType());
        String livePrice;
        // A per-host price wins. Otherwise the default price for the type is used, for example
        // type "3" falls back to getSiboSalesets().get(2).
        if (!TextUtils.isEmpty(liverStateItem.getLivePrice()) ) {
            livePrice = liverStateItem.getLivePrice();
        } else {
            livePrice = SiboValueUtil.getInstance().getSiboSalesets().get(liverType - 1).getValue();
        }
        // The members-only case takes precedence over the status. A type-3 host offers only
        // "become member" when the local VIP end time shows no active membership.
        if (liverType == 3 && !BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) { //会员专区播主，未开通会员
            state.setText("私播连线邀请");
            state_tip.setText("会员专区播主");
            operation.setText("成为会员");
            operation.setBackgroundResource(R.drawable.shape_bg_yellow30);
            tip.setText("播主为会员专区播主，成为会员即可与Ta连线");
            liverOkState = LiverOkState.BECOMEVIP;
        } else {
            // A status other than "0", "1" or "2" leaves the texts as they were and keeps the
            // CONNECTING default, so the button still sends an invitation.
            switch (liverStateItem.getStatus()) {
                case "2":  //连线中
                    this.state.setText("播主连线中");
                    state_tip.setText("花费" + livePrice + "海贝连线");
                    operation.setText("发出预约");
                    tip.setText("播主当前正在连线，现在发出预约");
                    liverOkState = LiverOkState.SUBSCRIBE;
                    break;
                case "0"://下班
                    this.state.setText("预约播主");
                    state_tip.setText("下班时间 " + DateUtil.stampToDate(liverStateItem.getLeavetime()));
                    operation.setText("发出预约");
                    tip.setText("播主当前已下班，现在发出预约");
                    liverOkState = LiverOkState.SUBSCRIBE;
                    break;
                case "1": //可邀请
                    this.state.setText("私播连线邀请");
                    state_tip.setText("花费" + livePrice + "海贝连线");
                    operation.setText("发出邀请");
                    tip.setText("当播主接受邀请后将从你的账户中扣除 " + livePrice + " 海贝");
                    liverOkState = LiverOkState.CONNECTING;
                    break;

            }
        }
        // 该账号不显示价格提示
        if (TextUtils.equals(Api.getInstance().getUserName(), "10000001")) {
            state_tip.setVisibility(View.INVISIBLE);
            tip.setVisibility(View.INVISIBLE);
        }
        // A final copy is needed for the lambda. Each refresh installs a new click listener, so
        // the latest state decides what a click does.
        final LiverOkState currentState = liverOkState;
        operation.setOnClickListener(v -> {
            // Rapid repeated taps are dropped, and so is any tap while offline.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
                ToastUtil.show("网络异常，请稍后重试");
                return;
            }
            switch (currentState) {
                case CONNECTING:  // 发出邀请
                    MobclickAgent.onEvent(context, "line_begin");
                    // If the host is on the local blacklist of the IM friend service, the
                    // application stops here and the popup closes.
                    if (NIMClient.getService(FriendService.class).isInBlackList(liverStateItem.getHino())) {//判断是否在黑名单中
                        ToastUtil.show("你已将对方加入黑名单");
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        return;
                    }
                    Log.d("yyt", "doApplydoApply liverStateItem == " + liverStateItem.getLivePrice());
                    // The popup stays open on this path. prepareConnect, which the listener is
                    // expected to call, dismisses it.
                    if (listener != null) {
                        listener.doApply(liverStateItem);
                    }
                    break;
                case SUBSCRIBE: //发出预约
                    String smsg = "我预约了你的私播，记得联系我哦。";
                    // The reservation is sent as a plain P2P text message to the host's id.
                    sendImMessage(smsg, liverStateItem.getHino());
                    ToastUtil.show("你的预约已发送成功！");
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    break;
                case BECOMEVIP: //成为会员
                    Intent intent = new Intent(context, VipCenterActivity.class);
                    UIhelper.startAcitvity((AppCompatActivity) context, intent);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    break;
            }
        });


    }

    /**
     * A reconnect (reconnect == "1") skips the balance check and goes straight to startConnect.
     * Otherwise the price is taken from siboItem, with the same fallback by type as refreshUI.
     */
    public void prepareConnect(Context mContext, LiverStateItem liverStateItem, SiboItem siboItem) {
        if (!TextUtils.equals(liverStateItem.getReconnect(), "1")) { //非重连时先检查余额
            int liverType = Integer.parseInt(liverStateItem.getType());
            String livePrice;
            if (!TextUtils.isEmpty(siboItem.getLivePrice())) {
                livePrice = siboItem.getLivePrice();
            } else {
                livePrice = SiboValueUtil.getInstance().getSiboSalesets().get(liverType - 1).getValue();
            }
            // The price must be numeric or parseInt throws. With a price of 30 and 20 shells the
            // dialog appears and no connection starts; with exactly 30 shells it goes ahead,
            // because the test is strictly less-than.
            int value = Integer.parseInt(livePrice);
            if (WalletManager.getInstance().getShellCount() < value) { //余额不足先充值
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // "Give up" has an empty handler, and "Recharge" opens the recharge screen. Either
                // way this method has already returned without connecting.
                new LiveReConnectDialog(mContext, "余额不足", "本次消费需要" + value + "海贝，你的海贝余额不足，请充值", "放弃", "充值", new LiveReConnectDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {

                    }

                    @Override
                    public void onRightBtnClick() {
                        ShellRechargeActivity.startActivity((BaseActivity) mContext);
                    }
                }).show();
                return;
            }
            // Both paths close the invite popup before the guest activity opens.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        } else {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
        startConnect(liverStateItem, siboItem);
    }

    /**
     * The guest activity receives its data under the extra keys "liverState" and "siboitem".
     * Calling this method directly bypasses the balance check in prepareConnect.
     */
    public void startConnect(LiverStateItem liverStateItem, SiboItem siboItem) {
        Intent intent = new Intent(context, SiBoGuestActivity.class);
        intent.putExtra("liverState", liverStateItem);
        intent.putExtra("siboitem", siboItem);
        // overridePendingTransition has to follow startActivity to set the slide-up animation for
        // this transition.
        context.startActivity(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
    }

    /**
     * Looks up the logged-in user's stored profile and sends nothing if there is none. The
     * sender's name, avatar and user type go in the message's remote extension, burn is set to
     * off, and the text doubles as the push content.
     */
    public void sendImMessage(String smsg, String accid) {
        Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        if (userinfo == null) {
            return;
        }
        //发送聊天消息
        IMMessage textMessage = MessageBuilder.createTextMessage(accid, SessionTypeEnum.P2P, smsg);
        textMessage.setPushContent(smsg);
        AttachNormalChat attach = new AttachNormalChat();
        attach.setIsburn(false);
        attach.setUsername(userinfo.getString("username"));
        attach.setSendheadAddress(userinfo.getString("inithead"));
        attach.setUsertype(userinfo.getString("usertype"));
        textMessage.setRemoteExtension(BeanMapConvertUtil.bean2Map(attach));
        IMSend.getInstance().sendNormalMessage(textMessage, false);
    }

    /**
     * Shows a full-screen coupon popup with the ticket amount. A new window is built on every
     * call.
     */
    public void showCoupon(LuckDrawEvent event) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_coupon_pop, null);
        mPopupCoupon = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        final ImageButton close_btn = (ImageButton) view.findViewById(R.id.close);
        final Button gotoshop_btn = (Button) view.findViewById(R.id.go_shop);
        final TextView right = (TextView) view.findViewById(R.id.right);
        final TextView title = (TextView) view.findViewById(R.id.title);
        right.setText(event.getTicketmoney());
        title.setText("轻松获得" + event.getTicketmoney() + "元优惠券!");
        close_btn.setOnClickListener(v -> {
            if (mPopupCoupon != null) {
                mPopupCoupon.dismiss();
            }

        });
        gotoshop_btn.setOnClickListener(v -> {
            if (mPopupCoupon != null) {
                mPopupCoupon.dismiss();
            }
            // Navigation goes through the unread-message handler. When that handler is null, only
            // the popup is closed.
            if (MessageTask.getInstance().getUnreadHandler() != null) {
                MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(Event.MAIN_PAGE_TO_SHOP);
            }

        });
        //设置 PopupWindow 弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#a0000000"));
        // The background is black with alpha 0xa0, so the screen behind shows through dimmed.
        mPopupCoupon.setBackgroundDrawable(dw);
        mPopupCoupon.setTouchable(true);
        mPopupCoupon.setOutsideTouchable(true);
        mPopupCoupon.setAnimationStyle(R.style.warn_anim_expand_anim);
        mPopupCoupon.showAtLocation((View) ((BaseActivity) context).findViewById(R.id.mainLL), Gravity.BOTTOM, 0, 0);
    }

    public void showLuckPrice(LuckDrawEvent event) {
        // Only one luck popup at a time. Any dismissal clears the field so a later event can show
        // again.
        if (mPopupluckPrice != null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_luck_price_pop, null);
        mPopupluckPrice = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        final ImageButton close_btn = (ImageButton) view.findViewById(R.id.close);
        final Button gotoshop_btn = (Button) view.findViewById(R.id.go_connect);
        final TextView right = (TextView) view.findViewById(R.id.haibei);
        final TextView title = (TextView) view.findViewById(R.id.sub);
        // The amount is padded with a space on each side for display.
        right.setText(" " + event.getHaibei() + " ");
        title.setText("送你" + event.getHaibei() + "海贝，可以用来连线你喜欢的播主，\n快去和你喜欢的播主聊个痛快吧~~~");
        close_btn.setOnClickListener(v -> {
            if (mPopupluckPrice != null) {
                mPopupluckPrice.dismiss();
                mPopupluckPrice = null;
            }

        });
        gotoshop_btn.setOnClickListener(v -> {
            if (mPopupluckPrice != null) {
                mPopupluckPrice.dismiss();
                mPopupluckPrice = null;
            }
            if (MessageTask.getInstance().getUnreadHandler() != null) {
                MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(Event.MAIN_PAGE_TO_SIBO);
            }

        });
        //设置 PopupWindow 弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#a0000000"));
        mPopupluckPrice.setBackgroundDrawable(dw);
        mPopupluckPrice.setTouchable(true);
        mPopupluckPrice.setOutsideTouchable(true);
        mPopupluckPrice.setAnimationStyle(R.style.warn_anim_expand_anim);
        // Closing with the back key or an outside touch skips the button handlers, so this
        // listener is what clears the field and lets a later event show a popup again.
        mPopupluckPrice.setOnDismissListener(() -> mPopupluckPrice = null);
        mPopupluckPrice.showAtLocation((View) ((BaseActivity) context).findViewById(R.id.mainLL), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Acts only when status is "200" and isLuck is "0". If "data" is missing or not an object,
     * getJSONObject throws a JSONException, which is caught at the end. Only the subtype "ticket"
     * yields an event; any other subtype is ignored.
     */
    public void doLuck(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            JSONObject response = new JSONObject(info);
            String isLuck = response.optString("isLuck");
            String status = response.optString("status");
            JSONObject data = response.getJSONObject("data");
            if (TextUtils.equals("200", status) && TextUtils.equals(isLuck, "0")) {
                if (data == null) {
                    return;
                }
                LuckDrawEvent event = null;
                String type = data.optString("subtype");
                switch (type) {
                    case "ticket":
                        event = new LuckDrawEvent();
                        break;
                }
                if (event != null) {
                    // Each setter returns the event, which lets the fields be chained before the
                    // coupon popup is shown.
                    event.setType(type).
                            setHaibei(data.optString("haibei")).
                            setTicketdate(data.optString("dateend")).
                            setTicketmoney(data.optString("money"));
                    showCoupon(event);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the invitation button with the current liverStateItem.
     */
    public interface OnSiboApplyListner {
        void doApply(LiverStateItem liverStateItem);
    }
}
