// Stand-in for the Mobile Services client: sends table and custom API calls over HTTP to the backend at the base URL, in the background, calling back on the main thread.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.http.AndroidHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.http.AndroidHttpClientFactoryImpl;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilter;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;

import org.apache.http.params.HttpConnectionParams;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class MobileServiceClient {
    private static final ListeningExecutorService BACKGROUND = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
    private final String mUrl, mAppKey;
    private Context mContext;
    private ServiceFilter mFilter;
    private AndroidHttpClientFactory mFactory = new AndroidHttpClientFactoryImpl();
    private MobileServiceUser mUser;

    public MobileServiceClient(String url, String appKey, Context context) throws MalformedURLException {
        String base = new URL(url).toString();
        mUrl = base.endsWith("/") ? base : base + "/";
        mAppKey = appKey;
        mContext = context;
    }

    public MobileServiceClient withFilter(ServiceFilter filter) {
        // This replaces any filter on this client and returns the same client, while the real
        // client returns a new client with the filter added to its chain.
        mFilter = filter;
        return this;
    }

    public void setAndroidHttpClientFactory(AndroidHttpClientFactory factory) {
        mFactory = factory;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public MobileServiceJsonTable getTable(String name) {
        return new MobileServiceJsonTable(name, this);
    }

    public void setCurrentUser(MobileServiceUser user) {
        mUser = user;
    }

    public MobileServiceUser getCurrentUser() {
        return mUser;
    }

    public void logout() {
        mUser = null;
    }

    public void invokeApi(String apiName, String httpMethod, List<Pair<String, String>> parameters, ApiJsonOperationCallback callback) {
        request(httpMethod, "api/" + apiName, parameters, null, callback);
    }

    public void invokeApi(String apiName, JsonElement body, ApiJsonOperationCallback callback) {
        request("POST", "api/" + apiName, null, body, callback);
    }

    /** Sends one call through the filter; success gives (result, null, null), an HTTP error (null, e, response), no answer (null, e, null). */
    public void request(String method, String path, List<Pair<String, String>> parameters, JsonElement body, ApiJsonOperationCallback callback) {
        StringBuilder url = new StringBuilder(mUrl + path);
        if (parameters != null) {
            for (Pair<String, String> p : parameters) {
                if (p.second != null) {
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(p.first).append('=').append(URLEncoder.encode(p.second, StandardCharsets.UTF_8));
                }
            }
        }
        ServiceFilterRequest request = new ServiceFilterRequest(method.toUpperCase(Locale.ROOT), url.toString(), body == null ? null : body.toString());
        request.addHeader("X-ZUMO-APPLICATION", mAppKey);
        if (mUser != null && mUser.getAuthenticationToken() != null) {
            request.addHeader("X-ZUMO-AUTH", mUser.getAuthenticationToken());
        }
        ListenableFuture<ServiceFilterResponse> future = mFilter == null ? send(request) : mFilter.handleRequest(request, this::send);
        Handler main = new Handler(Looper.getMainLooper());
        Futures.addCallback(future, new FutureCallback<ServiceFilterResponse>() {
            @Override
            public void onSuccess(ServiceFilterResponse response) {
                if (response.getStatus().getStatusCode() < 300) {
                    callback.onCompleted(JsonParser.parseString(response.getContent()), null, null);
                } else {
                    // This gives a plain Exception carrying the body, while the real client
                    // reports a MobileServiceException.
                    callback.onCompleted(null, new Exception(response.getContent()), response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onCompleted(null, t instanceof Exception ? (Exception) t : new Exception(t), null);
            }
        }, main::post);
    }

    private ListenableFuture<ServiceFilterResponse> send(ServiceFilterRequest request) {
        return BACKGROUND.submit(() -> {
            // The factory's client only supplies the timeouts and the user agent, and
            // java.net.http makes the call, while the real client runs the request through the
            // AndroidHttpClient itself.
            AndroidHttpClient client = mFactory.createAndroidHttpClient();
            HttpRequest.Builder http = HttpRequest.newBuilder(URI.create(request.getUrl()))
                    .timeout(Duration.ofMillis(HttpConnectionParams.getSoTimeout(client.getParams())))
                    .header("User-Agent", client.getUserAgent()).header("Content-Type", "application/json")
                    .method(request.getMethod(), request.getContent() == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(request.getContent()));
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                http.header(h.getKey(), h.getValue());
            }
            HttpResponse<String> response = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofMillis(HttpConnectionParams.getConnectionTimeout(client.getParams())))
                    .build().send(http.build(), HttpResponse.BodyHandlers.ofString());
            return new ServiceFilterResponse(response.statusCode(), response.body());
        });
    }
}
