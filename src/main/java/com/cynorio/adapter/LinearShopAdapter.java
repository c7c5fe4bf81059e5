/*
 * Binds GoodV7 goods to RecyclerView rows built from item_linear_shop, each showing image, name,
 * description, price, recommender avatar and nickname, and a count. Tapping a row opens
 * ShopGoodActivity for that good. The list passed to the constructor is held by reference, so the
 * caller owns it and getItemCount follows its current size.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.entity.GoodV7;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LinearShopAdapter extends RecyclerView.Adapter<LinearShopAdapter.LinearShopHolder> {
    private List<GoodV7> goodV7s;
    private Context context;
    public LinearShopAdapter(List<GoodV7> goodV7s, Context context) {
        this.goodV7s=goodV7s;
        this.context=context;
    }
    @Override public LinearShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_linear_shop, parent, false);
        return new LinearShopHolder(view);
    }

    @Override public void onBindViewHolder(LinearShopHolder holder, int position) {
        // Final so the click lambda captures the good bound at this moment; when the holder is
        // rebound to another position, the new listener replaces this one.
        final GoodV7 good=goodV7s.get(position);
        holder.draweeView.setImageURI(good.getImgUrl());
        holder.name.setText(good.getName());
        holder.desc.setText(good.getDesc());
        holder.price.setText(good.getNewPrice());
        // The price font is applied again on every bind, so each recycled holder carries it.
        holder.price.setTypeface(Constants.TF_GOODPRICE_FONT);
        holder.head.setImageURI(good.getRecommendHead());
        holder.nick.setText(good.getRecommendName());
        holder.count.setText(good.getCount());
        holder.itemView.setOnClickListener(v -> {
            // Starts through the context given to the constructor, with the good's id in the
            // "goodId" extra.
            context.startActivity(new Intent(context, ShopGoodActivity.class).putExtra("goodId",good.getGoodId()));
        });
    }

    @Override public int getItemCount() {
        return goodV7s.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding only has to set values.
     */
    class LinearShopHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView draweeView,head;
        TextView name,price,desc,nick,count;
        public LinearShopHolder(View itemView) {
            super(itemView);
            draweeView= (SimpleDraweeView) itemView.findViewById(R.id.draweeView);
            head= (SimpleDraweeView) itemView.findViewById(R.id.head);
            name= (TextView) itemView.findViewById(R.id.name);
            price= (TextView) itemView.findViewById(R.id.price);
            desc= (TextView) itemView.findViewById(R.id.desc);
            nick= (TextView) itemView.findViewById(R.id.nick);
            count= (TextView) itemView.findViewById(R.id.count);
        }
    }
}
