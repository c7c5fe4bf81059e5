/*
 * Holds one purchase option as strings taken straight from the server, and can travel in a Parcel.
 * Its chained setters return the same object, so an option can be built in one expression.
 */
package com.cynorio.ui.activity.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 虚拟币充值项目 bean
 */
public class VirMoneyItem implements Parcelable {
    public static final Creator<VirMoneyItem> CREATOR = new Creator<VirMoneyItem>() {
        @Override
        public VirMoneyItem createFromParcel(Parcel source) {
            return new VirMoneyItem(source);
        }

        @Override
        public VirMoneyItem[] newArray(int size) {
            return new VirMoneyItem[size];
        }
    };

    public String id;
    public String name;
    public String rmb;
    public String scale;
    /**
     * Selection flag, changed by the adapter; it is part of the parcel data.
     */
    public boolean isSelect = false;

    public VirMoneyItem() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected VirMoneyItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.rmb = in.readString();
        this.scale = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.rmb);
        dest.writeString(this.scale);
        // The flag travels as one byte, 1 for true, and reads back as true for any nonzero value.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public VirMoneyItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public VirMoneyItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getRmb() {
        return rmb;
    }

    public VirMoneyItem setRmb(String rmb) {
        this.rmb = rmb;
        return this;
    }

    public String getScale() {
        return scale;
    }

    public VirMoneyItem setScale(String scale) {
        this.scale = scale;
        return this;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public VirMoneyItem setSelect(boolean select) {
        isSelect = select;
        return this;
    }
}
