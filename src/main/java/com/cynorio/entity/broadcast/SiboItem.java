/*
 * SiboItem is a record of fifteen string fields whose setters all return this, so instances are
 * usually built by chaining calls on the empty constructor. It is Parcelable: writeToParcel writes
 * the fields in a fixed sequence and the protected Parcel constructor reads them back in that same
 * sequence, with CREATOR connecting Android's unmarshalling to that constructor. The getter and
 * setter order in the class differs from the parcel order, so the two parcel methods, not the
 * accessors, define the wire format.
 */
package com.cynorio.entity.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

public class SiboItem implements Parcelable {
	private String hino;
	private String nickname;
	private String inithead;
	private String age;
	private String previewphoto;
	private String previewurl;
	private String status;
	private String type;
	private String constellation;
	private String sex;
	private String leavetime;
	private String identificationimgurl;
	private String activename;
	private String posterurl;
	private String livePrice;
	
	/**
	 * Leaves every field null; callers fill it through the chained setters.
	 */
	public SiboItem() {
		
	}
	
	/**
	 * Reads hino through livePrice in the same fifteen-step order writeToParcel uses. A field
	 * added only to one of the two methods shifts every later value, for example livePrice would
	 * then be read into the wrong field or from past the end of this record's data.
	 */
	protected SiboItem(Parcel in) {
		this.hino = in.readString();
		this.nickname = in.readString();
		this.inithead = in.readString();
		this.age = in.readString();
		this.previewphoto = in.readString();
		this.previewurl = in.readString();
		this.status = in.readString();
		this.type = in.readString();
		this.constellation = in.readString();
		this.sex = in.readString();
		this.leavetime = in.readString();
		this.identificationimgurl = in.readString();
		this.activename = in.readString();
		this.posterurl = in.readString();
		this.livePrice = in.readString();
	}

	public String getHino() {
		return hino;
	}

	public SiboItem setHino(String hino) {
		this.hino = hino;
		return this;
	}

	public String getNickname() {
		return nickname;
	}

	public SiboItem setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public String getInithead() {
		return inithead;
	}

	public SiboItem setInithead(String inithead) {
		this.inithead = inithead;
		return this;
	}

	public String getPreviewphoto() {
		return previewphoto;
	}

	public SiboItem setPreviewphoto(String previewphoto) {
		this.previewphoto = previewphoto;
		return this;
	}

	public String getPreviewurl() {
		return previewurl;
	}

	public SiboItem setPreviewurl(String previewurl) {
		this.previewurl = previewurl;
		return this;
	}

	public String getStatus() {
		return status;
	}

	public SiboItem setStatus(String status) {
		this.status = status;
		return this;
	}

	public String getType() {
		return type;
	}

	public SiboItem setType(String type) {
		this.type = type;
		return this;
	}

	public String getAge() {
		return age;
	}

	public SiboItem setAge(String age) {
		this.age = age;
		return this;
	}

	public String getConstellation() {
		return constellation;
	}

	public SiboItem setConstellation(String constellation) {
		this.constellation = constellation;
		return this;
	}

	public String getSex() {
		return sex;
	}

	public SiboItem setSex(String sex) {
		this.sex = sex;
		return this;
	}

	public String getLeavetime() {
		return leavetime;
	}

	public SiboItem setLeavetime(String leavetime) {
		this.leavetime = leavetime;
		return this;
	}

	public String getIdentificationimgurl() {
		return identificationimgurl;
	}

	public SiboItem setIdentificationimgurl(String identificationimgurl) {
		this.identificationimgurl = identificationimgurl;
		return this;
	}

	public String getPosterurl() {
		return posterurl;
	}

	public SiboItem setPosterurl(String posterurl) {
		this.posterurl = posterurl;
		return this;
	}

	public String getActivename() {
		return activename;
	}

	public SiboItem setActivename(String activename) {
		this.activename = activename;
		return this;
	}

	public String getLivePrice() {
		return livePrice;
	}

	public SiboItem setLivePrice(String livePrice) {
		this.livePrice = livePrice;
		return this;
	}

	/**
	 * Returns 0 because no field holds a file descriptor; all fifteen are strings.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order here is the contract with the Parcel constructor; null fields are written as
	 * null strings and read back as null, so an unset field stays unset after the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.hino);
		dest.writeString(this.nickname);
		dest.writeString(this.inithead);
		dest.writeString(this.age);
		dest.writeString(this.previewphoto);
		dest.writeString(this.previewurl);
		dest.writeString(this.status);
		dest.writeString(this.type);
		dest.writeString(this.constellation);
		dest.writeString(this.sex);
		dest.writeString(this.leavetime);
		dest.writeString(this.identificationimgurl);
		dest.writeString(this.activename);
		dest.writeString(this.posterurl);
		dest.writeString(this.livePrice);
	}

	/**
	 * Android reflects on this public static field to recreate SiboItem objects from a Parcel;
	 * newArray supplies typed arrays when a list or array of them is unmarshalled.
	 */
	public static final Creator<SiboItem> CREATOR = new Creator<SiboItem>() {
		@Override
		public SiboItem createFromParcel(Parcel source) {
			return new SiboItem(source);
		}

		@Override
		public SiboItem[] newArray(int size) {
			return new SiboItem[size];
		}
	};
}
