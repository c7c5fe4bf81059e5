/*
 * Runs a two-player dice game in a live room as an overlay screen. The viewer picks a stake and a
 * 2–6 character performance text, sends a game request, waits for the other side's answer, then
 * watches two SVGA rolling animations before both players' dice and the winner are shown. Every
 * game request posts to one endpoint with its own type value and carries the single orderid
 * created in initData. Answers arrive as EventBus events. An exit event or onDestroy stops
 * animations and sound through destoryAll. The screen closes by finishing, and a played game adds
 * the server's ispay value as dicing_result.
 */
package com.cynorio.ui.activity.broadcast.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.WalletManager;
import com.cynorio.entity.DicingBetItem;
import com.cynorio.entity.DicingRequest;
import com.cynorio.entity.ServiceItem;
import com.cynorio.entity.TotalServiceItem;
import com.cynorio.event.DicingIsPlayingEvent;
import com.cynorio.event.ExitSiboSubUiEvent;
import com.cynorio.event.HavePlayDicingEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.ui.activity.broadcast.util.SiBoEventUtil;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.AnimUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.EmojiFilter;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.SoundPoolUtils;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ToastTextView;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Description: 骰子弹框
 */
@ContentView(R.layout.layout_dicing)
public class DicingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Root container. Its height minus an overlay's height, halved, gives the slide distance for
     * the hint and request overlays.
     */
    @ViewInject(R.id.layout)
    RelativeLayout layout;//整个界面布局
    @ViewInject(R.id.layout_dicing_hint)
    RelativeLayout layoutDicingHint;//骰子提示浮层
    @ViewInject(R.id.layout_dicing_request)
    RelativeLayout layoutDicingRequest;//骰子邀请浮层
    @ViewInject(R.id.layout_dicing_result_both)
    LinearLayout layoutDicingResultBoth;//结果浮层
    @ViewInject(R.id.tv_dicing_sure)
    TextView btnDicingSure;//我知道了按钮
    @ViewInject(R.id.tv_dicing_start)
    TextView btnDicingStart;//开始游戏
    @ViewInject(R.id.et_dicing)
    EditText etDicing;//骰子内容
    @ViewInject(R.id.iv_dicing_close)
    ImageView btnDicingClose;//邀请浮层关闭按钮
    @ViewInject(R.id.img_dicing_close)
    ImageView btnGameClose;//游戏关闭按钮
    @ViewInject(R.id.tv_change)
    TextView btnChange;//换一换
    @ViewInject(R.id.fl_recommmend)
    TagFlowLayout flRecommend;
    @ViewInject(R.id.recycle_bet)
    RecyclerView rvBet;
    /**
     * Plays the rolling loop twice; its finish callback hands over to svgaImgDicing2 for the final
     * stage.
     */
    @ViewInject(R.id.svgaImg_dicing1)
    SVGAImageView svgaImgDicing1;//掷骰子动画1
    @ViewInject(R.id.svgaImg_dicing2)
    SVGAImageView svgaImgDicing2;//掷骰子动画2
    @ViewInject(R.id.ll_both)
    LinearLayout llBoth;//整个结果布局
    @ViewInject(R.id.ll_dice_one)
    LinearLayout llDiceOne;//发起者骰子信息布局
    @ViewInject(R.id.ll_dice_other)
    LinearLayout llDiceOther;//被扔者骰子信息布局
    @ViewInject(R.id.avater_one)
    SimpleDraweeView avaterOne;//发起者头像
    @ViewInject(R.id.avater_other)
    SimpleDraweeView avaterOther;//被扔者头像
    @ViewInject(R.id.img_dicing_result_title)
    ImageView imgTitle;//骰子结果标题
    @ViewInject(R.id.img_crown_one)
    ImageView imgCrownOne;//发起者头上的皇冠
    @ViewInject(R.id.img_crown_other)
    ImageView imgCrownOther;//被扔者头上的皇冠
    @ViewInject(R.id.img_dice_one_1)
    ImageView imgDiceOne1;//发起者骰子点1
    @ViewInject(R.id.img_dice_one_2)
    ImageView imgDiceOne2;//发起者骰子点2
    @ViewInject(R.id.img_dice_other_1)
    ImageView imgDiceOther1;//被扔者骰子点1
    @ViewInject(R.id.img_dice_other_2)
    ImageView imgDiceOther2;//被扔者骰子点2
    /**
     * Inline waiting text. It is shown once the game request succeeds and hidden when an answer or
     * a 453 close error arrives.
     */
    @ViewInject(R.id.toast)
    TextView toast;//toast
    /**
     * Read from the launching Intent. It is sent as the live-side user in requests and used to
     * look up the other player's avatar.
     */
    private String hino = "";//直播hino
    /**
     * Computed inside layout.post so both heights are measured. For example, a root of 1920 and an
     * overlay of 800 give 560.
     */
    private int dicingRequestMore;//邀请弹框偏移距离
    private int dicingHintMore;//提示弹框偏移距离
    private DicingRecommendAdapter recommendAdapter;//推荐表演适配器
    private DicingBetAdapter betAdapter;//投贝适配器
    /**
     * Set by setShellState. When false, the start button opens the recharge screen instead of
     * sending a game request.
     */
    private boolean isEnough = true;//贝壳是否足够
    /**
     * Id of the selected stake, sent as saleset. It becomes the first item's id once the stake
     * list loads.
     */
    private String betId = "";//扔骰子ID
    /**
     * Taken from the selected stake's value field. It is subtracted from the local wallet when the
     * result carries ispay "1".
     */
    private int needPoint;//扔骰子需要多少贝壳、或者说 接口中的 value 字段
    /**
     * One random UUID per screen instance; the play, close and start requests all send it.
     */
    private String orderid = "";//订单号
    /**
     * Set only when the close request fails with 453 and this screen starts the game itself. A
     * later diceaccept event is then ignored, so startDicing does not run twice.
     */
    private boolean isAccept = false;//是否接收标志
    /**
     * The latest floating message. It is cancelled before a new one is shown so two messages never
     * overlap.
     */
    private ToastTextView toastTextView = null;


    /**
     * 骰子图片集合
     */
    private Integer dices[] = {
            R.drawable.dice_1,
            R.drawable.dice_2,
            R.drawable.dice_3,
            R.drawable.dice_4,
            R.drawable.dice_5,
            R.drawable.dice_6
    };

    /**
     * 掷股子出结果动画
     */
    private AnimatorSet animatorSet = null;

    /**
     * 推荐表演内容的集合
     */
    private List<ServiceItem> recommendList = new ArrayList<>();

    /**
     * 投贝类型集合
     */
    private List<DicingBetItem.DataBean> betsList = new ArrayList<>();

    /**
     * Play-request error code that shows the server message and closes the screen after one
     * second; other play errors are only logged.
     */
    private int errorCode456 = 456;

    /**
     * Close-request error code that makes this screen start the game instead of closing.
     */
    private int errorCode453 = 453;

    /**
     * Set by exitSibo. diceaccept handling and the rolling animation's finish callback both return
     * early once it is true, so no new game step starts after exit.
     */
    private boolean isFinish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before initView, initData and initEvent, since all three touch them.
        // Sounds are loaded before any play call.
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        SoundPoolUtils.init(this);

        // If the live room reports it is exiting, superFinish is called right away.
        if (LiveRequestUtil.getInstance().isSiBoExit()) {
            superFinish();
        }

        // Marks a game as running; onDestroy clears the flag again.
        LiveRequestUtil.getInstance().setGaming(true);

        initView();

        initData();

        initEvent();
    }


    @Override
    protected void initView() {
        // The hint overlay appears only on the first open. The dicing_hint flag is saved at once,
        // so every later open goes straight to the request overlay.
        if (SPUtil.getInstance().getBoolPreferences("dicing_hint", false)) {
            //不是第一次则直接显示邀请选股子浮层
            setRequestDialogAnim();
        } else {
            //第一次则首先显示提示浮层
            setHintDialogAnim();
            //并且以后将不再弹出
            SPUtil.getInstance().setBoolPreferences("dicing_hint", true);
        }
    }

    @Override
    protected void initData() {
        //获取直播间hino
        hino = getIntent().getStringExtra("hino");

        // Created before the overlay data loads and never replaced, so every game request from
        // this screen carries the same id.
        orderid = UUID.randomUUID().toString();
        //初始化浮层数据
        initDialogData();
    }

    @Override
    protected void initEvent() {
        //我知道了按钮添加点击事件
        btnDicingSure.setOnClickListener(this);

        //浮层关闭按钮添加点击事件
        btnDicingClose.setOnClickListener(this);

        //开始游戏按钮添加点击事件
        btnDicingStart.setOnClickListener(this);

        // Close button of the rolling stage. It is only visible after the game request succeeds,
        // and it is hidden again once the roll starts.
        btnGameClose.setOnClickListener(this);

        //换一换按钮添加点击事件
        btnChange.setOnClickListener(this);

        //推荐表演点击事件
        flRecommend.setOnTagClickListener((view, position, parent) -> {
            //点击完成后直接在输入框中显示输入的内容
            etDicing.setText(recommendList.get(position).getServicename());

            // Hides the keyboard after a tap so the filled-in text and the start button stay in
            // view.
            if (IMEUtil.isActiveState(DicingActivity.this))
                IMEUtil.hideSoftKeyboard(etDicing);
            return true;
        });
    }

    @Override
    public void onClick(@NonNull View v) {
        super.onClick(v);
        // Each overlay button is routed here. The start button and the hint confirmation ignore
        // rapid repeat taps through isFastDoubleClick.
        switch (v.getId()) {
            //浮层关闭
            case R.id.iv_dicing_close:
                //隐藏软键盘
                if (IMEUtil.isActiveState(this))
                    IMEUtil.hideSoftKeyboard(etDicing);

                // The slide distance is recomputed at tap time. The 400 passed here matches the
                // 400 ms delay before finishing below, so the overlay leaves before the screen
                // closes.
                layout.post(() -> {
                    dicingRequestMore = (layout.getHeight() - layoutDicingRequest.getHeight()) / 2;
                    AnimUtil.setAlphaAndTranslate(layoutDicingRequest, 1f, 0f, 0, -dicingRequestMore, 400, 0);
                });

                new Handler().postDelayed(() -> {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }, 400);
                break;
            //换一换
            case R.id.tv_change:
                //初始化推荐表演的数据
                initRecommendData();
                break;
            //开始游戏
            case R.id.tv_dicing_start:
                // Only one game request is sent for a burst of quick taps.
                if (!CommonUtils.isFastDoubleClick()) {
                    //扔骰子请求
                    startClick();
                }
                break;
            //关闭游戏
            case R.id.img_dicing_close:
                // With no network, the screen closes at once without sending the close request.
                if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
                    ToastUtil.show("网络异常");
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                    return;
                }
                // With a network, closing goes through the server. closeDicing finishes on success
                // but may start the game instead on error 453.
                closeDicing();
                break;
            //我知道了
            case R.id.tv_dicing_sure:
                if (!CommonUtils.isFastDoubleClick()) {
                    // Flips from the hint overlay to the request overlay. setCameraDistance, run
                    // when the hint was shown, prepares both views for the turn.
                    AnimUtil.setTurnOver(layoutDicingHint, layoutDicingRequest, 400L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the other side's answer on the main thread after the game request was sent.
     * diceaccept starts the roll, and dicerefuse shows a message and closes. Any other status is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getDicingMessage(HavePlayDicingEvent event) {
        switch (event.getData().getStatus()) {
            case "diceaccept":
                //防止接受状态冲突
                if (isAccept) {
                    return;
                }
                // The waiting text and any earlier message are cleared before the exit check, so
                // they go away even when the screen is exiting.
                toast.setVisibility(View.GONE);
                if (toastTextView != null) {
                    toastTextView.cancel();
                }
                // Once exitSibo has run, no roll is started.
                if (isFinish) {
                    return;
                }
                toastTextView = new ToastTextView(DicingActivity.this, "对方已接受", 2);
                toastTextView.show();
                //开始扔股子
                startDicing();
                break;
            case "dicerefuse":
                toast.setVisibility(View.GONE);
                if (toastTextView != null) {
                    toastTextView.cancel();
                }
                //对方拒绝则提示后退出弹窗
                toastTextView = new ToastTextView(this, "对方已拒绝", 2);
                toastTextView.show();
                // Refusal closes the screen immediately; the message was created with this
                // screen's context.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, R.anim.fade_out);
                break;
        }
    }


    /**
     * 动画设置  - 提示浮层
     */
    private void setHintDialogAnim() {
        // Visibility and the slide distance are set inside post so the overlay is measured before
        // the distance is computed.
        layout.post(() -> {
            layoutDicingHint.setVisibility(View.VISIBLE);
            dicingHintMore = (layout.getHeight() - layoutDicingHint.getHeight()) / 2;
            AnimUtil.setAlphaAndTranslate(layoutDicingHint, 0f, 1f, -dicingHintMore, 0, 400, 0);
        });
        // Camera distance is set only on this first-open path, because only the hint overlay is
        // flipped with setTurnOver.
        setCameraDistance();
    }

    /**
     * 动画设置  - 邀请浮层
     */
    private void setRequestDialogAnim() {
        // Same as the hint overlay. For example, a root of 1920 and an overlay of 800 make
        // dicingRequestMore 560, the starting offset passed to the animation.
        layout.post(() -> {
            layoutDicingRequest.setVisibility(View.VISIBLE);
            dicingRequestMore = (layout.getHeight() - layoutDicingRequest.getHeight()) / 2;
            AnimUtil.setAlphaAndTranslate(layoutDicingRequest, 0f, 1f, -dicingRequestMore, 0, 400, 0);
        });
    }

    //初始化浮层数据
    private void initDialogData() {
        //请求推荐表演的数据
        initRecommendData();
        //请求投贝数据
        initBetData();
    }


    /**
     * 初始化显示投贝信息
     */
    private void setShellState(int position) {
        // Example: a stake value of "50" with a balance of 30 sets needPoint to 50, shows the
        // recharge text and clears isEnough. With a balance of 80, the button reads start game and
        // isEnough is true.
        needPoint = Integer.valueOf(betsList.get(position).getValue());
        if (WalletManager.getInstance().getShellCount() < needPoint) {
            //余额不足
            btnDicingStart.setText("余额不足请充值");
            isEnough = false;
        } else {
            btnDicingStart.setText("开始游戏");
            isEnough = true;
        }
    }

    /**
     * 扔骰子请求
     */
    private void startClick() {
        // Checks run in order: network, balance, empty text, more than 6 chars, fewer than 2
        // chars, emoji. The request is sent only when all pass.
        if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
            ToastUtil.show("网络异常，请稍后重试");
            return;
        }
        if (isEnough) {
            if (TextUtils.isEmpty(etDicing.getText())) {
                ToastUtil.show("表演内容不能为空", 1000);
            } else if (etDicing.getText().toString().length() > 6) {
                ToastUtil.showToast(DicingActivity.this, "不能超过" + 6 + "字", 0);
            } else if (etDicing.getText().toString().length() < 2) {
                ToastUtil.showToast(DicingActivity.this, "不能低于" + 2 + "字", 0);
            } else if (EmojiFilter.containsEmoji(etDicing.getText().toString())) {
                ToastUtil.showToast(DicingActivity.this, "请输入2-6个汉字", 0);
            } else {
                //隐藏软键盘
                if (IMEUtil.isActiveState(this))
                    IMEUtil.hideSoftKeyboard(etDicing);

                // The request overlay slides out and is hidden after 400 ms while playDicing runs
                // alongside. The rolling view appears only when that request succeeds.
                layout.post(() -> {
                    dicingRequestMore = (layout.getHeight() - layoutDicingRequest.getHeight()) / 2;
                    AnimUtil.setAlphaAndTranslate(layoutDicingRequest, 1f, 0f, 0, -dicingRequestMore, 400, 0);
                });
                new Handler().postDelayed(() -> {
                    layoutDicingRequest.setVisibility(View.GONE);
                }, 400);

                //扔骰子请求
                playDicing();
            }
        } else {
            //跳转充值
            startActivity(new Intent(this, ShellRechargeActivity.class));
            // Low balance opens the recharge screen and closes this one with RESULT_OK.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    /**
     * 设置扔骰子动画(这一步没有结果，只是一个动画)
     */
    private void setDicingAnim(DicingRequest.DataBean resultBean) {
        //设置用户头像
        ImageLoaderHelper.displayImage(DatabaseUtil.getUserInfo(Api.getInstance().getUserName()).getString("inithead"), avaterOne);
        // The own avatar comes from the logged-in user's stored info, and the other player's from
        // the info stored under hino.
        ImageLoaderHelper.displayImage(DatabaseUtil.getUserInfo(hino).getString("inithead"), avaterOther);

        //设置骰子结果图片
        imgDiceOne1.setImageResource(dices[Integer.parseInt(resultBean.getUserres1()) - 1]);
        // Dice results arrive as strings and map to array indexes by subtracting one. For example,
        // "6" selects dices[5], so every value must lie between 1 and 6.
        imgDiceOne2.setImageResource(dices[Integer.parseInt(resultBean.getUserres2()) - 1]);
        imgDiceOther1.setImageResource(dices[Integer.parseInt(resultBean.getLiveres1()) - 1]);
        imgDiceOther2.setImageResource(dices[Integer.parseInt(resultBean.getLiveres2()) - 1]);

        //设置骰子随机角度
        imgDiceOne1.setRotation(15 - new Random().nextInt(30) + 1);
        // Each angle is 15 - nextInt(30) + 1. nextInt(30) yields 0–29, so angles run from 16 down
        // to -13 degrees; a draw of 10 gives 6.
        imgDiceOne2.setRotation(15 - new Random().nextInt(30) + 1);
        imgDiceOther1.setRotation(15 - new Random().nextInt(30) + 1);
        imgDiceOther2.setRotation(15 - new Random().nextInt(30) + 1);

        // The close button is hidden as soon as the server result is in, so the game cannot be
        // cancelled during the roll.
        btnGameClose.setVisibility(View.GONE);

        // Two loops of the rolling animation. The start sound plays now and again on each repeat
        // through onRepeat.
        svgaImgDicing1.setLoops(2);
        svgaImgDicing1.startAnimation();
        SoundPoolUtils.play(SoundPoolUtils.DICING_START, 0);

        svgaImgDicing1.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {
                SoundPoolUtils.play(SoundPoolUtils.DICING_START, 0);
            }

            @Override
            public void onStep(int i, double v) {
            }

            @Override
            public void onFinished() {
                // Skips the second stage when the screen is exiting.
                if (isFinish) {
                    return;
                }
                // Hands over to the one-shot svgaImgDicing2, which clears itself after it stops.
                // The result overlay appears 500 ms after it starts.
                svgaImgDicing1.stopAnimation(true);
                svgaImgDicing2.clearAnimation();
                svgaImgDicing2.setVisibility(View.VISIBLE);
                svgaImgDicing2.setLoops(1);
                svgaImgDicing2.startAnimation();
                svgaImgDicing2.setClearsAfterStop(true);
                new Handler().postDelayed(() -> {
                    layoutDicingResultBoth.setVisibility(View.VISIBLE);
                    llDiceOne.setVisibility(View.VISIBLE);
                    setDicingResultAnim(resultBean);
                }, 500);


            }

            @Override
            public void onPause() {

            }
        });
    }

    /**
     * 设置掷股子结果动画
     *
     * @param resultBean
     */
    private void setDicingResultAnim(DicingRequest.DataBean resultBean) {
        // The initiator's dice block slides from 240 px right and 36 px down into place over 300
        // ms. When that ends, the title and the other side's block appear.
        ObjectAnimator oaOneX = ObjectAnimator.ofFloat(llDiceOne, "translationX", 240f, 0f);
        ObjectAnimator oaOneY = ObjectAnimator.ofFloat(llDiceOne, "translationY", 36f, 0f);
        animatorSet = new AnimatorSet();
        animatorSet
                .play(oaOneX)
                .with(oaOneY);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();

        // The listener is added right after start; it still receives onAnimationEnd because the
        // set runs for 300 ms.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imgTitle.setVisibility(View.VISIBLE);
                llBoth.setVisibility(View.VISIBLE);
                llDiceOther.setVisibility(View.VISIBLE);

                AnimUtil.setAlphaAndTranslate(imgTitle, 0f, 1f, -314, 0, 400, 0);
                AnimUtil.setAlphaAndTranslate(llDiceOther, 0f, 1f, -40, 0, 150, 0);

                // Without an ispay value, no winner is marked and the screen stays open.
                if (resultBean.getIspay() != null) {
                    // ispay "1" shows the failure title, hides the initiator's crown, rings the
                    // initiator's avatar and subtracts needPoint from the local wallet. Any other
                    // value shows the success title and marks the other side instead.
                    if ("1".equals(resultBean.getIspay())) {
                        SoundPoolUtils.play(SoundPoolUtils.DICING_FAILURE, 0);
                        imgTitle.setImageResource(R.drawable.img_dice_failure);
                        imgCrownOne.setVisibility(View.INVISIBLE);
                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                        // Border width 2.0f * 2 gives a 4 px ring around the circle-cropped
                        // avatar.
                        roundingParams.setBorder(getResources().getColor(R.color.avater_border_color_failure), 2.0f * 2);
                        roundingParams.setRoundAsCircle(true);
                        avaterOne.getHierarchy().setRoundingParams(roundingParams);

                        if (needPoint > 0) {
                            // For example, a needPoint of 50 with a local balance of 80 leaves 30.
                            WalletManager.getInstance().increaseShell(-needPoint);
                        }
                    } else {
                        SoundPoolUtils.play(SoundPoolUtils.DICING_SUCCESS, 0);
                        imgTitle.setImageResource(R.drawable.img_dice_success);
                        imgCrownOther.setVisibility(View.INVISIBLE);
                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                        roundingParams.setBorder(getResources().getColor(R.color.avater_border_color_failure), 2.0f * 2);
                        roundingParams.setRoundAsCircle(true);
                        avaterOther.getHierarchy().setRoundingParams(roundingParams);
                    }
                    // The result stays on screen for 3 s, then the caller receives ispay as
                    // dicing_result.
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent();
                        intent.putExtra("dicing_result", resultBean.getIspay());
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }, 3000);
                }
            }
        });
    }

    /**
     * 获取推荐表演数据
     */
    private void initRecommendData() {
        // Runs at open and on every 换一换 tap. Each successful load replaces recommendList and
        // builds a new adapter around it, so the flow layout and the tag click handler read the
        // same list.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "3");
            //添加直播hino为参数
            jsonObject.put("hino", hino);
            CihiVolleyUtil.doPost("https://b.dicegame.example/mobile/live/services/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<TotalServiceItem>(TotalServiceItem.class, 200) {

                @Override
                public void onSuccess(final TotalServiceItem serviceItem) {
                    super.onSuccess(serviceItem);
                    // The previous list is emptied before the field is pointed at the server's
                    // list.
                    recommendList.clear();
                    recommendList = serviceItem.getData();
                    recommendAdapter = new DicingRecommendAdapter(recommendList);
                    flRecommend.setAdapter(recommendAdapter);
                    recommendAdapter.notifyDataChanged();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    Log.d("initRecommendData", "onError: " + errorMsg);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    // onFailure defers to onError, so network failures and server errors are
                    // logged the same way.
                    onError(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取投贝信息
    private void initBetData() {
        // The first stake is selected by default: betId and setShellState(0) run before the grid
        // is built, so the start button text matches that stake. The list must hold at least one
        // item.
        try {
            JSONObject jsonObject = new JSONObject();
            CihiVolleyUtil.doPost("https://b.dicegame.example/mobile/dice/paylist/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<DicingBetItem>(DicingBetItem.class, 200) {

                @Override
                public void onSuccess(final DicingBetItem betItem) {
                    super.onSuccess(betItem);

                    betsList = betItem.getData();
                    betId = betsList.get(0).getId();
                    setShellState(0);

                    betAdapter = new DicingBetAdapter(DicingActivity.this, betsList);
                    // Stakes are laid out four per row.
                    rvBet.setLayoutManager(new GridLayoutManager(DicingActivity.this, 4));
                    rvBet.setAdapter(betAdapter);

                    // A tap marks the item, switches betId and re-checks the balance against that
                    // stake's value.
                    betAdapter.setOnDicingBetItemClickListener((view, position) -> {
                        betAdapter.setCheckItem(position);
                        betId = betsList.get(position).getId();
                        setShellState(position);
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    Log.d("initBetData", "onError: " + errorMsg);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    onError(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扔骰子
     */
    private void playDicing() {
        // Sends the game request with both users, the stake id, the performance text and orderid.
        // On success the waiting text shows, the rolling animation resets to frame 0 and the close
        // button appears; the answer comes later through getDicingMessage.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("livehino", hino);
            jsonObject.put("userhino", Api.getInstance().getUserName());
            jsonObject.put("saleset", betId);
            jsonObject.put("content", etDicing.getText().toString());
            jsonObject.put("orderid", orderid);
            jsonObject.put("type", "0");
            CihiVolleyUtil.doPost("https://b.dicegame.example/mobile/dice/game/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<DicingRequest>(DicingRequest.class, 200) {

                @Override
                public void onSuccess(final DicingRequest request) {
                    super.onSuccess(request);

                    if (toastTextView != null) {
                        toastTextView.cancel();
                    }
                    toast.setText("等待对方回应...");
                    toast.setVisibility(View.VISIBLE);
                    svgaImgDicing1.clearAnimation();
                    svgaImgDicing1.stepToFrame(0, false);
                    svgaImgDicing1.setVisibility(View.VISIBLE);
                    btnGameClose.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    Log.d("playDicing", "onError: " + errorCode + " " + errorMsg);
                    // Only 456 closes the screen, after the server message has shown for one
                    // second.
                    if (errorCode == errorCode456) {
                        ToastUtil.show(errorMsg);
                        new Handler().postDelayed(() -> {
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(0, R.anim.fade_out);
                        }, 1000);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    // Network failures go through the same 456 check as server errors.
                    onError(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭请求
     */
    private void closeDicing() {
        // Success closes the screen. Error 453 is handled like an acceptance: the waiting text
        // goes, isAccept is set, the rolling view resets and startDicing runs. Any other error
        // closes after 500 ms.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderid", orderid);
            jsonObject.put("type", "4");
            CihiVolleyUtil.doPost("https://b.dicegame.example/mobile/dice/game/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<DicingRequest>(DicingRequest.class, 200) {

                @Override
                public void onSuccess(final DicingRequest request) {
                    super.onSuccess(request);
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    if (errorCode == errorCode453) {
                        toast.setVisibility(View.GONE);
                        if (toastTextView != null) {
                            toastTextView.cancel();
                        }
                        toastTextView = new ToastTextView(DicingActivity.this, errorMsg, 2);
                        toastTextView.show();
                        isAccept = true;
                        svgaImgDicing1.clearAnimation();
                        svgaImgDicing1.stepToFrame(0, false);
                        svgaImgDicing1.setVisibility(View.VISIBLE);
                        btnGameClose.setVisibility(View.VISIBLE);
                        startDicing();
                    } else {
                        new Handler().postDelayed(() -> {
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(0, R.anim.fade_out);
                        }, 500);
                    }
                    Log.d("closeDicing", "onError: " + errorMsg);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    onError(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始游戏
     */
    private void startDicing() {
        // Reached from a diceaccept event or the 453 close path. It receives both players' dice
        // and ispay in one response; any error shows the message and closes after 400 ms.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderid", orderid);
            jsonObject.put("type", "3");
            CihiVolleyUtil.doPost("https://b.dicegame.example/mobile/dice/game/" + Api.getInstance().getUserName(), jsonObject, new GsonRequestCallback<DicingRequest>(DicingRequest.class, 200) {

                @Override
                public void onSuccess(final DicingRequest request) {
                    super.onSuccess(request);
                    // Announces the running game through DicingIsPlayingEvent before the roll
                    // starts with the server's data.
                    DicingRequest.DataBean resultBean = request.getData();
                    EventBus.getDefault().post(new DicingIsPlayingEvent());
                    setDicingAnim(resultBean);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    Log.d("startDicing", "onError: " + errorMsg);
                    ToastUtil.show(errorMsg);
                    new Handler().postDelayed(() -> {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(0, R.anim.fade_out);
                    }, 400);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    onError(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当前view的正前方点的高度，以便实现翻转时的视角远近过度变化
     * 避免在翻转过程中看到某些View脱离屏幕
     */
    private void setCameraDistance() {
        // A large camera distance keeps the overlays inside the screen during the 3D flip; a
        // density of 3 gives 30000.
        float scale = getResources().getDisplayMetrics().density * 10000;
        layoutDicingHint.setCameraDistance(scale);
        layoutDicingRequest.setCameraDistance(scale);
    }

    /**
     * 关闭Activity
     *
     * @param finishEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void exitSibo(ExitSiboSubUiEvent finishEvent) {
        // isFinish is set before cleanup so pending callbacks see it. With isExitSiboRootActivity,
        // the result is set to RESULT_EXIT_GUEST before superFinish.
        isFinish = true;
        destoryAll();

        SoundPoolUtils.stop();

        if (finishEvent != null && finishEvent.isExitSiboRootActivity()) {
            setResult(SiBoEventUtil.RESULT_EXIT_GUEST);
        }

        superFinish();
    }

    /**
     * 释放所有资源
     */
    private void destoryAll() {
        // Called from both exitSibo and onDestroy, so it may run twice. Only running SVGA views
        // are stopped, animatorSet is nulled after cancel, and the message reference is dropped
        // without cancelling it.
        if (svgaImgDicing1.isAnimating()) {
            svgaImgDicing1.stopAnimation(true);
        }
        if (svgaImgDicing2.isAnimating()) {
            svgaImgDicing2.stopAnimation(true);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (toastTextView != null) {
            toastTextView = null;
        }
    }

    /**
     * Back does nothing here. The screen closes only through its close buttons, a server answer, a
     * finished game or an exit event.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destoryAll();

        SoundPoolUtils.stop();

        // Clears the gaming flag set in onCreate, after animations and sound have stopped.
        LiveRequestUtil.getInstance().setGaming(false);
    }
}
