/*
 * Item is a flat record of seventeen string fields, filled from a JSONObject, through setters, or
 * back out of a Parcel. writeToParcel and the protected Parcel constructor form one round trip:
 * both walk the same seventeen fields in the same order, and CREATOR links Android's unmarshalling
 * to that constructor. Six setters (id, memnum, name, nickname, maxmems, head) return void, while
 * the other eleven return this for chaining.
 */
package com.cynorio.entity.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public  class Item implements Parcelable {
	private String id;
	private String memnum;
	private String name;
	private String nickname;
	private String maxmems;
	private String head;
	private String age;
	private String sex;
	private String hino;
	private String goodid;
	private String newprice;
	private String relatenum;
	private String imgurl;
	private String url;
	private String content;
	private String desc;
	private String inithead;
	public Item() {
		super();
	}
	/**
	 * Reads fifteen keys with optString, so a missing key yields a default string instead of
	 * throwing a JSONException. The keys content and desc are never read here, so those two fields
	 * stay null until their setters are called.
	 */
	public Item(JSONObject jObj) {
		super();
		this.id = jObj.optString("id");
		this.hino = jObj.optString("hino");
		this.imgurl = jObj.optString("imgurl");
		this.goodid = jObj.optString("goodid");
		this.age = jObj.optString("age");
		this.head = jObj.optString("head");
		this.sex = jObj.optString("sex");
		this.maxmems = jObj.optString("maxmems");
		this.memnum = jObj.optString("memnum");
		this.newprice = jObj.optString("newprice");
		this.relatenum = jObj.optString("relatenum");
		this.name = jObj.optString("name");
		this.nickname = jObj.optString("nickname");
		this.url = jObj.optString("url");
		this.inithead = jObj.optString("inithead");
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemnum(String memnum) {
		this.memnum = memnum;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores into the field nickname, which the JSON constructor fills from the key "nickname";
	 * the getter and setter spell it NickName.
	 */
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public void setMaxmems(String maxmems) {
		this.maxmems = maxmems;
	}

	public void setHead(String head) {
		this.head = head;
	}
	
	public String getId() {
		return this.id;
	}

	public String getMemnum() {
		return this.memnum;
	}

	public String getName() {
		return this.name;
	}

	public String getNickName() {
		return this.nickname;
	}

	public String getMaxmems() {
		return this.maxmems;
	}

	public String getHead() {
		return this.head;
	}

	
	public String getAge() {
		return age;
	}
	public Item setAge(String age) {
		this.age = age;
		return this;
	}

	public String getSex() {
		return sex;
	}

	public Item setSex(String sex) {
		this.sex = sex;
		return this;
	}

	public String getHino() {
		return hino;
	}

	public Item setHino(String hino) {
		this.hino = hino;
		return this;
	}

	public String getGoodid() {
		return goodid;
	}

	public Item setGoodid(String goodid) {
		this.goodid = goodid;
		return this;
	}

	public String getNewprice() {
		return newprice;
	}

	public Item setNewprice(String newprice) {
		this.newprice = newprice;
		return this;
	}

	public String getRelatenum() {
		return relatenum;
	}

	public Item setRelatenum(String relatenum) {
		this.relatenum = relatenum;
		return this;
	}

	public String getImgurl() {
		return imgurl;
	}

	public Item setImgurl(String imgurl) {
		this.imgurl = imgurl;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public Item setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public String getContent() {
		return content;
	}

	public Item setContent(String content) {
		this.content = content;
		return this;
	}

	public String getDesc() {
		return desc;
	}

	public Item setDesc(String desc) {
		this.desc = desc;
		return this;
	}
	
	

	public String getInithead() {
		return inithead;
	}

	public Item setInithead(String inithead) {
		this.inithead = inithead;
		return this;
	}

	/**
	 * Returning 0 means the parcel carries no file descriptors, which fits a record made only of
	 * strings.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order is the wire format: the Parcel constructor reads the same seventeen strings
	 * in this exact order, so a field added, removed or moved here must change there at the same
	 * position, or every later field shifts into the wrong slot. writeString accepts null, so
	 * fields never set (such as content after JSON parsing) survive the round trip as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.memnum);
		dest.writeString(this.name);
		dest.writeString(this.nickname);
		dest.writeString(this.maxmems);
		dest.writeString(this.head);
		dest.writeString(this.age);
		dest.writeString(this.sex);
		dest.writeString(this.hino);
		dest.writeString(this.goodid);
		dest.writeString(this.newprice);
		dest.writeString(this.relatenum);
		dest.writeString(this.imgurl);
		dest.writeString(this.url);
		dest.writeString(this.content);
		dest.writeString(this.desc);
		dest.writeString(this.inithead);
	}
	/**
	 * Each readString call consumes the next string written by writeToParcel, so the sequence from
	 * id to inithead must match it one for one.
	 */
	protected Item(Parcel in) {
		this.id = in.readString();
		this.memnum = in.readString();
		this.name = in.readString();
		this.nickname = in.readString();
		this.maxmems = in.readString();
		this.head = in.readString();
		this.age = in.readString();
		this.sex = in.readString();
		this.hino = in.readString();
		this.goodid = in.readString();
		this.newprice = in.readString();
		this.relatenum = in.readString();
		this.imgurl = in.readString();
		this.url = in.readString();
		this.content = in.readString();
		this.desc = in.readString();
		this.inithead = in.readString();
	}
	/**
	 * Android looks up this public static field by name when it rebuilds an Item from a Parcel;
	 * newArray lets the framework allocate typed arrays when unmarshalling lists or arrays of
	 * Item.
	 */
	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source);
		}
		
		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
	

	
}
