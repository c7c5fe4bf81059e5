/*
 * Stand-in for the AMap search SDK: route search with no AMap server behind it. Every driving
 * route request answers "no result": onDriveRouteSearched(null, NO_RESULT), posted to the main
 * looper.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {
    /** Result code of a search the stand-in cannot answer (0 would mean success). */
    public static final int NO_RESULT = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }

    /** Start and end point of a route. */
    public static class FromAndTo {

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
        }
    }

    /** A driving route request: ends, mode, pass-by points, avoided areas, avoided road. */
    public static class DriveRouteQuery {

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onDriveRouteSearched(null, NO_RESULT);
            }
        });
    }
}
