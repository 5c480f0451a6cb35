/*
 * Drives the issue detail screens end to end under Robolectric. Each test first signs in. open()
 * then downloads a list through ServiceDownloadIssues, waits for the issue to appear in the stored
 * list and starts IssueDetailActivity with it. The tests click through viewing, picking, handling,
 * dropping, reassigning and commenting, and check both the views and the JSON rows that row()
 * reads from the shared BackendServer. Child screens are built from the intent the parent
 * recorded, and their results are handed back with receiveResult.
 */
package com.talvotra.fixi_handler;

import static com.talvotra.fixi_handler.SignInJobsTest.await;
import static com.talvotra.fixi_handler.SignInJobsTest.awaitCrouton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvotra.fixi_handler.activities.ActivityDropIssue;
import com.talvotra.fixi_handler.activities.ActivityIssueCommentsList;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.activities.IssueDetailActivity;
import com.talvotra.fixi_handler.customviews.ProgressHUD;
import com.talvotra.fixi_handler.customviews.SliderLayout;
import com.talvotra.fixi_handler.fragments.FragmentMapIssueLocation;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.service.ServiceDownloadIssues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Anna signs in, her lists download as the home screen loads them, and a row opens an issue. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * Tests change this server's data directly, to make a call fail or to check what a call
     * stored.
     */
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        server = BackendServer.shared();
        // Clears croutons left over from an earlier test, so awaitCrouton matches only this test's
        // messages.
        Crouton.cancelAllCroutons();
        // Resets the progress dialog, so a wait on ProgressHUD.dialog sees only a dialog shown in
        // this test.
        ProgressHUD.dialog = null;
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("anna@lakeside.test");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("anna-pass1");
        // Signing in starts the next screen once the backend accepts the credentials.
        login.findViewById(R.id.btnSignIn).performClick();
        // A started activity is the sign of a successful login.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Forgets that start, so child() and open() later read only the activities they trigger
        // themselves.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Downloads list type (0 mine, 1 department) as the lists do; opens the issue as a row does. */
    public static IssueDetailActivity open(int type, int issueId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This only asks for the service to start. Robolectric records the request without running
        // it, so the next line builds the service from the recorded intent and runs one command.
        IssueHelpers.getSingleTon().callServiceDownload(app, true, type, 0, 0, 0, 0, "date", "desc", 0);
        Robolectric.buildService(ServiceDownloadIssues.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ModelFixiIssue[] issue = {null};
        // The download stores issues asynchronously. The one-element array lets the lambda keep
        // the issue it finds.
        await(() -> (issue[0] = find(type, issueId)) != null);
        // Packs the issue the same way a list row does, under EXTRA_IMCISSUEUTILS inside an extra
        // named bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_IMCISSUEUTILS", issue[0]);
        return Robolectric.buildActivity(IssueDetailActivity.class,
                new Intent(app, IssueDetailActivity.class).putExtra("bundle", bundle)).setup().visible().get();
    }

    private static ModelFixiIssue find(int type, int issueId) {
        // Returns null until the download has stored the issue, which keeps await polling.
        return IssueHelpers.getSingleTon().readIssuesType(type).stream().filter(i -> i.getIssueId() == issueId).findFirst().orElse(null);
    }

    private <T extends Activity> T child(Activity parent, int clicked, Class<T> type) {
        // The click must start exactly the expected screen. The assert fails on any other class,
        // and the line throws if nothing was started.
        parent.findViewById(clicked).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, the child gets the same extras the parent sent.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject row(String table, int id) {
        // Assumes rows are stored in id order from 1, so row("issues", 10) is element 9. It
        // returns the live object, so changing it changes what the server answers.
        return server.data().getAsJsonArray(table).get(id - 1).getAsJsonObject();
    }

    /** Answers the pick/handle dialog with Yes; returns its heading. */
    private static String confirm(FragmentActivity activity) {
        // Runs pending main-thread work, so the dialog fragment is attached before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The pick/handle dialog fragment is added under the empty tag.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog().getWindow().getDecorView();
        String head = ((TextView) dialog.findViewById(R.id.lblPickIssueHead)).getText().toString();
        dialog.findViewById(R.id.btnPickYes).performClick();
        return head;
    }

    @Test
    public void issueDetail() throws Exception {
        // Issue 1 from list 0.
        IssueDetailActivity detail = open(0, 1);
        assertEquals("1, A wheel-deep hole in the right lane", text(detail, R.id.lblIssueTitle));
        assertEquals("In progress", text(detail, R.id.lblStatus));
        assertEquals("3 Comments", text(detail, R.id.lblIssueCommentCount));
        // The reporter's details arrive later than the issue itself, so this waits for them.
        await(() -> "Dirk Smit".equals(text(detail, R.id.lblUserInfoName)));
        assertEquals("Canal Road 12, 3514 AB, Lakeside, Netherlands", text(detail, R.id.lblUserInfoAddress));
        detail.findViewById(R.id.btnProfileExpand).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relUserInfoInDetail).getVisibility());

        SliderLayout slider = detail.findViewById(R.id.slider);
        ViewGroup pager = (ViewGroup) slider.getChildAt(0);
        // Waits until the slider's pager holds the issue's single image.
        await(() -> pager.getChildCount() == 1);
        assertEquals(Commons.UrlClass.ISSUE_IMAGE_URL + "i1.png", slider.getCurrentSlider().getUrl());
        // Tapping the image opens a full-screen viewer, whose indicator reads 1/1.
        pager.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "1/1".equals(text(detail, R.id.tv_indicator)));
        detail.findViewById(R.id.iv_back).performClick();

        detail.findViewById(R.id.imvAddressMap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The map is fetched from the location fragment's child SupportMapFragment. The callback
        // stores it in the array.
        GoogleMap[] map = {null};
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentByTag(FragmentMapIssueLocation.TAG).getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(m -> map[0] = m);
        // Waits until the map and its camera are ready before the markers are read.
        await(() -> map[0] != null && map[0].camera != null);
        // The markers for issues 1 and 4, found by their coordinates.
        Marker own = marker(map[0], 1), other = marker(map[0], 4);
        // The marker of the opened issue starts out highlighted.
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress_clicked), own.getIcon());
        // Tapping another marker moves the highlight to it and shows its info window.
        map[0].tapMarker(other);
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress), own.getIcon());
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.issue_map_marker_in_progress_clicked), other.getIcon());
        assertEquals("Flickering lamp post", ((TextView) map[0].infoWindow.findViewById(R.id.lblIssueAddress)).getText().toString());
    }

    private static Marker marker(GoogleMap map, int issueId) {
        ModelFixiIssue issue = find(0, issueId);
        // Compares the doubles exactly with the stored coordinates. get() throws, failing the
        // test, when no marker matches.
        return map.markers.stream().filter(m -> m.getPosition().latitude == issue.getLat() && m.getPosition().longitude == issue.getLon()).findFirst().get();
    }

    @Test
    public void pickIssue() throws Exception {
        IssueDetailActivity taken = open(1, 10);
        // After the download, handler 3 takes issue 10 on the server only. The screen still offers
        // Pick, and the server then reports the issue as already picked.
        row("issues", 10).addProperty("handlerID", 3);
        taken.findViewById(R.id.btnIssuePick).performClick();
        confirm(taken);
        awaitCrouton(taken, taken.getString(R.string.error_message_issue_already_picked));

        // Issue 7 has no handler, so picking it works and the buttons for the handler's own issues
        // appear.
        IssueDetailActivity free = open(1, 7);
        free.findViewById(R.id.btnIssuePick).performClick();
        confirm(free);
        await(() -> free.findViewById(R.id.linearMyIssueButtons).getVisibility() == View.VISIBLE);
        assertEquals("In progress", text(free, R.id.lblStatus));
        // The server row now has handler 1.
        assertEquals(1, row("issues", 7).get("handlerID").getAsInt());
    }

    @Test
    public void markHandled() throws Exception {
        IssueDetailActivity detail = open(0, 4);
        detail.findViewById(R.id.btnHandle).performClick();
        // The handle dialog reuses the pick dialog's text for its heading.
        assertEquals(detail.getString(R.string.lbl_dialog_pick_issue_text), confirm(detail));
        await(() -> "Handled".equals(text(detail, R.id.lblStatus)));
        assertTrue(detail.findViewById(R.id.relAddIssueImage).isShown());
        // Status 5 is written both on the server and in the locally stored list.
        assertEquals(5, row("issues", 4).get("status").getAsInt());
        assertEquals(5, find(0, 4).getStatus());
        // Result code 1550 is what the detail screen sets after the issue is handled.
        assertEquals(1550, shadowOf(detail).getResultCode());
    }

    /** Drops (position 1) or reassigns with a reason; returns the confirmation. */
    private String dropOrReassign(int issueId, int position) throws Exception {
        // Opens the issue from list 0 and goes to the drop screen.
        IssueDetailActivity detail = open(0, issueId);
        ActivityDropIssue drop = child(detail, R.id.btnDrop, ActivityDropIssue.class);
        Spinner handlers = drop.findViewById(R.id.spnHandlerList);
        // Waits until the department's handlers have loaded into the spinner's four entries.
        await(() -> handlers.getCount() == 4);
        handlers.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The first click, with no reason given, is refused with a crouton.
        drop.findViewById(R.id.btnReassign).performClick();
        awaitCrouton(drop, drop.getString(R.string.crouton_text_provide_drop_reason));
        ((EditText) drop.findViewById(R.id.txtDropReason)).setText("Belongs to the night crew");
        drop.findViewById(R.id.btnReassign).performClick();
        AlertDialog[] dialog = {null};
        // The progress HUD is also an AlertDialog, so the wait skips it and keeps only the
        // confirmation dialog.
        await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(dialog[0] instanceof ProgressHUD));
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop screen finishes with 2560.
        assertEquals(2560, shadowOf(drop).getResultCode());
        // Robolectric does not deliver results between activities, so the drop screen's result is
        // handed to the detail screen here.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 2560, shadowOf(drop).getResultIntent());
        // The detail screen then passes on 12 and closes.
        assertEquals(12, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        return shadowOf(dialog[0]).getMessage().toString();
    }

    @Test
    public void dropOrReassign() throws Exception {
        // Opening the drop screen without selecting a handler.
        ActivityDropIssue drop = child(open(0, 12), R.id.btnDrop, ActivityDropIssue.class);
        drop.findViewById(R.id.btnReassign).performClick();
        awaitCrouton(drop, drop.getString(R.string.handler_not_selected_text));

        // Position 3 reassigns to handler 3 and stores the reason as comment 6, of type
        // dropReason.
        assertEquals("The issue has been reassigned to Carla Bakker", dropOrReassign(12, 3));
        assertEquals(3, row("issues", 12).get("handlerID").getAsInt());
        assertEquals("dropReason", row("comments", 6).get("commentType").getAsString());
        // Position 1 drops the issue: the confirmation differs, and the row's handlerID becomes
        // JSON null.
        assertEquals(drop.getString(R.string.dialog_drop_issue_message), dropOrReassign(1, 1));
        assertTrue(row("issues", 1).get("handlerID").isJsonNull());
    }

    /** A reason that fails to save lets the handler try again; a drop done while the screen is away is confirmed on return. */
    @Test
    public void dropAfterFailedReasonAndAway() throws Exception {
        open(0, 1).findViewById(R.id.btnDrop).performClick();
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<ActivityDropIssue> controller = Robolectric.buildActivity(ActivityDropIssue.class, shadowOf(app).getNextStartedActivity()).setup();
        ActivityDropIssue drop = controller.get();
        Spinner handlers = drop.findViewById(R.id.spnHandlerList);
        await(() -> handlers.getCount() == 4);
        handlers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) drop.findViewById(R.id.txtDropReason)).setText("Not ours");
        // With the comments table removed, saving the reason fails.
        JsonElement comments = server.data().remove("comments");
        drop.findViewById(R.id.btnReassign).performClick();
        // Waits until the failed call has closed its progress dialog.
        await(() -> !ProgressHUD.dialog.isShowing());
        // Restores the table, so the second attempt succeeds.
        server.data().add("comments", comments);
        drop.findViewById(R.id.btnReassign).performClick();
        // Pauses before the call finishes, so its answer arrives while the screen is away.
        controller.pause();
        await(() -> !ProgressHUD.dialog.isShowing());
        // On resume, the deferred confirmation is shown.
        controller.resume();
        assertEquals(drop.getString(R.string.dialog_drop_issue_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void comments() throws Exception {
        // Issue 1 has three comments on the server.
        IssueDetailActivity detail = open(0, 1);
        ActivityIssueCommentsList comments = child(detail, R.id.relCommentView, ActivityIssueCommentsList.class);
        ListView list = comments.findViewById(R.id.listViewComments);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // getView builds rows directly, without laying out the list.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("My car tyre burst here.", ((TextView) first.findViewById(R.id.txtComment)).getText().toString());
        // The first comment is by a citizen and the second by a handler.
        assertEquals("Citizen", ((TextView) first.findViewById(R.id.txtUserType)).getText().toString());
        assertEquals("Handler", ((TextView) second.findViewById(R.id.txtUserType)).getText().toString());

        // Adding an empty comment is refused with a crouton.
        comments.findViewById(R.id.lblAddComment).performClick();
        awaitCrouton(comments, comments.getString(R.string.message_cannot_be_empty));
        ((EditText) comments.findViewById(R.id.txtAddComment)).setText("Crew booked for Friday");
        comments.findViewById(R.id.lblAddComment).performClick();
        // The new comment is appended as the fourth row.
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("Crew booked for Friday", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.txtComment)).getText().toString());
        // Hands result 2563 back so the detail screen can update its comment count.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 2563, shadowOf(comments).getResultIntent());
        assertEquals("4 Comments", text(detail, R.id.lblIssueCommentCount));

        // The comments fail to load: a comment can still be added.
        JsonElement all = server.data().remove("comments");
        // Opens the comments screen while the comments table is removed, so loading them fails.
        ActivityIssueCommentsList failed = child(detail, R.id.relCommentView, ActivityIssueCommentsList.class);
        await(() -> !ProgressHUD.dialog.isShowing());
        server.data().add("comments", all);
        ((EditText) failed.findViewById(R.id.txtAddComment)).setText("Crew booked");
        failed.findViewById(R.id.lblAddComment).performClick();
        ListView shown = failed.findViewById(R.id.listViewComments);
        // After the failed load, adding a comment leaves a list holding only the new one.
        await(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
    }
}
