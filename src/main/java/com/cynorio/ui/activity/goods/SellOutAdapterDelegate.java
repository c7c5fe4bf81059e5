/*
 * Supplies the list rows for sold-out sale items. isForViewType claims an item only when its type
 * is "0" and its remaining count is zero or less. onCreateViewHolder inflates a row and gives it
 * one layout-params object, sized once in the constructor. onBindViewHolder loads the item's
 * thumbnail and wires a tap that hands the item's fields to the hosting context.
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

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.adapterdelegate.AbsViewHolder;
import com.cynorio.common.adapterdelegate.ListAdapterDelegate;
import com.cynorio.util.PhotoThumbUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

public class SellOutAdapterDelegate extends ListAdapterDelegate<List<MallPresenter.SaleItem.SaleInfo>> {

	private final Context	mContext;

	/**
	 * Shared by every row this delegate creates, so all sold-out rows get the same size and
	 * margins.
	 */
	private final ViewGroup.MarginLayoutParams	mItemlayoutParams;

	public SellOutAdapterDelegate(Context context ,int type) {
		super(type);
		mContext = context;

		// The image fills the screen width minus 10dp on each side. For example, a 1080px screen
		// at density 3 gives 30px margins and a 1020px width. The height keeps the IMAGE_WIDTH to
		// IMAGE_HEIGHT ratio.
		int mMarginSpace = DisplayUtil.dp2px(10);
		int screenW = DisplayUtil.getDisplayMetrics().widthPixels;
		int imageViewWidth = screenW - 2 * mMarginSpace;
		int imageViewHeight = (int)(imageViewWidth / MallPresenter.IMAGE_WIDTH * MallPresenter.IMAGE_HEIGHT);

		mItemlayoutParams = new ViewGroup.MarginLayoutParams(imageViewWidth, imageViewHeight);
		// The bottom margin is zero, so stacked rows are separated only by each row's top margin.
		mItemlayoutParams.setMargins(mMarginSpace, mMarginSpace, mMarginSpace, 0);
	}

	@Override
	public boolean isForViewType(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int position) {
		MallPresenter.SaleItem.SaleInfo item = items.get(position);
		// The parse runs before the type check, so every item offered here, of any type, needs a
		// decimal remainder; anything else makes parseInt throw NumberFormatException.
		int left = Integer.parseInt(item.getRemainder());
		return "0".equals(item.getType()) && left <= 0;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Inflating without a parent drops the layout params of the XML root, which is why the
		// shared params are set on the next line.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_sell_out, null);
		view.setLayoutParams(mItemlayoutParams);
		return new SaleHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, final int i,
	                                @NonNull RecyclerView.ViewHolder viewHolder) {
		super.runEnterAnimation(viewHolder.itemView, i);
		final MallPresenter.SaleItem.SaleInfo data = items.get(i);
		SaleHolder holder = (SaleHolder)viewHolder;

		viewHolder.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNonRapid(View v) {
				// Taps are forwarded only when the hosting context implements
				// FragmentCallback.Callback; otherwise the tap does nothing.
				if (mContext instanceof FragmentCallback.Callback){
					FragmentCallback.Callback callback = (FragmentCallback.Callback)mContext;
					Bundle bundle = new Bundle();
					bundle.putString("goodid",data.getGoodid());
					bundle.putString("name",data.getName());
					bundle.putString("desc",data.getDesc());
					bundle.putString("imgurl",data.getImgurl());
					bundle.putString("newprice",data.getNewprice());
					bundle.putString("type",data.getType());
					bundle.putString("oldprice",data.getOldprice());
					callback.onSaleItemClick(v, bundle);
				}
			}
		});

		// The MBIGW thumbnail form of imgurl is what gets displayed, not the raw URL that the tap
		// passes on.
		ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(data.getImgurl(), PhotoThumbUtil.PhotoThumb.MBIGW), holder.iv);

	}

	static class SaleHolder extends AbsViewHolder {


		SimpleDraweeView iv;
		ImageView ivOutSell;

		public SaleHolder(View itemView) {
			super(itemView);
			iv = (SimpleDraweeView)(itemView.findViewById(R.id.iv));
			ivOutSell = (ImageView)(itemView.findViewById(R.id.ivOutSell));
		}

	}


}
