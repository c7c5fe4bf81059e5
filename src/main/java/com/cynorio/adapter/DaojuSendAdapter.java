/*
 * Shows a list of sendable items, each with an image, name, price and optional VIP badge, and
 * turns a tap on a row into either a membership prompt or a callback. setDaojuBeans replaces the
 * backing list and refreshes the view. getView binds each row and attaches its click handler. That
 * handler reads the owner's VIP end time from SPUtil when the row is tapped, not when it is bound.
 * The listener set through setmHolderClickListener only receives items the current user is allowed
 * to use.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.SPUtil;

import java.util.ArrayList;

public class DaojuSendAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before any data arrives; setDaojuBeans swaps in the
     * caller's list itself, not a copy.
     */
    private ArrayList<DaojuBean> daojuBeans = new ArrayList<>();
    /**
     * Used to build the dialog and to start the membership screen, so it must be an Activity for
     * the cast in onOk to succeed.
     */
    private Context context;
    private HolderClickListener mHolderClickListener;

    public DaojuSendAdapter(Context context) {
        this.context = context;
    }

    public void setmHolderClickListener(HolderClickListener mHolderClickListener) {
        this.mHolderClickListener = mHolderClickListener;
    }

    public void setDaojuBeans(ArrayList<DaojuBean> daojuBeans) {
        this.daojuBeans = daojuBeans;

        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return daojuBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return daojuBeans.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GiftHolder holder;
        // A recycled row reuses the GiftHolder stored in its tag, which skips inflating the layout
        // and looking up its views again.
        if (view == null) {
            holder = new GiftHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.live_daoju_item, null);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.vip = (ImageView) view.findViewById(R.id.vip);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.points = (TextView) view.findViewById(R.id.points);
            view.setTag(holder);
        } else {
            holder = (GiftHolder) view.getTag();
        }

        final DaojuBean bean = daojuBeans.get(position);
        if (bean != null) {
            holder.img.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(bean.getImage(), holder.img);
            holder.name.setText(bean.getName());
            // A value of exactly "0" shows a fixed label instead of a price; any other value, such
            // as "10", is shown as the number followed by the unit suffix.
            if (TextUtils.equals("0", bean.getValue())) {
                holder.points.setText("免费");
            } else {
                holder.points.setText(bean.getValue() + "海贝");
            }
            // Only a vipmark of "1" shows the badge; GONE is set explicitly because a recycled row
            // may still show the badge of an earlier item.
            if (TextUtils.equals("1", bean.getVipmark())) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap within 500 ms of the previous one is dropped, so one quick double tap
                    // cannot trigger two sends or two dialogs.
                    if (CommonUtils.isFastDoubleClick(500L)) return;

                    // A VIP-only item tapped by a user whose stored VIP end time is not current
                    // opens a prompt instead of reaching the listener; every other tap goes to the
                    // listener.
                    if (TextUtils.equals(bean.getVipmark(), "1") &&
                            !BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                        CihiAlertDialog dialog = new CihiAlertDialog(context, new CihiAlertDialog.DialogListener() {
                            @Override
                            public void onOk() {
                                // The confirm button has its own guard, so a double tap on it does
                                // not open the membership screen twice.
                                if (CommonUtils.isFastDoubleClick()) {
                                    return;
                                }
                                Intent intent = new Intent(context, VipCenterActivity.class);
                                UIhelper.startAcitvity((Activity) context, intent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "会员特权", "私播互动贴纸为会员专享特权，只有会员才能使用，快快成为会员吧", "放弃使用", "成为会员");
                        dialog.show();
                    } else {
                        // If no listener has been set, the tap is ignored.
                        if (mHolderClickListener != null) {
                            mHolderClickListener.onHolderClick(bean);
                        }
                    }

                }
            });
        } else {
            // A null entry in the list keeps the row's space but blanks it, and removes any click
            // handler left over from a recycled row.
            holder.img.setVisibility(View.INVISIBLE);
            holder.vip.setVisibility(View.INVISIBLE);
            holder.name.setText("");
            holder.points.setText("");
            view.setOnClickListener(null);
        }
        return view;
    }

    static class GiftHolder {
        public ImageView img;
        public ImageView vip;
        public TextView name;
        public TextView points;
    }

    /**
     * Implemented by the host to act on an item the user may use.
     */
    public interface HolderClickListener {
        void onHolderClick(DaojuBean bean);
    }

}
