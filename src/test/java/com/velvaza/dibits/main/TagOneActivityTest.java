/*
 * Checks the tag page end to end against the live post service. Posts published under a fresh tag
 * set up the hot users and hot things the page must rank. Then the page's add-thing row is driven
 * through its confirm dialog into the composer. A result handed back from the composer must make
 * the page list the new thing. A second test covers extras that are missing a tag name, and a
 * visitor tapping add-thing.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.Thing2ActivityTest;
import com.velvaza.dibits2.client.api.PostApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagOneActivityTest {
	/**
	 * Builds the page's launch extras from the first tag of the given post, fetching the post
	 * twice: once for the int tagID and once for the tagName.
	 */
	private static Intent tag(int post) throws Exception {
		Intent i = new Intent();
		i.putExtra("tagID", PostApi.getOnePost(post, null).getTags().get(0).getTagID().intValue());
		i.putExtra("tagName", PostApi.getOnePost(post, null).getTags().get(0).getTagName());
		return i;
	}

	@Test
	public void tagPageShowsHotUsersAndThingsAndAddsNewThing() throws Exception {
		// The nanoTime suffix makes the tag and thing names unique per run, so posts left by
		// earlier runs cannot change the counts asserted below.
		String t = "tag" + System.nanoTime();
		int collector = App.user("collector").getID();
		// Both kettle posts go out after the collector user call and the spoon post after the
		// newbie call, so kettle should rank first with 2 and spoon second with 1, and collector
		// should lead newbie.
		int post = Thing2ActivityTest.publish((short) 1100, "kettle" + t, null, t);
		Thing2ActivityTest.publish((short) 1100, "kettle" + t, null, t);
		int newbie = App.user("newbie").getID();
		Thing2ActivityTest.publish((short) 1100, "spoon" + t, null, t);
		TagOneActivity a = App.open(TagOneActivity.class, tag(post));
		ListView list = (ListView) a.findViewById(R.id.tagDetailList);
		assertEquals(t + " | ", App.shown(a.findViewById(R.id.tagName)));
		String rows = App.rows(list);
		// (?s) lets .* span rows: the hot-users header, then the hot-things header, then "#1 |
		// kettle… | 2" and "#2 | spoon… | 1".
		assertTrue(rows, rows.matches("(?s)热门用户 \\| \n.*热门物品 \\| \n#1 \\| kettle" + t + " \\| 2 .*\n#2 \\| spoon" + t + " \\| 1 .*"));
		List<Object> hot = new ArrayList<>();
		// The predicate collects each hitUser tag and always returns false, so App.find keeps
		// walking the whole row rather than stopping at the first match.
		App.find(list.getAdapter().getView(1, null, list), v -> v.getId() == R.id.hitUser && v.getTag() != null && hot.add(v.getTag()) && false);
		assertEquals(Arrays.asList(collector, newbie), hot);

		// The add-thing view sits in some row of the adapter, so rows are inflated one at a time
		// until one holds it.
		View add = null;
		for (int i = 0; add == null && i < list.getAdapter().getCount(); i++)
			add = list.getAdapter().getView(i, null, list).findViewById(R.id.addNewThingView);
		add.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为此标签添加一个物品需要先拍照", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		// Settling first lets the dialog's click start the composer before the started-for-result
		// intent is read.
		Intent compose = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PostHomeActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals(t, compose.getStringExtra("TagName"));
		Thing2ActivityTest.publish((short) 1100, "fork" + t, null, t); // what the composer does
		// A RESULT_OK from the composer should make the page reload; the third thing appears with
		// count 1, so the page is polled until then.
		shadowOf(a).receiveResult(compose, Activity.RESULT_OK, new Intent());
		assertTrue(App.until(() -> App.rows(list).contains("\n#3 | fork" + t + " | 1 ")));
	}

	@Test
	public void badExtrasAreRefusedAndVisitorMayNotAddThing() throws Exception {
		// With no tagName extra the page refuses to load, toasts and finishes.
		TagOneActivity bad = App.open(TagOneActivity.class, new Intent().putExtra("tagID", 1));
		assertEquals("标签ID或标签名有误，请确认", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());

		// In visitor mode, add-thing goes to the entry screen instead of the photo dialog.
		App.visitor();
		TagOneActivity a = App.open(TagOneActivity.class, new Intent().putExtra("tagID", 1).putExtra("tagName", "数码"));
		ListView list = (ListView) a.findViewById(R.id.tagDetailList);
		View add = null;
		for (int i = 0; add == null && i < list.getAdapter().getCount(); i++)
			add = list.getAdapter().getView(i, null, list).findViewById(R.id.addNewThingView);
		add.performClick();
		assertTrue(App.follow(a) instanceof WoulaEnterActivity);
	}
}
