/*
 * Blank check: null, empty and whitespace-only strings count as empty.
 */
package com.velvaza.dibits.util;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
