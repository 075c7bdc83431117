package com.velvaza.dibits.main;

import static org.junit.Assert.*;

import android.content.Intent;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventOneActivityTest {
	@Test
	public void eventOneWithBadIdIsRefusedAndVisitorMayNotJoin() {
		EventOneActivity bad = App.open(EventOneActivity.class, new Intent());
		assertEquals("活动ID有误，请确认", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());

		App.visitor();
		Intent i = new Intent();
		i.putExtra(EventOneActivity.EVENT_ID, 1);
		EventOneActivity one = App.open(EventOneActivity.class, i);
		one.findViewById(R.id.joinBtn).performClick();
		assertTrue(App.follow(one) instanceof WoulaEnterActivity);
	}
}
