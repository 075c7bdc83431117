/*
 * Helpers for building requests to the server: its base address, URL escaping, and clamping of
 * paging and time parameters before they go into a query string. SearchApi and the other client
 * calls take these values into the URLs they send.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;

public final class API {

	/**
	 * Read once, when the class is first loaded, so the dibits.server property must be set before
	 * any client call touches API; later changes to the property are not seen.
	 */
	public static final String SERVER_URI = System.getProperty("dibits.server", "http://127.0.0.1:8086/dibits");

	/**
	 * Paging rules: indexes start at 1, and a count of zero or less falls back to 20 while
	 * anything above 100 is cut down to 100.
	 */
	private static final int DEFAULT_START_INDEX = 1;
	private static final int DEFAULT_QUERY_COUNT = 20;
	private static final int MAX_QUERY_COUNT = 100;

	private API() {
	}

	/**
	 * Only spaces are escaped, as %20; every other character passes through unchanged.
	 */
	public static String wrapURL(String url) {
		return url.replace(" ", "%20");
	}

	/**
	 * Null becomes the empty string, so a missing value still gives a well-formed parameter; other
	 * values are form-encoded as UTF-8, e.g. a space becomes +.
	 */
	public static String encode(String value) throws DibitsExceptionC {
		try {
			return value == null ? "" : URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new DibitsExceptionC(DEC.Commons.CLIENT_QUERY_ATTRIBUTES, e.getMessage());
		}
	}

	/**
	 * Null or anything below 1 becomes 1: 0 gives 1, 5 stays 5.
	 */
	public static Integer validStartIndex(Integer startIndex) {
		return startIndex == null || startIndex < DEFAULT_START_INDEX ? DEFAULT_START_INDEX : startIndex;
	}

	public static Integer validQueryCount(Integer count) {
		return validQueryCount(count, DEFAULT_QUERY_COUNT, MAX_QUERY_COUNT);
	}

	/**
	 * Example: with default 20 and max 100, a count of 0 gives 20, 250 gives 100 and 30 stays 30.
	 */
	public static Integer validQueryCount(Integer count, int defaultCount, int maxCount) {
		if (count == null || count <= 0) {
			return defaultCount;
		}
		return count > maxCount ? maxCount : count;
	}

	/**
	 * Null means the current time.
	 */
	public static Timestamp validStartTime(Timestamp startTime) {
		return startTime == null ? new Timestamp(System.currentTimeMillis()) : startTime;
	}

}
