/*
 * Reads the device's Android ID from the secure settings through the context's content resolver.
 */
package com.velvaza.dibits.util;

import android.content.Context;
import android.provider.Settings;

public class Device {
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
