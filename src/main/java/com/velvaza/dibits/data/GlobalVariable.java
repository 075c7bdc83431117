/*
 * Holds the current Activity and screen metrics in statics, so other code can reach them without
 * being passed a Context. Activities register through setActivity, which records the screen size
 * from the first non-null Activity and derives the zoom factor from it. The inflater, resources,
 * density and preferences accessors use the stored Activity without a null check, so they need
 * setActivity to have run first.
 */
package com.velvaza.dibits.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.velvaza.dibits.R;

/**
 * 全局状态：当前Activity、屏幕尺寸等
 */
public final class GlobalVariable {
	// 设计稿的屏幕宽度(px)
	private static final int DESIGN_WIDTH = 480;

	private static Activity activity;
	private static PhotoUploader photoUploader;

	public static int _ScreenWidth;
	public static int _ScreenHeight;
	// 客户端分辨率相对设计宽度的缩放系数
	public static float relativeZoomModulus = 1.0f;

	public static String CITY;
	public static int testId;

	private GlobalVariable() {
	}

	public static void setActivity(Activity a) {
		activity = a;
		// The size is recorded only once; later calls, such as after a rotation, keep the first
		// width and height.
		if (_ScreenWidth == 0 && a != null) {
			DisplayMetrics dm = a.getResources().getDisplayMetrics();
			_ScreenWidth = dm.widthPixels;
			_ScreenHeight = dm.heightPixels;
		}
		// The factor is measured against the 480 px design width, so a 720 px screen gives 1.5.
		if (_ScreenWidth > 0)
			relativeZoomModulus = (float) _ScreenWidth / DESIGN_WIDTH;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static LayoutInflater getLayoutInflater() {
		return activity.getLayoutInflater();
	}

	public static Resources getResources() {
		return activity.getResources();
	}

	public static int getDensity() {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * @return 最近一次已知位置 {经度, 纬度}，没有时为null
	 */
	public static Double[] getLocation() {
		try {
			LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			// A GPS fix is preferred, and the network provider is asked only when GPS has none. A
			// missing permission or a null activity throws inside the try and yields null.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null)
				return new Double[] { location.getLongitude(), location.getLatitude() };
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized PhotoUploader getPhotoUploader() {
		// The uploader is created lazily under the class lock, so concurrent callers share one
		// instance.
		if (photoUploader == null)
			photoUploader = new PhotoUploader(Environment.getExternalStorageDirectory() + "/woula");
		return photoUploader;
	}

	public static UserAgent getCurrentUser() {
		return UserAgent.getCurrentUser();
	}

	public static Class<R.id> getIdClass() {
		return R.id.class;
	}

	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	}
}
