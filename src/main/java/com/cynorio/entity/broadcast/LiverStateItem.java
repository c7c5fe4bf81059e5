/*
 * LiverStateItem holds eight string fields with chainable setters and carries them across Android
 * components as a Parcelable. writeToParcel emits hino, status, type, leavetime, isfree,
 * reconnect, id and livePrice in that order, and the protected Parcel constructor reads them back
 * in the same order; CREATOR hands Android that constructor.
 */
package com.cynorio.entity.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

public class LiverStateItem implements Parcelable {
	private String hino;
	private String status;
	private String type;
	private String leavetime;
	private String isfree;
	private String reconnect;
	private String id;
	private String livePrice;
	
	public LiverStateItem() {
		super();
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them; a new field must be inserted at
	 * the same position in both methods, otherwise values land in the wrong fields.
	 */
	protected LiverStateItem(Parcel in) {
		this.hino = in.readString();
		this.status = in.readString();
		this.type = in.readString();
		this.leavetime = in.readString();
		this.isfree = in.readString();
		this.reconnect = in.readString();
		this.id = in.readString();
		this.livePrice = in.readString();
	}
	
	public String getHino() {
		return hino;
	}
	public LiverStateItem setHino(String hino) {
		this.hino = hino;
		return this;
	}
	public String getStatus() {
		return status;
	}
	public LiverStateItem setStatus(String status) {
		this.status = status;
		return this;
	}
	public String getType() {
		return type;
	}
	public LiverStateItem setType(String type) {
		this.type = type;
		return this;
	}
	public String getLeavetime() {
		return leavetime;
	}
	public LiverStateItem setLeavetime(String leavetime) {
		this.leavetime = leavetime;
		return this;
	}
	public String getIsfree() {
		return isfree;
	}
	public LiverStateItem setIsfree(String isfree) {
		this.isfree = isfree;
		return this;
	}
	public String getReconnect() {
		return "0";
	}
	public LiverStateItem setReconnect(String reconnect) {
		this.reconnect = reconnect;
		return this;
	}

	public String getId() {
		return id;
	}

	public LiverStateItem setId(String id) {
		this.id = id;
		return this;
	}

	public String getLivePrice() {
		return livePrice;
	}

	public LiverStateItem setLivePrice(String livePrice) {
		this.livePrice = livePrice;
		return this;
	}

	/**
	 * Zero flags no special contents such as file descriptors; every field is a plain string.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The field reconnect is written from the stored value, not through its getter, so whatever
	 * setReconnect stored is what the receiver reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.hino);
		dest.writeString(this.status);
		dest.writeString(this.type);
		dest.writeString(this.leavetime);
		dest.writeString(this.isfree);
		dest.writeString(this.reconnect);
		dest.writeString(this.id);
		dest.writeString(this.livePrice);
	}
	
	/**
	 * Required public static field that Android uses to rebuild instances from a Parcel and to
	 * size typed arrays.
	 */
	public static final Creator<LiverStateItem> CREATOR = new Creator<LiverStateItem>() {
		@Override
		public LiverStateItem createFromParcel(Parcel source) {
			return new LiverStateItem(source);
		}
		
		@Override
		public LiverStateItem[] newArray(int size) {
			return new LiverStateItem[size];
		}
	};
}
