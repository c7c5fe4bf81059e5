/*
 * Holds one gift record as ten string fields and can be built from either a Bundle or a String
 * map. Both constructors walk the source's keys and route each known key to its setter, so unknown
 * keys are ignored and any field with no matching key stays null. GiftOwnerActivity builds
 * instances from the map form, one per JSON item in a page.
 */
package com.cynorio.ui.activity.gift;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable, so a Gift can be passed whole through an Intent extra or a Bundle; every field is
 * a String, which keeps it serializable.
 */
public class Gift implements Serializable {
    private String name;
    private String image;
    private String giftid;
    private String date;
    private String fromname;
    private String fromhino;
    private String fromhead;
    private String num;
    private String value;
    private String charm;

    /**
     * One map shared by all instances and by every caller in the process; nothing in this class
     * reads or writes it.
     */
    public static Map<String, Gift> ownerGifts;

    /**
     * Reads values with getString, which gives null for a key whose value is not a String, so such
     * a field stays null.
     */
    public Gift(Bundle bundle) {
        // Key order does not matter here because each key sets its own field and no key appears
        // twice in a Bundle.
        for (String key : bundle.keySet()) {
            switch (key) {
                case "giftid":
                    this.setGiftid(bundle.getString(key));
                    break;
                case "date":
                    this.setDate(bundle.getString(key));
                    break;
                case "fromname":
                    this.setFromname(bundle.getString(key));
                    break;
                case "fromhino":
                    this.setFromhino(bundle.getString(key));
                    break;
                case "fromhead":
                    this.setFromhead(bundle.getString(key));
                    break;
                case "num":
                    this.setNum(bundle.getString(key));
                    break;
                case "value":
                    this.setValue(bundle.getString(key));
                    break;
                case "charm":
                    this.setCharm(bundle.getString(key));
                    break;
                case "name":
                    this.setName(bundle.getString(key));
                    break;
                case "image":
                    this.setImage(bundle.getString(key));
                    break;
            }
        }
    }

    /**
     * Same key routing as the Bundle constructor; a key mapped to null sets that field to null
     * explicitly.
     */
    public Gift(Map<String, String> map) {
        for (String key : map.keySet()) {
            // Key matching is exact and case-sensitive: "giftId" or "Date" would be skipped and
            // leave the field null.
            switch (key) {
                case "giftid":
                    this.setGiftid(map.get(key));
                    break;
                case "date":
                    this.setDate(map.get(key));
                    break;
                case "fromname":
                    this.setFromname(map.get(key));
                    break;
                case "fromhino":
                    this.setFromhino(map.get(key));
                    break;
                case "fromhead":
                    this.setFromhead(map.get(key));
                    break;
                case "num":
                    this.setNum(map.get(key));
                    break;
                case "value":
                    this.setValue(map.get(key));
                    break;
                case "charm":
                    this.setCharm(map.get(key));
                    break;
                case "name":
                    this.setName(map.get(key));
                    break;
                case "image":
                    this.setImage(map.get(key));
                    break;
            }
        }
    }

    /**
     * Plain accessors; the constructors set every field through these setters, so a change made in
     * a setter also applies to construction.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromhino() {
        return fromhino;
    }

    public void setFromhino(String fromhino) {
        this.fromhino = fromhino;
    }

    public String getFromhead() {
        return fromhead;
    }

    public void setFromhead(String fromhead) {
        this.fromhead = fromhead;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCharm() {
        return charm;
    }

    public void setCharm(String charm) {
        this.charm = charm;
    }
}
