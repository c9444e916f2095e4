/*
 * Base for the app's screens: each one registers itself with the shared ExceptionObservable under
 * its simple class name and joins FansApplication's activity list in onCreate. onDestroy removes
 * it from the list, and finish() removes the observer. update receives HttpError objects from the
 * observable and shows the same network-failure toast for codes -1, -2, -4, 999 and 1000; every
 * other code, listed or not, is ignored.
 */
package com.lanravio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lanravio.FansApplication;
import com.lanravio.listener.ExceptionObservable;
import com.lanravio.listener.Observer;
import com.lanravio.net.HttpError;
import com.lanravio.utils.ToastUtil;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity implements Observer {

	protected void onCreate(Bundle savedInstanceState) {
		// Features must be requested before any content is set, so this comes before
		// super.onCreate and any subclass setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ExceptionObservable mExceptionObservable = ExceptionObservable
				.getExceptionObservable();
		// Observers are keyed by simple class name, e.g. com.lanravio.activity.SayListActivity becomes
		// SayListActivity. finish() removes the observer under the same key.
		String className = getClass().getName();
		int startIndex = className.lastIndexOf('.');
		className = className.substring(startIndex + 1);
		mExceptionObservable.addObserver(className, this);

		// Each activity stays in the shared list from this point until onDestroy removes it.
		ArrayList<Activity> activities = FansApplication.getActivities();
		activities.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ArrayList<Activity> activities = FansApplication.getActivities();
		activities.remove(this);
	}

	/**
	 * The argument is cast to HttpError without a check, so any other type passed by the
	 * observable throws ClassCastException here.
	 */
	public void update(ExceptionObservable o, Object arg) {
		HttpError mHttpError = (HttpError) arg;
		switch (mHttpError.getCode()) {
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		case 403:
			break;
		case 200:
			break;
		case -1:
			ToastUtil.shortToast(getApplicationContext(), "哎呀，网络不给力，请稍后再试。");
			break;
		case -2:
			ToastUtil.shortToast(getApplicationContext(), "哎呀，网络不给力，请稍后再试。");
			break;
		case -4:
			ToastUtil.shortToast(getApplicationContext(), "哎呀，网络不给力，请稍后再试。");
			break;
		case 0:
			break;
		case 999:
			ToastUtil.shortToast(getApplicationContext(), "哎呀，网络不给力，请稍后再试。");
			break;
		case 1000:
			ToastUtil.shortToast(getApplicationContext(), "哎呀，网络不给力，请稍后再试。");
			break;
		}
	}

	public void finish() {
		super.finish();

		// Observer removal happens only here, not in onDestroy, so it runs only when finish() is
		// actually called.
		ExceptionObservable mExceptionObservable = ExceptionObservable
				.getExceptionObservable();
		String className = getClass().getName();
		int startIndex = className.lastIndexOf('.');
		className = className.substring(startIndex + 1);
		mExceptionObservable.deleteObserver(className);
	}

}
