/*
 * Checks the thing page, which pages through every post on one thing. Posts are published straight
 * through PostApi as the current user, and the page is opened on the thing behind a given post.
 * Views are looked up within a single page because the pager keeps more than one page alive at
 * once. The tests cover paging, the big photo view and the back key, wanting a post, adding and
 * opening a buy link, the coupon popup, and refusing a missing thing id.
 */
package com.velvaza.dibits.thing2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.PublishPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Thing2ActivityTest {
	/** Publishes a photo post as the composer does (PostHomeActivity), with an event name and tags; returns its id. */
	public static int publish(short type, String thing, String event, String... tags) throws Exception {
		File photo = File.createTempFile("post", ".jpg");
		// A blank 40 by 30 image is written as a real JPEG file for the upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		PublishPost p = new PublishPost(type, thing, "about " + thing, null, null, null);
		for (String t : tags)
			p.addTag(t);
		if (event != null)
			p.setEventName(event);
		UserAgent me = UserAgent.getCurrentUser();
		// Posts as the current user, so the caller picks the author by setting up a user first.
		return PostApi.publishState(me.getID(), me.getEmail(), me.getPWD(), p, photo);
	}

	/** The view with that id on the thing page's page of the given index. */
	private static View onPage(Thing2Activity a, int id, int index) {
		// Each page's link button is tagged with its page index, which is how the right page is
		// found among those the pager keeps alive.
		View link = App.find(a.findViewById(R.id.postPager), v -> v.getId() == R.id.thing2_button_link && Integer.valueOf(index).equals(v.getTag()));
		View page = link;
		// Climbs to the page root, the view whose parent is the pager, so the search below stays
		// inside that one page.
		while (!(page.getParent() instanceof android.support.v4.view.ViewPager))
			page = (View) page.getParent();
		return page.findViewById(id);
	}

	private static Thing2Activity open(int postID) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Thing2Activity.class);
		// The thing page is keyed by thing id, so the id is taken from the post's thing.
		i.putExtra(Thing2Activity.ThingID, PostApi.getOnePost(postID, null).getThing().getID().intValue());
		Thing2Activity a = App.open(Thing2Activity.class, i);
		// Waits for the page counter to be filled, the sign that the posts have loaded.
		App.until(() -> ((TextView) a.findViewById(R.id.postIndex)).length() > 0);
		return a;
	}

	@Test
	public void thingPagePagesWantsAndAddsBuyLinkThatOpensInBrowser() throws Exception {
		String thing = "thing" + System.nanoTime();
		App.user("seller");
		publish((short) 1100, thing, null);
		publish((short) 1100, thing, null);
		App.user("shopper");
		Thing2Activity a = open(publish((short) 1200, thing, null));
		assertEquals(thing, ((TextView) a.findViewById(R.id.thingName)).getText().toString());
		// Three posts on the same thing give three pages, and the page opens on the first.
		assertEquals("1 / 3", ((TextView) a.findViewById(R.id.postIndex)).getText().toString());
		a.findViewById(R.id.toRight).performClick();
		assertEquals("2 / 3", ((TextView) a.findViewById(R.id.postIndex)).getText().toString());
		onPage(a, R.id.postPhoto, 1).performClick();
		App.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.postBigPager).getVisibility());
		// The back key closes the big photo view rather than the screen.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		App.settle();
		assertEquals(View.GONE, a.findViewById(R.id.postBigPager).getVisibility());

		// The post id is read from the tag on that page's post view.
		int post = (Integer) onPage(a, R.id.hitOnePost, 1).getTag();
		onPage(a, R.id.thing2_button_want, 1).performClick();
		assertTrue(App.toasted("已添加到\"我想要\""));
		assertTrue(PostApi.getOnePost(post, UserAgent.getCurrentUser().getID()).getIsReWanted());

		onPage(a, R.id.thing2_button_add, 1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View add = pop.getContentView();
		assertTrue(add instanceof AddBuyLinkView);
		add.findViewById(R.id.thing2_add_buy_link).performClick();
		assertEquals("请输入连接！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.thing2_add_buy_link_bg_link)).setText(" http://shop.example/buy/1 ");
		// The spaces around the typed link are expected to be trimmed before it is saved.
		add.findViewById(R.id.thing2_add_buy_link).performClick();
		assertTrue(App.toasted("连接已添加，等待审核中。"));
		assertFalse(pop.isShowing());
		assertEquals("http://shop.example/buy/1", PostApi.getOnePost(post, null).getBuyLinks().get(0).getUrl());

		// Reopened so the pages show the new link count; the same page is reached again with
		// toRight.
		a = open(post);
		a.findViewById(R.id.toRight).performClick();
		TextView links = (TextView) onPage(a, R.id.thing2_button_link, 1);
		assertEquals("1个购买连接", links.getText().toString());
		links.performClick();
		BuyLinkActivity buy = (BuyLinkActivity) App.follow(a);
		ListView list = (ListView) buy.findViewById(R.id.listView);
		list.getChildAt(0).findViewById(R.id.link_hit).performClick();
		WebViewActivity web = (WebViewActivity) App.follow(buy);
		assertEquals("http://shop.example/buy/1", shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void couponLinkInTunnelDataPopsUpCouponViewAndBadIdIsRefused() throws Exception {
		App.user("couponer");
		open(publish((short) 1100, "thing" + System.nanoTime(), null));
		// An ordinary thing opens no popup at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// This thing name has a coupon entry in the test data, so a coupon popup opens.
		open(publish((short) 1100, "优惠券相机", null)); // data.json: thingCoupons
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing() && pop.getContentView() instanceof CouponLinkView);
		App.settle();
		assertEquals("http://www.woula.example/coupons/camera", shadowOf((android.webkit.WebView) pop.getContentView().findViewById(R.id.webView))
				.getLastLoadedUrl());

		// Without a thing id extra, the screen shows an error toast and finishes.
		Thing2Activity bad = App.open(Thing2Activity.class, new Intent());
		assertEquals("物品ID有误，请确认", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}
}
