package com.lanravio.sharesdk;

import android.content.Context;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.config.Configuration;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * One-key share: collects the share fields, then show() shares them to one platform through
 * ShareSDK. The platform follows the signed-in user's type: "sina" shares to Sina Weibo, "qq" to
 * Tencent Weibo, anything else to the first platform. There is no picker or edit page, so a
 * silent share and a normal one go the same way.
 */
public class OnekeyShare {
	/** Share texts hold this where the app's weibo account goes. */
	private static final String ACCOUNT_PLACE_HOLDER = "ACCOUNT_PLACE_HOLDER";

	private HashMap<String, Object> mParams = new HashMap<String, Object>();
	private int mNotifyIcon;
	private String mNotifyTitle;
	private boolean mSilent;
	private PlatformActionListener mCallback;

	public void setNotification(int iconResId, String title) {
		mNotifyIcon = iconResId;
		mNotifyTitle = title;
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	/** A local image path; "" shares without an image. */
	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		mParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		mParams.put("venueDescription", venueDescription);
	}

	public void setAppName(String appName) {
		mParams.put("appName", appName);
	}

	public void setLatitude(float latitude) {
		mParams.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		mParams.put("longitude", longitude);
	}

	/** true shares without the edit page. */
	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	/** Gets the share result; without one, show() toasts the result itself. */
	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		Platform platform = choosePlatform(context);
		HashMap<String, Object> params = new HashMap<String, Object>(mParams);
		String text = (String) params.get("text");
		if (text != null) {
			params.put("text", text.replace(ACCOUNT_PLACE_HOLDER, getAtAccount(context, platform)));
		}
		PlatformActionListener callback = mCallback != null ? mCallback : new ToastCallback(context);
		ShareSDK.share(platform, params, callback);
	}

	private Platform choosePlatform(Context context) {
		String usertype = Configuration.getConfiguration().getUser().getUsertype();
		String name = null;
		if ("sina".equals(usertype)) {
			name = ShareSDK.SINA_WEIBO;
		} else if ("qq".equals(usertype)) {
			name = ShareSDK.TENCENT_WEIBO;
		}
		Platform[] platforms = ShareSDK.getPlatformList(context);
		for (Platform platform : platforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return platforms[0];
	}

	/** "@" and the app's account on that platform. */
	private String getAtAccount(Context context, Platform platform) {
		if (ShareSDK.TENCENT_WEIBO.equals(platform.getName())) {
			return "@" + context.getString(R.string.at_tx_weibo_str);
		}
		return "@" + context.getString(R.string.at_sina_weibo_str);
	}

	/**
	 * The result toasts when the caller set no callback.
	 */
	private static class ToastCallback implements PlatformActionListener {
		private final Context mContext;

		ToastCallback(Context context) {
			mContext = context;
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Toast.makeText(mContext, R.string.share_completed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Toast.makeText(mContext, R.string.share_canceled, Toast.LENGTH_SHORT).show();
		}
	}
}
