/*
 * Exercises the TAG tab of the main screen: the zone list, one zone's pages (its posts, a trends
 * wall of buttons and a trends list that refreshes when pulled down), and the search screen, whose
 * tag, thing and user tabs filter as text is typed. Content is set up through the client API as
 * different users before the screen opens, and results that load in the background are polled with
 * App.until.
 */
package com.velvaza.dibits.zone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.thing2.Thing2ActivityTest;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneHomeActivityTest {
	/** The user's pull down on a list. */
	static void pull(View list) {
		// The three events make one drag from y 10 to y 400 at the same x, 390 pixels down over
		// 100 ms, with the down time fixed at 0.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The TAG tab of the main screen. */
	public static ZoneHomeActivity open() {
		MainActivity main = App.open(MainActivity.class, new Intent());
		App.tab(main);
		main.findViewById(R.id.tab_tag).performClick();
		// The TAG tab's activity is read from the main screen after the tab is clicked.
		return (ZoneHomeActivity) App.tab(main);
	}

	@Test
	public void zoneShowsChoiceTrendsListAndWaterfallAndRefreshes() throws Exception {
		String manga = "manga" + System.nanoTime(), novel = "novel" + System.nanoTime();
		App.user("fan");
		// The fan's id and email are kept now because setting up the next user changes the current
		// user.
		int fan = UserAgent.getCurrentUser().getID();
		String email = UserAgent.getCurrentUser().getEmail();
		App.user("reader");
		int hot = Thing2ActivityTest.publish((short) 1100, manga, null, "漫画");
		int newest = Thing2ActivityTest.publish((short) 1100, novel, null, "小说");
		PostApi.CoolApi.addCool(hot, fan, email, "secret1");

		ZoneHomeActivity a = open();
		ListView home = (ListView) a.findViewById(R.id.zoneHomeListView);
		// Row 1 of the zone home lists four zones; cover 4 opens the last of them.
		assertEquals("数码控 | 美食家 | 潮流穿搭 | 书与电影 | ", App.shown(home.getAdapter().getView(1, null, home)));
		home.getAdapter().getView(1, null, home).findViewById(R.id.zoneCover4).performClick();
		App.settle();
		assertEquals("书与电影 | ", App.shown(a.findViewById(R.id.zoneName)));
		// Both posts are expected in this zone, with the manga post first.
		assertTrue(App.shown(a.findViewById(R.id.zoneOneScrollView)).startsWith(manga + " | " + novel + " | "));

		a.findViewById(R.id.zone_one_trends).performClick();
		App.settle();
		View wall = a.findViewById(R.id.zoneOneWallView);
		assertEquals(View.VISIBLE, wall.getVisibility());
		// The wall's first button, tagged 0 with id 1, is expected to open the newest post, as its
		// postID extra shows.
		Button first = (Button) App.find(wall, v -> v instanceof Button && Integer.valueOf(0).equals(v.getTag()) && v.getId() == 1);
		first.performClick();
		assertEquals(newest, shadowOf(a).getNextStartedActivity().getIntExtra("postID", -1));
		// Switches from the wall to the trends list.
		wall.findViewById(R.id.tagHobbyEdit).performClick();
		App.settle();
		ListView trends = (ListView) a.findViewById(R.id.zoneOneListView);
		assertEquals(View.VISIBLE, trends.getVisibility());
		assertEquals(View.GONE, wall.getVisibility());
		assertTrue(App.rows(trends).contains("\n\"阅读\"标签相关分享 | 切换 | \nreader  我有啦  " + novel));

		String comic = "comic" + System.nanoTime();
		Thing2ActivityTest.publish((short) 1100, comic, null, "漫画");
		pull(trends);
		// The new post is published after the list has loaded, so its row is awaited after the
		// pull.
		assertTrue(App.until(() -> App.rows(trends).contains("\nreader  我有啦  " + comic)));
		// The same switch in row 1 of the list goes back to the wall.
		trends.getAdapter().getView(1, null, trends).findViewById(R.id.tagHobbyEdit).performClick();
		App.settle();
		assertEquals(View.VISIBLE, wall.getVisibility());
	}

	@Test
	public void searchFindsTagsThingsAndUsersAsYouTypeAndFollows() throws Exception {
		String key = "needle" + System.nanoTime();
		App.user(key + "user");
		int found = UserAgent.getCurrentUser().getID();
		Thing2ActivityTest.publish((short) 1100, key + "thing", null, key + "tag");
		App.user("searcher");
		ZoneHomeActivity a = open();
		a.findViewById(R.id.searchBtn).performClick();
		App.settle();
		ListView tags = (ListView) a.findViewById(R.id.searchTagListView);
		// Before anything is typed, the tag tab shows its default tags.
		assertTrue(App.rows(tags).startsWith("数码 | 手机 | 相机 | 耳机 | 电脑 | \n美食 | "));
		EditText text = (EditText) a.findViewById(R.id.tagSearchText);
		text.setText(key);
		// Typing the key narrows the tags to the one published with it.
		assertTrue(App.until(() -> App.rows(tags).equals(key + "tag | \n")));
		App.find(tags.getAdapter().getView(0, null, tags), v -> v instanceof TextView && v.getId() == -5).performClick();
		Intent tagOne = shadowOf(a).getNextStartedActivity();
		assertEquals(key + "tag", tagOne.getStringExtra("tagName"));

		a.findViewById(R.id.searchThingBtn).performClick();
		assertEquals("搜索物品", text.getHint().toString());
		ListView things = (ListView) a.findViewById(R.id.searchThingListView);
		assertTrue(App.until(() -> App.rows(things).startsWith("#1 | " + key + "thing | ")));
		things.getAdapter().getView(0, null, things).findViewById(R.id.hitThing).performClick();
		assertTrue(App.follow(a) instanceof Thing2Activity);

		a.findViewById(R.id.searchUserBtn).performClick();
		assertEquals("搜索用户", text.getHint().toString());
		ListView users = (ListView) a.findViewById(R.id.searchUserListView);
		// Only the matching user is listed, with a follow button.
		assertTrue(App.until(() -> App.rows(users).equals(key + "user | 关注 | \n")));
		users.getAdapter().getView(0, null, users).findViewById(R.id.followerFriend).performClick();
		UserAgent me = UserAgent.getCurrentUser();
		assertTrue(App.until(() -> {
			// A failing API call counts as not yet, so the poll keeps trying until the follow
			// shows in the searcher's friends.
			try {
				return UserRelationApi.getUserFriends(me.getID(), me.getID(), 1, 20).stream().anyMatch(f -> f.getID() == found);
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	public void searchWithNoMatchesShowsNoOldResults() throws Exception {
		String key = "needle" + System.nanoTime();
		App.user(key + "owner");
		Thing2ActivityTest.publish((short) 1100, key + "thing", null, key + "tag");
		App.user(key + "seeker");
		ZoneHomeActivity a = open();
		a.findViewById(R.id.searchBtn).performClick();
		App.settle();
		EditText text = (EditText) a.findViewById(R.id.tagSearchText);
		a.findViewById(R.id.searchThingBtn).performClick();
		text.setText(key);
		ListView things = (ListView) a.findViewById(R.id.searchThingListView);
		assertTrue(App.until(() -> App.rows(things).startsWith("#1 | " + key + "thing | ")));
		text.setText(key + "none");
		// A key that matches nothing must clear the earlier results rather than leave them shown.
		assertTrue(App.until(() -> App.rows(things).isEmpty()));
	}
}
