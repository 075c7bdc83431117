/*
 * Robolectric tests for EventOneActivity that build their data through the event and relation APIs
 * and then drive the page. They cover four cases: a missing event id, a visitor tapping join, an
 * event album holding one published post, and an event header when the viewer has five friends who
 * posted under the event. Each event name gets a nanoTime suffix, so every run creates a distinct
 * event.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.thing2.Thing2ActivityTest;
import com.velvaza.dibits2.client.api.EventApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventOneActivityTest {
	@Test
	public void eventOneWithBadIdIsRefusedAndVisitorMayNotJoin() {
		// An Intent with no EVENT_ID extra must bring up the id error toast and leave the activity
		// finishing.
		EventOneActivity bad = App.open(EventOneActivity.class, new Intent());
		assertEquals("活动ID有误，请确认", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());

		// The second open happens as a visitor, so the join tap is expected to start
		// WoulaEnterActivity.
		App.visitor();
		Intent i = new Intent();
		i.putExtra(EventOneActivity.EVENT_ID, 1);
		EventOneActivity one = App.open(EventOneActivity.class, i);
		one.findViewById(R.id.joinBtn).performClick();
		assertTrue(App.follow(one) instanceof WoulaEnterActivity);
	}

	/**
	 * Sets both extras, the event id and the event name, which the album and header tests need
	 * together.
	 */
	private static EventOneActivity open(String ev, int id) {
		return App.open(EventOneActivity.class, new Intent().putExtra(EventOneActivity.EVENT_ID, id).putExtra(EventOneActivity.EVENT_NAME, ev));
	}

	@Test
	public void albumOfOnePhotoShowsItsRow() throws Exception {
		String ev = "album" + System.nanoTime();
		App.user("snapper");
		// The current user (snapper) creates the event, and one post of type 1100 is published
		// with the event name as its third argument, so the album should hold exactly one row.
		int id = EventApi.createEvent(ev, UserAgent.getCurrentUser().getID());
		Thing2ActivityTest.publish((short) 1100, "mug", ev);
		EventOneActivity one = open(ev, id);
		// changeShow is called directly with the change button to switch to the album list, and
		// the adapter is read only after App.settle.
		one.changeShow(one.findViewById(R.id.changeBtn));
		App.settle();
		ListView album = (ListView) one.findViewById(R.id.eventDetailList2);
		assertEquals(1, album.getAdapter().getCount());
		assertEquals(View.VISIBLE, album.getAdapter().getView(0, null, album).findViewById(R.id.btn1).getVisibility());
	}

	@Test
	public void headerShowsFirstFourOfFiveFriends() throws Exception {
		String ev = "friends" + System.nanoTime();
		// id stays -1 until the first pass, when friend0 creates the event. Every friend,
		// including friend0, then publishes a post under it.
		int id = -1;
		int[] friends = new int[5];
		for (int i = 0; i < friends.length; i++) {
			friends[i] = App.user("friend" + i).getID();
			if (i == 0)
				id = EventApi.createEvent(ev, friends[i]);
			Thing2ActivityTest.publish((short) 1100, "hat", ev);
		}
		App.user("viewer");
		UserAgent me = UserAgent.getCurrentUser();
		// All five friends are linked with the viewer through addFriend, signed with the viewer's
		// credentials. That is one more than the four in the test name, and the check is that
		// userPhoto4 is visible after tapping the event name.
		for (int f : friends)
			UserRelationApi.addFriend(f, me.getID(), me.getEmail(), me.getPWD());
		EventOneActivity one = open(ev, id);
		one.findViewById(R.id.eventName).performClick();
		assertEquals(View.VISIBLE, one.findViewById(R.id.userPhoto4).getVisibility());
	}
}
