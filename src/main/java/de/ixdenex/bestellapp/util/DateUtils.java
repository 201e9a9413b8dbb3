/*
 * Parses and formats dates through one shared SimpleDateFormat held by a lazily created single
 * instance; each call sets its own pattern first, so the pattern given at construction is
 * overwritten by the first call.
 */
package de.ixdenex.bestellapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static DateUtils instance = null;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

	private DateUtils() {}

	public static DateUtils getInstance() {
		if (instance == null) {
			instance = new DateUtils();
		}

		return instance;
	}

	public Date getDate(String dateStr, String format) {
		// Stays null when either argument is null or empty, or when parsing fails.
		Date date = null;
		if(dateStr != null && !dateStr.equals("") && format != null && !format.equals("")) {
			sdf.applyPattern(format);

			try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}
	
	public String getDateString(Date date, String format) {
		// A null date or empty format gives an empty string, never null.
		String dateStr = "";
		if(date != null && format != null && !format.equals("")) {
			sdf.applyPattern(format);
			dateStr = sdf.format(date);
		}
		
		return dateStr;
	}
}
