package com.talvotra.fixi_handler.helpers;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HelperDateFormat {

	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static String getStringDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Turns a server date (UTC) into a time relative to now, such as "2 hours ago"; a date that
	 * does not parse is returned as it is.
	 */
	public static String getRelativeTimeInUTC(String date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			long time = format.parse(date).getTime();
			return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS).toString();
		} catch (ParseException e) {
			return date;
		}
	}
}
