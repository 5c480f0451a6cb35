/*
 * Runs the screen where a user reports an issue. It gathers a location (from GPS fixes or a place
 * picked on a map fragment), an issue type from a picker fragment, an optional description, and an
 * optional photo from the camera, the gallery or a share intent. Submitting is a chain driven by
 * HandleClass messages: createIssue posts the record, ISSUE_UPLOADED asks for an upload URL when a
 * photo exists, and SAS_URL_RECEIVED starts the upload and schedules NEXT_ACTIVITY, which closes
 * the screen. The string FRAG_TAG records which view is on top and drives the action bar title and
 * menu. The report button is enabled only while a usable address and an issue type are both held.
 */
package com.talvotra.fixi_handler.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvotra.fixi_handler.Location.HelperGoogleLocation;
import com.talvotra.fixi_handler.Location.IGPSLocationHelper;
import com.talvotra.fixi_handler.Location.LocationCallBacks;
import com.talvotra.fixi_handler.Location.LocationSettingsHelper;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.customviews.IMCDialog;
import com.talvotra.fixi_handler.easyPermissions.EasyPermissions;
import com.talvotra.fixi_handler.fragments.FragmentFixiMap;
import com.talvotra.fixi_handler.fragments.FragmentSelectIssueType;
import com.talvotra.fixi_handler.helpers.AsyncImageUpload;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.HelperAndroidVersion;
import com.talvotra.fixi_handler.helpers.HelperBitmap;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.helpers.ToastUtils;
import com.talvotra.fixi_handler.helpers.TypeFaceProvider;
import com.talvotra.fixi_handler.models.ModelIssueAddress;
import com.talvotra.fixi_handler.models.ModelIssueType;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the callback target for the dialog, the map fragment, the GPS helper, the image upload
 * task, the issue-type picker and permission requests. Results from each arrive as method calls on
 * this one instance and update the shared selected* fields.
 */
public class ActivityCreateIssue extends BaseActivity implements IMCDialog.ViewDialogListener,
        FragmentFixiMap.LocationCallBack, LocationCallBacks, AsyncImageUpload.ICallBackUploadTask,
        FragmentSelectIssueType.SelectIssueTypeCallback, EasyPermissions.PermissionCallbacks {

    private ImageView imvIssueImage;
    private RelativeLayout viewGallery;
    private RelativeLayout viewCamera;
    private RelativeLayout viewDeleteImage;
    private TextView lblLocation;
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera results (88) from
     * gallery results (87) by them.
     */
    private final int CAMERA_CAPTURE_IMAGE = 88;
    private final int GALLERY_CAPTURE_IMAGE = 87;
    /**
     * Delay in milliseconds between starting the image upload and leaving the screen.
     */
    private final int NEXTACTIVITY_AFTER = 1000;
    private AuthService mAuthService;
    /**
     * Photo to submit. While it is null the issue is sent without an image, and createIssue
     * assigns a new imageName only when it is non-null.
     */
    private Bitmap bitmap = null;
    private Button btnReport;
    private String imageName = null;
    private String issueCategory;
    private String issueTitle;
    /**
     * Category id sent with the issue; resetIssueTypeToNull sets it to -1 whenever the location
     * changes.
     */
    private int spnIssueId;
    private double selectedLattitude;
    private double selectedLongitude;
    private EditText txtDescription;
    /**
     * True when opened by ACTION_SEND or the create-issue action. Back and completion then open
     * the navigation screen instead of returning to a caller.
     */
    private boolean isFromOtherApp = false;
    /**
     * While false, onBackPressed only resets the title and menu. It is cleared when a report
     * starts and set again when the handler finishes or fails.
     */
    private boolean mEnableBackButton;
    private Intent dataLogin = null;
    private String selectedLongAddress = null;
    private String selectedShortAddress = null;
    private String selectedPinCode = null;
    private String selectedCountry = null;
    private String selectedState = null;
    private String selectedCity = null;
    private String selectedCountryCode = null;
    /**
     * True while the shown address came from GPS rather than the map; updateGPSLocationSettings
     * keeps listening only in that case.
     */
    private boolean isLocationFromGPS;
    private IGPSLocationHelper iGPSLocationHelper;
    private final int REQUEST_LOCATION = 200;
    /**
     * Whether onResume should reconnect location updates. It is cleared once the user types, picks
     * a type or chooses a place on the map.
     */
    private boolean mKeepGettingUpdatedLocation;
    private List<ModelIssueType> listCategory = null;
    private boolean isDialogOpenedBefore;
    /**
     * Tag of the view on top: ACT_TAG for the form, "FRAGMENT_SELECT_ISSUE_TYPE" for the picker,
     * or FragmentFixiMap.TAG for the map. It is compared ignoring case everywhere it is read.
     */
    private String FRAG_TAG = null;
    private String ACT_TAG = "REPORT_ISSUE_ACTIVITY";
    private RelativeLayout relIssueType;
    private ModelIssueAddress modelIssueAddress;
    private boolean hasPermissionForLocation = false;
    private HandleClass handlerClass;
    private ModelIssueType selectedModelIssueType;
    private String issueMunicipalityID;
    /**
     * Being static, the value last received is shared by every instance of this activity;
     * getSasUrl overwrites it before each upload.
     */
    private static String sasUrl = null;

    /**
     * Sequences the report steps on the main thread. The network callbacks only send message codes
     * here, and each case then touches the views.
     */
    private class HandleClass extends Handler {
        /**
         * Codes carried in msg.what; the callbacks send them with sendEmptyMessage.
         */
        final int SAS_URL_RECEIVED = 0;
        final int IMAGE_UPLOADED = 1;
        final int ISSUE_UPLOADED = 2;
        final int NEXT_ACTIVITY = 3;
        final int ERROR_WHILE_REPORTING = 4;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached after getSasUrl, or directly when there is no photo. bitmap is null in
                // that second case and also when the URL request failed, so the upload is skipped.
                // The screen is closed after NEXTACTIVITY_AFTER whether or not the upload has
                // finished.
                case SAS_URL_RECEIVED: {
                    if (bitmap != null) {
                        new AsyncImageUpload(sasUrl, bitmap, ActivityCreateIssue.this).execute();
                    }
                    handlerClass.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlerClass.sendEmptyMessage(NEXT_ACTIVITY);
                        }
                    }, NEXTACTIVITY_AFTER);
                }
                break;
                // Sent after the issue record is created. With a photo the URL request comes
                // first; without one the chain goes straight on.
                case ISSUE_UPLOADED: {
                    if (bitmap != null) {
                        getSasUrl();
                    } else {
                        handlerClass.sendEmptyMessage(SAS_URL_RECEIVED);
                    }
                    break;
                }
                case NEXT_ACTIVITY: {
                    stopProgressBarHUD(ActivityCreateIssue.this);
                    ToastUtils.showToast(getResources().getString(R.string.issue_reported));
                    enableBackButton(true);
                    // 13 becomes the result code seen by the calling activity when the screen was
                    // not started from another app.
                    skipToNextActivity(13);
                    break;
                }
                // Stops the progress HUD and re-enables back. The form keeps its fields and the
                // report button keeps its listener, so the user can send again.
                case ERROR_WHILE_REPORTING: {
                    stopProgressBarHUD(ActivityCreateIssue.this);
                    enableBackButton(true);
                    showActionBar(getSupportActionBar());
                    CroutonUtils.showCroutonMessage(ActivityCreateIssue.this, getResources().getString(R.string.crouton_server_not_responding), 1);
                    break;
                }

            }
        }
    }

    /**
     * Reports this screen to the application's tracker each time it becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ((FixiApplication) getApplication()).getTracker(
                FixiApplication.TrackerName.APP_TRACKER).setScreenName("CreateIssue");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_issue);
        // Starts on the form view; the click handlers change this tag when they load a fragment.
        FRAG_TAG = ACT_TAG;
        mEnableBackButton = true;
        handlerClass = new HandleClass();
        mAuthService = ((FixiApplication) getApplication()).getAuthService();
        initializeView();
        // Attaches the shared listener to the camera, gallery, delete, report and location views.
        // relIssueType already got it in initializeView.
        enableAllButtons();

        initializeActionBar(getSupportActionBar());

        Intent inComingIntent = getIntent();
        // Must run after initializeView, since a shared image is drawn into imvIssueImage.
        handleIntent(inComingIntent);
        // Does nothing when lblLocation already has text.
        requestForLocationPermission();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a flag is saved. The camera file always lives at the same cache path, so
        // onRestoreInstanceState can rebuild it and the camera result can still be read after the
        // activity is recreated.
        if (fileCached != null)
            outState.putBoolean("restoreFilePathFromCamera", true);
        else
            outState.putBoolean("restoreFilePathFromCamera", false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean isFileCached = savedInstanceState.getBoolean("restoreFilePathFromCamera");
        if (isFileCached)
            fileCached = new File(getExternalCacheDir().getAbsolutePath() + File.separator, "cached_img");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != iGPSLocationHelper)
            iGPSLocationHelper.disconnectGoogleApiClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the screen is paused; onResume restarts them only if they
        // are still wanted.
        if (iGPSLocationHelper != null) {
            if (iGPSLocationHelper.isGoogleAPIClientConnected())
                iGPSLocationHelper.disconnectLocationService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All three flags must hold: updates were asked for, permission is held, and no later
        // input has stopped them.
        if (isLocationFromGPS && hasPermissionForLocation && mKeepGettingUpdatedLocation) {
            if (iGPSLocationHelper != null)
                iGPSLocationHelper.connectLocationService();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_create_issue, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hide select done menu
        menu.findItem(R.id.menu_item_select_issue_type).setVisible(false);
        menu.findItem(R.id.done_menu).setVisible(false);
        menu.findItem(R.id.search_place_menu).setVisible(false);

        if (FRAG_TAG.equalsIgnoreCase(ACT_TAG)) {
            setTitleReport();
        } else if (FRAG_TAG.equalsIgnoreCase("FRAGMENT_SELECT_ISSUE_TYPE")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.select_issue_type_default_text));
            menu.findItem(R.id.menu_item_select_issue_type).setVisible(true);
        } else if (FRAG_TAG.equalsIgnoreCase(FragmentFixiMap.TAG)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.txtLocation_hint));
            menu.findItem(R.id.done_menu).setVisible(true);
            menu.findItem(R.id.search_place_menu).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            // The up arrow acts like back: title and tag return to the form before onBackPressed
            // pops the fragment, and the menu is rebuilt afterwards.
            case android.R.id.home:
                if ("FRAGMENT_SELECT_ISSUE_TYPE".equalsIgnoreCase(FRAG_TAG)) {
                    setTitleReport();
                } else if (FragmentFixiMap.TAG.equalsIgnoreCase(FRAG_TAG)) {
                    setTitleReport();
                }
                FRAG_TAG = ACT_TAG;
                onBackPressed();
                invalidateOptionsMenu();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Title and tag are reset even while back is blocked during a report.
        if (FragmentFixiMap.TAG.equalsIgnoreCase(FRAG_TAG)) {
            setTitleReport();
        } else if ("FRAGMENT_SELECT_ISSUE_TYPE".equalsIgnoreCase(FRAG_TAG)) {
            setTitleReport();
        }
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();
        if (mEnableBackButton) {
            // When launched by a share or create-issue intent there may be no screen of this app
            // behind this one, so navigation is opened instead, once no fragment is left to close.
            if (isFromOtherApp && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                startNavigationActivity();
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    public void getView(final int identifier, View v, final Dialog dialog) {
        if (identifier == 0) {
            Button btnYes = (Button) v.findViewById(R.id.btnYes);
            Button btnNo = (Button) v.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.cancel();
                }
            });

            if (!HelperGoogleLocation.isLocationEnabled(this))
                ((TextView) v.findViewById(R.id.lblDialogText)).setText(getString(R.string.text_enable_location));
            else if (!HelperGoogleLocation.isGpsEnabled(this)) {
                if (HelperAndroidVersion.getAndroidVersion() >= Build.VERSION_CODES.KITKAT) {
                    ((TextView) v.findViewById(R.id.lblDialogText)).setText(getString(R.string.lblGPSHead_subtext_above_kitkat));
                } else {
                    ((TextView) v.findViewById(R.id.lblDialogText)).setText(getString(R.string.lblGPSHead_subtext));
                }
            }
        }
    }

    private void setTitleReport() {
        getSupportActionBar().setTitle(R.string.title_report_issue);
    }

    private void enableBackButton(boolean enable) {
        mEnableBackButton = enable;
    }

    ///// ON CLICK LISTENERS //////
    View.OnClickListener onClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_camera: {
                    // The file name is fixed, so each photo overwrites the previous one;
                    // onActivityResult reads it back from here.
                    fileCached = new File(getExternalCacheDir().getAbsolutePath() + File.separator, "cached_img");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileCached));
                    startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE);
                }
                break;
                case R.id.view_gallery: {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, GALLERY_CAPTURE_IMAGE);
                }
                break;
                // Clears the photo and shows the placeholder layout again, so the next report
                // carries no image.
                case R.id.viewDeleteImage:
                    viewDeleteImage.setVisibility(View.INVISIBLE);
                    imvIssueImage.setImageDrawable(null);
                    imvIssueImage.setVisibility(View.INVISIBLE);
                    bitmap = null;
                    LinearLayout linIssueImage = (LinearLayout) findViewById(R.id.linIssueImage);
                    linIssueImage.setVisibility(View.VISIBLE);
                    break;
                // Back is disabled right after sendReport starts, so the user cannot leave while
                // the server callbacks are pending.
                case R.id.btnReport:
                    if (NetworkHelper.isOnline(ActivityCreateIssue.this)) {
                        startProgressbarHUD(ActivityCreateIssue.this, "", true);
                        sendReport();
                        enableBackButton(false);
                    } else
                        NetworkHelper.noNetworkToast(ActivityCreateIssue.this);
                    break;
                case R.id.lblLocation:
                    if (NetworkHelper.isOnline(ActivityCreateIssue.this)) {
                        // Setting the tag before loading the fragment makes the rebuilt menu show
                        // the done and search items. The place chosen on the map comes back
                        // through getAddressLocation.
                        FRAG_TAG = FragmentFixiMap.TAG;
                        invalidateOptionsMenu();
                        loadFragment(
                                FragmentFixiMap.newInstance(selectedLattitude, selectedLongitude, FragmentFixiMap.CALLED_FROM_CREATE_ISSUE),
                                R.id.frameContainer,
                                FragmentFixiMap.TAG,
                                true);
                    } else
                        NetworkHelper.noNetworkToast(ActivityCreateIssue.this);
                    break;
                case R.id.relIssueType: {
                    String strNoAddress = getResources().getString(R.string.no_address_found);
                    // The picker needs a resolved address, so an empty address or the "no address
                    // found" text shows an error instead. The picker receives the coordinates,
                    // city, country, country code and current selection.
                    if (!(TextUtils.isEmpty(selectedLongAddress) || strNoAddress.equalsIgnoreCase(selectedLongAddress))) {
                        FRAG_TAG = "FRAGMENT_SELECT_ISSUE_TYPE";
                        invalidateOptionsMenu();
                        loadFragment(FragmentSelectIssueType.newInstance(selectedLattitude,
                                selectedLongitude, selectedCity, selectedCountry, selectedCountryCode, selectedModelIssueType),
                                R.id.frameContainer, "FRAGMENT_SELECT_ISSUE_TYPE", true);
                    } else {
                        CroutonUtils.showCroutonMessage(ActivityCreateIssue.this, getResources().getString(R.string.error_select_location), 0);
                    }
                }
                break;
            }

        }
    };

    /**
     * used for sending report to server
     */
    private void sendReport() {
        // Checks the network again and requires lblLocation to have text before calling
        // createIssue.
        if (NetworkHelper.isOnline(this)) {
            if (lblLocation.getText().toString().isEmpty()) {
                lblLocation.setError(getResources().getText(R.string.error_select_location));
            } else {
                createIssue();
            }
        } else {
            NetworkHelper.noNetworkToast(this);
        }
    }

    /**
     * initialize View
     */
    private void initializeView() {
        // initialization
        lblLocation = (TextView) findViewById(R.id.lblLocation);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        imvIssueImage = (ImageView) findViewById(R.id.imvIssueImage);
        viewDeleteImage = (RelativeLayout) findViewById(R.id.viewDeleteImage);
        viewGallery = (RelativeLayout) findViewById(R.id.view_gallery);
        viewCamera = (RelativeLayout) findViewById(R.id.view_camera);
        btnReport = (Button) findViewById(R.id.btnReport);
        relIssueType = (RelativeLayout) findViewById(R.id.relIssueType);
        relIssueType.setOnClickListener(onClickListner);

        txtDescription.addTextChangedListener(onTextWatcher);
        // Any change to the location label, including those made by the location callbacks,
        // rebuilds the issue title and rechecks the report button.
        lblLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkValidationForReportButton();
                changeTextInIssueTitle(selectedLongAddress, selectedShortAddress, issueCategory);
            }
        });

    }

    /*
    This method is used to remember the title of the report create issue
     */
    private void changeTextInIssueTitle(String longAddress, String shortAddress, String issueCategory) {
        // Prefers the short address. Example: category "Pothole" with short address "Main St"
        // gives "Pothole <issue_description_text_2> Main St"; with an empty short address the long
        // one is used instead. A null category becomes the text "null", but the report button
        // stays disabled in that case.
        String address = TextUtils.isEmpty(shortAddress) ? longAddress : shortAddress;
        issueTitle = issueCategory + " " + getResources().getText(R.string.issue_description_text_2) + " " + address;
        checkValidationForReportButton();
    }

    /**
     * Enable all buttons
     */
    private void enableAllButtons() {
        viewCamera.setOnClickListener(onClickListner);
        viewDeleteImage.setOnClickListener(onClickListner);
        viewGallery.setOnClickListener(onClickListner);
        btnReport.setOnClickListener(onClickListner);
        lblLocation.setOnClickListener(onClickListner);
    }

    /**
     * Disable all buttons
     */
    private void disableAllButtons() {
        viewCamera.setOnClickListener(null);
        viewDeleteImage.setOnClickListener(null);
        viewGallery.setOnClickListener(null);
        btnReport.setOnClickListener(null);
        lblLocation.setOnClickListener(null);

    }

    /**
     * Check if location already fetched
     */
    private boolean isLocationFetched() {
        // Any text in lblLocation counts as fetched, including an address chosen on the map.
        return !TextUtils.isEmpty(lblLocation.getText());
    }

    /**
     * fetch Location from GPS
     */
    private void fetchLocation() {
        // The activity is passed for all three arguments of the helper. Both flags are set before
        // connecting, so onResume will reconnect.
        iGPSLocationHelper = LocationSettingsHelper.getLocationClient(this, this, this);
        isLocationFromGPS = true;
        mKeepGettingUpdatedLocation = true;
        iGPSLocationHelper.connectLocationService();
    }

    private void requestForLocationPermission() {
        // Both flags start false here and are set again only when fetchLocation runs, either
        // directly or after permission is granted.
        mKeepGettingUpdatedLocation = false;
        isLocationFromGPS = false;
        if (!isLocationFetched()) {
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // Both coarse and fine location permissions must be held; otherwise the result arrives
            // in onRequestPermissionsResult under REQUEST_LOCATION.
            if (EasyPermissions.hasPermissions(this, perms)) {
                hasPermissionForLocation = true;
                fetchLocation();
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, this,
                        R.string.permission_location_rationale_title,
                        R.string.permission_tips_location,
                        R.drawable.ic_map,
                        REQUEST_LOCATION, perms);
            }
        }
    }

    /**
     * update GPS Location settings
     */
    private void updateGPSLocationSettings() {

        // GPS keeps refreshing only while the address came from GPS and the user has neither typed
        // a description nor picked a type. Each later fix would otherwise clear the chosen type
        // through locationDetails.
        if (isLocationFromGPS && TextUtils.isEmpty(txtDescription.getText().toString()) && TextUtils.isEmpty(issueCategory)) {
            mKeepGettingUpdatedLocation = true;
            iGPSLocationHelper.connectLocationService();

        } else {
            if (iGPSLocationHelper != null)
                iGPSLocationHelper.disconnectLocationService();
            mKeepGettingUpdatedLocation = false;
        }
    }

    /**
     * Get sas url
     */
    private void getSasUrl() {
        // Requests an upload URL for imageName with the "issue" argument; the answer is handled on
        // a callback thread and passed on through the handler.
        mAuthService.sasUrl(imageName, "issue", new ApiJsonOperationCallback() {
            @Override
            public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse,
                        e);
                if (AzureApiResponseHelper.isResponseValid(ActivityCreateIssue.this,
                        serviceFilterResponse, e)) {
                    // On success the URL is read from the "sasUrl" field. On failure the photo is
                    // dropped, so the handler skips the upload but still finishes the report.
                    sasUrl = jsonElement.getAsJsonObject().get("sasUrl").getAsString();
                } else {
                    bitmap = null;
                }
                // Sent in both cases, so the chain always reaches NEXT_ACTIVITY.
                handlerClass.sendEmptyMessage(handlerClass.SAS_URL_RECEIVED);
            }
        });
    }

    private void createIssue() {
        if (bitmap != null) {
            // A fresh random UUID names the image. The same imageName is later used to request the
            // upload URL, which ties the stored issue to its picture.
            imageName = UUID.randomUUID().toString();
        }
        // The description is trimmed. issueTitle, the category id and the municipality id come
        // from the last picker selection and location.
        mAuthService.createIssue(issueTitle, spnIssueId, selectedLattitude, selectedLongitude, selectedLongAddress, selectedPinCode, selectedCity, selectedState, selectedCountry, imageName, txtDescription.getText().toString().trim(), issueMunicipalityID, new TableJsonOperationCallback() {
            @Override
            public void onCompleted(JsonObject jsonObject, Exception e, ServiceFilterResponse serviceFilterResponse) {
                AzureApiResponseHelper.printApiResponse(jsonObject, null, serviceFilterResponse, e);
                // Only a valid response moves the chain on and stores the refresh flag in
                // preferences; anything else stops the HUD through ERROR_WHILE_REPORTING.
                if (AzureApiResponseHelper.isResponseValid(ActivityCreateIssue.this, serviceFilterResponse, e)) {
                    handlerClass.sendEmptyMessage(handlerClass.ISSUE_UPLOADED);
                    PreferenceHelper.putBoolean("PREFERENCE_DO_REFRESH", true);
                } else {
                    handlerClass.sendEmptyMessage(handlerClass.ERROR_WHILE_REPORTING);
                }
            }
        });
    }

    /**
     * Closes this activity with the given result, or opens the navigation screen when started from another app
     */
    private void skipToNextActivity(int resultCode) {

        // When opened from another app there is no caller to receive a result, so the navigation
        // screen is opened instead.
        if (isFromOtherApp) {
            startNavigationActivity();
        } else {
            setResult(resultCode, dataLogin);
            finish();
        }
    }

    /**
     * used for loading {@link NavigationDrawerActivity}
     */
    private void startNavigationActivity() {
        loadActivity(ActivityCreateIssue.this, NavigationDrawerActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
        // This screen is finished right after starting navigation, so it is not left behind it.
        finish();
    }

    /**
     * check if enable report button or not
     */
    private void checkValidationForReportButton() {
        String strNoAddress = getResources().getString(R.string.no_address_found);
        // The report needs a real address and a category; the description and the photo are
        // optional.
        if (TextUtils.isEmpty(selectedLongAddress) || strNoAddress.equalsIgnoreCase(selectedLongAddress) || TextUtils.isEmpty(issueCategory)) {
            btnReport.setEnabled(false);
        } else {
            btnReport.setEnabled(true);
        }

    }

    /**
     * Listener to listen changes in the description field
     */
    TextWatcher onTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing a description stops GPS updates once text is present, then rechecks the
            // button.
            updateGPSLocationSettings();
            checkValidationForReportButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * It will handle intent from pending interface
     *
     * @param inComingIntent
     */
    private void handleIntent(Intent inComingIntent) {
        String action = inComingIntent.getAction();

        if (!TextUtils.isEmpty(action)) {
            // ACTION_SEND is compared exactly, and the app's create-issue action is compared
            // ignoring case. Either one marks the launch as from another app, even when no image
            // is attached.
            if (Intent.ACTION_SEND.equals(action) || Commons.IntentFilters.ACTION_CREATE_ISSUE.equalsIgnoreCase(action)) {
                isFromOtherApp = true;
                //to get the image from the incoming intent
                Uri imageUri = inComingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null)
                    handlesharedImage(imageUri);
            }
        }
    }

    /**
     * To select and show the image from the other application on the pending interface
     *
     * @param imageUri
     */
    private void handlesharedImage(Uri imageUri) {
        // The image views are shown before decoding. If decoding fails, the view stays empty and
        // bitmap keeps its previous value.
        imvIssueImage.setVisibility(View.VISIBLE);
        viewDeleteImage.setVisibility(View.VISIBLE);
        LinearLayout linIssueImage = (LinearLayout) findViewById(R.id.linIssueImage);
        linIssueImage.setVisibility(View.INVISIBLE);
        try {
            bitmap = HelperBitmap.getThumbnail(this, imageUri);
            imvIssueImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedIssueType(ModelIssueType selectedIssueType, boolean allowAnonymous, String municipalityId) {
        // The picker's own object is kept as the current selection.
        selectedModelIssueType = selectedIssueType;
        // The category id and title feed createIssue and the issue title. Because a category is
        // now set, updateGPSLocationSettings stops GPS.
        spnIssueId = selectedIssueType.getCategoryId();
        issueCategory = selectedIssueType.getTitle();
        issueMunicipalityID = municipalityId;
        updateGPSLocationSettings();
        TextView textView = (TextView) findViewById(R.id.lblIssueType);
        textView.setText(issueCategory);
        checkValidationForReportButton();
        changeTextInIssueTitle(selectedLongAddress, selectedShortAddress, issueCategory);
        // Pops the top back stack entry, the picker, and returns to the form.
        getSupportFragmentManager().popBackStack(null, 0);
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();
    }

    /*
    This callback is used for any permission request after onPermissionsDenied
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permGrant ends true only when every entry is granted. The first denial shows a toast and
        // stops the loop; an empty result array leaves it false and shows no toast.
        boolean permGrant = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                permGrant = true;
            else {
                permGrant = false;
            }
            if (!permGrant) {
                ToastUtils.showToast(getResources().getString(R.string.permission_location_denied_message));
                break;

            }
        }

        if (permGrant) {
            hasPermissionForLocation = true;
            mKeepGettingUpdatedLocation = true;
            isLocationFromGPS = true;
            fetchLocation();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }


    /////////////// LOCATION CALL BACK ////////////
    @Override
    public void getAddressLocation(String addressLine1,
                                   String addressLine2, String zipCode, String city, String state,
                                   String country, double latitude, double longitude, String countryCode) {
        // Called with a place chosen on the map. It replaces the whole address, clears the issue
        // type, and stops GPS from replacing the place afterwards.
        selectedLongAddress = addressLine1;
        selectedShortAddress = addressLine2;
        selectedLattitude = latitude;
        selectedLongitude = longitude;
        selectedPinCode = zipCode;
        selectedCity = city;
        selectedCountry = country;
        selectedState = state;
        selectedCountryCode = countryCode;
        lblLocation.setText(addressLine1);
        resetIssueTypeToNull();
        isLocationFromGPS = false;
        mKeepGettingUpdatedLocation = false;
        checkValidationForReportButton();
        // The map fragment is popped only if it is still showing; then the form's tag and menu are
        // restored.
        FragmentFixiMap myFragment = (FragmentFixiMap) getSupportFragmentManager()
                .findFragmentByTag(FragmentFixiMap.TAG);
        if (myFragment != null && myFragment.isVisible()) {
            getSupportFragmentManager().popBackStack(null, 0);
        }
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();

    }

    @Override
    public void locationDetails(String addressLine1,
                                String addressLine2, String zipCode, String city, String state,
                                String country, double latitude, double longitude, float accuracy, String countryCode) {
        // Called with a GPS fix. isLocationFromGPS stays true, so updates continue until the user
        // types or picks a type. Each fix shows a toast and clears any picked type.
        selectedLongAddress = addressLine1;
        selectedShortAddress = addressLine2;
        selectedPinCode = zipCode;
        selectedCity = city;
        selectedCountry = country;
        selectedLattitude = latitude;
        selectedLongitude = longitude;
        selectedState = state;
        selectedCountryCode = countryCode;
        isLocationFromGPS = true;
        Toast.makeText(this, getResources().getString(R.string.location_updated_message),
                Toast.LENGTH_SHORT).show();
        lblLocation.setText(selectedLongAddress);
        resetIssueTypeToNull();
        checkValidationForReportButton();
    }

    /**
     * A new location clears the issue type, since the picker was opened with the old coordinates,
     * city and country. The report button then stays disabled until a type is picked again.
     */
    private void resetIssueTypeToNull() {
        TextView textView = (TextView) findViewById(R.id.lblIssueType);
        textView.setText("");
        selectedModelIssueType = null;
        issueCategory = null;
        spnIssueId = -1;
    }

    /**
     * This call back is for tracking if image has been send to the server for uploading or not.
     */
    @Override
    public void callBackUploadTask(boolean isSuccess) {
        // Both success and failure of the image upload are forwarded to the handler as messages.
        if (isSuccess) {
            handlerClass.sendEmptyMessage(handlerClass.IMAGE_UPLOADED);
        } else {
            handlerClass.sendEmptyMessage(handlerClass.ERROR_WHILE_REPORTING);
        }
    }

    /**
     * The filepath of the image clicked on camera
     */
    private File fileCached = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera, leaves the current image
        // and views unchanged.
        if (resultCode == RESULT_OK) {
            imvIssueImage.setVisibility(View.VISIBLE);
            viewDeleteImage.setVisibility(View.VISIBLE);
            // hide the image placeholder layout once an image is picked
            LinearLayout linIssueImage = (LinearLayout) findViewById(R.id.linIssueImage);
            linIssueImage.setVisibility(View.INVISIBLE);

            // The camera wrote to fileCached, so the thumbnail is read from that file rather than
            // from data.
            if (requestCode == CAMERA_CAPTURE_IMAGE) {
                try {
                    // If reading fails, bitmap is cleared, so no earlier image is shown or sent.
                    bitmap = HelperBitmap.getThumbnail(fileCached);
                } catch (IOException e) {
                    bitmap = null;
                    e.printStackTrace();
                }
                imvIssueImage.setImageBitmap(bitmap);
            } else if (requestCode == GALLERY_CAPTURE_IMAGE) {

                // The gallery returns the picked image's content URI in data.
                Uri selectedImageUri = data.getData();

                try {
                    bitmap = HelperBitmap.getThumbnail(this, selectedImageUri);
                    imvIssueImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Position 0 is a placeholder row, and positions from 1 up map to listCategory index position
     * - 1; for example, position 3 selects listCategory.get(2). title reads the entry at position
     * itself and steps back one only when position equals the list size, which keeps the index
     * inside the list.
     */
    AdapterView.OnItemSelectedListener listner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            String title;
            if (position == listCategory.size()) {
                title = listCategory.get(position - 1).getTitle();
            } else {
                title = listCategory.get(position).getTitle();
            }

            if (position != 0) {
                issueCategory = listCategory.get(position - 1).getTitle();
                spnIssueId = listCategory.get(position - 1).getCategoryId();
                changeTextInIssueTitle(selectedLongAddress, selectedShortAddress, issueCategory);
            }

            if (!TextUtils.isEmpty(title)) {
                String fontName = getResources().getString(R.string.font_roboto_medium);
                // Restyles the spinner's displayed item, its first child, with the medium font,
                // the location text size and three quarters of the common left padding.
                TextView selectedTextView = (TextView) parent.getChildAt(0);
                if (selectedTextView != null) {
                    selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lblLocation_text_size));
                    selectedTextView.setTypeface(TypeFaceProvider.getTypeFace(ActivityCreateIssue.this,
                            fontName));
                    int padding_left = (int) (getResources().getDimension(R.dimen.common_padding_left) * 0.75);
                    selectedTextView.setPadding(padding_left, 0, 0, 0);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Adapter that hides one row, at hidingItemIndex, from the drop-down list. getView is not
     * overridden, so that row can still appear as the selected item.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        private int hidingItemIndex;

        public CustomAdapter(Context context, int textViewResourceId, List<String> objects, int hidingItemIndex) {
            super(context, textViewResourceId, objects);
            this.hidingItemIndex = hidingItemIndex;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v;
            // The hidden row is replaced by a new TextView set to GONE. Other rows are built with
            // convertView null, so a recycled hidden view is never reused for a visible row.
            if (position == hidingItemIndex) {
                TextView tv = new TextView(getContext());
                tv.setVisibility(View.GONE);
                v = tv;

            } else {
                v = super.getDropDownView(position, null, parent);

            }

            return v;
        }


    }
}
