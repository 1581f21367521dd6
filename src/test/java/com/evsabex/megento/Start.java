/*
 * Prints a readable snapshot of the launcher screen. launch gets the launcher intent from the
 * package manager and starts that activity through start. It then walks the window's decor view
 * with print and reports the cart badge.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: brings up the store stand-in, launches the manifest's launcher activity
 * under Robolectric and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {

	static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only non-empty text is printed, and children are visited depth-first in layout order, so
		// the output follows the screen from top to bottom.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		// The proxy port is read from the http.proxyPort system property and shown beside the
		// app's BASE_URL.
		System.out.println("Store stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort")
				+ ", reached as " + new com.evsabex.app.Resource().BASE_URL);
		System.out.println("Launcher activity: " + launcher.getComponent().getClassName());
		System.out.println("Screen shows:");
		print(home.getWindow().getDecorView());
		System.out.println("Cart count: " + ((TextView) home.findViewById(R.id.addcartitem)).getText());
	}
}
