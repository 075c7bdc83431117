/*
 * Robolectric tests for MainActivity's tab host and for what it checks on start. They cover the
 * first tab for a signed-in user and for a visitor, and the visitor being sent to
 * WoulaEnterActivity from the feed and me tabs. They also cover the update prompt driven by the
 * version in the seed of App.server(), the quit dialog on back, and the new-follower bar not
 * coming back for unchanged counts. App.tab returns the activity hosted in the current tab.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.zone.ZoneHomeActivity;
import com.velvaza.dibits2.client.api.user.UserMessageApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void signedInUserSeesFeedAndMe() {
		App.user("tabs");
		MainActivity main = App.open(MainActivity.class, new Intent());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// A signed-in user starts on the news feed tab, hosted by NewsFeedActivity, and tab_me
		// switches to IActivity.
		assertEquals(MainActivity.TABHOST_NEWS_FEED, tabs.getCurrentTabTag());
		assertTrue(App.tab(main) instanceof NewsFeedActivity);
		main.findViewById(R.id.tab_me).performClick();
		assertEquals(MainActivity.TABHOST_ME, tabs.getCurrentTabTag());
		assertTrue(App.tab(main) instanceof IActivity);
	}

	@Test
	public void visitorLandsOnZonesAndIsSentToSignInFromFeedAndMe() {
		App.visitor();
		MainActivity main = App.open(MainActivity.class, new Intent());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// A visitor starts on the TABHOST_TAG tab, whose content is ZoneHomeActivity.
		assertEquals(MainActivity.TABHOST_TAG, tabs.getCurrentTabTag());
		assertTrue(App.tab(main) instanceof ZoneHomeActivity);
		// Each of the two guarded tabs must start WoulaEnterActivity with IS_FROM_SEE true, and
		// the current tab must still be TABHOST_TAG afterwards, so a refused switch leaves the
		// visitor where they were.
		for (int tab : new int[] { R.id.tab_news_feed, R.id.tab_me }) {
			main.findViewById(tab).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(WoulaEnterActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra(WoulaEnterActivity.IS_FROM_SEE, false));
			assertEquals(MainActivity.TABHOST_TAG, tabs.getCurrentTabTag());
		}
	}

	@Test
	public void newerVersionOnServerPromptsToDownload() {
		App.visitor();
		// The android entry of the seed is changed in place, and a latest_version of 2 is expected
		// to bring up the update prompt.
		JsonObject android = App.server().seed().getAsJsonObject("versions").getAsJsonObject("android");
		android.addProperty("latest_version", 2);
		try {
			MainActivity main = App.open(MainActivity.class, new Intent());
			assertTrue(App.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本，是否前往下载？", shadowOf(prompt).getMessage());
			// The positive button must start an ACTION_VIEW intent whose data is the seed's
			// download_url.
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.settle();
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(android.get("download_url").getAsString(), download.getDataString());
		} finally {
			// The finally block puts latest_version back to 1 whether or not the assertions pass.
			android.addProperty("latest_version", 1);
		}
	}

	@Test
	public void backAsksBeforeQuitting() {
		App.visitor();
		MainActivity main = App.open(MainActivity.class, new Intent());
		App.tab(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A back key press must open a showing dialog with the confirm-quit message. Its negative
		// button closes the dialog without finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals(main.getString(R.string.main_confirmQuit_dialog_message), shadowOf(quit).getMessage());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		assertFalse(quit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void newFollowerBarIsNotShownAgainForTheSameCounts() throws Exception {
		TinyUser fan = App.user("fan" + System.nanoTime() % 100000000);
		String fanEmail = UserAgent.getCurrentUser().getEmail();
		TinyUser me = App.user("star" + System.nanoTime() % 100000000);
		// The follow is signed with fan's credentials, giving me one new follower. The mail from
		// fan is sent with the same credentials.
		UserRelationApi.addFriend(me.getID(), fan.getID(), fanEmail, "secret1");
		UserMessageApi.sendMail(fan.getID(), me.getID(), "你好", fanEmail, "secret1");
		MainActivity main = App.open(MainActivity.class, new Intent());
		// The bar is read from the application shadow's latest popup and must report one new
		// follower.
		assertTrue(App.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("1个新粉丝", ((TextView) bar.getContentView().findViewById(R.id.sysNotifiText)).getText().toString());
		bar.getContentView().findViewById(R.id.sysNotifiClose).performClick();
		App.settle();
		// After the bar is closed, loadNotifications runs again with the same counts, and the
		// latest popup must not be showing.
		main.loadNotifications();
		App.settle();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
