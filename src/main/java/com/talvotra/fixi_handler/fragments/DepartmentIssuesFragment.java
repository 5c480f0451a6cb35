/*
 * Shows issues of list type 1 from IssueHelpers in a swipe-to-refresh list. getIssues registers
 * receiverIssueLoaded and starts a download that uses the current filter fields. When the
 * ACTION_DEPARTMENT_ISSUES_LOADED broadcast arrives, initIssueList reads the stored issues and
 * binds a PartByPartScrollHelperAdapter, or shows a loading or no-issues label. The filter fields
 * are set from a filter result in onActivityResult, reset when the page becomes visible, and saved
 * and restored across recreation. Other result codes either refresh one row from the database,
 * rebuild the list, or start a new download.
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

/**
 * As the refresh listener, the swipe gesture calls onRefresh.
 */
public class DepartmentIssuesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG_DEPARTMENT_ISSUES = "DepartmentIssues";

	/**
	 * Stays null until initIssueList finds stored issues. The row click listeners and result code
	 * 1550 read items from it.
	 */
	private PartByPartScrollHelperAdapter partByPartScrollHelperAdapter = null;

	/**
	 * Set in onAttach by casting the activity, so a host that does not implement
	 * ICallBackFragmentTags makes onAttach throw ClassCastException.
	 */
	private ICallBackFragmentTags icallBackTags=null;

	private SwipeRefreshLayout swipeRefreshLayout;
	AuthService mAuthService;
	/**
	 * Filter and sort state passed both to the download and to the adapter. Status 0, category 0,
	 * lat and lon 0, and "date" with "desc" are the defaults that setUserVisibleHint restores.
	 */
	private int issueStatus = 0;
	private int categoryId = 0;
	private double lat = 0;
	private double lon = 0;
	private String sortOn = "date";
	private String sortOrder = "desc";

	/**
	 * Bundle keys used by onSaveInstanceState and onCreate. lat and lon are stored as strings and
	 * parsed back.
	 */
	private static String ISSUE_STATUS = "ISSUE_STATUS";
	private static String ISSUE_CATEGORY = "ISSUE_CATEGORY";
	private static String ISSUE_LAT = "ISSUE_LAT";
	private static String ISSUE_LON = "ISSUE_LON";
	private static String ISSUE_SORT_ON = "ISSUE_SORT_ON";
	private static String ISSUE_SORT_ORDER = "ISSUE_SORT_ORDER";

	public static DepartmentIssuesFragment getInstance() {
		DepartmentIssuesFragment frag = new DepartmentIssuesFragment();
		return frag;
	}

	/**
	 * True only when the fragment is created from saved state. It keeps the filter when the page
	 * becomes visible and makes onViewCreated rebuild the list. Applying a new filter clears it.
	 */
	private boolean isOrientationChanged = false;
	ListView lstIssueDetails;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		icallBackTags=(ICallBackFragmentTags) activity;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The loading flag preference is cleared every time the fragment is created.
		PreferenceHelper.putBoolean("PREFERENCE_IS_LOADING_DEPARTMENT_ISSUE",false);
		if (savedInstanceState != null) {
			isOrientationChanged = true;
			// A download started before the recreation still ends with the load broadcast.
			registerReceiver();
			// Each read uses the current field as its default, so a missing key leaves the default
			// value unchanged.
			issueStatus = savedInstanceState.getInt(ISSUE_STATUS, issueStatus);
			categoryId = savedInstanceState.getInt(ISSUE_CATEGORY, categoryId);
			// For example, lat 12.5 is saved as "12.5" and parsed back to 12.5.
			lat = Double.parseDouble(savedInstanceState.getString(ISSUE_LAT, Double.toString(lat)));
			lon = Double.parseDouble(savedInstanceState.getString(ISSUE_LON, Double.toString(lon)));
			sortOn = savedInstanceState.getString(ISSUE_SORT_ON, sortOn);
			sortOrder = savedInstanceState.getString(ISSUE_SORT_ORDER,
					sortOrder);
		} else {
			// On first creation the download starts before any view exists. The list is bound
			// later, when the loaded broadcast arrives.
			getIssues();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			/**
			 * Does not reset when orientation is changed.
			 */
			if (!isOrientationChanged) {
				lat = 0;
				lon = 0;
				issueStatus = 0;
				categoryId = 0;
				sortOn = "date";
				sortOrder = "desc";
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAuthService = ((FixiApplication) getParentActivity().getApplication())
				.getAuthService();
		return inflater
				.inflate(R.layout.fragment_issues, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lstIssueDetails = (ListView) view.findViewById(R.id.lstIssueDetails);
		// Until an adapter is bound, the loading label serves as the list's empty view.
		showLoadingData();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.issue_closed , R.color.issue_in_progress, R.color.issue_open);
		lstIssueDetails.setOnItemClickListener(listener);
		// Reports 1 and this fragment's tag to the host activity.
		icallBackTags.fragmentTags(1,getTag());

		// After recreation onCreate starts no download, so the list is rebuilt here from the
		// issues already stored.
		if (isOrientationChanged)
			initIssueList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(ISSUE_STATUS, issueStatus);
		outState.putInt(ISSUE_CATEGORY, categoryId);
		outState.putString(ISSUE_LAT, Double.toString(lat));
		outState.putString(ISSUE_LON, Double.toString(lon));
		outState.putString(ISSUE_SORT_ON, sortOn);
		outState.putString(ISSUE_SORT_ORDER, sortOrder);
		// The target fragment is cleared while the state is saved.
		setTargetFragment(null, -1);

	}

	@Override
	public void onDestroyView() {
		unregister();
		removeFragment(TAG_DEPARTMENT_ISSUES);
		super.onDestroyView();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1550: the issue is reloaded from the database by the issue id in the extras. It replaces
		// the entry at that issue's index in the adapter, and the list is redrawn.
		if (resultCode == 1550) {
			if (data != null) {
				int issueId = data.getExtras().getInt(
						"EXTRA_ISSUE_ID");
				DaoIssue daoIssueMaster = new DaoIssue(getParentActivity(),
						((FixiApplication) FixiApplication.getFixiApplicationContext()).getDbHelperInstance()
								.getSQLiteDatabase());
				ModelFixiIssue modelFixiIssue=	daoIssueMaster.findFirstByField(DaoIssue.COLUMN_ISSUE_ID,String.valueOf(issueId));
				partByPartScrollHelperAdapter.set(partByPartScrollHelperAdapter.indexOf(modelFixiIssue),modelFixiIssue);
				partByPartScrollHelperAdapter.notifyDataSetChanged();
			}
		} else if (resultCode == 15){
			// 15 rebuilds the list from stored issues without downloading, while 12 and 13 start a
			// new download.
			initIssueList();
		}
		else if (resultCode == 12
				|| resultCode == 13) {
			getIssues();
		}
		else if(resultCode==2565)
		{
			// 2565 applies a filter result: the loading label is shown, saved-state mode is
			// dropped so later visibility changes reset the filter again, and a download starts
			// with the new values.
			showLoadingData();
			isOrientationChanged = false;
			ModelIssueCustomDetails modelIssueCustomDetails = data.getExtras().getBundle("bundle").getParcelable(NavigationDrawerActivity.EXTRA_ISSUE_CUSTOM_FILTER);
			lat = 0;
			lon = 0;
			// Each part of the filter that is not selected falls back to its default. For example,
			// when no issue type is selected, categoryId becomes 0.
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
				// Location sort takes its coordinates from the filter and always sorts ascending.
				// Any other sort key sorts descending and sets the coordinates to 0.
				if (modelIssueCustomDetails.getChildSortType().equals("location")) {
					lat = modelIssueCustomDetails.getValSortByLat();
					lon = modelIssueCustomDetails.getValSortByLon();
					// Always Asc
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

	@Override
	public void onRefresh() {
		// When offline, the spinner started by the gesture is stopped here, because no download
		// will stop it.
		if (NetworkHelper.isOnline(getActivity())) {
			getIssues();
		} else {
			swipeRefreshLayout.setRefreshing(false);
			NetworkHelper.noNetworkToast(getActivity());
		}
	}
	/**
	 * Clears the adapter. The label reads as loading while a type 1 download is still running, and
	 * as no issues otherwise.
	 */
	private void noIssues() {
		lstIssueDetails.setAdapter(null);
		lstIssueDetails
				.setEmptyView(getView().findViewById(R.id.lblLoadingIssues));
		if (IssueHelpers.getSingleTon().isIssuesLoading(1)) {
			((TextView) getView().findViewById(R.id.lblLoadingIssues)).setText(getResources().getString(R.string.loading_issues_text));
		} else {
			((TextView) getView().findViewById(R.id.lblLoadingIssues)).setText(getResources().getString(R.string.lbl_no_issue));
		}
		getView().findViewById(R.id.lblLoadingIssues).setVisibility(View.VISIBLE);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Bundle bundle = new Bundle();
			// The clicked issue goes to the detail screen as a Parcelable. The host activity
			// starts that screen with request code 0.
			bundle.putParcelable("EXTRA_IMCISSUEUTILS",
                    partByPartScrollHelperAdapter.getItem(position)
			);

			Intent intent = new Intent();
			intent.setClass(getParentActivity(), IssueDetailActivity.class);
			intent.putExtra("bundle", bundle);
			getParentActivity().startActivityForResult(intent, 0);
		}
	};

	private void showLoadingData() {
		((TextView)getView().findViewById(R.id.lblLoadingIssues)).setText(getResources().getString(R.string.loading_issues_text));
		lstIssueDetails.setEmptyView(getView().findViewById(R.id.lblLoadingIssues));
	}
	/**
	 * Guarded because getIssues can run from onCreate before onViewCreated has set
	 * swipeRefreshLayout. In that case the spinner is not shown on first load.
	 */
	private void startRefreshView() {
		if (isAdded() && swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		}
	}
	private void registerReceiver() {
		// Skipped when there is no host activity. The only action in the filter is the department
		// issues loaded broadcast.
		if (getParentActivity() != null) {
			IntentFilter filter = new IntentFilter();
				filter.addAction(Commons.ReceiverConstants.ACTION_DEPARTMENT_ISSUES_LOADED);
			getParentActivity().registerReceiver(receiverIssueLoaded,filter);
		}
	}
	private BroadcastReceiver receiverIssueLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with another or empty action is ignored.
			if (!TextUtils.isEmpty(intent.getAction())) {
					if (intent.getAction().equalsIgnoreCase(Commons.ReceiverConstants.ACTION_DEPARTMENT_ISSUES_LOADED)) {
						// Stops the spinner before the list is rebuilt from the stored issues.
						hideLoadingData();
						initIssueList();
				}
			}
		}
	};

	private void unregister() {
		if (getParentActivity() != null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, so that case is ignored.
			try {
				getParentActivity().unregisterReceiver(receiverIssueLoaded);
			} catch (IllegalArgumentException e) {

			}
		}
	}

	public void initIssueList() {
			// While a type 1 download is running, stored issues are not read and the loading label
			// is shown instead.
			if (!IssueHelpers.getSingleTon().isIssuesLoading(1)) {
				List<ModelFixiIssue> mListIssue = IssueHelpers.getSingleTon().readIssuesType(1);
				if (mListIssue != null && !mListIssue.isEmpty()) {
					partByPartScrollHelperAdapter = new PartByPartScrollHelperAdapter(getParentActivity(), mAuthService, mListIssue, 1, categoryId, lat, lon, sortOn, sortOrder, issueStatus, "",onListItemButtonClick);
					lstIssueDetails.setAdapter(partByPartScrollHelperAdapter);
					// After recreation the list is scrolled near its end. For example, with 20
					// rows the selection is set to position 18. The call is posted so it runs
					// after the list has laid out the new adapter.
					if (isOrientationChanged) {
						lstIssueDetails.post(new Runnable() {
							public void run() {
								lstIssueDetails.setSelection(partByPartScrollHelperAdapter.getCount() - 2);
							}
						});

					}
					// Background mode is turned off before onDataReady is signalled to the
					// adapter.
					partByPartScrollHelperAdapter.setRunInBackground(false);
					partByPartScrollHelperAdapter.onDataReady();
				} else {
					if (isAdded()) {
						noIssues();
					}
				}
			} else {
					if (isAdded()) {
						noIssues();
					}
			}

	}

	private void getIssues() {
		registerReceiver();
		// When offline, no download starts and the spinner is not started, but the receiver stays
		// registered.
		if (NetworkHelper.isOnline(getParentActivity())) {
			startRefreshView();
			// The refresh flag preference is set before each download.
			PreferenceHelper.putBoolean("PREFERENCE_DO_REFRESH", true);
			// List type 1 and the current filter and sort fields are passed. The same values go to
			// the adapter in initIssueList.
			IssueHelpers.getSingleTon().callServiceDownload(getParentActivity(), true, 1, issueStatus, categoryId, lat, lon, sortOn, sortOrder, 0);
		} else {
			if(getParentActivity()!=null) {
				NetworkHelper.noNetworkToast(getParentActivity());
			}
		}
	}

	private void hideLoadingData()
	{
		// Called only from the loaded broadcast, after the view exists.
		swipeRefreshLayout.setRefreshing(false);
	}
	private View.OnClickListener onListItemButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only clicks on the comment view are handled. The row position is read from the
			// view's tag and parsed from its string form.
			if (v.getId() == R.id.relCommentView) {
				if (NetworkHelper.isOnline(getParentActivity())) {
					int position = Integer.parseInt(String.valueOf(v.getTag()));
					((BaseActivity)getParentActivity()).loadActivityForResult(getParentActivity(),ActivityIssueCommentsList.class, 0, ActivityIssueCommentsList.getBundle(partByPartScrollHelperAdapter.getItem(position)));
				} else {
					NetworkHelper.noNetworkToast(getParentActivity());
				}
			}
		}
	};
}
