/*
 * Holds the directory paths, limits and username check shared by the tools in this package;
 * checkUserName normalises whitespace, sizes the name with byteLength and accepts it within the
 * min/max range when no control characters remain.
 */
package cn.ixtanor;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
	public static final String PATH="/home/appuser/addUser/";
	public static final String DOUBAN=PATH+"douban_users/";
	public static final String FAILED=PATH+"douban_users_failed/";
	public static final String ADDOK=PATH+"douban_users_ok/";
	
	public static final int COUNT=1500;
	
	public static final int userNameMinLength = 2;
	public static final int userNameMaxLength = 24;

	public static final long INTERVAL_MIN = 1000;
	public static final long INTERVAL_MAX = 85000;

	public static void main(String[] args) {
		System.out.println(Config.checkUserName("12345"));
		System.out.println(Config.checkUserName("12345-1234"));
	}

	public static final boolean checkUserName(String username) {
		boolean r = false;
		if (username == null || username.trim().length() == 0) {
			return r;
		} else {
			// Every whitespace character becomes a space before trimming, so inner tabs or
			// newlines never reach the control-character pattern below.
			username = username.replaceAll("\\s", " ").trim();
			int len = byteLength(username);
			if (len >= Config.userNameMinLength
					&& len <= Config.userNameMaxLength) {
				Pattern p = Pattern.compile("^[^\\p{Cntrl}]+$");
				Matcher m = p.matcher(username);
				if (m.find()) {
					r = true;
				}
			}
		}
		return r;
	}

	/**
	 * Encodes as big-endian UTF-16 with a BOM, so ASCII characters count 1 and characters above
	 * U+00FF count 2; for example "a中" gives 3.
	 */
	public static int byteLength(String str) {
		byte[] b = null;
		try {
			b = str.getBytes("Unicode");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// skip the 2-byte BOM; count every low byte and each non-zero high byte
		int i = 0;
		for (int j = 2; j < b.length; j++) {
			if (j % 2 == 1) {
				i++;
			} else if (b[j] != 0) {
				i++;
			}
		}
		return i;
	}
}
