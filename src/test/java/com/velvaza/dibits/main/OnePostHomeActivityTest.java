/*
 * Robolectric tests for OnePostHomeActivity, the page of one post. Posts are published through
 * NewsFeedActivityTest.publish and replies are added through PostApi.ReplyApi. The tests cover the
 * post text, tags and event line, and the links to the tag, event, thing and publisher pages. They
 * also cover reply paging at 20 a page, the missing-id error, replying with an @ picked from
 * followed users, replying to a reply, toggling want including a conflict, deleting one's own
 * post, and visitors being sent to WoulaEnterActivity. shows turns the page into text, and opened
 * reports which activity a tap starts.
 */
package com.velvaza.dibits.main;

import static com.velvaza.dibits.main.NewsFeedActivityTest.publish;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnePostHomeActivityTest {
	/** The post page as a feed card opens it. */
	static OnePostHomeActivity open(int post) {
		// Only the postID extra is set, under that literal key.
		return App.open(OnePostHomeActivity.class, new Intent().putExtra("postID", post));
	}

	static String shows(OnePostHomeActivity page) {
		return App.shown(page.findViewById(R.id.onePostView));
	}

	/**
	 * Clicks tapped and returns the short class name of the next started activity with everything
	 * up to its last dot removed, so .main.EventOneActivity becomes EventOneActivity.
	 */
	static String opened(OnePostHomeActivity page, View tapped) {
		tapped.performClick();
		return shadowOf(page).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void postPageShowsThePostAndItsReplies() throws Exception {
		App.user("replier");
		String email = UserAgent.getCurrentUser().getEmail();
		int replier = UserAgent.getCurrentUser().getID();
		App.user("writer");
		// The post carries one tag and an event name, so the tag view and the event line both
		// exist to be tapped.
		PublishPost p = new PublishPost((short) 1100, "camera x", "my new toy", null, null, null);
		p.addTag("gadgets");
		p.setEventName("show off day");
		int post = publish(p);
		// 21 replies: with 20 a page, newest first, reply 1 is the only one left for the second
		// page.
		for (int i = 1; i <= 21; i++)
			PostApi.ReplyApi.addReply(post, "reply " + i, null, replier, email, "secret1");

		OnePostHomeActivity page = open(post);
		assertTrue(App.until(() -> shows(page).contains("writer  我有啦  camera x")));
		assertTrue(shows(page).contains("参与了#show off day#活动 | 删除 | camera x | "));
		assertTrue(shows(page).contains("my new toy | gadgets | "));
		// tag, event, thing and publisher open their pages
		assertEquals("TagOneActivity", opened(page, App.find(page.findViewById(R.id.postTags), v -> v.getId() == -5)));
		assertEquals("EventOneActivity", opened(page, page.findViewById(R.id.eventName)));
		assertEquals("Thing2Activity", opened(page, page.findViewById(R.id.thingName)));
		assertEquals("IActivity", opened(page, page.findViewById(R.id.hitUser)));
		// 20 replies a page, the newest first, then more
		ListView list = (ListView) page.findViewById(R.id.postList);
		// After jumping to the last row, reply 2 is the oldest shown, and loadMoreBtn must then
		// bring in reply 1.
		list.setSelection(list.getCount() - 1);
		App.settle();
		assertTrue(shows(page).contains("reply 2 | "));
		assertFalse(shows(page).contains("reply 1 | "));
		list.findViewById(R.id.loadMoreBtn).performClick();
		assertTrue(App.until(() -> {
			list.setSelection(list.getCount() - 1);
			return shows(page).contains("replier | ") && shows(page).contains("reply 1 | ");
		}));

		// a bad post id
		OnePostHomeActivity bad = App.open(OnePostHomeActivity.class, new Intent());
		assertTrue(App.toasted("发生错误，请重试，抱歉！"));
		assertTrue(bad.isFinishing());
	}

	@Test
	public void replyToThePostWithAnAtAndToAReply() throws Exception {
		TinyUser writer = App.user("author");
		int post = publish((short) 1100, "bike", null);
		App.user("talker");
		UserAgent me = UserAgent.getCurrentUser();
		// talker is linked to author, and that link is what puts author in the @ picker's follow
		// list.
		UserRelationApi.addFriend(writer.getID(), me.getID(), me.getEmail(), me.getPWD());
		OnePostHomeActivity page = open(post);
		EditText text = (EditText) page.findViewById(R.id.replyTextView);

		// toReplyPost opens the reply box, and sending it empty is refused with a toast.
		page.findViewById(R.id.toReplyPost).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.replyView).getVisibility());
		page.findViewById(R.id.replySend).performClick();
		assertTrue(App.toasted("回复内容不能为空!"));
		// Picking @author appends @author and a space to the text, giving nice\nride @author. The
		// stored reply, nice ride @author, has the newline turned into a space.
		text.setText("nice\nride ");
		// @ a user picked from those I follow
		page.findViewById(R.id.atView).performClick();
		// The pending request is captured before App.follow, so the picker's result intent can be
		// handed back to the page with receiveResult.
		Intent pick = shadowOf(page).peekNextStartedActivityForResult().intent;
		Activity at = App.follow(page);
		at.findViewById(R.id.followAt).performClick();
		View followList = at.findViewById(R.id.followList);
		assertTrue(App.until(() -> App.shown(followList).contains("author")));
		followList.findViewById(R.id.hitUser).performClick();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(at).getResultIntent());
		assertEquals("nice\nride @author ", text.getText().toString());
		page.findViewById(R.id.replySend).performClick();
		assertTrue(App.toasted("回复成功!"));
		assertEquals("nice ride @author ", PostApi.ReplyApi.getPostReplys(post).get(0).getContent());
		ListView list = (ListView) page.findViewById(R.id.postList);
		assertTrue(App.until(() -> {
			list.setSelection(list.getCount() - 1);
			// The row text has two spaces before the separator because the reply content ends in a
			// space.
			return shows(page).contains("talker | ") && shows(page).contains("nice ride @author  | ");
		}));

		// to a reply
		list.findViewById(R.id.hitReply).performClick();
		assertEquals("回复talker", ((TextView) page.findViewById(R.id.replyView).findViewById(R.id.replyUserName)).getText().toString());
		text.setText("thanks");
		page.findViewById(R.id.replySend).performClick();
		assertTrue(App.toasted("回复成功!"));
		Reply reply = PostApi.ReplyApi.getPostReplys(post).get(0);
		assertEquals("回复talker:thanks", reply.getContent());
		assertEquals(Integer.valueOf(me.getID()), reply.getMultiReplyUser().getID());
	}

	@Test
	public void wantAndUnwantAnotherUsersPost() throws Exception {
		App.user("owner");
		int post = publish((short) 1100, "lamp", null);
		App.user("wisher");
		UserAgent me = UserAgent.getCurrentUser();
		OnePostHomeActivity page = open(post);
		assertTrue(App.until(() -> page.findViewById(R.id.thing2_button_want) != null));
		TextView want = (TextView) page.findViewById(R.id.thing2_button_want);
		// The delete button is GONE because the viewer is not the post's owner.
		assertEquals(View.GONE, page.findViewById(R.id.button_delete_onepost).getVisibility());

		// Each click flips want and its count, 0 to 1 with the added toast and 1 back to 0 with
		// the removed toast, and getIsReWanted on the server must agree.
		want.performClick();
		assertTrue(App.toasted("已添加到\"我想要\""));
		assertEquals("1", want.getText().toString());
		assertTrue(PostApi.getOnePostWithDetailUser(post, me.getID()).getIsReWanted());
		want.performClick();
		assertTrue(App.toasted("已从\"我想要\"中移除"));
		assertEquals("0", want.getText().toString());
		assertFalse(PostApi.getOnePostWithDetailUser(post, me.getID()).getIsReWanted());
		// wanted meanwhile from elsewhere: the page catches up
		PostApi.publishForward(me.getID(), me.getEmail(), me.getPWD(), new PublishPost((short) 3200, "rewant", post, null, null, null));
		want.performClick();
		assertTrue(App.toasted("\"我想要\"操作冲突,数据已更新！"));
		assertEquals("1", want.getText().toString());
	}

	@Test
	public void deleteMyOwnPost() throws Exception {
		App.user("regretful");
		int me = UserAgent.getCurrentUser().getID();
		int post = publish((short) 1200, "old shoes", null);
		OnePostHomeActivity page = open(post);
		assertTrue(App.until(() -> shows(page).contains("regretful  我想要  old shoes")));
		// Confirming the dialog must delete the post and finish the page. Afterwards the post is
		// not among the first 20 friend posts returned for the owner.
		page.findViewById(R.id.button_delete_onepost).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除？删除操作不能恢复。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.toasted("删除成功！"));
		assertTrue(page.isFinishing());
		assertTrue(NewsfeedApi.getFriendsPosts(me, 1, 20).stream().noneMatch(p -> p.getID() == post));
	}

	@Test
	public void visitorIsSentToSignInToReplyOrWant() throws Exception {
		App.user("shown");
		int post = publish((short) 1100, "kite", null);
		// The post is made while signed in, and then the session becomes a visitor. Both the reply
		// tap and the want tap must start WoulaEnterActivity, and the reply box stays GONE.
		App.visitor();
		OnePostHomeActivity page = open(post);
		assertTrue(App.until(() -> page.findViewById(R.id.thing2_button_want) != null));
		page.findViewById(R.id.toReplyPost).performClick();
		assertEquals(WoulaEnterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, page.findViewById(R.id.replyView).getVisibility());
		page.findViewById(R.id.thing2_button_want).performClick();
		assertEquals(WoulaEnterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
