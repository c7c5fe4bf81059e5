/*
 * Stand-in for the AMap search SDK: POI search with no AMap server behind it. Every search answers
 * "no result": onPoiSearched(null, NO_RESULT), posted to the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class PoiSearch {
    /** Result code of a search the stand-in cannot answer (0 would mean success). */
    public static final int NO_RESULT = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /** Keyword, POI types ("|"-separated) and city of a search, with its page. */
    public static class Query {

        public Query(String keyword, String types, String city) {
        }

        public void setPageSize(int pageSize) {
        }

        public void setPageNum(int pageNum) {
        }
    }

    /** Limits a search to a circle (centre, radius in metres). */
    public static class SearchBound {

        public SearchBound(LatLonPoint center, int radiusInMeters) {
        }
    }

    public PoiSearch(Context context, Query query) {
    }

    public void setBound(SearchBound bound) {
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onPoiSearched(null, NO_RESULT);
            }
        });
    }
}
