package com.talvotra.fixi_handler.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.talvotra.fixi_handler.MapHelpers.AsyncTaskGetAddress;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.customviews.IMCDialog;
import com.talvotra.fixi_handler.helpers.AsyncTaskUtil;

/**
 * Location fixes from Android's LocationManager, handed on with the address Geocoder finds for them.
 */
public class HelperGoogleLocation implements IGPSLocationHelper, LocationListener, AsyncTaskGetAddress.IGetAddress {

    private final FragmentActivity activity;
    private final LocationCallBacks callBacks;
    private final IMCDialog.ViewDialogListener dialogListener;
    private final LocationManager locationManager;
    private boolean connected;

    HelperGoogleLocation(FragmentActivity activity, LocationCallBacks callBacks, IMCDialog.ViewDialogListener dialogListener) {
        this.activity = activity;
        this.callBacks = callBacks;
        this.dialogListener = dialogListener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void connectLocationService() {
        if (connected) {
            return;
        }
        if (!isGpsEnabled(activity)) {
            new IMCDialog.Builder(R.layout.view_dialog_gpsdisconnected, dialogListener, 0).setDialogTitleBar(false)
                    .setIsCancelable(false).build(activity.getSupportFragmentManager(), "");
        }
        connected = true;
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 10000, 10, this);
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        if (last != null) {
            onLocationChanged(last);
        }
    }

    @Override
    public void disconnectLocationService() {
        connected = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void disconnectGoogleApiClient() {
        disconnectLocationService();
    }

    @Override
    public boolean isGoogleAPIClientConnected() {
        return connected;
    }

    @Override
    public void onLocationChanged(Location location) {
        AsyncTaskUtil.execute(new AsyncTaskGetAddress(activity, (int) location.getAccuracy(), this),
                new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void fetchedAddress(LatLng location, String longAddress, String shortAddress, String pinCode, String city, String state,
            String country, float accuracy, String countryCode) {
        if (connected) {
            callBacks.locationDetails(longAddress, shortAddress, pinCode, city, state, country, location.latitude, location.longitude,
                    accuracy, countryCode);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
