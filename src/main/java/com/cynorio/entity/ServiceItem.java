/*
 * Holds one private broadcast service option as four strings and can travel between components as
 * a Parcelable. isset and issystem are flag strings compared against the codes in the class
 * comment, not booleans.
 */
package com.cynorio.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 私播服务项目：isset "1" 为已选，issystem "0" 为主播自己添加的
 */
public class ServiceItem implements Parcelable {

    private String serviceid;
    private String servicename;
    private String isset;
    private String issystem;

    public ServiceItem() {
    }

    /**
     * Reads serviceid, servicename, isset and issystem in the same order writeToParcel writes
     * them, so the two methods must change together.
     */
    protected ServiceItem(Parcel in) {
        serviceid = in.readString();
        servicename = in.readString();
        isset = in.readString();
        issystem = in.readString();
    }

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getIsset() {
        return isset;
    }

    public void setIsset(String isset) {
        this.isset = isset;
    }

    public String getIssystem() {
        return issystem;
    }

    public void setIssystem(String issystem) {
        this.issystem = issystem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceid);
        dest.writeString(servicename);
        dest.writeString(isset);
        dest.writeString(issystem);
    }

    /**
     * Lets Parcel rebuild single ServiceItem objects and arrays, for example a list of them put
     * into a Bundle.
     */
    public static final Creator<ServiceItem> CREATOR = new Creator<ServiceItem>() {
        @Override
        public ServiceItem createFromParcel(Parcel in) {
            return new ServiceItem(in);
        }

        @Override
        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };
}
