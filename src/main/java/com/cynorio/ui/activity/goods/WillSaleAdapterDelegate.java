/*
 * Supplies the list rows for upcoming sale items, claiming every item whose type is "1". The image
 * size is worked out once in the constructor from the screen width. The first holder created has
 * its image layout params resized and kept. Every bind then reapplies that same object before it
 * fills in the title, countdown text and image. It also wires a tap that passes the item's fields
 * to the hosting context.
 */
package com.cynorio.ui.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.adapterdelegate.AbsViewHolder;
import com.cynorio.common.adapterdelegate.ListAdapterDelegate;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

public class WillSaleAdapterDelegate extends ListAdapterDelegate<List<MallPresenter.SaleItem.SaleInfo>> {
	protected int imageViewWidth;
	protected int imageViewHeight;
	/**
	 * Null until the first onCreateViewHolder call; after that, one object is shared by the image
	 * of every row.
	 */
	private ViewGroup.LayoutParams mImageLayoutParams;
	private final Context	mContext;

	public WillSaleAdapterDelegate(Context context ,int type) {
		super(type);
		mContext = context;

		int marginSpace = DisplayUtil.dp2px(20);
		int screenW = DisplayUtil.getDisplayMetrics().widthPixels;
		// Screen width minus 20dp in total, so 1080px minus 60px at density 3 gives 1020px. The
		// height keeps the IMAGE_WIDTH to IMAGE_HEIGHT ratio.
		imageViewWidth = screenW - marginSpace;
		imageViewHeight = (int)(imageViewWidth / MallPresenter.IMAGE_WIDTH * MallPresenter.IMAGE_HEIGHT);
	}

	@Override
	public boolean isForViewType(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int position) {
		return "1".equals(items.get(position).getType());
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Passing the parent with attachToRoot false keeps the XML root's layout params without
		// adding the row to the parent here.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_will_sell, parent, false);
		SellHolder holder = new SellHolder(view);
		// Only the first holder's params are captured and resized. Later holders get the same
		// object in onBindViewHolder.
		if (mImageLayoutParams == null) {
			mImageLayoutParams = holder.iv.getLayoutParams();
			mImageLayoutParams.height = imageViewHeight;
			mImageLayoutParams.width = imageViewWidth;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int i, @NonNull RecyclerView.ViewHolder holder) {
		super.runEnterAnimation(holder.itemView, i);
		SellHolder sellHolder = (SellHolder)holder;
		final MallPresenter.SaleItem.SaleInfo data = items.get(i);
		sellHolder.iv.setLayoutParams(mImageLayoutParams);
		sellHolder.tvTitile.setText(data.getName());
		// The countdown text is computed from the item's begin time at bind time.
		sellHolder.tvCountDown.setText(MallPresenter.calculateNowTimeDiff(data.getBegintime()));
		// Unlike the sold-out rows, the tap is set on the inner layoutItem group rather than on
		// the whole item view.
		sellHolder.LayoutItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNonRapid(View v) {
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
		ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(data.getImgurl(), PhotoThumbUtil.PhotoThumb.MBIGW), sellHolder.iv);
	}

	static class SellHolder extends AbsViewHolder {

		@ViewInject(R.id.layoutItem)
		ViewGroup LayoutItem;

		@ViewInject(R.id.iv)
		View iv;

		@ViewInject(R.id.tvCountDown)
		TextView tvCountDown;

		@ViewInject(R.id.tvTitle)
		TextView tvTitile;

		public SellHolder(View itemView) {
			super(itemView);
			// Fills each @ViewInject field by finding its id inside the row view.
			ViewUtils.inject(this, itemView);
		}
	}



}
