// Stands in for the NetEase IM SDK (com.netease.nimlib): a place: latitude, longitude and address.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAttachment implements MsgAttachment {
    private double latitude;
    private double longitude;
    private String address = "";

    public LocationAttachment() {
    }

    public LocationAttachment(String attach) {
        try {
            JSONObject o = new JSONObject(attach);
            latitude = o.optDouble("lat", 0);
            longitude = o.optDouble("lng", 0);
            address = o.optString("title", "");
        } catch (JSONException ignore) {
            // an unreadable attachment stays empty
        }
    }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            o.put("lat", latitude);
            o.put("lng", longitude);
            o.put("title", address);
        } catch (JSONException ignore) {
            // NaN coordinates are left out
        }
        return o.toString();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
