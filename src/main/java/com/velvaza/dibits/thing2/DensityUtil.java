package com.velvaza.dibits.thing2;

import android.content.Context;

public final class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * dip to px for the screen density of context
	 */
	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
