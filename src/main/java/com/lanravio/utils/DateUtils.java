package com.lanravio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
	/**
	 * The date n days before today, as "yyyy年MM月dd日".
	 */
	public static String getNDayBeforeCurrentDate(int n) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -n);
		return new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
	}

	/**
	 * Re-formats a date from one pattern to another. A date that does not parse is returned as
	 * it is.
	 */
	public static String switchStringToString(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
