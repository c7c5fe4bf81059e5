/*
 * Supplies card views for a Gallery from a list of user Bundles and repeats the list so the cards
 * can be scrolled through many times. Every position is wrapped with position % size in getItem,
 * getView, getHino and getName. count starts at 0, so no cards appear until setWishUsers is given
 * a non-empty list.
 */
package com.cynorio.ui.activity.newwishtalk.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.cynorio.ui.activity.newwishtalk.widget.WishCardView;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.RemarksUtil;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class WishCardAdapter extends BaseAdapter {
	private ArrayList<Bundle> wishUsers = new ArrayList<Bundle>();
	private int count = 0;
	/**
	 * Cards keep a 525:818 ratio at 525/640 of the screen width, in integer arithmetic: a
	 * 720-pixel-wide screen gives 590 by 919.
	 */
	private int width = DisplayUtil.getWidth()*525/640;
	private int height = width*818/525;
	
	public void setWishUsers(ArrayList<Bundle> wishUsers) {
		// Keeps the given list itself, not a copy, so later changes to that list show up on the
		// next refresh.
		this.wishUsers = wishUsers;
		// A large fixed count lets the cards cycle through the list repeatedly
		count = wishUsers.size()>0 ? 500:0;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return wishUsers.get(position % wishUsers.size());
	}

	public String getHino(int position){
		// An empty list returns null here, and the empty string in getName, before the modulo
		// could divide by zero.
		if(wishUsers.size() == 0){
			return null;
		}	
		int index = position % wishUsers.size();
		if(wishUsers.size() > index){
			return wishUsers.get(index).getString("hino");
		}else{
			return null;
		}
	}
	
	public String getName(int position){
		if(wishUsers.size() ==0){
			return "";
		}
		int index = position % wishUsers.size();
		if(wishUsers.size() > index){
			return wishUsers.get(index).getString("nickname");
		}else{
			return "";
		}		
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New cards get the fixed card size; recycled views keep the size they already have.
		if(convertView == null){
			convertView = new WishCardView(parent.getContext());
			convertView.setLayoutParams(new Gallery.LayoutParams(width,height));
		}
		WishCardView wishCardView = (WishCardView) convertView;
		Bundle bundle = wishUsers.get(position % wishUsers.size());

		wishCardView.setHeadUrl(bundle.getString("head"));
		// The shown name goes through RemarksUtil with both hino and nickname rather than the
		// nickname alone.
		wishCardView.setName(RemarksUtil.getRemarkName(bundle.getString("hino"), bundle.getString("nickname")));
		// The info line joins the age with its suffix, then the sex and constellation, separated
		// by spaces.
		wishCardView.setInfo(bundle.getString("age") + "岁 " + bundle.getString("sex") + " "
				+ bundle.getString("constellation"));
		wishCardView.setSignature(bundle.getString("signature"));
		wishCardView.displayWishCard();
		
		return convertView;
	}
}
