// Stand-in for ShareSDK's Platform (a share target such as Sina or Tencent Weibo); only the members the app uses.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * A share target, known by its name ("SinaWeibo", "TencentWeibo").
 */
public class Platform {
	/** The action code reported to PlatformActionListener for a share. */
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;

	public Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}
}
