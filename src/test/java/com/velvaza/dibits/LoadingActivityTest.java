/*
 * Checks that the first launch of LoadingActivity shows the tutorial popup and starts nothing
 * until the user taps through it, after which MainActivity starts. A second launch skips the
 * tutorial and goes straight to MainActivity.
 */
package com.velvaza.dibits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.velvaza.dibits.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	@Test
	public void tutorialOnFirstStartOnlyThenMain() {
		App.visitor();
		LoadingActivity loading = App.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		PopupWindow tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tutorial.isShowing());
		// Nothing may start while the tutorial is up. Main is opened only from the tutorial's
		// final tap.
		assertNull(shadowOf(loading).getNextStartedActivity());
		ViewPager pages = (ViewPager) tutorial.getContentView().findViewById(R.id.jcPager);
		// Jumps to page index 4 before tapping the jc view inside the pager's last child.
		pages.setCurrentItem(4);
		App.settle();
		pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.jc).performClick();
		App.settle();
		assertFalse(tutorial.isShowing());
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

		LoadingActivity again = App.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		// The latest popup is still the first one, so the second launch showed no new tutorial.
		assertSame(tutorial, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
