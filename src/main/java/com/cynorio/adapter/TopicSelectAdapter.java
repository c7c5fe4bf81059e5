/*
 * Shows topic names through AdapterBase, which holds the item list. setLists hands a new list to
 * it, and getView formats each name for its row.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.TopicItem;
import com.cynorio.ui.base.AdapterBase;
import com.cynorio.util.StringUtil;

import java.util.List;

public class TopicSelectAdapter extends AdapterBase<TopicItem> {


    public TopicSelectAdapter(Context context) {
        super(context);
    }

    public void setLists(List<TopicItem> list) {
        setItemList(list);
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    static class ViewHolder {

        private TextView topicName;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters.
            view = getLayoutInflater().inflate(R.layout.topic_select_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.topicName = (TextView) view.findViewById(R.id.topicName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TopicItem item = getItem(i);
        if (item != null) {
         // Row 0 shows the name as stored, and every later row goes through StringUtil.toTopicStr.
         // A null item leaves the recycled text unchanged.
         viewHolder.topicName.setText(i==0? item.getName():StringUtil.toTopicStr(item.getName()));
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
