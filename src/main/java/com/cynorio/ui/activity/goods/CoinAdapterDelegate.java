/*
 * Supplies the row type for store items whose type is "2" inside a list adapter. isForViewType
 * picks those rows, and onCreateViewHolder inflates the coin item layout into a CoinHolder.
 * onBindViewHolder fills image, name, description and gold price, and attaches a click that hands
 * the item to the host. The click reaches the host only when the Context passed in implements
 * FragmentCallback.Callback; otherwise it does nothing.
 */
package com.cynorio.ui.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.List;

public class CoinAdapterDelegate extends ListAdapterDelegate<List<MallPresenter.SaleItem.SaleInfo>> {
	private final Context mContext;
	private final LayoutInflater mInflate;
	public CoinAdapterDelegate(Context context, int identifier) {
		super(identifier);
		mContext = context;
		mInflate = LayoutInflater.from(context);
	}

	@Override
	public boolean isForViewType(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int position) {
		// TextUtils.equals also accepts a null type, which simply fails to match.
		return TextUtils.equals(items.get(position).getType(),"2");
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		View itemView = mInflate.inflate(R.layout.item_store_coin, parent, false);
		return new CoinHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull List<MallPresenter.SaleItem.SaleInfo> items, int position, @NonNull RecyclerView.ViewHolder holder) {
		CoinHolder coinHolder = (CoinHolder) holder;
		final MallPresenter.SaleItem.SaleInfo info = items.get(position);
		// The image URL is converted to its MBIGW thumbnail form, with a loading drawable shown
		// meanwhile.
		ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(info.getImgurl(), PhotoThumbUtil.PhotoThumb.MBIGW), coinHolder.goodIV, R.drawable.ic_store_loading_normal);
		coinHolder.goodName.setText(info.getName());
		coinHolder.goodInfo.setText(info.getDesc());
		// Every ".00" in the price text is removed before the coin label is appended: "120.00"
		// shows as "120", while "12.50" stays unchanged.
		String gold = info.getGoldprice().replace(".00", "") + " 金币";
		coinHolder.goldBtn.setText(gold);
		coinHolder.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNonRapid(View v) {
				if(mContext instanceof FragmentCallback.Callback){
					FragmentCallback.Callback callback =(FragmentCallback.Callback) mContext;
					// The bundle carries the item's text fields by key for the callback; the gold
					// price is not among them.
					Bundle param = new Bundle();
					param.putString("goodid", info.getGoodid());
					param.putString("name", info.getName());
					param.putString("desc", info.getDesc());
					param.putString("imgurl", info.getImgurl());
					param.putString("newprice", info.getNewprice());
					param.putString("type", info.getType());
					param.putString("oldprice", info.getOldprice());
					callback.onSaleItemClick(v, param);
				}
			}
		});

	}


	private class CoinHolder extends AbsViewHolder{
		@ViewInject(R.id.goodInfo)
				public TextView goodInfo;
		@ViewInject(R.id.goodName)
				public TextView goodName;
		@ViewInject(R.id.goldbtn)
				public TextView goldBtn;
		@ViewInject(R.id.goodIV)
				public ImageView goodIV;
		public CoinHolder(View itemView) {
			super(itemView);
			// Fills the @ViewInject fields from itemView, so they are set only after this call.
			ViewUtils.inject(this,itemView);

		}
	}
}
