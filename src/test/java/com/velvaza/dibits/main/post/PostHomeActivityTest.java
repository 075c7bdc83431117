/*
 * Drives the post composer through its entry points and its rules, against the live service and
 * Robolectric shadows. Posts are sent with a camera or gallery photo, a thing name picked in the
 * thing search, tags, a place and an @-mention, then read back from the friends feed. Other tests
 * launch the composer from a zone, a tag page or an event and check the prefilled tag or event
 * label. Refusals are checked too: incomplete posts, an unbound share platform, GPS off and
 * leaving without sending. The helpers at the end carry a finished screen's result back to its
 * opener, stand in for the camera and gallery, and wait for views to appear.
 */
package com.velvaza.dibits.main.post;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.EventOneActivity;
import com.velvaza.dibits.main.NewsFeedActivity;
import com.velvaza.dibits.main.TagOneActivity;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.oauth.WebViewActivity;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostHomeActivityTest {
	@Test
	public void drawerHandlePostsIHaveWithCameraPhoto() throws Exception {
		TinyUser me = App.user("composer");
		NewsFeedActivity.postBugHomeView = null; // the app's process starts anew: the feed's kept views too
		NewsFeedActivity.hobbyView = null;
		MainActivity main = App.open(MainActivity.class, new Intent());
		NewsFeedActivity feed = (NewsFeedActivity) App.tab(main);
		// The camera icon is reached with real touch events through tap rather than performClick.
		tap(feed.findViewById(R.id.camera_icon));
		PostHomeActivity post = (PostHomeActivity) App.follow(feed);
		// The composer opens the camera on start, so a photo is taken before anything else.
		shoot(post);
		String name = "相机" + System.nanoTime() % 100000;
		name(post, name, 0);
		((EditText) post.findViewById(R.id.contentText)).setText("新买的");
		post.findViewById(R.id.postiHave).performClick();
		assertTrue(App.toasted("发送成功！"));
		// The newest post heads the friends feed, so item 0 is the one just sent; type 1100 is
		// what the I-have button sends.
		Post sent = NewsfeedApi.getFriendsPosts(me.getID(), 0, 20).get(0);
		assertEquals(name, sent.getThing().getThingName());
		assertEquals("新买的", sent.getContent());
		assertEquals((short) 1100, (short) sent.getType());
		assertNotNull(sent.getPhotoURL());
		assertTrue(post.isFinishing());
		assertTrue(App.until(() -> App.shown(feed.getWindow().getDecorView()).contains(name)));
	}

	@Test
	public void iWantWithGalleryPhotoTagsPlaceAndAt() throws Exception {
		String n = "" + System.nanoTime() % 100000;
		App.user("友" + n);
		TinyUser me = App.user("想要" + n);
		// An earlier post with thing 旧物 and tag 常用 makes both show up in the thing search and in
		// the tag picker's frequent list.
		PublishPost earlier = new PublishPost((short) 1100, "旧物" + n, "", null, null);
		earlier.addTag("常用" + n);
		PostApi.publishState(me.getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(), earlier, new byte[] { 1 });
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.914);
		here.setLongitude(116.4108);
		// GPS is on with a known fix, which the composer is expected to resolve to "王府井百货".
		gps(true).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		PostHomeActivity post = App.open(PostHomeActivity.class, new Intent());
		CameraHomeActivity camera = (CameraHomeActivity) App.follow(post);
		// This button starts a gallery pick (ACTION_GET_CONTENT) rather than taking a picture.
		camera.findViewById(R.id.takePhotoView).performClick();
		Intent pick = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Gallery.photo = File.createTempFile("gallery", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.photo);
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(App.until(camera::isFinishing));
		returned(post, camera);

		name(post, "旧物" + n, 1);
		post.findViewById(R.id.postAddTagView).performClick();
		Activity tags = App.follow(post);
		find(tags, "常用" + n).performClick();
		tags.findViewById(R.id.tagAddBtn).performClick();
		EditText own = (EditText) tags.findViewById(R.id.toAddTagText);
		// Text is split on spaces: "自选n" becomes a tag, while the over-10-character word is
		// refused with a toast and left in the field with a trailing space.
		own.setText("自选" + n + " 这个标签的名字实在太长了");
		tags.findViewById(R.id.toAddTag).performClick();
		assertEquals("单个标签的最大长度为10个字符", ShadowToast.getTextOfLatestToast());
		assertEquals("这个标签的名字实在太长了 ", own.getText().toString());
		tags.findViewById(R.id.backBtn).performClick();
		returned(post, tags);
		// Tags are listed in the order they were picked.
		assertEquals("常用" + n + " | 自选" + n + " | ", App.shown(post.findViewById(R.id.postTagView)));

		post.findViewById(R.id.localtionView).performClick();
		TextView place = (TextView) post.findViewById(R.id.localtionNameView);
		assertTrue(App.until(() -> place.getVisibility() == View.VISIBLE));
		assertEquals("王府井百货", place.getText().toString());
		place.performClick();
		Activity places = App.follow(post);
		ListView list = (ListView) places.findViewById(R.id.locationList);
		// The second row is chosen so the test checks a pick, not the default place.
		View second = list.getAdapter().getView(1, null, list);
		String chosen = ((TextView) second.findViewById(R.id.locationName)).getText().toString();
		second.findViewById(R.id.hitLocation).performClick();
		returned(post, places);
		assertEquals(chosen, place.getText().toString());

		post.findViewById(R.id.atView).performClick();
		Activity at = App.follow(post);
		at.findViewById(R.id.doingSearch).performClick();
		((EditText) at.findViewById(R.id.userSearchText)).setText("友" + n);
		ListView users = (ListView) at.findViewById(R.id.searchList);
		assertTrue(App.until(() -> users.getAdapter().getCount() > 0));
		users.getAdapter().getView(0, null, users).findViewById(R.id.hitUser).performClick();
		returned(post, at);
		EditText text = (EditText) post.findViewById(R.id.contentText);
		// The mention has already put "@友n " into the content, which the sent post must keep in
		// front of the typed text.
		text.setText(text.getText() + "求同款");

		post.findViewById(R.id.postiWant).performClick();
		assertTrue(App.toasted("发送成功！"));
		Post sent = NewsfeedApi.getFriendsPosts(me.getID(), 0, 20).get(0);
		// 1200 is the type the I-want button sends.
		assertEquals((short) 1200, (short) sent.getType());
		assertEquals("旧物" + n, sent.getThing().getThingName());
		assertEquals("@友" + n + " 求同款", sent.getContent());
		assertEquals(chosen, sent.getLocation());
		assertEquals(2, sent.getTags().size());
		assertNotNull(sent.getPhotoURL());
	}

	@Test
	public void composerRefusesIncompletePostsAndAsksBeforeLeaving() {
		App.user("rules");
		PostHomeActivity post = App.open(PostHomeActivity.class, new Intent());
		// Opening the composer launches the camera at once; taking it off the queue lets later
		// checks see the next started activity.
		shadowOf(post).getNextStartedActivity(); // the camera, left open: no photo yet
		View have = post.findViewById(R.id.postiHave);
		have.performClick();
		// Checks run in order: no name, then name length (more than 1 and fewer than 46
		// characters), then a missing photo.
		assertEquals("请选择物品名称！", ShadowToast.getTextOfLatestToast());
		name(post, "书", 0);
		have.performClick();
		assertEquals("物品名称的长度须大于1且小于46！", ShadowToast.getTextOfLatestToast());
		name(post, "很长的名字很长的名字很长的名字很长的名字很长的名字很长的名字很长的名字很长的名字很长的名字很长的", 0);
		have.performClick();
		assertEquals("物品名称的长度须大于1且小于46！", ShadowToast.getTextOfLatestToast());
		// A two-character name passes, so the next refusal is the missing photo.
		name(post, "台灯", 0);
		have.performClick();
		assertEquals("请选择图片再发送！", ShadowToast.getTextOfLatestToast());

		// No Weibo account is bound, so a bind prompt appears and its positive button opens the
		// OAuth web view.
		post.findViewById(R.id.snsWeibo).performClick();
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你没有绑定该平台，是否去绑定？", shadowOf(bind).getMessage());
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(WebViewActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

		// With GPS off, the place button sends the user to the security settings page.
		gps(false);
		post.findViewById(R.id.localtionView).performClick();
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(post).getNextStartedActivity().getAction());

		// Back asks for confirmation before the draft is thrown away; confirming finishes the
		// composer.
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定放弃本次分享？", shadowOf(leave).getMessage());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertTrue(post.isFinishing());

		PostHomeActivity again = App.open(PostHomeActivity.class, new Intent());
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue("cancelling the first photo gives up the post", again.isFinishing());
	}

	@Test
	public void returningFromSettingsWithoutGpsDoesNotReopenThem() {
		App.user("nogps");
		PostHomeActivity post = App.open(PostHomeActivity.class, new Intent());
		shadowOf(post).getNextStartedActivity(); // the camera, left open
		gps(false);
		post.findViewById(R.id.localtionView).performClick();
		Intent settings = shadowOf(post).getNextStartedActivity();
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
		// Coming back from settings with GPS still off must neither reopen settings nor close the
		// composer.
		shadowOf(post).receiveResult(settings, Activity.RESULT_CANCELED, null);
		App.settle();
		assertNull("the settings page is not opened again", shadowOf(post).getNextStartedActivity());
		assertFalse(post.isFinishing());
	}

	@Test
	public void zoneCameraPrefillsZoneTag() {
		App.user("zoner");
		MainActivity main = App.open(MainActivity.class, new Intent());
		App.tab(main);
		main.findViewById(R.id.tab_tag).performClick();
		Activity zones = App.tab(main);
		// The zone cover is waited for because the tab fills in after it opens; this zone's camera
		// is expected to prefill the 数码 tag and lock tag editing.
		find(zones, R.id.zoneCover1).performClick();
		App.settle();
		zones.findViewById(R.id.cameraBtn).performClick();
		PostHomeActivity post = (PostHomeActivity) App.follow(zones);
		assertEquals(PostHomeActivity.POST_TYPE_FROM_TAG_ONE, post.getIntent().getIntExtra(PostHomeActivity.PostType, -1));
		assertTrue(App.shown(post.findViewById(R.id.postTagView)).contains("数码"));
		assertFalse(post.findViewById(R.id.postAddTagView).isEnabled());
	}

	@Test
	public void tagPageAddThingPrefillsTag() throws Exception {
		App.user("tagger");
		// The first tag the search returns for 手机 stands for a real tag page.
		Tag tag = SearchApi.searchTag("手机").get(0);
		Intent intent = new Intent().putExtra(TagOneActivity.TagID, (int) tag.getTagID()).putExtra(TagOneActivity.TagName, tag.getTagName());
		TagOneActivity page = App.open(TagOneActivity.class, intent);
		find(page, R.id.addNewThingView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		PostHomeActivity post = (PostHomeActivity) App.follow(page);
		assertTrue(App.shown(post.findViewById(R.id.postTagView)).contains("手机"));
		assertFalse(post.findViewById(R.id.postAddTagView).isEnabled());
	}

	@Test
	public void joiningAnEventPrefillsItsLabelAndPostsIntoIt() throws Exception {
		TinyUser me = App.user("joiner");
		MainActivity main = App.open(MainActivity.class, new Intent());
		App.tab(main);
		main.findViewById(R.id.tab_activity).performClick();
		Activity events = App.tab(main);
		// The first event cover opens an event whose name drives the prefilled label and the later
		// checks.
		find(events, R.id.eventCover0).performClick();
		App.settle();
		String name = ((TextView) events.findViewById(R.id.eventName)).getText().toString();
		events.findViewById(R.id.joinBtn).performClick();
		PostHomeActivity post = (PostHomeActivity) App.follow(events);
		assertEquals(PostHomeActivity.POST_TYPE_FROM_EVENT, post.getIntent().getIntExtra(PostHomeActivity.PostType, -1));
		assertEquals("参加活动：#" + name + "#", ((TextView) post.findViewById(R.id.postEventView)).getText().toString());
		shoot(post);
		String thing = "活动" + System.nanoTime() % 100000;
		name(post, thing, 0);
		post.findViewById(R.id.postiHave).performClick();
		assertTrue(App.toasted("发送成功！"));
		TinyEvent joined = NewsfeedApi.getFriendsPosts(me.getID(), 0, 20).get(0).getEvent();
		assertEquals(name, joined.getEventName());
		// After the post is sent, the event screen should reload and show the new thing.
		assertTrue("the event's posts are refreshed", App.until(() -> App.shown(events.getWindow().getDecorView()).contains(thing)));

		// Launching the event's own page directly checks that its join button gives the other post
		// type but the same label.
		Intent event = new Intent().putExtra(EventOneActivity.EVENT_ID, (int) joined.getID()).putExtra(EventOneActivity.EVENT_NAME, name);
		EventOneActivity one = App.open(EventOneActivity.class, event);
		one.findViewById(R.id.joinBtn).performClick();
		post = (PostHomeActivity) App.follow(one);
		assertEquals(PostHomeActivity.POST_TYPE_FROM_EVENT_ONE, post.getIntent().getIntExtra(PostHomeActivity.PostType, -1));
		assertEquals("参加活动：#" + name + "#", ((TextView) post.findViewById(R.id.postEventView)).getText().toString());
	}

	/** Names the thing through PostThingActivity: types the name and picks a row of the results. */
	static void name(PostHomeActivity post, String name, int row) {
		// The thing search screen returns its pick as an activity result, which returned() hands
		// back.
		post.findViewById(R.id.thingView).performClick();
		Activity things = App.follow(post);
		((EditText) things.findViewById(R.id.thingSearchText)).setText(name);
		ListView list = (ListView) things.findViewById(R.id.thingList);
		// Results load asynchronously, so this waits until the requested row exists before
		// inflating it.
		assertTrue(App.until(() -> list.getAdapter().getCount() > row));
		list.getAdapter().getView(row, null, list).findViewById(R.id.hitThing).performClick();
		returned(post, things);
		// The chosen row must carry exactly the given name.
		assertEquals(name, ((TextView) post.findViewById(R.id.thingView)).getText().toString());
	}

	/** Hands the result of a finished screen back to the one that started it, as Android does. */
	static void returned(Activity to, Activity from) {
		// Only a finished screen has a result to hand back.
		assertTrue(from.isFinishing());
		// The finished screen's own intent serves as the request key, matching the intent its
		// opener started it with.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Settling lets the opener act on the result before the caller checks it.
		App.settle();
	}

	static ShadowLocationManager gps(boolean on) {
		// Toggles GPS on the shadowed location manager and returns the shadow so callers can also
		// set a last known fix.
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	static View find(Activity a, String text) {
		// Waits until a view with this text appears, then looks it up again to return it.
		assertTrue(App.until(() -> App.text(a.getWindow().getDecorView(), text) != null));
		return App.text(a.getWindow().getDecorView(), text);
	}

	/** The device's gallery: answers the picked image's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query reads it on every call.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers one row holding the photo path, whatever the URI, so the
			// projection is expected to ask for one column.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static View find(Activity a, int id) {
		// Waits for the view to be inflated, since several screens fill in asynchronously.
		assertTrue(App.until(() -> a.findViewById(id) != null));
		return a.findViewById(id);
	}

	static void tap(android.view.View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (1,1) form a tap; settling afterwards lets its handler
		// run.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		App.settle();
	}

	/** Takes a photo with the camera the composer opened and hands the result back to it. */
	static void shoot(PostHomeActivity post) {
		CameraHomeActivity camera = (CameraHomeActivity) App.follow(post);
		// The take-picture button finishes the camera with its result asynchronously, hence the
		// wait.
		camera.findViewById(R.id.takePictureView).performClick();
		assertTrue(App.until(camera::isFinishing));
		ShadowActivity s = shadowOf(camera);
		// The camera's own intent serves as the request key, as in returned(), but without
		// settling afterwards.
		shadowOf(post).receiveResult(camera.getIntent(), s.getResultCode(), s.getResultIntent());
	}
}
