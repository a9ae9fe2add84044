/*
 * Static helpers that turn second counts into short Chinese relative-age labels or HH:MM:SS
 * strings, plus current-time accessors built on a Monday-first, Chinese-locale calendar.
 */
package com.obroro.zhipin.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {
	private static final int MINUTE = 60;// 分钟
	private static final int HOUR = 60 * MINUTE;// 小时
	private static final int DAY = 24 * HOUR;// 天
	/**
	 * A month is a flat 30 days and a year 365 days, so the labels are approximate.
	 */
	private static final int MONTH = 30 * DAY;// 月
	private static final int WEEK = 7 * DAY;// 周
	private static final int YEAR = 365 * DAY;// 年

	/**
	 * Picks the largest unit the value reaches and divides down with truncation: 7200 gives 2时 and
	 * 700000 gives 1周. Zero or negative input falls through to 未知, and a null Long fails on
	 * unboxing.
	 */
	public static String getFreeTime(Long sec) {
		if (sec > 0 && sec < MINUTE) {
			return "刚刚";
		} else if (sec >= MINUTE && sec < HOUR) {
			return sec / MINUTE + "分";
		} else if (sec >= HOUR && sec < DAY) {
			return sec / HOUR + "时";
		} else if (sec >= DAY && sec < WEEK) {
			return sec / DAY + "天";
		} else if (sec >= WEEK && sec < MONTH) {
			return sec / WEEK + "周";
		} else if (sec >= MONTH && sec < YEAR) {
			return sec / MONTH + "月";
		} else if (sec >= YEAR) {
			return sec / YEAR + "年";
		}
		return "未知";
	}

	public static Calendar calendar() {
		Calendar c = GregorianCalendar.getInstance(Locale.CHINESE);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		return c;
	}

	public static long millis() {
		return System.currentTimeMillis();
	}

	public static int year() {
		return calendar().get(Calendar.YEAR);
	}
	
	public static int month() {
		// Zero-based, as Calendar.MONTH is: January is 0.
		return calendar().get(Calendar.MONTH);
	}
	
	/**
	 * Hours are not wrapped at 24. Example: 3725 gives 1 hour with 125 left, then 2 minutes and 5
	 * seconds, printed 01:02:05; 360000 gives 100:00:00.
	 */
	public static String parseTime(int time) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		String tHour = "";
		String tMin = "";
		String tSecond = "";
		if (time <= 0) {
			return "00:00:00";
		} else {
			if (time >= HOUR) {
				hour = time / HOUR;
				time %= HOUR;
			}
			minute = time / MINUTE;
			second = time % MINUTE;
		}
		tHour = String.valueOf(hour);
		if (hour < 10) {
			tHour = "0" + tHour;
		}
		
		tMin = String.valueOf(minute);
		if (minute < 10) {
			tMin = "0" + tMin;
		}
		
		tSecond = String.valueOf(second);
		if (second < 10) {
			tSecond = "0" + tSecond;
		}

		return tHour + ":" + tMin + ":" + tSecond;
	}
}
