package com.talvotra.fixi_handler.Location;

import android.support.v4.app.FragmentActivity;

import com.talvotra.fixi_handler.customviews.IMCDialog;

/**
 * Hands out the location client of a screen.
 */
public class LocationSettingsHelper {

    /**
     * @param dialogListener fills the "location is off" dialog (identifier 0) shown on connect
     */
    public static IGPSLocationHelper getLocationClient(FragmentActivity activity, LocationCallBacks callBacks,
            IMCDialog.ViewDialogListener dialogListener) {
        return new HelperGoogleLocation(activity, callBacks, dialogListener);
    }
}
