/*
 * Wraps a single image URL; the setter returns this so the object can be built inline.
 */
package com.cynorio.entity;

public class ImageSuccess {
    /**
     * 图片URL
     */
    private String imgUrl; // 图片URL

    public String getImgUrl() {
        return imgUrl;
    }

    public ImageSuccess setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }
}
