/*
 * Binds a grid of shop goods from a caller-supplied list of GoodV7 to cards that show an image, a
 * name, the current price and a struck-through old price. Tapping a card opens ShopGoodActivity
 * with that good's id. Tapping its bag icon checks the login mode and the stock, then posts an
 * add-to-cart request for one unit. A reply with status "200" posts AddCartEvent(1) on the default
 * EventBus and shows a toast; other statuses show the server's message.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.entity.GoodV7;
import com.cynorio.event.AddCartEvent;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GridShopAdapter extends RecyclerView.Adapter<GridShopAdapter.GridShopHolder> {

    /**
     * Used by the click handlers for login, toasts and starting the detail screen.
     */
    private Context context;
    /**
     * Held by reference, so the count and rows follow the caller's list.
     */
    private List<GoodV7> goodV7s;

    public GridShopAdapter(Context context, List<GoodV7> goodV7s){
        this.context=context;
        this.goodV7s=goodV7s;
    }

    @Override
    public GridShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_shop,parent,false);
        GridShopHolder holder=new GridShopHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GridShopHolder holder, int position) {
        final GoodV7 goodV7=goodV7s.get(position);
        holder.draweeView.setImageURI(goodV7.getImgUrl());
        holder.name.setText(goodV7.getName());
        holder.price.setTypeface(Constants.TF_GOODPRICE_FONT);
        holder.price.setText("￥" + goodV7.getNewPrice());
        holder.oldPrice.setTypeface(Constants.TF_GOODPRICE_FONT);
        holder.oldPrice.setText("￥" + goodV7.getOldPrice());
        // setFlags replaces every paint flag, so anti-aliasing is listed again next to
        // strike-through.
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);

        holder.addToBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to log in instead of adding the good to the cart.
                if(UserLoginMode.getInstance().getCurrentMode()== UserLoginMode.LoginModeType.TOURIST){
                    UserLoginMode.getInstance().toLogin(context);
                }else{
                    // Stock is a string: null counts as "0" and gives the sold-out toast, "null"
                    // or "无" gives the low-stock toast, and any other value, such as "5", goes on
                    // to the request.
                    String goodRemainder = goodV7.getRemainder() == null ? "0" : goodV7.getRemainder();
                    if (TextUtils.equals("null", goodRemainder) || TextUtils.equals("无", goodRemainder)) {
                        ToastUtil.showToast(context, "库存不足", 0);
                    } else if (TextUtils.equals("0", goodRemainder)) {
                        ToastUtil.showToast(context, "该商品已售完", 0);
                    }else {
                        // Form for the cart endpoint: the add action, the good's id and a quantity
                        // of 1.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "add");
                        map.put("goodid", goodV7.getGoodId());
                        map.put("goodnum", "1");
                        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                            @Override
                            public void resultSuccess(String result) {
                                super.resultSuccess(result);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // Only a status of exactly "200" counts as success; a reply
                                    // that is not JSON is caught and only logged, so no toast
                                    // appears.
                                    if (response.optString("status").equals("200")) {
                                        EventBus.getDefault().post(new AddCartEvent(1));
                                        ToastUtil.showToast(context, "加入购物车成功", 0);
                                    } else {
                                        ToastUtil.showToast(context, response.optString("msg"), 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void resultFailure() {
                                // A failure does nothing beyond the base callback, and the user
                                // sees no message.
                                super.resultFailure();
                            }
                        }, "/cihimobile/goods1_5_9/updatecart/", map, "POST", false);
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The good is captured per bind, so each card opens the good it currently shows.
                context.startActivity(new Intent(context, ShopGoodActivity.class)
                        .putExtra("goodId",goodV7.getGoodId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodV7s.size();
    }

    class GridShopHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView draweeView;
        TextView name;
        TextView price;
        TextView oldPrice;
        ImageView addToBag;

        public GridShopHolder(View itemView) {
            super(itemView);
            draweeView= (SimpleDraweeView) itemView.findViewById(R.id.draweeView);
            name= (TextView) itemView.findViewById(R.id.name);
            price= (TextView) itemView.findViewById(R.id.price);
            oldPrice= (TextView) itemView.findViewById(R.id.oldprice);
            addToBag= (ImageView) itemView.findViewById(R.id.addtobag);
        }
    }

}
