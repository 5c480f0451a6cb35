/*
 * Checks a whole string against Android's built-in email address pattern.
 */
package com.talvotra.fixi_handler.helpers;

import android.util.Patterns;

public class ValidationHelper {

	public static boolean validateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
