/*
 * Reports login state from the stored logged_in preference flag.
 */
package com.talvotra.fixi_handler.helpers;

public class HelperLogin {


    public static boolean isLoggedIn() {
        return (PreferenceHelper.getBoolean("logged_in"));
    }


}
