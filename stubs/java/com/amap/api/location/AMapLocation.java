/*
 * Stand-in for the AMap location SDK: a fix handed to AMapLocationListener. It is an
 * android.location.Location plus an error code (0 = usable fix) and an error text.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Error code of a report that carries no fix. */
    public static final int ERROR_CODE_NO_FIX = 12;

    private int errorCode;
    private String errorInfo = "success";

    /** A usable fix copied from a platform location. */
    public AMapLocation(Location location) {
        super(location);
    }

    /** A report without a fix. */
    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
