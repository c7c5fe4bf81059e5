/*
 * Declares a Parcelable contract of paired string getters and setters plus an Item list, so
 * implementations can be passed between Android components through a Parcel.
 */
package com.cynorio.entity.broadcast;

import android.os.Parcelable;

import java.util.List;

public interface IFlowInfo extends Parcelable {
	
	 String getHino();
	 String getContent();
	 String getLocation();
	 List<Item> getItem();
	 String getTitle();
	 String getTitleDesc();
	 String getHead();
	
	 void setHino(String hino);
	 void setContent(String content);
	 void setItem(List<Item> item);
	 void setLocation(String location);
	 void setTitle(String title);
	 void setTitleDesc(String titleDesc);
	 void setHead(String head);
}
