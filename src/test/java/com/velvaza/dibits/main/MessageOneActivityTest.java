/*
 * Robolectric tests for one-to-one messaging, seeding mail through UserMessageApi and checking
 * conversation lists as text with App.shown. The first test reaches the conversation through
 * MoreActivity's message list, expects a mail sent while it is open to appear, and sends a reply.
 * The second opens the conversation directly, checks that blank input is refused, and uses a
 * message's long-press menu to copy and then delete it. bubble finds the visible message view with
 * a given text.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.user.UserMessageApi;
import com.velvaza.dibits2.client.entity.message.Session;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageOneActivityTest {
	@Test
	public void conversationFromMoreShowsNewMessagesAndSends() throws Exception {
		// pal is created first only to keep its email. Signing in as me afterwards makes me the
		// viewer, and the mail goes from pal to me.
		TinyUser pal = App.user("pal" + System.nanoTime() % 100000000);
		String palEmail = UserAgent.getCurrentUser().getEmail();
		TinyUser me = App.user("chatter" + System.nanoTime() % 100000000);
		UserMessageApi.sendMail(pal.getID(), me.getID(), "你好呀", palEmail, "secret1");
		MoreActivity more = App.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.more_button_message).performClick();
		MessageAllActivity all = (MessageAllActivity) App.follow(more);
		ListView list = (ListView) all.findViewById(R.id.listView);
		assertTrue(App.until(() -> App.shown(list).contains("pal") && App.shown(list).contains("你好呀")));
		// getHeaderViewsCount skips any header rows, so the tap lands on the first conversation.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.hitBgUser).performClick();
		MessageOneActivity one = (MessageOneActivity) App.follow(all);
		ListView talk = (ListView) one.findViewById(R.id.listView);
		assertTrue(App.until(() -> App.shown(talk).contains("你好呀")));

		// This mail is sent while the conversation is already open, so it must reach the open
		// page.
		UserMessageApi.sendMail(pal.getID(), me.getID(), "在吗", palEmail, "secret1");
		assertTrue(App.until(() -> App.shown(talk).contains("在吗")));

		((EditText) one.findViewById(R.id.message)).setText("在的");
		one.findViewById(R.id.sendBtn).performClick();
		assertTrue(App.toasted("已发送！"));
		// Sessions are read back as pal, and position 0 must be the message just sent.
		ArrayList<Session> sent = UserMessageApi.getUserSessions(pal.getID(), me.getID(), 1, 20, palEmail, "secret1");
		assertEquals("在的", sent.get(0).getContent());
		one.findViewById(R.id.backBtn).performClick();
	}

	@Test
	public void blankIsRefusedAndABubbleIsCopiedAndDeleted() throws Exception {
		TinyUser pal = App.user("pal" + System.nanoTime() % 100000000);
		TinyUser me = App.user("keeper" + System.nanoTime() % 100000000);
		UserMessageApi.sendMail(me.getID(), pal.getID(), "留着", UserAgent.getCurrentUser().getEmail(), "secret1");
		UserMessageApi.sendMail(me.getID(), pal.getID(), "删掉我", UserAgent.getCurrentUser().getEmail(), "secret1");
		// The extras use the literal keys userID and userName.
		Intent intent = new Intent().putExtra("userID", pal.getID()).putExtra("userName", "pal");
		MessageOneActivity one = App.open(MessageOneActivity.class, intent);
		ListView talk = (ListView) one.findViewById(R.id.listView);
		assertTrue(App.until(() -> App.shown(talk).contains("删掉我")));

		((EditText) one.findViewById(R.id.message)).setText(" \n \n");
		one.findViewById(R.id.sendBtn).performClick();
		assertTrue(App.toasted("请输入发送内容！"));

		bubble(talk, "删掉我").performLongClick();
		// Item 0 of the long-press dialog copies the text to the clipboard, and item 1 deletes the
		// message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("删掉我", clip.getPrimaryClip().getItemAt(0).getText().toString());

		bubble(talk, "删掉我").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(App.toasted("已删除！"));
		assertFalse(App.shown(talk).contains("删掉我"));
		// On the server only the kept message is left, read with me's credentials.
		ArrayList<Session> kept = UserMessageApi.getUserSessions(me.getID(), pal.getID(), 1, 20, UserAgent.getCurrentUser().getEmail(), "secret1");
		assertEquals(1, kept.size());
		assertEquals("留着", kept.get(0).getContent());
		one.findViewById(R.id.backBtn).performClick();
	}

	/**
	 * Scans the rows currently attached to the list, checking msgText1 and msgText2 in each. It
	 * returns the first visible one whose text equals text exactly. Rows scrolled out of view are
	 * not searched, and no match fails the test with an AssertionError.
	 */
	private static TextView bubble(ListView talk, String text) {
		for (int i = 0; i < talk.getChildCount(); i++)
			for (int id : new int[] { R.id.msgText1, R.id.msgText2 }) {
				TextView t = (TextView) talk.getChildAt(i).findViewById(id);
				if (t != null && t.getVisibility() == View.VISIBLE && text.contentEquals(t.getText()))
					return t;
			}
		throw new AssertionError("no bubble " + text);
	}
}
