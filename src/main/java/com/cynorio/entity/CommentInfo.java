/*
 * Holds one comment on a broadcast, with values kept as strings exactly as they are set, and can
 * be passed between components as a Parcelable. Every field is a nullable String, including
 * duration and date, so callers parse them where numbers or times are needed. The Parcel
 * constructor and writeToParcel must list all thirteen fields in the same order.
 */
package com.cynorio.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广播的一条评论：type "0" 评论、"1" 回复（targethino/targetnickname 为被回复的人）；
 * contenttype "0" 文字、"1" 语音（url、duration）、"2" 图片（url）、"3" 表情。
 */
public class CommentInfo implements Parcelable {

    private String cid;
    private String aid;
    private String hino;
    private String name;
    private String head;
    private String type;
    private String contenttype;
    private String content;
    private String url;
    private String duration;
    private String date;
    private String targethino;
    private String targetnickname;

    /**
     * Creates an empty instance to fill through the setters; every field starts null.
     */
    public CommentInfo() {
    }

    /**
     * Reads back the thirteen strings in exactly the order writeToParcel writes them, from cid to
     * targetnickname. A field added to one method but not at the same position in the other shifts
     * every later value.
     */
    protected CommentInfo(Parcel in) {
        cid = in.readString();
        aid = in.readString();
        hino = in.readString();
        name = in.readString();
        head = in.readString();
        type = in.readString();
        contenttype = in.readString();
        content = in.readString();
        url = in.readString();
        duration = in.readString();
        date = in.readString();
        targethino = in.readString();
        targetnickname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings, which readString gives back as null. So an
        // unset reply target or url survives the round trip as null.
        dest.writeString(cid);
        dest.writeString(aid);
        dest.writeString(hino);
        dest.writeString(name);
        dest.writeString(head);
        dest.writeString(type);
        dest.writeString(contenttype);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(date);
        dest.writeString(targethino);
        dest.writeString(targetnickname);
    }

    /**
     * The factory the Parcel framework uses to rebuild single CommentInfo objects and arrays of
     * them.
     */
    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getHino() {
        return hino;
    }

    public void setHino(String hino) {
        this.hino = hino;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTargethino() {
        return targethino;
    }

    public void setTargethino(String targethino) {
        this.targethino = targethino;
    }

    public String getTargetnickname() {
        return targetnickname;
    }

    public void setTargetnickname(String targetnickname) {
        this.targetnickname = targetnickname;
    }
}
