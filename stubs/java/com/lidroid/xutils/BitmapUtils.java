/*
 * Replacement for part of xUtils (com.lidroid.xutils), written for this project from its callers:
 * loads an image URL on a background thread into a view (an ImageView's image, else the
 * background), showing the config's loading drawable meanwhile and its failure drawable on error.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);
	/** The URL each view shows last, so a late answer for a reused row is dropped. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public void display(View view, String url, BitmapDisplayConfig config) {
		Bitmap cached = url == null ? null : CACHE.get(url);
		WANTED.put(view, url);
		if (cached != null) {
			show(view, new BitmapDrawable(context.getResources(), cached));
			return;
		}
		show(view, config == null ? null : config.getLoadingDrawable());
		Thread t = new Thread(() -> {
			Bitmap bitmap = load(url);
			mainHandler.post(() -> {
				if (bitmap != null) {
					CACHE.put(url, bitmap);
				}
				if (url != null && url.equals(WANTED.get(view))) {
					show(view, bitmap != null ? new BitmapDrawable(context.getResources(), bitmap)
							: config == null ? null : config.getLoadFailedDrawable());
				}
			});
		}, "BitmapUtils");
		t.setDaemon(true);
		t.start();
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				return BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void show(View view, Drawable d) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackground(d);
		}
	}
}
