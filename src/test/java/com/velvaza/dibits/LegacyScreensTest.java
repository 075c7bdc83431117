/*
 * Robolectric tests that drive older screens against the test server that App runs. Each test
 * signs in a new user with App.user, sometimes going on as a visitor, then creates posts,
 * friendships or events through the client APIs. It opens a screen with the extras that screen
 * reads, clicks its views, and waits with App.until until the shown text or the server's state
 * reflects the action. When a screen starts another one, App.follow opens it, and where a screen
 * expects a result, receiveResult hands it back the way Android would.
 */
package com.velvaza.dibits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.*;
import com.velvaza.dibits.main.Checkin.CheckInEventActivity;
import com.velvaza.dibits.main.Checkin.InputThingNameActivity;
import com.velvaza.dibits.main.User.UserActivity;
import com.velvaza.dibits.main.User.UserAllLikeActivity;
import com.velvaza.dibits.view.ElasticListView;
import com.velvaza.dibits2.client.api.EventApi;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

/** The screens that nothing on the way from LoadingActivity starts, opened with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
	/**
	 * An 8×8 JPEG written to a temp file, for the calls that upload a photo.
	 */
	private static File jpeg() throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		javax.imageio.ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The signed-in user publishes an "I have" post of the thing; returns its id. */
	private static int post(String thing) throws Exception {
		// Uses the current user's stored email and password, so App.user must have run first; the
		// 数码 tag is what the tag screens look for later.
		UserAgent u = UserAgent.getCurrentUser();
		PublishPost p = new PublishPost(Post.Type.HAVE, thing, "说说" + thing, null, null);
		p.addTag(new Tag("数码"));
		return PostApi.publishState(u.getID(), u.getEmail(), u.getPWD(), p, jpeg());
	}

	/** Opens a screen written as a tab of the old main screen: its parent is the tab host. */
	private static <T extends Activity> T tab(Class<T> screen, Intent intent) {
		// Starting the server also installs App's AsyncTask executor before the screen creates any
		// task.
		App.server();
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		// The parent is set before setup, so the screen's onCreate already sees the tab host it
		// was written for.
		shadowOf(c.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		T a = c.setup().get();
		App.settle();
		return a;
	}

	/**
	 * Explicit intent for the screen, built on the test application.
	 */
	private static Intent to(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static String shown(Activity a) {
		return App.shown(a.getWindow().getDecorView());
	}

	@Test
	public void oldHomeAndTagScreens() throws Exception {
		// The post is made while signed in; the test then goes on as a visitor, because
		// UnLoginHomeActivity is the signed-out home.
		App.user("tagger");
		String thing = "旧书架" + System.nanoTime();
		post(thing);
		App.visitor();
		UnLoginHomeActivity home = App.open(UnLoginHomeActivity.class, to(UnLoginHomeActivity.class));
		assertTrue(shown(home).contains("数码"));
		// Searching with an empty box is refused with a toast.
		home.findViewById(R.id.do_search).performClick();
		assertEquals(home.getString(R.string.rmd_input_queryed_thname), ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.search_box)).setText(thing);
		home.findViewById(R.id.do_search).performClick();
		assertTrue(App.until(() -> shown(home).contains(thing)));
		// The hot tab loads its posts in the background, so their text appears only after
		// App.until lets that work finish.
		home.findViewById(R.id.btn_hot).performClick();
		assertTrue(App.until(() -> shown(home).contains("说说" + thing)));

		home.findViewById(R.id.btn_label).performClick();
		// Clicking the shown 数码 tag records a start of TagDetailActivity, which App.follow then
		// opens from that intent.
		App.text(home.getWindow().getDecorView(), "数码").performClick();
		App.settle();
		Activity detail = App.follow(home);
		assertTrue(detail instanceof TagDetailActivity);
		assertTrue(App.until(() -> shown(detail).contains(thing)));

		// LabelActivity and TagHomeActivity are checked for tags other than the posted one;
		// TagHomeActivity is opened as a tab child through the local tab helper.
		assertTrue(App.until(() -> shown(App.open(LabelActivity.class, to(LabelActivity.class))).contains("美食")));
		assertTrue(shown(tab(TagHomeActivity.class, to(TagHomeActivity.class))).contains("穿搭"));
		HomeActivity old = App.open(HomeActivity.class, to(HomeActivity.class));
		// The old home screen's current tab content is a ListView.
		assertTrue(old.getTabHost().getCurrentView() instanceof ListView);
	}

	/**
	 * Clicking the search box and then going back before the search has settled, then going back
	 * again, must leave the screen showing its tag list with 美食.
	 */
	@Test
	public void labelSearchLeftBeforeItOpens() throws Exception {
		App.user("labeller");
		LabelActivity label = App.open(LabelActivity.class, to(LabelActivity.class));
		label.findViewById(R.id.search_box).performClick();
		label.findViewById(R.id.back_btn).performClick();
		App.settle();
		label.findViewById(R.id.back_btn).performClick();
		assertTrue(App.until(() -> shown(label).contains("美食")));
	}

	@Test
	public void oldHomeHotListRefreshesOnPull() throws Exception {
		// The name is unique because the server lives for the whole JVM, across tests.
		TinyUser me = App.user("puller" + System.nanoTime());
		// The email is kept so the test can publish as this user after becoming a visitor; secret1
		// is the password App.user registers with.
		String email = UserAgent.getCurrentUser().getEmail();
		App.visitor();
		UnLoginHomeActivity home = App.open(UnLoginHomeActivity.class, to(UnLoginHomeActivity.class));
		home.findViewById(R.id.btn_hot).performClick();
		View elastic = App.find(home.getWindow().getDecorView(), v -> v instanceof ElasticListView);
		// Waits for the first load, so the pull below is a refresh of a shown list, not the first
		// fetch.
		assertTrue(App.until(() -> ((ElasticListView) elastic).getListView().getChildCount() > 0));
		String thing = "新台灯" + System.nanoTime();
		// Published after the list is on screen, so only a refresh can bring it in.
		PostApi.publishState(me.getID(), email, "secret1", new PublishPost(Post.Type.HAVE, thing, "说说" + thing, null, null), jpeg());
		// Down at y 10, moves to 300 and 500, then up at 500 within 150 ms: a pull of 490 px that
		// makes the ElasticListView reload.
		elastic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		elastic.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		elastic.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, 500, 0));
		elastic.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 10, 500, 0));
		assertTrue(App.until(() -> shown(home).contains("说说" + thing)));
	}

	@Test
	public void oldPostPage() throws Exception {
		TinyUser me = App.user("poster");
		String thing = "旧台灯" + System.nanoTime();
		int id = post(thing);
		// OnePostActivity reads the post's id and its type from the extras.
		OnePostActivity page = App.open(OnePostActivity.class, to(OnePostActivity.class).putExtra("id", id).putExtra("type", Post.Type.HAVE));
		assertTrue(App.until(() -> shown(page).contains("说说" + thing)));
		((EditText) page.findViewById(R.id.edit_box)).setText("真好看");
		page.findViewById(R.id.btn_send).performClick();
		// The reply is checked on the server: the post's first reply must be the text that was
		// sent.
		assertTrue(App.until(() -> {
			try {
				return PostApi.ReplyApi.getPostReplys(id).get(0).getContent().equals("真好看");
			} catch (Exception e) {
				return false;
			}
		}));
		// The older OnePost page must show both the post and the new reply.
		OnePost old = App.open(OnePost.class, to(OnePost.class).putExtra(OnePost.POST_ID, id));
		assertTrue(App.until(() -> shown(old).contains("说说" + thing) && shown(old).contains("真好看")));
		Post p = PostApi.getOnePost(id, me.getID());
		// SeeBigPicActivity takes its content and photo URL from the extras, so the post is
		// fetched from the server first.
		SeeBigPicActivity big = App.open(SeeBigPicActivity.class, to(SeeBigPicActivity.class).putExtra("content", p.getContent())
				.putExtra("picUrl", p.getPhotoURL()).putExtra("postId", id).putExtra("coolCount", 0));
		assertTrue(shown(big).contains("说说" + thing));
		// HotPostActivity only has to open without finishing itself.
		assertFalse(App.open(HotPostActivity.class, to(HotPostActivity.class)).isFinishing());
	}

	@Test
	public void oldPostPageReplyFails() throws Exception {
		App.user("replier" + System.nanoTime());
		int id = post("旧闹钟" + System.nanoTime());
		OnePostActivity page = App.open(OnePostActivity.class, to(OnePostActivity.class).putExtra("id", id).putExtra("type", Post.Type.HAVE));
		UserAgent u = UserAgent.getCurrentUser();
		// The post is deleted after the page has loaded, so the reply sent below fails on the
		// server.
		PostApi.deletePost(id, u.getEmail(), u.getPWD());
		EditText edit = (EditText) page.findViewById(R.id.edit_box);
		edit.setText("真好看");
		page.findViewById(R.id.btn_send).performClick();
		assertTrue(App.toasted("发送失败"));
		// After the failure the typed text stays in the box.
		assertEquals("真好看", edit.getText().toString());
	}

	/** The device's media store: the camera writes its photo to this file. */
	public static class Media extends ContentProvider {
		/**
		 * Set before the provider is registered; every query answers with this file's path.
		 */
		static File photo;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Any insert reports a row with id 1 under the given URI.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		/**
		 * Whatever the arguments, the cursor has one row, whose DATA column holds the photo's
		 * path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void oldComposer() throws Exception {
		TinyUser friend = App.user("at" + System.nanoTime());
		TinyUser me = App.user("writer");
		UserAgent u = UserAgent.getCurrentUser();
		// The relation between the two users is created with me's credentials so that friend can
		// be picked from the composer's @ list.
		UserRelationApi.addFriend(friend.getID(), me.getID(), u.getEmail(), u.getPWD());
		Media.photo = jpeg();
		// Registered under the media authority, so MediaStore URIs resolve to Media.
		Robolectric.setupContentProvider(Media.class, "media");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// GPS is enabled and given a fixed location, so the place picker has a position.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9055);
		here.setLongitude(116.3976);
		shadowOf(lm).simulateLocation(here);

		PostCreateActivity create = App.open(PostCreateActivity.class, to(PostCreateActivity.class));
		// The composer asks for the camera as soon as it opens.
		Intent camera = shadowOf(create).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// RESULT_OK with an empty intent; the photo is in the Media provider.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
		App.settle();
		create.findViewById(R.id.postCreateHave).performClick();
		// Publishing before a thing name is set is refused with a toast.
		assertEquals(create.getString(R.string.please_give_name), ShadowToast.getTextOfLatestToast());

		String thing = "旧钢笔" + System.nanoTime();
		create.findViewById(R.id.postName).performClick();
		// Peeked, not taken, so App.follow can still consume it and it can later be handed to
		// receiveResult as the request that the result answers.
		Intent asked = shadowOf(create).peekNextStartedActivity();
		Activity name = App.follow(create);
		((EditText) name.findViewById(R.id.thingSearchText)).setText(thing);
		name.findViewById(R.id.searchBtn).performClick();
		name.findViewById(R.id.input_thingname_default).performClick();
		// The name screen's result code and intent are delivered to the composer as Android would
		// deliver them when that screen finishes.
		shadowOf(create).receiveResult(asked, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

		create.findViewById(R.id.postCreateLocationIcon).performClick();
		asked = shadowOf(create).peekNextStartedActivity();
		Activity where = App.follow(create);
		ListView places = (ListView) where.findViewById(R.id.locationList);
		// Waits for the places to load before picking the first one.
		assertTrue(App.until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0));
		shadowOf(places).performItemClick(0);
		shadowOf(create).receiveResult(asked, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());

		create.findViewById(R.id.postCreateAt).performClick();
		asked = shadowOf(create).peekNextStartedActivity();
		Activity at = App.follow(create);
		ListView people = (ListView) at.findViewById(R.id.atPersonList);
		assertTrue(App.until(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0));
		shadowOf(people).performItemClick(0);
		shadowOf(create).receiveResult(asked, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		String text = ((TextView) create.findViewById(R.id.postCreateContent)).getText().toString();
		// The chosen friend's name must now be in the post's text.
		assertTrue(text, text.contains(friend.getUserName()));

		create.findViewById(R.id.postCreateHave).performClick();
		assertTrue(App.toasted(create.getString(R.string.publish_post_success)));
		// The newest HAVE post of the user is expected first in the list.
		Post p = UserPostsApi.getUserPost(me.getID(), Post.Type.HAVE).get(0);
		assertEquals(thing, p.getThing().getThingName());
		assertTrue(p.getContent().contains(friend.getUserName()));
	}

	@Test
	public void checkInThingNameSuggestsKnownThings() throws Exception {
		App.user("suggester");
		String thing = "旧收音机" + System.nanoTime();
		post(thing);
		Activity name = App.open(InputThingNameActivity.class, to(InputThingNameActivity.class));
		((EditText) name.findViewById(R.id.input_thingname_edittext)).setText(thing);
		ListView list = (ListView) name.findViewById(R.id.input_thingname_list);
		// Suggestions load as the text changes; the posted thing must appear among the rows.
		assertTrue(App.until(() -> list.getAdapter() != null && App.rows(list).contains(thing)));
	}

	@Test
	public void oldComposerClosesWhenTheCameraIsCancelled() {
		App.user("canceller");
		// isOpenCamera is static and would keep its value between tests, so it is reset before the
		// screen opens and again after, as a fresh process would have it when the camera result
		// arrives.
		ReflectionHelpers.setStaticField(PostCreateActivity.class, "isOpenCamera", false);
		PostCreateActivity create = App.open(PostCreateActivity.class, to(PostCreateActivity.class));
		ReflectionHelpers.setStaticField(PostCreateActivity.class, "isOpenCamera", false); // as a new process has it
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled camera closes the composer and leaves its main layout empty.
		assertTrue(create.isFinishing());
		assertEquals("no post is composed without a photo", 0, ((android.view.ViewGroup) create.findViewById(R.id.post_create_main)).getChildCount());
	}

	@Test
	public void oldProfile() throws Exception {
		TinyUser star = App.user("star" + System.nanoTime());
		String thing = "旧相册" + System.nanoTime();
		post(thing);
		// Signing in as a second user, so star's profile is viewed by someone else.
		TinyUser me = App.user("fan");
		UserActivity user = App.open(UserActivity.class, to(UserActivity.class).putExtra("userId", star.getID()));
		assertTrue(App.until(() -> shown(user).contains(star.getUserName()) && shown(user).contains("说说" + thing)));
		user.findViewById(R.id.userprofile_head_follow_button).performClick();
		assertTrue(App.until(() -> {
			try {
				// Following star must show up on the server as exactly one friend of me.
				return UserRelationApi.getUserFriends(me.getID(), me.getID(), 0, 10).size() == 1;
			} catch (Exception e) {
				return false;
			}
		}));
		// MeActivity must show the signed-in user's name.
		assertTrue(App.until(() -> shown(App.open(MeActivity.class, to(MeActivity.class))).contains("fan")));
		UserAllLikeActivity likes = tab(UserAllLikeActivity.class, to(UserAllLikeActivity.class).putExtra(UserAllLikeActivity.UserID, star.getID())
				.putExtra(UserAllLikeActivity.UserName, star.getUserName()));
		assertTrue(shown(likes).contains(star.getUserName()));
	}

	@Test
	public void oldThingPage() throws Exception {
		App.user("owner");
		String thing = "旧手表" + System.nanoTime();
		int id = post(thing);
		TinyUser me = App.user("wanter");
		// The thing's id comes from the post, fetched as the second user.
		int thingId = PostApi.getOnePost(id, me.getID()).getThing().getID();
		ThingActivity page = tab(ThingActivity.class, to(ThingActivity.class).putExtra(ThingActivity.ThingID, thingId));
		assertTrue(App.until(() -> shown(page).contains(thing) && shown(page).contains("说说" + thing)));
		page.findViewById(R.id.postiWant).performClick();
		App.settle();
		// Choosing postiWant and then toHaveWant must leave exactly one FORWARD_WANT post of this
		// user on the server.
		page.findViewById(R.id.toHaveWant).performClick();
		assertTrue(App.until(() -> {
			try {
				return UserPostsApi.getUserPost(me.getID(), Post.Type.FORWARD_WANT).size() == 1;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	public void badgesAndFindFriends() throws Exception {
		TinyUser me = App.user("badger");
		BadgeSecondaryActivity badges = App.open(BadgeSecondaryActivity.class, to(BadgeSecondaryActivity.class).putExtra("userId", me.getID()));
		// The new-badge grid has eight cells.
		assertEquals(8, ((android.widget.GridView) badges.findViewById(R.id.badge_secondary_newbadge)).getAdapter().getCount());
		assertTrue(shown(App.open(BadgeThirdActivity.class, to(BadgeThirdActivity.class).putExtra("badgeId", 3))).contains("3"));
		FindFriendsActivity find = App.open(FindFriendsActivity.class, to(FindFriendsActivity.class));
		find.findViewById(R.id.enter_app).performClick();
		// Entering the app from FindFriendsActivity starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oldEventCheckIn() throws Exception {
		TinyUser me = App.user("joiner");
		String event = "旧活动" + System.nanoTime();
		// The event is created on the server for this user; its id and name are the extras the
		// detail screen reads.
		int eventId = EventApi.createEvent(event, me.getID());
		EventActivity events = App.open(EventActivity.class, to(EventActivity.class));
		// The event list must show this entry, which is not the new event, once it has loaded.
		assertTrue(App.until(() -> shown(events).contains("员工最爱 | 我的第一台相机")));
		EventDetailActivity detail = App.open(EventDetailActivity.class, to(EventDetailActivity.class).putExtra("eventId", eventId).putExtra("eventName", event));
		assertTrue(shown(detail).contains(event));
		detail.findViewById(R.id.eventdetail_tab_joinevent).performClick();
		Activity camera = App.follow(detail);
		assertTrue(camera instanceof CameraSimpleActivity);
		camera.findViewById(R.id.btn_localpic).performClick();
		Intent pick = shadowOf(camera).getNextStartedActivity();
		// The local-photo pick is answered with the JPEG's file URI, and the camera screen then
		// starts CheckInEventActivity.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		Activity checkIn = App.follow(camera);
		assertTrue(checkIn instanceof CheckInEventActivity);
		String thing = "旧相机" + System.nanoTime();
		checkIn.findViewById(R.id.checkin_thing_name).performClick();
		Intent asked = shadowOf(checkIn).peekNextStartedActivity();
		Activity name = App.follow(checkIn);
		((EditText) name.findViewById(R.id.input_thingname_edittext)).setText(thing);
		name.findViewById(R.id.input_title).performClick();
		// The typed name is confirmed with input_title and handed back to the check-in screen.
		shadowOf(checkIn).receiveResult(asked, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		checkIn.findViewById(R.id.checkin_i_have).performClick();
		// Checking in closes the screen; the user's newest HAVE post must then name the thing.
		assertTrue(App.until(checkIn::isFinishing));
		assertEquals(thing, UserPostsApi.getUserPost(me.getID(), Post.Type.HAVE).get(0).getThing().getThingName());
	}
}
