/*
 * Stand-in for the AMap 2D map SDK: settings of a marker to add. The map draws nothing, so they
 * are accepted and not kept.
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }
}
