/*
 * Pages issue rows into a scrolling list with the endless-adapter pattern: when the list reaches
 * its end, the base adapter shows a spinning pending row and calls cacheInBackground. That method
 * picks a web call by the selected tab and passes the number of rows already held as the paging
 * offset. The callbacks parse the returned JSON into issues. For tabs 0 and 1 they store the page
 * in the local database and refill issueUtilList from it; for tab 2 they hand the page to an
 * OnSearchListLoad listener. An empty page hides the throbber and skips onDataReady.
 */
package com.talvotra.fixi_handler.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.db.dao.DaoIssue;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.util.List;

public class PartByPartScrollHelperAdapter extends EndlessAdapter {
    /**
     * Static, so shared by every instance of this class; each holds the last offset sent for one
     * tab, which is a database row count for tabs 0 and 1 and the list size for tab 2.
     */
    private static int INCREMENT_VALUE_ME = 0;
    private static int INCREMENT_VALUE_DEPARTMENT = 0;
    private static int INCREMENT_VALUE_SEARCH = 0;

    /**
     * getItem, indexOf and set all work on this list, and the tab 0 and 1 callbacks replace its
     * contents.
     */
    private List<ModelFixiIssue> issueUtilList;
    /**
     * Tabs 0 and 1 use the filter call and tab 2 uses the plain list call; any other value sends
     * no request but still makes cacheInBackground return true.
     */
    private int tabSelected;
    private RotateAnimation rotate = null;
    /**
     * Ends up pointing at the throbber of the most recently built pending row; the callbacks hide
     * it on an empty or null response.
     */
    private View pendingView = null;
    private final AuthService mAuthService;
    private Activity context;
    private DaoIssue daoIssue = null;
    private int issueStatus;
    private String searchText = null;
    /**
     * Stays null until setOnSearchListLoad is called, and is only used for tab 2.
     */
    private OnSearchListLoad onSearchListLoad;

    public interface OnSearchListLoad {
        void onSearchListLoad(List<ModelFixiIssue> issues);
    }

    /**
     * This constructor leaves categoryId, lat, lon, sortOn and sortOrder at their Java defaults
     * (0, 0.0 and null), and those are the values callNewWebserviceListWithFilter sends for tabs 0
     * and 1.
     */
    public PartByPartScrollHelperAdapter(Activity context, AuthService authService,
                                         List<ModelFixiIssue> issueUtilList, int tabSelected, int issueStatus, String mSearchText,
                                         View.OnClickListener onClickListener) {
        super(new IssueListAdapter(context, issueUtilList, onClickListener));
        this.context = context;
        this.issueUtilList = issueUtilList;
        this.tabSelected = tabSelected;
        this.mAuthService = authService;
        this.issueStatus = issueStatus;
        this.searchText = mSearchText;
        // The pivot at 0.5 relative to self spins the view about its own centre, one full turn
        // every 600 ms, repeating indefinitely.
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        // The DAO is built on the application-wide database helper and the application context,
        // not on the Activity passed in.
        daoIssue = new DaoIssue(FixiApplication.getFixiApplicationContext(), ((FixiApplication) FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
        onSearchListLoad = null;
    }

    /*
    * Constructor used to call filter service webservice
     */

    public PartByPartScrollHelperAdapter(Activity context, AuthService authService,
                                         List<ModelFixiIssue> issueUtilList, int tabSelected, int category, double lat, double lng, String sortOn, String sortOrder,
                                         int issueStatus, String mSearchText, View.OnClickListener onClickListener) {
        // Same setup as the other constructor, but it also keeps the category, location and sort
        // values that the filter call sends.
        super(new IssueListAdapter(context, issueUtilList, onClickListener));

        this.context = context;
        this.issueUtilList = issueUtilList;
        this.tabSelected = tabSelected;
        this.mAuthService = authService;
        this.issueStatus = issueStatus;
        this.categoryId = category;
        this.lat = lat;
        this.lon = lng;
        this.sortOn = sortOn;
        this.sortOrder = sortOrder;
        this.searchText = mSearchText;
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        daoIssue = new DaoIssue(FixiApplication.getFixiApplicationContext(), ((FixiApplication) FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
        onSearchListLoad = null;
    }


    @Override
    protected boolean cacheInBackground() throws Exception {
        // Network calls below are asynchronous, so online this method returns true right away; new
        // rows arrive later through the callbacks, which call onDataReady() themselves.
        setRunInBackground(false);
        if (NetworkHelper.isOnline(context)) {

            if (tabSelected == 0) {
                // Offset example: if 20 rows match this tab's where clause, the request asks for
                // rows starting at position 20.
                INCREMENT_VALUE_ME = daoIssue.getCount(IssueHelpers.getSingleTon().getWhereClause(tabSelected));
                callNewWebserviceListWithFilter(INCREMENT_VALUE_ME);

            } else if (tabSelected == 1) {
                INCREMENT_VALUE_DEPARTMENT = daoIssue.getCount(IssueHelpers.getSingleTon().getWhereClause(tabSelected));
                callNewWebserviceListWithFilter(INCREMENT_VALUE_DEPARTMENT);

            } else if (tabSelected == 2) {
                // Search results are never written to the database by the callbacks, so the
                // in-memory size serves as the offset.
                INCREMENT_VALUE_SEARCH = issueUtilList.size();
                callNewWebserviceList(INCREMENT_VALUE_SEARCH);
            }
        } else {
            // When offline, no request is made; returning false has the endless adapter drop the
            // pending row instead of leaving it spinning. A reload of the list pages again.
            NetworkHelper.noNetworkToast(context);
            return false;
        }
        return true;
    }

    /**
     * Left empty because the callbacks update issueUtilList and call notifyDataSetChanged
     * themselves.
     */
    @Override
    protected void appendCachedData() {

    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        // Inflated with no parent, so the row gets no layout params from the list.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row,
                null);
        // The text row is hidden and the throbber shown; the field is reassigned on the next line,
        // so it keeps only the throbber.
        pendingView = row.findViewById(android.R.id.text1);
        pendingView.setVisibility(View.GONE);
        pendingView = row.findViewById(R.id.throbber);
        pendingView.setVisibility(View.VISIBLE);
        startProgressAnimation();
        return row;
    }

    private void startProgressAnimation() {
        if (pendingView != null) {
            pendingView.startAnimation(rotate);
        }
    }

    // Call WebService to get list
    int categoryId;
    double lat;
    double lon;
    String sortOn;
    String sortOrder;

    void callNewWebserviceListWithFilter(int increasedPosition) {
        final String handlerID = String.valueOf(PreferenceHelper.getInteger("PREFERECE_USER_ID"));
        final String municipalityID = PreferenceHelper.getString("municipalityID");
        final String departmentID = PreferenceHelper.getString("departmentName");
        int issueType = tabSelected;
        // In the filter call, the search tab is sent as issue type 0, unlike
        // callNewWebserviceList, which sends 1.
        if (issueType == 2) {
            issueType = 0;
        }

        mAuthService.issueListByFilter(issueType, handlerID, municipalityID, departmentID, issueStatus, categoryId, lat, lon, sortOn, sortOrder, increasedPosition, searchText, new ApiJsonOperationCallback() {
            @Override
            public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                if (AzureApiResponseHelper.isResponseValid(context, serviceFilterResponse, e)) {
                    if (jsonElement != null) {
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        List<ModelFixiIssue> issueList = IssueHelpers.getSingleTon().getIssueList(jsonArray, tabSelected);
                        // Returning here comes before onDataReady, so neither the list nor the
                        // listener sees an empty page.
                        if (issueList.size() == 0) {
                            pendingView.setVisibility(View.GONE);
                            return;
                        } else {
                            // Restarts the spin on the same throbber view.
                            startProgressAnimation();
                        }

                        // Signals the endless adapter that the pending load has finished; the list
                        // update follows in this same callback.
                        onDataReady();
                        if (tabSelected == 2) {
                            if (onSearchListLoad != null) {
                                onSearchListLoad.onSearchListLoad(issueList);
                            }

                        } else {
                            // The page is written to the database, and the list is then rebuilt
                            // from every stored row of this tab rather than having the page
                            // appended.
                            if (tabSelected == 0) {
                                IssueHelpers.getSingleTon().insertIntoDataBase(context, issueList, tabSelected);
                            } else if (tabSelected == 1) {
                                IssueHelpers.getSingleTon().insertIntoDataBase(context, issueList, tabSelected);
                            }

                            // Clearing and refilling in place keeps the same list object that
                            // getItem reads from.
                            issueUtilList.clear();
                            issueUtilList.addAll(IssueHelpers.getSingleTon().readIssuesType(tabSelected));
                            notifyDataSetChanged();
                        }

                    } else {
                        pendingView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // Call WebService List
    void callNewWebserviceList(int increasedPosition) {
        final String handlerID = String.valueOf(PreferenceHelper.getInteger("PREFERECE_USER_ID"));
        final String municipalityID = PreferenceHelper.getString("municipalityID");
        final String departmentID = PreferenceHelper.getString("departmentName");
        int issueType = tabSelected;
        // The plain list call sends the search tab as issue type 1.
        if (issueType == 2) {
            issueType = 1;
        }
        // Unlike the filter call, this one sends no category, location or sort values.
        mAuthService.issueList(issueType, handlerID, municipalityID, departmentID,
                issueStatus, increasedPosition, searchText, new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                        if (AzureApiResponseHelper.isResponseValid(context, serviceFilterResponse, e)) {
                            if (jsonElement != null) {
                                JsonArray jsonArray = jsonElement.getAsJsonArray();
                                List<ModelFixiIssue> issueList = IssueHelpers.getSingleTon().getIssueList(jsonArray, tabSelected);
                                if (issueList.size() == 0) {
                                    pendingView.setVisibility(View.GONE);
                                    return;
                                } else {
                                    startProgressAnimation();
                                }
                                onDataReady();
                                // The page goes only to the listener; issueUtilList is untouched
                                // here, so the next offset for tab 2 grows only if the listener
                                // adds the rows to that list.
                                if (tabSelected == 2) {
                                    if (onSearchListLoad != null) {
                                        onSearchListLoad.onSearchListLoad(issueList);
                                    }

                                } else {
                                    if (tabSelected == 0) {
                                        IssueHelpers.getSingleTon().insertIntoDataBase(context, issueList, tabSelected);
                                    } else if (tabSelected == 1) {
                                        IssueHelpers.getSingleTon().insertIntoDataBase(context, issueList, tabSelected);
                                    }
                                    issueUtilList.clear();
                                    issueUtilList.addAll(IssueHelpers.getSingleTon().readIssuesType(tabSelected));
                                    notifyDataSetChanged();
                                }
                            } else {
                                pendingView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public ModelFixiIssue getItem(int position) {
        // Reads from issueUtilList instead of the wrapped adapter; a position at or past the list
        // size throws IndexOutOfBoundsException from List.get.
        return issueUtilList.get(position);
    }

    public int indexOf(ModelFixiIssue object) {
        // Matching uses ModelFixiIssue.equals, and the result is -1 when the issue is absent.
        return issueUtilList.indexOf(object);
    }


    public void set(int index, ModelFixiIssue object) {
        // A negative index such as -1 from indexOf is ignored, so set(indexOf(x), x) does nothing
        // for an absent item. An index at or past the list size still throws, and no
        // notifyDataSetChanged is issued here.
        if (index >= 0) issueUtilList.set(index, object);
    }

    public void setOnSearchListLoad(OnSearchListLoad onSearchListLoad) {
        // Passing null stops search pages from being delivered.
        this.onSearchListLoad = onSearchListLoad;
    }
}
