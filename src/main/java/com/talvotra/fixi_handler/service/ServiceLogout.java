/*
 * Runs the logout sequence on the IntentService worker thread. It unregisters this user from the
 * notification hub, deletes the local database, runs the logged-out helper, sets two preference
 * flags and finally asks AuthService to log out. Redirection to login is on by default and is
 * turned off only when the intent's type equals notify_log_out.
 */
package com.talvotra.fixi_handler.service;

import android.app.IntentService;
import android.content.Intent;

import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.HelperLoggedOut;
import com.talvotra.fixi_handler.helpers.HelperNotification;
import com.talvotra.fixi_handler.helpers.MyNotificationHandler;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.webservicehelper.AuthService;

public class ServiceLogout  extends IntentService {

    /**
     * Android creates services through the public no-argument constructor; this one passes a fixed
     * worker thread name.
     */
    public ServiceLogout(){
        this("Fixi");
    }

    public ServiceLogout(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            // The user id and registration id are read from preferences here, before the database
            // and helper steps run.
            HelperNotification.unRegisterToNotificationHubAsync(this,String.valueOf(PreferenceHelper.getInteger("PREFERECE_USER_ID")),
                    PreferenceHelper.getString("gsmRegistrationID"));
            ((FixiApplication)FixiApplication.getFixiApplicationContext()).getDbHelperInstance().delete();
            HelperLoggedOut.afterLoggedOut();
            PreferenceHelper.putBoolean("PREFERENCE_IS_EXISTING_USER",true);
            PreferenceHelper.putBoolean("is_info_screens_viewed",true);
            boolean redirectToLoginNeeded = true;   // a flag to send redirection to login page after logout
            // no redirection when started from the log-out notification
            if (intent.getType() != null && intent.getType().equals(MyNotificationHandler.notify_log_out)) {
                redirectToLoginNeeded = false;
            }
            AuthService.getSingleTon(FixiApplication.getFixiApplicationContext()).logout(redirectToLoginNeeded);

    }
}
