/*
 * Static helpers for short toasts, built from a string, a string resource or the app's own layout.
 */
package com.lanravio.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;

public class ToastUtil {
	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId is a string resource id, which Toast resolves itself.
	 */
	public static void shortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A short toast drawn with the app's own toast_layout.
	 */
	public static void toastWithStyle(Context context, String text) {
		// Inflating with a null root drops the layout root's own layout params. The layout must
		// hold a TextView with id text.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.text)).setText(text);
		// A toast built with new has no view of its own, so setView comes before show.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
