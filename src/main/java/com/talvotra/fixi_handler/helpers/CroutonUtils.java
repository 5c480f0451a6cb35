package com.talvotra.fixi_handler.helpers;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Shows a message as a Crouton on top of the activity: type 0 is an information, 1 an alert, 2 a confirmation.
 */
public class CroutonUtils {

	public static void showCroutonMessage(Activity activity, String message, int type) {
		Crouton.makeText(activity, message, type == 1 ? Style.ALERT : type == 2 ? Style.CONFIRM : Style.INFO).show();
	}
}
