/*
 * Shows the author header of one broadcast row: avatar, remark name colored for topic or VIP
 * state, VIP and live markers, and, for the viewer's own posts, a sending label or a resend
 * button. setData tags the view with the adapter position and fills the children bound in
 * onFinishInflate. Avatar and resend clicks read that tag back and pass it to an optional
 * OnChildClickListener.
 */
package com.cynorio.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 广播 头部信息view
 * 可单独抽出来用
 */

public class BroadcastHeaderLayout extends RelativeLayout implements View.OnClickListener {

    SimpleDraweeView mSdvHead;
    TextView mTvName;
    ImageView vipIcon;
    ImageView bozhuIcon;
    TextView tvSend;
    Button tvResend;

    private OnChildClickListener mOnChildClickListener;

    /**
     * initView is empty, so children are bound only in onFinishInflate and the layout must come
     * from XML with these ids.
     */
    public BroadcastHeaderLayout(Context context) {
        super(context);
        initView();
    }

    public BroadcastHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BroadcastHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BroadcastHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSdvHead = (SimpleDraweeView) findViewById(R.id.ivHead);
        mTvName = (TextView) findViewById(R.id.tvName);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvResend = (Button) findViewById(R.id.tvResend);
        vipIcon = (ImageView) findViewById(R.id.vip_icon);
        bozhuIcon = (ImageView) findViewById(R.id.bozhuIcon);

        // Only the avatar and resend button are wired; the name and markers take no clicks from
        // this view.
        mSdvHead.setOnClickListener(this);
        tvResend.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHead:// 头像
                int position = (int) getTag(R.id.tag_position);
                // Nothing follows the switch, so the listener's boolean result has no further
                // effect here.
                if (mOnChildClickListener != null && mOnChildClickListener.onHeadClick(this, position)) {
                    return;
                }
                break;
            case R.id.tvResend:  // 发送
                int position1 = (int) getTag(R.id.tag_position);
                if (mOnChildClickListener != null && mOnChildClickListener.onResendClick(this, position1)) {
                    return;
                }
                break;
        }
    }

    /**
     * 获取adp position
     */
    public int getPosition() {
        // Unboxes the position tag, so it is valid only after setData has run on this view.
        return (int) getTag(R.id.tag_position);
    }

    public void setData(BroadcastInfo broadcastInfo, int position, boolean isOfMyself) {
        // 头部信息
        this.setTag(R.id.tag_position, position);
        BroadcastInfo.Userinfo userinfo = broadcastInfo.getUserinfo();
        String hino = broadcastInfo.getHino();
        // The name color is reset before the null check, so a recycled view never keeps a previous
        // row's topic or VIP color.
        mTvName.setTextColor(getResources().getColor(R.color.text_color));
        if (userinfo == null) {
            // With no userinfo the method stops here, leaving the name text, avatar, markers and
            // send state as the previous bind left them.
            return;
        }
        if (TextUtils.equals("2", broadcastInfo.getSupertype())) {
            mTvName.setTextColor(getResources().getColor(R.color.topic_text_pressed));
        }

        String vip_time = userinfo.getVipTime();

        // isvip is true only for a non-empty vip time for which DateUtil.compareTime returns
        // false.
        boolean isvip = false;
        if (!StringUtil.isEmpty(vip_time)) {
            if (!DateUtil.compareTime(vip_time)) {
                isvip = true;
            } else {
                isvip = false;
            }
        } else {
            isvip = false;
        }

        vipIcon.setVisibility(isvip ? View.VISIBLE : View.GONE);
        bozhuIcon.setVisibility(!TextUtils.isEmpty(userinfo.getLivestatus()) && userinfo.getLivestatus().equals("1") ? View.VISIBLE : View.GONE);
        if (isvip) {
            // This is set after the topic color, so a VIP author of a supertype "2" broadcast gets
            // the theme color.
            mTvName.setTextColor(getResources().getColor(R.color.cihitheme));
        }
        // 如果是自己的hi 显示状态
        if (isOfMyself) {
            // Any state outside 0, 1 and 2 matches no case and leaves both send views as the
            // previous bind set them.
            String sendStatus = broadcastInfo.getSendState();
            // sendStatus 0：成功 1：发送中，2：服务器无响应
            switch (sendStatus) {
                case "0":// 成功
                    tvSend.setVisibility(View.GONE);
                    tvResend.setVisibility(View.GONE);
                    break;
                case "1":// 发送中
                    tvSend.setText("发送中");
                    tvSend.setVisibility(View.VISIBLE);
                    tvResend.setVisibility(View.GONE);
                    break;
                case "2":// 服务器无响应
                    tvSend.setVisibility(View.GONE);
                    tvResend.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Rows of other users always hide both send views.
            tvSend.setVisibility(View.GONE);
            tvResend.setVisibility(View.GONE);
        }
        if (userinfo != null) {
            // The remark lookup is keyed by the broadcast's hino rather than a userinfo field,
            // with the nickname passed along.
            FaceConvertUtil.setTextKeepEmoji(mTvName, RemarksUtil.getRemarkName(hino, userinfo.getNickname()));
            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(
                    userinfo.getHead(), PhotoThumbUtil.PhotoThumb.LISTW), mSdvHead);
        }
    }

    private void initView() {

    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.mOnChildClickListener = onChildClickListener;
    }

    public interface OnChildClickListener {
        boolean onHeadClick(BroadcastHeaderLayout v, int position);

        // 发送失败，重发
        boolean onResendClick(BroadcastHeaderLayout v, int position);
    }
}
