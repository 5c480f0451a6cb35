// Stand-in for Fabric's start-up: crash reporting is a cloud service that can't be had here, so nothing starts.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
