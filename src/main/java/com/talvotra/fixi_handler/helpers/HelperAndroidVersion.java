/*
 * Reads the running platform's SDK level and this app's own version code and name from its package
 * info, with 0 or an empty string as fallbacks.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class HelperAndroidVersion {

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 stands in when the package lookup failed.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// An empty string stands in when the package lookup failed.
		return info == null ? "" : info.versionName;
	}

	/**
	 * Looks up the app's own package with no extra flags; a NameNotFoundException becomes null, so
	 * both getters above must check for null.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
