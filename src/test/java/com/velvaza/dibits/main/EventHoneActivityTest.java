/*
 * Exercises the events tab of MainActivity using posts published under one event name by two
 * users. The visitor befriends the organiser and cools one post. The first test pages the
 * latest-events list and opens the event. It then checks the post list, header, friend and hot
 * filters, the album view and the join button. The second test opens a cover and toggles the view
 * several times, checking the album header keeps a single child.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.post.EventHomeItem4;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.Thing2ActivityTest;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventHoneActivityTest {
	/**
	 * Builds a fresh view for each adapter position, passing a null convertView. It returns the
	 * first view whose shown text starts with text, or null when none matches.
	 */
	static View row(ListView list, String text) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list);
			if (App.shown(v).startsWith(text))
				return v;
		}
		return null;
	}

	@Test
	public void eventsHomeOpensEventWithHeaderFiltersAlbumMoreAndJoin() throws Exception {
		String ev = "event" + System.nanoTime();
		App.user("organiser");
		int organiser = UserAgent.getCurrentUser().getID();
		// The lens post's id is kept so the visitor can cool it, making it the post the hot filter
		// puts first.
		int hot = Thing2ActivityTest.publish((short) 1100, "lens", ev);
		Thing2ActivityTest.publish((short) 1100, "bag", ev);
		Thing2ActivityTest.publish((short) 1100, "cap", ev);
		// Twenty-one newer events push ev off the first page of latest events, which the next
		// assertions rely on.
		for (int i = 0; i < 21; i++)
			Thing2ActivityTest.publish((short) 1100, "cup", "newer" + i + "_" + ev);
		App.user("stranger");
		Thing2ActivityTest.publish((short) 1100, "tripod", ev);
		App.user("visitor");
		UserAgent me = UserAgent.getCurrentUser();
		UserRelationApi.addFriend(organiser, me.getID(), me.getEmail(), me.getPWD());
		PostApi.CoolApi.addCool(hot, me.getID(), me.getEmail(), me.getPWD());

		MainActivity main = App.open(MainActivity.class, new Intent());
		App.tab(main);
		main.findViewById(R.id.tab_activity).performClick();
		EventHoneActivity a = (EventHoneActivity) App.tab(main);
		ListView home = (ListView) a.findViewById(R.id.eventHomeList);
		// Index 1 is the text after the latest-events heading.
		String latest = App.rows(home).split("最新活动")[1];
		// The newest event, newer20, leads the list and ev is not yet listed.
		assertTrue(latest.startsWith(" | \nnewer20_" + ev) && !latest.contains("\n" + ev + " |"));
		// The load-more button sits in the adapter's last row.
		home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home).findViewById(R.id.loadMoreBtn).performClick();
		// After loading more, ev appears with organiser and the count 4, from three organiser
		// posts plus the stranger's tripod.
		assertTrue(App.until(() -> App.rows(home).split("最新活动")[1].contains("\n" + ev + " | organiser | 4")));

		row(home, ev).findViewById(EventHomeItem4.ID_FOR_EVENTHOMEITEM4_ONCLICKLISTENER).performClick();
		App.settle();
		TextView name = (TextView) a.findViewById(R.id.eventName);
		assertEquals(ev, name.getText().toString());
		ListView posts = (ListView) a.findViewById(R.id.eventDetailList1);
		// The stranger's tripod, published last, comes first, followed by exactly three organiser
		// rows.
		assertTrue(App.rows(posts).matches("\nstranger \\| .*tripod.*\n(organiser .*\n){3}"));
		name.performClick();
		// The 4 and 2 agree with the four posts by two users published above.
		assertEquals(ev + " | 4 | 2 | organiser | ", App.shown(a.findViewById(R.id.detailHeader)));
		a.findViewById(R.id.filterBtn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.filterView).getVisibility());
		a.findViewById(R.id.event_filter_friend).performClick();
		App.settle();
		// The friend filter leaves only the organiser's three posts, since the visitor added the
		// organiser as a friend.
		assertTrue(App.rows(posts).matches("\n(organiser .*\n){3}"));
		a.findViewById(R.id.filterBtn).performClick();
		a.findViewById(R.id.event_filter_hot).performClick();
		App.settle();
		// The hot filter puts the cooled lens post first, among four rows.
		assertTrue(App.rows(posts).matches("\norganiser \\| .*lens.*\n(.*\n){3}"));
		a.changeShow(a.findViewById(R.id.changeBtn));
		App.settle();
		ListView album = (ListView) a.findViewById(R.id.eventDetailList2);
		assertEquals(View.VISIBLE, album.getVisibility());
		assertEquals(2, album.getAdapter().getCount()); // the header and one row of 4 photos
		// The album row is full, so its fourth photo button is visible.
		assertEquals(View.VISIBLE, album.getAdapter().getView(1, null, album).findViewById(R.id.btn4).getVisibility());
		a.findViewById(R.id.joinBtn).performClick();
		// Join opens PostHomeActivity with the event name passed as the EventName extra.
		assertEquals(ev, ((PostHomeActivity) App.follow(a)).getIntent().getStringExtra("EventName"));
	}

	@Test
	public void promotedEventAlbumShowsItsBannerOnce() throws Exception {
		App.user("browser");
		MainActivity main = App.open(MainActivity.class, new Intent());
		App.tab(main);
		main.findViewById(R.id.tab_activity).performClick();
		EventHoneActivity a = (EventHoneActivity) App.tab(main);
		ListView home = (ListView) a.findViewById(R.id.eventHomeList);
		View cover = null;
		// The first row that holds an eventCover0 view supplies the cover to open.
		for (int i = 0; cover == null && i < home.getAdapter().getCount(); i++)
			cover = home.getAdapter().getView(i, null, home).findViewById(R.id.eventCover0);
		cover.performClick();
		App.settle();
		// Toggling three times rebuilds the album view repeatedly. The header at position 0 must
		// still hold only one child, so the banner is not added again.
		for (int i = 0; i < 3; i++) {
			a.changeShow(a.findViewById(R.id.changeBtn));
			App.settle();
		}
		ListView album = (ListView) a.findViewById(R.id.eventDetailList2);
		assertEquals(1, ((ViewGroup) album.getAdapter().getView(0, null, album)).getChildCount());
	}
}
