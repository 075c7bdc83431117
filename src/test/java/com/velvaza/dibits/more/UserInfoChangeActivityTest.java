/*
 * Drives the own-profile screen under Robolectric: a field is tapped, the editor it starts is
 * filled in, and once that editor is finishing its result is handed back to the details screen by
 * hand, which then saves and refreshes. Each check reads the value back from the server through
 * UserAPI and from the refreshed screen text. One test walks the name, city, avatar and Sina link;
 * the other checks the rules for the name and the bio.
 */
package com.velvaza.dibits.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaWebActivity;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.User.UserDetailActivity;
import com.velvaza.dibits.main.post.CameraHomeActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserInfoChangeActivityTest {
	/** Taps a field of my details: opens the screen it starts for a result. */
	static Activity tap(UserDetailActivity detail, int field) {
		detail.findViewById(field).performClick();
		// Callers cast the returned activity to the editor they expect, so a field that starts
		// some other screen fails there with a ClassCastException.
		return App.follow(detail);
	}

	/** Hands the finished screen's result back to my details, as Android does. */
	static void back(UserDetailActivity detail, Activity screen, Class<?> cls) {
		// Waiting until the screen is finishing means its result code and data have been set
		// before the next line reads them.
		assertTrue(App.until(screen::isFinishing));
		// Robolectric looks this class-only intent up among the intents the details screen started
		// for a result to get the request code, so cls must match the screen that was opened.
		shadowOf(detail).receiveResult(new Intent(detail, cls), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		App.settle();
	}

	static UserDetailActivity mine(TinyUser me) {
		return App.open(UserDetailActivity.class, new Intent().putExtra("userID", me.getID()).putExtra("edit", true));
	}

	@Test
	public void editMyProfile() throws Exception {
		// The remainder keeps the suffix to five digits at most, e.g. a nanoTime of 123456789
		// gives "56789", so reruns mostly get unused names.
		String tag = "" + System.nanoTime() % 100000;
		TinyUser me = App.user("me" + tag);
		UserAgent u = UserAgent.getCurrentUser();
		// Binding a Sina account with uid 1234 before the screen opens is what shows the Sina link
		// and sets the uid it ends with.
		UserAPI.modifyUserSNS(u.getEmail(), u.getPWD(), me.getID(), new SinaBean(1234L, "t", "s"));
		UserDetailActivity detail = mine(me);
		assertTrue(ShadowToast.showedToast("点击相应项进行修改!"));
		// the name: a space is offered to be taken out, then saved
		UserInfoChangeActivity change = (UserInfoChangeActivity) tap(detail, R.id.userdetail_username2);
		assertTrue(App.shown(change.getWindow().getDecorView()).startsWith("返回 | 编辑用户名 | 保存 | me" + tag + " | 1、用户名仅支持中英文"));
		((EditText) change.findViewById(R.id.change_text)).setText("new name" + tag);
		change.findViewById(R.id.button_save).performClick();
		AlertDialog spaces = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文本中包含空格，不符合用户名规则！", shadowOf(spaces).getMessage());
		// Accepting the dialog takes the space out and saves, so the server is expected to hold
		// the name without it.
		spaces.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(detail, change, UserInfoChangeActivity.class);
		assertTrue(ShadowToast.showedToast("修改成功，正在刷新..."));
		assertEquals("newname" + tag, UserAPI.getUserDetailInfo(me.getID()).getUserName());
		assertTrue(App.shown(detail.getWindow().getDecorView()).startsWith("返回 | newname" + tag + " | newname" + tag + " | "));
		// the city
		Activity city = tap(detail, R.id.userdetail_usercity2);
		ListView cities = (ListView) ((ViewGroup) city.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(App.shown(cities).startsWith("北京 | 上海 | 天津 | "));
		// Position 2 is the third city shown, the one the server is then expected to hold.
		cities.performItemClick(cities.getChildAt(2), 2, 0);
		back(detail, city, CityChooseActivity.class);
		assertEquals("天津", UserAPI.getUserDetailInfo(me.getID()).getCity());
		assertTrue(App.shown(detail.getWindow().getDecorView()).endsWith(" | 天津 | "));
		// the avatar: the camera screen hands back a photo file
		String photo = UserAPI.getUserDetailInfo(me.getID()).getPhotoURL();
		detail.findViewById(R.id.userdetail_usericon2).performClick();
		// Takes the camera launch off the queue; the same intent is reused below to deliver both a
		// good and a failing result.
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(CameraHomeActivity.class.getName(), camera.getComponent().getClassName());
		File jpg = File.createTempFile("avatar", ".jpg");
		Files.write(jpg.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("post_photo_big_url", jpg.getPath()));
		assertTrue(App.toasted("更换照片成功，如果照片没有更换显示，请稍等一下!"));
		assertNotEquals(photo, UserAPI.getUserDetailInfo(me.getID()).getPhotoURL());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("post_photo_big_url", "/no/such.jpg"));
		assertTrue(App.toasted("修改照片失败，很抱歉，请重试!"));
		// the Sina profile link
		assertTrue(detail.findViewById(R.id.userdetail_sns_sina).isShown());
		detail.findViewById(R.id.userdetail_sns_sina).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WoulaWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.weibo.cn/u/1234", web.getStringExtra("url"));
	}

	@Test
	public void nameAndBioRules() throws Exception {
		String tag = "" + System.nanoTime() % 100000;
		// Registered first so that saving this name for the second user runs into the in-use
		// error.
		App.user("taken" + tag);
		TinyUser me = App.user("me" + tag);
		UserDetailActivity detail = mine(me);
		UserInfoChangeActivity change = (UserInfoChangeActivity) tap(detail, R.id.userdetail_username2);
		EditText text = (EditText) change.findViewById(R.id.change_text);
		text.setText("x");
		change.findViewById(R.id.button_save).performClick();
		assertEquals("字符长度小于2，不符合用户名规则", ShadowToast.getTextOfLatestToast());
		text.setText("a b");
		change.findViewById(R.id.button_save).performClick();
		// Declining the space dialog leaves the typed text as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("a b", text.getText().toString());
		text.setText("taken" + tag);
		change.findViewById(R.id.button_save).performClick();
		assertTrue(App.toasted("修改失败: 该用户名已被使用"));
		assertFalse(change.isFinishing());
		// Thirty-one characters are typed, but the name field is expected to keep only the first
		// 24.
		text.setText("a123456789012345678901234567890");
		assertEquals(24, text.getText().length());
		UserInfoChangeActivity bio = (UserInfoChangeActivity) tap(detail, R.id.userdetail_describe2);
		text = (EditText) bio.findViewById(R.id.change_text);
		// Builds 250 copies of one character; the bio field is expected to cap them at 200.
		text.setText(new String(new char[250]).replace('\0', '好'));
		assertEquals(200, text.getText().length());
		assertEquals("me" + tag, UserAPI.getUserDetailInfo(me.getID()).getUserName());
	}
}
