/*
 * Carries one live-room message with sender, receiver, gift and animation data, and implements
 * Parcelable. The Parcel constructor and writeToParcel each handle all eighteen fields in the same
 * fixed order, which differs from the declaration order, so a new field must be added at the same
 * position in both. Setters return this for chaining.
 */
package com.cynorio.event;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveEvent implements Parcelable {

    /**
     * Required by Parcelable to rebuild instances and arrays; createFromParcel hands the Parcel to
     * the protected constructor.
     */
    public static final Parcelable.Creator<LiveEvent> CREATOR = new Parcelable.Creator<LiveEvent>() {
        @Override
        public LiveEvent createFromParcel(Parcel source) {
            return new LiveEvent(source);
        }

        @Override
        public LiveEvent[] newArray(int size) {
            return new LiveEvent[size];
        }
    };

    private String from;
    private String to;
    private String type;
    private String headaddress;
    private String username;
    private String livestreamid;
    private String text;
    private String url;
    private String giftName;//礼物名字
    private String giftid;
    private String channel;
    private String value;
    private String init_haibei;
    private String init_time;
    /**
     * startAnim, animNum and isVip start at false, 1 and "0" only when the no-arg constructor is
     * used; the Parcel constructor overwrites them with whatever was written.
     */
    private boolean startAnim = false;
    private int animNum = 1;
    private String isVip = "0";//是否钻石

    /**
     * Zero until set; it is stored as a long and written with writeLong, so the full range
     * survives parceling.
     */
    private long detoryTime = 0;//环信时间

    public LiveEvent() {
    }

    /**
     * Reads in write order: twelve strings, startAnim as a byte, animNum, init_haibei, init_time,
     * isVip, then detoryTime. A byte of 1 becomes true, and any non-zero byte would also read as
     * true.
     */
    protected LiveEvent(Parcel in) {
        this.from = in.readString();
        this.to = in.readString();
        this.type = in.readString();
        this.headaddress = in.readString();
        this.username = in.readString();
        this.livestreamid = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.giftName = in.readString();
        this.giftid = in.readString();
        this.channel = in.readString();
        this.value = in.readString();
        this.startAnim = in.readByte() != 0;
        this.animNum = in.readInt();
        this.init_haibei = in.readString();
        this.init_time = in.readString();
        this.isVip = in.readString();
        this.detoryTime = in.readLong();
    }

    public String getIsVip() {
        return isVip;
    }

    /**
     * isVip is held as a String; null is accepted and is written to the Parcel as a null string.
     */
    public LiveEvent setIsVip(String isVip) {
        this.isVip = isVip;
        return this;
    }

    public boolean isStartAnim() {
        return startAnim;
    }

    public LiveEvent setStartAnim(boolean startAnim) {
        this.startAnim = startAnim;
        return this;
    }

    public int getAnimNum() {
        return animNum;
    }

    /**
     * No range check: zero or negative counts are stored and parceled unchanged.
     */
    public LiveEvent setAnimNum(int animNum) {
        this.animNum = animNum;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public LiveEvent setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getTo() {
        return to;
    }

    public LiveEvent setTo(String to) {
        this.to = to;
        return this;
    }

    public String getType() {
        return type;
    }

    public LiveEvent setType(String type) {
        this.type = type;
        return this;
    }

    public String getHeadaddress() {
        return headaddress;
    }

    public LiveEvent setHeadaddress(String headaddress) {
        this.headaddress = headaddress;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public LiveEvent setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getLivestreamid() {
        return livestreamid;
    }

    public LiveEvent setLivestreamid(String livestreamid) {
        this.livestreamid = livestreamid;
        return this;
    }

    public String getText() {
        return text;
    }

    public LiveEvent setText(String text) {
        this.text = text;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LiveEvent setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getGiftName() {
        return giftName;
    }

    public LiveEvent setGiftName(String giftName) {
        this.giftName = giftName;
        return this;
    }

    public String getGiftid() {
        return giftid;
    }

    public LiveEvent setGiftid(String giftid) {
        this.giftid = giftid;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public LiveEvent setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getInit_haibei() {
        return init_haibei;
    }

    public LiveEvent setInit_haibei(String init_haibei) {
        this.init_haibei = init_haibei;
        return this;
    }

    public String getInit_time() {
        return init_time;
    }

    public LiveEvent setInit_time(String init_time) {
        this.init_time = init_time;
        return this;
    }

    public String getValue() {
        return value;
    }

    public LiveEvent setValue(String value) {
        this.value = value;
        return this;
    }

    public long getDetoryTime() {
        return detoryTime;
    }

    public LiveEvent setDetoryTime(long detoryTime) {
        this.detoryTime = detoryTime;
        return this;
    }

    /**
     * Returns 0 since only strings and primitives are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. For example, an event with
     * startAnim true and animNum 3 writes byte 1 and then int 3 after value, and reads back as
     * true and 3.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.type);
        dest.writeString(this.headaddress);
        dest.writeString(this.username);
        dest.writeString(this.livestreamid);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.giftName);
        dest.writeString(this.giftid);
        dest.writeString(this.channel);
        dest.writeString(this.value);
        // The flag becomes one byte, 1 for true and 0 for false, matching the != 0 test on read.
        dest.writeByte(this.startAnim ? (byte) 1 : (byte) 0);
        dest.writeInt(this.animNum);
        // init_haibei and init_time are written after animNum, although they are declared before
        // startAnim; the reader follows this same order.
        dest.writeString(this.init_haibei);
        dest.writeString(this.init_time);
        dest.writeString(this.isVip);
        dest.writeLong(this.detoryTime);
    }
}
