// Stand-in for the Umeng feedback SDK (com.umeng.fb): it logs what it is given; nothing is sent.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public final class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	private UMFeedbackService() {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.d(TAG, "openUmengFeedbackSDK " + context.getClass().getSimpleName());
	}
}
