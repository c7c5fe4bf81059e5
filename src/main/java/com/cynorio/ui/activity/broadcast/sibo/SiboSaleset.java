/*
 * Holds one sale option, with gift id, name, value, type and price as strings, and can pass
 * through an Android Parcel. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR uses it to rebuild instances; setters return the object
 * so values can be chained.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import android.os.Parcel;
import android.os.Parcelable;

public class SiboSaleset implements Parcelable {
    private String giftid;
    private String name;
    private String value;
    private String type;
    private String outprice;

    public SiboSaleset() {
    }

    /**
     * The read order must stay giftid, name, value, type, outprice to match writeToParcel;
     * changing only one side shifts every later field into the wrong member.
     */
    protected SiboSaleset(Parcel in) {
        giftid = in.readString();
        name = in.readString();
        value = in.readString();
        type = in.readString();
        outprice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftid);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(type);
        dest.writeString(outprice);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<SiboSaleset> CREATOR = new Creator<SiboSaleset>() {
        @Override
        public SiboSaleset createFromParcel(Parcel in) {
            return new SiboSaleset(in);
        }

        @Override
        public SiboSaleset[] newArray(int size) {
            return new SiboSaleset[size];
        }
    };

    public String getGiftid() {
        return giftid;
    }

    public SiboSaleset setGiftid(String giftid) {
        this.giftid = giftid;
        return this;
    }

    public String getName() {
        return name;
    }

    public SiboSaleset setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public SiboSaleset setValue(String value) {
        this.value = value;
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * SiboValueUtil overwrites this with 1, 2 or 3 when it parses a list of exactly three.
     */
    public SiboSaleset setType(String type) {
        this.type = type;
        return this;
    }

    public String getOutprice() {
        return outprice;
    }

    public SiboSaleset setOutprice(String outprice) {
        this.outprice = outprice;
        return this;
    }
}
