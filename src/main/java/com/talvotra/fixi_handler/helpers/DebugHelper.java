package com.talvotra.fixi_handler.helpers;

import android.app.Activity;
import android.util.Log;

public class DebugHelper {

	public static final boolean isDebugBuild = false;

	public static void d(String tag, String message) {
		if (isDebugBuild) {
			Log.d(tag, message);
		}
	}

	/**
	 * Logs the screen density in debug builds, to check the layouts of test devices.
	 */
	public static void showTestDpi(Activity activity) {
		d("TEST_DPI", String.valueOf(activity.getResources().getDisplayMetrics().densityDpi));
	}
}
