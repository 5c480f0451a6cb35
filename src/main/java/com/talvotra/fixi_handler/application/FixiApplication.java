package com.talvotra.fixi_handler.application;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.db.DbConfiguration;
import com.talvotra.fixi_handler.db.DbHelper;
import com.talvotra.fixi_handler.db.IDbConfiguration;
import com.talvotra.fixi_handler.helpers.DebugHelper;
import com.talvotra.fixi_handler.helpers.HelperAndroidVersion;
import com.talvotra.fixi_handler.helpers.HelperDateFormat;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;

public class FixiApplication extends MultiDexApplication {
	private static String PACKAGENAME = null;
	private AuthService mAuthService;
	private static Context applicationContext;
	private Activity mCurrentActivity;
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private boolean presentingLogin = false;

	public boolean isPresentingLogin() {
		return presentingLogin;
	}

	public void setPresentingLogin(boolean presentingLogin) {
		this.presentingLogin = presentingLogin;
	}

	/**
	 * The static context is set when the application object is constructed, before onCreate, so
	 * other code can read it even during startup.
	 */
	public FixiApplication() {
		applicationContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Crash reporting starts only in non-debug builds, so crash keys are set only when Fabric
		// has been initialised.
		if (!DebugHelper.isDebugBuild) {
			Fabric.with(this, new Crashlytics());
			setUpCrashLyticsData();
		}

		// The builder is changed after the policy has been built, so detectFileUriExposure has no
		// effect on the policy in force; the VM policy set here detects nothing.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		PACKAGENAME = getPackageName();
		/** Configuring ImageLoader Class */
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		ImageLoader.getInstance().init(config);

		// Initialize the DbHelper singleton
		getDbHelperInstance();
	}

	public AuthService getAuthService() {
		if (mAuthService == null) {
			mAuthService = AuthService.getSingleTon(this);
		}
		return mAuthService;
	}

	public void setCurrentActivity(Activity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Synchronized so that two threads cannot each create and store a tracker for the same key;
	 * every tracker kind loads the same configuration resource.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.global_traker);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_traker);
			} else {
				t = analytics.newTracker(R.xml.global_traker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public static Context getFixiApplicationContext() {
		return applicationContext;
	}

	public static String getFixiPackageName() {
		return PACKAGENAME;
	}

	private void setUpCrashLyticsData() {
		// The server code is fixed at 3005, so crash reports always carry "SERVER_PRODUCTION".
		Crashlytics.setString("SERVER_NAME", getServerName(3005));
		Crashlytics.setInt("VERSION_CODE", HelperAndroidVersion.getVersionCode(this));
		Crashlytics.setString("VERSION_NAME", HelperAndroidVersion.getVersionName(this));
		Crashlytics.setString("DATE", HelperDateFormat.getStringDate(System.currentTimeMillis()));

	}

	/**
	 * Any code not listed returns the fallback label instead of throwing.
	 */
	public String getServerName(int server) {
		String serverName = "";
		switch (server) {
		case 3000:
			serverName = "SERVER_DEV";
			break;
		case 3001:
			serverName = "SERVER_TEST";
			break;
		case 3002:
			serverName = "SERVER_NL";
			break;
		case 3003:
			serverName = "SERVER_BETA";
			break;
		case 3004:
			serverName = "SERVER_PRODUCTION_NL";
			break;
		case 3005:
			serverName = "SERVER_PRODUCTION";
			break;
		default:
			serverName = "Some Strange Server";
			break;
		}

		return serverName;
	}

	/**
	 * Function to get the base folder to store images and database file of the
	 * application.
	 * 
	 * @param type
	 *            {@link Environment#DIRECTORY_PICTURES} indicates we are
	 *            requesting to store images and null indicates requesting to
	 *            store databases.
	 * @return returns the File containing the path to the directory where we
	 *         can create necessary file
	 */

	private File getBasePath(String type) {
		File basePath;
		// Falls back to internal storage when external storage is not mounted, so the returned
		// paths can change between runs if the storage state changes.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			basePath = getExternalFilesDir(type);
		} else {
			basePath = getFilesDir();
		}
		return basePath;
	}

	/**
	 * Returns the directory path to the directory where all the images are
	 * downloaded or captured
	 * 
	 * @return returns the path
	 */

	public String getImageFolderPath() {
		File basePath = getBasePath(Environment.DIRECTORY_PICTURES);
		return basePath.getAbsolutePath() + File.separator
				+ "IMC";
	}

	/**
	 * Returns the directory path to the directory where all the databases are
	 * stored for the application
	 * 
	 * @return return the path
	 */

	public String getDatabaseFilePath() {
		File basePath = getBasePath(null);
		return basePath.getAbsolutePath() + File.separator
				+ "Database";
	}

	/**
	 * Returns the directory path to the directory where the thumbnails
	 * generated from the images are to be stored.
	 * 
	 * @return returns the path
	 */

	public String getThumbnailsFolderpath() {
		File basePath = getBasePath(Environment.DIRECTORY_PICTURES);
		return basePath.getAbsolutePath() + File.separator
				+ "Thumbnails";
	}

	/**
	 * Function to build and return the IDbConfiguration object, responsible for
	 * providing necessary information required for creating SQLiteDatabase
	 * object
	 * 
	 * @return returns the created IDbConfiguration {@link IDbConfiguration}
	 *         object instance with necessary configuration
	 */

	private IDbConfiguration getDbConfiguration() {
		// Version 1 of "Fixi.db" is kept under the Database folder from getDatabaseFilePath().
		return DbConfiguration.getInstance(getApplicationContext(),
				getDatabaseFilePath(), "Fixi.db",
				1);
	}

	/**
	 * Function to return DbHelper instance to the application. The
	 * implementation of the DbHelper is a Singleton
	 * 
	 * @return returns the available instance of the DbHelper or creates a new
	 *         instance
	 */

	public DbHelper getDbHelperInstance() {
		// Builds a new configuration on every call; DbHelper.getInstance decides whether an
		// existing instance is reused.
		return DbHelper.getInstance(applicationContext, getDbConfiguration());
	}
}
