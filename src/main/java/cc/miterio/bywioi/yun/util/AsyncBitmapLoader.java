/*
 * Fetches images by URL, one new thread for each cache miss, and keeps decoded drawables in a map
 * keyed by the URL string. loadBitmap checks the cache first and returns a hit at once; on a miss
 * it returns null, downloads and decodes on the worker thread, stores the result, then posts the
 * ImageCallBack to the main looper with the drawable, or with null if the download failed. Entries
 * are soft references, so the garbage collector may clear them under memory pressure and the next
 * call downloads again.
 */
package cc.miterio.bywioi.yun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads an image URL off the main thread and keeps it in a memory cache. loadBitmap returns the
 * cached image at once, or null and calls back on the main thread when the image has arrived.
 */
public class AsyncBitmapLoader {
	/**
	 * Guarded by synchronized blocks, because worker threads write it while the calling thread
	 * reads it.
	 */
	private HashMap<String, SoftReference<BitmapDrawable>> imageCache = new HashMap<String, SoftReference<BitmapDrawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public BitmapDrawable loadBitmap(final String imageURL, final ImageView imageView, final ImageCallBack imageCallBack) {
		if (imageURL == null) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<BitmapDrawable> reference = imageCache.get(imageURL);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				BitmapDrawable drawable = null;
				HttpURLConnection conn = null;
				InputStream in = null;
				try {
					conn = (HttpURLConnection) new URL(imageURL).openConnection();
					// 5000 ms for connecting and 5000 ms for reading; a timeout throws, is caught
					// below, and the callback still runs with null.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// Built with the view's resources so the drawable gets that display's
						// density.
						drawable = new BitmapDrawable(imageView.getResources(), bitmap);
						synchronized (imageCache) {
							imageCache.put(imageURL, new SoftReference<BitmapDrawable>(drawable));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Copied into a final local so the posted Runnable can capture it.
				final BitmapDrawable result = drawable;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so the callback can touch the ImageView
						// directly.
						imageCallBack.imageLoad(imageView, result);
					}
				});
			}
		}.start();
		return null;
	}
}
