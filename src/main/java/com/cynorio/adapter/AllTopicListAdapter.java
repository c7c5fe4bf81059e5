/*
 * Binds TopicItem entries from AdapterBase's list into topic rows, keeping each row's views in a
 * ViewHolder stored as the view tag so recycled rows skip findViewById. setLists passes a new list
 * to setItemList, and getView fills text colours, the topic name, the related count and a
 * thumbnail for the item at each position.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.TopicItem;
import com.cynorio.ui.base.AdapterBase;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AllTopicListAdapter extends AdapterBase<TopicItem> {
    public AllTopicListAdapter(Context context) {
        super(context);
    }

    public void setLists(List<TopicItem> infos) {
        setItemList(infos);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.all_topic_item_layout,parent,false);
            holder = new ViewHolder();
            holder.toicImg = (SimpleDraweeView) convertView.findViewById(R.id.toicImg);
            holder.topicName = (TextView) convertView.findViewById(R.id.topicName);
            holder.topicNum = (TextView) convertView.findViewById(R.id.topicNum);
            // topicsub is only recoloured below; its text is never set here.
            holder.topicsub = (TextView)convertView.findViewById(R.id.topicsub);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item skips binding, so a recycled row keeps whatever it showed before.
        final TopicItem info = getItem(position);
        if (info != null) {
            // A colour value of "0" makes all three texts white; any other value makes them black.
            holder.topicName.setTextColor(Color.parseColor(info.getColor().equals("0") ? "#ffffff" : "#000000"));
            holder.topicNum.setTextColor(Color.parseColor(info.getColor().equals("0") ? "#ffffff" : "#000000"));
            holder.topicsub.setTextColor(Color.parseColor(info.getColor().equals("0") ? "#ffffff" : "#000000"));
            holder.topicName.setText(StringUtil.toTopicStr(info.getName()));
            // Appending "" turns the count into text, so setText gets a string rather than, for a
            // number, a resource id.
            holder.topicNum.setText(info.getRelatenum()+"");
            // Loads the topic image at the MIDW thumbnail size chosen by PhotoThumbUtil.
            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(info.getImgurl(),PhotoThumbUtil.PhotoThumb.MIDW),holder.toicImg);
        }
        return convertView;
    }
    static class ViewHolder {
        TextView topicName;
        TextView topicNum;
        TextView topicsub;
        SimpleDraweeView toicImg;
    }
}
