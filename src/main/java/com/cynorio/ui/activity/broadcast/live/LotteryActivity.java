/*
 * Runs a paid eight-segment prize wheel for the host named by the "hino" extra. onCreate reads the
 * game gift from SiboValueUtil and the segment labels, and closes at once if the gift is missing,
 * fewer than eight labels exist or hino is empty. A start tap checks the network and shell
 * balance, bills the draw as a gift donation, and only on success deducts shells locally,
 * announces the play and spins to a random segment. The running flag blocks new draws and the back
 * key from the tap until the request fails or the spin ends; closing returns RESULT_OK with the
 * last prize, if any, as "content".
 */
package com.cynorio.ui.activity.broadcast.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.WalletManager;
import com.cynorio.event.HavePlayLotteryEvent;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.SiboSaleset;
import com.cynorio.ui.activity.broadcast.sibo.SiboValueUtil;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.dialog.CihiLabelDialog;
import com.cynorio.ui.widget.lottery.LuckSpan;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.LuckSpanValuseUtils;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

/**
 * 私播中的转盘抽奖。extra：hino（播主）。
 * 每转一次消耗“live_play_game”配置的礼物（海贝），转盘停下后以 content 返回抽中的服务。
 */
@ContentView(R.layout.activity_lottery)
public class LotteryActivity extends BaseActivity {

    /**
     * Segment n shows values.get(n); onCreate requires at least this many labels.
     */
    private static final int SPAN_COUNT = 8;

    @ViewInject(R.id.luckSpan)
    LuckSpan luckSpan;
    @ViewInject(R.id.lotteryStart)
    TextView lotteryStart;
    @ViewInject(R.id.lotteryTip)
    TextView lotteryTip;
    @ViewInject(R.id.lotteryClose)
    TextView lotteryClose;

    private String hino;
    private SiboSaleset game;
    /**
     * Set before the request and cleared on error or when the spin ends.
     */
    private boolean running = false;
    /**
     * Only the latest prize is kept and returned.
     */
    private String prize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        hino = getIntent().getStringExtra("hino");
        game = SiboValueUtil.getInstance().getGame();
        List<String> values = LuckSpanValuseUtils.getInstance().getValues();
        if (game == null || ArrayUtils.isEmpty(values) || values.size() < SPAN_COUNT || TextUtils.isEmpty(hino)) {
            ToastUtil.show("暂未设置服务选项，请设置后重试");
            finish();
            return;
        }
        lotteryStart.setText("开始");
        lotteryClose.setText("关闭");
        lotteryTip.setText("每次抽奖消耗" + game.getValue() + "海贝，抽中的服务由播主表演");
        lotteryStart.setOnClickListener(this);
        lotteryClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        if (v == lotteryClose) {
            onBackPressed();
        } else if (v == lotteryStart) {
            play();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a draw is pending, so no result is returned mid-spin.
        if (running) {
            return;
        }
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(prize)) {
            intent.putExtra("content", prize);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void play() {
        if (running) {
            return;
        }
        if (!NetUtil.isHaveNetConnected(this)) {
            ToastUtil.show("网络异常，请稍后重试");
            return;
        }
        int cost = 0;
        // A value that is not an integer is logged and leaves cost at 0.
        try {
            cost = Integer.parseInt(game.getValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With too few shells nothing is charged; the dialog only offers to open recharge.
        if (WalletManager.getInstance().getShellCount() < cost) {
            new CihiLabelDialog(this, new CihiLabelDialog.DialogListener() {
                @Override
                public void onOk() {
                    ShellRechargeActivity.startActivity(LotteryActivity.this);
                }

                @Override
                public void onCancel() {
                }
            }, "余额不足", "本次抽奖需要" + game.getValue() + "海贝，你的海贝余额不足，请充值", "放弃", "充值").show();
            return;
        }
        running = true;
        final int shells = cost;
        // 抽奖以赠送配置的礼物计费
        ApiByHTTP.getInstance().donateGift(new JSONRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The local balance drops by the cost only after the server accepts the donation.
                WalletManager.getInstance().increaseShell(-shells);
                EventBus.getDefault().post(new HavePlayLotteryEvent());
                // The prize index is drawn here, 0 to 7; the server response does not choose it.
                spin(new Random().nextInt(SPAN_COUNT));
            }

            @Override
            public void onError(int state, String msg) {
                running = false;
                ToastUtil.show(msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Routing failures through onError resets running, so the wheel can be used again.
                super.onFailure(code, msg);
                onError(code, msg);
            }
        }, hino, game.getGiftid(), 1, "2", null);
    }

    /**
     * 第一格在12点方向，顺时针排列；顺时针转动后让第 index 格的中线停在指针下
     */
    private void spin(final int index) {
        // Worked example: sweep is 45; for index 2 the target is 1800 + (360 − 112.5) = 2047.5,
        // five full turns and then 247.5 more, which brings the segment's midpoint at 112.5 up to
        // 360, the pointer.
        float sweep = 360f / SPAN_COUNT;
        float target = 360f * 5 + (360f - (index * sweep + sweep / 2));
        // Starting from 0 keeps the target formula right wherever the last spin ended.
        luckSpan.setRotation(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(luckSpan, "rotation", 0, target);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The prize is read with the same index the spin aimed at.
                running = false;
                prize = LuckSpanValuseUtils.getInstance().getValues().get(index);
                lotteryTip.setText("抽中了：" + prize);
            }
        });
        animator.start();
    }
}
