/*
 * Shows nearby users as horizontally scrolling cards, with a radio group choosing a filter type
 * and the server result cached locally. setupView first fills listPersons from the DatabaseUtil
 * cache, then checks radio button 1, and onCheckedChanged resets paging and posts a request.
 * parseNearPerson replaces or extends listPersons from the response and rewrites the cache for
 * page 1. The inner adapter reserves position 0 for an animated arrow header and maps later
 * positions onto listPersons. The adapter, the parser and each NearPersonScrollListener all read
 * the same listPersons.
 */
package com.cynorio.ui.activity.near;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.nearperson.NearPersonScrollListener;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearPersonActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private RecyclerView recyclerView;
	private NearPersonAdapter adapter;
	private RadioGroup radioGroup;
	private ImageView goFirst;
	private ScrollZoomLayoutManager layoutManager;
	/**
	 * Gap between cards in pixels, given to the layout manager and reused in the scroll-to-first
	 * arithmetic.
	 */
	private final static int dividerWith = DisplayUtil.dip2px(6);
	private TopBarWhite topBar;
	private TextView distance;
	/**
	 * Filter type and result page sent with each request; onCheckedChanged resets page to 1 and
	 * sets type.
	 */
	private String type="0";
	private int page=1;
	private NearPersonScrollListener scrollListener;
	/**
	 * Holds the single running header animation so it can be cancelled on rebind and on destroy.
	 */
	private AnimatorSet arrowSet;
	/**
	 * The adapter reads this field on every bind, so the reassignment in setupView is picked up;
	 * each scroll listener keeps the reference current when it was created.
	 */
	private List<Map<String, Object>> listPersons=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearperson);
		setupView();
	}

	@Override
	protected void onDestroy() {
		if (arrowSet != null) arrowSet.cancel();
		super.onDestroy();
	}


	private void setupView()
	{
		topBar=(TopBarWhite) findViewById(R.id.topBar);
		topBar.getLeftImageView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		adapter=new NearPersonAdapter();
		recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
		layoutManager=new ScrollZoomLayoutManager(NearPersonActivity.this,dividerWith);
		recyclerView.setLayoutManager(layoutManager);
		
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		RadioButton radioButton1=(RadioButton) radioGroup.getChildAt(1);
		// The listener is registered first, so if this changes the checked button it fires
		// onCheckedChanged and the first request.
		radioButton1.setChecked(true);
		goFirst=(ImageView) findViewById(R.id.gofirst);
		goFirst.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Assumes equal card widths; for example current position 5, card width 300 and a
				// 12 px gap give -(5*312) = -1560, scrolling back toward the start.
				int scrollX=-(layoutManager.getCurrentPosition()*(recyclerView.getChildAt(0).getWidth()+dividerWith));

				recyclerView.smoothScrollBy(scrollX,0);
			}
		});
		distance=(TextView) findViewById(R.id.distance);
		try
		{
			// Cached people are used only when the cache is non-empty; any exception leaves the
			// list empty and is only printed.
			DatabaseUtil db = new DatabaseUtil();
			db.open();
			if (!db.isNearPersonEmpty())
			{
				listPersons = db.getNearPerson();
			}
			db.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		recyclerView.setAdapter(adapter);
		// Position 1 is the first person, so the screen opens past the arrow header.
		recyclerView.scrollToPosition(1);
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkid) {
		page=1;
		// The type comes from the checked id's numeric value: remainder 0 gives "1", 1 gives "0",
		// 2 gives "2"; id 5 gives 4%3=1, so "0". A cleared group (-1) gives -2 and falls to the
		// default "0".
		switch ((checkid-1)%3){
			case 0:
				type="1";
				break;
			case 1:
				type="0";
				break;
			case 2:
				type="2";
				break;
			default:
				type="0";
		}
		getNearPerson();
	}
	
	private void parseNearPerson(JSONObject jsonObject)
	{
		try
		{
			JSONArray jsonArray = jsonObject.optJSONArray("item");
			if (jsonArray != null && jsonArray.length() > 0)
			{
				// Page 1 replaces the list, while later pages append to it.
				if (page == 1)
				{
					listPersons.clear();
				} 
				int len = jsonArray.length();
				for (int i = 0; i < len; i++)
				{
					JSONObject json = (JSONObject) jsonArray.get(i);
					final Map<String, Object> person = new HashMap<>();
					// These fields use getString, which throws on a missing key. The catch then
					// ends parsing, leaving earlier rows added and shown but skipping the cache
					// write. Only "livestatus" may be absent, in which case it becomes "".
					person.put("hino", json.getString("hino"));
					person.put("age", json.getString("age"));
					person.put("signature", json.getString("signature"));
					person.put("sex", json.getString("sex"));
					person.put("username", json.getString("nickname"));
					person.put("head", json.getString("head"));
					person.put("distance", json.getString("distance"));
					person.put("viptime", json.getString("viptime"));
					person.put("constellation", json.getString("constellation"));
					person.put("livestatus", json.optString("livestatus"));
					listPersons.add(person);
				}
				// Only a first-page result rewrites the cache, and the insert happens only when
				// clearing the old rows reports success.
				if (page == 1)
				{
					DatabaseUtil db = new DatabaseUtil();
					db.open();
					if (db.removeAllPersonList())
					{
						db.insertPersonList(listPersons);
					}
					db.close();
				}
				recyclerView.scrollToPosition(1);
				adapter.notifyDataSetChanged();
				// A batch of 20 or more advances the page; for example 20 rows on page 1 set page
				// to 2, while 19 leave it at 1.
				if(jsonArray.length()>=20) page++;
			} else
			{
				// An empty or missing "item" array clears the list only on page 1; on later pages
				// the list is left unchanged.
				if (page == 1)
				{
					listPersons.clear();
					recyclerView.scrollToPosition(1);
					adapter.notifyDataSetChanged();
				} 
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Rows parsed before the failure stay in listPersons, so the adapter is still
			// refreshed.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getNearPerson()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("location-x", LocationUtil.getLocationXY().x);
			jsonObject.put("location-y", LocationUtil.getLocationXY().y);
			jsonObject.put("type", type);
			// The page number is sent as a string.
			jsonObject.put("page", page + "");
			CihiVolleyUtil.doPost("https://api.example/mobile/nearby1_5_9/view/" + Api.getInstance().getUserName(), jsonObject,
					new JSONRequestCallback()
					{
						@Override
						public void onSuccess(JSONObject nearObject)
						{
							parseNearPerson(nearObject);

							// The old listener is removed before a new one is built on the current
							// listPersons, so listeners do not pile up across requests.
							if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
							scrollListener = new NearPersonScrollListener(distance, goFirst, listPersons);
							recyclerView.addOnScrollListener(scrollListener);
						}

						@Override
						public void onError(int errcode, String errdesc)
						{
							// Server and network errors only show a toast and leave the list
							// unchanged.
							ToastUtil.show(errdesc);
						}

						@Override
						public void onFailure(int type, String statusLine)
						{
							ToastUtil.showHttpError();
						}
					});

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	class NearPersonAdapter extends RecyclerView.Adapter<NearPersonAdapter.NearPersonHolder> {

		@Override
		public NearPersonHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new NearPersonHolder(LayoutInflater.from(NearPersonActivity.this).inflate(R.layout.item_nearperson,viewGroup,false));
		}

		@Override
		public void onBindViewHolder(NearPersonHolder holder, final int i) {
			// Position 0 is the header: content hidden, arrow shown and animated.
			if(i<1){
				holder.itemView.findViewById(R.id.contentLayout).setVisibility(View.GONE);
				holder.itemView.findViewById(R.id.arrowIndex).setVisibility(View.VISIBLE);
				ObjectAnimator tras =ObjectAnimator.ofFloat(holder.itemView.findViewById(R.id.arrowImage), "translationX", 30f,-99f);
				tras.setDuration(1200).setRepeatMode(ObjectAnimator.RESTART);
				tras.setRepeatCount(ObjectAnimator.INFINITE);
				ObjectAnimator alpha =ObjectAnimator.ofFloat(holder.itemView.findViewById(R.id.arrowImage), "alpha", 1f,0f);
				alpha.setDuration(1200).setRepeatMode(ObjectAnimator.RESTART);
				alpha.setRepeatCount(ObjectAnimator.INFINITE);

				// Cancels any earlier header animation so at most one runs, even when the header
				// is rebound.
				if (arrowSet != null) arrowSet.cancel();
				AnimatorSet set=new AnimatorSet();
				set.playTogether(tras, alpha);
				set.start();
				arrowSet=set;
				// Holders are recycled, so a person's click listener left on this view is removed.
				holder.itemView.setOnClickListener(null);
			}else{
				holder.itemView.findViewById(R.id.arrowIndex).setVisibility(View.GONE);
				holder.itemView.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
				// Positions are shifted by the header, so position 1 shows listPersons.get(0).
				final Map<String, Object> person=listPersons.get(i-1);
				ImageLoaderHelper
							.displayImage(PhotoThumbUtil.getUrlByThumbnail(
									(String) person.get("head"),
									PhotoThumbUtil.PhotoThumb.PROPW),
									holder.head);
				 FaceConvertUtil.setTextKeepEmoji(holder.name,
				 		RemarksUtil.getRemarkName((String) person.get("hino"), 
				 		(String) person.get("username")));
				holder.age.setText((String) person.get("age"));
				// Only an exact match with the stored literal counts as male; any other value gets
				// the female background and icon.
				boolean ismale=person.get("sex").equals("男");
				holder.sexbgLayout.setBackgroundResource(ismale?R.drawable.shape_bg_boybg30:R.drawable.shape_bg_nearperson30);
				holder.sex.setImageResource(ismale?R.drawable.male:R.drawable.female);
				// The VIP badge shows when viptime is non-empty and DateUtil.compareTime returns
				// false for it.
				if (!StringUtil.isEmpty((String)person.get("viptime"))
						&& !DateUtil.compareTime((String)person.get("viptime"))) {
					holder.vipState.setVisibility(View.VISIBLE);
				}else
					holder.vipState.setVisibility(View.GONE);
				// The live icon shows only when "livestatus" is exactly "1"; the parser stores a
				// missing value as "".
				holder.bozhuIcon.setVisibility(!TextUtils.isEmpty((String)person.get("livestatus")) && person.get("livestatus").equals("1") ? View.VISIBLE : View.GONE);
				holder.constellation.setText((String)person.get("constellation"));
				holder.itemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						startActivity(new Intent(NearPersonActivity.this, ProfileActivity.class)
								.putExtra("HiNum", person.get("hino").toString()));
						overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// One extra row for the header, so the count is at least 1 even with no people.
			return listPersons.size()+1;
		}

		/**
		 * Caches the per-person child views once per holder; the header and content containers are
		 * looked up on each bind.
		 */
		class NearPersonHolder extends RecyclerView.ViewHolder{
			SimpleDraweeView head;
			ImageView vipState;
			TextView name;
			LinearLayout sexbgLayout;
			ImageView sex;
			TextView age;
			TextView constellation;
			ImageView bozhuIcon;
			public NearPersonHolder(View itemView) {
				super(itemView);
				bozhuIcon=(ImageView) itemView.findViewById(R.id.bozhuIcon);
				head=(SimpleDraweeView) itemView.findViewById(R.id.nearperson_head);
				vipState=(ImageView) itemView.findViewById(R.id.nearperson_vipstate);
				name=(TextView) itemView.findViewById(R.id.nearperson_name);
				sexbgLayout=(LinearLayout) itemView.findViewById(R.id.sexbglayout);
				sex=(ImageView) itemView.findViewById(R.id.nearperson_sex);
				age=(TextView) itemView.findViewById(R.id.nearperson_age);
				constellation=(TextView) itemView.findViewById(R.id.nearperson_constellation);
			}
		}
	}
	
	

}
