/*
 * Shows each ServiceItem as a button labeled with its service name, styled as selected when its
 * isset value is "1". The inflater, item list, context and item click listener all come from
 * BaseRecyclerAdapter. This class only builds and binds the button holder and forwards clicks
 * along with the row position.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.entity.ServiceItem;
import com.cynorio.util.imageselect.AnimateFirstDisplayListener;
import com.cynorio.util.imageselect.BaseRecyclerAdapter;

import java.util.List;

public class ServiceSettingAdapter
        extends BaseRecyclerAdapter<ServiceItem, ServiceSettingAdapter.CustomerHolder> {

    protected class CustomerHolder extends RecyclerView.ViewHolder {
        public Button btn;

        public CustomerHolder(View itemView) {
            super(itemView);
            btn = ((Button) itemView.findViewById(R.id.btn));
        }
    }

    public ServiceSettingAdapter(Context mContext, List<ServiceItem> list) {
        super(mContext, list);
        displayListener = new AnimateFirstDisplayListener();
    }

    @Override
    public CustomerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.serviceset_item, parent, false);
        CustomerHolder holder = new CustomerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderProxy, final int position) {
        // The cast holds because onCreateViewHolder only ever creates CustomerHolder.
        CustomerHolder holder = (CustomerHolder) holderProxy;
        ServiceItem item = list.get(position);
        holder.btn.setText(item.getServicename());
        // TextUtils.equals is null-safe, so a missing isset shows as not selected; text color and
        // background use the same test, so they always match.
        holder.btn.setTextColor(TextUtils.equals(item.getIsset(), "1") ?
                mContext.getResources().getColor(R.color.white) :
                mContext.getResources().getColor(R.color.default_textColor));
        holder.btn.setBackgroundResource(
                TextUtils.equals(item.getIsset(), "1") ? R.drawable.shape_bg_red_3dp :
                        R.drawable.shape_bg_lightgray_3dp);

        // The listener is read at bind time, so one set after a row is bound reaches that row only
        // on its next bind; the position is captured at that bind as well.
        if (mOnClickListener != null) {
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onItemClick(v, position);
                }
            });
        }
    }
}
