/*
 * Caches bitmaps by URL in a HashMap of SoftReferences, so the garbage collector may clear a
 * bitmap while its key stays mapped; both get forms return null for a missing or cleared entry.
 */
package com.lanravio.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmap cache holding soft references, so entries may be reclaimed under
 * memory pressure.
 */
public class SoftMapCache implements CacheManager {

	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Width and height are ignored, so no scaling is done and the result equals get(url).
	 */
	@Override
	public Bitmap get(String filename, int width, int height) {

		SoftReference<Bitmap> bmpr = cache.get(filename);
		if (bmpr == null) // 没有
			return null;
		else
			return bmpr.get();
	}
    @Override
    public Bitmap get(String url) {
        SoftReference<Bitmap> bmpr = cache.get(url);
        if (bmpr == null) // 没有
            return null;
        else
            return bmpr.get();
    }

	@Override
	public void put(String url, Bitmap bmp) {

		cache.put(url, new SoftReference<Bitmap>(bmp));
	}

	public void clean() {
		cache.clear();
	}

}
