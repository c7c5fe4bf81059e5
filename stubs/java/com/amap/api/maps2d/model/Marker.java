/*
 * Stand-in for the AMap 2D map SDK: a marker added to the (undrawn) map, carrying a user object.
 */
package com.amap.api.maps2d.model;

public class Marker {
    private Object object;

    public Marker(MarkerOptions options) {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** No info window is drawn. */
    public void showInfoWindow() {
    }
}
