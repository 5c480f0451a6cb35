package com.talvotra.fixi_handler.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.talvotra.fixi_handler.MapHelpers.AsyncTaskGetAddress;
import com.talvotra.fixi_handler.PlacePicker.PlaceDetail;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds places by name through Android's Geocoder; the chosen one is answered with result 2564 and its
 * description under "place_picker_place_desc".
 */
public class ActivityPlacePicker extends AppCompatActivity {

    public interface OnDetailFetched {
        void completed(PlaceDetail placeDetail);
    }

    private interface OnPlacesFound {
        void found(List<Address> addresses);
    }

    private ArrayAdapter<String> adapter;
    private EditText txtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvPlaces = (ListView) findViewById(R.id.lvPlaces);
        lvPlaces.setAdapter(adapter);
        lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(2564, new Intent().putExtra("place_picker_place_desc", adapter.getItem(position)));
                finish();
            }
        });
        txtSearch = (EditText) findViewById(R.id.txtPlaceSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String query = s.toString().trim();
                if (TextUtils.isEmpty(query)) {
                    adapter.clear();
                    return;
                }
                findPlaces(query, 5, new OnPlacesFound() {
                    @Override
                    public void found(List<Address> addresses) {
                        // Only the answer to the text still typed is shown.
                        if (query.equals(txtSearch.getText().toString().trim())) {
                            adapter.clear();
                            for (Address a : addresses) {
                                adapter.add(AsyncTaskGetAddress.longAddress(a));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the place of the description; the callback gets it on the main thread, and is not called
     * when nothing is found.
     */
    public static void fetchDetails(String apiKey, final String description, final OnDetailFetched onDetailFetched) {
        findPlaces(description, 1, new OnPlacesFound() {
            @Override
            public void found(List<Address> addresses) {
                if (addresses.isEmpty()) {
                    return;
                }
                Address a = addresses.get(0);
                PlaceDetail d = new PlaceDetail();
                d.description = AsyncTaskGetAddress.longAddress(a);
                d.latitude = a.getLatitude();
                d.longitude = a.getLongitude();
                // A place with a street is a spot to mark; a town or a region gets an area to frame.
                double span = 0.05;
                if (!TextUtils.isEmpty(a.getThoroughfare())) {
                    d.mAddressType = "street_address";
                    span = 0.001;
                } else if (!TextUtils.isEmpty(a.getLocality())) {
                    d.mAddressType = "locality";
                } else {
                    d.mAddressType = "administrative_area";
                    span = 1;
                }
                d.southWestLat = d.latitude - span;
                d.southWestLong = d.longitude - span;
                d.northEastLat = d.latitude + span;
                d.northEastLong = d.longitude + span;
                onDetailFetched.completed(d);
            }
        });
    }

    /**
     * Geocoder's name search off the main thread; the answer comes back on the main thread.
     */
    private static void findPlaces(final String name, final int max, final OnPlacesFound onPlacesFound) {
        final Geocoder geocoder = new Geocoder(FixiApplication.getFixiApplicationContext());
        final Handler main = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    main.post(() -> onPlacesFound.found(addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    main.post(() -> onPlacesFound.found(Collections.<Address>emptyList()));
                }
            });
            return;
        }
        new Thread(() -> {
            List<Address> found;
            try {
                found = geocoder.getFromLocationName(name, max);
            } catch (IOException e) {
                found = null;
            }
            final List<Address> addresses = found == null ? Collections.<Address>emptyList() : found;
            main.post(() -> onPlacesFound.found(addresses));
        }).start();
    }
}
