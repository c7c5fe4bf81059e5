/*
 * Stand-in for the AMap 2D map SDK: a marker icon. Nothing is drawn, so it holds no bitmap.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    public void recycle() {
    }
}
