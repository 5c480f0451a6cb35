// Stand-in for the Mobile Services client: the next step of the filter chain (finally the HTTP call).
package com.microsoft.windowsazure.mobileservices.http;

import com.google.common.util.concurrent.ListenableFuture;

public interface NextServiceFilterCallback {
    ListenableFuture<ServiceFilterResponse> onNext(ServiceFilterRequest request);
}
