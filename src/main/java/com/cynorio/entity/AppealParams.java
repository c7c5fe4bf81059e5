/*
 * Holds the data of one complaint submission and turns it into two forms. getJSONObject builds the
 * body sent to the server, while writeToParcel and the Parcel constructor carry the object between
 * Android components. The urls list is shared state that the two video setters keep in a fixed
 * layout: thumbnail URL in slot 0, video URL in slot 1. For that layout, setVideoThumbnailUrl must
 * run before setVideoUrl. Setters return this so calls chain, and extending BaseInfo lets fields
 * also be read or written by name through reflection.
 */
package com.cynorio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorio.util.ArrayUtils;
import com.cynorio.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppealParams extends BaseInfo implements Parcelable {
    // 文本投诉
    public static final String TEXT = "0";
    // 语音投诉
    public static final String VOICE = "1";
    // 文本图片投诉
    public static final String TEXT_PICTURE = "3";
    // 图片语音投诉
    public static final String VOICE_PICTURE = "4";
    // 视频投诉
    public static final String TEXT_VIDEO = "5";

    // 无话题
    public static final String TOPIC_NONE = "0";
    // 普通话题
    public static final String TOPIC_NORMAL = "1";

    private String type; // 投诉类型
    private String content; // 文字内容
    /**
     * Starts as an empty list so the video setters can call size, add and remove on it straight
     * away. setUrls can replace it with any list, including null, in which case getJSONObject
     * leaves the urls key out.
     */
    private List<String> urls = new ArrayList<>(); //用于传递给服务器的图片和视频地址以及格式信息
    /**
     * Kept apart from urls: it is parceled but never added to the JSON body.
     */
    private List<String> urlsWithInfo; //图片passthrough地址
    private String duration; // 音频时长
    private String supertype; // 主题类型
    private String videoLocalPath;    // 录制的视频路径
    /**
     * Parceled as raw bytes with writeByteArray; toString prints the array's identity, not its
     * contents.
     */
    private byte[] videoThumbnail;      // 视频缩略图
    private String videoUrl;              // 服务器URL
    private String videoThumbnailUrl;   // 服务器URL
    private String topicid; // 主题id
    private String topic; // 主题内容
    // 地址
    private String location;
    private boolean immutableTopic; //是否使用修改过的话题名字
    private String appealId; //自定义投诉的id

    /**
     * Builds the server body from type, urls, duration, content, the current location, supertype,
     * topicid, topic and the send time. urlsWithInfo, location and the video fields are not sent.
     * Any exception from a put or from LocationUtil is caught and printed, so the caller gets an
     * object holding only the keys added before the failure, rather than an exception.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", getType());

            List<String> urls = getUrls();
            // A null list omits the key entirely, while an empty list sends an empty array.
            if (urls != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < urls.size(); i++) {
                    // Index i keeps list order in the array, so the thumbnail in slot 0 stays
                    // first.
                    jsonArray.put(i, urls.get(i));
                }
                jsonObject.put("urls", jsonArray);
            }
            jsonObject.put("duration", getDuration());
            jsonObject.put("content", getContent());
            // getLocationXY is called separately for each coordinate, and appending an empty
            // string sends each one as text.
            jsonObject.put("location-x", LocationUtil.getLocationXY().x + "");
            jsonObject.put("location-y", LocationUtil.getLocationXY().y + "");
            // Appending an empty string makes these text values, so a null supertype, topicid or
            // topic is sent as the word null rather than left out.
            jsonObject.put("supertype", getSupertype() + "");
            jsonObject.put("topicid", getTopicid() + "");
            jsonObject.put("topic", getTopic() + "");
            // Device clock in milliseconds since the epoch, taken when the body is built rather
            // than when it is sent.
            jsonObject.put("sendtime", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public AppealParams() {
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getLocation() {
        return location;
    }

    public AppealParams setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getSupertype() {
        return supertype;
    }

    public String getTopicid() {
        return topicid;
    }

    public String getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getUrlsWithInfo() {
        return urlsWithInfo;
    }

    public String getTopic() {
        return topic;
    }

    public AppealParams setContent(String content) {
        this.content = content;
        return this;
    }

    public AppealParams setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public AppealParams setSupertype(String supertype) {
        this.supertype = supertype;
        return this;
    }

    public AppealParams setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public AppealParams setTopicid(String topicid) {
        this.topicid = topicid;
        return this;
    }

    public AppealParams setType(String type) {
        this.type = type;
        return this;
    }

    public AppealParams setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public AppealParams setUrlsWithInfo(List<String> urlsWithInfo) {
        this.urlsWithInfo = urlsWithInfo;
        return this;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public AppealParams setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
        return this;
    }

    public byte[] getVideoThumbnail() {
        return videoThumbnail;
    }

    public AppealParams setVideoThumbnail(byte[] videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Puts the video URL in slot 1: whatever sits at index 1 is removed and the new URL is
     * appended at the end. Trace: [thumb, oldVideo] becomes [thumb] and then [thumb, newVideo].
     * With an empty list nothing is removed and the URL lands in slot 0.
     */
    public AppealParams setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        if (this.urls.size() > 1) {
            this.urls.remove(1);
        }
        this.urls.add(this.urls.size(), videoUrl);
        return this;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    /**
     * Replaces slot 0 of urls with the thumbnail URL, or creates a fresh list when ArrayUtils
     * reports urls empty. Trace: [oldThumb, video] becomes [video] and then [newThumb, video].
     * Slot 0 is dropped whatever it holds, so calling this after setVideoUrl on an empty list
     * turns [video] into [thumb].
     */
    public AppealParams setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;

        if(!ArrayUtils.isEmpty(urls)) {
            urls.remove(0);
        }else {
            urls = new ArrayList<>();
        }
        this.urls.add(0,videoThumbnailUrl);

        return this;
    }

    public boolean isImmutableTopic() {
        return immutableTopic;
    }

    public AppealParams setImmutableTopic(boolean immutableTopic) {
        this.immutableTopic = immutableTopic;
        return this;
    }

    public String getAppealId() {
        return appealId;
    }

    public AppealParams setAppealId(String appealId) {
        this.appealId = appealId;
        return this;
    }

    @Override
    public String toString() {
        return "AppealParams{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", urls=" + urls +
                ", urlsWithInfo=" + urlsWithInfo +
                ", duration='" + duration + '\'' +
                ", supertype='" + supertype + '\'' +
                ", topicid='" + topicid + '\'' +
                ", topic='" + topic + '\'' +
                ", videoLocalPath='" + videoLocalPath + '\'' +
                ", thumbnailPath=" + videoThumbnail +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoThumbnailUrl='" + videoThumbnailUrl + '\'' +
                ", immutableTopic=" + immutableTopic + '\'' +
                ", appealId='" + appealId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in exactly the
     * same order. Adding or reordering a field on one side only shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeStringList(this.urls);
        dest.writeStringList(this.urlsWithInfo);
        dest.writeString(this.duration);
        dest.writeString(this.supertype);
        dest.writeString(this.topicid);
        dest.writeString(this.topic);
        dest.writeString(this.videoLocalPath);
        dest.writeByteArray(this.videoThumbnail);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoThumbnailUrl);
        dest.writeByte(this.immutableTopic ? (byte) 1 : (byte) 0);
        dest.writeString(this.appealId);
    }

    /**
     * createStringArrayList and createByteArray return null when null was written, so those fields
     * can come back null rather than empty.
     */
    protected AppealParams(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
        this.urls = in.createStringArrayList();
        this.urlsWithInfo = in.createStringArrayList();
        this.duration = in.readString();
        this.supertype = in.readString();
        this.topicid = in.readString();
        this.topic = in.readString();
        this.videoLocalPath = in.readString();
        this.videoThumbnail = in.createByteArray();
        this.videoUrl = in.readString();
        this.videoThumbnailUrl = in.readString();
        // Any nonzero byte restores true, matching the 1 or 0 written for immutableTopic.
        this.immutableTopic = in.readByte() != 0;
        this.appealId = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<AppealParams> CREATOR = new Creator<AppealParams>() {

        @Override
        public AppealParams createFromParcel(Parcel source) {
            return new AppealParams(source);
        }

        @Override
        public AppealParams[] newArray(int size) {
            return new AppealParams[size];
        }

    };
}
