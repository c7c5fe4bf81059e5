/*
 * Stand-in for the AMap location SDK: a location client with no AMap service behind it. Each
 * startLocation() reports the newest last known location of Android's LocationManager (under
 * Robolectric set through ShadowLocationManager) at once, or, when there is none (or no
 * permission), posts a report with error code AMapLocation.ERROR_CODE_NO_FIX to the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;
    /** Bumped by every start/stop, so a report posted before a stop is dropped. */
    private int generation;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        final int myGeneration = ++generation;
        // like AMap's location cache: a known last location is reported at once, so a caller that
        // starts and stops in one go still gets it
        AMapLocation cached = currentFix();
        if (cached.getErrorCode() == 0 && listener != null) {
            listener.onLocationChanged(cached);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started && myGeneration == generation && listener != null) {
                    listener.onLocationChanged(currentFix());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
        generation++;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation currentFix() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_NO_FIX, "no location fix");
        }
        return new AMapLocation(best);
    }
}
