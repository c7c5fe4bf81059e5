/*
 * Serializable holder for one chat item's media: an id, an image URL, a video URL and videoConver,
 * burn and isCome flags, and a ChatType. Plain getters and setters only, with no validation.
 */
package com.cynorio.ui.activity.chat;

import java.io.Serializable;

public class ChatEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field set stays
     * compatible.
     */
    public static final long serialVersionUID = 9527L;

    private String id;
    private String imageUrl;
    private String videoUrl;
    private String videoConver;
    private boolean isBurn;
    private boolean isCome;
    private ChatType type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoConver() {
        return videoConver;
    }

    public void setVideoConver(String videoConver) {
        this.videoConver = videoConver;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isBurn() {
        return isBurn;
    }

    public void setBurn(boolean burn) {
        isBurn = burn;
    }

    public boolean isCome() {
        return isCome;
    }

    public void setCome(boolean come) {
        isCome = come;
    }

    public ChatType getType() {
        return type;
    }

    public void setType(ChatType type) {
        this.type = type;
    }
}
