// Stand-in for the Mobile Services client: an HTTP answer (status code and body text).
package com.microsoft.windowsazure.mobileservices.http;

public class ServiceFilterResponse {
    private final int mStatusCode;
    private final String mContent;

    public ServiceFilterResponse(int statusCode, String content) {
        mStatusCode = statusCode;
        mContent = content;
    }

    public Status getStatus() {
        return new Status();
    }

    public String getContent() {
        return mContent;
    }

    public class Status {
        public int getStatusCode() {
            return mStatusCode;
        }
    }
}
