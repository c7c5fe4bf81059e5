/*
 * Stand-in for the AMap 2D map SDK: the map behind a MapView. It draws nothing; it keeps the camera
 * position and reports each camera change to the camera listener at once, keeps the added markers,
 * and activates the LocationSource while my-location is enabled and the view is resumed (the first
 * fix after activation centres the camera on it).
 */
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean resumed;
    private boolean sourceActive;
    private boolean centredOnFix;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Drops the update's zoom and keeps only its target, unlike the SDK's map, which applies both.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (cameraChangeListener != null) {
            CameraPosition position = new CameraPosition(target);
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Jumps at once and calls onFinish before returning, ignoring durationMs; the SDK animates
     * over that time and calls back when done.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    /**
     * The listener is stored but never called here, as no marker is drawn to tap; the SDK calls it
     * on a tap.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        deactivateSource();
        this.locationSource = source;
        updateSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        updateSource();
    }

    void onResume() {
        resumed = true;
        updateSource();
    }

    void onPause() {
        resumed = false;
        updateSource();
    }

    private void updateSource() {
        if (myLocationEnabled && resumed && locationSource != null) {
            if (!sourceActive) {
                sourceActive = true;
                centredOnFix = false;
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null && !centredOnFix) {
                            centredOnFix = true;
                            moveCamera(CameraUpdateFactory.changeLatLng(
                                    new LatLng(location.getLatitude(), location.getLongitude())));
                        }
                    }
                });
            }
        } else {
            deactivateSource();
        }
    }

    private void deactivateSource() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }
}
