/*
 * Drives the sign-in screen against accounts registered through UserAPI. It covers automatic
 * sign-in from saved preferences, normal and offline sign-in, input errors, registration with an
 * avatar, password recovery, and a visitor who must sign in before following someone. The tests
 * share state through GlobalVariable's preferences (keys email, pwd and id), UserAgent's current
 * user and the toasts Robolectric records. Each test first resets to a visitor via account or
 * App.visitor before opening an activity.
 */
package com.velvaza.dibits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TabHost;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.CameraHomeActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WoulaEnterActivityTest {
	/** A fresh account on the server, no one signed in; returns its email. */
	private static String account(String name) throws Exception {
		App.visitor();
		// The nanoTime suffix makes each address unique, so repeated runs never reuse an already
		// registered email.
		String email = name + System.nanoTime() + "@woula.example";
		// Registers directly through the API rather than the UI, with an empty temp file as the
		// avatar.
		UserAPI.registerUser(email, "secret1", name, File.createTempFile("avatar", ".jpg"), (byte) 1, "", "", "", null);
		return email;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void signIn(WoulaEnterActivity enter, String email, String pwd) {
		// Clearing recorded toasts lets callers read only the toast from this attempt, or null if
		// it showed none.
		ShadowToast.reset();
		type(enter, R.id.signin_email, email);
		type(enter, R.id.signin_password, pwd);
		enter.findViewById(R.id.signin_signin_button).performClick();
	}

	@Test
	public void savedAccountSignsInAtStart() throws Exception {
		String email = account("saved");
		TinyUser saved = UserAPI.login(email, "secret1");
		// Stores credentials under the same keys the sign-in flow writes (see the id check in
		// signInOpensTheAppSignedIn), so LoadingActivity finds a saved account at start.
		GlobalVariable.getSharedPreferences().edit().putString("email", email).putString("pwd", "secret1").putInt("id", saved.getID()).commit();
		App.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		UserAgent me = UserAgent.getCurrentUser();
		assertTrue(me.isLoggedIn());
		// intValue picks the long overload of assertEquals, since me.getID() is a primitive int.
		assertEquals(saved.getID().intValue(), me.getID());
		// The user name is checked through App.until rather than read once.
		assertTrue(App.until(() -> "saved".equals(me.getUserInfo().getUserName())));
	}

	@Test
	public void signInOpensTheAppSignedIn() throws Exception {
		String email = account("signin");
		WoulaEnterActivity enter = App.open(WoulaEnterActivity.class, new Intent());
		signIn(enter, email, "secret1");
		assertTrue(App.until(enter::isFinishing));
		// App.follow hands back the activity that the finishing sign-in screen started.
		MainActivity main = (MainActivity) App.follow(enter);
		assertEquals(MainActivity.TABHOST_NEWS_FEED, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// After sign-in, the preference id must equal the server id. It defaults to 0 when absent,
		// so a missing write fails.
		assertEquals(UserAPI.login(email, "secret1").getID().intValue(), GlobalVariable.getSharedPreferences().getInt("id", 0));
	}

	@Test
	public void signInAfterAnOfflineStartClosesTheScreen() throws Exception {
		String email = account("offline");
		GlobalVariable.getSharedPreferences().edit().putString("email", email).putString("pwd", "secret1")
				.putInt("id", UserAPI.login(email, "secret1").getID()).commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Network is removed only while LoadingActivity starts, then restored on the next line, so
		// the later sign-in itself can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		App.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(cm).setActiveNetworkInfo(online);
		WoulaEnterActivity enter = App.open(WoulaEnterActivity.class, new Intent());
		signIn(enter, email, "secret1");
		assertTrue(App.until(enter::isFinishing));
		// The sign-in after an offline start must finish the screen without showing any toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInRefusesBadInputAndReportsErrors() throws Exception {
		String email = account("refused");
		WoulaEnterActivity enter = App.open(WoulaEnterActivity.class, new Intent());
		// Wrong password and malformed email share this one resource string.
		String wrong = enter.getString(R.string.exp_illegal_input_pwdoremail);
		signIn(enter, email, "wrong12");
		// The wrong-password case is checked through App.toasted. The next three cases read the
		// latest toast right after the click.
		assertTrue(App.toasted(wrong));
		signIn(enter, "not-an-email", "secret1");
		assertEquals(wrong, ShadowToast.getTextOfLatestToast());
		signIn(enter, email, "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// With no active network, even correct credentials are refused with the offline message.
		shadowOf((ConnectivityManager) enter.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		signIn(enter, email, "secret1");
		assertEquals("网络不可用，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		App.settle();
		// After settling, the current user is still signed out and no screen was started.
		assertFalse(UserAgent.getCurrentUser().isLoggedIn());
		assertNull(shadowOf(enter).getNextStartedActivity());
	}

	@Test
	public void registerWithAvatar() throws Exception {
		App.visitor();
		WoulaEnterActivity enter = App.open(WoulaEnterActivity.class, new Intent());
		// Switches to the registration form, whose fields are filled next.
		enter.findViewById(R.id.signin_toregister).performClick();
		String email = "new" + System.nanoTime() + "@woula.example";
		type(enter, R.id.register_email, email);
		type(enter, R.id.register_password, "secret1");
		type(enter, R.id.complete_info_username, "newbie");
		enter.findViewById(R.id.complete_gender_female).performClick();
		enter.findViewById(R.id.complete_info_finish).performClick();
		// Finishing without an avatar is rejected first.
		assertEquals("请选取个人头像！", ShadowToast.getTextOfLatestToast());
		enter.findViewById(R.id.complete_info_user_icon).performClick();
		// Tapping the avatar starts CameraHomeActivity for a result.
		Intent camera = shadowOf(enter).getNextStartedActivityForResult().intent;
		assertEquals(CameraHomeActivity.class.getName(), camera.getComponent().getClassName());
		File photo = File.createTempFile("avatar", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 40×40 JPEG, so the avatar file holds image data, unlike the empty file
			// used by account.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Feeds the camera result back with the same file as both the big and small photo path.
		shadowOf(enter).receiveResult(camera, Activity.RESULT_OK, new Intent()
				.putExtra(CameraHomeActivity.POST_PHOTO_BIG_URL, photo.getPath()).putExtra(CameraHomeActivity.POST_PHOTO_SMALL_URL, photo.getPath()));
		enter.findViewById(R.id.complete_info_finish).performClick();
		assertTrue(App.toasted("恭喜你注册成功，欢迎使用我有啦，多提宝贵意见，谢谢！"));
		assertTrue(App.follow(enter) instanceof MainActivity);
		int id = UserAgent.getCurrentUser().getID();
		assertEquals(UserAPI.login(email, "secret1").getID().intValue(), id);
		// Choosing female is expected to be stored on the server as gender byte 0.
		assertEquals(Byte.valueOf((byte) 0), UserAPI.getUserDetailInfo(id).getGender());
		assertNotNull(UserAPI.getUserHomeHead(id).getPhotoURL());
	}

	@Test
	public void forgottenPassword() throws Exception {
		String email = account("forgot");
		WoulaEnterActivity enter = App.open(WoulaEnterActivity.class, new Intent());
		// Each case pairs the typed email with its expected toast: empty input, an unregistered
		// unique address, and the registered account.
		String[][] cases = { { "", "请输入注册邮箱！" }, { "nobody" + System.nanoTime() + "@woula.example", "提交失败，请重试，很抱歉！" },
				{ email, "提交成功！" } };
		for (String[] c : cases) {
			// The dialog is reopened on every pass, since each case submits through its positive
			// button.
			enter.findViewById(R.id.signin_forgetpassword).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.register_email)).setText(c[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// c[1] names the failing case in the assertion message.
			assertTrue(c[1], App.toasted(c[1]));
		}
	}

	@Test
	public void visitorLooksAroundAndSignsInWhereGuarded() throws Exception {
		// One account is the person to follow; the other signs in when the guard asks.
		String other = account("followed"), email = account("guarded");
		WoulaEnterActivity enter = App.open(WoulaEnterActivity.class, new Intent());
		enter.findViewById(R.id.loading_look_button).performClick();
		assertTrue(App.until(enter::isFinishing));
		// Visitor mode gives a non-default id that is zero or negative, distinguishing it from a
		// signed-in user.
		assertFalse(UserAgent.isDefaultVisitorsID());
		assertTrue(UserAgent.getCurrentUser().getID() <= 0);
		assertTrue(App.follow(enter) instanceof MainActivity);

		int otherId = UserAPI.login(other, "secret1").getID();
		IActivity page = App.open(IActivity.class, new Intent().putExtra(IActivity.UserID, otherId));
		page.findViewById(R.id.userprofile_head_follow_button).performClick();
		// Following while a visitor must route to the sign-in screen instead of acting.
		WoulaEnterActivity signin = (WoulaEnterActivity) App.follow(page);
		signIn(signin, email, "secret1");
		assertTrue(App.until(signin::isFinishing));
		// Once signed in, that screen only finishes and starts nothing, returning to the profile
		// page.
		assertNull(shadowOf(signin).getNextStartedActivity());
		page.findViewById(R.id.userprofile_head_follow_button).performClick();
		// A second tap, now signed in, opens no screen and performs the follow.
		assertNull(shadowOf(page).getNextStartedActivity());
		App.settle();
		assertTrue(UserAPI.getUserHomeHead(otherId, UserAgent.getCurrentUser().getID()).getFollowing());
	}
}
