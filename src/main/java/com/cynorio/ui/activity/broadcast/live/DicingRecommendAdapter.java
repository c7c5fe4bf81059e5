/*
 * Supplies FlowLayout tags that show each ServiceItem's service name, inflating a new view on
 * every call. It keeps its own reference to the list it passes to TagAdapter, so both read the
 * same items by position.
 */
package com.cynorio.ui.activity.broadcast.live;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.ServiceItem;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

class DicingRecommendAdapter extends TagAdapter {

    private List<ServiceItem> mList;

    DicingRecommendAdapter(List<ServiceItem> datas) {
        super(datas);
        mList = datas;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dicing_recommend_item, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.item_recommend);
        tv.setText(mList.get(position).getServicename());

        // Every tag is drawn with dark text on the unselected background; nothing here marks a tag
        // as selected.
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setBackgroundResource(R.drawable.shape_dicing_recommend_unselected);

        return view;
    }
}
