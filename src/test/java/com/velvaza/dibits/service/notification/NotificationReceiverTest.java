/*
 * Feeds push messages to the app as SHOW_NOTIFICATION broadcasts, then inspects what reached the
 * NotificationManager through its Robolectric shadow. Each message carries an alert under aps and
 * a type with ids under woula. The tests check the ticker text, where the tap leads (the
 * follower's details or the main screen), one entry per follow, and that nothing is posted once
 * notifications are turned off in preferences.
 */
package com.velvaza.dibits.service.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvaza.dibits.App;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.User.UserDetailActivity;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
	@Test
	public void followPushPostsANotificationThatOpensTheFan() {
		TinyUser fan = App.user("fan" + System.nanoTime() % 100000000);
		push("{\"aps\":{\"alert\":\"" + fan.getUserName() + "关注了你\",\"sound\":\"default\",\"badge\":1},"
				+ "\"woula\":{\"type\":\"follow\",\"my_id\":1,\"user_id\":" + fan.getID() + "}}");
		// Each test runs in a fresh Robolectric environment, so the first posted notification
		// belongs to this push.
		Notification n = posted().get(0);
		assertEquals(fan.getUserName() + "关注了你", n.tickerText.toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The saved intent behind the notification is opened directly, as a tap on it would.
		Activity detail = App.open(UserDetailActivity.class, tap);
		// No toast is expected, meaning the details screen accepted the user id the intent
		// carried.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(App.shown(detail.getWindow().getDecorView()).contains(fan.getUserName()));
	}

	@Test
	public void messagePushOpensMainAndNothingIsPostedWhenDisabled() {
		App.visitor();
		push("{\"aps\":{\"alert\":\"你有新私信\"},\"woula\":{\"type\":\"message\"}}");
		assertEquals(MainActivity.class.getName(), shadowOf(posted().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// Notifications are turned off only after the first push, so the second message must leave
		// the count at one.
		RuntimeEnvironment.getApplication().getSharedPreferences("woula_xmpp_config", Context.MODE_PRIVATE).edit()
				.putBoolean("SETTINGS_NOTIFICATION_ENABLED", false).commit();
		push("{\"aps\":{\"alert\":\"你有新私信\"},\"woula\":{\"type\":\"message\"}}");
		assertEquals(1, posted().size());
	}

	@Test
	public void eachFollowNotificationOpensItsOwnFan() {
		TinyUser first = App.user("fan" + System.nanoTime() % 100000000);
		TinyUser second = App.user("fan" + System.nanoTime() % 100000000);
		for (TinyUser fan : new TinyUser[] { first, second })
			push("{\"aps\":{\"alert\":\"" + fan.getUserName() + "关注了你\"},"
					+ "\"woula\":{\"type\":\"follow\",\"my_id\":1,\"user_id\":" + fan.getID() + "}}");
		// Two entries are expected, so the second follow must not replace the first.
		assertEquals(2, posted().size());
		for (Notification n : posted()) {
			// The ticker prefix tells which fan a notification belongs to, so their order is not
			// relied on.
			TinyUser fan = n.tickerText.toString().startsWith(first.getUserName()) ? first : second;
			// Each notification's tap intent must carry its own fan's id, not the other's.
			assertEquals(fan.getID().intValue(), shadowOf(n.contentIntent).getSavedIntent().getIntExtra("userID", 0));
		}
	}

	@Test
	public void alertNamingWoulaStillPostsTheNotification() {
		TinyUser fan = App.user("fan" + System.nanoTime() % 100000000);
		// The alert names woula itself, and the ticker must still show it unchanged.
		push("{\"aps\":{\"alert\":\"" + fan.getUserName() + "在woula关注了你\"},"
				+ "\"woula\":{\"type\":\"follow\",\"my_id\":1,\"user_id\":" + fan.getID() + "}}");
		assertEquals(fan.getUserName() + "在woula关注了你", posted().get(0).tickerText.toString());
	}

	private static void push(String message) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("org.androidpn.client.SHOW_NOTIFICATION")
				.putExtra("NOTIFICATION_TITLE", "我有啦").putExtra("NOTIFICATION_MESSAGE", message));
		// Lets the receiver's work run before the caller reads the posted notifications.
		App.settle();
	}

	private static List<Notification> posted() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
