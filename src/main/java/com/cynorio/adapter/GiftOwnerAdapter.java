/*
 * Lists gifts the current user has received, one row per Gift, showing the sender's avatar and
 * name, the gift image and name with count, the charm gained, the cost and the time. The gift
 * image and name come from the static Gift.ownerGifts catalog keyed by gift id, so that map must
 * hold every gift id shown. GiftHolder fills a row and tags the avatar with the sender's id, which
 * the shared click listener reads to open that sender's profile.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.gift.Gift;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.RoundImageView;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftOwnerAdapter extends BaseAdapter {
	private List<Gift> gifts = new ArrayList<>();

	/**
	 * Appends without notifying; callers must call notifyDataSetChanged before the rows refresh.
	 */
	public void addGifts(List<Gift> itemList) {
		this.gifts.addAll(itemList);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Gift gift = gifts.get(position);
		GiftHolder giftHolder = null;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_had_gifts, null);
			giftHolder = new GiftHolder(v);
			v.setTag(giftHolder);
		} else {
			giftHolder = (GiftHolder) v.getTag();
		}
		giftHolder.initData(gift);
		return v;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class GiftHolder {
		public RoundImageView headIV;
		public ImageView giftIV;
		public TextView name, charmCount, giftname, points, send;
		public TextView time;

		public GiftHolder(View v) {
			headIV = (RoundImageView) v.findViewById(R.id.headIV);
			giftIV = (ImageView) v.findViewById(R.id.giftIV);
			name = (TextView) v.findViewById(R.id.tvName);
			charmCount = (TextView) v.findViewById(R.id.charmCount);
			giftname = (TextView) v.findViewById(R.id.giftname);
			points = (TextView) v.findViewById(R.id.points);
			time = (TextView) v.findViewById(R.id.tvTime);
			send = (TextView) v.findViewById(R.id.send);
		}

		public void initData(Gift gift) {
			send.setText("送给我的礼物");
			ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(gift.getFromhead(),
					PhotoThumbUtil.PhotoThumb.LISTW), headIV, R.drawable.ic_default_image);
			// The gift id must be present in Gift.ownerGifts, or get returns null and getImage
			// fails.
			ImageLoaderHelper.displayImage(Gift.ownerGifts.get(gift.getGiftid()).getImage(), giftIV,
					R.drawable.ic_default_image);
			FaceConvertUtil.setTextKeepEmoji(name, RemarksUtil.getRemarkName(gift.getFromhino(), gift.getFromname()));
			charmCount.setText(charmCount.getContext().getString(R.string.meili) + "+" + gift.getCharm());
			giftname.setText(Gift.ownerGifts.get(gift.getGiftid()).getName() + "x" + gift.getNum());
			// A value of exactly "0" shows the free label; any other value shows that value
			// followed by the currency label.
			if (TextUtils.equals("0", gift.getValue())) {
				points.setText(points.getContext().getString(R.string.free));
			} else {
				points.setText(gift.getValue() + " " + points.getContext().getString(R.string.haibei));
			}
			time.setText(gift.getDate());
			// The full date is set first; when the view does not freeze its text, it is replaced
			// by the first 16 characters, and substring throws if the date is shorter than that.
			if(!time.getFreezesText()) {
				time.setText(gift.getDate().substring(0, 16));
			}
			
			// The sender id goes in the tag so the one shared listener can tell which row's avatar
			// was tapped.
			headIV.setTag(gift.getFromhino());
			headIV.setOnClickListener(listener);
		}
	}

	/**
	 * One listener shared by all avatars; it ignores rapid repeat taps, and the cast to Activity
	 * requires the list's context to be an Activity.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastDoubleClick())
				return;
			Intent intent = new Intent();
			intent.setClass(v.getContext(), ProfileActivity.class);
			intent.putExtra("HiNum", (String) v.getTag());
			v.getContext().startActivity(intent);
			((Activity) v.getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
		}
	};
}
