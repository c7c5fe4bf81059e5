/*
 * Shows sendable items, each a DaojuBean with image, name and price. Tapping a row copies the
 * item's image drawable, window position, size and bean into static GiftUtil fields, then calls
 * the registered HolderClickListener, which reads them from there; so the fields must be set
 * before the callback. setGifts replaces the data and refreshes the list.
 */
package com.cynorio.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.GiftUtil;

import java.util.ArrayList;

public class GiftSendAdapter extends BaseAdapter {
	private ArrayList<DaojuBean> gifts = new ArrayList<>();
	private HolderClickListener mHolderClickListener;

	/**
	 * Keeps the caller's list by reference rather than a copy of it.
	 */
	public void setGifts(ArrayList<DaojuBean> tmpGifts) {
		gifts = tmpGifts;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		GiftHolder holder = null;
		if (v == null) {
			holder = new GiftHolder();
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gifts, null);
			holder.giftIV = (ImageView) v.findViewById(R.id.giftIV);
			holder.giftname = (TextView) v.findViewById(R.id.giftname);
			holder.points = (TextView) v.findViewById(R.id.points);
			v.setTag(holder);
		} else {
			holder = (GiftHolder) v.getTag();
		}
		// Null entries are allowed and draw an empty row that does not respond to taps.
		DaojuBean bean = gifts.get(position);
		if (bean != null) {
			ImageLoaderHelper.displayImage(bean.getImage(), holder.giftIV);
			holder.giftname.setText(bean.getName());
			holder.points.setText(bean.getValue() + "海贝");
			
			// Two tags: the default tag holds the holder, and R.id.giftbundle holds this row's
			// bean, so the listener reads the bean currently bound to a recycled view.
			v.setTag(holder);
			v.setTag(R.id.giftbundle, bean);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap is dropped when isFastDoubleClick(1000) reports a rapid repeat, while
					// GiftUtil.isStartAnimation is set, or when no listener is registered.
					if (!CommonUtils.isFastDoubleClick(1000) && !GiftUtil.isStartAnimation) {
						if (mHolderClickListener != null) {

							DaojuBean bean = (DaojuBean) view.getTag(R.id.giftbundle);

							GiftHolder holder = (GiftHolder) view.getTag();
							if (holder != null) {
								// location receives the image's x and y in the window and scale
								// its width and height, e.g. a 120 by 120 image at (40, 600) gives
								// [40, 600] and [120, 120].
								int[] location = new int[2];
								int[] scale = new int[2];
								holder.giftIV.getLocationInWindow(location);
								Drawable drawable = holder.giftIV.getDrawable();

								scale[0] = holder.giftIV.getWidth();
								scale[1] = holder.giftIV.getHeight();

								GiftUtil.giftDrawable = drawable;
								GiftUtil.giftLocation = location;
								GiftUtil.bean = bean;
								GiftUtil.giftisFree = false;
								GiftUtil.giftImgScale = scale;
								mHolderClickListener.onHolderClick();
							}
						}
					}
				};
			});
		} else {
			holder.giftIV.setVisibility(View.INVISIBLE);
			holder.giftname.setText("");
			holder.points.setText("");
			// Clearing the listener stops a recycled view from still sending a previous bean.
			v.setOnClickListener(null);
		}
		return v;
	}

	public interface HolderClickListener {
		public void onHolderClick();
	}

	public void SetOnSetHolderClickListener(HolderClickListener tmpListener) {
		mHolderClickListener = tmpListener;
	}

	static class GiftHolder {
		public ImageView giftIV;
		public TextView giftname, points;
	}
}
