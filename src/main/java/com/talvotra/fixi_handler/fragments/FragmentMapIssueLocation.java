/*
 * Shows every locally stored issue as a marker on a Google map, highlights the issue passed to
 * newIntance, and moves the highlight when the user taps another marker. onCreate takes the
 * starting issue from the arguments. onViewCreated requests the map and loads all issues from the
 * local database. onMapReady then adds one marker per issue, records marker-to-issue-id pairs in
 * mapMarkers, and frames all markers once the map has loaded. Tapping a marker makes issueSelected
 * the tapped issue, which the info window and the two buttons that open the Google Maps app then
 * use. The activity title is set on view creation and set back to the issue-detail title on
 * detach.
 */
package com.talvotra.fixi_handler.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.db.dao.DaoIssue;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pupose : This fragment show issue location on google map
 */
public class FragmentMapIssueLocation extends BaseFragment implements OnMapReadyCallback {

    public static String TAG = "fragmentMapIssueLocation";
    private GoogleMap googleMap;
    private ArrayList<ModelFixiIssue> modelFixiIssues=null;  //Arrays list to hold fixi issues returned locally
    private ModelFixiIssue issueSelected=null; //issue passed when the fragment is created, replaced by the issue of the marker clicked by the user
    private Marker markerClicked=null; //marker that was clicked most recently
    private HashMap<Marker,Integer> mapMarkers=null; //Hashmap to list markes with issueId stored in them

    /**
     * Click listener for getting direction to get to location
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.imgMapNavigation : {
                    //open google maps navigation to the location of the selected issue
                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+issueSelected.getLat()+","+issueSelected.getLon());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    break;
                }

                case R.id.imgMapMarker : {
                    //open google maps at the location of the selected issue
                    Uri gmmIntentUri = Uri.parse("geo:"+ issueSelected.getLat() +","+ issueSelected.getLon()+"?q="+issueSelected.getLat()+","+issueSelected.getLon()+"("+issueSelected.getTitle()+")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    break;
                }

            }
        }
    };

    /**
     * Info window augmented to be shown when user clicks on Specific location on map
     */
    GoogleMap.InfoWindowAdapter infoWindowAdapter=new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and lets getInfoContents supply
            // the body.
            return null;
        }
        @Override
        public View getInfoContents(Marker marker) {

            View v = getActivity().getLayoutInflater().inflate(R.layout.view_map_marker_info_window_layout,null);

            TextView lblIssueAddress = (TextView) v.findViewById(R.id.lblIssueAddress);
            // Shows the title of issueSelected rather than looking up the marker's own issue. It
            // matches the marker only when issueSelected has been set to that marker's issue
            // before the window opens, as the click listener does.
            lblIssueAddress.setText(issueSelected.getTitle());

            return v;
        }
    };

    /**
     * On map marker click listener to take action on click
     */
    GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            //restore icon of previous selected marker, so that there is only one icon showing as clicked
            if (markerClicked != null){
                // At this point issueSelected still belongs to the previous marker, so this call
                // must run before issueSelected is replaced below.
                setDefaultMarkerIconForMarker(markerClicked,issueSelected);
            }

            //set new lcikced maker into marker clicked
            markerClicked=marker;

            //initilize default Model fixi issue
            issueSelected=new ModelFixiIssue();
            int count=0;

            //now loop each model for changing icon over we get Model fixi issue from list so that we can manupulate marker icon
            for (ModelFixiIssue modelFixiIssue:modelFixiIssues){

                //check if id selecged from map issue ID clicked for map so that we can get the model for that specific marker
                if(mapMarkers.get(marker).equals(modelFixiIssues.get(count).getIssueId())) {
                    issueSelected=modelFixiIssue;
                    break;
                }
                count++;
            }

            //now loop each marker and check the id of marker to be changed so that icon is chenged for it
            for (Marker marker1: mapMarkers.keySet()) {
                // Markers are matched by their map id, so only the tapped marker gets the
                // highlighted icon.
                if (marker.getId().equals(marker1.getId())){
                    //set icon over marker selected
                    setClickedMarkerIconForMarker(marker1,issueSelected);
                }
            }

            //showing the info window of this marker
            marker.showInfoWindow();

            // Returning false also lets the map run its default click handling, such as moving the
            // camera to the marker.
            return false;
        }
    };

    /**
     * Creates the fragment that shows the location of the given fixi issue.
     * @param modelFixiIssue this the issue to be shown.
     * @return the fragment showing the location of the fixi issue
     */
    public static FragmentMapIssueLocation newIntance(ModelFixiIssue modelFixiIssue){

        Bundle b = new Bundle();
        // Stored under the same key that onCreate reads back.
        b.putParcelable("EXTRA_IMCISSUEUTILS",modelFixiIssue);

        FragmentMapIssueLocation mapIssueLocation = new FragmentMapIssueLocation();
        mapIssueLocation.setArguments(b);

        return mapIssueLocation;
    }

    @Override
    public void onStart() {
        super.onStart();
        //send screen view hit event
        ((FixiApplication) getActivity().getApplication()).getTracker(FixiApplication.TrackerName.APP_TRACKER).setScreenName("MapIssueDetailsLocation");

    }

    /**
     * On create view method of fragment to initialize and inflate activity to show map.
     * @param inflater layout inflater provided to inflate   view
     * @param container Original Viewroup to be passed as container
     * @param savedInstanceState savedInstance state that is passed will be used to reinstate the preivous states.
     * @return the view to displayed with location of fixi issue
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        //get view to be shown from layout inflator
		View view = inflater.inflate(
				R.layout.fragment_map_issue_location, container, false);
		// The title set here is replaced with the issue-detail title in onDetach.
		getActivity().setTitle(getResources().getString(R.string.fragment_title_issue_location));
		return view;

	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the issue-detail title when the fragment leaves the activity.
        getActivity().setTitle(getResources().getString(R.string.title_activity_issue_detail));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //initilized google amp location view
        initializeMap(view);

        //found all issues only requried to show on map
        DaoIssue daoIssue=new DaoIssue(FixiApplication.getFixiApplicationContext(),((FixiApplication)FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
        // The query reads every row of the issue table, so the map shows all stored issues, not
        // only the selected one. onMapReady iterates the loaded list, so the list has to be filled
        // before that callback runs.
        String userQuery="SELECT * FROM "+DaoIssue.TABLE_NAME;

        //load all issues from the local database
        modelFixiIssues=daoIssue.rawQuery(userQuery);
    }

    /**
     * Initialize map with initialize google map here and attach to fragment
     * @param view the view that should be shown for map
     */
    private void initializeMap(View view){

        ImageView imgNavigation = (ImageView) view.findViewById(R.id.imgMapNavigation);
        ImageView imgMarkerLocation = (ImageView) view.findViewById(R.id.imgMapMarker);
        // Both buttons share one listener that switches on the view id.
        imgNavigation.setOnClickListener(onClickListener);
        imgMarkerLocation.setOnClickListener(onClickListener);

        //get the google map view forrm google map API
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        // The map is delivered to this fragment's onMapReady, and markers are added there rather
        // than here.
        fragment.getMapAsync(this);
    }

    /**
     * On create Method of fragment.
     * @param savedInstanceState save instance state received
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b!=null) {
            // Sets the issue that starts highlighted; without arguments issueSelected stays null.
            issueSelected = b.getParcelable("EXTRA_IMCISSUEUTILS");
        }
	}

    @Override
    public void onMapReady(GoogleMap mGoogleMap) {

        Marker markerTemp;

        googleMap=mGoogleMap;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Recreated on each map callback; it pairs each marker with its issue id for the click
        // handler's lookup.
        mapMarkers=new HashMap<>();
        int counter=0;

        //add a marker for every issue
        for (ModelFixiIssue modelFixiIssue : modelFixiIssues) {

            markerTemp = googleMap.addMarker(new MarkerOptions().position(new LatLng(modelFixiIssue.getLat(), modelFixiIssue.getLon())));
            mapMarkers.put(markerTemp, modelFixiIssue.getIssueId());

            counter++;
            // Every marker widens the bounds, so the camera later frames all issues, not just the
            // selected one.
            builder.include(markerTemp.getPosition());

            //markers of other issues get the default icon, the selected issue gets the clicked icon
            if (!modelFixiIssue.equals(issueSelected)) {
                // ModelFixiIssue.equals decides which database row is the starting issue; every
                // other issue gets its plain status icon.
                setDefaultMarkerIconForMarker(markerTemp, modelFixiIssue);
            } else {
                // The matching issue gets the highlighted version of its status icon.
                setClickedMarkerIconForMarker(markerTemp,issueSelected);
                markerClicked=markerTemp;
            }
        }

        //fit the camera to all markers once the map is loaded
        if (counter>0) {

            // The counter check guards this call, because LatLngBounds.Builder.build throws
            // IllegalStateException when no point has been included.
            final LatLngBounds latLngBounds = builder.build();

            if (latLngBounds!=null) {

                // 50 pixels of padding around the bounds keep edge markers off the screen border.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 50);
                // newLatLngBounds needs the map's laid-out size, so the camera move waits until
                // the map reports it has loaded.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.moveCamera(cu);
                        if (markerClicked!=null){
                            markerClicked.showInfoWindow();
                        }
                    }
                });
            }
        }

        // Padding of 20 pixels on each side moves the map controls and the camera's centre inward.
        googleMap.setPadding(20,20,20,20);

        // The adapter's getInfoContents supplies the body of every marker's info window.
        googleMap.setInfoWindowAdapter(infoWindowAdapter);

        //On marker click listener
        googleMap.setOnMarkerClickListener(onMarkerClickListener);

        //setting the ui setting of maps as per the need
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        // Turns off the map toolbar that otherwise appears when a marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    //helper method to set default icon over marker
    private void setDefaultMarkerIconForMarker(Marker marker, ModelFixiIssue issue){

        //render icon based on issue status
        if (issue.getStatus()==1){
            // Status codes 1 to 5 each map to an icon, with 2 and 5 sharing the in-progress one;
            // any other status leaves the marker's current icon unchanged.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_reported));
        }
        else if (issue.getStatus()==2){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress));
        }
        else if (issue.getStatus()==5){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress));
        }
        else if (issue.getStatus()==3){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_solved));
        }
        else if (issue.getStatus()==4){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_denied));
        }
    }

    //helper method to set clicked icon over marker
    private void setClickedMarkerIconForMarker(Marker marker, ModelFixiIssue issue){

        //show selected marker icon
        if (issue.getStatus()==1){
            // Uses the same status-to-icon mapping as the default helper but with the highlighted
            // icons, so the two helpers must be kept in step when a status is added.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_reported_clicked));
        }
        else if (issue.getStatus()==2){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress_clicked));
        }
        else if (issue.getStatus()==5){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress_clicked));
        }
        else if (issue.getStatus()==3){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_solved_clicked));
        }
        else if (issue.getStatus()==4){
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_denied_clicked));
        }
    }

    /**
     * On destory method of fragment
     */
    @Override
	public void onDestroy() {
		super.onDestroy();

        //remove fragment manually
        SupportMapFragment f = (SupportMapFragment)
                getFragmentManager().findFragmentById(R.id.mapFragment);
        // Looks up the map fragment in this fragment's own manager and removes it only if one is
        // found.
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
	}

    /**
     * On create options menu of fragment
     * @param menu menu to be shown
     * @param inflater layout inflator providred
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
}
