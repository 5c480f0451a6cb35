/*
 * Shows one issue to a handler and lets them act on it. The issue model comes either from a
 * notification's JSON string or from a parcelable extra, and a ISSUE_DETAILS_RECEIVED message is
 * then posted to HandleClass, which fills the labels, owner card, address, description and image
 * slider. Picking, marking as handled, dropping, adding images and commenting start web calls or
 * child activities. Their outcomes change modelFixiIssue, post further handler messages and set
 * result codes for the calling list. The owner JSON and the image list are kept across recreation
 * through the saved instance state, so those web calls are skipped when the cached data exists.
 */
package com.talvotra.fixi_handler.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotra.fixi_handler.Animations.DescriptionAnimation;
import com.talvotra.fixi_handler.Indicators.PagerIndicator;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.SliderTypes.BaseSliderView;
import com.talvotra.fixi_handler.SliderTypes.TextSliderView;
import com.talvotra.fixi_handler.Tricks.ViewPagerEx;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.customviews.IMCDialog;
import com.talvotra.fixi_handler.customviews.SliderLayout;
import com.talvotra.fixi_handler.db.dao.DaoIssue;
import com.talvotra.fixi_handler.fragments.FragmentImagePreview;
import com.talvotra.fixi_handler.fragments.FragmentMapIssueLocation;
import com.talvotra.fixi_handler.galleryfixi.UploadPhotoActivity;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.FactoryImageLoader;
import com.talvotra.fixi_handler.helpers.HelperDateFormat;
import com.talvotra.fixi_handler.helpers.HelperImageLoader.ImageLoader;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.models.ModelIssueImage;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonQueryCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own IMCDialog (getView fills the pick/handle confirmation), for
 * image load status and for slider page changes; the last two callbacks are empty.
 */
public class IssueDetailActivity extends BaseActivity implements
		IMCDialog.ViewDialogListener, ImageLoader.ImageLoadStatus,
		ViewPagerEx.OnPageChangeListener {
	// Views
	private SliderLayout mImageSlider;
	private TextView lblIssueDescription;
	private TextView lblIssueAddress;
	private TextView lblUserInfoEmail;
	private TextView lblUserInfoName;
	private TextView lbluserInfoAddress;
	private TextView lblUserInfoPhone;
	private ImageView imvAddressMap;

	private TextView lblIssueStatus;
	private TextView lblIssueAssignedTo;

	/**
	 * Taken from the application in onCreate; every web call in this activity goes through it, so
	 * it must be set before any handler message is processed.
	 */
	private AuthService mAuthService = null;

	/**
	 * Sent as the action argument of handlerPickOrDropIssue when the current user takes over the
	 * issue.
	 */
	public static final String EXTRA_PICK_ISSUE = "pick";
	public static final String EXTRA_REASSIGN_ISSUE = "reassign";
	public static final String EXTRA_DROP_ISSUE = "drop";
	/**
	 * Key under which the issue parcelable travels in the incoming bundle, in results sent back to
	 * the caller and in results received from child activities.
	 */
	public static final String EXTRA_IMCISSUEUTILS = "EXTRA_IMCISSUEUTILS";
	/**
	 * Built in readIssueData or read in bundledData before the first handler message; later
	 * mutated by the pick and status callbacks and replaced wholesale by a 1550 result in
	 * onActivityResult.
	 */
	private ModelFixiIssue modelFixiIssue = null;

	/**
	 * Static, so its value is shared by all instances of this activity; it is set to
	 * FRAG_IMAGE_PREVIEW when the full-screen preview opens and reset to ACT_ISSUE_DETAIL when
	 * onBackPressed pops it.
	 */
	private static int FRAG_TAG;
	/**
	 * Static expand state of the owner card; toggled by the expand button, cleared whenever
	 * onBackPressed leaves the screen, and read in setUserDetailsToViews to re-expand the card
	 * after the views are rebuilt.
	 */
	private static boolean isProfileExpand = false;
	private static int ACT_ISSUE_DETAIL = 1;
	private static int FRAG_IMAGE_PREVIEW = 2;

	/**
	 * Created in onCreate before readIssueData or bundledData run, because both post to it.
	 */
	private HandleClass handlerClass = null;

	/**
	 * True only when the intent type is "notification"; onBackPressed then opens
	 * NavigationDrawerActivity instead of returning to a caller.
	 */
	private boolean isFromNotification = false;

	/**
	 * Marks the map fragment as showing so the next back press pops it and restores the title
	 * instead of leaving the activity.
	 */
	private boolean isMapFragmentLoaded = false;

	private LinearLayout linearMyIssueButtons = null;

	private Button btnIssuePick = null;

	// Flag for issue changed
	private boolean modelChanged = false;

	private ImageView imvProfileExpand = null; // issue owner expand

	// keys for saved instance states
	protected static String SAVED_INSTANCE_LIST_IMAGES = "SAVED_INSTANCE_LIST_IMAGES";
	protected static String SAVED_INSTANCE_ISSUE_OWNER = "SAVED_INSTANCE_ISSUE_OWNER";

	/**
	 * Filled by callWebServiceGetIssueImages and saved in onSaveInstanceState; a non-empty list
	 * makes the image web call skip straight to ISSUE_IMAGES_RECEIVED. It is also handed to
	 * FragmentImagePreview together with the slider position.
	 */
	private ArrayList<ModelIssueImage> listImages = new ArrayList<ModelIssueImage>();// list
																						// of
																						// image
																						// url
																						// of
																						// issue

	private boolean showDialogForHandleIssue = false;

	/**
	 * First row of the owner query, cached so onSaveInstanceState can store it as a string and
	 * getIssueOwnerDetails can reuse it instead of querying again.
	 */
	protected JsonObject jsonIssueOwnerDetail = null;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The progress feature is requested before super.onCreate and setContentView because Android
	 * only accepts window features before content is added. The views are bound in init() before
	 * any data arrives, and the saved state is restored before the detail message is handled so
	 * the cached owner and images are already in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Request to set up progress bar in the action bar */
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_detail);
		handlerClass = new HandleClass();
		mAuthService = ((FixiApplication) getApplication()).getAuthService();
		initializeActionBar(getSupportActionBar());
		init();
		// Handler messages run only after onCreate returns, so restoring here is always in time
		// for getIssueOwnerDetails and callWebServiceGetIssueImages.
		getDataFromSavedInstance(savedInstanceState);
		lblIssueAddress.setOnClickListener(onClickListner);
		// From Notiicaton
		Intent intent = getIntent();
		// Notification intents carry a nested bundle "bundle" whose "issue" entry is the issue as
		// a JSON string and whose "actId" selects the action.
		if ("notification".equalsIgnoreCase(intent.getType())) {
			isFromNotification = true;
			Bundle bundle = intent.getBundleExtra("bundle");
			try {
				// If a required key is missing, readIssueData throws before posting
				// ISSUE_DETAILS_RECEIVED; the exception is only printed, so the detail views stay
				// unfilled.
				readIssueData(bundle);
				// Open the comments directly for a comment notification
				if (Integer.parseInt(bundle.getString("actId")) == 1) {
					// parseInt throws NumberFormatException for a missing or non-numeric "actId",
					// which the JSONException catch does not handle.
					getCommentView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Intent bundle data
			bundledData();
		}
	}

	/**
	 * Does nothing on a first launch (null bundle). Otherwise it restores the image list and,
	 * unless the stored owner string is empty, parses that string back into a JsonObject. An empty
	 * string is the marker onSaveInstanceState writes when no owner was cached, so
	 * jsonIssueOwnerDetail stays null and the owner is queried again.
	 */
	private void getDataFromSavedInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			listImages = savedInstanceState
					.getParcelableArrayList(SAVED_INSTANCE_LIST_IMAGES);
			if (!TextUtils.isEmpty(savedInstanceState
					.getString(SAVED_INSTANCE_ISSUE_OWNER))) {

				// Gson parses the string into a JSON tree; getAsJsonObject below relies on the
				// string being the toString of a JsonObject, as onSaveInstanceState writes it.
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				JsonElement jelem = gson.fromJson(savedInstanceState
						.getString(SAVED_INSTANCE_ISSUE_OWNER),
						JsonElement.class);
				jsonIssueOwnerDetail = jelem.getAsJsonObject();
			}
		}
	}

	/**
	 * Both keys are always written, so getDataFromSavedInstance never finds the owner key absent
	 * after a save.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(SAVED_INSTANCE_LIST_IMAGES, listImages);

		if (jsonIssueOwnerDetail != null) {
			outState.putString(SAVED_INSTANCE_ISSUE_OWNER,
					jsonIssueOwnerDetail.toString());
		} else {
			outState.putString(SAVED_INSTANCE_ISSUE_OWNER, "");
		}
	}

	/**
	 * Passes request code 0 like every other child launch here; offline it only shows a toast.
	 */
	private void getCommentView() {
		if (NetworkHelper.isOnline(this)) {
			loadActivityForResult(this, ActivityIssueCommentsList.class, 0,
					ActivityIssueCommentsList.getBundle(modelFixiIssue));
		} else {
			NetworkHelper.noNetworkToast(this);
		}
	}

	/**
	 * Bound to the looper of the thread that creates it in onCreate, so everything posted here,
	 * from the loaders or from web-service callbacks, updates the views inside handleMessage on
	 * that thread. ERROR_WHILE_UPDATING has no case and is ignored.
	 */
	private class HandleClass extends Handler {
		final int ISSUE_DETAILS_RECEIVED = 0;
		final int ISSUE_IMAGES_RECEIVED = 1;
		final int ISSUE_UPDATED_BY_HANDLER = 2;
		final int ERROR_WHILE_UPDATING = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Issue details are received, so fill the views.
			case ISSUE_DETAILS_RECEIVED:
				// initData must run first: it binds lblUserInfoName, imvProfileExpand and the
				// handler buttons that getIssueOwnerDetails and later steps use.
				initData();
				getIssueOwnerDetails();
				setIssueAddress();
				setDescription();
				setDetailIssueImage();
				break;

			// Set the images.
			case ISSUE_IMAGES_RECEIVED:
				// Posted by callWebServiceGetIssueImages after success, failure or a cached list;
				// an empty list ends in the placeholder image.
				loadImageURLs();
				break;

			// If issue is updated, then we can change
			// the status in the views.
			case ISSUE_UPDATED_BY_HANDLER:
				// Only the status label and buttons are refreshed; images and owner details are
				// not reloaded.
				initData();
				break;
			}

		}

	}

	/**
	 * Reuses the pick dialog layout; the flag makes getView relabel the heading and Yes button and
	 * makes Yes send status 5 instead of a pick request.
	 */
	private void showDialogForHandle() {
		showDialogForHandleIssue = true;
		new IMCDialog.Builder(R.layout.view_dialog_pick_issue,
				IssueDetailActivity.this, 0).setDialogTitleBar(false)
				.setIsCancelable(false).build(getSupportFragmentManager(), "");
	}

	/**
	 * Measures the view's natural height, then grows it from 0 to that height. At the end the
	 * height is set to WRAP_CONTENT so later content changes can still resize it. The duration is
	 * one dp per millisecond: 300 px at density 2.0 gives 150 ms.
	 */
	private static void expand(final View v) {
		v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int targetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// For a target of 200 px, interpolatedTime 0.5 gives 100 px; requestLayout applies
				// each frame's height.
				v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (targetHeight / v.getContext().getResources()
				.getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Shrinks from the current measured height to zero and hides the view with GONE on the last
	 * frame. A 240 px view at interpolatedTime 0.25 is 240 - 60 = 180 px, and a 240 px view at
	 * density 1.5 animates for 160 ms.
	 */
	private static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (initialHeight / v.getContext().getResources()
				.getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Sends the issue id, the logged-in user id from preferences and the pick action. The caller
	 * has already started the HUD, and the callback stops it first whatever the outcome. Only a
	 * valid response with "Status" true changes the model.
	 */
	private void callWebServiceHandlerPickIssue() {

		mAuthService
				.handlerPickOrDropIssue(
						modelFixiIssue.getIssueId(),
						String.valueOf(PreferenceHelper
								.getInteger("PREFERECE_USER_ID")),
						EXTRA_PICK_ISSUE, new ApiJsonOperationCallback() {

							@Override
							public void onCompleted(JsonElement json,
									Exception exception,
									ServiceFilterResponse response) {
								stopProgressBarHUD(IssueDetailActivity.this);

								AzureApiResponseHelper.printApiResponse(null,
										json, response, exception);
								boolean isResponseValid = AzureApiResponseHelper
										.isResponseValid(
												IssueDetailActivity.this,
												response, exception);
								if (isResponseValid) {
									JsonObject mJsonObject = json
											.getAsJsonObject();
									// "Status" must be present and boolean; on success the model
									// is updated locally rather than reloaded from the server.
									if (mJsonObject.get("Status").getAsBoolean()) {

										modelFixiIssue
												.setHandlerID(PreferenceHelper
														.getInteger("PREFERECE_USER_ID"));
										// Status 2 is shown as in progress by initData; with the
										// handler id equal to the current user, initData then
										// shows the handler buttons.
										modelFixiIssue.setStatus(2);
										modelFixiIssue.setMy(true);
										// Makes the next back press return result 12 so the
										// caller's list is refreshed.
										modelChanged = true;

										CroutonUtils
												.showCroutonMessage(
														IssueDetailActivity.this,
														getResources()
																.getString(
																		R.string.toast_issue_picked),
														0);

										handlerClass
												.sendEmptyMessage(handlerClass.ISSUE_UPDATED_BY_HANDLER);
									} else if (mJsonObject
											.has("ErrorMessage")
											&& !mJsonObject
													.get("ErrorMessage")
													.isJsonNull()) {
										// The server text is compared with a localized string
										// resource, so only an exact match shows a message; any
										// other error message is silently ignored.
										if (mJsonObject
												.get("ErrorMessage")
												.getAsString()
												.equals(getResources()
														.getString(
																R.string.error_message_issue_already_picked))) {
											CroutonUtils
													.showCroutonMessage(
															IssueDetailActivity.this,
															getResources()
																	.getString(
																			R.string.error_message_issue_already_picked),
															1);
										}

									}

								}

							}

						});

	}

	/**
	 * Maps the notification JSON onto a new model. Keys read with getInt, getString or getDouble
	 * are required and throw JSONException when absent. The guarded keys use isNull, which is also
	 * true for a missing key. get(...).toString turns numbers into strings and turns a JSON null
	 * into the text "null".
	 */
	private void readIssueData(Bundle bundle) throws JSONException {
		JSONObject JsonData = new JSONObject(bundle.getString("issue"));
		modelFixiIssue = new ModelFixiIssue();
		modelFixiIssue.setIssueId(JsonData.getInt("id"));
		modelFixiIssue.setTitle(JsonData.getString("title"));
		modelFixiIssue.setLat(JsonData.getDouble("latitude"));
		modelFixiIssue.setLon(JsonData.getDouble("longitude"));
		modelFixiIssue.setDescription(JsonData.getString("description"));
		modelFixiIssue.setAddress(JsonData.getString("address"));
		modelFixiIssue.setTotalSupports(JsonData.get("totalSupport").toString());
		modelFixiIssue
				.setCommentsCount(JsonData.get("totalComment").toString());
		modelFixiIssue.setStatus(JsonData.getInt("status"));
		modelFixiIssue.setAcknowledgeDate(JsonData.get("acknowledgedDate")
				.toString());
		modelFixiIssue.setCloseDate(JsonData.get("resolvedDate").toString());
		modelFixiIssue.setReportedDate(JsonData.getString("createdDate"));
		modelFixiIssue.setImageName(JsonData.getString("imageName"));
		modelFixiIssue.setCategoryName(JsonData.getString("Category"));
		modelFixiIssue.setCategoryID(JsonData.getInt("categoryID"));

		if (!JsonData.isNull("CategoryInternalName"))
			modelFixiIssue.setCategoryInternalName(JsonData
					.getString("CategoryInternalName"));
		if (!JsonData.isNull("departmentID"))
			modelFixiIssue.setDepartmentID(JsonData.getInt("departmentID"));

		if (!JsonData.isNull("DepartmentName"))
			modelFixiIssue.setDepartmentName(JsonData
					.getString("DepartmentName"));
		if (!JsonData.isNull("handlerID"))
			modelFixiIssue.setHandlerID(JsonData.getInt("handlerID"));

		if (!JsonData.isNull("handlerName"))
			modelFixiIssue.setHandlerName(JsonData.getString("handlerName"));

		if (!JsonData.isNull("handlerEmail"))
			modelFixiIssue.setHandlerEmail(JsonData.get("handlerEmail")
					.toString());

		if (JsonData.has("userID") && !JsonData.isNull("userID")) {
			modelFixiIssue.setUserId(JsonData.getInt("userID"));
		}

		// Posted only after every required field has parsed, so HandleClass never sees a
		// half-filled model.
		handlerClass.sendEmptyMessage(handlerClass.ISSUE_DETAILS_RECEIVED);
	}

	/**
	 * Runs on every start, so the screen name is sent each time the activity becomes visible, not
	 * only on creation.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker and set screen name.
		((FixiApplication) getApplication())
				.getTracker(FixiApplication.TrackerName.APP_TRACKER)
				.setScreenName("IssueDetails");
	}

	/**
	 * Opens the same dialog as showDialogForHandle but leaves the flag untouched, so getView keeps
	 * the pick labels unless the flag was set earlier.
	 */
	private void getPickIssueDialog() {
		new IMCDialog.Builder(R.layout.view_dialog_pick_issue,
				IssueDetailActivity.this, 0).setDialogTitleBar(false)
				.setIsCancelable(false).build(getSupportFragmentManager(), "");
	}

	/**
	 * Expects the nested bundle "bundle" with the issue parcelable under EXTRA_IMCISSUEUTILS; a
	 * missing bundle throws a NullPointerException here.
	 */
	private void bundledData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		modelFixiIssue = bundle
				.getParcelable(EXTRA_IMCISSUEUTILS);
		handlerClass.sendEmptyMessage(handlerClass.ISSUE_DETAILS_RECEIVED);
	}

	/**
	 * Rebinds the view fields on every call and fills the header. It then picks one of three
	 * handler layouts: the current user is the handler, another user is the handler (non-zero id),
	 * or there is no handler and the status is 1 or 2, which offers the pick button. With no
	 * handler and status 3 to 5, none of these views change.
	 */
	private void initData() {
		((TextView) findViewById(R.id.lblStatusTitle)).setText(getResources()
				.getString(R.string.issue_detail_status) + " - ");
		((TextView) findViewById(R.id.lblTitleCategory)).setText(getResources()
				.getString(R.string.issue_detail_category) + " - ");
		((TextView) findViewById(R.id.lblTitleDate)).setText(getResources()
				.getString(R.string.issue_detail_date) + " - ");
		TextView lblIssueCategory = (TextView) findViewById(R.id.lblCategory);
		TextView lblDate = (TextView) findViewById(R.id.lblDate);
		lblIssueStatus = (TextView) findViewById(R.id.lblStatus);
		linearMyIssueButtons = (LinearLayout) findViewById(R.id.linearMyIssueButtons);
		btnIssuePick = (Button) findViewById(R.id.btnIssuePick);
		TextView lblIssueTitle = (TextView) findViewById(R.id.lblIssueTitle);
		imvProfileExpand = (ImageView) findViewById(R.id.btnProfileExpand);

		lblUserInfoEmail = (TextView) findViewById(R.id.lblUserInfoEmail);
		lblUserInfoName = (TextView) findViewById(R.id.lblUserInfoName);
		lbluserInfoAddress = (TextView) findViewById(R.id.lblUserInfoAddress);
		lblUserInfoPhone = (TextView) findViewById(R.id.lblUserInfoPhone);
		lblIssueAssignedTo = (TextView) findViewById(R.id.lblIssueAssignedTo);

		// Counts are stored as strings; an empty one leaves the label at its layout text.
		if (!TextUtils.isEmpty(modelFixiIssue.getTotalSupports())) {
			((TextView) findViewById(R.id.lblIssueSupportCount))
					.setText(modelFixiIssue.getTotalSupports()
							+ " "
							+ getResources().getString(
									R.string.lbl_support_count));
		}
		if (!TextUtils.isEmpty(modelFixiIssue.getCommentsCount())) {
			((TextView) findViewById(R.id.lblIssueCommentCount))
					.setText(modelFixiIssue.getCommentsCount()
							+ " "
							+ getResources().getString(
									R.string.lbl_comments_title));
		}

		lblIssueCategory.setText(modelFixiIssue.getCategoryName());

		// The title is the id followed by the description, or by the title when the description is
		// empty. Id 42 with description "Broken lamp" gives "42, Broken lamp".
		if (TextUtils.isEmpty(modelFixiIssue.getDescription())) {
			lblIssueTitle.setText(modelFixiIssue.getIssueId() + ", ");
			lblIssueTitle.append(modelFixiIssue.getTitle());
		} else {
			lblIssueTitle.setText(modelFixiIssue.getIssueId() + ", ");
			lblIssueTitle.append(modelFixiIssue.getDescription());
		}

		if (modelFixiIssue.getHandlerID() == PreferenceHelper
				.getInteger("PREFERECE_USER_ID").intValue()) {
			viewHandlerButtons();
		} else if (modelFixiIssue.getHandlerID() != 0) {
			((RelativeLayout) findViewById(R.id.relHandlerView))
					.setVisibility(View.GONE); // Hide the handler view
			if (!TextUtils.isEmpty(modelFixiIssue.getHandlerName())) {
				TextView lblTItleIssueAssigntTO = (TextView) findViewById(R.id.lblTitleAssignedTo);
				lblTItleIssueAssigntTO.setVisibility(View.VISIBLE);
				lblTItleIssueAssigntTO.setText(getResources().getString(
						R.string.lbl_issue_assigned_to)
						+ " - ");
				lblIssueAssignedTo.setVisibility(View.VISIBLE);
				lblIssueAssignedTo.setText(modelFixiIssue.getHandlerName());
			}
		} else if (modelFixiIssue.getStatus() == 1
				|| modelFixiIssue.getStatus() == 2) {
			// No handler yet, so the issue can be picked
			btnIssuePick.setVisibility(View.VISIBLE);
			btnIssuePick.setOnClickListener(onClickListner);
		}

		// The reported date string is handed to HelperDateFormat, which formats it relative to now
		// in UTC.
		lblDate.setText(HelperDateFormat.getRelativeTimeInUTC(modelFixiIssue
				.getReportedDate()));

		// Status codes 1 to 5 map to reported, in progress, solved, denied and handled; any other
		// value leaves the previous label text and colour.
		if (modelFixiIssue.getStatus() == 1) { // open
			lblIssueStatus.setText(getResources().getText(
					R.string.issue_status_reported));
			lblIssueStatus.setTextColor(getResources().getColor(
					R.color.issue_open));
		} else if (modelFixiIssue.getStatus() == 2) { // in progress
			lblIssueStatus.setText(getResources().getText(
					R.string.issue_status_in_progress));
			lblIssueStatus.setTextColor(getResources().getColor(
					R.color.issue_in_progress));
		} else if (modelFixiIssue.getStatus() == 3) { // solved
			lblIssueStatus.setText(getResources().getText(
					R.string.issue_status_solved));
			lblIssueStatus.setTextColor(getResources().getColor(
					R.color.issue_closed));
		} else if (modelFixiIssue.getStatus() == 4) { // denied
			lblIssueStatus.setText(getResources().getText(
					R.string.issue_status_denied));
			lblIssueStatus.setTextColor(getResources().getColor(
					R.color.issue_denied));
		} else if (modelFixiIssue.getStatus() == 5) { // handled
			lblIssueStatus.setText(getResources().getText(
					R.string.issue_status_handled));
			lblIssueStatus.setTextColor(getResources().getColor(
					R.color.issue_handled));
		}

	}

	/**
	 * Used when the current user is the handler. The pick button is hidden and adding images is
	 * always allowed. Drop and handle are offered only while the status is 1 or 2; otherwise the
	 * whole handler section is hidden.
	 */
	private void viewHandlerButtons() {
		btnIssuePick.setVisibility(View.GONE);
		// "My Issue" style.
		RelativeLayout relAddImage = (RelativeLayout) findViewById(R.id.relAddIssueImage);
		relAddImage.setVisibility(View.VISIBLE);
		relAddImage.setOnClickListener(onClickListner);
		if (modelFixiIssue.getStatus() != 1
				&& modelFixiIssue.getStatus() != 2) {
			// IF THE ISSUE IS NEITHER OPEN NOR IN PROGRESS.
			((RelativeLayout) findViewById(R.id.relHandlerView))
					.setVisibility(View.GONE); // Hide the handler view
		} else {
			// Show the respective buttons on OPEN and IN PROGRESS status.
			// Show the drop buttons for those who are owner of the issue.
			linearMyIssueButtons.setVisibility(View.VISIBLE);
			Button btnDrop = (Button) findViewById(R.id.btnDrop);
			Button btnHandle = (Button) findViewById(R.id.btnHandle);
			btnHandle.setOnClickListener(onClickListner);
			btnDrop.setOnClickListener(onClickListner);
		}
	}

	/**
	 * Binds only the views needed before data arrives. lblIssueAddress must be bound here because
	 * onCreate sets its listener right after. modelChanged is reset so a fresh screen returns no
	 * refresh result.
	 */
	public void init() {
		/** To show the issue images in slider */
		mImageSlider = (SliderLayout) findViewById(R.id.slider);
		imvAddressMap = (ImageView) findViewById(R.id.imvAddressMap);
		RelativeLayout relCommentView = (RelativeLayout) findViewById(R.id.relCommentView);
		relCommentView.setOnClickListener(onClickListner);

		lblIssueDescription = (TextView) findViewById(R.id.lblIssueDescription);
		lblIssueAddress = (TextView) findViewById(R.id.lblIssueAddress);
		imvAddressMap.setOnClickListener(onClickListner);
		modelChanged = false;
	}

	/**
	 * One listener for every clickable view, dispatched by id. Child activities are all started
	 * with request code 0, so their outcomes are told apart by result code in onActivityResult.
	 */
	View.OnClickListener onClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.relAddIssueImage: {
				// Open the Activity to add the images to Solved Issue Images
				loadActivityForResult(IssueDetailActivity.this,
						UploadPhotoActivity.class, 0,
						UploadPhotoActivity.getBundle(modelFixiIssue));
			}
				break;

			// The icon and the static flag change together, so the flag always matches what the
			// user sees; collapse relies on the card having been measured by an earlier expand.
			case R.id.btnProfileExpand: {
				RelativeLayout relUserInfoInDetail = (RelativeLayout) findViewById(R.id.relUserInfoInDetail);
				if (isProfileExpand) {
					imvProfileExpand.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_action_expand));
					collapse(relUserInfoInDetail);
					isProfileExpand = false;

				} else {
					imvProfileExpand.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_action_collapse));
					expand(relUserInfoInDetail);
					isProfileExpand = true;
				}
			}
				break;

			// Setting the flag before loading lets onBackPressed pop the map and restore the title
			// on the next back press.
			case R.id.imvAddressMap: {
				isMapFragmentLoaded = true;
				loadFragment(
						FragmentMapIssueLocation.newIntance(modelFixiIssue),
						R.id.frameIssueDetailContainer,
						FragmentMapIssueLocation.TAG, true);
			}
				break;
			case R.id.relCommentView:
				loadActivityForResult(IssueDetailActivity.this,
						ActivityIssueCommentsList.class, 0,
						ActivityIssueCommentsList.getBundle(modelFixiIssue));
				break;

			case R.id.btnDrop:
				loadActivityForResult(IssueDetailActivity.this,
						ActivityDropIssue.class, 0,
						ActivityDropIssue.getBundle(modelFixiIssue));
				break;

			case R.id.btnHandle:
				// Show the confirmation to mark the issue as handled
				showDialogForHandle();
				break;

			// A network check comes first because confirming the dialog immediately calls the pick
			// web service.
			case R.id.btnIssuePick:
				if (NetworkHelper.isOnline(IssueDetailActivity.this)) {
					getPickIssueDialog();
				} else {
					NetworkHelper.noNetworkToast(IssueDetailActivity.this);
				}
				break;
			}
		}

	};

	/**
	 * Takes one of three paths: reuse the cached owner; show the anonymous label when offline or
	 * when the issue has no user (id 0); or query the owner and cache the first row. Caching the
	 * row lets onSaveInstanceState keep it across recreation.
	 */
	private void getIssueOwnerDetails() {

		if (jsonIssueOwnerDetail != null) { // If previous details are saved
											// from
											// 'saved instance' then use that
											// instead calling web-service again
			setUserDetailsToViews(jsonIssueOwnerDetail); // next method to set
															// retrieved
															// details to the
															// views
		} else if (!NetworkHelper.isOnline(this)
				|| modelFixiIssue.getUserId() == 0) {

			lblUserInfoName.setText(getResources().getString(
					R.string.issue_owner_anonymous));
			imvProfileExpand.setVisibility(View.GONE);
		} else {
			setProgressBarIndeterminateVisibility(true);
			mAuthService.getIssueOwnerDetails(modelFixiIssue.getUserId(),
					new TableJsonQueryCallback() {

						@Override
						public void onCompleted(JsonElement json,
								Exception exception,
								ServiceFilterResponse response) {
							AzureApiResponseHelper.printApiResponse(null, json,
									response, exception);
							setProgressBarIndeterminateVisibility(false);
							if (AzureApiResponseHelper.isResponseValid(
									IssueDetailActivity.this, response,
									exception)) {
								// An empty array or a non-array response hides the owner section
								// instead of showing empty labels.
								if (json != null && json.isJsonArray()
										&& !json.isJsonNull()) {

									JsonArray jsonARray = json.getAsJsonArray();

									if (jsonARray.size() != 0) {

										jsonIssueOwnerDetail = jsonARray.get(0)
												.getAsJsonObject();

										setUserDetailsToViews(jsonIssueOwnerDetail); // next
																						// method

									} else {
										hideUserInfoViews();
									}
								} else {
									hideUserInfoViews();
								}
							}
						}
					});
		}
	}

	/**
	 * 
	 * In case of some error while retrieving issue owner details and saved
	 * instance is empty, then do not display the issue owner details
	 */
	private void hideUserInfoViews() {
		// Hides every part of the owner card, including the separator, so no empty header remains.
		View viewSeparator = findViewById(R.id.viewSeparator);
		viewSeparator.setVisibility(View.GONE);
		lblUserInfoName.setVisibility(View.GONE);
		imvProfileExpand.setVisibility(View.GONE);
		ImageView imvIssueownerImage = (ImageView) findViewById(R.id.imvIssueOwnerImage);
		imvIssueownerImage.setVisibility(View.GONE);
		TextView lblTitleReportedBy = (TextView) findViewById(R.id.lblTitleReportedBy);
		lblTitleReportedBy.setVisibility(View.GONE);
	}

	/**
	 * Method to set retrieved details to the views
	 * 
	 * */
	private void setUserDetailsToViews(JsonObject jsonObject) {
		// The expand listener is attached only here, so the card can be expanded only when owner
		// details were shown.
		imvProfileExpand.setOnClickListener(onClickListner);

		if (jsonObject.has("name")) {
			if (!jsonObject.get("name").isJsonNull()) {
				lblUserInfoName.setText(jsonObject.get("name").getAsString());
			}
		}

		// A true "sysGeneratedUser" shows fixed text instead of the address; a missing flag is
		// treated like false.
		if (jsonObject.has("sysGeneratedUser")) {

			if (!jsonObject.get("sysGeneratedUser").getAsBoolean()) {
				setProvidedEmail(jsonObject);
			} else {
				lblUserInfoEmail.setText("system generated mail");
			}

		} else {
			setProvidedEmail(jsonObject);
		}

		if (jsonObject.has("mobileNumber")) {
			if (!jsonObject.get("mobileNumber").isJsonNull()) {

				// underlining textView
				lblUserInfoPhone.setPaintFlags(lblUserInfoPhone.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);

				// The number is underlined like the email label; a null number leaves the label
				// empty for the fallback below.
				lblUserInfoPhone.setText(jsonObject.get("mobileNumber")
						.getAsString());
			}
		}

		// Each address part is followed by ", " except the country. For example line "L", zip "Z",
		// null city and country "C" give "L, Z, C". Each part key must exist inside the address
		// object, because get on a missing key returns null.
		if (jsonObject.has("address")) {
			if (!jsonObject.get("address").isJsonNull()) {
				// concatenating the address parts
				StringBuffer completeAddress = new StringBuffer();

				JsonObject jsonAddress = jsonObject.getAsJsonObject("address");

				if (!jsonAddress.get("line").isJsonNull()) {
					completeAddress.append(jsonAddress.get("line")
							.getAsString() + ", ");
				}
				if (!jsonAddress.get("zip").isJsonNull()) {
					completeAddress.append(jsonAddress.get("zip").getAsString()
							+ ", ");
				}
				if (!jsonAddress.get("city").isJsonNull()) {
					completeAddress.append(jsonAddress.get("city").getAsString()
							+ ", ");
				}
				if (!jsonAddress.get("country").isJsonNull()) {
					completeAddress.append(jsonAddress.get("country")
							.getAsString());
				}
				lbluserInfoAddress.setText(completeAddress);
			}

			// The expand state is restored only inside the address branch, so an owner without an
			// "address" key stays collapsed.
			if (isProfileExpand) { // if user is already expanding
									// profile and activity resumes due to some
									// reason, then retain that state for the
									// expanding state
				RelativeLayout relUserInfoInDetail = (RelativeLayout) findViewById(R.id.relUserInfoInDetail);
				imvProfileExpand.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_collapse));
				expand(relUserInfoInDetail);
			}
		}

		if (jsonObject.has("imageURL")) {
			if (!jsonObject.get("imageURL").isJsonNull()) {
				ImageView imvIssueownerImage = (ImageView) findViewById(R.id.imvIssueOwnerImage);

				// The image URL is the fixed base plus the name from the row; the loader shows the
				// default user drawable until the image loads or if it fails.
				String imageUrl = Commons.UrlClass.USER_IMAGE_URL
						+ jsonObject.get("imageURL").getAsString();

				ImageLoader imageLoader = FactoryImageLoader.getSingleton()
						.getImageLoader(R.drawable.ic_action_user_default_image);
				imageLoader.displayImage(imageUrl, imvIssueownerImage,
						R.drawable.ic_action_user_default_image);
			}
		}

		// Runs after all setters, so each label that is still empty gets a fallback text.
		if (TextUtils.isEmpty(lblUserInfoName.getText())) {
			lblUserInfoName.setText("Howdy");
		}

		if (TextUtils.isEmpty(lbluserInfoAddress.getText())) {
			lbluserInfoAddress.setText(getResources().getString(
					R.string.issue_owner_info_not_provided));
		}

		if (TextUtils.isEmpty(lblUserInfoPhone.getText())) {
			lblUserInfoPhone.setText(getResources().getString(
					R.string.issue_owner_info_not_provided));
		}

		if (TextUtils.isEmpty(lblUserInfoEmail.getText())) {
			lblUserInfoEmail.setText(getResources().getString(
					R.string.issue_owner_info_not_provided));
		}
	}

	/**
	 * Method to set 'provided mail' of the user, if not system generated
	 * */
	private void setProvidedEmail(JsonObject jsonObject) {
		// Leaves the email label untouched when the key is missing or null; the caller's fallback
		// then fills it.
		if (jsonObject.has("email")) {

			if (!jsonObject.get("email").isJsonNull()) {

				// underlining textView
				lblUserInfoEmail.setPaintFlags(lblUserInfoEmail.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);

				lblUserInfoEmail.setText(jsonObject.get("email").getAsString());
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home arrow goes through onBackPressed so it follows the same preview, map and result
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHomeClicked = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			isHomeClicked = true;
			break;
		default:
			isHomeClicked = super.onOptionsItemSelected(item);
			break;
		}
		return isHomeClicked;
	}

	/**
	 * The checks are ordered: the image preview closes first, then a notification launch returns
	 * to the main screen, then the map fragment pops, then a changed issue returns a refresh
	 * result, and only then the default back runs. popBackStack with a null name and flags 0 pops
	 * only the top entry.
	 */
	@Override
	public void onBackPressed() {
		if (FRAG_TAG == FRAG_IMAGE_PREVIEW) {
			getSupportFragmentManager().popBackStack(null, 0);
			showActionBar();
			FRAG_TAG = ACT_ISSUE_DETAIL;
		}

		else if (isFromNotification) {
			// The activity may have been opened on its own from a notification, so the main screen
			// is started explicitly before finishing.
			loadActivity(this, NavigationDrawerActivity.class, null,
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, null);
			isProfileExpand = false;
			finish();

		} else if (isMapFragmentLoaded) {

			super.onBackPressed();
			setTitle(getResources().getString(
					R.string.title_activity_issue_detail));
			isMapFragmentLoaded = false;
		}
		// Refresh the listView.
		else if (modelChanged) {
			// Finishes with result 12 instead of the default back, so the caller learns that the
			// list must be reloaded.
			setResultRefreshForIssueList();
			isProfileExpand = false;
		} else {
			super.onBackPressed();
			isProfileExpand = false;
		}
	}

	@Override
	public void imageLoadComplete(ImageView img, String imageUrl) {
	}

	/**
	 * Sends the user id, the issue id and the new status. On a valid response with "status" true,
	 * it updates the model, hands it to IssueHelpers, refreshes the views and sets result 1550
	 * with the id and model for the caller. A null body shows the network-error crouton. This
	 * response uses a lowercase "status" key, unlike the pick response.
	 */
	private void callWebServiceUpdateIssueStatus(final int selectedStatus) {
		String loggedInUserId = String.valueOf(PreferenceHelper
				.getInteger("PREFERECE_USER_ID"));
		mAuthService.changeIssueStatus(loggedInUserId,
				modelFixiIssue.getIssueId(), selectedStatus,
				new ApiJsonOperationCallback() {

					@Override
					public void onCompleted(JsonElement json,
							Exception exception, ServiceFilterResponse response) {
						stopProgressBarHUD(IssueDetailActivity.this);
						if (AzureApiResponseHelper.isResponseValid(
								IssueDetailActivity.this, response, exception)) {
							if (json != null) {

								JsonObject jsonObject = json.getAsJsonObject();
								if (jsonObject.get("status").getAsBoolean()) {
									modelFixiIssue.setStatus(selectedStatus);
									CroutonUtils.showCroutonMessage(
											IssueDetailActivity.this,
											getResources()
													.getString(
															R.string.message_only_status_updated),
											2);
									IssueHelpers
											.getSingleTon()
											.updateImcIssue(
													modelFixiIssue,
													0);
									handlerClass
											.sendEmptyMessage(handlerClass.ISSUE_UPDATED_BY_HANDLER);

									Intent data = new Intent();
									data.putExtra("EXTRA_ISSUE_ID",
											modelFixiIssue.getIssueId());
									data.putExtra(EXTRA_IMCISSUEUTILS,
											modelFixiIssue);
									setResult(1550, data);
								}
							} else {
								CroutonUtils
										.showCroutonMessage(
												IssueDetailActivity.this,
												getResources()
														.getString(
																R.string.crouton_network_error),
												1);
							}
						}
					}
				});
	}

	/**
	 * Fills the confirmation dialog for both modes; identifier is not read. Yes starts the HUD,
	 * which the web-service callbacks stop, then sends status 5 in handle mode or a pick request
	 * otherwise; No only dismisses.
	 */
	@Override
	public void getView(int identifier, View view, final Dialog dialog) {
		final Button btnPickYes = (Button) view.findViewById(R.id.btnPickYes);
		Button btnPickNo = (Button) view.findViewById(R.id.btnPickNo);
		if (showDialogForHandleIssue) {
			TextView lblPickIssueHead = (TextView) view
					.findViewById(R.id.lblPickIssueHead);
			lblPickIssueHead.setText(getResources().getString(
					R.string.lbl_dialog_pick_issue_text));
			btnPickYes.setText(getResources().getString(
					R.string.btn_handle_issue));
		}

		btnPickNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnPickYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (showDialogForHandleIssue) {
					startProgressbarHUD(IssueDetailActivity.this, "", true);
					callWebServiceUpdateIssueStatus(5);

				} else {
					startProgressbarHUD(IssueDetailActivity.this, "", true);
					callWebServiceHandlerPickIssue();
				}

				// The dialog closes at once; the HUD shows progress until the callback arrives.
				dialog.cancel();

			}
		});

	}

	/**
	 * Set the description of the issue
	 */
	private void setDescription() {
		// A description that is empty, or that is just two quote characters, shows the "no
		// description" text.
		if (!TextUtils.isEmpty(modelFixiIssue.getDescription())
				&& !"\"\"".equalsIgnoreCase(modelFixiIssue.getDescription()))
			lblIssueDescription.setText(modelFixiIssue.getDescription());

		else
			lblIssueDescription.setText(getResources().getText(
					R.string.no_description_found));
	}

	/**
	 * Set the issue address
	 */
	private void setIssueAddress() {
		lblIssueAddress.setText(modelFixiIssue.getAddress());
	}

	/**
	 * Load image
	 */
	private void setDetailIssueImage() {
		// Auto cycling stops before slides are added. Online, the image list is fetched or reused;
		// offline, a single slide is built from the model's image name, or the placeholder is
		// shown when there is no name.
		mImageSlider.stopAutoCycle();
		if (NetworkHelper.isOnline(this)) {
			callWebServiceGetIssueImages();
		} else {
			if (!TextUtils.isEmpty(modelFixiIssue.getImageName())) {
				String imageUrl = Commons.UrlClass.ISSUE_IMAGE_URL
						+ modelFixiIssue.getImageName();
				textSliderView = new TextSliderView(this);
				textSliderView.image(imageUrl);
				mImageSlider.addSlider(textSliderView);
				mImageSlider
						.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			} else {
				showPlaceHolderImage();
			}
		}
	}

	/** Variable to show the text-images in the slider */
	TextSliderView textSliderView;

	/**
	 * Method to load images in the slider view
	 */
	private void loadImageURLs() {
		// Images typed "solvedimage" use the solved-image base URL and the handler caption; every
		// other type, including null, uses the issue base URL and the citizen caption.
		if (listImages.size() != 0) {
			for (int count = 0; count < listImages.size(); count++) {
				String imageURL = "";
				if (listImages.get(count).getImageType() != null
						&& listImages.get(count).getImageType()
								.equals("solvedimage")) {
					imageURL = Commons.UrlClass.SOLVED_ISSUE_IMAGE_URL
							+ listImages.get(count).getImageName().toString();
					addSlideWithText(imageURL,
							getResources().getString(
									R.string.lbl_image_uploaded_by_handler));
				}
				// Load the images uploaded by the citizen
				else {
					imageURL = Commons.UrlClass.ISSUE_IMAGE_URL
							+ listImages.get(count).getImageName().toString();
					addSlideWithText(imageURL,
							getResources().getString(
									R.string.lbl_image_uploaded_by_citizen));
				}

			}
			mImageSlider
					.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
			mImageSlider
					.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			// The page change listener is registered only when real images exist; its callbacks
			// are empty.
			mImageSlider.setCustomAnimation(new DescriptionAnimation());

			// get the current position of the slider to access the images
			mImageSlider.addOnPageChangeListener(this);

		} else {
			showPlaceHolderImage();
		}
	}

	/** Place holder image in case no image */
	private void showPlaceHolderImage() {
		// A single placeholder slide with the indicator hidden and clicks disabled, so no preview
		// can open from it.
		textSliderView = new TextSliderView(this);
		textSliderView.image(R.drawable.issue_image_place_holder);
		mImageSlider.addSlider(textSliderView);
		mImageSlider
				.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		mImageSlider.setClickable(false);
	}

	/**
	 * Call the web service to get the related images with the issue
	 */
	private void callWebServiceGetIssueImages() {
		// Skips the request when the list already holds images, whether restored from saved state
		// or fetched earlier, and goes straight to the loading message.
		if (listImages.isEmpty() || listImages.size() == 0
				|| listImages == null) {
			mAuthService.getIssueImages(String.valueOf(modelFixiIssue
					.getIssueId()), new TableJsonQueryCallback() {

				@Override
				public void onCompleted(JsonElement json, Exception exception,
						ServiceFilterResponse response) {
					AzureApiResponseHelper.printApiResponse(null, json,
							response, exception);
					boolean isResponseValid = AzureApiResponseHelper
							.isResponseValid(IssueDetailActivity.this,
									response, exception);
					if (isResponseValid) {
						if (json != null && !json.isJsonNull()) {
							JsonArray jsonArray = json.getAsJsonArray();
							if (jsonArray.size() != 0) {
								// The old list is replaced only when the server returns rows; an
								// empty or failed response keeps it, and the placeholder follows.
								listImages = new ArrayList<>();
								for (int count = 0; count < jsonArray.size(); count++) {
									JsonObject item = jsonArray.get(count)
											.getAsJsonObject();
									ModelIssueImage issueImage = new ModelIssueImage();
									issueImage.setImageId(item.get("id")
											.getAsInt());
									issueImage.setImageName(item.get("url")
											.getAsString());
									if (!item.get("imageType").isJsonNull()) {
										issueImage.setImageType(item.get(
												"imageType").getAsString());
									}
									listImages.add(issueImage);
								}

							}
						}
					}
					// Posted whatever the response was, so the slider is always filled, with the
					// placeholder if no images came back.
					handlerClass
							.sendEmptyMessage(handlerClass.ISSUE_IMAGES_RECEIVED);

				}
			});
		} else {
			// Images are fetched from server already
			handlerClass
					.sendEmptyMessage(handlerClass.ISSUE_IMAGES_RECEIVED);
		}

	}

	/**
	 * Method to add the image with text view in slider
	 */
	private void addSlideWithText(String imageUrl, String imageDescText) {
		// Builds one captioned slide. A click opens the full-screen preview at the slider's
		// current position, not at the clicked slide's index, and only when that slide has a URL.
		textSliderView = new TextSliderView(this);
		if (!TextUtils.isEmpty(imageUrl)) {
			textSliderView.image(imageUrl);
		}
		if (!TextUtils.isEmpty(imageDescText)) {
			textSliderView.description(imageDescText);
		}

		textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
		textSliderView
				.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {

					@Override
					public void onSliderClick(BaseSliderView slider) {

						if (!TextUtils.isEmpty(mImageSlider.getCurrentSlider()
								.getUrl())) {
							// Show image in full screen and hide the action bar
							hideActionbar();
							// Show the image in full view;
							FRAG_TAG = FRAG_IMAGE_PREVIEW;
							loadFragment(
									FragmentImagePreview.newInstance(
											mImageSlider.getCurrentPosition(),
											listImages, modelFixiIssue),
									R.id.frameIssueDetailContainer,
									"FragmentImagePreview", true);
						}
					}
				});
		mImageSlider.addSlider(textSliderView);

	}

	/**
	 * Result 12 tells the caller to refresh its list; the activity finishes at once.
	 */
	private void setResultRefreshForIssueList() {
		Intent intent = new Intent();
		setResult(12, intent);
		finish();
	}

	/**
	 * Dispatches on resultCode only, since every child is started with request code 0. Codes 11,
	 * 1550 and 2563 are passed on to this activity's caller. 2562 reloads the views and images.
	 * 2560 returns a refresh result and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		case 11: {
			Intent intent = new Intent();
			setResult(resultCode, intent);
			break;
		}

		case 1550: {
			// Requires the child to return data with the issue under EXTRA_IMCISSUEUTILS; a null
			// intent throws here.
			modelFixiIssue = data.getExtras().getParcelable(
					EXTRA_IMCISSUEUTILS);
			Intent resultIntent = new Intent();
			resultIntent.putExtra(EXTRA_IMCISSUEUTILS, modelFixiIssue);
			resultIntent.putExtra("EXTRA_ISSUE_ID",
					modelFixiIssue.getIssueId());
			setResult(1550, resultIntent);
			break;
		}

		case 2562: {
			if (data != null) {
				modelChanged = true;
				// Reload the issue images
				initData();
				// Old slides are removed, and the old list dropped so the images are fetched again.
				mImageSlider.removeAllSliders();
				listImages = new ArrayList<>();
				setDetailIssueImage();
			}

		}
			break;

		case 2563: {
			if (data != null) {
				int issueId = data.getExtras().getInt("EXTRA_ISSUE_ID");
				ModelFixiIssue mIMCIssue = new DaoIssue(
						this,
						((FixiApplication) FixiApplication
								.getFixiApplicationContext())
								.getDbHelperInstance().getSQLiteDatabase())
						.findFirstByField(DaoIssue.COLUMN_ISSUE_ID,
								String.valueOf(issueId));
				// The comment count is read back from the local issue table by id, so the child
				// must have stored it there; a missing row throws here.
				modelFixiIssue.setCommentsCount(mIMCIssue.getCommentsCount());
				((TextView) findViewById(R.id.lblIssueCommentCount))
						.setText(modelFixiIssue.getCommentsCount()
								+ " "
								+ getResources().getString(
										R.string.lbl_comments_title));
			}
			// Passes the child's data on unchanged, even when it is null.
			setResult(1550, data);
			break;
		}

		case 2560: {
			modelChanged = true;
			// Refresh the listView.
			setResultRefreshForIssueList();
			break;
		}
		}
	}

	/**
	 * Empty; the listener is registered in loadImageURLs but no page change is acted on.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
