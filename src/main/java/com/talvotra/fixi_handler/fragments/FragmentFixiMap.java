/*
 * Lets the user pick a location on a Google map, either by tapping it or by searching a place, and
 * reports the chosen address and coordinates back to the hosting activity. The map arrives
 * asynchronously in onMapReady, which installs the tap listener and drops a marker for any
 * location passed in the arguments. Each marker placement starts an address lookup whose result
 * returns through fetchedAddress and is stored by resetLocationObject. A search result instead
 * comes back through onActivityResult, and getPlaceDetails then either marks the place or frames
 * its bounds. The Done menu item only reports to the activity once a marker exists.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvotra.fixi_handler.MapHelpers.AsyncTaskGetAddress;
import com.talvotra.fixi_handler.PlacePicker.PlaceDetail;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.ActivityPlacePicker;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.customviews.IMCDialog;
import com.talvotra.fixi_handler.helpers.AsyncTaskUtil;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * <h1><b>Description</b></h1>
 * <p>
 * 	1. Fragment to pick a location on google map, either by tapping the map or by searching a place.
 * 	2. The address of the picked location is looked up and passed back to the activity.
 *
 */
public class FragmentFixiMap extends BaseFragment implements AsyncTaskGetAddress.IGetAddress, OnMapReadyCallback, IMCDialog.ViewDialogListener {

    /**
     * Screen tag string; it is not the class name.
     */
    public static String TAG = "LocationMapFragment";

    //flags to distinguish calling activity from intent
    public static int CALLED_FROM_CREATE_ISSUE = 0;


    /**
     * Argument key for the caller flag; newInstance writes it and onCreate reads it.
     */
    private static String EXTRA_FLAG_FROM = "extra_flag_from";

    /**
     * {@link GoogleMap} for simple map menipulation, like map type, location type, etc
     */
    private GoogleMap mMap;

    /**
     * {@link Marker} to mark current location
     */
    private Marker currentLocationMarker;

    /**
     * Long and short address of the current pick, filled by fetchedAddress or getPlaceDetails and
     * sent to the activity on Done.
     */
    private String mLongAddress, mShortAddress;

    /**
     * Coordinates of the current pick; null until an initial location is passed in or an address
     * lookup or place search sets it.
     */
    private LatLng mLocation = null;

    /**
     * Zoom 18 is used when centring on a marker.
     */
    private final float ZOOM_LEVEL_BUILDING = 18, ZOOM_LEVEL_LOCALITY=12;

    private boolean btnDonePressed= false;
    //Calback of the location fragment
    private LocationCallBack callBack;

    //flag to track if it was called from CreateIssueActivity or other
    private int flag_from = -1;

    //city and country strings to be set together once asynctask is complete
    private String mCity, mCountry, mPinCode, mState, mCountryCode;

    /**
     * Creates a new instance of this fragment.
     *
     * @param lat
     * @param lon
     * @param flagFrom
     * @return
     */
    public static FragmentFixiMap newInstance(double lat, double lon, int flagFrom){

        // Coordinates go under the keys "lat" and "loni", which onCreate must read with the same
        // names.
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("loni", lon);
        bundle.putInt(EXTRA_FLAG_FROM,flagFrom);

        FragmentFixiMap locationMapFragment = new FragmentFixiMap();
        locationMapFragment.setArguments(bundle);

        return  locationMapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and this method throws.
        Bundle bundle = getArguments();
        double lat = bundle.getDouble("lat");
        double lon = bundle.getDouble("loni");
        flag_from = bundle.getInt(EXTRA_FLAG_FROM);

        // A starting location is kept only when both coordinates are nonzero, so a latitude or
        // longitude of exactly 0 means no initial marker.
        if((lat !=0) & (lon !=0))
            mLocation = new LatLng(lat, lon);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LocationCallBack, or this cast throws
        // ClassCastException when the fragment attaches.
        callBack = (LocationCallBack) activity;
        btnDonePressed =false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        initializeMap(view);
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
        ((FixiApplication) getActivity().getApplication()).getTracker(FixiApplication.TrackerName.APP_TRACKER)
                .setScreenName("LocationMap");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Looks up a fragment with the map's id in this fragment's own manager and removes it if
        // one is found.
        SupportMapFragment f = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.mapFragment);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.done_menu:
                // Done needs a marker on the map; otherwise the usage tip is shown and nothing is
                // reported.
                if(currentLocationMarker !=null) {
                    btnDonePressed = true;
                    callbackToActivity();
                }
                else {
                    CroutonUtils.showCroutonMessage(getParentActivity(),
                            getParentActivity().getResources().getString(R.string.str_tip_for_using_map), 0);
                }
                break;
          case R.id.search_place_menu:
                Intent mapIntent = new Intent(getActivity(), ActivityPlacePicker.class);
                mapIntent.putExtra("place_picker_api_key", "YOUR_GOOGLE_MAPS_API_KEY");
                // Request code 2806 is the same value onActivityResult checks for.
                startActivityForResult(mapIntent, 2806);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void setViewPort(LatLngBounds latLngBounds) {
        // Frames the bounds with 50 pixels of padding on each side.
        CameraUpdate cu= CameraUpdateFactory.newLatLngBounds(latLngBounds, 50);
        mMap.animateCamera(cu);
    }

    /**
     * Requests the map and, when called from create issue, sets the title and shows a usage tip
     *
     * @param view root view ot the fragment
     */
    private void initializeMap(View view) {

        if(mMap==null){
            // The map lives in a nested child fragment, and getMapAsync calls onMapReady later, so
            // mMap is null until then and addMarker must not run before it.
            SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this);
        }
        // The title and tip are set only for callers that passed CALLED_FROM_CREATE_ISSUE (0).
        if(flag_from == CALLED_FROM_CREATE_ISSUE) {
            if (isAdded()) {
                getActivity().setTitle(getResources().getString(R.string.txtLocation_hint));
            }
            showAddressToast(getResources().getString(R.string.str_tip_for_using_map));
        }

    }

    /**
     * Moves the camera of the Google Map to the location with the given zoom level
     *
     * @param latLng
     * @param mZoomLevel
     */
    private void setLocationOnMap(LatLng latLng, float mZoomLevel) {

         /*
          * CameraUpdateFactory.newLatLngZoom() creates a camera update which
          * changes the camera's target and also the zoom level.
          */
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoomLevel));


    }

    /**
     * <p>
     * As soon as map is ready, set default properties and listeners
     * Add a marker if a location was passed to the fragment
     *
     * @param googleMap The {@link GoogleMap} instance which is ready to use
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Storing the map here is what lets addMarker, setViewPort and the click listener work.
        mMap=googleMap;

        mMap.setOnMapClickListener(mapClickListener);

        mMap.getUiSettings().setZoomControlsEnabled(true);

        // A location from the arguments is marked as soon as the map exists, which also starts its
        // address lookup.
        if(mLocation!=null){
            addMarker(mLocation);
        }

        //set custom info window on marker
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default info window frame and fills it from
                // getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = null;

                Activity activity = getParentActivity();
                if(activity != null) {
                    //Get custom view for the info window
                    v = activity.getLayoutInflater().inflate(R.layout.view_map_marker_info_window_layout,null);
                    if(v != null) {
                        //update the textView with fetched address
                        TextView txtInfoWindow = (TextView) v.findViewById(R.id.lblIssueAddress);
                        if(txtInfoWindow != null) {
                            // Shows the most recently stored long address, which may still be null
                            // if the lookup has not returned yet.
                            txtInfoWindow.setText(mLongAddress);
                        }
                    }
                }
                else{
                    Log.e("FragmentFixiMap","getParentActivity returned null");
                }
                return v;
            }
        });
    }

    /**
     * Puts a {@link Marker} on the desired {@link LatLng}
     * @param latLng LatLng of the desired location for the {@link Marker}
     */
    public void addMarker(LatLng latLng) {
        //add marker and update the Map
        currentLocationMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        // Centres the camera at building zoom (18). The lookup that follows reports back to this
        // fragment through fetchedAddress.
        setLocationOnMap(latLng, ZOOM_LEVEL_BUILDING);

        //find address for the Lat-Lon
        AsyncTaskUtil.execute(new AsyncTaskGetAddress(getActivity().getBaseContext(), -1,this), new LatLng[]{latLng});
    }


    /**
     * Shows a toast wit the specified msg
     *
     * @param msg message to be displayed
     */
    private void showAddressToast(String msg) {
        // Toasts need a live activity, so nothing is shown once the fragment is detached.
        if(!isAdded()){
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater(null);

        TextView txtToast;

        View layout= layoutInflater.inflate(R.layout.toast_custom_view,null);
        txtToast = (TextView)layout.findViewById(R.id.textView);
        txtToast.setText(msg);


        Toast toast =Toast.makeText(getParentActivity(),msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns the current location using {@link android.app.Activity} callback
     */
    private void callbackToActivity() {
        // With no location, the activity receives coordinates 0,0.
        if(mLocation == null)
            mLocation = new LatLng(0,0);
        // Sends every stored field, so any field no lookup has filled yet arrives as null.
        callBack.getAddressLocation(mLongAddress, mShortAddress, mPinCode, mCity, mState, mCountry, mLocation.latitude, mLocation.longitude, mCountryCode);
    }

    /**
     * Callback from {@link AsyncTaskGetAddress} when the address of a location was fetched
     *
     * @param location Location fetched from the {@link AsyncTaskGetAddress}
     * @param longAddress Long version of address fetched by the {@link AsyncTaskGetAddress}
     * @param shortAddress Short version of address fetched by the {@link AsyncTaskGetAddress}
     */
    @Override
    public void fetchedAddress(LatLng location, String longAddress, String shortAddress, final String zipcode,
                               String city, String state, final String country, float diffInMeter, String countryCode
                               ) {

        // The lookup can finish after the fragment is detached, when getResources and the map are
        // no longer usable, so the result is dropped.
        if(!isAdded()) {
            return;
        }
        // An empty result becomes the no-address text for both the long and short address.
        if (TextUtils.isEmpty(longAddress)) {
            shortAddress = longAddress = getResources().getString(R.string.no_address_found);
        } else {
            // Opens the marker's info window once the map finishes loading, so the fetched address
            // shows without a tap.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (currentLocationMarker != null) {
                        currentLocationMarker.showInfoWindow();
                        TextView txtInfoWindow = (TextView) getActivity().getLayoutInflater().inflate(R.layout.view_map_marker_info_window_layout, null).findViewById(R.id.lblIssueAddress);
                        txtInfoWindow.setText(mLongAddress);
                    }
                }
            });
        }
        // Runs in both branches, so even an empty lookup replaces the stored location and clears
        // the old address fields.
        resetLocationObject(location, longAddress,shortAddress, zipcode,city,state,country,countryCode);
    }

    /**
     * Resets all informations about the location
     *
     * @param mLoc current location (coordinates)
     * @param longAddress detailed version of address
     * @param shortAddress short version of address
     * @param pinCode pinCode/ZipCode
     * @param city name of city/Locality
     * @param state name of state
     * @param country name of the country
     * @param countryCode abbreviation of the country
     */
    private void resetLocationObject( LatLng mLoc, String longAddress, String shortAddress,
                                      String pinCode, String city, String state, String country, String countryCode) {
        // Overwrites every field, so null arguments erase values left from an earlier pick.
        this.mLocation = mLoc;
        this.mLongAddress = longAddress;
        this.mShortAddress = shortAddress;
        this.mCity = city;
        this.mCountry = country;
        this.mPinCode = pinCode;
        this.mState = state;
        this.mCountryCode = countryCode;
    }

    /**
     * <h1>Description</h1>
     * <p>
     *     This interface is used to pass current location to the Activity
     *     calling this from
     */
    public interface LocationCallBack {
        /**
         * Called only when Done is pressed and a marker exists, with the fields stored by the last
         * lookup or search.
         */
        public void getAddressLocation(String mLongAddress, String mShortAddress,String mZipCode, String mCity,
                                       String mState, String mCountry, double mLatitude,
                                       double mLongitude, String mCountryCode
                                       );
    }

    /**
     * A tap always replaces the pick: the old marker is removed, the map is cleared, and a new
     * marker is placed with a fresh address lookup.
     */
    GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener(){

        @Override
        public void onMapClick(LatLng latLng) {
            //Remove the currentLocationMarker
            if (currentLocationMarker != null){
                currentLocationMarker.remove();
            }
            if(mMap != null) {
                // Clearing also removes any other markers or overlays, so at most one marker is
                // left.
                mMap.clear();
            }
            //add the marker to the position where user clicked on map.
            addMarker(latLng);
        }
    };


    @Override
    public void getView(int identifier, View view, final Dialog dialog) {

    }



    private void getPlaceDetails(PlaceDetail placeInfoDetail) {
        // The details can arrive after the fragment is detached, when getResources and the
        // activity are no longer usable, so the result is dropped.
        if(!isAdded()) {
            return;
        }
        // desc is the place's description, or the no-address text when it has none, and it is
        // stored as the long address.
        String desc = placeInfoDetail.description,type=placeInfoDetail.mAddressType;


        // The bounds come from the place's south-west and north-east corners and are used only
        // when the place is not precise enough for a marker.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(placeInfoDetail.southWestLat, placeInfoDetail.southWestLong));
        builder.include(new LatLng(placeInfoDetail.northEastLat, placeInfoDetail.northEastLong));
        LatLngBounds latLngBounds = builder.build();
        if (TextUtils.isEmpty(placeInfoDetail.description)) {
            desc = getResources().getString(R.string.no_address_found);
        }

        LatLng latLng = new LatLng(placeInfoDetail.latitude, placeInfoDetail.longitude);
        // Only the coordinates and long address are stored here, which clears city, state, country
        // and the other fields.
        resetLocationObject(latLng, desc,null,null,null,null,null,null);

        if(latLng!=null){

            // Types that name a specific spot, such as "street_address" or "premise", get a
            // marker; anything else, such as a city, only has its bounds framed.
            if(type!=null && (type.equals("street_address")||type.equals("route")||type.equals("premise")||type.equals("intersection")
                    ||type.equals("subpremise")||type.equals("park")
                    ||type.equals("floor")||type.equals("parking")||type.equals("room")||type.equals("street_number")
                    ||type.equals("bus_station")||type.equals("train_station")||type.equals("transit_station")
                    ||type.equals("point_of_interest"))){
                addMarker(latLng);
            }else{
                if(currentLocationMarker!=null){
                    // Dropping the reference means Done shows the tip instead of reporting until
                    // the user taps a spot, although the address lookup below still runs.
                    currentLocationMarker=null;
                }
                setViewPort(latLngBounds);
                // Looks up the address of the place's centre point without placing a marker.
                AsyncTaskUtil.execute(new AsyncTaskGetAddress(getActivity().getBaseContext(), -1,this), new LatLng[]{latLng});

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2806) {
            // Only result code 2564 is handled; any other result, such as a cancel, leaves the map
            // unchanged.
            if (resultCode == 2564) {
                String strMsg = data.getStringExtra("place_picker_place_desc");
                if (!TextUtils.isEmpty(strMsg)) {
                    showAddressToast(strMsg);
                    if(mMap!=null){
                        // The old marker is cleared before the new place details arrive.
                        mMap.clear();
                    }
                }
                // Fetches details for the chosen place description; when they arrive,
                // getPlaceDetails places a marker or frames the area.
                ActivityPlacePicker.fetchDetails("YOUR_GOOGLE_MAPS_API_KEY", data.getStringExtra("place_picker_place_desc"), new ActivityPlacePicker.OnDetailFetched() {
                    @Override
                    public void completed(PlaceDetail placeInfoDetail) {
                        getPlaceDetails(placeInfoDetail);
                    }
                });

            }
        }

    }

}
