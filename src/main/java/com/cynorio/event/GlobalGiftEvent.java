/*
 * Holds four strings for a gift notice and implements Parcelable so it can travel in a Bundle or
 * Intent. writeToParcel and the Parcel constructor must keep the same order: from, to, url,
 * giftName.
 */
package com.cynorio.event;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalGiftEvent implements Parcelable{

    /**
     * CREATOR is the static field Android looks up to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<GlobalGiftEvent> CREATOR = new Creator<GlobalGiftEvent>() {
        @Override
        public GlobalGiftEvent createFromParcel(Parcel source) {
            return new GlobalGiftEvent(source);
        }

        @Override
        public GlobalGiftEvent[] newArray(int size) {
            return new GlobalGiftEvent[size];
        }
    };

    private String from;
    private String to;
    private String url;
    private String giftName;

    /**
     * Reads the strings in the exact order writeToParcel wrote them; swapping two reads would
     * silently swap their values.
     */
    public GlobalGiftEvent(Parcel in) {
        this.from = in.readString();
        this.to = in.readString();
        this.url = in.readString();
        this.giftName = in.readString();
    }

    public GlobalGiftEvent() {
    }

    public String getFrom() {
        return from;
    }

    public GlobalGiftEvent setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getTo() {
        return to;
    }

    public GlobalGiftEvent setTo(String to) {
        this.to = to;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public GlobalGiftEvent setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getGiftName() {
        return giftName;
    }

    public GlobalGiftEvent setGiftName(String giftName) {
        this.giftName = giftName;
        return this;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.url);
        dest.writeString(this.giftName);
    }

}
