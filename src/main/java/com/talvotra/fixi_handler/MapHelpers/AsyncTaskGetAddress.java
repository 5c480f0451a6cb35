package com.talvotra.fixi_handler.MapHelpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the address of a point through Android's Geocoder, off the main thread.
 */
public class AsyncTaskGetAddress extends AsyncTask<LatLng, Void, Address> {

    public interface IGetAddress {
        void fetchedAddress(LatLng location, String longAddress, String shortAddress, String pinCode, String city, String state,
                String country, float accuracy, String countryCode);
    }

    private final Context context;
    private final int accuracy;
    private final IGetAddress callBack;
    private LatLng location;

    /**
     * @param accuracy handed back unchanged with the address
     */
    public AsyncTaskGetAddress(Context context, int accuracy, IGetAddress callBack) {
        this.context = context;
        this.accuracy = accuracy;
        this.callBack = callBack;
    }

    @Override
    protected Address doInBackground(LatLng... params) {
        location = params[0];
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * No address found: the long and short address are empty.
     */
    @Override
    protected void onPostExecute(Address a) {
        if (a == null) {
            callBack.fetchedAddress(location, "", "", null, null, null, null, accuracy, null);
        } else {
            callBack.fetchedAddress(location, longAddress(a), shortAddress(a), a.getPostalCode(), a.getLocality(), a.getAdminArea(),
                    a.getCountryName(), accuracy, a.getCountryCode());
        }
    }

    /** The address lines joined by commas. */
    public static String longAddress(Address a) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            lines.add(a.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }

    /** Street and number, else the first address line. */
    public static String shortAddress(Address a) {
        if (TextUtils.isEmpty(a.getThoroughfare())) {
            return a.getMaxAddressLineIndex() < 0 ? "" : a.getAddressLine(0);
        }
        return TextUtils.isEmpty(a.getSubThoroughfare()) ? a.getThoroughfare() : a.getThoroughfare() + " " + a.getSubThoroughfare();
    }
}
