/*
 * Holds one official notice as five strings: subtype, title, content, a detail link and an image
 * link. Each setter returns this for chaining, and no field is validated, so a link that is never
 * set simply stays null.
 */
package com.im.bean;

public class AttachOfficial  {

    /**
     * 消息子类型
     */
    private String subtype;


    /**
     * 消息标题
     */
    private String title;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 详细描述的URL
     */
    private String detailurl;

    /**
     * 消息图片
     */
    private String imageurl;

    public String getSubtype() {
        return subtype;
    }

    public AttachOfficial setSubtype(String subtype) {
        this.subtype = subtype;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AttachOfficial setTitle(String title) {
        this.title = title;
        return this;
    }


    public String getContent() {
        return content;
    }

    public AttachOfficial setContent(String content) {
        this.content = content;
        return this;
    }

    public String getDetailurl() {
        return detailurl;
    }

    /**
     * Stores the link text unchanged; no URL format check is made, so an empty string and null
     * both pass through.
     */
    public AttachOfficial setDetailurl(String detailurl) {
        this.detailurl = detailurl;
        return this;
    }

    public String getImageurl() {
        return imageurl;
    }

    public AttachOfficial setImageurl(String imageurl) {
        this.imageurl = imageurl;
        return this;
    }
}
