/*
 * Replacement for afinal's FinalBitmap (net.tsz.afinal), written for this project from its callers:
 * loads an image URL on a background thread, scaled down to about the asked size, into a view (an
 * ImageView's image, else the background), with optional loading and failure bitmaps.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

public class FinalBitmap {
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);
	/** The URL each view shows last, so a late answer for a reused row is dropped. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();
	private static FinalBitmap instance;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	public void display(View view, String url, int width, int height) {
		display(view, url, width, height, null, null);
	}

	public void display(View view, String url, int width, int height, Bitmap loading, Bitmap failed) {
		String key = url + "@" + width + "x" + height;
		WANTED.put(view, key);
		Bitmap cached = CACHE.get(key);
		if (cached != null || loading != null) {
			show(view, cached != null ? cached : loading);
		}
		if (cached != null) {
			return;
		}
		Thread t = new Thread(() -> {
			Bitmap bitmap = load(url, width, height);
			mainHandler.post(() -> {
				if (bitmap != null) {
					CACHE.put(key, bitmap);
				}
				if (key.equals(WANTED.get(view)) && (bitmap != null || failed != null)) {
					show(view, bitmap != null ? bitmap : failed);
				}
			});
		}, "FinalBitmap");
		t.setDaemon(true);
		t.start();
	}

	/** Drops the kept images (this replacement keeps them in memory only). */
	public void clearDiskCache() {
		CACHE.evictAll();
	}

	private static Bitmap load(String url, int width, int height) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			byte[] data;
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				data = bos.toByteArray();
			} finally {
				conn.disconnect();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
