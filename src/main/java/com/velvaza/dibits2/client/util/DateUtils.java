/*
 * Formats timestamps as relative Chinese phrases and parses date text in several layouts, with a
 * full timestamp form tried first.
 */
package com.velvaza.dibits2.client.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static final String[] PATTERNS = {"yyyy-M-d H:m", "yyyy-M-d"};

	private DateUtils() {
	}

	/**
	 * Buckets by elapsed time, e.g. 90 minutes gives 1小时前 (90/60 truncated) and 3 days gives 3天前;
	 * 30 days or more falls back to yyyy-MM-dd, and a future time gives a negative diff and so 刚刚.
	 */
	public static String transTimeStamp(Timestamp time) {
		if (time == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * Tries Timestamp.valueOf first, then each pattern in order: a date with hour and minute
	 * matches the first pattern and a bare date the second. Null input throws at trim.
	 */
	public static Date parseDate(String date) throws ParseException {
		String text = date.trim();
		try {
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			// not yyyy-[m]m-[d]d hh:mm:ss[.f...]
		}
		for (String pattern : PATTERNS) {
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat(pattern).parse(text, pos);
			// A pattern is accepted only if it consumed the whole trimmed text, so a date followed
			// by extra words fails every pattern.
			if (d != null && pos.getIndex() == text.length()) {
				return d;
			}
		}
		throw new ParseException("Unparseable date: " + date, 0);
	}

}
