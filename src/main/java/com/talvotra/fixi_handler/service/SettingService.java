/*
 * Reads or writes a user's four boolean settings on the backend and mirrors them into preferences,
 * one intent at a time on the IntentService worker thread. The two factories build the intents.
 * The read intent carries only the user id, while the write intent also carries the four flags
 * under the same keys used in preferences. onHandleIntent picks the operation from the extras and
 * calls AuthService. The response callbacks pass the values to saveSettingsInPreference, which
 * stores them and broadcasts PREFERECE_SETTINGS_CHANGED.
 */
package com.talvotra.fixi_handler.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonQueryCallback;

public class SettingService extends IntentService {

    public static final String EXTRA_OPERATION_TYPE = "extra_operation_type";
    /**
     * Operation codes: read is 1 and insert is 2. An intent without the extra is treated as a
     * read.
     */
    public static final int OPERATION_TYPE_READ = 1;
    public static final int OPERATION_TYPE_INSERT = OPERATION_TYPE_READ + 1;
    /**
     * Overwritten from each intent before use, so it holds only the operation of the intent being
     * handled.
     */
    private int opertaionType = OPERATION_TYPE_READ;

    public static Intent getWriteSettingsIntent(Context context, int userId, boolean statusOwnIssue,
                                                boolean commentOwnIssue, boolean supportOwnIssue, boolean newIssueInNeighbourhood){
        Intent intent = new Intent(context,SettingService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_OPERATION_TYPE, OPERATION_TYPE_INSERT);
        // These bundle keys are the same strings that saveSettingsInPreference writes to
        // preferences.
        bundle.putBoolean("PREFERECE_CHANGESTATUSOFOWNISSUE", statusOwnIssue);
        bundle.putBoolean("PREFERECE_COMMENTOWNISSUE", commentOwnIssue);
        bundle.putBoolean("PREFERECE_SUPPORTOWNISSUE", supportOwnIssue);
        bundle.putBoolean("PREFERECE_NEWISSUEINNEIGHBOURHOOD", newIssueInNeighbourhood);
        bundle.putInt("PREFERECE_USER_ID", userId);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent getReadSettingsIntent(Context context, int userId){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_OPERATION_TYPE, OPERATION_TYPE_READ);
        bundle.putInt("PREFERECE_USER_ID", userId);
        Intent intent = new Intent(context,SettingService.class);
        intent.putExtras(bundle);
        return intent;
    }

    public SettingService(){
        super("Fixi");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        final int userId = bundle.getInt("PREFERECE_USER_ID");
        // A missing user id reads as 0, so an intent without one, or with a non-positive id, does
        // nothing.
        if(userId > 0) {
            AuthService mAuthService;
            opertaionType = bundle.getInt(EXTRA_OPERATION_TYPE,OPERATION_TYPE_READ);
            // The AuthService is fetched from the application object for each intent rather than
            // kept in a field.
            mAuthService = ((FixiApplication) getApplication()).getAuthService();
            if (opertaionType == OPERATION_TYPE_READ) {

                mAuthService.readSettings(userId, new TableJsonQueryCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                        if (e == null) {
                            if (jsonElement != null) {
                                JsonArray jArray = jsonElement.getAsJsonArray();
                                // Only the first row is read, and each of its four fields is read
                                // as a boolean. An empty array leaves preferences unchanged and
                                // sends no broadcast.
                                if (jArray.size() > 0) {
                                    JsonObject jObj = jArray.get(0).getAsJsonObject();
                                    boolean statusOwnIssue = jObj.get("changeStatusOfOwnIssue").getAsBoolean();
                                    boolean commentOwnIssue = jObj.get("commentOwnIssue").getAsBoolean();
                                    boolean supportOwnIssue = jObj.get("supportOwnIssue").getAsBoolean();
                                    boolean newIssueInNeighbourhood = jObj.get("newIssueInNeighbourhood").getAsBoolean();
                                    if (!PreferenceHelper.getBoolean("PREFERECE_SETTINGS_CHANGED"))//Not to overwrite already changed settings
                                        saveSettingsInPreference(statusOwnIssue, commentOwnIssue, supportOwnIssue, newIssueInNeighbourhood);
                                }
                            }
                        } else
                            e.printStackTrace();
                    }
                });
            } else if(opertaionType == OPERATION_TYPE_INSERT){
                // The values are copied into finals so the callback can save them once the backend
                // answers.
                final boolean statusOwnIssue = bundle.getBoolean("PREFERECE_CHANGESTATUSOFOWNISSUE");
                final boolean commentOwnIssue = bundle.getBoolean("PREFERECE_COMMENTOWNISSUE");
                final boolean supportOwnIssue = bundle.getBoolean("PREFERECE_SUPPORTOWNISSUE");
                final boolean newIssueInNeighbourhood = bundle.getBoolean("PREFERECE_NEWISSUEINNEIGHBOURHOOD");
                mAuthService.insertSettings(userId, statusOwnIssue, commentOwnIssue, supportOwnIssue,
                        newIssueInNeighbourhood, new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                        // Preferences change only when there was no error and the response
                        // object's status field is true. A rejected write keeps the previous local
                        // values and sends no broadcast.
                        if(e == null && jsonElement != null && jsonElement.getAsJsonObject().get("status").getAsBoolean())
                            saveSettingsInPreference(statusOwnIssue,commentOwnIssue, supportOwnIssue, newIssueInNeighbourhood);
                    }
                });
            }
        }
    }

    /***
     * Saving the settings to preference and sending a broadcast.
     */
    private void saveSettingsInPreference(boolean statusOwnIssue, boolean commentOwnIssue,
                                          boolean supportOwnIssue, boolean newIssueInNeighbourhood){
        // The broadcast comes after all four put calls, so it is sent only once every value has
        // been written.
        PreferenceHelper.putBoolean("PREFERECE_CHANGESTATUSOFOWNISSUE",statusOwnIssue);
        PreferenceHelper.putBoolean("PREFERECE_COMMENTOWNISSUE",commentOwnIssue);
        PreferenceHelper.putBoolean("PREFERECE_SUPPORTOWNISSUE",supportOwnIssue);
        PreferenceHelper.putBoolean("PREFERECE_NEWISSUEINNEIGHBOURHOOD", newIssueInNeighbourhood);
        sendSettingsBroadcast();
    }

    /**
     * The action PREFERECE_SETTINGS_CHANGED lets a receiver pick it out.
     */
    private void sendSettingsBroadcast(){
        // The action string comes from PreferenceHelper.Constants and no extras are added, so
        // receivers must read the values from preferences.
        Intent intent = new Intent(PreferenceHelper.Constants.PREFERECE_SETTINGS_CHANGED);
        sendBroadcast(intent);
    }
}
