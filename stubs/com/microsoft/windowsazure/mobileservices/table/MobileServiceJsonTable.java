// Stand-in for the Mobile Services client: a table of the backend (insert, update, query by parameters).
package com.microsoft.windowsazure.mobileservices.table;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileServiceJsonTable {
    private final String mName;
    private final MobileServiceClient mClient;
    private final List<Pair<String, String>> mParameters;

    public MobileServiceJsonTable(String name, MobileServiceClient client) {
        this(name, client, new ArrayList<Pair<String, String>>());
    }

    private MobileServiceJsonTable(String name, MobileServiceClient client, List<Pair<String, String>> parameters) {
        mName = name;
        mClient = client;
        mParameters = parameters;
    }

    public void insert(JsonObject item, TableJsonOperationCallback callback) {
        insert(item, null, callback);
    }

    public void insert(JsonObject item, List<Pair<String, String>> parameters, TableJsonOperationCallback callback) {
        send("POST", "tables/" + mName, item, parameters, callback);
    }

    public void update(JsonObject item, List<Pair<String, String>> parameters, TableJsonOperationCallback callback) {
        send("PATCH", "tables/" + mName + "/" + item.get("id").getAsString(), item, parameters, callback);
    }

    /** A query of this table with one more parameter; the table itself is left as it was. */
    public MobileServiceJsonTable parameter(String name, String value) {
        List<Pair<String, String>> parameters = new ArrayList<>(mParameters);
        parameters.add(new Pair<>(name, value));
        return new MobileServiceJsonTable(mName, mClient, parameters);
    }

    public void execute(TableJsonQueryCallback callback) {
        mClient.request("GET", "tables/" + mName, mParameters, null, callback::onCompleted);
    }

    /** The reply is the stored row; the item's own fields are merged into it where the reply lacks them. */
    private void send(String method, String path, JsonObject item, List<Pair<String, String>> parameters, TableJsonOperationCallback callback) {
        mClient.request(method, path, parameters, item, (result, e, response) -> {
            JsonObject row = null;
            if (result != null && result.isJsonObject()) {
                row = result.getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                    if (!row.has(field.getKey())) {
                        row.add(field.getKey(), field.getValue());
                    }
                }
            }
            callback.onCompleted(row, e, response);
        });
    }
}
