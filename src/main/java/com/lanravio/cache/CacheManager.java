package com.lanravio.cache;

import android.graphics.Bitmap;

/**
 * Bitmap cache keyed by url. A get returns null when nothing is held for the key.
 */
public interface CacheManager {

	/**
	 * Get the image from CacheManager
	 * 
	 * @param url
	 *            The url with local file path or server file path
	 * @param width
	 *            The return image witdh
	 * @param height
	 *            The return image height
	 * @return The return image bitmap
	 */
	Bitmap get(String url, int width, int height);

	Bitmap get(String url);

	void put(String url, Bitmap bmp);

	void clean();
}
