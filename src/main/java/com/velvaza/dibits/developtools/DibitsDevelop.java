/*
 * Sends info and error messages to the Android log under one fixed tag.
 */
package com.velvaza.dibits.developtools;

import android.util.Log;

public final class DibitsDevelop {
	private static final String TAG = "woula";

	private DibitsDevelop() {
	}

	public static void printInfo(String info) {
		Log.i(TAG, info);
	}

	public static void printError(String error) {
		Log.e(TAG, error);
	}
}
