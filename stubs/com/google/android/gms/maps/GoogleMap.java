// Stand-in for the Google Maps map (no rendering): keeps markers, camera, padding, UI settings and listeners; tapMap/tapMarker play a user's taps.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public CameraUpdate camera;
    public final int[] padding = new int[4];
    public View infoWindow;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private int nextId;

    public Marker addMarker(MarkerOptions options) {
        // No check for a missing position here, unlike Google Maps, which throws when none is set.
        Marker marker = new Marker(this, "m" + nextId++, options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public void moveCamera(CameraUpdate update) { camera = update; }
    /**
     * The camera moves at once, unlike Google Maps, which animates the move.
     */
    public void animateCamera(CameraUpdate update) { camera = update; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
    }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /**
     * The callback runs on the next pass of the main loop, not after the map has rendered as in
     * Google Maps.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void showInfoWindow(Marker marker) {
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }

    public void tapMap(LatLng latLng) {
        infoWindow = null;
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    public void tapMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            camera = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera == null ? 0 : camera.zoom);
            marker.showInfoWindow();
        }
    }
}
