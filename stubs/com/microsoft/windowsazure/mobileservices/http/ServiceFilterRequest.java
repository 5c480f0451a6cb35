// Stand-in for the Mobile Services client: one HTTP request (method, URL, headers, JSON body).
package com.microsoft.windowsazure.mobileservices.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceFilterRequest {
    private final String mMethod, mUrl, mContent;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public ServiceFilterRequest(String method, String url, String content) {
        mMethod = method;
        mUrl = url;
        mContent = content;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Same name replaces the earlier value; the library adds another header.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }
}
