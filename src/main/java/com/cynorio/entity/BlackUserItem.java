/*
 * Plain Serializable record of one user in a blocked list, holding identity, profile details, the
 * time the entry was added, VIP time and live status. Every field is a string, and the setters
 * return nothing.
 */
package com.cynorio.entity;

import java.io.Serializable;

public class BlackUserItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 5811286091905669881L;
    private String mHiNum;
    private String mNickname;
    private String mAvatar;
    private String mAge;
    private String mProvince;
    private String mCity;
    private String mCareer;
    private String mSex;
    private String mAddTime;
    private String viptime;

    public String getViptime() {
        return viptime;
    }

    public void setViptime(String viptime) {
        this.viptime = viptime;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * Declared below its accessors but otherwise an ordinary field, and it is serialized like the
     * others.
     */
    private String liveStatus;

    public void setHiNum(String HiNum) {
        this.mHiNum = HiNum;
    }

    public String getHiNum() {
        return mHiNum;
    }

    public void setNickname(String Nickname) {
        this.mNickname = Nickname;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setAvatar(String Avatar) {
        this.mAvatar = Avatar;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAge(String Age) {
        this.mAge = Age;
    }

    public String getAge() {
        return mAge;
    }

    public void setProvince(String Province) {
        this.mProvince = Province;
    }

    public String getProvince() {
        return mProvince;
    }

    /**
     * Setters store the argument as given, with no trimming, parsing or checks, so age and add
     * time stay whatever text the caller supplied.
     */
    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getCity() {
        return mCity;
    }

    public void setCareer(String mCareer) {
        this.mCareer = mCareer;
    }

    public String getCareer() {
        return mCareer;
    }

    public void setSex(String Sex) {
        this.mSex = Sex;
    }

    public String getSex() {
        return mSex;
    }

    public void setAddTime(String AddTime) {
        this.mAddTime = AddTime;
    }

    public String getAddTime() {
        return mAddTime;
    }
}
