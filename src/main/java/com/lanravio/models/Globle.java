package com.lanravio.models;

import android.os.Environment;

/** App-wide constants. */
public class Globle {
	/** Disk cache of downloaded pictures (also holds the splash picture "loading.jpg"). */
	public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/fans/image_cache/";
}
