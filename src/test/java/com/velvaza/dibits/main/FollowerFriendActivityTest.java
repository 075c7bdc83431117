/*
 * Robolectric tests for FollowerFriendActivity that seed followers and friends through the user
 * APIs and read the lists back as text with App.shown. The main test walks the follower list from
 * start to finish: the first page, load-more, following a fan from a row, pull-to-refresh after a
 * new fan arrives, then the friends tab and a friend's profile. The second test checks the
 * missing-id toast and that a visitor who taps follow is sent to WoulaEnterActivity. Every account
 * uses the password secret1, and later calls sign with it.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FollowerFriendActivityTest {
	/**
	 * Registers a user with an empty temp file as avatar, then calls addFriend with star first and
	 * the new user second, signed with the new user's own email and password.
	 */
	static TinyUser fan(String name, int star) throws Exception {
		TinyUser fan = UserAPI.registerUser(name + "@woula.example", "secret1", name, File.createTempFile("fan", ".jpg"), (byte) 0, "", "", "", null);
		UserRelationApi.addFriend(star, fan.getID(), name + "@woula.example", "secret1");
		return fan;
	}

	/**
	 * Builds the view at the adapter's last position and returns its text as rendered by
	 * App.shown.
	 */
	static String last(ListView list) {
		return App.shown(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
	}

	@Test
	public void followersFriendsFollowRefreshMore() throws Exception {
		// A five-digit suffix keeps names apart between runs: nanoTime 123456789 gives tag 56789
		// and names such as fan3_56789.
		String tag = "" + System.nanoTime() % 100000;
		TinyUser star = App.user("star" + tag);
		String starEmail = UserAgent.getCurrentUser().getEmail();
		TinyUser first = null;
		// Twenty fans fill exactly one page, and first keeps fan0 for the friend link and the
		// profile check at the end.
		for (int i = 0; i < 20; i++) {
			TinyUser fan = fan("fan" + i + "_" + tag, star.getID());
			first = first == null ? fan : first;
		}
		// This link runs the other way, signed by star, and it is what the friends tab below is
		// expected to show as fan0's row.
		UserRelationApi.addFriend(first.getID(), star.getID(), starEmail, "secret1");
		TinyUser me = App.user("me" + tag);
		// me is linked to star as well, so the expected text has me's row just ahead of the newest
		// fan, fan19.
		UserRelationApi.addFriend(star.getID(), me.getID(), UserAgent.getCurrentUser().getEmail(), "secret1");
		FollowerFriendActivity ff = App.open(FollowerFriendActivity.class, new Intent().putExtra(FollowerFriendActivity.UserID, star.getID()));
		ListView followers = (ListView) ff.findViewById(R.id.followerList);
		assertTrue(App.shown(followers).contains(" | me" + tag + " | 0 | 0 | 0 | fan19_" + tag + " | "));
		// a page of 20 ends in the load-more row
		assertTrue(last(followers).startsWith(ff.getString(R.string.list_load_more)));
		// Clicking load more on the last row must bring in the second page, after which the oldest
		// fan, fan0, is the last row.
		followers.getAdapter().getView(followers.getAdapter().getCount() - 1, null, followers).findViewById(R.id.loadMoreBtn).performClick();
		assertTrue(App.until(() -> last(followers).startsWith("fan0_" + tag + " | ")));
		// no follow button on my own row; follow a fan from the list
		assertEquals(View.INVISIBLE, followers.getChildAt(1).findViewById(R.id.followerFriend).getVisibility());
		// Row 2 is a fan's row. Its background must go from follow_her to follow_cancel, and the
		// server must then list fan19 as me's first friend.
		View follow = followers.getChildAt(2).findViewById(R.id.followerFriend);
		assertEquals(R.drawable.follow_her, shadowOf(follow.getBackground()).getCreatedFromResId());
		follow.performClick();
		App.settle();
		assertEquals(R.drawable.follow_cancel, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertEquals("fan19_" + tag, UserRelationApi.getUserFriends(me.getID(), null, 1, 10).get(0).getUserName());
		// a new fan comes: pull the list down to refresh
		fan("late" + tag, star.getID());
		// The drag sends DOWN at y 10, MOVE through 30, 60 and 400, then UP at 401, all with one
		// timestamp, which makes a 391-pixel pull down through dispatchTouchEvent.
		long t = SystemClock.uptimeMillis();
		for (int y : new int[] { 10, 30, 60, 400, 401 })
			followers.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : y < 401 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
		// After the refresh, the late fan's row must carry its follow label and sit just ahead of
		// me's row.
		assertTrue(App.until(() -> App.shown(followers).contains(" | late" + tag + " | 0 | 0 | 0 | 关注 | me" + tag + " | ")));
		// the friends tab, and a friend's profile
		ff.findViewById(R.id.to_friend).performClick();
		ListView friends = (ListView) ff.findViewById(R.id.friendList);
		App.settle();
		assertTrue(friends.isShown());
		assertTrue(App.shown(friends).contains(" | fan0_" + tag + " | "));
		// Tapping the first friend row must start IActivity with fan0's id as its UserID extra.
		friends.getChildAt(1).findViewById(R.id.hitBgUser).performClick();
		Intent profile = shadowOf(ff).getNextStartedActivity();
		assertEquals(IActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(first.getID().intValue(), profile.getIntExtra(IActivity.UserID, 0));
	}

	@Test
	public void badIdAndVisitorGuard() throws Exception {
		// As a visitor with no UserID extra, the activity must show the wrong-id toast and finish.
		App.visitor();
		FollowerFriendActivity bad = App.open(FollowerFriendActivity.class, new Intent());
		assertTrue(ShadowToast.showedToast(bad.getString(R.string.wrong_user_id_please_check)));
		assertTrue(bad.isFinishing());
		// Seeding needs a signed-in star, so the test signs in, adds one fan and only then becomes
		// a visitor again before opening the list.
		TinyUser star = App.user("vstar" + System.nanoTime() % 100000);
		fan("vfan" + System.nanoTime() % 100000, star.getID());
		App.visitor();
		FollowerFriendActivity ff = App.open(FollowerFriendActivity.class, new Intent().putExtra(FollowerFriendActivity.UserID, star.getID()));
		((ListView) ff.findViewById(R.id.followerList)).getChildAt(1).findViewById(R.id.followerFriend).performClick();
		assertEquals(WoulaEnterActivity.class.getName(), shadowOf(ff).getNextStartedActivity().getComponent().getClassName());
	}
}
