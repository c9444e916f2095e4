// Stand-in for ShareSDK's entry class: the platform list and sharing; no network, it records and reports.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares are kept in memory and read back with getShares.
 */
public class ShareSDK {
	public static final String SINA_WEIBO = "SinaWeibo";
	public static final String TENCENT_WEIBO = "TencentWeibo";

	private static final List<HashMap<String, Object>> sShares = new ArrayList<HashMap<String, Object>>();

	/** The platforms this app shares to, Sina Weibo first. */
	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new Platform(context, SINA_WEIBO), new Platform(context, TENCENT_WEIBO) };
	}

	/**
	 * Records a copy of the share fields, with the platform's name under "platform", then calls
	 * the listener's onComplete on the calling thread.
	 */
	public static void share(Platform platform, HashMap<String, Object> params, PlatformActionListener listener) {
		HashMap<String, Object> record = new HashMap<String, Object>(params);
		record.put("platform", platform.getName());
		synchronized (sShares) {
			sShares.add(record);
		}
		if (listener != null) {
			// Real ShareSDK uploads over the network and calls back from its own thread; here
			// nothing is sent.
			listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** The shares so far. */
	public static List<HashMap<String, Object>> getShares() {
		synchronized (sShares) {
			return new ArrayList<HashMap<String, Object>>(sShares);
		}
	}
}
