/*
 * Wipes the stored preferences, then sets a cleared flag that survives the wipe, then deletes
 * cached files.
 */
package com.talvotra.fixi_handler.helpers;

public class HelperLoggedOut {

    public static void afterLoggedOut() {
        PreferenceHelper.deletePreference();
        PreferenceHelper.putBoolean("prefernce_cleared", true);
        HelperCachedFolder.removeCachedFiles();
    }


}
