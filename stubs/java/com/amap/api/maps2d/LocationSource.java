/*
 * Stand-in for the AMap 2D map SDK: the app's source of "my location" fixes. The map activates
 * it while my-location is enabled and the map view is resumed.
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
