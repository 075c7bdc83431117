package com.velvaza.dibits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.TabActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.server.DibitsServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The host's part in tests: the replacement server, starting screens as Android does, and waiting for their work. */
public final class App {
	/**
	 * One server is shared by every test in the JVM.
	 */
	private static DibitsServer server;

	/** The server on a free loopback port; API.SERVER_URI reads its address when the client is first used. */
	public static synchronized DibitsServer server() {
		// The executor is set on every call, before the server check, so background work runs
		// through background() whichever test calls first.
		ShadowPausedAsyncTask.overrideExecutor(App::background);
		try {
			if (server == null) {
				// Port 0 lets the system choose a free port.
				server = DibitsServer.start(0);
				// This must be set before API is first loaded, because API.SERVER_URI reads the
				// property only once.
				System.setProperty("dibits.server", server.address());
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return server;
	}

	/**
	 * Runs an AsyncTask's background part on a thread of its own while the main thread waits: the screens change their
	 * lists' data in doInBackground and notify in onPostExecute, and no layout pass may fall between the two.
	 */
	private static void background(Runnable work) {
		Thread t = new Thread(work);
		t.start();
		try {
			// join makes execute return only after doInBackground has finished.
			t.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, but the work may still be running.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * This counter, together with nanoTime, keeps each registered email unique on the shared
	 * server.
	 */
	private static int users;

	/** Forgets whoever was signed in: what More's "switch account" does, and a visitor id not yet asked for. */
	public static void visitor() {
		server();
		GlobalVariable.setActivity(Robolectric.buildActivity(Activity.class).create().get());
		UserAgent.getCurrentUser().clearMyData();
		UserAgent.setVisitorsID(-1);
	}

	/** Registers a new user on the server through the client and signs in with it as the sign-in screen does. */
	public static TinyUser user(String name) {
		visitor();
		String email = "u" + System.nanoTime() + "_" + (++users) + "@woula.example";
		try {
			// An empty temporary file is used as the avatar.
			File avatar = File.createTempFile("avatar", ".jpg");
			UserAPI.registerUser(email, "secret1", name, avatar, (byte) 1, "", "", "", null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// "secret1" is the password registered just above; tests that call the API directly use it
		// too.
		UserAgent.getCurrentUser().logIn(email, "secret1");
		// This is built locally from the signed-in id rather than fetched, so its avatar is null.
		return new TinyUser(UserAgent.getCurrentUser().getID(), name, null);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		server();
		// setup takes the screen through create, start and resume. settle then lets the work it
		// started finish.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Each spec's activity is started only once and is kept only as long as the spec is reachable.
	 */
	private static final Map<TabHost.TabSpec, Activity> tabs = new WeakHashMap<TabHost.TabSpec, Activity>();

	/**
	 * The activity of the TabActivity's current tab, started as its LocalActivityManager would (Robolectric's TabHost
	 * starts none): the first tab's when it was added, each other one when it first becomes current.
	 */
	public static Activity tab(TabActivity host) {
		TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
		// The first tab is always started, even when another tab is current, as TabHost does when
		// a tab is added.
		tab(host, specs.get(0));
		return tab(host, shadowOf(tabHost).getCurrentTabSpec());
	}

	@SuppressWarnings("unchecked")
	private static Activity tab(TabActivity host, TabHost.TabSpec spec) {
		Activity child = tabs.get(spec);
		if (child == null) {
			Intent intent = shadowOf(spec).getContentAsIntent();
			try {
				ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				// The parent is set before setup, so getParent() already returns the host during
				// onCreate.
				shadowOf(c.get()).setParent(host);
				tabs.put(spec, child = c.setup().get());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		settle();
		return child;
	}

	/** The texts of all the rows of a list, as the user sees them scrolling through it. */
	public static String rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			b.append(shown(ad.getView(i, null, list))).append('\n');
		return b.toString();
	}

	/** The first view, in layout order, that the condition holds for. */
	public static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The shown TextView (or Button) with that text. */
	public static View text(View v, String text) {
		return find(v, x -> x instanceof TextView && x.isShown() && text.equals(((TextView) x).getText().toString()));
	}

	/** All the texts a screen shows, in layout order. */
	public static String shown(View v) {
		// A hidden or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " | " : "";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(shown(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Opens the screen the activity asked Android to start, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so a second call sees the next
		// intent, or null when none is left.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			return null;
		try {
			return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper and waits for background work until the condition holds (or 10 s pass). */
	public static boolean until(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 s. It returns false on timeout or interrupt, and callers
		// assert on that result.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the background work of a screen finish: the main looper, then a short wait. */
	public static void settle() {
		// 25 rounds give 2.5 s of looper time and about 0.5 s of real time for background threads.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static boolean toasted(String text) {
		// This matches any toast shown so far, not just the latest one.
		return until(() -> ShadowToast.showedToast(text));
	}
}
