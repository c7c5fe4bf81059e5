/*
 * Pairs a type string with a MediaInfo. Both setters return this, so a result can be built in one
 * chained expression such as new VideoRecordSuccess().setType(t).setMediaInfo(m).
 */
package com.cynorio.entity;

public class VideoRecordSuccess {

    private String type;
    private MediaInfo mediaInfo;

    public String getType() {
        return type;
    }

    public VideoRecordSuccess setType(String type) {
        this.type = type;
        return this;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public VideoRecordSuccess setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        return this;
    }
}
