/*
 * Describes one local media file in the chooser and can cross Parcel boundaries. status is the
 * only selection state and is flipped per item by the grid on tap. sortMedia regroups a flat list
 * by album name.
 */
package com.cynorio.common.mediachooser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个本地媒体文件(图片或视频)：路径、所在相册(bucket)，status 为是否选中
 */
public class MediaObject implements Parcelable {

    public String path;
    public String bucketName;
    public boolean status;

    public MediaObject(String path, String bucketName) {
        this.path = path;
        this.bucketName = bucketName;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: path, album name, then status
     * as one byte, where non-zero means selected.
     */
    protected MediaObject(Parcel in) {
        path = in.readString();
        bucketName = in.readString();
        status = in.readByte() != 0;
    }

    /** 按相册分组，保持原来的先后顺序 */
    public static Map<String, List<MediaObject>> sortMedia(List<MediaObject> mediaObjects) {
        // A LinkedHashMap keeps albums in the order they first appear, and items keep input order
        // within an album. For example, [a in X, b in Y, c in X] gives X:[a, c] then Y:[b]. A null
        // album name is filed under an empty key, and a null list yields an empty map.
        Map<String, List<MediaObject>> buckets = new LinkedHashMap<>();
        if (mediaObjects == null) {
            return buckets;
        }
        for (MediaObject object : mediaObjects) {
            String name = object.bucketName == null ? "" : object.bucketName;
            List<MediaObject> list = buckets.get(name);
            if (list == null) {
                list = new ArrayList<>();
                buckets.put(name, list);
            }
            list.add(object);
        }
        return buckets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(bucketName);
        dest.writeByte((byte) (status ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
