/*
 * Shows the issue categories available at a location and lets the user pick one, handing the
 * choice back to the hosting activity. newInstance packs the coordinates, city, country code and
 * an optional preselected type into the arguments, and onCreate reads them back before any view
 * exists. onViewCreated wires the expandable list, then asks the auth service for the municipality
 * at those coordinates. The response fills the title list and the description map, stores the
 * municipality ID and the anonymous flag, and re-selects the preselected type by title. The menu
 * action passes the selection, the flag and the ID to the activity through
 * SelectIssueTypeCallback.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.adapters.AdapterIssueTypeExpandableList;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.models.ModelIssueType;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSelectIssueType extends BaseFragment {

    public static final String TAG = "FRAGMENT_SELECT_ISSUE_TYPE";

    /**
     * Argument keys shared by newInstance and getFromBundle; a value is only read back if both use
     * the same key.
     */
    private static String EXTRA_LAT = "extra_issue_lat";
    private static String EXTRA_LONGI = "extra_issue_longi";
    private static String EXTRA_MODEL_ISSUE_TYPE = "extra_model_issue_type";
    private static String EXTRA_ISSUE_LOCATION_CITY = "extra_issue_location_city";
    private static String EXTRA_ISSUE_LOCATION_COUNTRY = "extra_issue_location_country";
    private static String EXTRA_ISSUE_LOCATION_COUNTRY_CODE = "extra_issue_location_country_code";
    private SelectIssueTypeCallback selectIssueTypeCallback;
    /**
     * Starts as the preselected type from the arguments, which can be null, and is replaced by the
     * last group the user clicks.
     */
    private ModelIssueType selectedIssueType;
    /**
     * Set only when the municipality response contains "id"; until then it stays null and is
     * passed to the callback as null.
     */
    private String issueMunicipalityID;
    private Double issueLat;
    private Double issueLong;
    private String issueLocationCity;
    private String issueLocationCountryCode;
    ExpandableListView lvExpSelectIssueType;
    AdapterIssueTypeExpandableList listIssueTypeAdapter;
    /**
     * Stays false unless the municipality response carries "allowAnonymous".
     */
    private boolean allowAnonymous = false;
    private AuthService mAuthService;
    /**
     * Index in this list equals the group position in the expandable list, which the click handler
     * relies on.
     */
    List<ModelIssueType> listIssueTypeTitle;
    /**
     * Maps each issue type to a one-element list holding its description, shown as the group's
     * single child row.
     */
    HashMap<ModelIssueType, List<String>> listIssueTypeDescription;

    /**
     * lat and longi are unboxed by putDouble, so passing a null Double throws
     * NullPointerException; selectedIssueType may be null.
     */
    public static FragmentSelectIssueType newInstance(Double lat, Double longi, String city,
            String country, String countryCode, ModelIssueType selectedIssueType) {
        Bundle bundle = new Bundle();
        bundle.putDouble(EXTRA_LAT, lat);
        bundle.putDouble(EXTRA_LONGI, longi);
        bundle.putParcelable(EXTRA_MODEL_ISSUE_TYPE, selectedIssueType);
        bundle.putString(EXTRA_ISSUE_LOCATION_CITY, city);
        bundle.putString(EXTRA_ISSUE_LOCATION_COUNTRY, country);
        bundle.putString(EXTRA_ISSUE_LOCATION_COUNTRY_CODE, countryCode);

        FragmentSelectIssueType fragment = new FragmentSelectIssueType();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    public interface SelectIssueTypeCallback {
        public void setSelectedIssueType(ModelIssueType selectedIssueType, boolean allowAnonymous,
                String municipalityId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement SelectIssueTypeCallback makes this cast throw
        // ClassCastException at attach time.
        selectIssueTypeCallback = (SelectIssueTypeCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Fetched here so it exists before onViewCreated calls prepareListData, which uses it for
        // the request.
        mAuthService = ((FixiApplication) getParentActivity().getApplication()).getAuthService();
        getActivity().setTitle(getResources().getString(R.string.select_issue_type_default_text));
        return inflater.inflate(R.layout.fragment_select_issue_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view must be found before the request is made, because the response callback
        // sets its adapter.
        initListView(view);
        prepareListData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Set the listeners.
     */
    private void initListView(View view) {

        lvExpSelectIssueType = (ExpandableListView) view.findViewById(R.id.lvExpSelectIssueType);
        lvExpSelectIssueType.setGroupIndicator(null);
        // Makes the list behave as single-choice: with three groups, clicking position 1 marks and
        // expands group 1, then unmarks and collapses groups 0 and 2. Returning true consumes the
        // click, so the list's own toggle does not run and clicking an open group keeps it open.
        lvExpSelectIssueType.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Groups exist only once the response callback has set the adapter, so the list is
                // already filled when clicks arrive.
                listIssueTypeTitle.get(groupPosition).setUserSelected(true);
                selectedIssueType = listIssueTypeTitle.get(groupPosition);

                for (int i = 0; i < listIssueTypeTitle.size(); i++) {
                    if (i == groupPosition) {
                        lvExpSelectIssueType.expandGroup(i);
                    } else {
                        listIssueTypeTitle.get(i).setUserSelected(false);
                        lvExpSelectIssueType.collapseGroup(i);
                    }
                }
                // Redraws the rows so the changed selected flags show.
                listIssueTypeAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Prepare the list items for expandable listview.
     */
    private void prepareListData() {
        // The progress HUD stays up until the response callback stops it.
        startProgressbarHUD(getParentActivity(), "", true);
        // Fresh containers on every call, so categories from an earlier request are not mixed in.
        listIssueTypeTitle = new ArrayList<ModelIssueType>();
        listIssueTypeDescription = new HashMap<ModelIssueType, List<String>>();

        mAuthService.getMunicipalityDetails(String.valueOf(issueLat), String.valueOf(issueLong),
                issueLocationCity, issueLocationCountryCode, new ApiJsonOperationCallback() {

                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception ex,
                            ServiceFilterResponse serviceFilterResponse) {
                        // Stopped before the validity check so the HUD also goes away on a failed
                        // request.
                        stopProgressBarHUD(getParentActivity());
                        AzureApiResponseHelper.printApiResponse(null, jsonElement,
                                serviceFilterResponse, ex);
                        // On an invalid response nothing is parsed and no adapter is set, so the
                        // list stays empty.
                        if (AzureApiResponseHelper.isResponseValid(getParentActivity(),
                                serviceFilterResponse, ex)) {
                            JsonObject jsonObjectCategories = jsonElement.getAsJsonObject();

                            if (jsonObjectCategories.has("id")) {
                                issueMunicipalityID = jsonObjectCategories.get("id")
                                        .getAsString();
                            }

                            if (jsonObjectCategories.has("allowAnonymous")) {
                                allowAnonymous = jsonObjectCategories.get("allowAnonymous")
                                        .getAsBoolean();
                            }

                            // Unlike "id" and "allowAnonymous", "categories" is read without a
                            // presence check, so the response is expected to contain it.
                            JsonArray jsonArray = jsonObjectCategories.get("categories")
                                    .getAsJsonArray();
                            JsonObject jsonObject;
                            ModelIssueType categoryUtil;

                            // Each category needs an integer "id"; a missing or JSON-null "title"
                            // or "descriptionText" becomes "". For example, {"id":4,"title":null}
                            // gives a type with id 4, title "" and description "".
                            for (int i = 0; i < jsonArray.size(); i++) {
                                jsonObject = jsonArray.get(i).getAsJsonObject();
                                categoryUtil = new ModelIssueType();
                                categoryUtil.setCategoryId(jsonObject.get("id").getAsInt());

                                if (jsonObject.has("title")
                                        && !jsonObject.get("title").isJsonNull()) {
                                    categoryUtil
                                            .setTitle(jsonObject.get("title").getAsString());
                                } else {
                                    categoryUtil.setTitle("");
                                }
                                listIssueTypeTitle.add(categoryUtil);
                                List<String> lstDesc = new ArrayList<String>();

                                if (jsonObject.has("descriptionText")
                                        && !jsonObject.get("descriptionText").isJsonNull()) {
                                    lstDesc.add(jsonObject.get("descriptionText").getAsString());
                                } else {
                                    lstDesc.add("");
                                }
                                // listIssueTypeTitle.get(i) is the categoryUtil just added,
                                // because items are appended in index order.
                                listIssueTypeDescription.put(listIssueTypeTitle.get(i),
                                        lstDesc);
                            }

                            // Built only after every category is parsed, so the adapter sees the
                            // complete list and map.
                            listIssueTypeAdapter = new AdapterIssueTypeExpandableList<ModelIssueType>(
                                    getParentActivity(), listIssueTypeTitle,
                                    listIssueTypeDescription);
                            lvExpSelectIssueType.setAdapter(listIssueTypeAdapter);
                            // The preselected type is matched by title, not by object or id; the
                            // first equal title is marked and expanded, and the loop stops.
                            // selectedIssueType itself still refers to the passed object, not to
                            // the list element.
                            if (selectedIssueType != null) {
                                for (int selectedPos = 0; selectedPos < listIssueTypeTitle
                                        .size(); selectedPos++) {
                                    if (selectedIssueType.getTitle().equals(
                                            listIssueTypeTitle.get(selectedPos).getTitle())) {
                                        listIssueTypeTitle.get(selectedPos).setUserSelected(
                                                true);
                                        lvExpSelectIssueType.expandGroup(selectedPos);
                                        listIssueTypeAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the select item, marking the menu event as handled.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_select_issue_type:
                // Without a choice the callback is not called and a message is shown instead.
                if (selectedIssueType != null) {
                    selectIssueTypeCallback.setSelectedIssueType(selectedIssueType,
                            allowAnonymous, issueMunicipalityID);
                } else {
                    CroutonUtils.showCroutonMessage(
                            getParentActivity(),
                            getResources().getString(R.string.select_issue_type_default_text),
                            1);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected for its menu item.
        setHasOptionsMenu(true);
        // Runs in onCreate, before onCreateView and onViewCreated, so the coordinates and city are
        // set when prepareListData sends them.
        getFromBundle();
    }

    private void getFromBundle() {
        Bundle bundle = getArguments();
        // getDouble returns 0.0 for a missing key, so absent coordinates become 0.0 rather than
        // null.
        issueLat = bundle.getDouble(EXTRA_LAT);
        issueLong = bundle.getDouble(EXTRA_LONGI);
        // Null when newInstance was given no preselected type.
        selectedIssueType = (ModelIssueType) bundle.getParcelable(EXTRA_MODEL_ISSUE_TYPE);
        issueLocationCity = bundle.getString(EXTRA_ISSUE_LOCATION_CITY);
        issueLocationCountryCode = bundle.getString(EXTRA_ISSUE_LOCATION_COUNTRY_CODE);
    }

}
