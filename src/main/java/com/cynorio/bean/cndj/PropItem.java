/*
 * Plain data holder for one prop entry, with getters and chainable setters.
 */
package com.cynorio.bean.cndj;

public class PropItem {

    /**
     * Every field is a String, the times and type3timeout included, so nothing here parses or
     * checks values. The fields are package-private, so other classes in com.cynorio.bean.cndj can
     * read and write them without going through the accessors.
     */
    String id;
    String type;
    String title;
    String des;
    String imgurl;
    String buytime;
    String endtime;
    String tagimg;
    String type3timeout;

    public String getId() {
        return id;
    }

    /**
     * Each setter returns this, so an item can be filled in one chained expression, e.g. new
     * PropItem().setId(a).setTitle(b).
     */
    public PropItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public PropItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PropItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDes() {
        return des;
    }

    public PropItem setDes(String des) {
        this.des = des;
        return this;
    }

    public String getImgurl() {
        return imgurl;
    }

    public PropItem setImgurl(String imgurl) {
        this.imgurl = imgurl;
        return this;
    }

    public String getBuytime() {
        return buytime;
    }

    public PropItem setBuytime(String buytime) {
        this.buytime = buytime;
        return this;
    }

    public String getEndtime() {
        return endtime;
    }

    public PropItem setEndtime(String endtime) {
        this.endtime = endtime;
        return this;
    }

    public String getTagimg() {
        return tagimg;
    }

    public PropItem setTagimg(String tagimg) {
        this.tagimg = tagimg;
        return this;
    }

    public String getType3timeout() {
        return type3timeout;
    }

    public PropItem setType3timeout(String type3timeout) {
        this.type3timeout = type3timeout;
        return this;
    }
}
