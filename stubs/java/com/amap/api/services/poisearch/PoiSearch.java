/*
 * Stand-in for the AMap search SDK: POI search over the stand-in's own places (core/places.tsv)
 * instead of an AMap server. A keyword query answers the places whose name or address holds the
 * keyword (in the query's city when it names one; the types are not kept), a bound query those
 * within the bound, nearest first; the page the query asks for (first page 0) comes with rCode 0,
 * posted to the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /** Keyword, POI types ("|"-separated) and city of a search, with its page. */
    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** Limits a search to a circle (centre, radius in metres). */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        List<Places.Place> found = new ArrayList<Places.Place>();
        for (Places.Place p : Places.all()) {
            if ((p.name.contains(query.keyword) || p.address.contains(query.keyword))
                    && (query.city.isEmpty() || p.city.contains(query.city) || query.city.contains(p.city))) {
                found.add(p);
            }
        }
        if (bound != null) {
            found = Places.near(found, bound.center, bound.radius);
        }
        final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * query.pageSize; i >= 0 && i < found.size() && page.size() < query.pageSize; i++) {
            page.add(found.get(i).poi);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onPoiSearched(new PoiResult(page), 0);
            }
        });
    }
}
