// Stand-in for the Tencent Weibo SDK's sign-in and posting; no network, it records and reports.
package com.tencent.weibo.oauthv2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tencent account "signed in on this device" is what a user would type into Tencent's login
 * page; tests and runs set it with signIn. Posts are kept in memory and read back with getPosts.
 */
public class OAuthV2Client {

	public interface Listener {
		/** gender is "1" for male, "2" for female. */
		void onComplete(OAuthV2 oauth, String nick, String gender);

		void onCancel();
	}

	private static String sOpenid;
	private static String sNick;
	private static String sGender;

	private static final List<String[]> sPosts = new ArrayList<String[]>();

	/**
	 * Sets the account signed in on this device. A null openid signs out.
	 */
	public static synchronized void signIn(String openid, String nick, String gender) {
		sOpenid = openid;
		sNick = nick;
		sGender = gender;
	}

	/**
	 * With an account signed in, hands a new OAuthV2 holding a token, its lifetime, the openid and
	 * an openkey to onComplete; with none, calls onCancel.
	 */
	public static void authorize(Context context, Listener listener) {
		String openid;
		String nick;
		String gender;
		synchronized (OAuthV2Client.class) {
			openid = sOpenid;
			nick = sNick;
			gender = sGender;
		}
		if (openid == null) {
			listener.onCancel();
			return;
		}
		OAuthV2 oauth = new OAuthV2();
		oauth.setAccessToken("qq-token-" + openid);
		oauth.setExpiresIn("604800");
		oauth.setOpenid(openid);
		oauth.setOpenkey("qq-key-" + openid);
		listener.onComplete(oauth, nick, gender);
	}

	/**
	 * Posts content with a picture path or URL ("" for none). Only a non-empty access token posts;
	 * returns whether the post was recorded.
	 */
	public static boolean add(OAuthV2 oauth, String content, String picPath) {
		if (oauth == null || oauth.getAccessToken() == null || oauth.getAccessToken().length() == 0) {
			return false;
		}
		synchronized (sPosts) {
			sPosts.add(new String[] { content, picPath });
		}
		return true;
	}

	/** The posts so far, each as { content, picPath }. */
	public static List<String[]> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<String[]>(sPosts);
		}
	}
}
