/*
 * Handles the tip, praise, tread and more buttons of one broadcast row and shows its tip and
 * comment counts. setData tags the view with the adapter position and sets icons from
 * BroadcastInfo. onClick reads that tag back and passes it to an optional OnChildClickListener.
 * For praise and tread, a listener that returns true takes over; otherwise the view swaps in the
 * pressed icon and plays a short scale animation whose start triggers a sound.
 */
package com.cynorio.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.SimpleAnimationListener;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.Api;
import com.cynorio.util.SoundUtil;

/**
 * 广播 各种动作的view
 * 可单独抽出来用
 */

public class BroadcastActionLayout extends RelativeLayout implements View.OnClickListener {

    private TextView mTvPraiseNum;
    private TextView mTvCommentNum;
    private TextView waitPass;
    private ImageView ivPraise;
    private ImageView ivTread;
    private ImageView ivMore;
    private View layoutTip;
    private View layoutPraise;
    private View layoutTread;
    private View layoutMore;

    private OnChildClickListener mChildClickListener;
    /**
     * One set per instance, built lazily on the first praise or
     * tread. Each start replaces its listener.
     */
    private AnimationSet mAnimation;

    /**
     * None of the constructors binds children; that happens in onFinishInflate, so the layout must
     * be inflated from XML holding the expected ids before setData or any click.
     */
    public BroadcastActionLayout(Context context) {
        super(context);
    }

    public BroadcastActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadcastActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BroadcastActionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvPraiseNum = (TextView) findViewById(R.id.tvPraiseNum);
        mTvCommentNum = (TextView) findViewById(R.id.tvCommentNum);
        waitPass = (TextView) findViewById(R.id.waitpass);

        ivPraise = (ImageView) findViewById(R.id.ivPraise);
        ivTread = (ImageView) findViewById(R.id.ivTread);
        ivMore = (ImageView) findViewById(R.id.ivMore);

        layoutTip = findViewById(R.id.layoutTip);
        layoutPraise = findViewById(R.id.layoutPraise);
        layoutTread = findViewById(R.id.layoutTread);
        layoutMore = findViewById(R.id.layoutMore);

        layoutTip.setOnClickListener(this);
        layoutPraise.setOnClickListener(this);
        layoutTread.setOnClickListener(this);
        layoutMore.setOnClickListener(this);
    }

    private AnimationSet initAnimation() {
        // Both scales are about the view's centre. The first grows from 1 to 1.3 over 150 ms, the
        // second starts at 150 ms and shrinks from 1.3 to 1 over 50 ms, so the set runs 200 ms.
        ScaleAnimation scaleBig = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleSmall = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleBig.setDuration(150);
        scaleSmall.setDuration(50);
        scaleSmall.setStartOffset(150);
        // Passing true makes both children share the set's interpolator. With fill-after off, the
        // view returns to its own size once the set ends.
        mAnimation = new AnimationSet(true);
        mAnimation.setFillAfter(false);
        mAnimation.addAnimation(scaleBig);
        mAnimation.addAnimation(scaleSmall);
        return mAnimation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTip:
                // The position comes from the tag set in setData, so setData must run before any
                // click.
                int tipPosition = (int) getTag(R.id.tag_position);
                if (mChildClickListener != null) {
                    mChildClickListener.onTipGiftClick(this, tipPosition);
                }
                break;
            case R.id.layoutPraise:
                int praisePosition = (int) getTag(R.id.tag_position);
                // A true return means the listener handled the praise, and the local icon change
                // and animation are skipped.
                if (mChildClickListener != null && mChildClickListener.onPraiseClick(this, praisePosition)) {
                    return;
                }
                // Both praise and tread stop taking clicks until setData sets their listeners
                // again, which makes them clickable.
                layoutPraise.setClickable(false);
                layoutTread.setClickable(false);
                ivPraise.setImageResource(R.drawable.ic_praise_pressed);
                animatorPraiseOrTread(ivPraise, true);
                break;
            case R.id.layoutTread:
                int treadPosition = (int) getTag(R.id.tag_position);

                if (mChildClickListener != null && mChildClickListener.onTreadClick(this, treadPosition)) {
                    return;
                }
                ivTread.setImageResource(R.drawable.ic_tread_pressed);
                animatorPraiseOrTread(ivTread, false);
                break;
            case R.id.layoutMore:
                int morePosition = (int) getTag(R.id.tag_position);
                if (mChildClickListener != null) {
                    mChildClickListener.onMoreClick(this, morePosition);
                }
                break;
        }
    }

    /**
     * 赞、踩动画
     */
    private void animatorPraiseOrTread(View target, boolean isPraise) {
        if (mAnimation == null) {
            initAnimation();
        }
        // The listener picks praise_voice or tread_voice by isPraise and plays it as the animation
        // starts.
        mAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                if (isPraise) {
                    SoundUtil.getInstance().playSounds(R.raw.praise_voice);
                } else{
                    SoundUtil.getInstance().playSounds(R.raw.tread_voice);
                }
            }
        });
        // Clearing first lets a repeated tap restart the shared set from the beginning.
        target.clearAnimation();
        target.startAnimation(mAnimation);
    }

    public void setAntiTreadViptool(BroadcastInfo broadcastInfo, BroadcastInfo.Viptool antiTreadTool) {
        // Both arguments are ignored; the forbid icon is shown whatever the tool holds.
        ivTread.setImageResource(R.drawable.ic_tread_forbit);
    }

    public void setData(BroadcastInfo broadcastInfo, int position, boolean isSquare) {
        this.setTag(R.id.tag_position, position);
        // 打赏数量，评论数
        if (isSquare) {
            // Counts are written only when isSquare is true; otherwise the two count views keep
            // whatever text they had.
            mTvPraiseNum.setText(broadcastInfo.getTotaltipuser() + " 打赏");
            mTvCommentNum.setText(broadcastInfo.getCommentnum() + " 评论");
        }

        // 赞状态
        ivPraise.setImageResource(TextUtils.equals("1", broadcastInfo.getPraise()) ? R.drawable.ic_praise_pressed : R.drawable.ic_praise_normal);
        // 踩状态
        BroadcastInfo.Viptool viptool = broadcastInfo.getAntiTreadTool();
        // A present anti-tread tool overrides the tread state and shows the forbid icon. Without
        // one, a tread of "1" shows the pressed icon and any other value, including null, shows
        // the normal one; praise follows the same "1" rule.
        if (viptool != null) {
            setAntiTreadViptool(broadcastInfo, viptool);
        } else {
            ivTread.setImageResource(TextUtils.equals("1", broadcastInfo.getTread()) ? R.drawable.ic_tread_pressed : R.drawable.ic_tread_normal);
        }
        // 更多
        boolean isMyHi = TextUtils.equals(broadcastInfo.getHino(), Api.getInstance().getUserName());
        // The highlighted more icon marks a broadcast whose hino equals the logged-in user name
        // from Api; a supertype of "2" hides the more button.
        ivMore.setImageResource(isMyHi ? R.drawable.more_gray_red : R.drawable.more_gray);
        ivMore.setVisibility(TextUtils.equals("2", broadcastInfo.getSupertype()) ? View.GONE : View.VISIBLE);

        // 赞、踩点击
        layoutPraise.setOnClickListener(this);
        // Setting the listeners again makes both layouts clickable, which undoes the lock set
        // after a local praise.
        layoutTread.setOnClickListener(this);
    }

    public void setOnChildClickListener(OnChildClickListener childClickListener) {
        this.mChildClickListener = childClickListener;
    }

    public interface OnChildClickListener {
        void onTipGiftClick(BroadcastActionLayout v, int position);//打赏礼物

        boolean onPraiseClick(BroadcastActionLayout v, int position);//赞帖

        boolean onTreadClick(BroadcastActionLayout v, int position);//踩帖

        void onMoreClick(BroadcastActionLayout v, int position);//更多动作
    }
}
