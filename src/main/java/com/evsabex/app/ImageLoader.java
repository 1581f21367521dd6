/*
 * Downloads an image from a URL on a shared background pool and hands the decoded bitmap to an
 * ImageView on the activity's UI thread.
 */
package com.evsabex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the UI thread and sets them on their views on the UI thread.
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader shares these three threads: at most three downloads run at once
	 * and the rest wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView view) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					Utils.CopyStream(is, bytes);
					is.close();
					// The whole body is buffered before decoding. If the bytes don't decode,
					// BitmapFactory returns null, and null is what the view receives.
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// A bad URL or a network failure is only printed, and the view keeps what it
					// already showed.
					e.printStackTrace();
				}
			}
		});
	}
}
