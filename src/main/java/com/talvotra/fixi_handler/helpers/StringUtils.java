package com.talvotra.fixi_handler.helpers;

public class StringUtils {

	/**
	 * Strips the surrounding quotes that a JSON string value keeps in its toString().
	 */
	public static String removeQuotesFromString(String value) {
		if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
