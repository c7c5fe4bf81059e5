/*
 * Stand-in for the AMap search SDK: reverse geocoding over the stand-in's own places (core/places.tsv)
 * instead of an AMap server. A request answers the places within its radius of its point, nearest
 * first, with the nearest one's province and city as the address (rCode 0), or "no result"
 * (null, NO_RESULT) when none is that near; posted to the main looper.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** Result code of a search the stand-in cannot answer (0 would mean success). */
    public static final int NO_RESULT = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        List<Places.Place> near = Places.near(Places.all(), query.point, query.radius);
        List<PoiItem> pois = new ArrayList<PoiItem>();
        for (Places.Place p : near) {
            pois.add(p.poi);
        }
        final RegeocodeResult result = near.isEmpty() ? null
                : new RegeocodeResult(new RegeocodeAddress(near.get(0).province, near.get(0).city, "", pois));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onRegeocodeSearched(result, result == null ? NO_RESULT : 0);
            }
        });
    }
}
