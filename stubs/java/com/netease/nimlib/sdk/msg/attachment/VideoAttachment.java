// Stands in for the NetEase IM SDK (com.netease.nimlib): a video file with its duration (ms), size in pixels and cover url.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.stub.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;
    private String thumbUrl;

    public VideoAttachment() {
    }

    public VideoAttachment(String attach) {
        super(attach);
    }

    @Override
    protected void load(JSONObject o) {
        super.load(o);
        duration = o.optLong("dur");
        width = o.optInt("w");
        height = o.optInt("h");
        thumbUrl = Json.str(o, "thumbUrl");
    }

    @Override
    protected void save(JSONObject o, boolean send) throws JSONException {
        super.save(o, send);
        o.put("dur", duration);
        o.put("w", width);
        o.put("h", height);
        o.putOpt("thumbUrl", thumbUrl);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The cover image's url, null when the sender gave none. */
    public String getThumbUrl() {
        return thumbUrl;
    }
}
