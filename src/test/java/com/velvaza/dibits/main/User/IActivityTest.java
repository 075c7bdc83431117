/*
 * Checks the user profile screen against the live service. One user publishes two have posts and
 * one want post, then a second user opens that profile and checks the shown text. It follows and
 * unfollows through the head button, checking the button drawable, the server's follower list and
 * the follower counter. It also opens the all-posts screen. A second test covers the user's own
 * profile, a launch with no user ID, and a visitor tapping follow.
 */
package com.velvaza.dibits.main.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IActivityTest {
	/**
	 * Publishes as whoever is current, always with the content "好东西" and a three-byte photo
	 * payload.
	 */
	static void post(short type, String thing) throws Exception {
		UserAgent u = UserAgent.getCurrentUser();
		PostApi.publishState(u.getID(), u.getEmail(), u.getPWD(), new PublishPost(type, thing, "好东西", null, null), new byte[] { 1, 2, 3 });
	}

	/**
	 * Returns the resource ID the view's background was inflated from, which is how the follow and
	 * unfollow states are told apart.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void profileFollowUnfollowAllPosts() throws Exception {
		// The modulo keeps the name suffix to at most five digits.
		String tag = "" + System.nanoTime() % 100000;
		TinyUser ta = App.user("ta" + tag);
		// These posts belong to ta because they are published before the switch to me.
		post(Post.Type.HAVE, "相机");
		post(Post.Type.HAVE, "耳机");
		post(Post.Type.WANT, "手表");
		TinyUser me = App.user("me" + tag);
		IActivity profile = App.open(IActivity.class, new Intent().putExtra(IActivity.UserID, ta.getID()));
		String shown = App.shown(profile.getWindow().getDecorView());
		// Have things are listed newest first (耳机 before 相机), followed by the want thing and its
		// feed line.
		assertTrue(shown, shown.startsWith("ta" + tag + " | 0 | 0 | 关注/更多 | 耳机 | 相机 | 手表 | ta" + tag + "  我想要  手表"));
		assertTrue(shown, shown.endsWith(" | 查看所有分享 | 2 | 1 | 返回 | "));
		View follow = profile.findViewById(R.id.userprofile_head_follow_button);
		assertEquals(R.drawable.new_btn_userprofile_head_followhim, bg(follow));
		follow.performClick();
		App.settle();
		assertEquals(R.drawable.follow_cancel, bg(follow));
		// After following, the current user (me) must be ta's first follower on the server.
		assertEquals(me.getID().intValue(), UserRelationApi.getUserFollowers(ta.getID(), null, 1, 10).get(0).getUserID());
		// The second counter in the head goes from 0 to 1 after the follow.
		assertTrue(App.shown(profile.getWindow().getDecorView()).startsWith("ta" + tag + " | 0 | 1 | "));
		follow.performClick();
		App.settle();
		assertEquals(R.drawable.new_btn_userprofile_head_followhim, bg(follow));
		assertEquals(0, UserRelationApi.getUserFollowers(ta.getID(), null, 1, 10).size());
		// all posts
		ViewGroup feed = (ViewGroup) profile.findViewById(R.id.feedView);
		// The feed's last child is the "查看所有分享" entry that opens all of the user's posts.
		feed.getChildAt(feed.getChildCount() - 1).performClick();
		Activity all = App.follow(profile);
		assertTrue(all instanceof UserAllPostActivity);
		assertTrue(App.shown(all.getWindow().getDecorView()).contains("ta" + tag + "  我想要  手表\n好东西 | 手表 | "));
	}

	@Test
	public void badIdVisitorAndOwnProfile() {
		TinyUser me = App.user("own" + System.nanoTime() % 100000);
		IActivity own = App.open(IActivity.class, new Intent().putExtra(IActivity.UserID, me.getID()));
		// On one's own profile the follow button is hidden.
		assertEquals(View.GONE, own.findViewById(R.id.userprofile_head_follow_button).getVisibility());
		App.visitor();
		// No UserID extra means the profile toasts and finishes.
		IActivity bad = App.open(IActivity.class, new Intent());
		assertEquals("用户ID有误，请确认", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
		IActivity seen = App.open(IActivity.class, new Intent().putExtra(IActivity.UserID, me.getID()));
		// A visitor's follow tap is sent to the entry screen.
		seen.findViewById(R.id.userprofile_head_follow_button).performClick();
		assertEquals(WoulaEnterActivity.class.getName(), shadowOf(seen).getNextStartedActivity().getComponent().getClassName());
	}
}
