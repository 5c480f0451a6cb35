/*
 * Fetches issues of one type from the backend, stores them in the local database and then
 * announces the result by broadcast. Callers build the start intent with one of the two getIntent
 * factories; onStartCommand unpacks the extras, and getIssues sends the filtered request through
 * the AuthService taken in onCreate. A per-type loading flag kept in preferences stops overlapping
 * requests. It is set before the request and cleared in the response callback, before any parsing.
 * Types 0 and 1 each have their own flag and broadcast action, and only those two types ever get
 * rows stored.
 */
package com.talvotra.fixi_handler.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.util.List;

public class ServiceDownloadIssues extends Service {

    private AuthService mAuthService = null;
    public static final String EXTRA_TYPEISSUE = "EXTRA_TYPEISSUE";
    public static final String EXTRA_ISSUE_STATUS = "EXTRA_ISSUE_STATUS";
    public static final String EXTRA_TYPE_CAT_ID = "EXTRA_TYPE_CAT_ID";
    public static final String EXTRA_TYPE_LAT = "EXTRA_TYPE_LAT";
    public static final String EXTRA_TYPE_LON = "EXTRA_TYPE_LON";
    public static final String EXTRA_TYPE_SORT_ON = "EXTRA_TYPE_SORT_ON";
    public static final String EXTRA_TYPE_SORT_ORDER = "EXTRA_TYPE_SORT_ORDER";
    public static final String EXTRA_SKIP_INDEX = "EXTRA_SKIP_INDEX";
    public static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    /**
     * Short form for requests without category, location or sort. Those extras are left out, so
     * onStartCommand reads them as 0, 0.0 and null.
     */
    public static Intent getIntent(Context context, int typeIssue, int issueStatus, int skipIndex, String searchText){
        Intent intent = new Intent(context,ServiceDownloadIssues.class);
        intent.putExtra(EXTRA_TYPEISSUE,typeIssue);
        intent.putExtra(EXTRA_ISSUE_STATUS,issueStatus);
        intent.putExtra(EXTRA_SKIP_INDEX,skipIndex);
        intent.putExtra(EXTRA_SEARCH_TEXT,searchText);
        return intent;
    }

    /**
     * Full form carrying every filter the backend request takes; skipIndex and searchText are
     * passed through to the request unchanged.
     */
    public static Intent getIntent(Context context, int typeIssue, int issueStatus, int categoryId, double lat,
                                   double lon, String sortOn, String sortOrder, int skipIndex, String searchText){
        Intent intent = new Intent(context,ServiceDownloadIssues.class);
        intent.putExtra(EXTRA_TYPEISSUE,typeIssue);
        intent.putExtra(EXTRA_ISSUE_STATUS,issueStatus);
        intent.putExtra(EXTRA_TYPE_CAT_ID,categoryId);
        intent.putExtra(EXTRA_TYPE_LAT,lat);
        intent.putExtra(EXTRA_TYPE_LON,lon);
        intent.putExtra(EXTRA_TYPE_SORT_ON,sortOn);
        intent.putExtra(EXTRA_TYPE_SORT_ORDER,sortOrder);
        intent.putExtra(EXTRA_SKIP_INDEX,skipIndex);
        intent.putExtra(EXTRA_SEARCH_TEXT,searchText);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The AuthService is taken from the application object once, when the service is created,
        // and reused for every start command.
        mAuthService = ((FixiApplication)FixiApplication.getFixiApplicationContext()).getAuthService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Absent extras read as defaults (0, 0.0 or null). This is how the short getIntent form
        // gives a category of 0, coordinates of 0.0 and null sort values.
        Bundle bundle = intent.getExtras();
        int typeIssue = bundle.getInt(EXTRA_TYPEISSUE);
        int issueStatus = bundle.getInt(EXTRA_ISSUE_STATUS);
        int catId = bundle.getInt(EXTRA_TYPE_CAT_ID);
        double lat = bundle.getDouble(EXTRA_TYPE_LAT);
        double lon = bundle.getDouble(EXTRA_TYPE_LON);
        String sortOn = bundle.getString(EXTRA_TYPE_SORT_ON);
        String sortOrder = bundle.getString(EXTRA_TYPE_SORT_ORDER);
        int skipIndex = bundle.getInt(EXTRA_SKIP_INDEX);
        String searchtext = bundle.getString(EXTRA_SEARCH_TEXT);
        // Skip the request while one for the same issue type is still loading
        if (!isIssueTypeLoading(typeIssue)) {
            // The flag is set before the request, so a second start for the same type that arrives
            // while this one is waiting gets skipped. It is cleared only in the callback. Types
            // other than 0 or 1 have no flag, so their requests are never skipped.
            setIssueTypeLoading(typeIssue, true);
            getIssues(typeIssue,issueStatus,catId,lat,lon,sortOn,sortOrder,skipIndex,searchtext);
        }

        // START_NOT_STICKY: if the process is killed, Android does not restart the service to
        // repeat this request.
        return START_NOT_STICKY;
    }

    private void getIssues(final int typeIssue, int issueStatus, int catId, double lat,
                           double lon, String sortOn, String sortOrder, final int skipIndex, String searchtext){

        // Handler, municipality and department ids come from preferences written elsewhere; the
        // integer user id is sent as its decimal string.
        String handlerID = String.valueOf(PreferenceHelper.getInteger("PREFERECE_USER_ID"));
        String municipalityID = PreferenceHelper.getString("municipalityID");
        String departmentID = PreferenceHelper.getString("departmentName");

        mAuthService.issueListByFilter(typeIssue, handlerID,municipalityID, departmentID, issueStatus, catId, lat, lon, sortOn,
                sortOrder, skipIndex, searchtext, new ApiJsonOperationCallback() {

                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null,jsonElement,serviceFilterResponse,e);
                        // Cleared first, whatever the outcome, so a failed or empty response
                        // cannot leave the type marked as loading and cause later requests to be
                        // skipped.
                        setIssueTypeLoading(typeIssue, false);
                        // Both known types take the same path. Any other type stores nothing but
                        // still gets the broadcast below.
                        switch (typeIssue) {
                            case 0:
                                insertIntoDataBase(getIssueList(jsonElement,e,serviceFilterResponse,typeIssue),typeIssue);
                                break;
                            case 1:
                                insertIntoDataBase(getIssueList(jsonElement,e,serviceFilterResponse,typeIssue),typeIssue);
                                break;
                            default:
                                break;
                        }
                        // Sent even when the response was invalid and nothing was stored, so
                        // receivers learn that loading ended either way.
                        sendBroadCast(typeIssue);
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns null when the response check fails, which insertIntoDataBase treats as nothing to
     * store. On success the JSON must be an array, which IssueHelpers turns into models for this
     * type.
     */
    private List<ModelFixiIssue> getIssueList(JsonElement jsonElement, Exception e,ServiceFilterResponse serviceFilterResponse, int typeIssue){
        List<ModelFixiIssue> list = null;
        if(AzureApiResponseHelper.isResponseValid(this,serviceFilterResponse,e)) {
            JsonArray jArray = jsonElement.getAsJsonArray();
            list = IssueHelpers.getSingleTon().getIssueList(jArray,typeIssue);
        }
        return list;
    }

    private void insertIntoDataBase(List<ModelFixiIssue> list, int tpe) {
        if(list != null) {
            IssueHelpers.getSingleTon().insertIntoDataBase(this,list,tpe);
        }
    }

    /**
     * Types other than 0 and 1 fall through both cases, so no flag is written for them.
     */
    private void setIssueTypeLoading(int typeIssue, boolean value) {
        switch (typeIssue) {
            case 0:
                PreferenceHelper.putBoolean("PREFERENCE_IS_LOADING_MY_ISSUE", value);
                break;
            case 1:
                PreferenceHelper.putBoolean("PREFERENCE_IS_LOADING_DEPARTMENT_ISSUE", value);
                break;
        }
    }

    /**
     * Stays false for unknown types, so they are never treated as loading.
     */
    private boolean isIssueTypeLoading(int typeIssue) {
        boolean issLoading = false;
        switch (typeIssue) {
            case 0:
                issLoading = PreferenceHelper.getBoolean("PREFERENCE_IS_LOADING_MY_ISSUE");
                break;
            case 1:
                issLoading = PreferenceHelper.getBoolean("PREFERENCE_IS_LOADING_DEPARTMENT_ISSUE");
                break;
        }
        return issLoading;
    }

    /**
     * The extra repeats the type, so a receiver can tell which type finished.
     */
    private void sendBroadCast(int typeIssue){
        Intent intent = new Intent();
        intent.setAction(getAction(typeIssue));
        intent.putExtra(EXTRA_TYPEISSUE,typeIssue);
        sendBroadcast(intent);
    }

    /**
     * Returns null for any type other than 0 or 1, and in that case the broadcast carries no
     * action.
     */
    private String getAction(int typeIssue){
        String action = null;
        switch (typeIssue){
            case 0:
                action = Commons.ReceiverConstants.ACTION_MY_ISSUES_LOADED;
                break;
            case 1:
                action = Commons.ReceiverConstants.ACTION_DEPARTMENT_ISSUES_LOADED;
                break;
        }
        return action;
    }
}
