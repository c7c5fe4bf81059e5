/*
 * Options passed as a Parcelable from the caller through both picker screens: whether videos are
 * shown, whether images are shown, and how many items may be selected. The setters return this, so
 * calls can be chained. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package com.cynorio.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSelectBuild implements Parcelable {
    boolean displayVideo = false;
    boolean displayImage = false;
    /**
     * Limit used when the caller does not set one.
     */
    int maxSelectNum = 6;

    public ImageSelectBuild() {
    }


    /**
     * The read order must mirror writeToParcel: two flag bytes, then the int limit. Reordering
     * either side swaps or corrupts the values.
     */
    protected ImageSelectBuild(Parcel in) {
        displayVideo = in.readByte() != 0;
        displayImage = in.readByte() != 0;
        maxSelectNum = in.readInt();
    }

    public boolean isDisplayVideo() {
        return displayVideo;
    }

    public ImageSelectBuild setDisplayVideo(boolean displayVideo) {
        this.displayVideo = displayVideo;
        return this;
    }

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    public ImageSelectBuild setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public boolean isDisplayImage() {
        return displayImage;
    }

    public ImageSelectBuild setDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (displayVideo ? 1 : 0));
        dest.writeByte((byte) (displayImage ? 1 : 0));
        dest.writeInt(maxSelectNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageSelectBuild> CREATOR = new Creator<ImageSelectBuild>() {
        @Override
        public ImageSelectBuild createFromParcel(Parcel in) {
            return new ImageSelectBuild(in);
        }

        @Override
        public ImageSelectBuild[] newArray(int size) {
            return new ImageSelectBuild[size];
        }
    };
}
