/*
 * Base class for the Robolectric screen tests. It runs the store server script once per test class
 * and clears the static app settings before each test. It also provides helpers that start
 * activities, run posted main-looper work, poll for conditions and inspect views, toasts and
 * started intents.
 */
package com.evsabex.megento;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsabex.app.AppData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the store stand-in (stubs/store) on a free port for each test class and points the app's
 * fixed base URL at it through the JVM's HTTP proxy setting.
 */
public abstract class AppTest {
	private static Process store;

	@BeforeClass
	public static void startStore() throws Exception {
		store = new ProcessBuilder("python3", "stubs/store/store.py", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the script prints its first line, "PORT <n>"; the prefix is cut off, so
		// "PORT 51234" gives "51234".
		String line = new BufferedReader(new InputStreamReader(store.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring("PORT ".length()));
	}

	@AfterClass
	public static void stopStore() {
		store.destroy();
	}

	@Before
	public void resetAppState() {
		// These settings are static, so without this reset a language, currency or next screen
		// from one test would leak into the next.
		AppData.setLanguage("");
		AppData.setCurrency("");
		AppData.cl = null;
	}

	/** Lets background work finish and runs what it posted to the UI thread. */
	static void waitFor(BooleanSupplier done) {
		// Polls for up to 20 seconds, every 20 ms, running posted UI work before each check, since
		// background results reach the views only through the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// Rebuilds the class from the intent's component name and starts it with that same
			// intent, so its extras arrive as sent.
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The first view under root of the given type that satisfies the test, or null. */
	static <V extends View> V find(View root, Class<V> type, Predicate<V> test) {
		// Depth-first, checking the root before its children, so the outermost match in child
		// order wins.
		if (type.isInstance(root) && test.test(type.cast(root)))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks row position of the list as a user would, with the row view that its adapter makes. */
	static void clickRow(AdapterView<?> list, int position) {
		// The clicked view comes fresh from the adapter, so a listener that reads its tag gets
		// what getView set.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Only the latest toast is visible, so a quickly replaced toast is lost; waitForToast
		// polls for exact text instead.
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}
}
