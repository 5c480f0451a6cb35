package com.talvotra.fixi_handler.webservicehelper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public class ResponseCheckHelper {

	/**
	 * Checks whether the response has a valid Json object and Exception as null
	 * @param context
	 * @param response
	 * @param e
	 * @return
	 */
	public static boolean isResponseValid(Context context, ServiceFilterResponse response, Exception e) {
		// No response is reported as a network error and returns false.
		if(response == null) {//No response
			if(context instanceof Activity) {
				CroutonUtils.showCroutonMessage((Activity)context,
						context.getResources().getString(R.string.crouton_network_error), 1);
			} else {
				messageForNonActivity(context, context.getResources().getString(R.string.crouton_network_error));
			}
			return false;
		} else if(e != null) {//Exception
			e.printStackTrace();
			// Here a non-null response with an exception is parsed the same "~" way: first
			// character dropped, second field preferred, otherwise the first, else (also for an
			// empty reply) a network error message.
			String msgArr[] = TextUtils.isEmpty(response.getContent()) ? new String[]{""}
					: response.getContent().substring(1).split("~");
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
				if (!TextUtils.isEmpty(msgArr[0])) {
					msgArr[0] = msgArr[0].replaceAll("\"", "");

					if(context instanceof Activity) {
						CroutonUtils.showCroutonMessage((Activity) context,
								msgArr[0], 1);
					} else {
						messageForNonActivity(context, msgArr[0]);
					}
				} else {
					if(context instanceof Activity) {
						CroutonUtils.showCroutonMessage((Activity)context,
								context.getResources().getString(R.string.crouton_network_error), 1);
					} else {
						messageForNonActivity(context, context.getResources().getString(R.string.crouton_network_error));
					}
				}
			}
			return false;
		}
			else {
			return true;
		}
	}
	
	private static void messageForNonActivity(Context context, String string) {
		//TODO We need to figure out some way to show Crouton messages from IntentService
	}
}
