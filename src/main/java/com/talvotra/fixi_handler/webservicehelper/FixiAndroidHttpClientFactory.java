/*
 * Supplies AuthService's Azure client with Android HTTP clients that keep the library's setup but
 * allow 5 seconds to connect and 120 seconds between socket reads.
 */
package com.talvotra.fixi_handler.webservicehelper;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.http.AndroidHttpClientFactoryImpl;

import org.apache.http.params.HttpConnectionParams;

public class FixiAndroidHttpClientFactory extends AndroidHttpClientFactoryImpl {

	public FixiAndroidHttpClientFactory() {
		Log.d("HTTPCLIENT", "Initializing");
	}

	@Override
	public AndroidHttpClient createAndroidHttpClient() {

		// Building on the superclass client keeps its defaults; only these two timeouts are
		// changed.
		AndroidHttpClient client = super.createAndroidHttpClient();

		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5 * 1000); // defaultTimeoutMilliseconds
		HttpConnectionParams.setSoTimeout(client.getParams(), 120 * 1000); // defaultTimeoutMilliseconds
		return client;
	}

}
