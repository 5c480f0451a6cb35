/*
 * Collects a new issue report and submits it. The report holds a location, an issue type, a
 * description and up to a set number of photos. The location can come from the GPS helper, the map
 * fragment, the edit-address fragment or a photo's embedded coordinates, and each of these
 * overwrites the shared selected* fields. Changing the location clears the issue type, because the
 * type picker is opened with the current location. FRAG_TAG records which fragment is in front,
 * and onPrepareOptionsMenu uses it to pick the title and menu items. Submitting runs as a chain of
 * HandleClass messages: create the issue, then upload each photo through a signed upload URL,
 * linking every photo after the first to the issue, then show the result dialog.
 */
package com.talvotra.fixi_handler.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.finalteam.toolsfinal.ActivityManager;
import cn.finalteam.toolsfinal.adapter.ViewHolderAdapter;

import com.talvotra.fixi_handler.Location.IGPSLocationHelper;
import com.talvotra.fixi_handler.Location.LocationCallBacks;
import com.talvotra.fixi_handler.Location.LocationSettingsHelper;
import com.talvotra.fixi_handler.MapHelpers.AsyncTaskGetAddress;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.customviews.IMCDialog;
import com.talvotra.fixi_handler.easyPermissions.EasyPermissions;
import com.talvotra.fixi_handler.fragments.FragmentEditIssueAddress;
import com.talvotra.fixi_handler.fragments.FragmentFixiMap;
import com.talvotra.fixi_handler.fragments.FragmentSelectIssueType;
import com.talvotra.fixi_handler.galleryfixi.CoreConfig;
import com.talvotra.fixi_handler.galleryfixi.FunctionConfig;
import com.talvotra.fixi_handler.galleryfixi.GalleryFinal;
import com.talvotra.fixi_handler.galleryfixi.ImageLoader;
import com.talvotra.fixi_handler.galleryfixi.PauseOnScrollListener;
import com.talvotra.fixi_handler.galleryfixi.PhotoSelectActivity;
import com.talvotra.fixi_handler.galleryfixi.ThemeConfig;
import com.talvotra.fixi_handler.galleryfixi.adapter.PhotoViewListAdapter;
import com.talvotra.fixi_handler.galleryfixi.listener.UILPauseOnScrollListener;
import com.talvotra.fixi_handler.galleryfixi.loader.UILImageLoader;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoTempModel;
import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;
import com.talvotra.fixi_handler.galleryfixi.widget.HorizontalListView;
import com.talvotra.fixi_handler.galleryfixi.widget.crop.CropUtil;
import com.talvotra.fixi_handler.galleryfixi.widget.zoomview.PhotoView;
import com.talvotra.fixi_handler.helpers.AsyncImageUpload;
import com.talvotra.fixi_handler.helpers.AsyncTaskUtil;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.HelperBitmap;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.helpers.ToastUtils;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.models.ModelIssueAddress;
import com.talvotra.fixi_handler.models.ModelIssueType;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class is used to report an issue.
 */
public class ActivityReportIssue extends BaseActivity implements IMCDialog.ViewDialogListener, PhotoViewListAdapter.IActionDeleteImageFromList,
        FragmentFixiMap.LocationCallBack, LocationCallBacks, FragmentSelectIssueType.SelectIssueTypeCallback, EasyPermissions.PermissionCallbacks,
        FragmentEditIssueAddress.EditIssueAddressCallback, AsyncTaskGetAddress.IGetAddress {
    
    /**
     * Bundle keys shared by onSaveInstanceState and updateViews. The issue-type and municipality
     * entries are written only when a type is selected, and the description only when it is
     * non-empty, so updateViews must handle their absence.
     */
    private static final String SAVED_INSTACE_OF_ISSUE_DESC = "issueDesc";
    private static final String SAVED_INSTACE_OF_SELECTED_PHOTO_LIST = "selectedPhotoList";
    private static final String SAVED_INSTACE_OF_ISSUE_ADDR = "selectedIssueAddress";
    private static final String SAVED_INSTACE_OF_SELECTED_ISSUE_TYPE = "selectedIssueType";
    
    /**
     * The two flag keys below are read together in updateViews. Location fetching resumes after
     * recreation only when both were saved as true.
     */
    private static final String SAVED_INSTACE_OF_SELECTED_MUNI_ID = "selectedMunicipalityId";
    private static final String SAVED_INSTACE_OF_LOC_FROM = "isLocationFrom";
    private static final String SAVED_INSTACE_OF_KEEP_GETTLING_LOC = "keepGettingLoc";
    /**
     * Created in fetchLocation and null until then, which is why the lifecycle methods check for
     * null. isLocationFromGPS becomes true only in fetchLocation or in this helper's own callback,
     * so code that checks that flag can rely on the helper existing.
     */
    IGPSLocationHelper iGPSLocationHelper;
    
    private Button buttonReportIssue;
    private RelativeLayout relIssueType, viewGallery, viewCamera;
    HorizontalListView mLvPhoto;
    /**
     * Photos attached to the report, in preview and upload order. During submission UPLOAD_COUNT
     * is the index of the photo being uploaded.
     */
    private ArrayList<PhotoInfo> mPhotoList;
    
    private PhotoView mIvSourcePhoto;
    private Drawable mDefaultDrawable;
    private TextView lblLocation, mTvEmptyView;
    private EditText txtDescription;
    // These are all details to be added for report an issue.
    
    private String selectedLongAddress = null; // This is the selected requested location of issue.
    /**
     * The selected* address fields are the single current location. The map fragment, the GPS
     * callback, the edit fragment and the photo-location lookup each overwrite them, and they are
     * sent in createIssue.
     */
    private String selectedShortAddress = null; // This is the selected requested location of issue.
    private String selectedPinCode = null;
    private String selectedCountry = null;
    private String selectedState = null;
    private String selectedCity = null;
    /**
     * Both stay 0.0 until a location arrives. They are also the starting position passed to the
     * map fragment and the issue-type fragment.
     */
    private double selectedLatitude, selectedLongitude;
    
    /**
     * Title of the chosen issue type. Null or empty means no type, which keeps the report button
     * disabled.
     */
    private String issueCategory;
    
    /**
     * Built by changeTextInIssueTitle and sent as the title in createIssue.
     */
    private String issueTitle;
    private String selectedCountryCode;
    /**
     * Supplied by the issue-type fragment together with the type, and cleared with it in
     * resetIssueTypeToNull.
     */
    private String issueMunicipalityID = null;
    private Intent dataLogin = null;
    /**
     * Set by handleIntent for share and create-issue intents. When true, back and finishing go to
     * the navigation activity instead of returning to a caller.
     */
    private boolean isFromOtherApp = false;
    
    /**
     * Category id of the chosen type, or -1 after resetIssueTypeToNull.
     */
    private int spnIssueId;
    /**
     * Thumbnail of the photo being uploaded. Null tells SAS_URL_RECEIVED to skip the upload and
     * move on to the next photo.
     */
    private Bitmap bitmap;
    /**
     * True while the address came from the GPS helper. The map, edit and photo-location sources
     * set it to false.
     */
    private boolean isLocationFromGPS;
    /**
     * Whether GPS updates are still wanted. onResume reconnects only when this, isLocationFromGPS
     * and hasPermissionForLocation are all true.
     */
    private boolean mKeepGettingUpdatedLocation;
    /**
     * Becomes true only in fetchLocation, which runs only after permission was found or granted.
     */
    private boolean hasPermissionForLocation;
    
    /**
     * Issue returned by the server after creation. Its id links the later photos and appears in
     * the final dialog.
     */
    private ModelFixiIssue modelIssueReported;
    /**
     * Rebuilt from the selected* fields on every save in setAddressToModel.
     */
    private ModelIssueAddress modelIssueAddress;
    private ModelIssueType selectedModelIssueType = null;
    
    /**
     * ACT_TAG means the form itself is showing. The value must be set before
     * invalidateOptionsMenu, because onPrepareOptionsMenu calls equalsIgnoreCase on it.
     */
    private String FRAG_TAG = null;
    private boolean mEnablebackButton;
    private final String ACT_TAG = "REPORT_ISSUE_ACTIVITY";
    /**
     * Index in mPhotoList of the photo shown in the large preview.
     */
    private int mSelectIndex = 0;
    /**
     * Remaining photo slots, copied into functionConfig.maxSize on every change. For example,
     * adding 3 photos to a fresh form leaves 4 - 3 = 1, and deleting one raises it to 2.
     */
    private int MAX_SIZE = 4;
    /**
     * Keyed by photo path and filled in updatePhotoViews. Deletion removes entries by photo id.
     */
    private HashMap<String, PhotoInfo> mSelectPhotoMap;
    /**
     * Rebuilt from the whole of mPhotoList on each updatePhotoViews, mapping photo id to path.
     */
    private HashMap<Integer, PhotoTempModel> mPhotoTempMap;
    private PhotoViewListAdapter mPhotoViewListAdapter;
    private AuthService mAuthService;
    /**
     * Built once in initImageLoader and passed to every gallery and camera open, so its maxSize
     * must follow MAX_SIZE.
     */
    FunctionConfig functionConfig = null;
    
    private PhotoViewListAdapter.IActionDeleteImageFromList iActionDeleteImageFromList;
    /**
     * NUM_IMAGES is the photo count set when photos change. UPLOAD_COUNT counts photos already
     * handled during submission, and uploadNextImage compares the two.
     */
    int NUM_IMAGES = 0, UPLOAD_COUNT = 0;
    /**
     * Upload URL returned by the sasUrl service for the current imageName. Each getSasUrl call
     * overwrites it.
     */
    private String sasUrl = null;
    /**
     * The first name is made in createIssue and sent with the issue, and getSasUrl makes a new one
     * for each later photo.
     */
    private String imageName = null;
    private HandleClass handlerClass = null;
    
    /**
     * Tells getView which dialog layout is being built: true for the camera/gallery chooser, false
     * for the image-location prompt. getView resets it after every build.
     */
    private boolean showAddMoreImagesDialog = false;
    private boolean isOrientationChanged;
    /**
     * REQUEST_LOCATION is matched in onRequestPermissionsResult. The camera and gallery codes are
     * passed to GalleryFinal.
     */
    private final int REQUEST_LOCATION = 200, REQUEST_CODE_CAMERA = 1000, REQUEST_CODE_GALLERY = 1001;
    
    /**
     * Set when an added photo carries an embedded location. onResume then shows the prompt, and
     * showDialogForImageLocation clears the flag.
     */
    private boolean mlocationFromImage = false;
    /**
     * First embedded location found among the added photos. Photos are scanned only while this is
     * null, and it is cleared when the last photo is deleted.
     */
    private LatLng latLongFromImage = null;
    
    @Override
    protected void onStart() {
        // Each time the screen becomes visible, the screen name "CreateIssue" is set on the
        // application's tracker.
        super.onStart();
        FixiApplication application = (FixiApplication) getApplication();
        application.getTracker(FixiApplication.TrackerName.APP_TRACKER).setScreenName("CreateIssue");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews looks up views, and
        // initImageLoader must build functionConfig before updateViews, because updatePhotoViews
        // writes functionConfig.maxSize.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);
        // Start with the form's own title and menu. After recreation checkVisibleFragment corrects
        // this if a fragment is still showing.
        FRAG_TAG = ACT_TAG;
        mEnablebackButton = true;
        initializeActionBar(getSupportActionBar());
        handleIntent(getIntent());
        initViews();
        initImageLoader(this);
        setTheme();
        // A restored instance takes its data from the bundle. A fresh start asks for location
        // permission, which starts GPS when granted.
        if (savedInstanceState != null) {
            updateViews(savedInstanceState);
            checkVisibleFragment();
        } else {
            requestForLocationPermission();
        }
    }
    
    /**
     * This method will check which Fragment is displayed.
     */
    private void checkVisibleFragment() {
        // After recreation onCreate resets FRAG_TAG to ACT_TAG, so the tag is worked out again
        // from the fragment actually in the container. The literal "FRAGMENT_SELECT_ISSUE_TYPE"
        // must match the tag used when that fragment is loaded.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        if (fragment != null) {
            if (fragment instanceof FragmentFixiMap) {
                FRAG_TAG = FragmentFixiMap.TAG;
            } else if (fragment instanceof FragmentSelectIssueType) {
                FRAG_TAG = "FRAGMENT_SELECT_ISSUE_TYPE";
            } else if (fragment instanceof FragmentEditIssueAddress) {
                FRAG_TAG = FragmentEditIssueAddress.TAG;
            }
            // The menu is refreshed only when a fragment was found; with none, the ACT_TAG menu
            // from onCreate already applies.
            invalidateOptionsMenu();
        }
    }
    
    /**
     * This method will re-initialize the data when on activityCreated called with non null Bundle object.
     * @param savedInstanceState
     */
    private void updateViews(Bundle savedInstanceState) {
        isOrientationChanged = true;
        // The saved list goes through updatePhotoViews, which takes the restored count off
        // MAX_SIZE again and rereads embedded locations, because latLongFromImage is null in the
        // new instance.
        ArrayList<PhotoInfo> photoInfos = savedInstanceState.getParcelableArrayList(SAVED_INSTACE_OF_SELECTED_PHOTO_LIST);
        updatePhotoViews(photoInfos);
        // The image location prompt was offered when these photos were picked, not again here.
        mlocationFromImage = false;
        // The address entry is always written by onSaveInstanceState, so the model is present.
        // Empty fields in it leave the matching selected* field null.
        getAddressFromSavedInstance((ModelIssueAddress) savedInstanceState.getParcelable(SAVED_INSTACE_OF_ISSUE_ADDR));
        if (!TextUtils.isEmpty(selectedLongAddress)) {
            lblLocation.setText(selectedLongAddress);
        }
        if (!TextUtils.isEmpty(savedInstanceState.getString(SAVED_INSTACE_OF_ISSUE_DESC))) {
            txtDescription.setText(savedInstanceState.getString(SAVED_INSTACE_OF_ISSUE_DESC));
        }
        // Missing when no type was selected before saving. The type, its title, its category id
        // and the municipality are then left unset.
        ModelIssueType modelIssueType = savedInstanceState.getParcelable(SAVED_INSTACE_OF_SELECTED_ISSUE_TYPE);
        if (modelIssueType != null) {
            selectedModelIssueType = modelIssueType;
            issueCategory = ((ModelIssueType) savedInstanceState.getParcelable(SAVED_INSTACE_OF_SELECTED_ISSUE_TYPE)).getTitle();
            spnIssueId = ((ModelIssueType) savedInstanceState.getParcelable(SAVED_INSTACE_OF_SELECTED_ISSUE_TYPE)).getCategoryId();
            issueMunicipalityID = savedInstanceState.getString(SAVED_INSTACE_OF_SELECTED_MUNI_ID);
            ((TextView) findViewById(R.id.lblIssueType)).setText(issueCategory);
        }
        // Button state and issue title are recomputed only after address, description and type are
        // all restored, since both depend on every one of them.
        checkValidationForReportButton();
        changeTextInIssueTitle(selectedLongAddress, selectedShortAddress, issueCategory);
        // GPS resumes only when it was the address source and updates were still wanted. Otherwise
        // a user-chosen address survives recreation without being replaced.
        if (savedInstanceState.getBoolean(SAVED_INSTACE_OF_LOC_FROM) && savedInstanceState.getBoolean(SAVED_INSTACE_OF_KEEP_GETTLING_LOC)) {
            fetchLocation();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Packs the current selected* fields into a new model, which is then stored under the
        // address key.
        setAddressToModel();
        outState.putParcelable(SAVED_INSTACE_OF_ISSUE_ADDR, modelIssueAddress);
        outState.putBoolean(SAVED_INSTACE_OF_LOC_FROM, isLocationFromGPS);
        outState.putBoolean(SAVED_INSTACE_OF_KEEP_GETTLING_LOC, mKeepGettingUpdatedLocation);
        if (selectedModelIssueType != null) {
            outState.putParcelable(SAVED_INSTACE_OF_SELECTED_ISSUE_TYPE, selectedModelIssueType);
            outState.putString(SAVED_INSTACE_OF_SELECTED_MUNI_ID, issueMunicipalityID);
        }
        if (!TextUtils.isEmpty(txtDescription.getText())) {
            outState.putString(SAVED_INSTACE_OF_ISSUE_DESC, txtDescription.getText().toString());
        }
        outState.putParcelableArrayList(SAVED_INSTACE_OF_SELECTED_PHOTO_LIST, mPhotoList);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client when the activity is destroyed. The client does not exist
        // if fetchLocation never ran.
        if (iGPSLocationHelper != null) {
            iGPSLocationHelper.disconnectGoogleApiClient();
        }
    }
    
    /**
     * This method will disconnect the location service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the screen is hidden, but only when the client is connected. The
        // flags are left as they are, so onResume can decide whether to reconnect.
        if (iGPSLocationHelper != null && iGPSLocationHelper.isGoogleAPIClientConnected()) {
            iGPSLocationHelper.disconnectLocationService();
        }
    }
    
    /**
     * This method will reconnect the location service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects only in the one state where GPS is both the source and still wanted. Choosing
        // an address, a type or a description elsewhere clears these flags.
        if (isLocationFromGPS && hasPermissionForLocation && mKeepGettingUpdatedLocation) {
            if (iGPSLocationHelper != null) {
                iGPSLocationHelper.connectLocationService();
            }
        }
        // Photos are added through the gallery and camera callbacks, and the prompt they flag is
        // shown here once this activity is resumed.
        if (mlocationFromImage) {
            showDialogForImageLocation();
        }
    }
    
    /**
     * This overridden method will be called on click of back button.
     */
    @Override
    public void onBackPressed() {
        // The form's menu and title are restored before the fragment is popped, and the button is
        // revalidated because a fragment may have changed the address or type.
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();
        checkValidationForReportButton();
        /*
         * On back press on ReportIssue
         */
        if (mEnablebackButton) {
            // When opened from a share or create action there is no app screen below this one, so
            // the main navigation screen is started instead, once no fragment is left to close.
            if (isFromOtherApp && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                startNavigationActivity();
            } else {
                super.onBackPressed();
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_issue, menu);
        return true;
    }
    
    /**
     * This method will change the visibility of menu items depending upon fragment shown.
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All four items are hidden first and then only the ones for the current FRAG_TAG are
        // shown. For example, the map fragment gets Done and search, and the issue-type fragment
        // gets its single item.
        menu.findItem(R.id.menu_item_select_issue_type).setVisible(false);
        menu.findItem(R.id.done_menu).setVisible(false);
        menu.findItem(R.id.search_place_menu).setVisible(false);
        menu.findItem(R.id.menu_item_edit_issue_addr).setVisible(false);
        // FRAG_TAG is never null here, since onCreate sets it before the menu is first built.
        if (FRAG_TAG.equalsIgnoreCase(ACT_TAG)) {
            setTitleReport();
        } else if (FRAG_TAG.equalsIgnoreCase("FRAGMENT_SELECT_ISSUE_TYPE")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.select_issue_type_default_text));
            menu.findItem(R.id.menu_item_select_issue_type).setVisible(true);
        } else if (FRAG_TAG.equalsIgnoreCase(FragmentFixiMap.TAG)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.txtLocation_hint));
            menu.findItem(R.id.done_menu).setVisible(true);
            menu.findItem(R.id.search_place_menu).setVisible(true);
        } else if (FRAG_TAG.equalsIgnoreCase(FragmentEditIssueAddress.TAG)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_edit_address));
            menu.findItem(R.id.menu_item_edit_issue_addr).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // The action-bar Up button is handled like back: the form's title and tag are restored and
        // onBackPressed closes the top fragment.
        case android.R.id.home:
            if ("FRAGMENT_SELECT_ISSUE_TYPE".equalsIgnoreCase(FRAG_TAG)) {
                setTitleReport();
            } else if (FragmentFixiMap.TAG.equalsIgnoreCase(FRAG_TAG)) {
                setTitleReport();
            }
            FRAG_TAG = ACT_TAG;
            onBackPressed();
            invalidateOptionsMenu();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
    
    /**
     * This method will be called from FragmentSelectIssueType on click of issue type.
     * @param selectedIssueType
     * @param municipalityID
     */
    @Override
    public void setSelectedIssueType(ModelIssueType selectedIssueType, boolean allowAnonymous, String municipalityID) {
        // Fields are assigned before updateGPSLocationSettings, which checks issueCategory. With a
        // type now set it stops GPS updates, so choosing a type fixes the current address.
        selectedModelIssueType = selectedIssueType;
        spnIssueId = selectedIssueType.getCategoryId();
        issueCategory = selectedIssueType.getTitle();
        issueMunicipalityID = municipalityID;
        updateGPSLocationSettings();
        ((TextView) findViewById(R.id.lblIssueType)).setText(issueCategory);
        checkValidationForReportButton();
        changeTextInIssueTitle(selectedLongAddress, selectedShortAddress, issueCategory);
        // With a null name and no flags only the top back-stack entry is popped, which closes the
        // issue-type fragment.
        getSupportFragmentManager().popBackStack(null, 0);
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();
    }
    
    /**
     * This is the callback method from the dialog fragment to init views.
     */
    @Override
    public void getView(int identifier, final View view, final Dialog dialog) {
        
        // Both dialogs built in this activity use identifier 0, so showAddMoreImagesDialog decides
        // the layout. It is true only when the add-photo cell was clicked.
        if (identifier == 0) {
            if (showAddMoreImagesDialog == true) {
                RelativeLayout relCamera = (RelativeLayout) view.findViewById(R.id.viewPictureFromCamera);
                RelativeLayout relGallery = (RelativeLayout) view.findViewById(R.id.viewPictureFromGallery);
                relCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option opens GalleryFinal with the shared functionConfig, so the
                        // picker respects the remaining MAX_SIZE. Results come back to
                        // mOnHandlerResultCallback.
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHandlerResultCallback);
                        dialog.dismiss();
                    }
                });
                relGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHandlerResultCallback);
                        dialog.dismiss();
                    }
                });
            } else {
                Button btnYes = (Button) view.findViewById(R.id.btnYes);
                Button btnNo = (Button) view.findViewById(R.id.btnNo);
                btnYes.setText(getResources().getString(R.string.btnYes_text));
                btnNo.setText(getResources().getString(R.string.btnNo_text));
                ((TextView) view.findViewById(R.id.lblDialogHead)).setText(getResources().getString(R.string.lbl_dialog_image_location_head));
                ((TextView) view.findViewById(R.id.lblDialogText)).setText(getResources().getString(R.string.lbl_dialog_image_location_desc));
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes reverse-geocodes the photo's coordinates in the background. The
                        // result arrives in fetchedAddress, which replaces the current address.
                        AsyncTaskUtil.execute(new AsyncTaskGetAddress(ActivityReportIssue.this, -1, ActivityReportIssue.this), latLongFromImage);
                        dialog.dismiss();
                    }
                });
            }
            
        }
        // Reset after every build, so the next dialog defaults to the image-location prompt unless
        // the add-photo click sets the flag again.
        showAddMoreImagesDialog = false;
    }
    
    /**
     * Left empty; the outcome is handled in onRequestPermissionsResult by request code.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
    
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
    
    /**
     * This method will be called when permission are denied or granted.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For each code the loop stops at the first refusal and shows a toast, so permGrant ends
        // true only when every result was granted. An empty result array, as on a cancelled
        // request, leaves it false. For example, [GRANTED, DENIED] gives a toast and no action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permGrant = false;
        switch (requestCode) {
        case REQUEST_LOCATION:
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permGrant = true;
                } else {
                    permGrant = false;
                }
                if (!permGrant) {
                    ToastUtils.showToast(getResources().getString(R.string.permission_location_denied_message));
                    break;
                }
            }
            if (permGrant) {
                fetchLocation();
            }
            break;
        // Matches the code passed in requestForStoragePermission. The camera opens only when every
        // storage permission was granted.
        case 201: // storage permission requested before opening the camera
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permGrant = true;
                } else {
                    permGrant = false;
                }
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showToast(getResources().getString(R.string.permission_camera_denied_message));
                    break;
                }
            }
            if (permGrant) {
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHandlerResultCallback);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void actionDeleteImage(int position, PhotoInfo dPhoto) {
        
        // A deleted photo frees one slot, which is pushed into functionConfig, and it is
        // unselected in the photo picker screen if that screen is still alive.
        if (dPhoto != null) {
            MAX_SIZE++;
            NUM_IMAGES = mPhotoList.size();
            functionConfig.maxSize = MAX_SIZE;
            PhotoSelectActivity activity = (PhotoSelectActivity) ActivityManager.getActivityManager().getActivity(
                    PhotoSelectActivity.class.getName());
            if (activity != null) {
                activity.deleteSelect(dPhoto.getPhotoId());
            }
            try {
                // Entries are removed through the iterator, because removing from the map while
                // looping over its entries would throw ConcurrentModificationException.
                Iterator<Map.Entry<String, PhotoInfo>> entries = mSelectPhotoMap.entrySet().iterator();
                
                while (entries.hasNext()) {
                    
                    Map.Entry<String, PhotoInfo> entry = entries.next();
                    if (entry.getValue() != null) {
                        if (entry.getValue().getPhotoId() == dPhoto.getPhotoId()) {
                            entries.remove();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // The index arithmetic below reads mPhotoList as already lacking the deleted photo. When
        // none remain, the embedded location is forgotten and the add-picture panel returns in
        // place of the preview.
        if (mPhotoList.size() == 0) {
            latLongFromImage = null;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linIssueImage);
            linearLayout.setVisibility(View.VISIBLE);
            mSelectIndex = 0;
            mIvSourcePhoto.setVisibility(View.GONE);
            mLvPhoto.setVisibility(View.GONE);
        } else {
            // Chooses the photo to preview next. For example, with 3 photos, deleting index 2
            // leaves size 2, which equals position, so index 1 is shown; deleting index 1 keeps
            // index 1, the photo that moved up.
            if (position == 0) { // delete first item
                mSelectIndex = 0;
            } else if (position == mPhotoList.size()) { // delete last item
                mSelectIndex = position - 1;
            } else {
                mSelectIndex = position;
            }
            PhotoInfo photoInfo = mPhotoList.get(mSelectIndex);
            loadImage(photoInfo);
        }
        
    }
    
    /**
     * This method will be called when user has selected address from FramgentFixiMap Here callback is received depending upon single tap,double tap and on click of done button.
     */
    @Override
    public void getAddressLocation(String longAddress, String shortAddress, String pinCode, String city, String state, String country, double latitude, double longitude,
            String countryCode) {
        
        // Result from the map fragment. It replaces the whole address, clears the type because
        // types are chosen for a location, and marks GPS as no longer the source so onResume and a
        // restore will not overwrite the pick.
        selectedLongAddress = longAddress;
        selectedShortAddress = shortAddress;
        selectedLatitude = latitude;
        selectedLongitude = longitude;
        selectedPinCode = pinCode;
        selectedCity = city;
        selectedCountry = country;
        selectedState = state;
        selectedCountryCode = countryCode;
        lblLocation.setText(longAddress);
        resetIssueTypeToNull();
        isLocationFromGPS = false;
        mKeepGettingUpdatedLocation = false;
        checkValidationForReportButton();
        // Closes the map fragment, the top back-stack entry, and returns the menu to the form.
        getSupportFragmentManager().popBackStack(null, 0);
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();
    }
    
    /**
     * This is callback from IGPSLocation helper when request for permission is granted and updated location is received by the location service.
     */
    @Override
    public void locationDetails(String longAddress, String shortAddress, String pinCode, String city, String state, String country, double latitude, double longitude,
            float accuracy, String countryCode) {
        // An update whose long address matches the current one, ignoring case, is ignored. Without
        // this, every fix would clear the chosen type and show the toast again. A null current
        // address compares as "", so the first non-empty update always applies.
        String strCompare = "";
        if (!TextUtils.isEmpty(selectedLongAddress)) {
            strCompare = selectedLongAddress;
        }
        if (!strCompare.equalsIgnoreCase(longAddress)) {
            selectedLongAddress = longAddress;
            selectedShortAddress = shortAddress;
            selectedPinCode = pinCode;
            selectedCity = city;
            selectedCountry = country;
            selectedLatitude = latitude;
            selectedLongitude = longitude;
            selectedState = state;
            selectedCountryCode = countryCode;
            isLocationFromGPS = true;
            lblLocation.setText(selectedLongAddress);
            resetIssueTypeToNull();
            Toast.makeText(this, getResources().getString(R.string.location_updated_message), Toast.LENGTH_SHORT).show();
            checkValidationForReportButton();
        }
    }
    
    /**
     * This method will request for storage permission.
     */
    private void requestForStoragePermission() {
        // Camera capture needs both storage permissions. When they are missing, a rationale
        // request with code 201 is made, and onRequestPermissionsResult opens the camera once they
        // are granted.
        String[] storagePermissionsRequired = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(this, storagePermissionsRequired)) {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHandlerResultCallback);
        } else {
            EasyPermissions.requestPermissions(this, this, R.string.permission_storage_rationale_title, R.string.permission_tips_camera, R.drawable.user,
                    201, storagePermissionsRequired);
        }
        
    }
    
    /**
     * This method will set issue type to null and issue category to null and id to -1.
     */
    private void resetIssueTypeToNull() {
        ((TextView) findViewById(R.id.lblIssueType)).setText("");
        // Called whenever the location changes. It does not revalidate; each caller runs
        // checkValidationForReportButton afterwards.
        selectedModelIssueType = null;
        issueCategory = null;
        spnIssueId = -1;
        issueMunicipalityID = null;
    }
    
    /**
     * This method will check whether location of issue is selected or not.
     * @return true if location is not empty else false.
     */
    private boolean isLocationFetched() {
        // Uses the label text rather than the fields, so any address shown counts, including the
        // no-address placeholder string.
        return !TextUtils.isEmpty(lblLocation.getText());
    }
    
    /**
     * This method is will be responsible to initialised Location service(updated Location)
     */
    private void fetchLocation() {
        // The flags are set before connecting so the lifecycle methods treat GPS as the active
        // source. Location results come back through locationDetails.
        isLocationFromGPS = true;
        mKeepGettingUpdatedLocation = true;
        hasPermissionForLocation = true;
        iGPSLocationHelper = LocationSettingsHelper.getLocationClient(this, this, this);
        iGPSLocationHelper.connectLocationService();
    }
    
    /**
     * This method will init the views and set callback from widgets.
     */
    private void initViews() {
        buttonReportIssue = (Button) findViewById(R.id.btnReport);
        relIssueType = (RelativeLayout) findViewById(R.id.relIssueType);
        lblLocation = (TextView) findViewById(R.id.lblLocation);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        viewGallery = (RelativeLayout) findViewById(R.id.view_gallery);
        viewCamera = (RelativeLayout) findViewById(R.id.view_camera);
        
        mLvPhoto = (HorizontalListView) findViewById(R.id.lv_photos);
        viewGallery = (RelativeLayout) findViewById(R.id.view_gallery);
        viewCamera = (RelativeLayout) findViewById(R.id.view_camera);
        mTvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
        mIvSourcePhoto = (PhotoView) findViewById(R.id.iv_source_photo);
        mDefaultDrawable = getResources().getDrawable(R.drawable.ic_gf_default_photo);
        // The activity itself receives delete events from the photo adapter.
        iActionDeleteImageFromList = this;
        mAuthService = ((FixiApplication) getApplication()).getAuthService();
        handlerClass = new HandleClass();
        mPhotoList = new ArrayList<PhotoInfo>();
        // The adapter is given the current list. updatePhotoViews later replaces the adapter each
        // time photos are added.
        mPhotoViewListAdapter = new PhotoViewListAdapter(this, mPhotoList, onListAddMoreImagesClick, iActionDeleteImageFromList);
        mLvPhoto.setAdapter(mPhotoViewListAdapter);
        mLvPhoto.setOnItemClickListener(onItemClickListener);
        
        viewGallery.setOnClickListener(onClickListener);
        viewCamera.setOnClickListener(onClickListener);
        relIssueType.setOnClickListener(onClickListener);
        buttonReportIssue.setOnClickListener(onClickListener);
        
        txtDescription.addTextChangedListener(onTextWatcher);
        viewCamera.setOnClickListener(onClickListener);
        viewGallery.setOnClickListener(onClickListener);
        lblLocation.setOnClickListener(onClickListener);
        lblLocation.setOnLongClickListener(onLongClickListener);
        mPhotoList = new ArrayList<PhotoInfo>();
        ButterKnife.bind(this);
        handlerClass = new HandleClass();
        mAuthService = ((FixiApplication) getApplication()).getAuthService();
        // Every setText on the location label, from any address source, revalidates the button and
        // rebuilds the issue title, so callers only have to set the label.
        lblLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                checkValidationForReportButton();
                changeTextInIssueTitle(selectedLongAddress, selectedShortAddress, issueCategory);
                
            }
        });
        
    }
    
    /**
     * The method will be used to generate Issue title.
     * @param longAddress
     * @param shortAddress
     * @param issueCategory
     */
    private void changeTextInIssueTitle(String longAddress, String shortAddress, String issueCategory) {
        // The short address is preferred. For example, short "Main St" and long "12 Main St, Town"
        // give the category, the issue_description_text_2 string and "Main St", joined by single
        // spaces.
        String address = TextUtils.isEmpty(shortAddress) ? longAddress : shortAddress;
        issueTitle = issueCategory + " " + getResources().getText(R.string.issue_description_text_2) + " " + address;
    }
    
    private void setTheme() {
        // The preview gets the gallery theme's background texture only when the theme provides
        // one.
        if (GalleryFinal.getGalleryTheme().getEditPhotoBgTexture() != null) {
            mIvSourcePhoto.setBackgroundDrawable(GalleryFinal.getGalleryTheme().getEditPhotoBgTexture());
        }
    }
    
    private void initImageLoader(Context context) {
        // Sets up the shared Universal Image Loader: one cached size per image in memory, MD5 disk
        // file names, a 50 MiB disk cache, newest requests first and a lowered thread priority.
        ImageLoaderConfiguration.Builder config;
        ThemeConfig themeConfig = ThemeConfig.FIXI_LIGHT_CYAN;
        config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        
        ImageLoader imageLoader = new UILImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);
        
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
        
        // In onCreate MAX_SIZE still holds its starting 4, so the configuration branch runs and
        // functionConfig is built.
        if (MAX_SIZE == 0) {
            Toast.makeText(getApplicationContext(), "MaxSize", Toast.LENGTH_SHORT).show();
        } else {
            functionConfigBuilder.setMutiSelectMaxSize(MAX_SIZE);
            // setEnableEdit is called twice and the later false wins, so photos are picked without
            // editing while camera and rotation stay enabled.
            functionConfigBuilder.setEnableEdit(true);
            functionConfigBuilder.setEnableCamera(true);
            functionConfigBuilder.setEnableRotate(true);
            functionConfigBuilder.setRotateReplaceSource(true);
            functionConfigBuilder.setEnableEdit(false);
            functionConfigBuilder.setSelected(mPhotoList);
            functionConfig = functionConfigBuilder.build();
            CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, themeConfig).setDebug(false).setFunctionConfig(functionConfig)
                    .setPauseOnScrollListener(pauseOnScrollListener).setNoAnimcation(false).build();
            
            // GalleryFinal keeps this configuration, and loadImage later reads its image loader
            // back through getCoreConfig.
            GalleryFinal.init(coreConfig);
        }
        
    }
    
    /**
     * Helper function
     * @param photo
     */
    private void loadImage(PhotoInfo photo) {
        // Shows the preview and photo strip and hides the empty text. A null photo passes an empty
        // path. The image is requested at up to 720 by 1280.
        mTvEmptyView.setVisibility(View.GONE);
        mIvSourcePhoto.setVisibility(View.VISIBLE);
        mLvPhoto.setVisibility(View.VISIBLE);
        String path = "";
        if (photo != null) {
            path = photo.getPhotoPath();
        }
        GalleryFinal.getCoreConfig().getImageLoader().displayImage(this, path, mIvSourcePhoto, mDefaultDrawable, 720, 1280);
    }
    
    /**
     * This method will send report issue mesage to handler class.
     */
    private void sendReport() {
        // The report is not sent directly. The SHOW_UPLOAD_DIALOG message starts the HandleClass
        // chain, so every step runs on the handler's thread.
        if (NetworkHelper.isOnline(this)) {
            handlerClass.sendEmptyMessage(handlerClass.SHOW_UPLOAD_DIALOG);
        } else {
            NetworkHelper.noNetworkToast(this);
        }
        
    }
    
    /**
     * This method is used to manage back button behaviour while issue reporting in process.
     * @param enable
     */
    private void enableBackButton(boolean enable) {
        mEnablebackButton = enable;
    }
    
    /**
     * This method will enable/disable button on change of text of description,location and issue type.
     */
    private void checkValidationForReportButton() {
        // Enabled only when all of these hold: an address that is neither empty nor the no-address
        // placeholder, a chosen type, and a non-empty description. For example, an address and a
        // type with an empty description keeps the button disabled.
        String strNoAddress = getResources().getString(R.string.no_address_found);
        if (TextUtils.isEmpty(selectedLongAddress) || strNoAddress.equalsIgnoreCase(selectedLongAddress) || TextUtils.isEmpty(issueCategory)
                || TextUtils.isEmpty(txtDescription.getText().toString())) {
            buttonReportIssue.setEnabled(false);
        } else {
            buttonReportIssue.setEnabled(true);
        }
    }
    
    /**
     * This method will handle the incoming intent by its action.
     * @param inComingIntent
     */
    private void handleIntent(Intent inComingIntent) {
        String action = inComingIntent.getAction();
        // ACTION_SEND is compared exactly and the create-issue action ignoring case. Either one
        // marks the launch as coming from outside, and a shared stream URI is passed to
        // handleSharedImage.
        if (!TextUtils.isEmpty(action) && (Intent.ACTION_SEND.equals(action) || Commons.IntentFilters.ACTION_CREATE_ISSUE.equalsIgnoreCase(action))) {
            isFromOtherApp = true;
            Uri imageUri = inComingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                handleSharedImage(imageUri);
            }
        }
    }
    
    private void handleSharedImage(Uri imageUri) {
    }
    
    /**
     * This method will set address from all location parameters from location helper class to ModelIssueAddress.
     */
    private void setAddressToModel() {
        // A new model is built on every call. Empty fields are skipped and keep the model's
        // defaults, while the coordinates are always copied, including 0.0 before any location.
        modelIssueAddress = new ModelIssueAddress();
        if (!TextUtils.isEmpty(selectedLongAddress)) {
            modelIssueAddress.setLongAddress(selectedLongAddress);
        }
        if (!TextUtils.isEmpty(selectedShortAddress)) {
            modelIssueAddress.setShortAddress(selectedShortAddress);
        }
        if (!TextUtils.isEmpty(selectedPinCode)) {
            modelIssueAddress.setPinCode(selectedPinCode);
        }
        if (!TextUtils.isEmpty(selectedCity)) {
            modelIssueAddress.setCity(selectedCity);
        }
        if (!TextUtils.isEmpty(selectedState)) {
            modelIssueAddress.setState(selectedState);
        }
        if (!TextUtils.isEmpty(selectedCountry)) {
            modelIssueAddress.setCountry(selectedCountry);
        }
        if (!TextUtils.isEmpty(selectedCountryCode)) {
            modelIssueAddress.setCountryCode(selectedCountryCode);
        }
        modelIssueAddress.setLat(selectedLatitude);
        modelIssueAddress.setLon(selectedLongitude);
    }
    
    /**
     * This method will be used to get address from model on configuration change.
     * @param modelIssueAddress
     */
    private void getAddressFromSavedInstance(ModelIssueAddress modelIssueAddress) {
        // The reverse of setAddressToModel. Empty model fields leave the current selected* values
        // untouched, and the coordinates are always taken.
        if (!TextUtils.isEmpty(modelIssueAddress.getLongAddress())) {
            selectedLongAddress = modelIssueAddress.getLongAddress();
        }
        if (!TextUtils.isEmpty(modelIssueAddress.getShortAddress())) {
            selectedShortAddress = modelIssueAddress.getShortAddress();
        }
        if (!TextUtils.isEmpty(modelIssueAddress.getPinCode())) {
            selectedPinCode = modelIssueAddress.getPinCode();
        }
        if (!TextUtils.isEmpty(modelIssueAddress.getCity())) {
            selectedCity = modelIssueAddress.getCity();
        }
        if (!TextUtils.isEmpty(modelIssueAddress.getState())) {
            selectedState = modelIssueAddress.getState();
        }
        if (!TextUtils.isEmpty(modelIssueAddress.getCountry())) {
            selectedCountry = modelIssueAddress.getCountry();
        }
        if (!TextUtils.isEmpty(modelIssueAddress.getCountryCode())) {
            selectedCountryCode = modelIssueAddress.getCountryCode();
        }
        selectedLatitude = modelIssueAddress.getLat();
        selectedLongitude = modelIssueAddress.getLon();
    }
    
    /**
     * This method will be called when images are captured from camera or selected from gallery.
     * @param resultList
     */
    private void updatePhotoViews(List<PhotoInfo> resultList) {
        // Runs both for new picks and for the saved list on restore, so the maps and list are
        // created if missing.
        if (mSelectPhotoMap == null) {
            mSelectPhotoMap = new HashMap<String, PhotoInfo>();
        }
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<PhotoInfo>();
        }
        // Every added photo uses up a slot. For example, MAX_SIZE 4 with 3 results becomes 1, and
        // the picker then allows only 1 more.
        MAX_SIZE = MAX_SIZE - resultList.size();
        functionConfig.maxSize = MAX_SIZE;
        for (PhotoInfo photoInfo : resultList) {
            mSelectPhotoMap.put(photoInfo.getPhotoPath(), photoInfo);
            // Embedded coordinates are read only until the first photo that has them. Later photos
            // never replace that location, and finding one schedules the prompt shown from
            // onResume.
            if (latLongFromImage == null) {
                File ImageFile = CropUtil.getFromMediaUri(this, getContentResolver(), Uri.fromFile(new File(photoInfo.getPhotoPath())));
                latLongFromImage = CropUtil.getExifLocation(ImageFile);
                if (latLongFromImage != null) {
                    mlocationFromImage = true;
                }
            }
        }
        /**
         * This is to set the selected image.
         */
        if (resultList.size() != 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linIssueImage);
            linearLayout.setVisibility(View.GONE);
            mIvSourcePhoto.setVisibility(View.VISIBLE);
            mPhotoList.addAll(resultList);
            NUM_IMAGES = mPhotoList.size();
        }
        mPhotoTempMap = new HashMap<Integer, PhotoTempModel>();
        for (PhotoInfo info : mPhotoList) {
            mPhotoTempMap.put(info.getPhotoId(), new PhotoTempModel(info.getPhotoPath()));
        }
        // A new adapter over the whole list is set on each update, and the preview returns to the
        // first photo whenever any exist.
        mPhotoViewListAdapter = new PhotoViewListAdapter(this, mPhotoList, onListAddMoreImagesClick, iActionDeleteImageFromList);
        mLvPhoto.setAdapter(mPhotoViewListAdapter);
        mPhotoViewListAdapter.notifyDataSetChanged();
        if (mPhotoList.size() > 0) {
            loadImage(mPhotoList.get(0));
        }
    }
    
    /**
     * This method will create issue by webapi createIssue method.
     */
    private void createIssue() {
        // With photos, a fresh name is sent with the issue and is also used for the first upload.
        // With none, an empty name is sent and the image steps are skipped.
        if (mPhotoList.size() != 0) {
            imageName = UUID.randomUUID().toString();
        } else {
            imageName = "";
        }
        mAuthService.createIssue(issueTitle, spnIssueId, selectedLatitude, selectedLongitude, selectedLongAddress, selectedPinCode, selectedCity, selectedState,
                selectedCountry, imageName, txtDescription.getText().toString().trim(), issueMunicipalityID, new TableJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(jsonObject, null, serviceFilterResponse, e);
                        // Only a valid response with a non-null JSON body counts as created. Every
                        // other outcome becomes ERROR_WHILE_REPORTING, and results go back through
                        // the handler rather than touching views here.
                        if (AzureApiResponseHelper.isResponseValid(ActivityReportIssue.this, serviceFilterResponse, e)) {
                            if (jsonObject != null && !jsonObject.isJsonNull()) {
                                modelIssueReported = new ModelFixiIssue();
                                // The parsed issue replaces the empty one just created; its id is
                                // needed for linking the later photos.
                                modelIssueReported = IssueHelpers.getSingleTon().jsonToIssueObject(jsonObject);
                                handlerClass.sendEmptyMessage(handlerClass.ISSUE_UPLOADED);
                                PreferenceHelper.putBoolean("PREFERENCE_DO_REFRESH", true);
                            } else {
                                handlerClass.sendEmptyMessage(handlerClass.ERROR_WHILE_REPORTING);
                            }
                            
                        } else {
                            handlerClass.sendEmptyMessage(handlerClass.ERROR_WHILE_REPORTING);
                        }
                    }
                });
        
    }
    
    /**
     * set the title
     */
    private void setTitleReport() {
        // Sets the form's own title, used whenever the form is in front again.
        getSupportActionBar().setTitle(R.string.title_report_issue);
    }
    
    /**
     * This method will start the navigation drawer activity and close this one.
     */
    private void startNavigationActivity() {
        // Clears the task so the navigation screen is the only one left, then closes this
        // activity.
        loadActivity(this, NavigationDrawerActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
        finish();
    }
    
    /**
     * This method will start next activity depending upon resultCode.
     * @param resultCode
     */
    private void skipToNextActivity(int resultCode) {
        // Launches from other apps have no caller to return to. Otherwise resultCode goes back
        // with dataLogin as the result data.
        if (isFromOtherApp) {
            startNavigationActivity();
        } else {
            setResult(resultCode, dataLogin);
            finish();
        }
    }
    
    /**
     * This method will fetch sasUrl from web service access method for accessing image file.
     */
    private void getSasUrl() {
        // The first photo keeps the name already sent in createIssue; each later photo gets a new
        // random name before requesting its upload URL.
        if (UPLOAD_COUNT != 0) {
            imageName = UUID.randomUUID().toString();
        }
        mAuthService.sasUrl(imageName, "issue", new ApiJsonOperationCallback() {
            @Override
            public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                // On failure the thumbnail is dropped, so SAS_URL_RECEIVED, sent on every outcome,
                // skips this photo and the chain continues.
                if (AzureApiResponseHelper.isResponseValid(ActivityReportIssue.this, serviceFilterResponse, e)) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    sasUrl = jsonObject.get("sasUrl").getAsString();
                } else {
                    bitmap = null;
                }
                handlerClass.sendEmptyMessage(handlerClass.SAS_URL_RECEIVED);
            }
        });
    }
    
    /**
     * This method will call upodate issue image table web service method.
     */
    private void callWebServiceUpdateIssueImageTable() {
        // Links the current imageName to the created issue, using the user id stored in
        // preferences. A success continues through ISSUE_IMAGE_UPDATED.
        String userID = String.valueOf(PreferenceHelper.getInteger("PREFERECE_USER_ID"));
        mAuthService.updateIssueImage(userID, modelIssueReported.getIssueId(), imageName, "issueImage", new TableJsonOperationCallback() {
            @Override
            public void onCompleted(JsonObject jsonObject, Exception e, ServiceFilterResponse serviceFilterResponse) {
                if (AzureApiResponseHelper.isResponseValid(ActivityReportIssue.this, serviceFilterResponse, e)) {
                    handlerClass.sendEmptyMessage(handlerClass.ISSUE_IMAGE_UPDATED);
                } else {
                    // A failed link stops the chain with the same message as a failed report.
                    bitmap = null;
                    handlerClass.sendEmptyMessage(handlerClass.ERROR_WHILE_UPLOADING);
                }
            }
        });
    }
    
    /**
     * This method will be called to upload next image for same issue id.
     */
    private void uploadNextImage() {
        // The count goes up first and is then compared. With NUM_IMAGES 3, finishing photo 0 gives
        // 1 < 3, so the next upload starts; finishing photo 2 gives 3 == 3, so the chain
        // completes.
        UPLOAD_COUNT++;
        if (UPLOAD_COUNT < NUM_IMAGES) {
            handlerClass.sendEmptyMessage(handlerClass.UPLOAD_IMAGE);
        } else if (UPLOAD_COUNT == NUM_IMAGES) {
            handlerClass.sendEmptyMessage(handlerClass.IMAGE_UPLOAD_COMPLETED);
        }
    }
    
    /**
     * This method will request for location permission.
     */
    private void requestForLocationPermission() {
        // Both flags are cleared first, so nothing resumes GPS until permission exists. With
        // permission already held, fetchLocation runs at once; otherwise the answer arrives under
        // REQUEST_LOCATION.
        mKeepGettingUpdatedLocation = false;
        isLocationFromGPS = false;
        String[] locationPermissionsRequired = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        if (EasyPermissions.hasPermissions(this, locationPermissionsRequired)) {
            fetchLocation();
        } else {
            EasyPermissions.requestPermissions(this, this, R.string.permission_location_rationale_title, R.string.permission_tips_location,
                    R.drawable.ic_menu_item_home_location, REQUEST_LOCATION, locationPermissionsRequired);
        }
        
    }
    
    /**
     * This metod will show dailog which informs user location is not from GPS but from image location.
     */
    private void showDialogForImageLocation() {
        // Built while showAddMoreImagesDialog is false, so getView fills in the yes/no
        // image-location prompt. It cannot be cancelled, so one of the buttons must be pressed.
        new IMCDialog.Builder(R.layout.view_dialog_gpsdisconnected, ActivityReportIssue.this, 0).setDialogTitleBar(false).setIsCancelable(false)
                .build(getSupportFragmentManager(), "");
        // Cleared so onResume does not show the prompt again.
        mlocationFromImage = false;
    }
    
    /**
     * This method will keep fetching GPS location only while the description and issue type are still empty.
     */
    private void updateGPSLocationSettings() {
        // GPS keeps running only while it is the source and both description and type are empty.
        // For example, typing the first character disconnects it, and clearing the text while no
        // type is chosen reconnects it.
        if (isLocationFromGPS && TextUtils.isEmpty(txtDescription.getText().toString()) && TextUtils.isEmpty(issueCategory)) {
            mKeepGettingUpdatedLocation = true;
            iGPSLocationHelper.connectLocationService();
        } else {
            if (iGPSLocationHelper != null) {
                iGPSLocationHelper.disconnectLocationService();
            }
            mKeepGettingUpdatedLocation = false;
        }
    }
    
    @Override
    public void setUpdatedIssueAddress(String shortAddress, String longAddress, String addressZip, String addressCity, String addresssState) {
        // The edit fragment is closed first, and GPS is stopped and no longer the source, so the
        // edited address is not overwritten by the next location update.
        getSupportFragmentManager().popBackStack(null, 0);
        isLocationFromGPS = false;
        mKeepGettingUpdatedLocation = false;
        if (iGPSLocationHelper != null && iGPSLocationHelper.isGoogleAPIClientConnected()) {
            iGPSLocationHelper.disconnectLocationService();
        }
        FRAG_TAG = ACT_TAG;
        invalidateOptionsMenu();
        // Only the fields the edit fragment supplies are replaced; country, country code and
        // coordinates keep their values. Setting the label triggers its watcher, which revalidates
        // the button and rebuilds the title.
        selectedLongAddress = longAddress;
        selectedShortAddress = shortAddress;
        selectedPinCode = addressZip;
        selectedCity = addressCity;
        selectedState = addresssState;
        lblLocation.setText(selectedLongAddress);
    }
    
    /**
     * This is callback from GetAddress Async task.
     */
    @Override
    public void fetchedAddress(LatLng location, String longAddress, String shortAddress, String pinCode, String city, String state, String country, float accuracy,
            String countryCode) {
        // Result of the photo-location lookup. As with a map pick, the whole address is replaced,
        // the type is cleared and GPS stops being the source, so a later GPS update will not undo
        // it.
        selectedLongAddress = longAddress;
        selectedShortAddress = shortAddress;
        selectedLatitude = location.latitude;
        selectedLongitude = location.longitude;
        selectedPinCode = pinCode;
        selectedCity = city;
        selectedCountry = country;
        selectedState = state;
        selectedCountryCode = countryCode;
        lblLocation.setText(longAddress);
        ToastUtils.showToast(getResources().getString(R.string.location_updated_message));
        resetIssueTypeToNull();
        isLocationFromGPS = false;
        mKeepGettingUpdatedLocation = false;
        checkValidationForReportButton();
        invalidateOptionsMenu();
        
    }
    
    /**
     * This method will be called when response on reporting issue is received from azure.
     */
    private void finishAndGetBackToList() {
        // The progress HUD is stopped in every case. A live activity shows a non-cancelable dialog
        // with the new issue's id, whose OK restores back and rotation and then leaves.
        stopProgressBarHUD(this);
        if (!isFinishing()) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            StringBuffer msg = new StringBuffer();
            msg.append(getResources().getString(R.string.issue_reported));
            if (modelIssueReported != null) {
                msg.append(" Issue id: ").append(modelIssueReported.getIssueId());
            }
            builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.btnPinOk_text), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    enableBackButton(true);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // Leaves through skipToNextActivity, which decides between the navigation
                    // screen and returning this result code to the caller.
                    skipToNextActivity(13);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            ToastUtils.showToast(getResources().getString(R.string.issue_reported));
        }
    }
    
    /**
     * Holds the photo, delete icon and add-photo views of one photo row, looked up once per row
     * view.
     */
    public class ViewHolder extends ViewHolderAdapter.ViewHolder {
        GFImageView mIvPhoto;
        ImageView mIvDelete;
        RelativeLayout view_add_photo;
        
        public ViewHolder(View view) {
            super(view);
            mIvPhoto = (GFImageView) view.findViewById(R.id.iv_photo);
            mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
            view_add_photo = (RelativeLayout) view.findViewById(R.id.view_add_photo);
        }
    }
    
    private View.OnClickListener onListAddMoreImagesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the add-photo cell opens the chooser. The flag is set before building, so
            // getView fills in the camera and gallery options.
            if (v.getId() == R.id.view_add_photo) {
                showAddMoreImagesDialog = true;
                new IMCDialog.Builder(R.layout.view_select_image_custom_list_item, ActivityReportIssue.this, 0).setDialogTitleBar(true).setIsCancelable(true)
                        .setDialogTitle(getResources().getString(R.string.title_activity_add_picture)).build(getSupportFragmentManager(), "");
                
            }
        }
    };
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shows the tapped photo in the large preview and remembers its index.
            mSelectIndex = position;
            PhotoInfo photoInfo = mPhotoList.get(position);
            loadImage(photoInfo);
        }
    };
    
    /**
     * Drives the reporting steps: creating the issue, uploading its images and updating the issue with them.
     */
    private class HandleClass extends Handler {
        final int UPLOAD_IMAGE = 0;
        final int IMAGE_UPLOAD_FAILURE = 1;
        final int SAS_URL_RECEIVED = 2;
        final int ISSUE_IMAGE_UPDATED = 3;
        final int SHOW_UPLOAD_DIALOG = 4;
        final int ISSUE_UPLOADED = 5;
        final int IMAGE_UPLOAD_COMPLETED = 6;
        final int ERROR_WHILE_UPLOADING = 7;
        final int ERROR_WHILE_REPORTING = 8;
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Loads a thumbnail of the photo at UPLOAD_COUNT. When none can be made, or reading
            // fails, that photo is skipped and the count still advances, so the chain always
            // reaches completion.
            case UPLOAD_IMAGE: {
                try {
                    bitmap = null;
                    bitmap = HelperBitmap.getThumbnail(new File(mPhotoList.get(UPLOAD_COUNT).getPhotoPath()));
                    if (bitmap != null) {
                        getSasUrl();
                    } else {
                        bitmap = null;
                        uploadNextImage();
                    }
                } catch (IOException e) {
                    bitmap = null;
                    uploadNextImage();
                    e.printStackTrace();
                }
                break;
            }
            case IMAGE_UPLOAD_FAILURE: {
                finishAndGetBackToList();
                break;
            }
            case SAS_URL_RECEIVED: {
                // A null thumbnail at this point means either no thumbnail or a failed URL
                // request, and in both cases the chain moves on.
                if (bitmap != null) {
                    AsyncImageUpload asyncImageUpload = new AsyncImageUpload(sasUrl, bitmap, new AsyncImageUpload.ICallBackUploadTask() {
                        @Override
                        public void callBackUploadTask(boolean isSuccess) {
                            if (UPLOAD_COUNT == 0 || !isSuccess) {
                                // Image 0 uses the name that createIssue already sent with the
                                // issue, so it needs no issue image table update; every later
                                // image that was uploaded is linked to the issue through
                                // callWebServiceUpdateIssueImageTable.
                                uploadNextImage();
                            } else {
                                callWebServiceUpdateIssueImageTable();
                            }
                        }
                    });
                    // The upload runs in the background, and its result arrives in
                    // callBackUploadTask above.
                    asyncImageUpload.execute();
                } else {
                    uploadNextImage();
                }
                break;
            }
            case ISSUE_IMAGE_UPDATED: {
                uploadNextImage();
                break;
            }
            // Back is disabled and rotation is locked so the activity is not recreated part-way
            // through the chain. The HUD is shown, then the issue is created.
            case SHOW_UPLOAD_DIALOG: {
                enableBackButton(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                startProgressbarHUD(ActivityReportIssue.this, "", true);
                createIssue();
                break;
            }
            case ISSUE_UPLOADED: {
                // With photos, the upload loop starts at the current UPLOAD_COUNT; without them,
                // the result dialog is shown at once.
                if (mPhotoList.size() != 0) {
                    handlerClass.sendEmptyMessage(handlerClass.UPLOAD_IMAGE);
                } else {
                    finishAndGetBackToList();
                }
                break;
            }
            case IMAGE_UPLOAD_COMPLETED: {
                finishAndGetBackToList();
                break;
            }
            case ERROR_WHILE_UPLOADING:
            case ERROR_WHILE_REPORTING: {
                // Back is enabled again so the user can leave after a failed report, and the
                // orientation lock set in SHOW_UPLOAD_DIALOG is undone.
                enableBackButton(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                stopProgressBarHUD(ActivityReportIssue.this);
                CroutonUtils.showCroutonMessage(ActivityReportIssue.this, getResources().getString(R.string.crouton_server_not_responding),
                        1);
                break;
            }
            }
        }
    }
    
    private TextWatcher onTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change to the description first decides whether GPS keeps running, then
            // re-checks whether the report can be sent.
            updateGPSLocationSettings();
            checkValidationForReportButton();
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            // Sending needs a connection. Without one, only the no-network toast is shown.
            case R.id.btnReport:
                if (NetworkHelper.isOnline(ActivityReportIssue.this)) {
                    sendReport();
                } else {
                    NetworkHelper.noNetworkToast(ActivityReportIssue.this);
                }
                break;
            case R.id.view_gallery:
                // Opens the multi-select gallery with the shared configuration, so at most
                // MAX_SIZE more photos can be picked.
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHandlerResultCallback);
                break;
            case R.id.view_camera:
                // The camera opens only after the storage permission check.
                requestForStoragePermission();
                break;
            case R.id.lblLocation:
                if (NetworkHelper.isOnline(ActivityReportIssue.this)) {
                    // FRAG_TAG is switched before the menu refresh so the map's Done and search
                    // items appear. The map opens at the current coordinates and is added to the
                    // back stack, so back closes it.
                    FRAG_TAG = FragmentFixiMap.TAG;
                    invalidateOptionsMenu();
                    loadFragment(FragmentFixiMap.newInstance(selectedLatitude, selectedLongitude, FragmentFixiMap.CALLED_FROM_CREATE_ISSUE), R.id.frameContainer,
                            FragmentFixiMap.TAG, true);
                } else {
                    NetworkHelper.noNetworkToast(ActivityReportIssue.this);
                }
                break;
            case R.id.relIssueType: {
                String strNoAddress = getResources().getString(R.string.no_address_found);
                // An issue type can be chosen only once a real address exists, since the picker is
                // opened with the current location, city and country.
                if (TextUtils.isEmpty(selectedLongAddress) || strNoAddress.equalsIgnoreCase(selectedLongAddress)) {
                    CroutonUtils.showCroutonMessage(ActivityReportIssue.this, getResources().getString(R.string.error_select_location), 0);
                } else {
                    FRAG_TAG = "FRAGMENT_SELECT_ISSUE_TYPE";
                    invalidateOptionsMenu();
                    loadFragment(FragmentSelectIssueType.newInstance(selectedLatitude, selectedLongitude, selectedCity, selectedCountry, selectedCountryCode,
                            selectedModelIssueType), R.id.frameContainer, "FRAGMENT_SELECT_ISSUE_TYPE", true);
                    break;
                    
                }
            }
            break;
            }
        }
    };
    
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Editing needs an existing address. Returning true consumes the long press, so the
            // label's click listener does not open the map as well.
            String strNoAddress = getResources().getString(R.string.no_address_found);
            if (TextUtils.isEmpty(selectedLongAddress) || strNoAddress.equalsIgnoreCase(selectedLongAddress)) {
                ToastUtils.showToast(getResources().getString(R.string.toast_select_Location));
            } else {
                FRAG_TAG = FragmentEditIssueAddress.TAG;
                invalidateOptionsMenu();
                // The edit fragment is seeded with the current address parts. Its result arrives
                // in setUpdatedIssueAddress.
                loadFragment(FragmentEditIssueAddress.newInstance(selectedLongAddress, selectedShortAddress, selectedPinCode, selectedCity, selectedState),
                        R.id.frameContainer, FragmentEditIssueAddress.TAG, true);
            }
            return true;
        }
    };
    
    private GalleryFinal.OnHandlerResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHandlerResultCallback() {
        @Override
        public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Camera and gallery picks both end in updatePhotoViews, whatever the request code.
            updatePhotoViews(resultList);
        }
        
        @Override
        public void onHandlerFailure(int requestCode, String errorMsg) {
            // Failures show the picker's own message and leave the photo list unchanged.
            Toast.makeText(ActivityReportIssue.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
