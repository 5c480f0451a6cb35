package com.talvotra.fixi_handler.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.FactoryImageLoader;
import com.talvotra.fixi_handler.helpers.HelperImageLoader.ImageLoader;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityIssuesOnMap extends BaseActivity implements OnMapReadyCallback {

    public static final String EXTRA_ISSUE_UTILS = "EXTRA_ISSUE_UTILS";
    private RelativeLayout relativeIssuesOnMap;
    private ArrayList<ModelFixiIssue> modelFixiIssues = null;
    private HashMap<Marker, Integer> mapMarkers = null;
    private ModelFixiIssue issueSelected = null;
    private ImageLoader imgLoader = null;
    private TextView lblIssueDetailMoreInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issues_on_map);

        initializeActionBar();
        initViews();
        getDataFromBundle();
        // The map is requested after getDataFromBundle because onMapReady walks modelFixiIssues.
        initializeMap();

        // imgLoader is set after getMapAsync; it is only used from marker clicks, which come after
        // the map is ready.
        imgLoader = FactoryImageLoader.getSingleton().getImageLoader();
    }

    private void initViews() {
        relativeIssuesOnMap = (RelativeLayout) findViewById(R.id.relativeIssuesOnMap);

        lblIssueDetailMoreInfo = (TextView) findViewById(R.id.lblIssueDetailMoreInfo);
        lblIssueDetailMoreInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // The selected issue is handed to the detail screen in a nested "bundle" extra,
                // the same layout this screen reads its own input from.
                bundle.putParcelable("EXTRA_IMCISSUEUTILS", issueSelected);

                Intent intent = new Intent();
                intent.setClass(ActivityIssuesOnMap.this, IssueDetailActivity.class);
                intent.putExtra("bundle", bundle);

                startActivityForResult(intent, 0);
            }
        });
    }

    private void getDataFromBundle() {
        Bundle extras = getIntent().getBundleExtra("bundle");

        // The issues to plot arrive as a parcelable list inside the "bundle" extra under
        // EXTRA_ISSUE_UTILS.
        modelFixiIssues = extras.getParcelableArrayList(EXTRA_ISSUE_UTILS);
    }

    private void initializeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentIssueOnMap);

        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_issues_on_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // The Home/Up button goes back, everything else is handled by the superclass
        int id = item.getItemId();

        switch (id) {
            // The Up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        mapMarkers = new HashMap<>();

        // Each issue gets one marker; the loop fills mapMarkers, which the click listener later
        // uses to find the issue behind a marker.
        for (ModelFixiIssue modelFixiIssue : modelFixiIssues) {
            // Add a marker on each location given
            Marker issueMarker;

            // Add the marker to the map
            issueMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(modelFixiIssue.getLat(), modelFixiIssue.getLon())));

            // Collect all markers with the right issueId attached so when clicking on a marker we can find the info to display
            mapMarkers.put(issueMarker, modelFixiIssue.getIssueId());

            // Extend bounds to center all markers
            builder.include(issueMarker.getPosition());

            // Markers start with the icon for their status; statuses other than 1 to 5 keep the
            // map's default marker.
            setDefaultMarkerIconForMarker(issueMarker, modelFixiIssue);
        }

        // Bounds need at least one marker; with no issues the camera stays where it is
        if (!mapMarkers.isEmpty()) {
            // Create a camera covering the bounds of all the markers with a padding of 50 px
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);

            // Once the map is loaded, animate the camera to the markers' bounds
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.animateCamera(cu);
                }
            });
        }

        // Now listen to clicks on markers for extra information
        googleMap.setOnMarkerClickListener(onMarkerClickListener);
        // Listen to clicks on the map to hide the detailed info again
        googleMap.setOnMapClickListener(onMapClickListener);
        UiSettings uiSettings = googleMap.getUiSettings();

        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setCompassEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void showIssueDetail(boolean show) {

        // If clicked on a marker (show to true) -> show detailed info according to [issueSelected]
        // If not then hide them this if you just pressed on the map somewhere
        if (show) {
            relativeIssuesOnMap.setVisibility(View.VISIBLE);

            ImageView issueImage = (ImageView) this.findViewById(R.id.imvIssueItemImage);

            // Set image view to fit x and y axis
            issueImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The default image is set first so a recycled or failed load never shows a previous
            // issue's picture.
            issueImage.setImageResource(R.drawable.issue_list_item_default_img);

            // Only issues with an image name get a remote image, loaded from the issue image base
            // URL plus that name.
            if (!TextUtils.isEmpty(issueSelected.getImageName())) {
                String imageUrl = Commons.UrlClass.ISSUE_IMAGE_URL + issueSelected.getImageName();

                imgLoader.displayImage(imageUrl, issueImage);
            }

            TextView lblIssueItemTitle = (TextView) this.findViewById(R.id.lblIssueItemTitle);

            String serverDatePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            String dayDatePattern = "yyyy MMM dd";
            TextView lblIssueItemDate = (TextView) this.findViewById(R.id.lblIssueItemDate);
            Date result = null;
            // The pattern quotes 'Z' as a literal character, so the parse is told the time zone:
            // the server's dates are in UTC.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(serverDatePattern);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                // An empty reported date is not parsed, which leaves result null and the date
                // label blank.
                if (!TextUtils.isEmpty(issueSelected.getReportedDate())) {
                    result = simpleDateFormat.parse(issueSelected.getReportedDate());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String reportedDate = "";
            String comparedDate = "";

            // Date.toString() gives "EEE MMM dd HH:mm:ss zzz yyyy", so after splitting on
            // whitespace index 1 is the month, 2 the day and 5 the year. Example: "Tue Mar 05
            // 14:02:11 CET 2019" gives reportedDate "05 Mar 2019" and comparedDate "2019 Mar 05".
            if (!TextUtils.isEmpty(issueSelected.getReportedDate()) && result != null) {
                try {
                    String[] date = result.toString().split("\\s+");

                    reportedDate = date[2] + " " + date[1] + " " + date[5];
                    // comparedDate is built in the same "yyyy MMM dd" order as dayDatePattern so it
                    // can be compared as a plain string with today's formatted date below.
                    comparedDate = date[5] + " " + date[1] + " " + date[2];
                } catch (NumberFormatException e) {
                    // Something went wrong with the date, don't set it
                }
            }

            Calendar c = Calendar.getInstance();
            // English month names, as Date.toString() gives them for comparedDate
            SimpleDateFormat df = new SimpleDateFormat(dayDatePattern, Locale.US);
            String formattedDate = df.format(c.getTime());

            // An empty comparedDate (no date or a failed parse) never equals today's date, so the
            // label falls back to the empty reportedDate.
            if (comparedDate.equals(formattedDate)) {
                lblIssueItemDate.setText(getResources().getText(R.string.today));
            } else {
                lblIssueItemDate.setText(reportedDate);
            }

            lblIssueItemTitle.setText(issueSelected.getIssueId() + ", ");

            // The title line shows "id, " followed by the description, or by the title when there
            // is no description.
            if (TextUtils.isEmpty(issueSelected.getDescription())) {
                lblIssueItemTitle.append(issueSelected.getTitle());
            } else {
                lblIssueItemTitle.append(issueSelected.getDescription());
            }

            TextView lblIssueItemAddress = (TextView) this.findViewById(R.id.lblIssueItemAddress);

            lblIssueItemAddress.setText(issueSelected.getAddress());
        } else {
            relativeIssuesOnMap.setVisibility(View.GONE);
        }
    }

    /**
     * Status codes map to icons as 1 reported, 2 in progress, 3 solved, 4 denied, 5 solved but not
     * approved.
     */
    private void setDefaultMarkerIconForMarker(Marker marker, ModelFixiIssue issue) {
        // Set default marker icon according to the issue status
        if (issue.getStatus() == 1) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_reported));
        } else if (issue.getStatus() == 2) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress));
        } else if (issue.getStatus() == 5) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_solved_not_approved));
        } else if (issue.getStatus() == 3) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_solved));
        } else if (issue.getStatus() == 4) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_denied));
        }

    }

    /**
     * Uses the same status codes as setDefaultMarkerIconForMarker but picks the highlighted
     * "clicked" icons.
     */
    private void setClickedMarkerIconForMarker(Marker marker, ModelFixiIssue issue) {
        // Set selected clicked marker icon
        if (issue.getStatus() == 1) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_reported_clicked));
        } else if (issue.getStatus() == 2) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress_clicked));
        } else if (issue.getStatus() == 5) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_solved_not_approved_clicked));
        } else if (issue.getStatus() == 3) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_solved_clicked));
        } else if (issue.getStatus() == 4) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_denied_clicked));
        }
    }

    Marker markerClicked = null;

    GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Set default last clicked marker and reset icon
            if (markerClicked != null) {
                // The previous marker is reset using issueSelected, which at this point still
                // holds the issue picked on the last click, so its status decides the default
                // icon.
                setDefaultMarkerIconForMarker(markerClicked, issueSelected);
            }

            // Set new clicked marker
            markerClicked = marker;

            // Show more detailed info
            // Find the modelFixiIssue with the same id is on marker
            issueSelected = new ModelFixiIssue();
            int position = 0;

            for (ModelFixiIssue imcIssueUtil : modelFixiIssues) {
                // The issue id stored for this marker when it was added is matched against each
                // issue in list order; the first match wins. If nothing matches, issueSelected
                // stays the fresh empty model created above.
                if (mapMarkers.get(marker).equals(modelFixiIssues.get(position).getIssueId())) {
                    issueSelected = imcIssueUtil;

                    break;
                }

                position++;
            }

            // Get the marker on the map (not the click listener)
            for (Marker mapMarker : mapMarkers.keySet()) {
                if (marker.getId().equals(mapMarker.getId())) {

                    // Set clicked marker icon
                    setClickedMarkerIconForMarker(mapMarker, issueSelected);
                }
            }

            showIssueDetail(true);

            // Returning false keeps the map's default behaviour for a marker click after the
            // detail panel is shown.
            return false;
        }
    };

    GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {

            // Set default last clicked marker and reset icon
            if (markerClicked != null) {
                // This reset runs before issueSelected is cleared below, because the icon is
                // chosen from that issue's status.
                setDefaultMarkerIconForMarker(markerClicked, issueSelected);
            }

            // Stop showing detailed info
            showIssueDetail(false);

            // Clear [issueSelected] and [markerClicked] so no doubles/mistakes can occur
            issueSelected = null;
            // After this a marker click starts with no previous marker to reset.
            markerClicked = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass it to the previous requester
        if (resultCode == 1550 || resultCode == 12 || resultCode == 15) {
            setResult(resultCode, data);
        }
    }
}
