/*
 * Describes one local media file with its duration, path, size, thumbnail path and an in-memory
 * thumbnail Bitmap. It is passed between Android components as a Parcelable and built with
 * chaining setters.
 */
package com.cynorio.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class MediaInfo extends BaseInfo implements Parcelable {
    /**
     * 媒体时长，单位ms，主要是针对视频
     */
    private int duration;
    /**
     * 文件或视频地址
     */
    private String filePath;
    /**
     * 文件大小，单位b
     */
    private int size;
    /**
     * 缩略图地址
     */
    private String thumbPath;
    /**
     * 缩略图bitmap
     */
    private Bitmap thumbBitmap;

    public int getDuration() {
        return duration;
    }

    /**
     * Duration is in milliseconds, so an int covers up to 2147483647 ms, about 24.8 days.
     */
    public MediaInfo setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public MediaInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public int getSize() {
        return size;
    }

    /**
     * Size is an int count of bytes, so it holds at most 2147483647, about 2 GiB.
     */
    public MediaInfo setSize(int size) {
        this.size = size;
        return this;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public MediaInfo setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public MediaInfo setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in the order int, string, int, string, parcelable, and the Parcel constructor
     * reads them back in the same order. The Bitmap is written as a Parcelable, so its pixel data
     * travels inside the parcel and the parcel grows with the image.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.duration);
        dest.writeString(this.filePath);
        dest.writeInt(this.size);
        dest.writeString(this.thumbPath);
        dest.writeParcelable(this.thumbBitmap, 0);
    }

    public MediaInfo() {
    }

    protected MediaInfo(Parcel in) {
        this.duration = in.readInt();
        this.filePath = in.readString();
        this.size = in.readInt();
        this.thumbPath = in.readString();
        // A null thumbnail written by writeParcelable reads back as null.
        this.thumbBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(@NonNull Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        @NonNull
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
