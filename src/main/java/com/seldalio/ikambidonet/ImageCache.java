/*
 * Process-wide singleton around an LruCache whose size is counted in bitmap bytes; a miss starts
 * the caller's ImageLoadTask, which later stores its result through put.
 */
package com.seldalio.ikambidonet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded photos, keyed by asset path and bounded to an eighth of the
 * memory that the app may use.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, BitmapDrawable drawable) {
					return drawable.getBitmap().getByteCount();
				}
			};

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Returns the cached drawable for key, or else starts the task that loads it and returns null.
	 */
	public BitmapDrawable loadDrawable(String key, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(key);
		if (drawable == null) {
			// Each miss starts its own task, so two misses for one key decode twice and the later
			// put wins.
			task.execute();
		}
		return drawable;
	}

	void put(String key, BitmapDrawable drawable) {
		cache.put(key, drawable);
	}
}
