// Stand-in for the Mobile Services client: the signed-in user ("provider:id") and its token.
package com.microsoft.windowsazure.mobileservices.authentication;

public class MobileServiceUser {
    private final String mUserId;
    private String mToken;

    public MobileServiceUser(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAuthenticationToken() {
        return mToken;
    }

    public void setAuthenticationToken(String token) {
        mToken = token;
    }
}
