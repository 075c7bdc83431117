/*
 * A Robolectric test that follows each link on MoreActivity in turn from one signed-in session:
 * the about page, the apps list and a download link from its first row, the feedback action, and
 * the coupons web page.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.more.AboutActivity;
import com.velvaza.dibits.more.AppsActivity;
import com.velvaza.dibits.thing2.WebViewActivity;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoreLinksTest {
	@Test
	public void aboutAppsFeedbackAndCoupons() {
		TinyUser me = App.user("extras" + System.nanoTime() % 100000000);
		MoreActivity more = App.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.more_button_about).performClick();
		assertTrue(App.follow(more) instanceof AboutActivity);

		more.findViewById(R.id.more_apps).performClick();
		AppsActivity apps = (AppsActivity) App.follow(more);
		ListView list = (ListView) apps.findViewById(R.id.listView);
		assertTrue(App.until(() -> App.shown(list).contains("分享你有的和想要的东西")));
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.appDownload).performClick();
		Intent browse = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The download intent is checked only by its ACTION_VIEW action and the start of its URL.
		assertTrue(browse.getDataString().startsWith("http://www.woula.example/download/"));

		more.findViewById(R.id.more_button_feedback).performClick();
		// Feedback starts no activity here, so the test reads the last log line under the
		// UMFeedbackService tag instead.
		List<ShadowLog.LogItem> feedback = ShadowLog.getLogsForTag("UMFeedbackService");
		assertEquals("openUmengFeedbackSDK MoreActivity", feedback.get(feedback.size() - 1).msg);

		more.findViewById(R.id.more_button_myCouponsLink).performClick();
		WebViewActivity coupons = (WebViewActivity) App.follow(more);
		// The coupons page is a WebView that is the first child of the content view, and its last
		// loaded URL must end with the user's id.
		String url = shadowOf((WebView) ((android.view.ViewGroup) coupons.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/coupons/" + me.getID()));
	}
}
