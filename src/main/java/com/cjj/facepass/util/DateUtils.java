package com.cjj.facepass.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are shown and stored as yyyy-MM-dd.
 */
public class DateUtils {
	private static final String FORMAT = "yyyy-MM-dd";

	public static String getToday() {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Brings a date such as "2026-1-5" to "2026-01-05". Text that is not a date comes back as it
	 * is.
	 */
	public static String formatDate(String date) {
		try {
			SimpleDateFormat parser = new SimpleDateFormat("y-M-d", Locale.US);
			parser.setLenient(false);
			return new SimpleDateFormat(FORMAT, Locale.US).format(parser.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
