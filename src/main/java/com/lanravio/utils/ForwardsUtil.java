package com.lanravio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities. The methods that finish or expect a result need an Activity context.
 */
public class ForwardsUtil {
	public static void forwardsNext(Class<?> cls, Context context) {
		context.startActivity(new Intent(context, cls));
	}

	public static void forwardsNextAndFinish(Class<?> cls, Context context) {
		context.startActivity(new Intent(context, cls));
		((Activity) context).finish();
	}

	public static void forwardsNextForResult(Class<?> cls, Context context, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
	}

	/**
	 * Starts cls with the extra key=value, then sets resultCode on the current activity and
	 * finishes it.
	 */
	public static void forwardPageWithResultAndFinish(Class<?> cls, String key, String value,
			Context context, int resultCode) {
		Activity activity = (Activity) context;
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		activity.startActivity(intent);
		activity.setResult(resultCode);
		activity.finish();
	}
}
