/*
 * Shows a vertical list of users inside a LinearLayout, one row per User with avatar, remark name,
 * age and sex badge, location and career, plus VIP and live markers. The caller passes a list to
 * setUsers and then calls refresh, and the inner adapter rebinds from that same list reference.
 * Row taps and long presses go to an optional OnActiveContactsItemClickListener held by the outer
 * view, along with the row position. The adapter reads that listener only at click time.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.User;
import com.cynorio.util.DateUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 动态内容 常见联系人
 */

public class ActiveContactsView extends LinearLayout {
    /**
     * Read only when a row is clicked, so setting or replacing it after rows are bound takes
     * effect without a refresh.
     */
    private OnActiveContactsItemClickListener mOnActiveContactsItemClickListener = null;
    private Context mContext;
    private View myView;
    private RecyclerView mRv;
    private BcAdapter bcAdapter;
    /**
     * Held by reference and read by the adapter on every count and bind. It must be set before the
     * RecyclerView lays out rows, since getItemCount calls size on it.
     */
    private List<User> mUsers;

    /**
     * Both constructors inflate the layout and create bcAdapter. refresh() and
     * the list both depend on that.
     */
    public ActiveContactsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setOnActiveContactsItemClickListener(OnActiveContactsItemClickListener mOnActiveContactsItemClickListener) {
        this.mOnActiveContactsItemClickListener = mOnActiveContactsItemClickListener;
    }

    public ActiveContactsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Only stores the list; rows change only after refresh, so callers pair the two calls.
     */
    public void setUsers(List<User> mUsers) {
        this.mUsers = mUsers;
    }

    /**
     * Rebinds every row from whatever list mUsers now points to, including in-place changes to a
     * list passed earlier.
     */
    public void refresh() {
        bcAdapter.notifyDataSetChanged();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children here, so myView is this
        // view and findViewById searches those children.
        myView = View.inflate(getContext(), R.layout.layout_common_contacts, this);
        mRv = (RecyclerView) myView.findViewById(R.id.rv_bc);
        mRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        bcAdapter = new BcAdapter();
        mRv.setAdapter(bcAdapter);
        // With nested scrolling off, the list does not start nested scrolls of its own, and an
        // enclosing scrolling container carries the scroll.
        mRv.setNestedScrollingEnabled(false);
    }

    private class BcAdapter extends RecyclerView.Adapter<BcAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_contacts, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            User contacts = mUsers.get(position);
            // A null entry leaves the recycled row showing whatever the previous bind put there.
            if (contacts != null) {
                ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(contacts.getAvatar(), PhotoThumbUtil.PhotoThumb.LISTW), holder.mHead, R.drawable.ic_default_image);
                // The name gets the highlight color and the VIP icon shows only when viptime is
                // non-empty and DateUtil.compareTime returns false for it. An empty viptime or a
                // true result both give the grey name and a hidden icon.
                if (!StringUtil.isEmpty(contacts.getViptime())) {
                    if (!DateUtil.compareTime(contacts.getViptime())) {
                        holder.mTextName.setTextColor(Color.parseColor("#EE3E2F"));// 设置颜色
                        holder.vip_icon.setVisibility(VISIBLE);
                    } else {
                        holder.mTextName.setTextColor(Color.parseColor("#797979"));
                        holder.vip_icon.setVisibility(GONE);
                    }
                } else {
                    holder.mTextName.setTextColor(Color.parseColor("#797979"));
                    holder.vip_icon.setVisibility(GONE);
                }

                // The live marker shows only for a livestatus of exactly "1"; the emptiness check
                // keeps equals from being called on null.
                holder.bozhuIcon.setVisibility(!TextUtils.isEmpty(contacts.getLivestatus()) && contacts.getLivestatus().equals("1") ? VISIBLE : GONE);
                // The user id and plain name go to RemarksUtil.getRemarkName, and its result is
                // set with emoji kept.
                FaceConvertUtil.setTextKeepEmoji(holder.mTextName, RemarksUtil.getRemarkName(contacts.getId(), contacts.getName()));
                holder.mTextName.setFocusable(false);

                holder.mSex.setText(contacts.getAge());
                // The badge text is the age. Any sex other than the male value, including null or
                // empty, gets the female background and icon.
                if ("男".equals(contacts.getSex())) {
                    // 背景 성별
                    holder.mSex.setBackgroundResource(R.drawable.shape_bg_boybg30);
                    holder.mSex.setImg(R.drawable.male);
                } else {
                    // 背景 성별
                    holder.mSex.setBackgroundResource(R.drawable.shape_bg_girlbg30);
                    holder.mSex.setImg(R.drawable.female);
                }
                FaceConvertUtil.setTextKeepEmoji(holder.mTextDescribe, contacts.getProvince() + " " + contacts.getCity() + " " + contacts.getCareer());
                holder.mTextDescribe.setFocusable(false);
                holder.mTextDescribe.setEnabled(false);
                // Both listeners are replaced on every bind and capture that bind's position, so a
                // recycled row reports its new position.
                holder.itemView.setOnClickListener(view -> {
                    if (mOnActiveContactsItemClickListener != null) {
                        mOnActiveContactsItemClickListener.onActiveContactsItemClick(holder.itemView, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mOnActiveContactsItemClickListener != null) {
                            mOnActiveContactsItemClickListener.onActiveContactsItemLongClick(holder.itemView, position);
                        }
                        // Returning true consumes the long press even when no listener is set, so
                        // no click follows it.
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // For any list this yields its size, e.g. 3 users give 3 rows and an empty list gives
            // 0.
            return mUsers.size() > 0 ? mUsers.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView mHead;
            ImageTextButton mSex;
            TextView mTextName;
            TextView mTextDescribe;

            public ImageView vip_icon;
            public ImageView bozhuIcon;

            MyViewHolder(View itemView) {
                super(itemView);
                mHead = (SimpleDraweeView) itemView.findViewById(R.id.ivHead);
                mSex = (ImageTextButton) itemView.findViewById(R.id.sex);//年龄
                mTextName = (TextView) itemView.findViewById(R.id.tvName);// 姓名
                mTextDescribe = (TextView) itemView.findViewById(R.id.tvContent);// 描述
                vip_icon = (ImageView) itemView.findViewById(R.id.vip_icon);
                bozhuIcon = (ImageView) itemView.findViewById(R.id.bozhuIcon);
            }
        }
    }


    public interface OnActiveContactsItemClickListener {
        //headitem 点击
        void onActiveContactsItemClick(View view, int position);

        //headitem 长按
        void onActiveContactsItemLongClick(View view, int position);
    }

}
