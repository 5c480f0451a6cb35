// Stand-in for the Mobile Services client: the custom API callback (result, error, error response).
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonElement;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface ApiJsonOperationCallback {
    void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response);
}
