/*
 * Starts the settings service to read or to write a user's settings, but only while the stored
 * login flag is set. When offline it shows the no-network toast instead, and when logged out it
 * does nothing.
 */
package com.talvotra.fixi_handler.helpers;

import android.app.Activity;
import android.content.Intent;

import com.talvotra.fixi_handler.service.SettingService;

public class HelperSettings {

    /**
     * Get user Settings from respective API's
     */

    public static void fetchUserSettings(Activity activity, int mUserId) {
        if (HelperLogin.isLoggedIn()) {
            if (NetworkHelper.isOnline(activity)) {
                //Request for user settings
                final Intent intent = SettingService.getReadSettingsIntent(activity, mUserId);
                activity.startService(intent);
            } else {
                NetworkHelper.noNetworkToast(activity);
            }
        }
    }

    /**
     * Pass the user Settings to respective API's
     */
    public static void uploadUserSettings(Activity activity, int mUserId, boolean cb_occurrence, boolean cb_comments, boolean cb_supporters, boolean cb_nearby) {
        if (HelperLogin.isLoggedIn()) {
            if (NetworkHelper.isOnline(activity)) {
                // The four flags go into the write intent unchanged, and the method returns as
                // soon as the service is started, before any upload finishes.
                final Intent intent = SettingService.getWriteSettingsIntent(activity, mUserId, cb_occurrence, cb_comments, cb_supporters, cb_nearby);
                activity.startService(intent);
            } else {
                NetworkHelper.noNetworkToast(activity);
            }
        }
    }

}
