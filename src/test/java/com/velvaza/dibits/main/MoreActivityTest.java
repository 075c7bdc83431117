/*
 * One Robolectric test for MoreActivity's switch-account action. Once the dialog is confirmed, the
 * activity must be finishing, the current user signed out, the saved credentials removed, and the
 * next activity WoulaEnterActivity.
 */
package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	@Test
	public void switchAccountClearsCredentialsAndOpensSignIn() {
		App.user("switcher");
		MoreActivity more = App.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.more_button_account).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定切换账号？", shadowOf(dialog).getMessage().toString());
		// Only the positive button is pressed, and the state checks run after App.settle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertTrue(more.isFinishing());
		assertFalse(UserAgent.getCurrentUser().isLoggedIn());
		SharedPreferences saved = GlobalVariable.getSharedPreferences();
		// The id, pwd and email keys are checked together, so any one of them left in the
		// preferences fails the test.
		assertFalse(saved.contains("id") || saved.contains("pwd") || saved.contains("email"));
		assertTrue(App.follow(more) instanceof WoulaEnterActivity);
	}
}
