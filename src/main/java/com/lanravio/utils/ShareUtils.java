/*
 * Hands a screenshot to another app. A weibo client gets it through an ACTION_SEND intent aimed at
 * its package, and WeChat gets it through the api object held by FansApplication. isPkgInstalled
 * lets callers check for the client first.
 */
package com.lanravio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanravio.FansApplication;

import java.io.File;

/**
 * Shares a screenshot straight to an installed client: a weibo client through its send screen,
 * WeChat through the WeChat API.
 */
public class ShareUtils {
	/** WeChat scenes, the values of the WeChat SDK: a chat, and the moments timeline. */
	private static final int WX_SCENE_SESSION = 0;
	private static final int WX_SCENE_TIMELINE = 1;

	public static boolean isPkgInstalled(Context context, String pkg) {
		try {
			// Flags 0 asks for no extra package details; only whether the package exists matters.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the send screen of the client pkg with the image; an empty path sends no image.
	 */
	public static void share(String pkg, String imagePath, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Fixing the package skips the chooser. If that package has no activity for the intent,
		// startActivity throws ActivityNotFoundException.
		intent.setPackage(pkg);
		intent.setType("image/*");
		if (imagePath != null && imagePath.length() > 0) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		activity.startActivity(intent);
	}

	/** Sends the image to a WeChat chat. */
	public static void shareToFriend(String imagePath, Activity activity) {
		// This and shareToTimeLine differ only in the scene value.
		FansApplication.getInstance().api.sendImage(imagePath, WX_SCENE_SESSION);
	}

	/** Posts the image to the WeChat moments timeline. */
	public static void shareToTimeLine(String imagePath, Activity activity) {
		FansApplication.getInstance().api.sendImage(imagePath, WX_SCENE_TIMELINE);
	}
}
