package com.matrixone.apps.domain.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: converts a stored date (MM/dd/yyyy hh:mm:ss a, UTC) to a display
 * date shifted by the client offset in the given locale, and a display date back to an input
 * date in the stored format.
 */
public class eMatrixDateFormat {
	private static final long HOUR = 3600000L;

	/** The stored and input date format. */
	public static DateFormat getInputDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static DateFormat displayFormat(Locale locale) {
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String getFormattedDisplayDate(String storedDate, double clientOffsetHours, Locale locale) throws Exception {
		Date date = getInputDateFormat().parse(storedDate);
		return displayFormat(locale).format(new Date(date.getTime() + (long) (clientOffsetHours * HOUR)));
	}

	public static String getFormattedInputDate(Context context, String displayDate, double clientOffsetHours, Locale locale) throws Exception {
		Date date = displayFormat(locale).parse(displayDate);
		return getInputDateFormat().format(new Date(date.getTime() - (long) (clientOffsetHours * HOUR)));
	}
}
