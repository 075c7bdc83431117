package com.velvaza.dibits;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.drawer.Drawer;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.util.Validator;
import com.velvaza.dibits2.client.entity.post.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class App1TmpTest {
	@Test
	public void drawerAndTools() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVariable.setActivity(a);
		a.setContentView(R.layout.activityview_drawer);
		Drawer d = (Drawer) a.findViewById(R.id.mypanel);
		final int[] calls = new int[3];
		d.setOnPanelListener(new Drawer.OnDrawerListener() {
			public void onDrawerOpened(Drawer p) { calls[0]++; }
			public void onDrawerClosed(Drawer p) { calls[1]++; }
			public void onDrawerCloseStart(Drawer p) { calls[2]++; }
		});
		assertTrue(d.isOpen());
		d.setOpen(false, false);
		assertFalse(d.isOpen());
		assertEquals(1, calls[1]); assertEquals(1, calls[2]);
		d.setOpen(true, false);
		assertEquals(1, calls[0]);
		View cam = a.findViewById(R.id.camera_icon);
		long t = SystemClock.uptimeMillis();
		cam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		System.out.println("APP1 drawer open=" + d.isOpen() + " next=" + next);

		assertEquals(4, Tools.getStringByteLength("a中b"));
		assertTrue(Validator.validateEmail("x@y.com", false));
		assertFalse(Validator.validateEmail("xy.com", false));
		assertFalse(Validator.validatePWD("12345", false));
		assertTrue(Validator.validatePWD("123456", true));
		assertFalse(Validator.validateUserName("a b"));
		assertTrue(Validator.validateUserName("ab"));
		assertEquals(600, Tools.Zoom.zoomFromPixel(1.5f, 400));
		Tools.WouLaProgressDialog.showProgressDialog(R.string.loadingbar_loadpage);
		Tools.WouLaProgressDialog.cancelProgressDialog(false);
		Tools.ErrorCatcher.setErrorInfo(R.string.exp_unknown);
		assertTrue(Tools.ErrorCatcher.toastErrorIfAny());
		assertFalse(Tools.ErrorCatcher.toastErrorIfAny());
		System.out.println("APP1 prefs=" + GlobalVariable.getSharedPreferences() + " zoom=" + GlobalVariable.relativeZoomModulus + " w=" + GlobalVariable._ScreenWidth);

		final Post p = new Post();
		p.setDibitsID(77);
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() { return 1; }
			public Object getItem(int i) { return p; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, android.view.ViewGroup g) { return null; }
		};
		PhotoDownloader dl = new PhotoDownloader(2) {
			public PhotoProperty[] getPhotoUrls(int position) {
				return new PhotoProperty[] { new PhotoProperty(null, false), new PhotoProperty(null, true) };
			}
		};
		dl.setListAdapter(adapter);
		dl.startDownLoad();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(dl.contains(0, 77));
		assertFalse(dl.contains(77));
	}
}
