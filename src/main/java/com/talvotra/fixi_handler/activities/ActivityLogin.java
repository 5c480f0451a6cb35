/*
 * Runs the login screen. onCreate fetches the AuthService from the application and starts GCM and
 * notification-hub registration. If a login is already recorded, it goes straight to the
 * change-password, info-slide or navigation-drawer screen without inflating the form. Otherwise it
 * shows the form: a text watcher enables sign-in, and the click handler validates the input and
 * calls AuthService.login. The callback stores the password-changed flag and profile fields in
 * PreferenceHelper, clears the local database and opens the next screen. Forgot-password appears
 * as a fragment over the hidden form, tracked by the static FRAG_TAG, which back, home and the
 * fragment callback all reset.
 */
package com.talvotra.fixi_handler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.fragments.FragmentForgotPassword;
import com.talvotra.fixi_handler.helpers.AsyncGCMRegister;
import com.talvotra.fixi_handler.helpers.AsyncTaskUtil;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.DebugHelper;
import com.talvotra.fixi_handler.helpers.HelperAndroidVersion;
import com.talvotra.fixi_handler.helpers.HelperLoggedOut;
import com.talvotra.fixi_handler.helpers.HelperLogin;
import com.talvotra.fixi_handler.helpers.HelperNotification;
import com.talvotra.fixi_handler.helpers.MyNotificationHandler;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.helpers.StringUtils;
import com.talvotra.fixi_handler.helpers.ValidationHelper;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;
import com.microsoft.windowsazure.notifications.NotificationsManager;

public class ActivityLogin extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener,
		FragmentForgotPassword.ICallBackFragmentForgotPassword {

	private CheckBox chkShowPass = null;
	private EditText edtEmail = null, edtPassword = null;
	private Button btnSignIn = null;
	private AuthService mAuthService = null;

	private RelativeLayout relativeParent = null;

	/**
	 * Static, so it is shared by every instance and survives recreation of the activity within the
	 * process; it is non-null only while the forgot-password fragment is on screen.
	 */
	private static String FRAG_TAG = null;

	public static Bundle getExtras(int val) {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugHelper.showTestDpi(ActivityLogin.this);
		hideActionbar(getSupportActionBar());

		// INITIALIZE AND LOAD USER AND IS_AUTHENTICATED
		mAuthService = ((FixiApplication) getApplication()).getAuthService();
		mAuthService.isUserAuthenticated();

		// INITIALIZE GCM BROADCAST RECEIVER/NOTIFICATION HANDLERS
		initializeGCM();

		// The logged-in branch never calls setContentView, so the view fields stay null. Each path
		// starts a new task with CLEAR_TASK, which removes this activity.
		if (HelperLogin.isLoggedIn()) {

			// Routing: password changed and info screens seen goes to the drawer; changed but not
			// seen goes to ScreenSlideActivity; not changed goes to change password.
			if (PreferenceHelper.getBoolean("is_password_changed")) {

				// CHECK WHETHER INFO SCREENS HAVE BEEN SEEN
				if (PreferenceHelper.getBoolean("is_info_screens_viewed")) {

					callToNavigationDrawerActivity();

				} else {

					// CALL TO INFO IMAGE ACTIVITY
					loadActivity(getBaseContext(), ScreenSlideActivity.class,
							null, Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK, null);

				}

			} else {

				callToChangePasswordActivity();
			}

		} else {

			((FixiApplication) getApplication()).setPresentingLogin(true);

			setContentView(R.layout.activity_login);

			initViews();
			init();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (FRAG_TAG != null) {
			// Writes a fixed tag rather than FRAG_TAG. onRestoreInstanceState checks this key to
			// hide the form again, because the recreated layout starts with the form visible.
			outState.putString("fragment_tag", "FragmentForgotPassword");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// getString returns null when the key was never saved, and TextUtils.isEmpty treats null
		// as empty.
		String fragmentTag = savedInstanceState.getString("fragment_tag");

		if (!TextUtils.isEmpty(fragmentTag)
				&& "FragmentForgotPassword".equalsIgnoreCase(fragmentTag)) {

			// Resolves the container by R.id.relativeParent, the same id that
			// addFragmentForgotPassword hides.
			relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);

			// HIDE ACTIVITY
			relativeParent.setVisibility(View.INVISIBLE);

			ActivityLogin.FRAG_TAG = "FragmentForgotPassword";

			initializeActionBar(getSupportActionBar());
			showActionBar(getSupportActionBar());

			getSupportActionBar().setTitle(
					R.string.title_fragment_forgot_password);

		}
	}

	private void initializeGCM() {

		// A stored registration id skips client setup. Only an empty or missing id installs the
		// handler and starts AsyncGCMRegister, while the hub registration below still runs on
		// every create for online logged-in users.
		String registrationId = PreferenceHelper.getString("gsmRegistrationID");

		if (TextUtils.isEmpty(registrationId)) {

			// GET GCM_SENDER_ID FROM RESOURCES
			String gcmSenderId = getResources()
					.getString(R.string.gcm_sender_id);

			/*
			 * This is where we initialize the client library and where we tell
			 * it what sender id to use and which is our notification hub
			 * implementation
			 */

			// CALL NotificationHandlers DUMMY CLASS TO INITIALIZE THE
			// LISTENERS AND NOTIFICATIONS MANAGER
			NotificationsManager.handleNotifications(ActivityLogin.this,
					gcmSenderId, MyNotificationHandler.class);

			// The registration task runs through AsyncTaskUtil with null parameters, keeping it
			// off the main thread.
			AsyncGCMRegister asyncGCMRegister = new AsyncGCMRegister(
					ActivityLogin.this, null);

			AsyncTaskUtil
					.execute(asyncGCMRegister, (Void[]) null);

		}

		// IF USER IS LOGGED IN THEN CALL THE NOTIFICATION REGISTRATION
		// WEBSERVICE
		if (HelperLogin.isLoggedIn() && NetworkHelper.isOnline(this)) {

			// The integer user id is sent as its decimal text, e.g. 42 becomes "42".
			HelperNotification.registerToNotificationHub(ActivityLogin.this,
					String.valueOf(PreferenceHelper
							.getInteger("PREFERECE_USER_ID")));
		}
	}

	/**
	 * Method to initialize the members
	 */
	private void init() {

		// Takes the same application-held AuthService instance that onCreate already stored.
		mAuthService = ((FixiApplication) getApplication()).getAuthService();
	}

	/**
	 * Method to initialize the views
	 */
	private void initViews() {

		TextView lblForgotPassword = (TextView) findViewById(R.id.lblForgotPassword);
		// LinkMovementMethod makes the URL spans in the label respond to touches; the click
		// listener set below opens the fragment.
		lblForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

		stripUnderlines(lblForgotPassword);

		lblForgotPassword.setOnClickListener(onClickListener);

		chkShowPass = (CheckBox) findViewById(R.id.chkShowPass);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);

		// This id differs from R.id.relativeParent; the forgot-password paths look up
		// relativeParent again before changing its visibility.
		relativeParent = (RelativeLayout) findViewById(R.id.relative_left_drawer_layout);

		// Both fields share one watcher, so an edit in either re-evaluates the sign-in button.
		edtEmail.addTextChangedListener(textWatcher);
		edtPassword.addTextChangedListener(textWatcher);

		chkShowPass.setOnCheckedChangeListener(onCheckChangeListener);
		btnSignIn.setOnClickListener(onClickListener);
	}

	/**
	 * Method to add the Fragment for Forgot Password
	 */
	private void addFragmentForgotPassword() {

		// The form is hidden rather than removed, so every way back only has to make it visible
		// again.
		relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);

		// HIDE ACTIVITY
		relativeParent.setVisibility(View.INVISIBLE);

		initializeActionBar(getSupportActionBar());
		showActionBar(getSupportActionBar());

		getSupportActionBar()
				.setTitle(R.string.title_fragment_forgot_password);

		// The fragment goes into frameContainer under the same name that FRAG_TAG records.
		loadFragment(
				FragmentForgotPassword.newInstance(null),
				R.id.frameContainer,
				"FragmentForgotPassword", true);

		// The back, home and fragment-callback paths compare against this value.
		ActivityLogin.FRAG_TAG = "FragmentForgotPassword";
	}

	/**
	 * setInputType replaces the whole type. The checked branch passes only the password variation,
	 * and the unchecked branch combines the text class with the password variation.
	 */
	CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// show password
			if (isChecked) {

				edtPassword
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

			} else {// hide password

				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.lblForgotPassword:
				addFragmentForgotPassword();
				break;

			case R.id.btnSignIn:

				String email = edtEmail.getText().toString().trim();
				String pass = edtPassword.getText().toString().trim();

				// The checks run in order, so only the first failing field shows an error, and
				// login is called only after all of them pass.
				if (TextUtils.isEmpty(email)) {

					edtEmail.setError(getResources().getText(
							R.string.error_enter_valid_email));

				} else if (!ValidationHelper.validateEmail(email)) {

					edtEmail.setError(getResources().getText(
							R.string.error_invalid_email));

				} else if (TextUtils.isEmpty(pass)) {

					edtPassword.setError(getResources().getText(
							R.string.error_enter_password));

				} else {

					if (NetworkHelper.isOnline(ActivityLogin.this)) {

						// The HUD started here is stopped at the top of the login callback, on
						// success and on failure alike.
						startProgressbarHUD(ActivityLogin.this, "", true);
						callWebserviceLogin(email, pass);

					} else if (!NetworkHelper.isOnline(ActivityLogin.this)) {

						NetworkHelper.noNetworkToast(ActivityLogin.this);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Enables the sign in button only while both email and password are filled
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The untrimmed text is tested, so spaces alone enable the button; the click handler
			// then trims them and rejects the empty result.
			if (!TextUtils.isEmpty(edtEmail.getText().toString())
					&& !TextUtils.isEmpty(edtPassword.getText().toString())) {

				btnSignIn.setEnabled(true);

			} else {

				btnSignIn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The checkbox is wired to onCheckChangeListener in initViews, not to this method; both apply
	 * the same input types.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		if (isChecked) {

			edtPassword
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

		} else {

			edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	/**
	 * Method to call the webservice Login
	 * 
	 */
	private void callWebserviceLogin(String username, String password) {

		mAuthService.login(username, password,
				new TableJsonOperationCallback() {

					@Override
					public void onCompleted(JsonObject jsonObject,
							Exception exception, ServiceFilterResponse response) {

						// STOP PROGRESSBAR
						stopProgressBarHUD(ActivityLogin.this);

						AzureApiResponseHelper.printApiResponse(jsonObject,
								null, response, exception);

						// On an invalid response the else branch clears the password and refocuses
						// the email field, and no preferences are written.
						if (AzureApiResponseHelper.isResponseValid(
								ActivityLogin.this, response, exception)) {

							// CHECK WHETHER PASSWORD IS CHANGED SUCCESSFULLY
							if (!jsonObject.get("isPasswordChanged")
									.isJsonNull()
									&& !jsonObject
											.get("isPasswordChanged")
											.getAsString()
											.equals("false")) {

								// Net effect: only the string "true" stores true; a JSON null,
								// "false" or any other value stores false.
								if (jsonObject
										.get("isPasswordChanged")
										.getAsString()
										.equals("true")) {

									PreferenceHelper.putBoolean(
											"is_password_changed",
											true);

								} else {

									PreferenceHelper.putBoolean(
											"is_password_changed",
											false);
								}

							} else {

								PreferenceHelper.putBoolean(
										"is_password_changed",
										false);
							}

							// SET USER DATA REF AND TOKEN REF
							mAuthService.setUserAndSaveData(jsonObject);

							// PUT VALUES IN PREFERNCES
							putValuesInPreferences(jsonObject);

							// CALL TO AFTER LOGGED IN
							afterLoggedIn();

							// THE LOGIN SCREEN IS DONE: A LATER 401 REOPENS IT
							((FixiApplication) getApplication()).setPresentingLogin(false);

							// GO TO NEXT SCREEN ACTUALLY CALL TO
							// HOME-ACTIVITY
							callToNextActivity();

						} else {

							// CLEAR PASSWORD AND FOCUS ON EMAIL-EDITTEXT
							edtPassword.setText("");
							edtEmail.requestFocus();
						}
					}

				});
	}

	/**
	 * Reads back the flag just stored by the callback. The else path saves the typed password as
	 * old_password for the change-password screen, so it must run before anything clears
	 * edtPassword.
	 */
	private void callToNextActivity() {

		if (PreferenceHelper.getBoolean("is_password_changed")) {

			// STORE PREF THAT INFO SCREENS ARE SEEN
			PreferenceHelper.putBoolean("is_info_screens_viewed", true);

			// Setting is_info_screens_viewed above means a later onCreate with a recorded login
			// also skips ScreenSlideActivity.
			callToNavigationDrawerActivity();

		} else {

			// FOR FIRST TIME ChangePasswordActivity needs registered
			// password(AS OLD PASSWORD)
			PreferenceHelper.putString("old_password",
					edtPassword.getText().toString().trim());

			callToChangePasswordActivity();
		}

		finish();
	}

	/**
	 * Method to call the ActivityChangePassword
	 */
	private void callToChangePasswordActivity() {

		// CLEAR_TASK with NEW_TASK makes the target the root of a fresh task, so back does not
		// return to this screen.
		loadActivity(getBaseContext(), ActivityChangePassword.class, null,
				Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
				null);
	}

	private void callToNavigationDrawerActivity() {

		loadActivity(getBaseContext(), NavigationDrawerActivity.class, null,
				Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
				null);
	}

	/**
	 * Runs after setUserAndSaveData and putValuesInPreferences in the callback, and deletes the
	 * local database before the next screen opens.
	 */
	private void afterLoggedIn() {

		// STORE PREF THAT USER IS EXISTING USER
		PreferenceHelper.putBoolean("PREFERENCE_IS_EXISTING_USER", true);

		// DELETE DATABASE
		((FixiApplication) FixiApplication.getFixiApplicationContext())
				.getDbHelperInstance().delete();

		// REGISTER FOR NOTIFICATIONS
		HelperNotification.registerToNotificationHub(ActivityLogin.this,
				String.valueOf(PreferenceHelper
						.getInteger("PREFERECE_USER_ID")));

	}

	/**
	 * Call back activity
	 * 
	 * @param resultLoggedIn
	 */
	private void giveCallBackToPrevActivity(int resultLoggedIn) {

		// Returns the given result code with an empty intent to the caller, then closes.
		Intent intent = new Intent();

		setResult(resultLoggedIn, intent);
		finish();
	}

	/**
	 * Method to put values in Preferences (Profile Information)
	 * 
	 * @param jsonObject
	 *            Result in jsonObject
	 */
	private void putValuesInPreferences(JsonObject jsonObject) {

		// toString() on a JSON string includes its quotes (the name Ann comes out as "Ann" with
		// the quote marks), so each value passes through StringUtils.removeQuotesFromString.
		PreferenceHelper.putBoolean("logged_in", true);

		// STORE VALUES INTO PREFERENCES
		// NAME,EMAIL-ID
		PreferenceHelper.putString("name",
				StringUtils.removeQuotesFromString(jsonObject.get("name")
						.toString()));
		PreferenceHelper.putString("emailId",
				StringUtils.removeQuotesFromString(jsonObject.get("email")
						.toString()));

		// NULL check for image
		if (!jsonObject.get("imageURL").isJsonNull()
				&& !TextUtils.isEmpty(StringUtils.removeQuotesFromString(jsonObject.get("imageURL").getAsString()))) {

			// CREATE IMAGE URL SMALL AND BIG FROM RESULTANT URL
			String serverImage = Commons.UrlClass.USER_IMAGE_URL
					+ jsonObject.get("imageURL").getAsString();

			// SET SERVER IMAGURLS IN PREFERENCES
			PreferenceHelper.putString("imageURL",
					serverImage);
			// Small and big keys get the same full URL, USER_IMAGE_URL plus the raw value, e.g.
			// USER_IMAGE_URL + "a.jpg"; imageName keeps only "a.jpg".
			PreferenceHelper.putString("imageURL_BIG", serverImage);
			PreferenceHelper.putString("imageName", jsonObject.get("imageURL").getAsString());
						
		}
		
		// When imageURL is null or empty the block above writes nothing, so these reads return
		// whatever was stored earlier or PreferenceHelper's default.
		String imageUrlBig = PreferenceHelper
				.getString("imageURL_BIG");
		String image = PreferenceHelper
				.getString("imageURL");
		// NEIGHBOURHOODID, MOBILENUMBER
		PreferenceHelper.putString("neighbourhoodId",
				StringUtils.removeQuotesFromString(jsonObject
						.get("neighbourhoodID").toString()));
		PreferenceHelper.putString("mobile_number",
				StringUtils.removeQuotesFromString(jsonObject.get("mobileNumber")
						.toString()));
		PreferenceHelper.putString("pincode",
				StringUtils.removeQuotesFromString(jsonObject.get("pincode")
						.toString()));
		PreferenceHelper.putString("municipalityID",
				StringUtils.removeQuotesFromString(jsonObject.get("municipalityID")
						.toString()));
		PreferenceHelper.putString("departmentName",
				StringUtils.removeQuotesFromString(jsonObject.get("departmentID")
						.toString()));
		PreferenceHelper.putString("departmentID",
				StringUtils.removeQuotesFromString(jsonObject.get("departmentName")
						.toString()));

		// ALSO SET THE IMAGE URLS IN THIS PREF PUT TYPE
		PreferenceHelper.putString(
				"PREFERENCE_TYPE_IMAGE_URL_SMALL", image);
		// These keys mirror imageURL and imageURL_BIG as read before the profile fields were
		// written.
		PreferenceHelper.putString(
				"PREFERENCE_TYPE_IMAGE_URL_BIG", imageUrlBig);
	}

	/**
	 * Method to update the version code of application in preferences
	 */
	private void updateVersionCode() {

		// If the installed code is greater than the stored one, the user is logged out, e.g.
		// stored 5 and installed 6 logs out and then stores 6; the current code is written in
		// every case.
		int olderVersionCode = PreferenceHelper
				.getInteger("PREFERENCE_VERSION_CODE");
		int currentVersionCode = HelperAndroidVersion
				.getVersionCode(FixiApplication.getFixiApplicationContext());

		if (currentVersionCode > olderVersionCode) {

			// AS VERSION CODE IS UPDATED LOGOUT USERS
			HelperLoggedOut.afterLoggedOut();
		}

		// FINALLY UPDATE VERSION CODE IN PREFERENCES
		PreferenceHelper
				.putInteger("PREFERENCE_VERSION_CODE", currentVersionCode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			// relativeParent may be null or point at the drawer layout, so it is looked up by
			// R.id.relativeParent.
			if (relativeParent == null) {

				relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);
			}

			// LIKE BACK PRESSED
			relativeParent.setVisibility(View.VISIBLE);

			// super.onBackPressed is called here, which skips this class's own onBackPressed
			// override. The item returns true even when no fragment is showing.
			if ("FragmentForgotPassword".equalsIgnoreCase(
					FRAG_TAG)) {

				FRAG_TAG = null;
				hideActionbar(getSupportActionBar());
				super.onBackPressed();
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {

		// With the fragment up, this restores the form, clears the tag and hides the bar before
		// the default back handling runs; otherwise only the default back handling runs.
		if ("FragmentForgotPassword".equalsIgnoreCase(
				FRAG_TAG)) {

			if (relativeParent == null) {

				relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);
			}

			relativeParent.setVisibility(View.VISIBLE);

			FRAG_TAG = null;
			hideActionbar(getSupportActionBar());
		}

		super.onBackPressed();
	}

	/**
	 * class allowing no underline text to be made
	 */
	public class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super applies the usual link drawing, then the underline is switched off.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Replaces the URL spans of the text with spans drawn without underline
	 * 
	 * @param textView
	 */
	private void stripUnderlines(TextView textView) {
		// Copies into a SpannableString so the spans can be edited. Each replacement keeps the old
		// start and end, so the clickable range and its URL stay the same.
		Spannable s = new SpannableString(textView.getText());
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	/**
	 * Only FLAG_FORGOT_PASSWORD_URL_SENT is handled, with the same steps as the home button; other
	 * flags do nothing.
	 */
	@Override
	public void callBackFragForgotPassword(int flag) {

		switch (flag) {

		// FORGOT PASSWORD COMPLETED
		case FragmentForgotPassword.FLAG_FORGOT_PASSWORD_URL_SENT:

			if (relativeParent == null) {

				relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);
			}

			relativeParent.setVisibility(View.VISIBLE);

			FRAG_TAG = null;
			hideActionbar(getSupportActionBar());
			super.onBackPressed();
			break;

		default:
			break;
		}
	}
}
