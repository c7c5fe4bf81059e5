/*
 * Stand-in for the AMap 2D map SDK: makes marker icons. The map draws nothing, so the view is not
 * rendered.
 */
package com.amap.api.maps2d.model;

import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
