// Stand-in for the Mobile Services client: the table insert/update callback (row, error, error response).
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface TableJsonOperationCallback {
    void onCompleted(JsonObject jsonObject, Exception exception, ServiceFilterResponse response);
}
