/*
 * Shows a pull-to-refresh list of issues read from IssueHelpers under type 0, and opens a detail
 * or comments screen for a row. getIssues registers a broadcast receiver and starts a download
 * with the current filters; when ACTION_MY_ISSUES_LOADED arrives, initIssueList reads the cached
 * issues and builds a PartByPartScrollHelperAdapter with the same filters. The filter state
 * (status, category, coordinates, sort field and order) survives configuration changes through the
 * saved state. It is replaced by onActivityResult codes from the host activity.
 * isOrientationChanged decides whether becoming visible resets the filters or rebuilds the list
 * from the cache.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.ActivityIssueCommentsList;
import com.talvotra.fixi_handler.activities.BaseActivity;
import com.talvotra.fixi_handler.activities.IssueDetailActivity;
import com.talvotra.fixi_handler.activities.NavigationDrawerActivity;
import com.talvotra.fixi_handler.adapters.PartByPartScrollHelperAdapter;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.db.dao.DaoIssue;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.interfaces.ICallBackFragmentTags;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.models.ModelIssueCustomDetails;
import com.talvotra.fixi_handler.webservicehelper.AuthService;

import java.util.List;

public class MyIssuesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG_MY_ISSUES = "MyIssues";
    /**
     * Keys used by onSaveInstanceState to write the filter state and by onCreate to read it back.
     */
    private static String ISSUE_STATUS = "ISSUE_STATUS";
    private static String ISSUE_CATEGORY = "ISSUE_CATEGORY";
    private static String ISSUE_LAT = "ISSUE_LAT";
    private static String ISSUE_LON = "ISSUE_LON";
    private static String ISSUE_SORT_ON = "ISSUE_SORT_ON";
    private static String ISSUE_SORT_ORDER = "ISSUE_SORT_ORDER";
    ListView lstIssueDetails;
    private SwipeRefreshLayout swipeRefreshLayout;
    AuthService mAuthService;
    private PartByPartScrollHelperAdapter partByPartScrollHelperAdapter = null;
    private ICallBackFragmentTags icallBackTags = null;
    /**
     * True from the start of a download until the loaded broadcast; while true, noIssues keeps the
     * loading text instead of the empty message.
     */
    private boolean isLoading = false;
    /**
     * 0 is what onActivityResult stores when no status or category is chosen in the filter.
     */
    private int issueStatus = 0;
    private int categoryId = 0;
    /**
     * Stay 0 unless the filter sorts by location.
     */
    private double lat = 0;
    private double lon = 0;
    /**
     * The field default for sortOrder is "asc", but becoming visible without saved state, or a
     * filter result without a sort, sets it to "desc".
     */
    private String sortOn = "date";
    private String sortOrder = "asc";

    /**
     * True only when onCreate received saved state; a filter result (code 2565) clears it.
     */
    private boolean isOrientationChanged = false;

    public static MyIssuesFragment getInstance() {
        MyIssuesFragment frag = new MyIssuesFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ICallBackFragmentTags.
        icallBackTags = (ICallBackFragmentTags) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state means the fragment was recreated, so the filters are restored; lat and lon
        // were saved as strings and are parsed back, falling back to the current values if a key
        // is missing.
        if (null != savedInstanceState) {
            isOrientationChanged = true;
            issueStatus = savedInstanceState
                    .getInt(ISSUE_STATUS, issueStatus);
            categoryId = savedInstanceState
                    .getInt(ISSUE_CATEGORY, categoryId);
            lat = Double.parseDouble(savedInstanceState.getString(
                    ISSUE_LAT, Double.toString(lat)));
            lon = Double.parseDouble(savedInstanceState.getString(
                    ISSUE_LON, Double.toString(lon)));
            sortOn = savedInstanceState.getString(ISSUE_SORT_ON,
                    sortOn);
            sortOrder = savedInstanceState.getString(
                    ISSUE_SORT_ORDER, sortOrder);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When shown without saved state, the filters go back to defaults (date, descending, no
        // filters) but nothing is loaded; after recreation the list is rebuilt from the cache.
        // When hidden, the preference flag is cleared.
        if (isVisibleToUser) {
            if (!isOrientationChanged) {
                lat = 0;
                lon = 0;
                issueStatus = 0;
                categoryId = 0;
                sortOn = "date";
                sortOrder = "desc";
            } else {
                initIssueList();
            }
        } else {
            PreferenceHelper.putBoolean(
                    "PREFERENCE_IS_LOADING_MY_ISSUE", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Fetched here because the adapter built in initIssueList needs the auth service.
        mAuthService = ((FixiApplication) getParentActivity().getApplication()).getAuthService();
        return inflater.inflate(R.layout.fragment_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lstIssueDetails = (ListView) view.findViewById(R.id.lstIssueDetails);
        // Called after lstIssueDetails is found, because it sets that list's empty view, and after
        // onCreateView, because it needs getView().
        showLoadingData();
        lstIssueDetails.setOnItemClickListener(listener);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.issue_closed, R.color.issue_in_progress,
                R.color.issue_open);
        // Reports this fragment's tag to the activity under index 0.
        icallBackTags.fragmentTags(0, getTag());
    }

    /**
     * Row click opens the detail screen with the adapter item under "EXTRA_IMCISSUEUTILS", nested
     * in the "bundle" extra. It is started from the parent activity with request code 0, so the
     * activity receives the result first.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_IMCISSUEUTILS",
                    partByPartScrollHelperAdapter.getItem(index));
            Intent intent = new Intent();
            intent.setClass(getParentActivity(), IssueDetailActivity.class);
            intent.putExtra("bundle", bundle);
            getParentActivity().startActivityForResult(intent, 0);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // lat and lon are stored as strings, matching the getString and parseDouble in onCreate.
        outState.putInt(ISSUE_STATUS, issueStatus);
        outState.putInt(ISSUE_CATEGORY, categoryId);
        outState.putString(ISSUE_LAT, Double.toString(lat));
        outState.putString(ISSUE_LON, Double.toString(lon));
        outState.putString(ISSUE_SORT_ON, sortOn);
        outState.putString(ISSUE_SORT_ORDER, sortOrder);
        setTargetFragment(null, -1);
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before the fragment tag is dropped, so a late broadcast cannot
        // rebuild a destroyed view.
        unregister();
        removeFragment(TAG_MY_ISSUES);
        super.onDestroyView();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets this run even if getIssues never registered one.
     */
    private void unregister() {
        if (null != getParentActivity()) {
            try {
                getParentActivity().unregisterReceiver(receiverIssueLoaded);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private void registerReceiver() {
        if (null != getParentActivity()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Commons.ReceiverConstants.ACTION_MY_ISSUES_LOADED);
            getParentActivity().registerReceiver(receiverIssueLoaded, filter);
        }
    }

    /**
     * A finished download stops the refresh spinner, clears isLoading and rebuilds the list from
     * the cache.
     */
    private BroadcastReceiver receiverIssueLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoadingData();
            isLoading = false;
            initIssueList();
        }
    };

    public void initIssueList() {
        // While IssueHelpers reports a load in progress for type 0, this returns without touching
        // the list.
        if (!IssueHelpers.getSingleTon().isIssuesLoading(0)) {
            List<ModelFixiIssue> mListIssue = IssueHelpers.getSingleTon().readIssuesType(0);
            if ((null != mListIssue) && !mListIssue.isEmpty()) {
                // Each rebuild creates a new adapter from the current filter fields, so the list
                // always reflects the active filter.
                partByPartScrollHelperAdapter = new PartByPartScrollHelperAdapter(
                        getParentActivity(), mAuthService, mListIssue,
                        0, categoryId, lat, lon, sortOn,
                        sortOrder, issueStatus, "", onListItemButtonClick);
                lstIssueDetails.setAdapter(partByPartScrollHelperAdapter);

                // SCROLL TO THE PREVIOUS POSITION ONLY IN CASE OF CONFIG
                // CHANGES
                if (isOrientationChanged) {
                    // Posted so the selection runs after the list has laid out the new adapter;
                    // with 20 rows it selects position 18, two rows before the end.
                    lstIssueDetails.post(new Runnable() {
                        @Override
                        public void run() {
                            lstIssueDetails
                                    .setSelection(partByPartScrollHelperAdapter.getCount() - 2);
                        }
                    });
                }

                partByPartScrollHelperAdapter.setRunInBackground(false);
                partByPartScrollHelperAdapter.onDataReady();
            } else {
                noIssues();
            }
        }
    }

    private void showLoadingData() {
        ((TextView) getView().findViewById(R.id.lblLoadingIssues))
                .setText(getResources().getString(R.string.loading_issues_text));
        lstIssueDetails.setEmptyView(getView().findViewById(R.id.lblLoadingIssues));
    }

    private void startRefreshView() {
        if (isAdded()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideLoadingData() {
        if (isAdded()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Skipped when the fragment is detached, since getView() and resources are needed.
     */
    private void noIssues() {
        if (isAdded()) {
            lstIssueDetails.setAdapter(null);
            lstIssueDetails.setEmptyView(getView().findViewById(R.id.lblLoadingIssues));
            // During a download the label keeps the loading text; only when no download is running
            // does it switch to the empty message.
            if (!isLoading) {
                ((TextView) getView().findViewById(R.id.lblLoadingIssues)).setText(getResources()
                        .getString(R.string.lbl_no_issue));
            }
            getView().findViewById(R.id.lblLoadingIssues).setVisibility(View.VISIBLE);
        }
    }

    private void getIssues() {
        // Registered before the download starts, so the loaded broadcast is not missed; this
        // happens even when offline.
        registerReceiver();
        if (isAdded()) {
            if (NetworkHelper.isOnline(getParentActivity())) {
                // Set before the download starts, so an empty result arriving meanwhile keeps the
                // loading text.
                isLoading = true;
                startRefreshView();
                PreferenceHelper.putBoolean("PREFERENCE_DO_REFRESH", true);
                IssueHelpers.getSingleTon().callServiceDownload(getParentActivity(), true,
                        0, issueStatus, categoryId, lat, lon,
                        sortOn, sortOrder, 0);
            } else {
                if (null != getParentActivity()) {
                    NetworkHelper.noNetworkToast(getParentActivity());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1550 returns one edited issue: it is reloaded from the local database by EXTRA_ISSUE_ID
        // and replaces the matching row in the adapter.
        if (resultCode == 1550) {
            if (data != null) {
                int issueId = data.getExtras().getInt("EXTRA_ISSUE_ID");
                ModelFixiIssue modelFixiIssue = new DaoIssue(getParentActivity(),
                        ((FixiApplication) FixiApplication.getFixiApplicationContext())
                                .getDbHelperInstance().getSQLiteDatabase()).findFirstByField(
                        DaoIssue.COLUMN_ISSUE_ID, String.valueOf(issueId));
                if (partByPartScrollHelperAdapter != null) {
                    partByPartScrollHelperAdapter.set(
                            partByPartScrollHelperAdapter.indexOf(modelFixiIssue), modelFixiIssue);
                    partByPartScrollHelperAdapter.notifyDataSetChanged();
                } else {
                    Log.e("MyIssuesFragment", "partByPartScrollHelperAdapter is null!");
                }
            }
        } else if (resultCode == 15) {
            initIssueList();
        } else if (resultCode == 12) {
            getIssues();
        } else if (resultCode == 13) {
            getIssues();
        } else if (resultCode == 2565) {
            showLoadingData();
            // Cleared so the rebuild after this download does not jump to the old scroll position.
            isOrientationChanged = false;

            Bundle bundle = data.getExtras();
            Bundle bundlefetchIssueCustomDetails = bundle.getBundle("bundle");
            ModelIssueCustomDetails modelIssueCustomDetails = bundlefetchIssueCustomDetails
                    .getParcelable(NavigationDrawerActivity.EXTRA_ISSUE_CUSTOM_FILTER);

            // Coordinates are cleared first, so only a location sort can set them again.
            lat = 0;
            lon = 0;

            if (modelIssueCustomDetails.isIssueStatusSelected()) {
                issueStatus = modelIssueCustomDetails.getChildIssueStatus();
            } else {
                issueStatus = 0;
            }

            if (modelIssueCustomDetails.isIssueTypeSelected()) {
                categoryId = modelIssueCustomDetails.getChildIssueTypeId();
            } else {
                categoryId = 0;
            }

            if (modelIssueCustomDetails.issueSortSelected()) {
                sortOn = modelIssueCustomDetails.getChildSortType();
                if (modelIssueCustomDetails.getChildSortType().equals(
                        "location")) {
                    lat = modelIssueCustomDetails.getValSortByLat();
                    lon = modelIssueCustomDetails.getValSortByLon();
                    sortOrder = "asc";
                } else {
                    sortOrder = "desc";
                    lat = 0;
                    lon = 0;
                }
            } else {
                sortOn = "date";
                sortOrder = "desc";
            }

            getIssues();
        }
    }

    private View.OnClickListener onListItemButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the comment area of a row reacts. Its view tag holds the row position, which is
            // parsed to pick the adapter item for the comments screen.
            if (v.getId() == R.id.relCommentView) {
                if (NetworkHelper.isOnline(getParentActivity())) {
                    int position = Integer.parseInt(String.valueOf(v.getTag()));
                    ((BaseActivity) getParentActivity()).loadActivityForResult(
                            getParentActivity(), ActivityIssueCommentsList.class, 0,
                            ActivityIssueCommentsList.getBundle(partByPartScrollHelperAdapter
                                    .getItem(position)));
                } else {
                    NetworkHelper.noNetworkToast(getParentActivity());
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // Online, getIssues shows the spinner and downloads again. Offline, the spinner that the
        // swipe already started is stopped and a no-network toast is shown.
        if (NetworkHelper.isOnline(getActivity())) {
            getIssues();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            NetworkHelper.noNetworkToast(getActivity());
        }
    }
}
