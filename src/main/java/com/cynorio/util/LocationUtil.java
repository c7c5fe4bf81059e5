/*
 * Gets the device position from the AMap location client and turns it into addresses with AMap
 * reverse geocoding. getCurrentLocation starts continuous updates. The listener copies the first
 * fix with error code 0 and nonzero coordinates into the shared mLocationXY, then stops the
 * client. getAddr and getBroadcastLocation build their query from that stored fix and pass results
 * asynchronously to the callback they were given. Both read mLocationXY at call time, so they
 * query 0.0, 0.0 until a fix has arrived.
 */
package com.cynorio.util;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class LocationUtil {


    /**
     * Shared by the listener and both query methods. x holds latitude and y longitude; both stay
     * 0.0 until the listener accepts a fix, and each later accepted fix overwrites them.
     */
    private static LocationXY mLocationXY = new LocationXY();
    /**
     * Written only by the getBroadcastLocation callback; poiItem stays null until a reverse
     * geocode succeeds there.
     */
    private static LocationPoiItem mLocationPoiItem = new LocationPoiItem();
    /**
     * Each getAddr or getBroadcastLocation call overwrites its callback field, so only the latest
     * caller's callback receives results.
     */
    private static LocationReverseGeocode mLocationReverseGeocode = null;
    private static BroadcastLocationInfoListener broadcastLocationInfoListener = null;

    public interface BroadcastLocationInfoListener {
        void getBroadcastLocationInfo(PoiItem poiItem);
    }

    private static AMapLocationClient mlocationClient;

    private static AMapLocationClientOption mLocationOption;


    public interface LocationReverseGeocode {
        void onGetAddrResult(RegeocodeAddress regeoCodeResult);
    }

    public static class LocationXY {
        public double x = 0.0;
        public double y = 0.0;
    }

    public static class LocationPoiItem {
        public PoiItem poiItem;
    }

    /**
     * The client is built and configured only on the first call, but the listener is set on every
     * call. A running client is stopped before startLocation, so calling again restarts the
     * request rather than running it twice.
     */
    public static void getCurrentLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(CihiApp.getInstance().getApplicationContext());
            setLocationOption();
        }
        mlocationClient.setLocationListener(locationListener);
        if (mlocationClient.isStarted()) {
            mlocationClient.stopLocation();
        }
        mlocationClient.startLocation();
    }

    public static void stopCurrentLocation() {
        if (mlocationClient.isStarted()) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * Asks for high-accuracy continuous fixes with address data every 2000 ms. The listener stops
     * the client after the first accepted fix, so each getCurrentLocation call yields one stored
     * fix. If updates keep failing, the client keeps retrying at that interval.
     */
    private static void setLocationOption() {
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationOption.setKillProcess(true);
        mlocationClient.setLocationOption(mLocationOption);

    }

    // 高德定位
    public static AMapLocationListener locationListener = location -> {
        if (null != location) {
            // A fix with a nonzero error code, or with a latitude or longitude of exactly zero, is
            // ignored. The client keeps running, so the next update comes about 2000 ms later.
            if (location.getErrorCode() == 0 && location.getLatitude() != 0 && location.getLongitude() != 0) {
                mLocationXY.x = location.getLatitude(); //获取纬度
                mLocationXY.y = location.getLongitude(); //获取经度

                // 停止定位
                stopCurrentLocation();
            }
        }

    };

    public static LocationXY getLocationXY() {
        return mLocationXY;
    }

    public static LocationPoiItem getmLocationPoiItem() {
        return mLocationPoiItem;
    }


    private static GeocodeSearch geocodeSearch;

    /*********
     * 经纬度转正常地址信息
     ***********/
    public static void getAddr(LocationReverseGeocode locationReverseGeocode) {
        mLocationReverseGeocode = locationReverseGeocode;
        // A new GeocodeSearch replaces the shared field on each call, and the result goes to the
        // listener registered here.
        geocodeSearch = new GeocodeSearch(CihiApp.getInstance().getApplicationContext());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only a non-null result with rCode 0 reaches the callback; any failure produces
                // no call at all.
                if (regeocodeResult != null && rCode == 0) {
                    mLocationReverseGeocode.onGetAddrResult(regeocodeResult.getRegeocodeAddress());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Queries the stored fix within a radius of 1000 in the "autonavi" coordinate type and
        // returns at once; the answer arrives later in onRegeocodeSearched.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(mLocationXY.x, mLocationXY.y), 1000f, "autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);

    }

    /*********
     * 获取用户坐标点信息
     ***********/
    public static void getBroadcastLocation(BroadcastLocationInfoListener listener) {
        broadcastLocationInfoListener = listener;
        // Follows the same asynchronous flow as getAddr, but the success branch also caches a
        // fallback point in mLocationPoiItem.
        geocodeSearch = new GeocodeSearch(CihiApp.getInstance().getApplicationContext());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (regeocodeResult != null && rCode == 0) {
                    RegeocodeAddress regg = regeocodeResult.getRegeocodeAddress();
                    // Caches a point at the stored fix titled with the city, or the district when
                    // the city is empty. Its snippet is the province followed by that name. The
                    // listener gets the first POI of the result, or this point when there is none.
                    mLocationPoiItem.poiItem = new PoiItem("firstPoi",
                            new LatLonPoint(getLocationXY().x, getLocationXY().y),
                            StringUtil.isEmpty(regg.getCity()) ? regg.getDistrict() : regg.getCity(),
                            regg.getProvince() + (StringUtil.isEmpty(regg.getCity()) ? regg.getDistrict() : regg.getCity()));
                    broadcastLocationInfoListener.getBroadcastLocationInfo(regg.getPois().isEmpty()
                            ? mLocationPoiItem.poiItem : regg.getPois().get(0));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(mLocationXY.x, mLocationXY.y), 1000f, "autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);

    }


}
