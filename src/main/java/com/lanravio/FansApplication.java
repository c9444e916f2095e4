/*
 * Keeps process-wide shared state in static fields: the application instance (set in the
 * constructor), a main-thread Handler, the database helper, a five-thread executor and the list of
 * live activities that BaseActivity adds to and removes from. onCreate registers the WeChat API,
 * sets the log level, initialises BackForeTask, then creates the handler and DB helper, so
 * getHandler() and mDBOpenHelper are null until onCreate has run. onTerminate stops FansService
 * before calling super.
 */
package com.lanravio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.lanravio.db.DBOpenHelper;
import com.lanravio.service.FansService;
import com.lanravio.utils.BackForeTask;
import com.lanravio.utils.XLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FansApplication extends Application {

	public static Handler handler;

	public static FansApplication instance;

	public static DBOpenHelper mDBOpenHelper;

	public static ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	public static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static ExecutorService getExecutorService() {
		return executorService;
	}

	public static ArrayList<Activity> getActivities() {
		return activities;
	}

	public FansApplication() {
		instance = this;
	}

	public static FansApplication getInstance() {
		return instance;
	}

	public static Handler getHandler() {
		return handler;
	}


	public IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();

		api = WXAPIFactory.createWXAPI(getInstance(), null);
		api.registerApp("YOUR_WECHAT_APP_ID");

		XLog.setLogLevel(1);

		BackForeTask.init();

		// Created in onCreate on the main thread, so work posted to it runs on the main looper.
		handler = new Handler();

		mDBOpenHelper = new DBOpenHelper(getApplicationContext());
	}

	@Override
	public void onTerminate() {

		Intent stopIntent = new Intent(getApplicationContext(),
				FansService.class);
		stopService(stopIntent);


		super.onTerminate();
	}

}
