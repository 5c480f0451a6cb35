/*
 * Turns the outcome of an Azure Mobile Services call into a pass/fail flag and shows the user a
 * message for each kind of failure. Callers hand in the response and exception they received; the
 * HTTP status and body pick the message, shown through CroutonUtils when the context is an
 * Activity and otherwise passed to messageForNonActivity. The debug printer only logs, and only in
 * debug builds.
 */
package com.talvotra.fixi_handler.webservicehelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.DebugHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.net.HttpURLConnection;

public class AzureApiResponseHelper {

	/**
	 * Checks whether the response has a valid JSON object and Exception as null
	 * 
	 * @param context
	 * @param response
	 * @param e
	 * @return
	 */
	public static boolean isResponseValid(Context context,
			ServiceFilterResponse response, Exception e) {
		// Any non-null response counts as a failure whatever its status, because every branch
		// below ends at the return false.
		if (response != null) {
			int responseCode = response.getStatus().getStatusCode();
			String msg = response.getContent();
			Log.d("RESPONSE", msg);
			// A 401 clears the "logged_in" flag, then either opens the login screen or, if login
			// is already being shown, reports an incorrect username or password.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				PreferenceHelper.putBoolean("logged_in", false);
				// The cast requires an Activity context whose application is FixiApplication; for
				// other contexts the check stops at instanceof and goes to the message branch.
				if(context instanceof Activity && !((FixiApplication)((Activity)context).getApplication()).isPresentingLogin()){
					Intent loginIntent = new Intent();
					loginIntent.setClass(context, ActivityLogin.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(loginIntent);
				}else{
					if(context instanceof Activity){
						CroutonUtils.showCroutonMessage((Activity)context, context
								.getResources().getString(
										R.string.crouton_incorrect_uname_pass), 1);
					} else {
						messageForNonActivity(context, context
								.getResources().getString(
										R.string.crouton_incorrect_uname_pass));
					}
				}
			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {//server error
        if(context instanceof Activity) {
    				CroutonUtils.showCroutonMessage((Activity) context, context
    						.getResources().getString(R.string.crouton_server_500),
    						1);
    			} else {
    				messageForNonActivity(context, context
    						.getResources().getString(R.string.crouton_server_500));
    			}
			} else if (response.getContent().contains("~")) {
				//Show api response
				String msgArr[] = response.getContent().substring(1)
						.split("~");
				// The first character is dropped before splitting and the second field is
				// preferred, e.g. content "1~Invalid email" with surrounding quotes gives ["1",
				// "Invalid email\""], and the quote is stripped before showing.
				if (msgArr.length > 1) {
					if (!TextUtils.isEmpty(msgArr[1])) {
						msgArr[1] = msgArr[1].replaceAll("\"", "");
					}
					if(context instanceof Activity) {
						CroutonUtils.showCroutonMessage((Activity) context,
								msgArr[1], 1);
					} else {
						messageForNonActivity(context, msgArr[1]);
					}
				} else {
					// A single field arises when the only "~" was the first character, e.g.
					// "~Busy" becomes "Busy"; an empty field falls back to the common message.
					if (!TextUtils.isEmpty(msgArr[0])) {
						msgArr[0] = msgArr[0].replaceAll("\"", "");

						if(context instanceof Activity) {
							CroutonUtils.showCroutonMessage((Activity) context,
									msgArr[0], 1);
						} else {
							messageForNonActivity(context, msgArr[0]);
						}
					} else {
						showCommonErrorMessage(context);
					}
				}
			} else {//Common error message
				// Other statuses whose body has no "~" get the generic "server not responding"
				// message.
				showCommonErrorMessage(context);
			}
			return false;
		} else if (e != null) {
			e.printStackTrace();
			showCommonErrorMessage(context);
			return false;
		} else {
			// Only when both the response and the exception are null is the call reported as
			// valid.
			return true;
		}
	}

	/**
	 * Show common error message
	 * @param context
	 */
	private static void showCommonErrorMessage(Context context) {
		if(context instanceof Activity) {
			CroutonUtils.showCroutonMessage((Activity) context,
					context.getResources()
							.getString(R.string.crouton_server_not_responding),
					1);
		} else {
			messageForNonActivity(
					context,
					context.getResources().getString(
							R.string.crouton_server_not_responding));
		}
	}

	private static void messageForNonActivity(Context context, String string) {
		//TODO We need to figure out some way to show Crouton messages from IntentService
	}

	/**
	 * Each non-null argument is logged under its own tag, so any mix of nulls may be passed.
	 */
	public static void printApiResponse(JsonObject json, JsonElement result,
			ServiceFilterResponse response, Exception e) {
		if (DebugHelper.isDebugBuild) {
			if (response != null)
				DebugHelper.d("TAG_RESP", "" + response.getContent().toString());
			if (json != null)
				DebugHelper.d("TAG_JSON", "" + json.toString());
			if (e != null)
				DebugHelper.d("TAG_EXC", " " + e.getMessage());
			if (result != null)
				DebugHelper.d("TAG_JSON_ELE", result.toString());
		}
	}

}
