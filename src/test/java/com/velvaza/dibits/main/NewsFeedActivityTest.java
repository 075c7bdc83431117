/*
 * Robolectric tests for the news feed tab of MainActivity, driven through PostApi. The helpers
 * publish posts with a generated photo, raise a post's hot weight and simulate a pull-down
 * gesture. Each test signs in a user with App.user, publishes its data, opens the feed and clicks
 * through the friends list, the hot wall or the hobby waterfall. Asynchronous loading is awaited
 * with App.until rather than fixed sleeps. The static postBugHomeView and hobbyView fields are
 * reset before every test.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.PublishPost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedActivityTest {
	/** Publishes a post with a photo as the composer does (PostHomeActivity); returns its id. */
	static int publish(short type, String thing, String content) throws Exception {
		return publish(new PublishPost(type, thing, content, null, null, null));
	}

	static int publish(PublishPost post) throws Exception {
		// A 40x30 black JPEG in a temp file, so each post carries a real photo to upload.
		File photo = File.createTempFile("post", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		UserAgent me = UserAgent.getCurrentUser();
		// Sends the current user's credentials with the post and returns the id that publishStatus
		// gives back.
		return PostApi.publishState(me.getID(), me.getEmail(), me.getPWD(), post, photo);
	}

	/**
	 * Grows by 1000 on each call, so a later heated post always outranks earlier ones; the first
	 * call sends 1e9+1000, which rounds to 1000001024 as a float.
	 */
	private static float heat = 1e9f;

	/** Makes the post the hottest one on the server. */
	static void heat(int post) throws Exception {
		UserAgent me = UserAgent.getCurrentUser();
		// The += runs before the call, so the incremented weight is what gets sent.
		PostApi.modifyPostHotWeight(post, me.getID(), me.getEmail(), me.getPWD(), heat += 1000);
	}

	private NewsFeedActivity feed() {
		MainActivity main = App.open(MainActivity.class, new Intent());
		return (NewsFeedActivity) App.tab(main);
	}

	/** The user's pull down on a list. */
	static void pull(View list) {
		// A drag from y=10 down to y=400 over 100 ms: down at 0 ms, move at 50 ms, up at 100 ms.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Before
	public void fresh() {
		// These are static, so without this they would keep views built for an earlier test's
		// activity.
		NewsFeedActivity.postBugHomeView = null;
		NewsFeedActivity.hobbyView = null;
	}

	@Test
	public void friendsFeedShowsCardsWithRepliesAndMore() throws Exception {
		// The fan's email and id are captured before switching to feeder, so the reply below can
		// be posted as the fan.
		App.user("fan");
		String fanEmail = UserAgent.getCurrentUser().getEmail();
		int fan = UserAgent.getCurrentUser().getID();
		App.user("feeder");
		// The feed gets 21 posts in total (this one, 19 more and the last), one more than a page
		// of 20, so this oldest post appears only after more are loaded.
		int first = publish((short) 1100, "oldest thing", null);
		for (int i = 0; i < 19; i++)
			publish((short) 1100, "thing " + i, null);
		// The nanoTime suffix makes the mentioned name very unlikely to belong to any existing
		// user.
		int last = publish((short) 1100, "thing 19", "hi @nobody" + System.nanoTime() + " look");
		// The reply goes on the oldest post, so its preview can be checked once that post loads.
		PostApi.ReplyApi.addReply(first, "nice one", null, fan, fanEmail, "secret1");

		NewsFeedActivity feed = feed();
		ListView list = (ListView) feed.findViewById(R.id.bugList);
		// Each row shows the author, the label for the post type (1100 here) and the thing text.
		assertTrue(App.until(() -> App.shown(list).contains("feeder  我有啦  thing 19")));
		// an unknown @name
		PostBugItem card = (PostBugItem) App.find(list, v -> v instanceof PostBugItem && App.shown(v).contains("@nobody"));
		TextView text = (TextView) card.findViewById(R.id.postText);
		Spanned spanned = (Spanned) text.getText();
		int at = spanned.toString().indexOf("@nobody");
		// Clicks the span that covers the first character of the mention.
		spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
		// Pulls out the generated name so the toast text can be matched exactly.
		String name = spanned.toString().replaceAll("(?s).*@(nobody\\d+).*", "$1");
		assertTrue(App.toasted("找不到 \"" + name + "\"，也许TA已经改名字啦!"));
		// a card opens the post page
		card.findViewById(R.id.hitOnePost).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(OnePostHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(last, next.getIntExtra(OnePostHomeActivity.POST_ID, -1));
		// 20 a page, more at the end: the 21st post, with its reply preview
		assertFalse(App.shown(list).contains("oldest thing"));
		// Keeps jumping to the last row, which triggers further loading, until the 21st post shows
		// up.
		assertTrue(App.until(() -> {
			list.setSelection(list.getCount() - 1);
			return App.shown(list).contains("oldest thing");
		}));
		assertTrue(App.shown(list).contains("fan: nice one"));
		// pull to refresh shows a new post
		publish((short) 1200, "fresh thing", null);
		// Returns to the top and lets pending work finish, so the pull starts from the head of the
		// list.
		list.setSelection(0);
		App.settle();
		pull(list);
		// The new post has type 1200, so its row carries a different label.
		assertTrue(App.until(() -> App.shown(list).contains("feeder  我想要  fresh thing")));
	}

	@Test
	public void hotWallOpensAPostAndLoadsMoreOnScrolling() throws Exception {
		App.user("hotshot");
		// 48 warm posts plus the hottest make 49, one more than a page.
		for (int i = 0; i < 48; i++)
			publish((short) 1100, "warm " + i, null);
		int hot = publish((short) 1100, "hottest thing", null);
		heat(hot);
		MainActivity main = App.open(MainActivity.class, new Intent());
		NewsFeedActivity feed = (NewsFeedActivity) App.tab(main);
		feed.findViewById(R.id.page_hot).performClick();
		HotPostView wall = (HotPostView) App.find(feed.getWindow().getDecorView(), v -> v instanceof HotPostView);
		ViewGroup rows = (ViewGroup) wall.getChildAt(0);
		// 48 a page: the header and 12 rows of 4 tiles
		assertTrue(App.until(() -> rows.getChildCount() == 13));
		assertTrue(App.until(() -> {
			// Scrolls until a second page adds rows.
			wall.scrollBy(0, 300);
			return rows.getChildCount() > 13;
		}));
		// The first tile button is expected to be the hottest post, as the check below confirms.
		App.find(rows, v -> v instanceof Button).performClick();
		Activity post = App.follow(main);
		assertTrue(post instanceof OnePostHomeActivity);
		assertTrue(App.until(() -> App.shown(post.getWindow().getDecorView()).contains("hottest thing")));
	}

	@Test
	public void hobbyWaterfallOpensAPost() throws Exception {
		App.user("hobbyist");
		int post = publish((short) 1100, "recommended thing", null);
		heat(post);
		NewsFeedActivity feed = feed();
		feed.findViewById(R.id.page_hobby).performClick();
		View fall = App.find(feed.getWindow().getDecorView(), v -> v instanceof WoulaWaterfallView);
		// tagHobbyEdit is the header's own button, so it is skipped to reach a post tile.
		assertTrue(App.until(() -> App.find(fall, v -> v instanceof Button && v.getId() != R.id.tagHobbyEdit) != null));
		App.find(fall, v -> v instanceof Button && v.getId() != R.id.tagHobbyEdit).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(OnePostHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(post, next.getIntExtra(OnePostHomeActivity.POST_ID, -1));
	}

	@Test
	public void hobbyHeaderOpensTheTagChooser() throws Exception {
		App.user("chooser");
		NewsFeedActivity feed = feed();
		feed.findViewById(R.id.page_hobby).performClick();
		View fall = App.find(feed.getWindow().getDecorView(), v -> v instanceof WoulaWaterfallView);
		fall.findViewById(R.id.tagHobbyEdit).performClick();
		assertTrue(TagHobbyView.TagHobbyPopupWindowing.isShowing());
		// The popup is static, so it is dismissed to keep it from leaking into later tests.
		TagHobbyView.TagHobbyPopupWindowing.dismiss();
	}
}
