/*
 * Drives the signed-in home screen through Robolectric. The setup signs in on the login screen,
 * waits for the logged-in flag, then builds the navigation drawer screen and drains the main
 * looper. Each test reaches into the fragments' list views and runs the services the screens
 * queued with runServices, because downloads only happen inside those services. It then polls with
 * the shared await helper until the expected row counts appear. Counts come from rows, which
 * leaves out the adapter's trailing pending row, so six issues mean an adapter count of seven
 * while a page is still pending.
 */
package com.talvotra.fixi_handler;

import static com.talvotra.fixi_handler.SignInJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talvotra.fixi_handler.activities.ActivityIssuesOnMap;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.activities.ActivityNews;
import com.talvotra.fixi_handler.activities.IssueDetailActivity;
import com.talvotra.fixi_handler.activities.NavigationDrawerActivity;
import com.talvotra.fixi_handler.adapters.NavigationDrawerAdapter;
import com.talvotra.fixi_handler.fragments.DepartmentIssuesFragment;
import com.talvotra.fixi_handler.fragments.MyIssuesFragment;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.webservicehelper.AuthService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's jobs, after signing in, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The live home activity; reassigned when turnWhileLoading recreates it, because the old
     * instance is destroyed.
     */
    private NavigationDrawerActivity home;
    /**
     * Kept so a test can recreate the activity through its controller, as a rotation would.
     */
    private ActivityController<NavigationDrawerActivity> screen;

    @Before
    public void openHome() throws Exception {
        // Called only for its effect; the returned instance is not kept here.
        BackendServer.shared();
        // A new process: the singleton would keep the previous test's application.
        Field singleton = AuthService.class.getDeclaredField("mAuthService");
        singleton.setAccessible(true);
        // A null target works because the field is static; nulling it drops the cached instance
        // before this test signs in.
        singleton.set(null, null);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("anna@lakeside.test");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("anna-pass1");
        login.findViewById(R.id.btnSignIn).performClick();
        // Sign-in answers asynchronously, so this polls until the preference flips and fails after
        // roughly ten seconds.
        await(() -> PreferenceHelper.getBoolean("logged_in"));
        // setup drives create, start and resume, so the list fragments are added before any test
        // looks for them.
        screen = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        home = screen.get();
        // Runs work posted during startup so the fragments' views exist when list() searches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the screens started, as Android would. */
    private static void runServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty. A service queued while another runs is still picked up, because the queue is read
        // again on every pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The class is resolved by name so any queued service type can run; startCommand uses
            // flags 0 and start id 1.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
    }

    private MenuItem item(int id) {
        // A fresh, detached menu is built on every call, so the returned item is not the one in
        // the action bar; tests pass it straight to onOptionsItemSelected.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static ModelFixiIssue issue(ListView list, int position) {
        // The cast holds only for issue rows; asking for the pending last position would fail
        // here.
        return (ModelFixiIssue) list.getAdapter().getItem(position);
    }

    private ListView myIssues() throws Exception {
        // Services run first because the personal list fills from them; six issues is the first
        // page the backend returns.
        runServices();
        ListView mine = list(MyIssuesFragment.class);
        await(() -> rows(mine) == 6);
        return mine;
    }

    private <T extends Fragment> ListView list(Class<T> type) {
        // Returns the list of the first added fragment of the requested type, and throws an
        // AssertionError naming the type when none is added.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.lstIssueDetails);
            }
        }
        throw new AssertionError(type);
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter's last position is the pending row, so a count of 7 gives 6 issues; no
        // adapter yet counts as 0.
        return adapter == null ? 0 : adapter.getCount() - 1;
    }

    /** The list scrolled to its end: the pending row shows. */
    private static void showEnd(ListView list) {
        // Building the last position's view, with nothing to recycle, reaches the pending row
        // without a real scroll, and that row asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void issueLists() throws Exception {
        // myIssues also runs the queued services, so the department list is loading by the time
        // its own wait starts.
        ListView mine = myIssues(), department = list(DepartmentIssuesFragment.class);
        // The department list's first page holds ten issues; reaching its end below adds two more,
        // for twelve.
        await(() -> rows(department) == 10);
        TextView title = mine.getAdapter().getView(0, null, mine).findViewById(R.id.lblIssueItemTitle);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("1, "));
        showEnd(department);
        await(() -> rows(department) == 12);
        // A null view, position 0 and id 0 are enough for the list's item listener to open the
        // first issue.
        mine.performItemClick(null, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
        ModelFixiIssue first = detail.getBundleExtra("bundle").getParcelable("EXTRA_IMCISSUEUTILS");
        assertEquals(1, first.getIssueId());
        // A comment added on a child screen comes back as 2563 and updates the row.
        first.setCommentsCount("9");
        // Stores the edited copy at index 0 before the result arrives, so the screen rereads the
        // count from there.
        IssueHelpers.getSingleTon().updateImcIssue(first, 0);
        shadowOf(home).receiveResult(detail, 2563, new Intent().putExtra("EXTRA_ISSUE_ID", 1));
        // The row is built again from the adapter, so the 9 shows only if the result made the list
        // pick up the stored change.
        assertEquals("9", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.lblIssueAddComment)).getText().toString());
        // A reused row bound to an issue without category or counts keeps none of the previous issue's.
        View row = mine.getAdapter().getView(0, null, mine);
        ModelFixiIssue bare = issue(mine, 1);
        bare.setCategoryName("");
        bare.setTotalSupports("");
        bare.setCommentsCount("");
        mine.getAdapter().getView(1, row, mine);
        for (int id : new int[]{R.id.lblIssueItemCategory, R.id.lblIssueSupportCount, R.id.lblIssueAddComment}) {
            assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
        }
        // Offline at the end of the list: the pending row goes instead of spinning on.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        showEnd(mine);
        shadowOf(Looper.getMainLooper()).idle();
        // Six rows and no pending row: the loading row was removed instead of waiting for a page
        // it cannot fetch.
        assertEquals(6, mine.getAdapter().getCount());
    }

    /** The screen turns while the lists download: the recreated department list still fills. */
    @Test
    public void turnWhileLoading() throws Exception {
        // recreate destroys and rebuilds the activity as a rotation does, before any service has
        // run, so downloads finish into the new fragments.
        home = screen.recreate().get();
        runServices();
        ListView department = list(DepartmentIssuesFragment.class);
        // At least ten, because the recreated list may already have fetched further pages.
        await(() -> rows(department) >= 10);
    }

    @Test
    public void filterAndSort() throws Exception {
        ListView mine = myIssues();
        // The device location is set before the filter applies, so sorting by distance has a point
        // to measure from.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.075);
        here.setLongitude(5.115);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        home.onOptionsItemSelected(item(R.id.action_filter));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the expandable filter list as its first child.
        ExpandableListView filter = (ExpandableListView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        for (int[] pick : new int[][]{{1, 1}, {4, 1}}) { // sort by distance; status in progress
            // A child has a flat list position only while its group is expanded, so each group
            // opens before its child is clicked.
            filter.expandGroup(pick[0]);
            filter.performItemClick(null, filter.getFlatListPosition(ExpandableListView.getPackedPositionForChild(pick[0], pick[1])), 0);
        }
        // Confirming applies the filter; the looper is then drained and the services rerun so the
        // filtered query reaches the backend.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        await(() -> rows(mine) == 3);
        // Issue 12 comes first under distance sorting from the set location, and the filter leaves
        // three issues.
        assertEquals(12, issue(mine, 0).getIssueId());
        assertEquals(2, issue(mine, 2).getStatus());
    }

    @Test
    public void search() throws Exception {
        ((SearchView) item(R.id.search).getActionView()).setQuery("pothole", true);
        ListView results = home.findViewById(R.id.lstSearchIssues);
        // The results list loads when its pending row is shown, like the other lists.
        showEnd(results);
        await(() -> rows(results) == 3);
        for (int i = 0; i < 3; i++) {
            // Title and description are joined and lower-cased, so a match in either field passes.
            assertTrue((issue(results, i).getTitle() + issue(results, i).getDescription()).toLowerCase().contains("pothole"));
        }
    }

    @Test
    public void issuesOnMap() throws Exception {
        // Loads the six personal issues that the map screen receives.
        myIssues();
        home.onOptionsItemSelected(item(R.id.action_map));
        // The map screen is built from the intent the home screen started, so it carries the same
        // issues.
        ActivityIssuesOnMap screen = Robolectric.buildActivity(ActivityIssuesOnMap.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A one-element array lets the callback lambda hand the map out.
        GoogleMap[] map = {null};
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentIssueOnMap)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers later; draining the looper runs the callback before map[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        // One marker per loaded issue.
        assertEquals(6, map[0].markers.size());
        Marker first = map[0].markers.get(0);
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress), first.getIcon());
        // Tapping a marker opens the detail panel for its issue and swaps the marker to its
        // clicked icon.
        map[0].tapMarker(first);
        View panel = screen.findViewById(R.id.relativeIssuesOnMap);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.lblIssueItemTitle)).getText().toString().startsWith("1, "));
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress_clicked), first.getIcon());
        screen.findViewById(R.id.lblIssueDetailMoreInfo).performClick();
        assertEquals(IssueDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Tapping the map away from any marker closes the panel and restores the marker's normal
        // icon.
        map[0].tapMap(new LatLng(52, 5));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress), first.getIcon());

        // No issues: the map opens with no markers.
        Bundle none = new Bundle();
        // The test passes as long as the map screen opens and idles with an empty issue list
        // without throwing.
        none.putParcelableArrayList(ActivityIssuesOnMap.EXTRA_ISSUE_UTILS, new ArrayList<ModelFixiIssue>());
        Robolectric.buildActivity(ActivityIssuesOnMap.class, new Intent().putExtra("bundle", none)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void news() {
        ((ListView) home.findViewById(R.id.lstDrawer)).performItemClick(null, NavigationDrawerAdapter.NEWS, 0);
        ActivityNews news = Robolectric.buildActivity(ActivityNews.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ExpandableListView list = news.findViewById(R.id.news_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        String newest = ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)).getText().toString();
        // The newest group's header starts with the version text followed by the current-release
        // title.
        assertTrue(newest, newest.startsWith("1.0 (1) " + news.getString(R.string.news_current_header_title)));
        news.findViewById(R.id.news_button_done).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void logout() throws Exception {
        // The issue store is filled first, so the check below shows logout clearing it.
        myIssues();
        ((ListView) home.findViewById(R.id.lstDrawer)).performItemClick(null, NavigationDrawerAdapter.LOGOUT, 0);
        assertTrue(home.isFinishing());
        // Logout continues in a queued service, which must be run by hand.
        runServices();
        List<String> started = new ArrayList<>();
        await(() -> {
            // The login screen is started from the application rather than from home, so every
            // intent queued there is collected until it appears.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(ActivityLogin.class.getName());
        });
        assertFalse(PreferenceHelper.getBoolean("logged_in"));
        // The -1 query on the issue store returns nothing once logout has run.
        assertTrue(IssueHelpers.getSingleTon().readIssuesType(-1).isEmpty());
    }
}
