package com.velvaza.dibits.thing2;

import android.app.Activity;
import android.content.Intent;

import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.UserAgent;

/**
 * "随便看看" (just looking): a visitor who is not logged in
 */
public final class ToSeeHandler {

	private ToSeeHandler() {
	}

	/**
	 * @return true when the current user is a visitor, not logged in with an id > 0
	 */
	public static boolean isToSee() {
		UserAgent user = UserAgent.getCurrentUser();
		return user == null || user.getID() <= 0 || !user.isLoggedIn();
	}

	/**
	 * A visitor is sent to the sign in page, which comes back here after login
	 * @return true when the current user is a visitor: the caller then drops its action
	 */
	public static boolean isToSeeAndHandler(Activity activity) {
		if (!isToSee()) {
			return false;
		}
		Intent intent = new Intent(activity, WoulaEnterActivity.class);
		intent.putExtra(WoulaEnterActivity.IS_FROM_SEE, true);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		return true;
	}
}
