/*
 * A mutable holder for one mall product, filled field by field through setters from both the list
 * and detail responses. Any field not yet set is null. Every value, including prices, stock and
 * limits, is kept as a string.
 */
package com.cynorio.entity;

import java.util.ArrayList;

/**
 * 商城商品（v7 接口）：由商品列表和商品详情的返回逐项填入
 */
public class GoodV7 {

    private String goodId;
    private String type;
    private String name;
    private String desc;
    private String imgUrl;
    /**
     * setImages keeps the caller's list itself rather than a copy, so changes made to that list
     * later show up here too.
     */
    private ArrayList<String> images;
    private String detailUrl;
    /**
     * newPrice, oldPrice, remainder, limit and count are raw text and must be parsed before
     * comparing or doing arithmetic. For example, as text "10.00" sorts before "9.90".
     */
    private String newPrice;
    private String oldPrice;
    private String remainder;
    private String limit;
    private String count;
    private String recommendHino;
    private String recommendName;
    private String recommendHead;

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getRemainder() {
        return remainder;
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setRecommendHino(String recommendHino) {
        this.recommendHino = recommendHino;
    }

    public String getRecommendName() {
        return recommendName;
    }

    public void setRecommendName(String recommendName) {
        this.recommendName = recommendName;
    }

    public String getRecommendHead() {
        return recommendHead;
    }

    public void setRecommendHead(String recommendHead) {
        this.recommendHead = recommendHead;
    }
}
