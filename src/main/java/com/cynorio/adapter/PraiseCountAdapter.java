/*
 * Fills a ListView with one row per User in the supplied list, using the item_contacts layout.
 * getView reuses a recycled row through the UserHolder kept in its tag. It then sets the avatar
 * thumbnail, the remark-or-real name, a VIP color and icon, a charm ranking badge, an age label
 * styled by sex, a region and career line, and a contact time. The list reference is shared with
 * the caller and can be swapped with setlists, which does not refresh the view by itself.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.User;
import com.cynorio.ui.activity.charm.CharmRankingUtil;
import com.cynorio.ui.widget.ImageTextButton;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PraiseCountAdapter extends BaseAdapter {
    private Context mcontext;
    private List<User> lists;


    public PraiseCountAdapter(Context mcontext, List<User> lists) {
        this.mcontext = mcontext;
        this.lists = lists;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists == null ? null : lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; its UserHolder is cached
            // in the tag so later calls skip the findViewById lookups.
            convertView = View.inflate(parent.getContext(), R.layout.item_contacts, null);
            holder = new UserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        User item = lists.get(position);
        //头像
        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(item.getAvatar(), PhotoThumbUtil.PhotoThumb.LISTW),
                holder.mHead, R.drawable.ic_default_image);

        //姓名/备注名
        String remark = RemarksUtil.getRemarkName(item.getId(), item.getName());
        FaceConvertUtil.setTextKeepEmoji(holder.mTextName, remark);
        // A user gets the highlight color and the VIP icon only when the VIP time is non-empty and
        // DateUtil.compareTime returns false for it. An empty time or a true result falls back to
        // the plain color with the icon hidden. Every branch sets both color and visibility
        // because a recycled row may still carry the previous user's state.
        if (!StringUtil.isEmpty(item.getViptime())) {
            if (!DateUtil.compareTime(item.getViptime())) {
                holder.mTextName.setTextColor(Color.parseColor("#EE3E2F"));
                holder.vip_icon.setVisibility(View.VISIBLE);
            } else {
                //过期
                holder.mTextName.setTextColor(Color.parseColor("#797979"));
                holder.vip_icon.setVisibility(View.GONE);
            }
        } else {
            holder.mTextName.setTextColor(Color.parseColor("#797979"));
            holder.vip_icon.setVisibility(View.GONE);
        }
        // 显示魅力值排名
        if (CharmRankingUtil.getCharmsRank(item.getId()) != -1) {//判断该用户是否上榜
            holder.ic_rank.setVisibility(View.VISIBLE);
            switch (CharmRankingUtil.getCharmsRank(item.getId())) {
                case 1:
                    holder.ic_rank.setImageResource(R.drawable.ic_ranking_first);
                    break;
                case 2:
                    holder.ic_rank.setImageResource(R.drawable.ic_ranking_second);
                    break;
                case 3:
                    holder.ic_rank.setImageResource(R.drawable.ic_ranking_three);
                    break;
            }
        } else {
            holder.ic_rank.setVisibility(View.GONE);
        }
        //性别和年龄
        holder.mSex.setText(item.getAge());
        // Only the exact string "男" gets the male background and icon; any other value, null
        // included, gets the female styling.
        if ("男".equals(item.getSex())) {
            holder.mSex.setBackgroundResource(R.drawable.shape_bg_boybg30);
            holder.mSex.setImg(R.drawable.male);
        } else {
            holder.mSex.setBackgroundResource(R.drawable.shape_bg_girlbg30);
            holder.mSex.setImg(R.drawable.female);
        }

        //地区和职业
        holder.mTextDescribe.setText(item.getProvince() + " " + item.getCity() + " " + item.getCareer());
        //时间
        holder.mTextDistance.setText(DateUtil.getContactTime(item.getDate()));
        return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setlists(List<User> lists) {
        this.lists = lists;
    }

    /**
     * Holds the row's child views, looked up once per inflated row by their ids in item_contacts.
     */
    static class UserHolder {
        public SimpleDraweeView mHead;
        public TextView mTextName;
        public TextView mTextDescribe;
        public TextView mTextDistance;
        public ImageTextButton mSex;
        public ImageView vip_icon;
        public ImageView ic_rank;//魅力值排名

        public UserHolder(View view) {
            mHead = (SimpleDraweeView) view.findViewById(R.id.ivHead);
            mSex = (ImageTextButton) view.findViewById(R.id.sex);
            mTextName = (TextView) view.findViewById(R.id.tvName);
            mTextDescribe = (TextView) view.findViewById(R.id.tvContent);
            mTextDistance = (TextView) view.findViewById(R.id.tvDistance);
            vip_icon = (ImageView) view.findViewById(R.id.vip_icon);
            ic_rank = (ImageView) view.findViewById(R.id.ivRanking);
        }
    }
}
