/*
 * Draws in-stock sale entries of type "0" as full-width card rows in a RecyclerView. The
 * constructor works out one card size from the screen width, isForViewType picks the positions
 * this delegate draws, and onCreateViewHolder inflates and sizes the row. onBindViewHolder fills
 * in the title, countdown, image and low-stock badge, and wires a click that forwards the item's
 * fields as a Bundle to the hosting context.
 */
package com.cynorio.ui.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.adapterdelegate.AbsViewHolder;
import com.cynorio.common.adapterdelegate.ListAdapterDelegate;
import com.cynorio.util.PhotoThumbUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

public class HotSaleAdapterDelegate extends ListAdapterDelegate<List<MallPresenter.SaleItem.SaleInfo>> {

    private final Context mContext;
    /**
     * One params object built in the constructor is set on every row this delegate inflates, so
     * all cards share the same size and margins.
     */
    private final ViewGroup.MarginLayoutParams mItemlayoutParams;

    public HotSaleAdapterDelegate(Context context, int viewType) {
        super(viewType);
        mContext = context;

        int margin = DisplayUtil.dp2px(10.0F);
        int widthPixels = DisplayUtil.getDisplayMetrics().widthPixels;
        // Width is the screen width minus a left and a right margin; for example, a 1080px screen
        // with a 30px margin gives 1020px, and the height then keeps the IMAGE_WIDTH to
        // IMAGE_HEIGHT ratio.
        int width = widthPixels - margin * 2;
        int height = (int) (width / MallPresenter.IMAGE_WIDTH * MallPresenter.IMAGE_HEIGHT);
        mItemlayoutParams = new ViewGroup.MarginLayoutParams(width, height);
        // Only the top and side margins are set; the bottom margin is 0, so the next card's top
        // margin alone separates two cards.
        mItemlayoutParams.setMargins(margin, margin, margin, 0);
    }

    @Override
    public boolean isForViewType(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int position) {
        final MallPresenter.SaleItem.SaleInfo saleInfo = items.get(position);
        // The remainder is expected as a decimal integer string; Integer.parseInt throws
        // NumberFormatException for anything else.
        final int remainder = Integer.parseInt(saleInfo.getRemainder()); // 库存数量
        // A position is claimed here only when its type is "0" and stock is above zero; a
        // remainder of "0" means this delegate does not draw it.
        return "0".equals(saleInfo.getType()) && remainder > 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        final View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_sale, viewGroup, false);
        convertView.setLayoutParams(mItemlayoutParams);
        return new SaleHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        this.runEnterAnimation(holder.itemView, position);
        final MallPresenter.SaleItem.SaleInfo saleInfo = items.get(position);
        SaleHolder saleHolder = (SaleHolder) holder;
        saleHolder.tvTitile.setText(saleInfo.getName());
        saleHolder.tvCountDown.setText(MallPresenter.calculateTimeDiff(saleInfo.getEndtime(), saleInfo.getBegintime()));
        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(saleInfo.getImgurl(), PhotoThumbUtil.PhotoThumb.MBIGW), saleHolder.iv);
        //根据库存
        int remainder = Integer.parseInt(saleInfo.getRemainder());
        // The badge shows at five or fewer in stock: a remainder of 5 makes it visible, and 6
        // hides it.
        saleHolder.ivStockout.setVisibility(remainder > 5 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                // The click is dropped when the context does not implement
                // FragmentCallback.Callback.
                if (mContext instanceof FragmentCallback.Callback) {
                    final FragmentCallback.Callback eventCallback = (FragmentCallback.Callback) mContext;
                    final Bundle bundle = new Bundle();
                    bundle.putString("goodid", saleInfo.getGoodid());
                    bundle.putString("name", saleInfo.getName());
                    bundle.putString("desc", saleInfo.getDesc());
                    bundle.putString("imgurl", saleInfo.getImgurl());
                    bundle.putString("newprice", saleInfo.getNewprice());
                    bundle.putString("type", saleInfo.getType());
                    bundle.putString("oldprice", saleInfo.getOldprice());
                    eventCallback.onSaleItemClick(v, bundle);
                }
            }
        });
    }

    static class SaleHolder extends AbsViewHolder {

        SimpleDraweeView iv;
        TextView tvTitile;
        TextView tvCountDown;
        ImageView ivStockout; // 售罄图标

        public SaleHolder(View itemView) {
            super(itemView);
            iv = (SimpleDraweeView) itemView.findViewById(R.id.iv);
            tvTitile = (TextView) itemView.findViewById(R.id.tvTitle);
            tvCountDown = (TextView) itemView.findViewById(R.id.tvCountDown);
            ivStockout = (ImageView) itemView.findViewById(R.id.ivStockout);
        }
    }
}
