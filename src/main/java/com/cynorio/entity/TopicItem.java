/*
 * A read-only topic record with no setters; every value, including the color code and the related
 * count, is a string.
 */
package com.cynorio.entity;

/**
 * 话题：名称、文字颜色（"0" 白色）、相关广播数和图片
 */
public class TopicItem {

    private String name;
    private String color;
    private String relatenum;
    private String imgurl;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getRelatenum() {
        return relatenum;
    }

    public String getImgurl() {
        return imgurl;
    }
}
