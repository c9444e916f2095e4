// Stand-in for the Sina Weibo SDK entry (sign-in and posting); no network, it records and reports.
package com.lanravio.oauth.sina;

import android.content.Context;
import android.os.Bundle;

import com.lanravio.oauth.sina.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sina account "signed in on this device" is what a user would type into Sina's login page;
 * tests and runs set it with signIn. Posts are kept in memory and read back with getPosts.
 */
public class Weibo {
	private static final Weibo sInstance = new Weibo();

	private static String sUid;
	private static String sScreenName;
	private static String sGender;

	private static final List<String[]> sPosts = new ArrayList<String[]>();

	public static Weibo getInstance() {
		return sInstance;
	}

	/**
	 * Sets the account signed in on this device; gender is "m" or "f". A null uid signs out.
	 */
	public static synchronized void signIn(String uid, String screenName, String gender) {
		sUid = uid;
		sScreenName = screenName;
		sGender = gender;
	}

	/**
	 * With an account signed in, calls onComplete with "uid", "screen_name", "gender" and
	 * "access_token"; with none, onCancel.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		String uid;
		String screenName;
		String gender;
		synchronized (Weibo.class) {
			uid = sUid;
			screenName = sScreenName;
			gender = sGender;
		}
		if (uid == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("screen_name", screenName);
		values.putString("gender", gender);
		values.putString("access_token", "sina-token-" + uid);
		listener.onComplete(values);
	}

	/**
	 * Records the post (status and picture path or URL, "" for none) and reports success with a
	 * small JSON reply.
	 */
	public void update(Context context, String status, String picPath, RequestListener listener) {
		int id;
		synchronized (sPosts) {
			sPosts.add(new String[] { status, picPath });
			id = sPosts.size();
		}
		listener.onComplete("{\"id\":" + id + "}");
	}

	/** The posts so far, each as { content, picPath }. */
	public static List<String[]> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<String[]>(sPosts);
		}
	}
}
