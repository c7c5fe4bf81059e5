/*
 * Builds one row per VIP membership option, each with an icon, a title, an optional discount note
 * and a pay button. setData supplies a map of option Bundles keyed by month count, plus an array
 * that gives the row order. getView looks up row n as map.get(month[n]). Every pay button shares
 * this adapter as its click handler, which reads the option's id and price back from the button's
 * tags and passes them to the registered listener.
 */
package com.cynorio.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;

import java.util.HashMap;
import java.util.Map;

public class VipPayInfoItemAdapter extends BaseAdapter implements OnClickListener {
    private int[] month = null;
    private Context context = null;
    private Map<Integer, Bundle> map = new HashMap<Integer, Bundle>();
    private OnVipPayItemClickListener listener = null;

    public VipPayInfoItemAdapter(Context context) {
        this.context = context;
    }

    public void setOnVipPayItemClickListener(OnVipPayItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * month must hold at least map.size() entries, and each of its values must be a key in map,
     * because getView indexes both without checks.
     */
    public void setData(Map<Integer, Bundle> map, int[] month) {
        this.map = map;
        this.month = month;
    }

    @Override
    public int getCount() {
        // The row count comes from the map, not from month.
        return map.size() == 0 ? 0 : map.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(16)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_vip_recharge_options, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_option_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_option_title);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_option_remark);
            holder.payBtn = (Button) convertView.findViewById(R.id.btn_option_pay);
            holder.dividerView = convertView.findViewById(R.id.vi_divider_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bundle bundle = map.get(month[position]);

        String expires = bundle.getString("expires");
        // The icon is found by resource name: expires "3" looks up drawable ic_vip_recharge_3. A
        // missing drawable yields 0, and the icon is then left as it was.
        int res = context.getResources().getIdentifier(String.format("ic_vip_recharge_%s", expires), "drawable", context.getPackageName());
        if (res > 0)
            holder.iconView.setImageResource(res);
        holder.titleView.setText(expires + "个月会员");
        // Shows the price up to its first dot, so "30.00" becomes ￥30. newprice must contain a
        // dot, because indexOf returning -1 makes substring throw.
        holder.payBtn.setText("￥" + bundle.getString("newprice").substring(0, bundle.getString("newprice").indexOf(".")));
        holder.payBtn.setTag(R.id.vip_ids, bundle.getString("id"));
        holder.payBtn.setTag(R.id.vip_price, bundle.getString("newprice"));

        String discount = bundle.getString("discount");
        if (TextUtils.isEmpty(discount)) {
            holder.remarkView.setVisibility(View.GONE);
        } else {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(discount);
        }

        holder.payBtn.setOnClickListener(this);

        // Hides the divider only under the last row; INVISIBLE keeps its space in the layout.
        holder.dividerView.setVisibility(position + 1 == map.size() ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public final class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView remarkView;
        Button payBtn;
        View dividerView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap does nothing. Otherwise the Bundle carries "id" and "price"
        // read from the tags set in getView.
        if (listener != null) {
            Bundle b = new Bundle();
            b.putString("id", (String) v.getTag(R.id.vip_ids));
            b.putString("price", (String) v.getTag(R.id.vip_price));
            listener.onVipPayItemClick(b);
        }
    }

    public int computerPercentage(String now, String old) {
        float nowPrice = Float.valueOf(now);
        float oldPrice = Float.valueOf(old);
        // Returns the rounded percent saved: now "24" and old "30" give (30 − 24) / 30 × 100 = 20.
        // Both strings must parse as floats.
        return Math.round((oldPrice - nowPrice) / oldPrice * 100);

    }

    public interface OnVipPayItemClickListener {
        void onVipPayItemClick(Bundle bundle);
    }
}
