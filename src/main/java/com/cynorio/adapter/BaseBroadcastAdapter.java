/*
 * Shared base for RecyclerView adapters of broadcast posts, holding view type numbers,
 * partial-update payload names and a holder with the views every broadcast layout has.
 * parseViptool applies a post's VIP tools to its holder, actionPraiseOrTread bumps the like or
 * tread count in a BroadcastInfo and refreshes its row, and invalidateVipTool reports whether a
 * post carries an anti-tread tool, showing a one-time dialog if so. The holder looks up the
 * header, text, action bar, sound bar, mask and like views once, when it is created.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.common.CommonDialog;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.ui.widget.BroadcastActionLayout;
import com.cynorio.ui.widget.BroadcastHeaderLayout;
import com.cynorio.ui.widget.LinkedTextLayout;
import com.cynorio.ui.widget.SoundSeekBar;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.SPUtil;

import java.util.List;

public abstract class BaseBroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TEXT_VOICE_TYPE = 1;
    static final int TEXT_VIDEO_TYPE = 5;

    static final int TEXT_VOICE_PHOTO_1_TYPE = 11;
    static final int TEXT_VOICE_PHOTO_2_TYPE = 12;
    static final int TEXT_VOICE_PHOTO_3_TYPE = 13;
    static final int TEXT_VOICE_PHOTO_4_TYPE = 14;
    static final int TEXT_VOICE_PHOTO_5_TYPE = 15;
    static final int TEXT_VOICE_PHOTO_6_TYPE = 16;

    /**
     * Passed as payloads to notifyItemChanged so a bind that receives them can update only the
     * action area instead of the whole row.
     */
    public static final String ACTION_PRAISE = "praise";
    public static final String ACTION_TREAD = "tread";
    public static final String ACTION_PRAISE_WITH_PHOTO = "praise_with_photo";
    public static final String ACTION_TREAD_WITH_PHOTO = "tread_with_photo";

    private final Context mContext;

    public BaseBroadcastAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Tool type "1" is stored on the post and handed to the action bar; type "2" is stored and its
     * image shown in the mask view. Other types and an empty list change nothing.
     */
    protected void parseViptool(BaseBroadcastHolder holder, BroadcastInfo info) {
        List<BroadcastInfo.Viptool> viptoolList = info.getViptool();
        if (!ArrayUtils.isEmpty(viptoolList)) {
            for (BroadcastInfo.Viptool viptool : viptoolList) {
                String type = viptool.getType();
                //防踩道具
                if (TextUtils.equals(type, "1")) {
                    // Storing the tool on the post is what lets invalidateVipTool see it later.
                    info.setAntiTreadTool(viptool);
                    holder.mActionLayout.setAntiTreadViptool(info, viptool);
                }
                //背景道具
                else if (TextUtils.equals(type, "2")) {
                    info.setBroadcastBgTool(viptool);
                    holder.mIvMask.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage(viptool.getTagimg(), holder.mIvMask);
                }
            }
        }
    }

    public void actionPraiseOrTread(BroadcastInfo info, int position, boolean isPraise) {
        if (isPraise) {
            // Counts are kept as decimal strings, so "12" becomes "13"; an empty or non-numeric
            // count makes parseInt throw NumberFormatException.
            info.setPraisenum(String.valueOf(Integer.parseInt(info.getPraisenum()) + 1));
            info.setPraise("1");
        } else {
            info.setTreadnum(String.valueOf(Integer.parseInt(info.getTreadnum()) + 1));
            info.setTread("1");
        }
        // Types "3" and "4" refresh with a payload naming the action; any other type rebinds the
        // whole row.
        if (TextUtils.equals(info.getType(), "3") || TextUtils.equals(info.getType(), "4")) {
            if (isPraise) {
                notifyItemChanged(position, ACTION_PRAISE_WITH_PHOTO);
            } else {
                notifyItemChanged(position, ACTION_TREAD_WITH_PHOTO);
            }
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Returns true whenever the post has an anti-tread tool; the dialog appears only the first
     * time for each post, tracked by a saved preference flag.
     */
    public boolean invalidateVipTool(BroadcastInfo info) {
        if (info.getAntiTreadTool() != null) {
            // Example: hino "123" gives the flag key "123viptool".
            String key = info.getHino() + "viptool";
            boolean bool = SPUtil.getInstance().getBoolPreferences(key, false);
            if (!bool) {
                // Sex "1" or "男" picks the male image; any other value, empty included, picks the
                // female one.
                if (TextUtils.equals(info.getUserinfo().getSex(), "1")|| TextUtils.equals(info.getUserinfo().getSex(), "男")) {
                    new CommonDialog(mContext).setImageResource(R.drawable.ic_tread_male_big).show();
                } else {
                    new CommonDialog(mContext).setImageResource(R.drawable.ic_tread_female_big).show();
                }
                SPUtil.getInstance().setBoolPreferences(key, true);
            }
            return true;
        }
        return false;
    }

    static class BaseBroadcastHolder extends RecyclerView.ViewHolder {

        ImageView ivLike;
        View vBgLike;

        BroadcastHeaderLayout mHeaderLayout;
        LinkedTextLayout mTextLayout;
        BroadcastActionLayout mActionLayout;
        SoundSeekBar  mSoundSeekBar;
        ImageView mIvMask;
        /**
         * Post currently bound to this holder, set and read through the chained accessors below.
         */
        BroadcastInfo info;

        public BroadcastInfo getInfo() {
            return info;
        }

        public BaseBroadcastHolder setInfo(BroadcastInfo info) {
            this.info = info;
            return this;
        }

        BaseBroadcastHolder(View itemView) {
            super(itemView);
            vBgLike = itemView.findViewById(R.id.vBgLike);
            ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
            mActionLayout = (BroadcastActionLayout) itemView.findViewById(R.id.broadcastActionLayout);
            mHeaderLayout = (BroadcastHeaderLayout) itemView.findViewById(R.id.layoutHeader);
            mTextLayout = (LinkedTextLayout) itemView.findViewById(R.id.textLayout);
            mSoundSeekBar = (SoundSeekBar) itemView.findViewById(R.id.soundSeekBar);
            mIvMask = (ImageView) itemView.findViewById(R.id.ivMask);
        }
    }
}
