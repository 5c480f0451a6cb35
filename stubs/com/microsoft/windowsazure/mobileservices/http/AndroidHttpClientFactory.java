// Stand-in for the Mobile Services client: makes the HTTP client (with its timeouts) for each request.
package com.microsoft.windowsazure.mobileservices.http;

import android.net.http.AndroidHttpClient;

public interface AndroidHttpClientFactory {
    AndroidHttpClient createAndroidHttpClient();
}
