package com.lanravio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.cache.LruBitmapCache;
import com.lanravio.config.Configuration;
import com.lanravio.models.Globle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures into views without blocking the caller, which must be the main thread: the
 * memory cache first (keyed by imageName), then the disk cache (Globle.IMAGE_CACHE_DIR +
 * imageName), then the network on the application's thread pool. Results are shown on the main
 * thread, and only if the view has not been given another url meanwhile (recycled rows). A null
 * or empty url does nothing.
 */
public class AsyncImageLoader {

	/** Image types: 0 original, 1 thumbnail, 2 rounded avatar. */
	private static final int TYPE_ROUND = 2;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static interface ImageCallback {
		void imageLoaded(Bitmap bitmap);
	}

	public void loadImageImmediately(String url, String imageName, ImageView imageView) {
		loadImageImmediately(url, imageName, 0, imageView);
	}

	public void loadImageImmediately(final String url, final String imageName, final int imageType,
			final ImageView imageView) {
		if (url == null || "".equals(url)) {
			return;
		}
		imageView.setTag(R.id.tag_url, url);
		final LruBitmapCache cache = Configuration.getConfiguration().getLruBitmapCache();
		Bitmap bitmap = cache.get(imageName);
		if (bitmap != null) {
			show(imageView, bitmap, imageType);
			return;
		}
		FansApplication.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url, imageName, cache);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && url.equals(imageView.getTag(R.id.tag_url))) {
							show(imageView, loaded, imageType);
						}
					}
				});
			}
		});
	}

	/**
	 * Same as loadImageImmediately; callers use it after dropping the cached copy, so the
	 * picture comes from the network again.
	 */
	public void loadNetImage(String url, String imageName, ImageView imageView) {
		loadImageImmediately(url, imageName, 0, imageView);
	}

	/**
	 * Calls back on the main thread, and only with a non-null bitmap.
	 */
	public void loadNetBitmap(final String url, final String imageName, final ImageCallback callback) {
		if (url == null || "".equals(url)) {
			return;
		}
		final LruBitmapCache cache = Configuration.getConfiguration().getLruBitmapCache();
		Bitmap bitmap = cache.get(imageName);
		if (bitmap != null) {
			callback.imageLoaded(bitmap);
			return;
		}
		FansApplication.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url, imageName, cache);
				if (loaded != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(loaded);
						}
					});
				}
			}
		});
	}

	private static void show(ImageView imageView, Bitmap bitmap, int imageType) {
		if (imageType == TYPE_ROUND) {
			bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Disk cache, then network (saving the download to the disk cache). The bitmap goes into the
	 * memory cache. Runs on a pool thread; null on failure.
	 */
	private static Bitmap loadBitmap(String url, String imageName, LruBitmapCache cache) {
		File file = new File(Globle.IMAGE_CACHE_DIR + imageName);
		Bitmap bitmap = null;
		if (file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		if (bitmap == null) {
			byte[] data = download(url);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					save(file, data);
				}
			}
		}
		cache.put(imageName, bitmap);
		return bitmap;
	}

	/** The bytes at the url, or null when it can't be fetched. */
	public static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (Exception e) {
			XLog.i("AsyncImageLoader", "download failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the bytes to the file, making its folder; false when that fails. */
	public static boolean save(File file, byte[] data) {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			XLog.i("AsyncImageLoader", "cannot cache " + file + " " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
