package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvotra.fixi_handler.application.FixiApplication;

/**
 * PreferenceHelper Class to set and Get Preference string data Application
 * options from shared preferences.
 * 
 */
public class PreferenceHelper {

	public static final String TAB_SELECTED = "tab_selected";
	public static final String PAGER_TAB_SELECTED = "pager_tab_selected";

	/**
	 * Every helper below reads and writes this one private preferences file, so renaming it makes
	 * all values stored so far unreachable.
	 */
	private static String PREFERENCE_NAME = "ImproveMyCityPreferences";

	public static class Constants {

		public static final String PREFERENCE_IS_EXISTING_USER = "PREFERENCE_IS_EXISTING_USER";
		public static final String PREFERENCE_IS_LOADING_DEPARTMENT_ISSUE = "PREFERENCE_IS_LOADING_DEPARTMENT_ISSUE";
		public static final String PREFERENCE_IS_LOADING_MY_ISSUE = "PREFERENCE_IS_LOADING_MY_ISSUE";
		public static final String PREFERECE_NEWISSUEINNEIGHBOURHOOD = "PREFERECE_NEWISSUEINNEIGHBOURHOOD";
		public static final String PREFERECE_SUPPORTOWNISSUE = "PREFERECE_SUPPORTOWNISSUE";
		public static final String PREFERECE_COMMENTOWNISSUE = "PREFERECE_COMMENTOWNISSUE";
		public static final String PREFERECE_CHANGESTATUSOFOWNISSUE = "PREFERECE_CHANGESTATUSOFOWNISSUE";
		public static final String PREFERECE_USER_ID = "PREFERECE_USER_ID";
		public static final String PREFERECE_PROVIDER = "PREFERECE_PROVIDER";
		public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
		public static final String PREFERENCE_GSMREGISTRATIONID = "gsmRegistrationID";
		public static final String PREFERECE_IS_REG_NOTIFICATION_HUB = "PREFERECE_IS_REG_NOTIFICATION_HUB";
		public static final String PREFERECE_SETTINGS_CHANGED = "PREFERECE_SETTINGS_CHANGED";
		public static final String PREFERENCE_IMAGE_URL_BIG = "PREFERENCE_TYPE_IMAGE_URL_BIG";
		public static final String PREFERENCE_IMAGE_URL_SMALL = "PREFERENCE_TYPE_IMAGE_URL_SMALL";
		public static final String PREFERENCE_DEVICE_LOCALE = "PREFERENCE_DEVICE_LOCALE";

		public static final String PREFERENCE_LATEST_NEWS_ID = "PREFERENCE_LATEST_NEWS_ID";

		public static final String PREFERENCE_VERSION_CODE = "PREFERENCE_VERSION_CODE";

		public static final String PREFERENCE_DO_REFRESH = "PREFERENCE_DO_REFRESH";
	}

	/**
	 * put the string preference to the Shared preference.
	 * 
	 * @param key
	 * @param value
	 */
	public static void putString(String key, String value) {
		// Writes go through commit(), which writes to disk synchronously and blocks the calling
		// thread until the file is written.
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);

		SharedPreferences.Editor edt = shared.edit();

		edt.putString(key, value);
		edt.commit();
	}

	/**
	 * Gets the string preference.
	 * 
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		// Returns null when the key has never been set, so callers must handle null.
		return FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * put the integer preference to the Shared preference.
	 * 
	 * @param key
	 * @param value
	 */
	public static void putInteger(String key, Integer value) {
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = shared.edit();

		// A null value removes the key instead of storing it, so a later getInteger on that key
		// returns the -1 default.
		if (value != null) {
			edt.putInt(key, value);
		} else {
			edt.remove(key);
		}

		edt.commit();
	}

	/**
	 * Gets the integer preference.
	 * 
	 * @param key
	 * @return
	 */
	public static Integer getInteger(String key) {
		// Returns -1 when the key is absent; a stored -1 cannot be told apart from a missing key.
		return FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE).getInt(key, -1);
	}

	/**
	 * put the long value preference to the Shared preference.
	 * 
	 * @param key
	 * @param value
	 */
	public static void putLong(String key, Long value) {
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = shared.edit();
		// The Long is unboxed here, so a null value throws a NullPointerException rather than
		// removing the key.
		edt.putLong(key, value);
		edt.commit();
	}

	/**
	 * Gets the Long preference.
	 * 
	 * @param key
	 * @return
	 */
	public static Long getLong(String key) {
		// Returns 0 when the key is absent, so a stored 0 looks the same as a missing key.
		return FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE).getLong(key, 0L);
	}

	/**
	 * put the Float preference to the Shared preference.
	 * 
	 * @param key
	 * @param value
	 */
	public static void putFloat(String key, Float value) {
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = shared.edit();
		// The Float is unboxed here, so a null value throws a NullPointerException.
		edt.putFloat(key, value);
		edt.commit();
	}

	/**
	 * Gets the float preference.
	 * 
	 * @param key
	 * @return
	 */
	public static Float getFloat(String key) {
		// Returns 0 when the key is absent.
		return FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE).getFloat(key, 0f);
	}

	/**
	 * put the boolean preference to the Shared preference.
	 * 
	 * @param key
	 * @param value
	 */

	public static void putBoolean(String key, boolean value) {
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = shared.edit();
		edt.putBoolean(key, value);
		edt.commit();
	}

	/**
	 * Gets the boolean preference.
	 * 
	 * @param key
	 * @return
	 */
	public static Boolean getBoolean(String key) {
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		// Returns false when the key is absent, so a stored false looks the same as a missing key.
		return shared.getBoolean(key, false);
	}

	/**
	 * delete all the application specific preference From Shared Preferences.
	 */
	public static void deletePreference() {
		SharedPreferences shared = FixiApplication
				.getFixiApplicationContext().getSharedPreferences(PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		// Clears every key in this preferences file, including the user and registration values,
		// not only settings.
		SharedPreferences.Editor edt = shared.edit().clear();
		edt.commit();
	}
}
