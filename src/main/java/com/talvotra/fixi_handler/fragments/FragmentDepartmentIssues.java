/*
 * Shows the department issue list in a swipe-to-refresh ListView and reloads it through the
 * IssueHelpers singleton. In onCreate it registers a broadcast receiver and starts a download of
 * list type 1 using the current filter fields. Once the view exists, initIssueList fills the list
 * from issues already read for that type, or shows a loading or no-issues label. The filter and
 * sort fields are shared state: onActivityResult rewrites them from a filter result, and every
 * reload passes them to the download. Taps on a row or its comment button open activities through
 * the host activity for a result.
 */
package com.talvotra.fixi_handler.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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

public class FragmentDepartmentIssues extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG_DEPARTMENT_ISSUES = "DepartmentIssues";
    int tabSelected;
    ListView lstIssueDetails;
    AuthService mAuthService;
    private PartByPartScrollHelperAdapter partByPartScrollHelperAdapter = null;
    private ICallBackFragmentTags icallBackTags = null;
    /**
     * A status or category of 0 is what onActivityResult stores when that filter is not selected.
     * The defaults therefore mean no filter, sorted on "date" in "desc" order.
     */
    private int issueStatus = 0, categoryId = 0;
    /**
     * Coordinates stay 0.0 unless a filter result asks for sorting on "location".
     */
    private double lat = 0, lon = 0;
    private String sortOn = "date", sortOrder = "desc";
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Always stores tabSelected = 1 in the arguments. onCreate reads it back, and onViewCreated
     * reports it to the host together with the fragment tag.
     */
    public static FragmentDepartmentIssues getInstance() {

        Bundle bundle = new Bundle();
        bundle.putInt("tabSelected", 1);

        FragmentDepartmentIssues frag = new FragmentDepartmentIssues();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ICallBackFragmentTags, otherwise this cast throws
        // ClassCastException at attach time.
        icallBackTags = (ICallBackFragmentTags) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister() in onDestroy so the parent activity stops holding the receiver.
        // Both calls are skipped when there is no parent activity.
        registerReceiver();

        tabSelected = getArguments().getInt("tabSelected");

        // The download starts once per creation, before any view exists. onViewCreated then shows
        // either the data already read or the loading label.
        callWebServiceGetIssues();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched here so it is set before initIssueList passes it to the adapter.
        mAuthService = ((FixiApplication) getParentActivity().getApplication()).getAuthService();
        return inflater.inflate(R.layout.fragment_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lstIssueDetails = (ListView) view.findViewById(R.id.lstIssueDetails);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.issue_closed, R.color.issue_in_progress, R.color.issue_open);

        lstIssueDetails.setOnItemClickListener(listener);
        // Runs after the view exists, so getTag() reports the tag this fragment was added with.
        icallBackTags.fragmentTags(tabSelected, getTag());

        // Must come after lstIssueDetails is found, because both initIssueList and noIssues touch
        // the list and getView().
        initIssueList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        unregister();

        removeFragment(TAG_DEPARTMENT_ISSUES);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Passes the adapter item at the tapped position as a Parcelable under "EXTRA_IMCISSUEUTILS".
     * It starts IssueDetailActivity from the parent activity with request code 0.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_IMCISSUEUTILS", partByPartScrollHelperAdapter.getItem(position));

            Intent intent = new Intent();
            intent.setClass(getParentActivity(), IssueDetailActivity.class);
            intent.putExtra("bundle", bundle);
            getParentActivity().startActivityForResult(intent, 0);
        }
    };

    private BroadcastReceiver receiverIssuesListLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equalsIgnoreCase(Commons.ReceiverConstants.ACTION_DEPARTMENT_ISSUES_LOADED)) {
                }

            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode; every launcher in this fragment uses request
        // code 0.
        switch (resultCode) {
            // Re-reads the single changed issue from the local database by EXTRA_ISSUE_ID. It
            // replaces that item at the index the adapter reports for it, then redraws the list
            // without a download.
            case 1550:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    int id = bundle.getInt("EXTRA_ISSUE_ID");

                    DaoIssue daoIssue = new DaoIssue(getParentActivity(), ((FixiApplication) FixiApplication
                            .getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());

                    ModelFixiIssue modelFixiIssue = daoIssue.findFirstByField(DaoIssue.COLUMN_ISSUE_ID, String
                            .valueOf(id));
                    partByPartScrollHelperAdapter.set(partByPartScrollHelperAdapter.indexOf(modelFixiIssue),
                            modelFixiIssue);
                    partByPartScrollHelperAdapter.notifyDataSetChanged();
                }
                break;
            // Case 12 has no break, so it falls through to 13 and both re-download with the
            // current filters.
            case 12:

            case 13:
                callWebServiceGetIssues();
                break;
            // Rebuilds every filter field from the ModelIssueCustomDetails nested under "bundle";
            // each part that is not selected returns to its default. For example, sort type
            // "location" with lat 52.1 and lon 4.3 gives sortOn "location", sortOrder "asc" and
            // those coordinates. Any other sort type gives "desc" with 0.0, 0.0, and no sort
            // selection gives "date"/"desc".
            case 2565:
                Bundle b = data.getExtras();
                Bundle bundle = b.getBundle("bundle");
                ModelIssueCustomDetails modelIssueCustomDetails = bundle.getParcelable(NavigationDrawerActivity.EXTRA_ISSUE_CUSTOM_FILTER);

                // Reset first so that only a location sort can leave the coordinates non-zero.
                lat = 0.0;
                lon = 0.0;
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
                    if (modelIssueCustomDetails.getChildSortType().equals("location")) {
                        lat = modelIssueCustomDetails.getValSortByLat();
                        lon = modelIssueCustomDetails.getValSortByLon();
                        sortOrder = "asc";
                    } else {
                        sortOrder = "desc";
                        lat = 0.0;
                        lon = 0.0;
                    }
                } else {
                    sortOn = "date";
                    sortOrder = "desc";
                }
                callWebServiceGetIssues();

                break;
        }
    }

    @Override
    public void onRefresh() {
        callWebServiceGetIssues();
    }

    private void registerReceiver() {
        if (getParentActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Commons.ReceiverConstants.ACTION_DEPARTMENT_ISSUES_LOADED);
            getParentActivity().registerReceiver(receiverIssuesListLoaded, intentFilter);
        }
    }

    private void unregister() {
        if (getParentActivity() != null) {
            getParentActivity().unregisterReceiver(receiverIssuesListLoaded);
        }

    }

    private void callWebServiceGetIssues() {
        // When online, turns on the spinner and sets PREFERENCE_DO_REFRESH to true. It then asks
        // for list type 1 with the current status, category, coordinates and sort. When offline, a
        // toast is shown only if a parent activity exists.
        if (NetworkHelper.isOnline(getParentActivity())) {
            showLoadingData();
            PreferenceHelper.putBoolean("PREFERENCE_DO_REFRESH", true);
            IssueHelpers.getSingleTon().callServiceDownload(getParentActivity(), true, 1, issueStatus, categoryId, lat,
                    lon, sortOn, sortOrder, 0);
        } else {
            if (getParentActivity() != null)
                NetworkHelper.noNetworkToast(getParentActivity());
        }
    }

    private void showLoadingData() {
        // The spinner is left untouched while the fragment is not attached or its view does not
        // exist yet, as in onCreate.
        if (isAdded() && swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    private void hideLoadingData() {
        if (isAdded())
            swipeRefreshLayout.setRefreshing(false);
    }

    private void initIssueList() {
        // While list type 1 is still loading, shows the loading label instead of a partial list.
        // Otherwise it reads the stored list: a non-empty one gets a new adapter built with the
        // current filters and the comment-button listener. That adapter is switched to foreground
        // work and told its data is ready. A null or empty list shows the no-issues label.
        if (IssueHelpers.getSingleTon().isIssuesLoading(1)) {
            noIssues();
        } else {
            List<ModelFixiIssue> modelFixiIssues = IssueHelpers.getSingleTon().readIssuesType(1);
            if (modelFixiIssues != null && !modelFixiIssues.isEmpty()) {
                partByPartScrollHelperAdapter = new PartByPartScrollHelperAdapter(getParentActivity(), mAuthService,
                        modelFixiIssues, tabSelected, categoryId, lat, lon, sortOn, sortOrder,
                        issueStatus, "", onListItemButtonClick);

                lstIssueDetails.setAdapter(partByPartScrollHelperAdapter);
                partByPartScrollHelperAdapter.setRunInBackground(false);
                partByPartScrollHelperAdapter.onDataReady();
            } else {
                noIssues();
            }
        }
    }

    private void noIssues() {
        // Clears the adapter so the label set as empty view is what the user sees. The loading
        // state is checked again, so the same label reads either the loading text or the no-issues
        // text.
        lstIssueDetails.setAdapter(null);
        lstIssueDetails.setEmptyView(getView().findViewById(R.id.lblLoadingIssues));
        if (IssueHelpers.getSingleTon().isIssuesLoading(1)) {
            ((TextView) getView().findViewById(R.id.lblLoadingIssues)).setText(getResources().getString(R.string
                    .loading_issues_text));
        } else {
            ((TextView) getView().findViewById(R.id.lblLoadingIssues)).setText(getResources().getString(R.string
                    .lbl_no_issue));
        }
        getView().findViewById(R.id.lblLoadingIssues).setVisibility(View.VISIBLE);
    }

    /**
     * Handles only clicks on relCommentView, and only when online. The row position is parsed from
     * the view tag via String.valueOf, so a tag of Integer 3 becomes "3" and then 3. It opens the
     * comments list for that adapter item with request code 0.
     */
    private View.OnClickListener onListItemButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.relCommentView) {
                if (NetworkHelper.isOnline(getParentActivity())) {
                    int position = Integer.parseInt(String.valueOf(v.getTag()));
                    ((BaseActivity) getParentActivity()).loadActivityForResult(getParentActivity(),
                            ActivityIssueCommentsList.class, 0,
                            ActivityIssueCommentsList.getBundle(partByPartScrollHelperAdapter.getItem(position)));
                } else {
                    NetworkHelper.noNetworkToast(getParentActivity());
                }

            }

        }
    };

}
