/*
 * Shows gifts (DaojuBean) with image, name and price, and turns a tap into a hand-off through
 * GiftUtil's static fields followed by a callback. On a tap, the row's bean, its drawable, and the
 * window location and size of its image are written into GiftUtil before
 * HolderClickListener.onHolderClick fires. That way the GiftUtil values present during the
 * callback are those of the tapped gift. setGifts swaps in a new list and refreshes the view.
 */
package com.cynorio.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.GiftUtil;

import java.util.ArrayList;

public class LiveGiftSendAdapter extends BaseAdapter {
    private ArrayList<DaojuBean> gifts = new ArrayList<>();

    /**
     * Keeps the caller's list rather than copying it, then notifies so the view redraws from it.
     */
    public void setGifts(ArrayList<DaojuBean> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder giftHolder = null;
        if (convertView == null) {//创建类，给他的id赋值，包括图片，文字，价格
            giftHolder = new GiftHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_gift_item, null);
            giftHolder.giftIV = (ImageView) convertView.findViewById(R.id.giftIV);
            giftHolder.giftname = (TextView) convertView.findViewById(R.id.giftname);
            giftHolder.points = (TextView) convertView.findViewById(R.id.points);
            convertView.setTag(giftHolder);
        } else {
            giftHolder = (GiftHolder) convertView.getTag();
        }
        final DaojuBean bean = gifts.get(position);//接下来，给他的值赋上
        if (bean != null) {
            giftHolder.giftIV.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(bean.getImage(), giftHolder.giftIV);//加载图片
            giftHolder.giftname.setText(bean.getName());
            // Price label example: a value of "10" shows "10海贝", while an empty value or exactly
            // "0" shows "免费".
            if (!TextUtils.isEmpty(bean.getValue()) && !TextUtils.equals("0", bean.getValue())) {
                giftHolder.points.setText(bean.getValue() + "海贝");
            } else {
                giftHolder.points.setText("免费");
            }
            // Two tags travel with the row: the default tag holds the holder and the
            // R.id.giftbundle key holds the current bean. The click handler reads both from the
            // clicked view, so a recycled row always sends the bean it now shows.
            convertView.setTag(giftHolder);
            convertView.setTag(R.id.giftbundle, bean);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap is ignored within 500 ms of the previous one, while GiftUtil reports
                    // an animation in progress, or when no listener is registered.
                    if (!CommonUtils.isFastDoubleClick(500) && !GiftUtil.isStartAnimation && mHolderClickListener != null) {
                        DaojuBean giftBean = (DaojuBean) v.getTag(R.id.giftbundle);
                        GiftHolder holder = (GiftHolder) v.getTag();
                        if (null != holder) {
                            int[] location = new int[2];
                            int[] giftImgScale = new int[2];
                            holder.giftIV.getLocationInWindow(location);//将视图的到屏幕以X、Y标的形式赋值给一个坐标
                            Drawable dra = holder.giftIV.getDrawable();
                            giftImgScale[0] = holder.giftIV.getWidth();
                            giftImgScale[1] = holder.giftIV.getHeight();
                            GiftUtil.giftDrawable = dra;
                            GiftUtil.giftLocation = location;
                            GiftUtil.bean = giftBean;
                            GiftUtil.giftisFree = false;
                            GiftUtil.giftImgScale = giftImgScale;
                            // All GiftUtil fields are filled before this call, so the listener
                            // sees this gift's drawable, position, size and bean.
                            mHolderClickListener.onHolderClick();//当点击礼物时候回调
                        }
                    }
                }
            });
        } else {
            // A null bean leaves an empty cell. The image is hidden but keeps its space, the texts
            // are cleared, and the click handler is removed so a recycled row cannot send the gift
            // it showed before.
            giftHolder.giftIV.setVisibility(View.INVISIBLE);
            giftHolder.giftname.setText("");
            giftHolder.points.setText("");
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    static class GiftHolder {
        public ImageView giftIV;
        public TextView giftname;
        public TextView points;
    }

    private HolderClickListener mHolderClickListener;

    /**
     * Only one listener is held; a later call replaces the earlier one, and passing null stops
     * taps from doing anything.
     */
    public void SetOnSetHolderClickListener(HolderClickListener listener) {
        this.mHolderClickListener = listener;
    }

    public interface HolderClickListener {
        void onHolderClick();
    }

}
