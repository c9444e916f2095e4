/*
 * Gives the game-tab tests shared account constants and two screen readers. text reads a TextView
 * by id. waitText polls that text through waitUntil until it equals the expected string.
 */
package com.lanravio.games;

import android.app.Activity;
import android.widget.TextView;

import com.lanravio.AppTestCase;

import java.util.concurrent.Callable;

/** What the game tab's tests share: logging in and reading the screens. */
abstract class GamesCase extends AppTestCase {
	static final String TANG_EMAIL = "tangtang@example.com";
	static final String TANG_PASSWORD = "tang123";
	/** 阿杰, a Sina weibo account. */
	static final String JIE_WEIBO_UID = "2093847561";
	/**
	 * Casts without checking, so an id whose view is not a TextView fails with ClassCastException.
	 */
	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text. */
	void waitText(final Activity activity, final int id, final String expected) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}
}
