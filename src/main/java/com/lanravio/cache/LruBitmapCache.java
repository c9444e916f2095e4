/*
 * Keeps decoded bitmaps in memory under string keys, within a byte budget taken from the device's
 * memory class. The constructor sizes the cache once, and get, put, remove and clean all go
 * through the one wrapped LruCache, which counts each entry by its byte count and drops the least
 * recently used entries whenever a put goes over budget.
 */
package com.lanravio.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide memory cache of bitmaps, bounded to an eighth of the app's memory class and
 * evicting the least recently used entry first. AsyncImageLoader keys it by image name. It wraps
 * an LruCache, because LruCache's final put does not fit CacheManager's put.
 */
public class LruBitmapCache implements CacheManager {
	private LruCache<String, Bitmap> mCache;

	public LruBitmapCache(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The budget is in bytes: a memory class of 64 MB gives 64 * 1024 * 1024 / 8 = 8,388,608
		// bytes.
		int maxBytes = am.getMemoryClass() * 1024 * 1024 / 8;
		mCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measured in bytes to match maxBytes; one bitmap larger than the whole budget is
				// evicted again right after it is put.
				return value.getByteCount();
			}
		};
	}

	/**
	 * Width and height are ignored: the bitmap is returned as stored.
	 */
	@Override
	public Bitmap get(String url, int width, int height) {
		return get(url);
	}

	@Override
	public Bitmap get(String url) {
		// LruCache throws NullPointerException on a null key, so a null key is answered here with
		// null.
		if (url == null) {
			return null;
		}
		return mCache.get(url);
	}

	/**
	 * A null key or bitmap is not stored.
	 */
	@Override
	public void put(String url, Bitmap bmp) {
		// The guard keeps LruCache from throwing NullPointerException on a null key or value.
		if (url == null || bmp == null) {
			return;
		}
		mCache.put(url, bmp);
	}

	@Override
	public void clean() {
		mCache.evictAll();
	}

	/**
	 * Returns the removed bitmap, or null when nothing was held for the key.
	 */
	public Bitmap remove(String url) {
		if (url == null) {
			return null;
		}
		return mCache.remove(url);
	}
}
