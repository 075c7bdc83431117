package com.velvaza.dibits.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.main.User.IActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void signedInUserSeesFeedAndMe() {
		App.user("tabs");
		MainActivity main = App.open(MainActivity.class, new Intent());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(MainActivity.TABHOST_NEWS_FEED, tabs.getCurrentTabTag());
		assertTrue(App.tab(main) instanceof NewsFeedActivity);
		main.findViewById(R.id.tab_me).performClick();
		assertEquals(MainActivity.TABHOST_ME, tabs.getCurrentTabTag());
		assertTrue(App.tab(main) instanceof IActivity);
	}
}
