/*
 * Wraps a Dialog anchored to the bottom that holds a grid of gifts. Picking a gift first checks
 * the network and the shell balance held by WalletManager. It then either opens an
 * insufficient-balance prompt or calls donateGift. On success it lowers the local balance,
 * notifies the Handler and listener, and closes. show() registers with EventBus and the dismiss
 * listener unregisters, so an AllGiftEvent arriving while the dialog is open refills the grid.
 */
package com.cynorio.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.GiftSendAdapter;
import com.cynorio.common.WalletManager;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.event.AllGiftEvent;
import com.cynorio.globalstate.GlobalRequest;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.widget.dialog.CihiLabelDialog;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 送礼面板：广播打赏（带广播id）或聊天送礼。选中礼物后检查海贝余额，余额不足时提示充值，
 * 否则调用送礼接口。打赏成功给 handler 发送 673 刷新打赏信息。
 */
public class GiftDialog {

    /**
     * 打赏成功后发给调用方 handler 的消息码
     */
    public static final int MSG_TIP_SUCCESS = 673;

    private final Context context;
    private final String dest;
    /**
     * Broadcast id: set only by the broadcast constructor and null for chat gifts; it is passed to
     * donateGift either way.
     */
    private String aid;
    /**
     * 送礼类型：广播打赏 "1"，聊天送礼 "0"
     */
    private final String type;
    private Dialog dialog;
    private GiftSendAdapter adapter;
    private TextView balance;
    private Handler handler;
    private CihiLabelDialog.DialogListener rechargeListener;
    private OnGiftSentListener sentListener;

    public GiftDialog(Context context, BroadcastInfo info, List<DaojuBean> gifts) {
        // aid is assigned after the delegating constructor returns, so init runs while it is still
        // null; it is first read when a gift is sent.
        this(context, info.getHino(), "1", gifts);
        this.aid = info.getAid();
    }

    public GiftDialog(Context context, String hino, List<DaojuBean> gifts) {
        this(context, hino, "0", gifts);
    }

    private GiftDialog(Context context, String hino, String type, List<DaojuBean> gifts) {
        this.context = context;
        this.dest = hino;
        this.type = type;
        init(gifts);
    }

    private void init(List<DaojuBean> gifts) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null);
        GridView grid = (GridView) view.findViewById(R.id.giftGrid);
        balance = (TextView) view.findViewById(R.id.giftBalance);
        TextView giftClose = (TextView) view.findViewById(R.id.giftClose);
        giftClose.setText("关闭");
        giftClose.setOnClickListener(v -> dismiss());
        adapter = new GiftSendAdapter();
        grid.setAdapter(adapter);
        // Until another list arrives, the grid shows the gifts given here, or nothing if that list
        // is null or empty.
        setGifts(gifts);
        // GiftSendAdapter 把选中的礼物放在 GiftUtil.bean
        adapter.SetOnSetHolderClickListener(() -> onGiftSelected(GiftUtil.bean));

        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Unregistering here pairs with registering in show(), however the dialog closes: the
        // close button, an outside touch, or a successful send.
        dialog.setOnDismissListener(d -> {
            if (EventBus.getDefault().isRegistered(GiftDialog.this)) {
                EventBus.getDefault().unregister(GiftDialog.this);
            }
        });
    }

    private void setGifts(List<DaojuBean> gifts) {
        // The adapter gets a new list filled from the argument, not the caller's list object.
        ArrayList<DaojuBean> list = new ArrayList<>();
        if (!ArrayUtils.isEmpty(gifts)) {
            list.addAll(gifts);
        }
        adapter.setGifts(list);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 余额不足时“充值”按钮的处理，不设置时直接打开充值页面
     */
    public void setRechargeListener(CihiLabelDialog.DialogListener listener) {
        this.rechargeListener = listener;
    }

    public void setOnGiftSentListener(OnGiftSentListener listener) {
        this.sentListener = listener;
    }

    public void show() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The full gift list is requested only when the cached GiftUtil.giftsLists is empty;
        // onAllGift refills the grid when an AllGiftEvent arrives.
        if (ArrayUtils.isEmpty(GiftUtil.giftsLists)) {
            GiftUtil.getAllGift();
        }
        GlobalRequest.getShellCount();
        // This shows the count WalletManager holds right now; the text changes again only on an
        // AllGiftEvent or after a successful send.
        refreshBalance();
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void refreshBalance() {
        balance.setText("海贝余额：" + WalletManager.getInstance().getShellCount());
    }

    /**
     * 礼物列表加载完成
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAllGift(AllGiftEvent event) {
        setGifts(GiftUtil.giftsLists);
        refreshBalance();
    }

    private void onGiftSelected(final DaojuBean gift) {
        if (gift == null) {
            return;
        }
        if (!NetUtil.isHaveNetConnected(context)) {
            ToastUtil.show("网络异常，请稍后重试");
            return;
        }
        // A gift value that cannot be parsed counts as 0, so the balance check passes for it.
        int value = 0;
        try {
            value = Integer.parseInt(gift.getValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // For example, a 50-shell gift with a balance of 30 opens the prompt and sends nothing.
        if (WalletManager.getInstance().getShellCount() < value) {
            CihiLabelDialog.DialogListener listener = rechargeListener;
            // With no listener set, 充值 opens ShellRechargeActivity and 放弃 does nothing.
            if (listener == null) {
                listener = new CihiLabelDialog.DialogListener() {
                    @Override
                    public void onOk() {
                        ShellRechargeActivity.startActivity((Activity) context);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
            }
            new CihiLabelDialog(context, listener, "余额不足",
                    "此礼物需要" + gift.getValue() + "海贝，你的海贝余额不足，请充值", "放弃", "充值").show();
            return;
        }
        final int cost = value;
        ApiByHTTP.getInstance().donateGift(new JSONRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The local balance drops by the parsed cost, so the text updates without another
                // request.
                WalletManager.getInstance().increaseShell(-cost);
                refreshBalance();
                ToastUtil.show("赠送成功");
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_TIP_SUCCESS);
                }
                if (sentListener != null) {
                    sentListener.onGiftSent(gift);
                }
                dismiss();
            }

            @Override
            public void onError(int state, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A transport failure is shown like an API error: a toast with the message, and
                // the dialog stays open.
                super.onFailure(code, msg);
                onError(code, msg);
            }
        }, dest, gift.getGiftid(), 1, type, aid);
    }

    public interface OnGiftSentListener {
        void onGiftSent(DaojuBean gift);
    }
}
