// Stand-in for the Mobile Services client: the default HTTP client factory.
package com.microsoft.windowsazure.mobileservices.http;

import android.net.http.AndroidHttpClient;

public class AndroidHttpClientFactoryImpl implements AndroidHttpClientFactory {
    @Override
    public AndroidHttpClient createAndroidHttpClient() {
        return AndroidHttpClient.newInstance("FixiHandler");
    }
}
