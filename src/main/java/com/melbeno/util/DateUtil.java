package com.melbeno.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts as the server and the screens use them: days as "yyyy-MM-dd", times as
 * "yyyy-MM-dd HH:mm:ss". The seven-day helpers all cover the same days, six days ago to today,
 * oldest first.
 */
public class DateUtil {

	private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	/**
	 * "yyyy-MM-dd" of the given day.
	 */
	public static String formatDateToStr(Date date) {
		return format("yyyy-MM-dd").format(date);
	}

	/**
	 * Today at midnight, equal to getDateByStr of any time today.
	 */
	public static java.sql.Date formatDateToStr() throws ParseException {
		return getDateByStr(formatDateToStr(new Date()));
	}

	/**
	 * The day of a "yyyy-MM-dd" text, or of the date part of a longer time text, at midnight.
	 */
	public static java.sql.Date getDateByStr(String str) throws ParseException {
		return new java.sql.Date(format("yyyy-MM-dd").parse(str.substring(0, 10)).getTime());
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time.
	 */
	public static long getDateLongByStr(String str) throws ParseException {
		return format("yyyy-MM-dd HH:mm:ss").parse(str).getTime();
	}

	public static Timestamp getTimestampByStr(String str) throws ParseException {
		return new Timestamp(getDateLongByStr(str));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String formatTimestampToStr1(Timestamp timestamp) {
		return format("yyyy-MM-dd HH:mm:ss").format(timestamp);
	}

	/**
	 * "HH:mm:ss", the time of day alone.
	 */
	public static String formatTimestampToStr3(Timestamp timestamp) {
		return format("HH:mm:ss").format(timestamp);
	}

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" time was: 刚刚 under a minute, then N分钟前, N小时前,
	 * N天前, and from 30 days on the date itself.
	 */
	public static String getTimeFormatText(String time) throws ParseException {
		long minutes = (System.currentTimeMillis() - getDateLongByStr(time)) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days < 30) {
			return days + "天前";
		}
		return time.substring(0, 10);
	}

	/**
	 * "yyyy-MM-dd" of six days ago, the first of the last seven days.
	 */
	public static String getSevenDay() {
		return formatDateToStr(lastSevenDays()[0].getTime());
	}

	/**
	 * "MM-dd" of the last seven days, oldest first.
	 */
	public static String[] getTimeFormatText2() {
		Calendar[] days = lastSevenDays();
		String[] texts = new String[7];
		for (int i = 0; i < 7; i++) {
			texts[i] = format("MM-dd").format(days[i].getTime());
		}
		return texts;
	}

	/**
	 * Weekday names of the last seven days, oldest first.
	 */
	public static String[] getTimeFormatText3() {
		Calendar[] days = lastSevenDays();
		String[] texts = new String[7];
		for (int i = 0; i < 7; i++) {
			texts[i] = WEEKDAYS[days[i].get(Calendar.DAY_OF_WEEK) - 1];
		}
		return texts;
	}

	/**
	 * "yyyy" of today.
	 */
	public static String formatDateToStrYear() {
		return format("yyyy").format(new Date());
	}

	private static Calendar[] lastSevenDays() {
		Calendar[] days = new Calendar[7];
		for (int i = 0; i < 7; i++) {
			days[i] = Calendar.getInstance();
			days[i].add(Calendar.DAY_OF_MONTH, i - 6);
		}
		return days;
	}
}
