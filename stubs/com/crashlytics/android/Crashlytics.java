// Stand-in for Crashlytics: crash reporting is a cloud service; the keys set are only kept in memory.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
	private static final Map<String, Object> KEYS = new HashMap<String, Object>();

	public static void setString(String key, String value) {
		KEYS.put(key, value);
	}

	public static void setInt(String key, int value) {
		KEYS.put(key, value);
	}
}
