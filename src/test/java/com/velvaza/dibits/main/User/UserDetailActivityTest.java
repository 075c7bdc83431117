/*
 * Exercises the screens reached from a profile. Ta fills in an introduction and city and posts two
 * have things with real JPEG photos; then another user opens ta's profile. Tapping the name opens
 * the detail page, whose message button launches a chat with ta's ID. The have count opens a photo
 * wall whose first row shows two of three cells. A strip photo opens a big-photo viewer that saves
 * into the public Pictures folder once storage is mounted. A last test checks that a visitor's
 * message tap goes to the entry screen.
 */
package com.velvaza.dibits.main.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Environment;
import android.widget.TextView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.main.MessageOneActivity;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.UserPhotoWallActivity;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.entity.user.UserDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
	/**
	 * Encodes a blank 64×48 RGB image as JPEG so the post carries a decodable photo, which the
	 * wall and big-photo viewer work from.
	 */
	static void post(short type, String thing) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		UserAgent u = UserAgent.getCurrentUser();
		PostApi.publishState(u.getID(), u.getEmail(), u.getPWD(), new PublishPost(type, thing, "好东西", null, null), jpeg.toByteArray());
	}

	@Test
	public void detailsWallsAndBigPhoto() throws Exception {
		String tag = "" + System.nanoTime() % 100000;
		TinyUser ta = App.user("ta" + tag);
		UserDetail bio = new UserDetail();
		bio.setIntrotuction("爱拍照");
		bio.setCity("杭州");
		// Saves ta's introduction and city through the service, authenticating with the current
		// user's email and the account password.
		UserAPI.modifyUserDetailInfo(UserAgent.getCurrentUser().getEmail(), "secret1", ta.getID(), bio, null);
		post(Post.Type.HAVE, "相机");
		post(Post.Type.HAVE, "耳机");
		// Switching to a second user makes the profile a stranger's, with message and follow
		// available.
		App.user("me" + tag);
		IActivity profile = App.open(IActivity.class, new Intent().putExtra(IActivity.UserID, ta.getID()));
		// details, and a message to the user
		profile.findViewById(R.id.userprofile_head_username).performClick();
		Activity detail = App.follow(profile);
		assertTrue(detail instanceof UserDetailActivity);
		assertTrue(App.shown(detail.getWindow().getDecorView()).contains("ta" + tag + " | 爱拍照 | 杭州 | "));
		detail.findViewById(R.id.message).performClick();
		Intent message = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageOneActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(ta.getID().intValue(), message.getIntExtra("userID", 0));
		// the have wall: two photos in the first row, each opens its post
		profile.findViewById(R.id.i_home_morehave_count).performClick();
		UserPhotoWallActivity wall = (UserPhotoWallActivity) App.follow(profile);
		assertEquals("ta" + tag + " 的拥有", ((TextView) wall.findViewById(R.id.userName)).getText().toString());
		// The view with ID 1 lies in the wall's first row; with two photos the second cell is
		// visible and the third invisible.
		ViewGroup row = (ViewGroup) App.find(wall.hotPostView, v -> v.getId() == 1).getParent();
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
		((ViewGroup) row.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(OnePostHomeActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		// a have photo of the profile's strip, big, and saved
		App.find(profile.findViewById(R.id.feedView), v -> v.getId() == -1234).performClick();
		Activity big = App.follow(profile);
		assertTrue(App.shown(big.getWindow().getDecorView()).startsWith("返回 | 1 / 2 | 保存 | ta" + tag + ": 好东西 | "));
		big.findViewById(R.id.savePhoto).performClick();
		// Item 0 of the save dialog saves; storage has not been set to mounted yet, so the save is
		// refused with a toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(App.toasted("当前SDCard不可用"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		big.findViewById(R.id.savePhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(App.toasted("保存图片成功"));
		// A successful save leaves exactly one file in Pictures/我有啦.
		assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "我有啦").list().length);
	}

	@Test
	public void visitorMessageGuard() {
		TinyUser ta = App.user("vta" + System.nanoTime() % 100000);
		App.visitor();
		// The detail page is opened directly, with edit set to false, to reach the message button
		// as a visitor.
		UserDetailActivity detail = App.open(UserDetailActivity.class, new Intent().putExtra("userID", ta.getID()).putExtra("edit", false));
		detail.findViewById(R.id.message).performClick();
		assertEquals(WoulaEnterActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

}
