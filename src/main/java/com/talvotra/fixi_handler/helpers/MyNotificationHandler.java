/*
 * Receives push messages, turns each into a notification and chooses where tapping it leads.
 * onReceive skips any bundle that has a CMD key and passes the rest to sendNotification, which
 * reads the message text and an actId code. Code 7 starts the logout service at once and makes the
 * notification open the login screen; any other code opens the issue detail screen with the whole
 * bundle attached. ctx is refreshed on registration and on every receive, and sendNotification
 * uses it.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.activities.IssueDetailActivity;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.service.ServiceLogout;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class MyNotificationHandler extends NotificationsHandler {

    /**
     * Type given to the logout service intent that code 7 starts.
     */
    public static String notify_log_out = "NOTIFY_LOG_OUT";

    private Context ctx;

    @Override
    public void onRegistered(Context context,
                             String gcmRegistrationId) {
        super.onRegistered(context, gcmRegistrationId);
        ctx = context;
    }

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        if (bundle != null) {
            boolean isBundleFromGoogle = false;
            //To handle the bundle from google on notification open
            for (String key : bundle.keySet()) {
                if (key.equals("CMD")) {
                    isBundleFromGoogle = true;
                    break;
                }
            }

            if (!isBundleFromGoogle) {
                sendNotification(bundle);
            }

        }
    }

    private void sendNotification(Bundle msg) {
        // The stored counter is incremented here; HelperNotification.showNotification stores it.
        int notificationId = PreferenceHelper.getInteger("NOTIFICATION_ID") + 1;
        String nhMessage = msg.getString("message");
        //activityId 7 means the user has to be logged out
        String activityId = msg.getString("actId");

        int actID = -1;
        // A missing actId stays -1 and opens issue details; a non-numeric one makes parseInt throw
        // NumberFormatException, so no notification is shown.
        if (activityId != null) {
            actID = Integer.parseInt(activityId);
        }

        Intent intent;

        if (actID == 7) {
            //Log the user out
            final Intent intentLogut = new Intent(FixiApplication.getFixiApplicationContext(), ServiceLogout.class);
            intentLogut.setType(notify_log_out);
            FixiApplication.getFixiApplicationContext().startService(intentLogut);
            intent = new Intent(ctx, ActivityLogin.class);
        } else {
            intent = new Intent(ctx, IssueDetailActivity.class);
            intent.setType("notification");
            intent.putExtra("bundle", msg);
            // CLEAR_TOP reuses an open issue detail screen instead of stacking another, and the
            // action marks the launch as coming from a notification.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setAction(Commons.IntentFilters.ACTION_FROM_NOTIFICATION);
        }
        HelperNotification.showNotification(ctx, intent, ctx.getResources().getString(R.string.app_name), nhMessage, notificationId);

    }
}
