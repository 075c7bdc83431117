/*
 * Checks user search by name against the live service. Typed text triggers a search whose result
 * row can be followed, which swaps the button drawable and adds a server-side follower. Tapping
 * the row opens that user's profile. Clearing the text runs no new search and keeps the results. A
 * text cleared while its search is running hides the spinner, and typing the same text again still
 * searches.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {
	@Test
	public void findAndFollowByName() throws Exception {
		String tag = "" + System.nanoTime() % 100000;
		TinyUser bob = App.user("Bob" + tag);
		App.user("me" + tag);
		UserSearchActivity search = App.open(UserSearchActivity.class, new Intent());
		ListView list = (ListView) search.findViewById(R.id.userList);
		EditText text = (EditText) search.findViewById(R.id.userSearchText);
		// The lowercase query must still find "Bob…", so matching ignores case.
		text.setText("bob" + tag);
		// Results arrive asynchronously, so the list is polled until it shows exactly the one
		// match with its follow label.
		assertTrue(App.until(() -> App.shown(list).equals("Bob" + tag + " | 关注 | ")));
		View follow = list.getChildAt(0).findViewById(R.id.followerFriend);
		// The follow button starts on follow_him and turns to follow_cancel once the follow
		// succeeds.
		assertEquals(R.drawable.follow_him, shadowOf(follow.getBackground()).getCreatedFromResId());
		follow.performClick();
		App.settle();
		assertEquals(R.drawable.follow_cancel, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertEquals("me" + tag, UserRelationApi.getUserFollowers(bob.getID(), null, 1, 10).get(0).getUserName());
		list.getChildAt(0).findViewById(R.id.hitUser).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(IActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bob.getID().intValue(), next.getIntExtra(IActivity.UserID, 0));
		// clearing the text asks nothing: the last results stay
		search.findViewById(R.id.userSearchTextClear).performClick();
		App.settle();
		assertEquals("", text.getText().toString());
		assertEquals("Bob" + tag + " | 关注 | ", App.shown(list));
	}

	@Test
	public void clearedWhileSearching() throws Exception {
		String tag = "" + System.nanoTime() % 100000;
		App.user("Amy" + tag);
		App.user("me" + tag);
		UserSearchActivity search = App.open(UserSearchActivity.class, new Intent());
		ListView list = (ListView) search.findViewById(R.id.userList);
		EditText text = (EditText) search.findViewById(R.id.userSearchText);
		// cleared before the answer came: the spinner goes, and the same text searches again
		text.setText("amy" + tag);
		// Clearing before the answer arrives must cancel the pending state: spinner gone, token
		// view back.
		text.setText("");
		App.settle();
		assertEquals(View.GONE, search.findViewById(R.id.searchProgressBar).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tokenSearchView).getVisibility());
		// Typing the same text again must search anew rather than be skipped as unchanged.
		text.setText("amy" + tag);
		assertTrue(App.until(() -> App.shown(list).equals("Amy" + tag + " | 关注 | ")));
	}
}
