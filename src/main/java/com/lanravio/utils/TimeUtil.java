/*
 * Turns Unix timestamps in seconds, or date strings, into display text: relative phrases in hours
 * or minutes for recent times, formatted dates for older ones, a year-month-day date in the China
 * locale, a Calendar for a yyyy-MM-dd string, and a zodiac sign name for a birth date. The
 * relative methods measure against the device clock at call time and build their text from Android
 * string resources, so they need a Context. getConstellation gets its date through
 * getCalendarTime.
 */
package com.lanravio.utils;

import android.content.Context;

import com.lanravio.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

//时间转换工具
public class TimeUtil {

	public static String converTime(Context context, double weiboTime) {
		// Pattern "0" rounds to a whole number with no grouping, e.g. 1400000000.6 becomes
		// 1400000001, which the long overload then handles.
		DecimalFormat df = new DecimalFormat("0");
		long timestamp = Long.parseLong(df.format(weiboTime));
		return converTime(context, timestamp);
	}

	public static String converTime(Context context, long timestamp) {

		DecimalFormat df = new DecimalFormat("0");
		long weiboTime = Long.parseLong(df.format(timestamp));
		// Inputs are in seconds, so the current milliseconds are divided by 1000; the Date
		// branches multiply back by 1000.
		long currentSeconds = System.currentTimeMillis()/1000;
		long timeGap = currentSeconds-weiboTime;// 与现在时间相差秒数
		
		String timeStr = null;
		// Boundaries are strict: a gap of exactly 3600 seconds falls to the minutes branch, and
		// exactly 60 to the less-than-a-minute text. Example: a gap of 7300 gives 7300/3600 = 2
		// followed by the hours label.
		if (timeGap > 365*24 * 3600) {// 1年以上
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
			return sdf.format(new Date(weiboTime*1000));  
		} else if (timeGap > 24 * 3600) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");  
			return sdf.format(new Date(weiboTime*1000));  
		} else if (timeGap > 3600) {// 1小时-24小时
			timeStr = timeGap / 3600 + context.getString(R.string.hour_label_plural);
		} else if (timeGap > 60) {// 1分钟-59分钟
			timeStr = timeGap / 60 + context.getString(R.string.minute_label);
		} else {
			timeStr = context.getString(R.string.less_than_one_minute);
		}
		return timeStr;
	}

	// 将"yyyy/MM/dd HH:mm:ss"格式的日期转换为距今的相对时间
	public static String converTime(Context context, String datestr){
		long timestamp = 0;
		String timeStr = context.getString(R.string.not_time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// An empty string returns the not_time label. If parsing fails, timestamp stays 0, so the
		// gap is the whole current epoch in seconds and a day count results.
		if(!"".equals(datestr)){
			try {
				timestamp = sdf.parse(datestr).getTime()/1000;
			} catch (ParseException e) {
			}
			long currentSeconds = System.currentTimeMillis()/1000;
			long timeGap = currentSeconds - timestamp;
			if (timeGap > 24 * 3600) {
				// Whole days by integer division, e.g. 200000 seconds gives 2.
				timeStr = timeGap/(24*3600) + context.getString(R.string.day_label);
			} else if (timeGap > 3600) {// 1小时-24小时
				timeStr = timeGap / 3600 + context.getString(R.string.hour_label_plural);
			} else if (timeGap > 60) {// 1分钟-59分钟
				timeStr = timeGap / 60 + context.getString(R.string.minute_label);
			} else {
				timeStr = context.getString(R.string.now);
			}
		}
		return timeStr;
	}
	
	public static String converDateStr(long weiboTime) {
		String dateStr = "";
		if(weiboTime != 0){
			Date date = new Date(weiboTime * 1000);
			Formatter ft = new Formatter(Locale.CHINA);
			dateStr = ft.format("%1$tY年%1$tm月%1$td日", date).toString();
		}
		return dateStr;
	}
	
	public static Calendar getCalendarTime(String varDate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(varDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
	
	// 根据出生年月返回星座信息
	public static String getConstellation(String dateStr) {
		String constellationStr = "";
		if(dateStr != null && !"".equals(dateStr)){
			Calendar calendar = TimeUtil.getCalendarTime(dateStr);
			String[] arConstellation = { "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座",
					"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
			
			int[] constellationDays = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23,
					22, 22 };
			int month = 0;
			int day = 0;
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			int position = month;
			// MONTH is zero-based, and each constellationDays entry is the first day of that
			// month's sign; earlier days step back one sign, wrapping around. Example: 10 January
			// gives month 0, 10 < 20, position (0+11)%12 = 11, the last name.
			if (day < constellationDays[month]) {
				position = (position + 11) % 12;
			}
			if (position >= 0) {
				constellationStr = arConstellation[position];
			}
		}
		return constellationStr;
	}
}
