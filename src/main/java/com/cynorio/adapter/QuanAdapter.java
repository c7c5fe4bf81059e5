/*
 * Binds a RecyclerView of QuanV7 coupons, each drawn as a coupon image with its amount and end
 * date. A coupon whose timeout or used flag is "1" gets the gray image and colors plus a stamp
 * overlay. When the adapter is built with fromBuy set, tapping a coupon returns its amount and id
 * to the calling Activity and closes it. Each holder sizes the coupon image and the stamp from the
 * display width when it is created.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.QuanV7;
import com.cynorio.util.DisplayUtil;

import java.util.List;

public class QuanAdapter extends RecyclerView.Adapter<QuanAdapter.QuanHolder> {
    private Context context;
    private List<QuanV7> quans;
    private boolean fromBuy;

    public QuanAdapter(Context context, List<QuanV7> quans, boolean fromBuy) {
        this.context = context;
        this.quans = quans;
        this.fromBuy = fromBuy;
    }

    @Override
    public QuanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quan, null);
        return new QuanHolder(view);
    }


    @Override
    public void onBindViewHolder(final QuanHolder holder, int position) {
        final QuanV7 quan = quans.get(position);
        // Both flags must be non-null, since equals is called on them; only "1" counts as true.
        boolean isTimeOut = quan.getIsTimeOut().equals("1");

        boolean isUsed = quan.getIsUsed().equals("1");

        holder.quan.setImageResource(isTimeOut || isUsed ? R.drawable.quan_gray : R.drawable.quan_red);

        holder.price.setTextColor(context.getResources().getColor(isTimeOut || isUsed ? R.color.button_background_gray : R.color.cihitheme));
        holder.priceFlag.setTextColor(context.getResources().getColor(isTimeOut || isUsed ? R.color.button_background_gray : R.color.cihitheme));

        holder.price.setText(quan.getMoney());
        holder.date.setText(quan.getDataEnd());


        // Reset to hidden first because holders are reused; otherwise a valid coupon could show
        // the stamp left by an earlier one. If a coupon is both timed out and used, the used stamp
        // wins because it is set last.
        holder.enable.setVisibility(View.GONE);
        if (isTimeOut) {
            holder.enable.setVisibility(View.VISIBLE);
            holder.enable.setImageResource(R.drawable.quan_overdate);
        }

        if (isUsed) {
            holder.enable.setVisibility(View.VISIBLE);
            holder.enable.setImageResource(R.drawable.quan_used);
        }

        // The listener is attached only in fromBuy mode; because fromBuy is fixed for the adapter,
        // either every holder gets a listener or none does.
        if (fromBuy) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends back "price" and "id" with result code 1; context must be an Activity,
                    // or the cast below fails.
                    Bundle bundle = new Bundle();
                    bundle.putString("price", quan.getMoney());
                    bundle.putString("id", quan.getUserTicketId());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    ((Activity) context).setResult(1, intent);
                    ((Activity) context).finish();
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        // quans must be non-null, or this throws.
        return quans.size();
    }

    public class QuanHolder extends RecyclerView.ViewHolder {
        private ImageView quan;
        private TextView price, priceFlag, date;
        private ImageView enable;

        public QuanHolder(View convertView) {
            super(convertView);
            quan = (ImageView) convertView.findViewById(R.id.quan);
            ViewGroup.LayoutParams layoutParams = quan.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Keeps the coupon image at a 1221:320 width-to-height ratio over the display width
            // minus 24dp. For example, with getWidth() at 1080 and dip2px(24) at 72, the height is
            // 1008 * 320 / 1221 = 264 after integer division.
            layoutParams.height = (DisplayUtil.getWidth() - DisplayUtil.dip2px(24)) * 320 / 1221;
            quan.setLayoutParams(layoutParams);
            price = (TextView) convertView.findViewById(R.id.price);
            priceFlag = (TextView) convertView.findViewById(R.id.priceflag);
            date = (TextView) convertView.findViewById(R.id.date);

            enable = (ImageView) convertView.findViewById(R.id.enable);
            ViewGroup.LayoutParams lp = enable.getLayoutParams();
            // The stamp is a square 18dp shorter than the coupon; with a 264 px coupon and
            // dip2px(18) at 54, it becomes 210 by 210.
            lp.height = layoutParams.height - DisplayUtil.dip2px(18);
            lp.width = lp.height;
            enable.setLayoutParams(lp);


        }
    }
}
