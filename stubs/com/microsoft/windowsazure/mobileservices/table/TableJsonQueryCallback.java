// Stand-in for the Mobile Services client: the table query callback (rows, error, error response).
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonElement;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface TableJsonQueryCallback {
    void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response);
}
