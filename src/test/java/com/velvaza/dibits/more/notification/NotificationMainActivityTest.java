package com.velvaza.dibits.more.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.MessageAllActivity;
import com.velvaza.dibits.main.MoreActivity;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.api.user.UserMessageApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotificationMainActivityTest {
	/**
	 * The email of the user made last by other(). Every call overwrites it.
	 */
	private static String email;

	private static TinyUser other(String name) throws Exception {
		// The suffix has up to 8 digits, so each run registers fresh names.
		name += System.nanoTime() % 100000000;
		email = name + "@woula.example";
		return UserAPI.registerUser(email, "secret1", name, File.createTempFile("avatar", ".jpg"), (byte) 0, "", "", "", null);
	}

	private static PopupWindow bar() {
		// The notification bar is the application's latest popup window, or null if none was
		// shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void newFanShowsInTheBarAndTheCentreAndClearsOnceRead() throws Exception {
		TinyUser star = App.user("star" + System.nanoTime() % 100000000);
		TinyUser fan = other("fan");
		// The fan follows the star, acting with the fan's email just set by other().
		UserRelationApi.addFriend(star.getID(), fan.getID(), email, "secret1");
		MainActivity main = App.open(MainActivity.class, new Intent());
		assertTrue(App.shown(bar().getContentView()).contains("1个新粉丝"));
		bar().getContentView().findViewById(R.id.sysNotifiBar).performClick();
		Activity centre = App.follow(main);
		assertTrue(centre instanceof NotificationMainActivity);
		assertTrue(App.until(() -> App.shown(centre.getWindow().getDecorView()).contains("新粉丝(1)")));

		read((NotificationMainActivity) centre, R.id.notify_fans, fan.getUserName(), "新粉丝(0)");
	}

	@Test
	public void newMessagesAloneShowInTheBarAndOpenTheInbox() throws Exception {
		TinyUser me = App.user("inbox" + System.nanoTime() % 100000000);
		int pal = other("pal").getID();
		UserMessageApi.sendMail(pal, me.getID(), "嗨", email, "secret1");
		UserMessageApi.sendMail(pal, me.getID(), "在吗", email, "secret1");
		MainActivity main = App.open(MainActivity.class, new Intent());
		// The bar may show only after the mail count arrives, so this polls.
		assertTrue(App.until(() -> bar() != null && App.shown(bar().getContentView()).contains("2 条新私信")));
		bar().getContentView().findViewById(R.id.sysNotifiBar).performClick();
		assertTrue(App.follow(main) instanceof MessageAllActivity);
	}

	@Test
	public void moreShowsTheCountsAndItsSwitchSilencesTheBar() throws Exception {
		TinyUser me = App.user("reader" + System.nanoTime() % 100000000);
		// Arguments are evaluated left to right, so other() has already set email when it is read.
		UserMessageApi.sendMail(other("pal").getID(), me.getID(), "嗨", email, "secret1");
		// The same applies here: email is the fan's by the time it is passed.
		UserRelationApi.addFriend(me.getID(), other("fan").getID(), email, "secret1");
		MoreActivity more = App.open(MoreActivity.class, new Intent());
		assertTrue(App.shown(more.getWindow().getDecorView()).contains("通知(1) | 私信(1)"));
		more.findViewById(R.id.moreNitifiShow).performClick();
		App.open(MainActivity.class, new Intent());
		// With the switch off, no popup is shown at all.
		assertNull(bar());
		more.findViewById(R.id.moreNitifiShow).performClick();
		// Turning the switch on again brings the bar back with the fan count.
		assertTrue(App.until(() -> bar() != null && App.shown(bar().getContentView()).contains("1个新粉丝")));
	}

	@Test
	public void repliesAndMentionsAreListedAndClearOnceRead() throws Exception {
		TinyUser me = App.user("poster" + System.nanoTime() % 100000000);
		UserAgent u = UserAgent.getCurrentUser();
		int post = PostApi.publishState(u.getID(), u.getEmail(), u.getPWD(), new PublishPost(Post.Type.HAVE, "台灯", "新台灯", null, null), new byte[] { 1 });
		TinyUser pal = other("pal");
		PostApi.ReplyApi.addReply(post, "真亮 @" + me.getUserName(), null, pal.getID(), email, "secret1");
		PostApi.publishState(pal.getID(), email, "secret1", new PublishPost(Post.Type.WANT, "台灯", "@" + me.getUserName() + " 同款", null, null), new byte[] { 1 });
		NotificationMainActivity centre = App.open(NotificationMainActivity.class, new Intent());
		assertTrue(App.shown(centre.getWindow().getDecorView()).contains("回复(1) | @我的回复(1) | @提到我的(1)"));
		read(centre, R.id.notify_reply, "真亮", "回复(0)");
		read(centre, R.id.notify_reply_at, "真亮", "@我的回复(0)");
		read(centre, R.id.notify_at, "同款", "@提到我的(0)");
	}

	private static void read(NotificationMainActivity centre, int button, String listed, String cleared) {
		centre.findViewById(button).performClick();
		// Peeking leaves the intent for follow and keeps it as the request to answer.
		Intent asked = shadowOf(centre).peekNextStartedActivity();
		Activity list = App.follow(centre);
		assertTrue(App.until(() -> App.shown(list.getWindow().getDecorView()).contains(listed)));
		// An OK result makes the centre reload its counts, which should now show the cleared text.
		shadowOf(centre).receiveResult(asked, Activity.RESULT_OK, null);
		assertTrue(App.until(() -> App.shown(centre.getWindow().getDecorView()).contains(cleared)));
	}
}
