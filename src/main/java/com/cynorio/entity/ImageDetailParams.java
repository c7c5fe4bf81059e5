/*
 * Bundles an image source tag, an index, one URL, a URL list and a SizeF so they can be passed
 * between Android components as a Parcelable. Setters return this so calls chain.
 */
package com.cynorio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorio.common.transformimageview.Transformer;

import java.util.List;

public class ImageDetailParams implements Parcelable {
    /**
     * Candidate values for imageFromType, which stays a plain String, so nothing prevents other
     * values from being stored.
     */
    public final static String FromNormal = "0";
    public final static String FromBroadcast = "1";
    public final static String FromAlbum = "2";

    private String imageFromType;
    private int imageIndex;
    private String url;
    private List<String> urls;
    private Transformer.SizeF sizeF;

    public String getImageFromType() {
        return imageFromType;
    }

    public ImageDetailParams setImageFromType(String imageFromType) {
        this.imageFromType = imageFromType;
        return this;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public ImageDetailParams setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ImageDetailParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public List<String> getUrls() {
        return urls;
    }

    public ImageDetailParams setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public Transformer.SizeF getSizeF() {
        return sizeF;
    }

    public ImageDetailParams setSizeF(Transformer.SizeF sizeF) {
        this.sizeF = sizeF;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is string, int, string, string list, parcelable, and the Parcel constructor
     * must read in exactly this order or later fields get the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageFromType);
        dest.writeInt(this.imageIndex);
        dest.writeString(this.url);
        dest.writeStringList(this.urls);
        dest.writeParcelable(this.sizeF, flags);
    }

    public ImageDetailParams() {
    }

    /**
     * Public, unlike the protected Parcel constructors of the other entities. A null urls list or
     * null sizeF comes back as null, and sizeF is rebuilt using SizeF's own class loader.
     */
    public ImageDetailParams(Parcel in) {
        this.imageFromType = in.readString();
        this.imageIndex = in.readInt();
        this.url = in.readString();
        this.urls = in.createStringArrayList();
        this.sizeF = in.readParcelable(Transformer.SizeF.class.getClassLoader());
    }

    public static final Creator<ImageDetailParams> CREATOR = new Creator<ImageDetailParams>() {
        @Override
        public ImageDetailParams createFromParcel(Parcel source) {
            return new ImageDetailParams(source);
        }

        @Override
        public ImageDetailParams[] newArray(int size) {
            return new ImageDetailParams[size];
        }
    };
}
