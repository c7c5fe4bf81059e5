/*
 * Holds four string fields and implements Parcelable, so an instance can be built with chained
 * setters and then written to and rebuilt from a Parcel. The Parcel constructor and writeToParcel
 * must keep the same field order, and CREATOR ties the two together.
 */
package com.cynorio.event;

import android.os.Parcel;
import android.os.Parcelable;

public class LuckDrawEvent implements Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them (type, haibei, ticketmoney,
     * ticketdate); changing the order on only one side would put each value into the wrong field.
     */
    public LuckDrawEvent(Parcel p) {
        type = p.readString();
        haibei = p.readString();
        ticketmoney = p.readString();
        ticketdate = p.readString();
    }

    /**
     * Used with the chained setters; every field starts null.
     */
    public LuckDrawEvent() {

    }

    public String getType() {
        return type;
    }

    public LuckDrawEvent setType(String type) {
        this.type = type;
        return this;
    }

    public String getHaibei() {
        return haibei;
    }

    public LuckDrawEvent setHaibei(String haibei) {
        this.haibei = haibei;
        return this;
    }

    public String getTicketmoney() {
        return ticketmoney;
    }

    public LuckDrawEvent setTicketmoney(String ticketmoney) {
        this.ticketmoney = ticketmoney;
        return this;
    }

    public String getTicketdate() {
        return ticketdate;
    }

    public LuckDrawEvent setTicketdate(String ticketdate) {
        this.ticketdate = ticketdate;
        return this;
    }

    private String type;
    // 海贝
    private String haibei;
    private String ticketmoney;
    private String ticketdate;

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor.
        dest.writeString(type);
        dest.writeString(haibei);
        dest.writeString(ticketmoney);
        dest.writeString(ticketdate);
    }

    /**
     * Android finds this public static CREATOR field to rebuild instances; createFromParcel hands
     * the Parcel to the Parcel constructor.
     */
    public static final Creator<LuckDrawEvent> CREATOR = new Creator<LuckDrawEvent>() {
        @Override
        public LuckDrawEvent createFromParcel(Parcel source) {
            return new LuckDrawEvent(source);
        }

        @Override
        public LuckDrawEvent[] newArray(int size) {
            return new LuckDrawEvent[size];
        }
    };
}
