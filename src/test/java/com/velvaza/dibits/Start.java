package com.velvaza.dibits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the replacement server, then the launcher LoadingActivity, following each screen
 * the app starts through to MainActivity (on this first start the user taps through the tutorial).
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Activity screen = App.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		System.out.println("screen: " + screen.getClass().getSimpleName());
		PopupWindow tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup is null or already closed when the tutorial is not due, so both cases skip the
		// tap-through.
		if (tutorial != null && tutorial.isShowing()) {
			System.out.println("screen: " + tutorial.getContentView().getClass().getSimpleName() + " (first-run tutorial)");
			ViewPager pages = (ViewPager) tutorial.getContentView().findViewById(R.id.jcPager);
			// The adapter count picks the last page however many pages there are; settling lets
			// the pager lay that page out before its button is clicked.
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			App.settle();
			pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.jc).performClick();
			App.settle();
		}
		// Each screen's started activity is followed until none starts; a TabActivity is the end
		// point, where the current tab and its shown text are printed.
		while ((screen = App.follow(screen)) != null) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof TabActivity) {
				Activity tab = App.tab((TabActivity) screen);
				System.out.println("tab " + ((TabHost) screen.findViewById(android.R.id.tabhost)).getCurrentTabTag() + ": " + tab.getClass().getSimpleName());
				System.out.println("shows: " + App.shown(tab.getWindow().getDecorView()));
				break;
			}
		}
	}
}
