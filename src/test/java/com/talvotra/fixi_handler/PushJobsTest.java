/*
 * Exercises GCM push handling and settings sync against the fake notification hub. signIn opens
 * the login screen, waits until a GCM registration id is stored, signs in, and waits until the hub
 * holds that id. push then broadcasts a GCM receive intent carrying the fixed ISSUE JSON and
 * returns the notification it raised, if any. Services never run by themselves here, so runService
 * takes the next started service, checks its class and runs it. The tests cover routing by actId,
 * logout triggered by a push, fetching and uploading settings, and pushes or uploads that must not
 * act.
 */
package com.talvotra.fixi_handler;

import static com.talvotra.fixi_handler.SignInJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.talvotra.fixi_handler.activities.ActivityIssueCommentsList;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.activities.IssueDetailActivity;
import com.talvotra.fixi_handler.helpers.HelperLogin;
import com.talvotra.fixi_handler.helpers.HelperSettings;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.service.ServiceLogout;
import com.talvotra.fixi_handler.service.SettingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Push notifications and settings sync against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The issue that every push carries; the detail screen later shows its id and description as
     * "1, A hole".
     */
    private static final String ISSUE = "{\"id\":1,\"title\":\"Deep pothole\",\"latitude\":52.091,\"longitude\":5.121,"
            + "\"description\":\"A hole\",\"address\":\"Main Street 4\",\"totalSupport\":4,\"totalComment\":3,\"status\":2,"
            + "\"acknowledgedDate\":null,\"resolvedDate\":null,\"createdDate\":\"2025-03-01T09:15:00.000Z\",\"imageName\":\"i1.png\","
            + "\"Category\":\"Roads\",\"categoryID\":1,\"departmentID\":1,\"handlerID\":1,\"handlerName\":\"Anna de Vries\",\"userID\":5}";
    /**
     * The Robolectric application; broadcasts, started activities and services and system services
     * are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.shared();
    }

    /** Opens the login screen, which registers with GCM, and signs Anna (user 1) in. */
    private ActivityLogin signIn() throws InterruptedException {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Opening the login screen starts GCM registration, which stores its id asynchronously.
        await(() -> PreferenceHelper.getString("gsmRegistrationID") != null);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("anna@lakeside.test");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("anna-pass1");
        login.findViewById(R.id.btnSignIn).performClick();
        // Signing in registers the stored id with the hub; waiting on the hub's map makes later
        // tests see the registration.
        await(() -> NotificationHub.registrations.containsKey(PreferenceHelper.getString("gsmRegistrationID")));
        // Drops the sign-in's own activity starts, so a later getNextStartedActivity only sees
        // what a push or tap started.
        shadowOf(app).clearNextStartedActivities();
        return login;
    }

    /** Delivers a push as GCM does and gives the notification it raised, or null. */
    private Notification push(String actId, String... extraKey) {
        // The action and the package category match what GCM delivers; message, actId and issue
        // are the extras the receiver reads.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Push " + actId).putExtra("actId", actId).putExtra("issue", ISSUE);
        for (String key : extraKey) {
            // Each extra key is added with the value "x"; only the key's presence matters to the
            // rule being tested.
            intent.putExtra(key, "x");
        }
        // The count before delivery tells whether the push raised a notification at all.
        int before = shadowOf(notifications()).size();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // No new entry gives null, so a push that reuses an existing notification id also reads as
        // none; otherwise the notification is fetched by the id stored in NOTIFICATION_ID.
        return shadowOf(notifications()).size() == before ? null
                : shadowOf(notifications()).getNotification(PreferenceHelper.getInteger("NOTIFICATION_ID"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent tap(Notification notification) {
        // The PendingIntent's saved intent is the one a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private <T extends android.app.Service> void runService(Class<T> service) {
        // Fails with a NullPointerException if nothing was queued, and with an assertion if a
        // different service comes first.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushNotifications() throws Exception {
        signIn();
        String registrationId = PreferenceHelper.getString("gsmRegistrationID");
        assertEquals(Collections.singletonList("HandlerID:1"), NotificationHub.registrations.get(registrationId).tags());
        // actId 1 leads from the detail screen on to the comments list; actId 3 stops at the
        // detail screen.
        for (String actId : new String[]{"1", "3"}) {
            Notification notification = push(actId);
            assertEquals("Push " + actId, shadowOf(notification).getContentText());
            Intent tap = tap(notification);
            assertEquals(IssueDetailActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(actId, tap.getBundleExtra("bundle").getString("actId"));
            assertEquals(ISSUE, tap.getBundleExtra("bundle").getString("issue"));
            // The detail screen is built from the tap intent itself, so it parses the issue JSON
            // from the bundle.
            IssueDetailActivity detail = Robolectric.buildActivity(IssueDetailActivity.class, tap).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1, A hole", ((TextView) detail.findViewById(R.id.lblIssueTitle)).getText().toString());
            Intent next = shadowOf(app).getNextStartedActivity();
            // Null is expected when the detail screen starts nothing further.
            assertEquals(actId.equals("1") ? ActivityIssueCommentsList.class.getName() : null, next == null ? null : next.getComponent().getClassName());
        }
        // actId 7 leads to the login screen on tap and queues ServiceLogout, which runs next.
        assertEquals(ActivityLogin.class.getName(), tap(push("7")).getComponent().getClassName());
        runService(ServiceLogout.class);
        // ServiceLogout runs on its own thread: the hub is left first, then the local data is cleared.
        await(() -> !NotificationHub.registrations.containsKey(registrationId) && !HelperLogin.isLoggedIn());
    }

    @Test
    public void settingsSync() throws Exception {
        ActivityLogin login = signIn();
        // The fetch only queues SettingService; the preferences change once it has run and
        // answered.
        HelperSettings.fetchUserSettings(login, 1);
        runService(SettingService.class);
        await(() -> PreferenceHelper.getBoolean("PREFERECE_NEWISSUEINNEIGHBOURHOOD"));
        assertTrue(PreferenceHelper.getBoolean("PREFERECE_CHANGESTATUSOFOWNISSUE"));
        assertFalse(PreferenceHelper.getBoolean("PREFERECE_SUPPORTOWNISSUE"));
        // The four flags land in the stored record in this order: change status, comment, support,
        // new issue, as the final assertion shows.
        HelperSettings.uploadUserSettings(login, 1, false, false, true, false);
        runService(SettingService.class);
        await(() -> PreferenceHelper.getBoolean("PREFERECE_SUPPORTOWNISSUE"));
        assertFalse(PreferenceHelper.getBoolean("PREFERECE_NEWISSUEINNEIGHBOURHOOD"));
        // The uploaded record replaces the user's settings as the first entry of the backend's
        // settings array.
        assertEquals("{\"userID\":1,\"changeStatusOfOwnIssue\":false,\"commentOwnIssue\":false,\"supportOwnIssue\":true,\"newIssueInNeighbourhood\":false}",
                server.data().getAsJsonArray("settings").get(0).toString());
    }

    @Test
    public void pushAndSettingsRules() throws Exception {
        ActivityLogin login = signIn();
        // A push carrying a CMD extra raises no notification at all.
        assertNull("Google's notification-open bundle", push("3", "CMD"));
        push("3");
        push("1");
        // Two pushes give two notifications, so each push takes a notification id of its own
        // instead of replacing the last one.
        assertEquals("each push keeps its own notification", 2, shadowOf(notifications()).size());
        // With no active network the upload stops before queuing a service and shows the network
        // error toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HelperSettings.uploadUserSettings(login, 1, true, true, true, true);
        assertEquals(login.getString(R.string.crouton_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
