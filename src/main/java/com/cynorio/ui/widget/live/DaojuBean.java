/*
 * Serializable data holder for one item: string fields plus an int percent, each with a getter and
 * a setter that returns this so calls can be chained, as in new
 * DaojuBean().setId(id).setName(name).
 */
package com.cynorio.ui.widget.live;

import java.io.Serializable;

public class DaojuBean implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read or write them directly
     * without going through the setters.
     */
    String charm;
    String giftid;
    String id;
    String image;
    /**
     * Stored as a plain String; nothing in this class checks or limits which values it may take.
     */
    String loadState;
    String localSource;
    String name;
    /**
     * Counts and prices are kept as strings and never parsed here, so callers must convert them
     * and handle empty or non-numeric text themselves.
     */
    String num;
    String outprice;
    /**
     * The only primitive field, so it reads 0 until setPercent is called, while every String field
     * starts as null.
     */
    int percent;
    String source;
    String sourcename;
    String type;
    String value;
    String vipmark;

    public int getPercent() {
        return this.percent;
    }

    public DaojuBean setPercent(int percent) {
        this.percent = percent;
        return this;
    }

    public String getLoadState() {
        return this.loadState;
    }

    public DaojuBean setLoadState(String loadState) {
        this.loadState = loadState;
        return this;
    }

    public String getOutprice() {
        return this.outprice;
    }

    public DaojuBean setOutprice(String outprice) {
        this.outprice = outprice;
        return this;
    }

    public String getSourcename() {
        return this.sourcename;
    }

    public DaojuBean setSourcename(String sourcename) {
        this.sourcename = sourcename;
        return this;
    }

    public String getVipmark() {
        return this.vipmark;
    }

    public DaojuBean setVipmark(String vipmark) {
        this.vipmark = vipmark;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public DaojuBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public DaojuBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getImage() {
        return this.image;
    }

    public DaojuBean setImage(String image) {
        this.image = image;
        return this;
    }

    public String getValue() {
        return this.value;
    }

    public DaojuBean setValue(String value) {
        this.value = value;
        return this;
    }

    public String getSource() {
        return this.source;
    }

    public DaojuBean setSource(String source) {
        this.source = source;
        return this;
    }

    public String getLocalSource() {
        return this.localSource;
    }

    public DaojuBean setLocalSource(String localSource) {
        this.localSource = localSource;
        return this;
    }

    public String getGiftid() {
        return this.giftid;
    }

    public DaojuBean setGiftid(String giftid) {
        this.giftid = giftid;
        return this;
    }

    public String getType() {
        return this.type;
    }

    public DaojuBean setType(String type) {
        this.type = type;
        return this;
    }

    public String getCharm() {
        return this.charm;
    }

    public DaojuBean setCharm(String charm) {
        this.charm = charm;
        return this;
    }

    public String getNum() {
        return this.num;
    }

    public DaojuBean setNum(String num) {
        this.num = num;
        return this;
    }
}
