package com.velvaza.dibits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void start() {
		Activity a = App.open(LoadingActivity.class, new Intent());
		System.out.println("screen: " + a.getClass().getName());
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println("popup: " + p + " " + (p == null ? "" : p.getContentView()));
		ViewPager pager = (ViewPager) p.getContentView().findViewById(R.id.jcPager);
		pager.setCurrentItem(4);
		App.settle();
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.jc).performClick();
		App.settle();
		Activity b = App.follow(a);
		System.out.println("next: " + b);
		Activity t = App.tab((android.app.TabActivity) b);
		System.out.println(t + " shows: " + App.shown(t.getWindow().getDecorView()));
	}
}
