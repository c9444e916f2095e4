/*
 * Runs a background polling loop that fetches unread private messages, system messages and
 * reminder counts, stores them in the local database and announces arrivals by broadcast. onCreate
 * starts a HandlerThread whose Handler runs every poll; onStartCommand reads the polling mode,
 * resets the delay and restarts the chain; each run reposts itself until onDestroy sets quit and
 * stops the thread. interval and requestDataType are written by onStartCommand and read by the
 * runnable on the background thread.
 */
package com.lanravio.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.lanravio.FansApplication;
import com.lanravio.business.MessageLogic;
import com.lanravio.business.RemindLogic;
import com.lanravio.config.Configuration;
import com.lanravio.db.DBOpenHelper;
import com.lanravio.models.PrivateMessage;
import com.lanravio.models.Remind;
import com.lanravio.models.SysMessage;
import com.lanravio.utils.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FansService extends Service {
	private Handler handler;
	/**
	 * Delay in milliseconds before the next poll; reset to 45 s on each start and grown by run
	 * unless the mode is 1.
	 */
	private int interval = 45 * 1000;
	/**
	 * Polling mode from the start intent; 1 keeps a fixed 45 s delay, any other value makes run
	 * back off.
	 */
	private int requestDataType = 2;
	private HandlerThread thread;
	private boolean quit = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// A new thread is made only when none is alive, so the Handler below is bound to a running
		// Looper.
		if (thread == null || !thread.isAlive()) {
			thread = new HandlerThread("backgroud_thread");
			thread.start();
		}
		handler = new Handler(thread.getLooper());

	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		XLog.i("wanges", "service onstart");

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		XLog.i("wanges", "service onStartCommand");
		if (intent == null) {
			requestDataType = 2;
		} else {
			requestDataType = intent.getIntExtra("request_data_type", 2);
		}
		interval = 45 * 1000;
		// Removing the queued run before posting keeps a single polling chain, so repeated starts
		// do not multiply the polls.
		handler.removeCallbacks(runnalbe);
		handler.post(runnalbe);
		return Service.START_NOT_STICKY;
	}

	public void onDestroy() {
		XLog.i("wanges", "service onDestroy ");
		// quit stops any run that starts after this point from polling or rescheduling;
		// removeCallbacks drops the one already queued.
		quit = true;
		handler.removeCallbacks(runnalbe);
		thread.quit();
		super.onDestroy();
	}

	RequestDataRunnable runnalbe = new RequestDataRunnable();

	class RequestDataRunnable implements Runnable {

		@Override
		public void run() {
			if (!quit) {
				//私信
				ArrayList<PrivateMessage> msgDataList = MessageLogic
						.privateMsgUnreadList(FansService.this);
				if (msgDataList.size() > 0) {
					DBOpenHelper mDBOpenHeler = FansApplication.mDBOpenHelper;
					// The loop stops at the first message already stored or when the query fails,
					// so later entries in the list are neither inserted nor broadcast;
					// privateMsgReaded is still called afterwards.
					for (int i = 0; i < msgDataList.size(); i++) {
						PrivateMessage message = msgDataList.get(i);
						Cursor c = mDBOpenHeler
								.select("select count(*) from private_message where id="
										+ DatabaseUtils.sqlEscapeString(String.valueOf(message.getId())));
						if (c == null) {
							break;
						}
						c.moveToFirst();
						int count = c.getInt(0);
						c.close();
						if (count > 0) {
							// exist
							break;
						}
						Map<String, String> ps = new HashMap<String, String>();
						ps.put("id", message.getId());
						ps.put("login_id", Configuration.getConfiguration()
								.getUser().getUid());
						ps.put("uid", message.getUid());
						ps.put("username", message.getName());
						ps.put("message", message.getContent());
						ps.put("createtime", message.getDate());
						ps.put("avatar", message.getAvatar());
						// msgid holds the sender uid, the same value sent as the broadcast extra
						// below.
						ps.put("msgid", message.getUid());
						ps.put("read", "0");
						mDBOpenHeler.insert(ps, "private_message");
						Intent intent_private = new Intent();
						intent_private
								.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
						intent_private.putExtra("msgid", message.getUid());
						sendBroadcast(intent_private);
						
					}
					MessageLogic.privateMsgReaded(FansService.this);
				}
				
				//系统消息
				ArrayList<SysMessage> sysMessages = MessageLogic.sysMsgGetUnreadList(FansService.this);
				if(sysMessages.size() > 0){
					DBOpenHelper mDBOpenHeler = FansApplication.mDBOpenHelper;
					
					// Same stop-at-first-existing rule as the private message loop; each inserted
					// row sends its own broadcast without extras.
					for (int i = 0; i < sysMessages.size(); i++) {
						SysMessage message = sysMessages.get(i);
						Cursor c = mDBOpenHeler.select("select count(*) from sys_message where id="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(message.getId())));
						if (c == null) {
							break;
						}
						c.moveToFirst();
						int count = c.getInt(0);
						c.close();
						if (count > 0) {
							// exist
							break;
						}
						Map<String, String> ps = new HashMap<String, String>();
						ps.put("id",message.getId());
						ps.put("login_id", Configuration.getConfiguration().getUser().getUid());
						ps.put("message",message.getContent());
						ps.put("read","0");
						ps.put("username",message.getUsername());
						ps.put("avatar",message.getAvatar());
						ps.put("createtime",message.getDate());
						mDBOpenHeler.insert(ps, "sys_message");
						Intent intent_private = new Intent();
						intent_private
								.setAction("com.lanravio.NEW_SYS_MSG_ARRIVE_ACTION");
						sendBroadcast(intent_private);
					}
					
					MessageLogic.sysMsgReaded(FansService.this);
				}
				
				//人气线消息提醒
				Remind remind = RemindLogic.getAllRemind(FansService.this);
				// A write happens only when a forum or gift count is nonzero; nonzero chat or
				// sysmsg alone do not trigger one.
				if (remind != null && (remind.getBbs_fav() != 0 || remind.getBbs_mine() != 0 || remind.getGift() != 0)) {
					DBOpenHelper mDBOpenHeler = FansApplication.mDBOpenHelper;
					Cursor userdata = mDBOpenHeler.select("select * from remind_message where uid="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(Configuration.getConfiguration().getUser().getUid())));
					// An existing row for the logged-in user gets the fetched counts added to the
					// stored ones, e.g. stored bbs_fav 3 plus fetched 2 gives 5, and its chat and
					// sysmsg stay unchanged; with no row the fetched reminder is inserted whole,
					// chat and sysmsg included.
					if (userdata != null && userdata.getCount() > 0 && userdata.moveToFirst()) {
						String  uid = userdata.getString(userdata.getColumnIndex("uid"));
						int bbs_fav = userdata.getInt(userdata.getColumnIndex("bbs_fav"));
						int bbs_mine = userdata.getInt(userdata.getColumnIndex("bbs_mine"));
						int gift = userdata.getInt(userdata.getColumnIndex("gift"));
						
						Map<String, String> ps = new HashMap<String, String>();
						ps.put("bbs_fav", String.valueOf(remind.getBbs_fav() + bbs_fav));
						ps.put("bbs_mine", String.valueOf(remind.getBbs_mine() + bbs_mine));
						ps.put("gift",String.valueOf(remind.getGift() + gift));
						mDBOpenHeler.update("uid",uid, ps,"remind_message");
					}else{
						Map<String, String> ps = new HashMap<String, String>();
						ps.put("id", remind.getId());
						ps.put("uid", remind.getUid());
						ps.put("bbs_fav", String.valueOf(remind.getBbs_fav()));
						ps.put("bbs_mine", String.valueOf(remind.getBbs_mine()));
						ps.put("gift", String.valueOf(remind.getGift()));
						ps.put("chat", String.valueOf(remind.getChat()));
						ps.put("sysmsg",String.valueOf(remind.getSysmsg()));
						mDBOpenHeler.insert(ps, "remind_message");
					}
					if (userdata != null) {
						userdata.close();
					}
					
					Intent intent_private = new Intent();
					intent_private
							.setAction("com.lanravio.NEW_MSG_COUNT_ARRIVE_ACTION");
					sendBroadcast(intent_private);
					
					RemindLogic.setRemindReaded(FansService.this);
				}

				// In mode 1 the delay stays 45 s; otherwise it doubles while it is at most 720000
				// ms, so successive delays are 90 s, 180 s, 360 s, 720 s, then 1440 s from then
				// on.
				if (requestDataType == 1) {
					interval = 45 * 1000;
				} else {
					if (interval <= 60 * 60 * 1000 / 5) {
						interval = interval * 2;
					}
				}
				XLog.i("wangtf", "interval:" + interval + " currentThread:"
						+ Thread.currentThread().getName());
				// Reposting on the same background Handler is what keeps the polling going.
				handler.postDelayed(runnalbe, interval);
			}

		}
	}
}
