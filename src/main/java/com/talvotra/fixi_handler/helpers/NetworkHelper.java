package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvotra.fixi_handler.R;

/**
 * Tells whether the device is online, and tells the user when it is not.
 */
public class NetworkHelper {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void noNetworkToast(Context context) {
		ToastUtils.showToast(context.getString(R.string.crouton_network_error));
	}
}
