package com.lanravio.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanravio.FansApplication;

/**
 * Runs onBack() on the application's thread pool, then onFore() on the main thread.
 * Subclasses are anonymous classes created on the main thread with start = true. The work starts
 * from a post to the main looper, so it begins only after the subclass's field initializers have
 * run and cannot be overwritten by them.
 */
public abstract class BackForeTask {
	private static Handler mainHandler;

	/**
	 * Makes the main-looper handler; FansApplication calls it before its own handler exists.
	 */
	public static synchronized void init() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	private static synchronized Handler getMainHandler() {
		init();
		return mainHandler;
	}

	public BackForeTask(boolean start) {
		if (start) {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					FansApplication.getExecutorService().execute(new Runnable() {
						@Override
						public void run() {
							onBack();
							getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									onFore();
								}
							});
						}
					});
				}
			});
		}
	}

	/** Background work; runs on a pool thread. */
	protected abstract void onBack();

	/** Runs on the main thread after onBack() has returned. */
	protected abstract void onFore();
}
