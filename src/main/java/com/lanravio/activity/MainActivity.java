/*
 * Hosts one embedded activity per tab in a frame above the radio bar, swapping the frame's content
 * when the checked button changes. On creation it restores the user from the account table if
 * memory lost it, starts FansService and listens for new-message broadcasts. Each broadcast and
 * each resume runs BadgeAsyncTask, which reads unread counts from the database and sets the
 * badges. onDestroy undoes both the receiver and the service.
 */
package com.lanravio.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.business.RemindLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Remind;
import com.lanravio.service.FansService;
import com.lanravio.view.BadgeRadioGroup;

/**
 * The five bottom tabs (home, game, talk, msg, more), each an activity embedded above the tab bar.
 * Runs FansService while it lives and shows unread counts on the msg and talk tabs.
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Tags are the ids LocalActivityManager keys embedded activities by, so switching back to a
	 * tag reuses the activity started earlier instead of creating another.
	 */
	private static final String TAB_HOME = "home";
	private static final String TAB_GAME = "game";
	private static final String TAB_TALK = "talk";
	private static final String TAB_MSG = "msg";
	private static final String TAB_MORE = "more";
	// Child indices of main_radio.
	private static final int INDEX_TALK = 2;
	private static final int INDEX_MSG = 3;

	private FrameLayout tabContent;
	private BadgeRadioGroup mainRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, hence before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);

		// After the system kills the process this screen can be restored without a login, so the
		// user is read back from the account table.
		Configuration mConfiguration = Configuration.getConfiguration();
		// Example: an empty uid in memory after a process restart is replaced by the stored
		// account, so the badge queries have a login_id to use.
		if (TextUtils.isEmpty(mConfiguration.getUser().getUid())) {
			mConfiguration.setUser(mConfiguration.getAccountDB(this));
		}

		setView();

		// Type 2: poll with a growing interval (PrivateMsgActivity switches to type 1 while open).
		Intent mIntent = new Intent(this, FansService.class);
		mIntent.putExtra("request_data_type", 2);
		startService(mIntent);

		IntentFilter filter = new IntentFilter();
		// New private and new system messages both change the msg tab's count.
		filter.addAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
		filter.addAction("com.lanravio.NEW_SYS_MSG_ARRIVE_ACTION");
		filter.addAction("com.lanravio.NEW_MSG_COUNT_ARRIVE_ACTION");
		// Registered here and unregistered in onDestroy; the same receiver instance must be used
		// for both calls.
		registerReceiver(receiver, filter);
	}

	private void setView() {
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		mainRadio = (BadgeRadioGroup) findViewById(R.id.main_radio);
		mainRadio.setOnCheckedChangeListener(this);
		showTab(TAB_HOME, MyStarListActivity.class);
	}

	/**
	 * Starts the tab's activity the first time and brings it back afterwards, and shows its window.
	 */
	private void showTab(String tag, Class<?> cls) {
		Window window = getLocalActivityManager().startActivity(tag, new Intent(this, cls));
		// Only one tab's window is attached at a time; the decor view already in the frame must be
		// removed before another tab's is added.
		tabContent.removeAllViews();
		tabContent.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_home:
			showTab(TAB_HOME, MyStarListActivity.class);
			break;
		case R.id.rb_game:
			showTab(TAB_GAME, GamesActivity.class);
			break;
		case R.id.rb_talk:
			showTab(TAB_TALK, SayBarActivity.class);
			break;
		case R.id.rb_msg:
			showTab(TAB_MSG, MessageActivity.class);
			break;
		case R.id.rb_more:
			showTab(TAB_MORE, MoreActivity.class);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badges are recounted on every return, since messages may have been read on another
		// screen.
		new BadgeAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Logout finishes the more tab, which finishes this screen, so polling stops here too.
		stopService(new Intent(this, FansService.class));
		super.onDestroy();
	}

	NewMsgBroadcastReceiver receiver = new NewMsgBroadcastReceiver();

	class NewMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new BadgeAsyncTask().execute();
		}
	}

	/**
	 * Counts unread private and system messages of the current user (msg tab) and the new replies to
	 * favourite and own says (talk tab), from the tables FansService fills.
	 */
	private class BadgeAsyncTask extends AsyncTask<Void, Void, int[]> {

		@Override
		protected int[] doInBackground(Void... params) {
			// Index 0 is the msg tab's count and index 1 the talk tab's; on an exception whatever
			// was counted so far is returned, zeros otherwise.
			int[] counts = new int[2];
			String uid = Configuration.getConfiguration().getUser().getUid();
			try {
				Cursor c = FansApplication.mDBOpenHelper.getReadableDatabase().rawQuery(
						"select (select count(*) from private_message where login_id=? and read=0)"
								+ " + (select count(*) from sys_message where login_id=? and read=0)",
						new String[] { uid, uid });
				if (c.moveToFirst()) {
					counts[0] = c.getInt(0);
				}
				c.close();
				Remind mRemind = RemindLogic.queryAllUnreadMsgCount();
				if (mRemind != null) {
					// Example: 2 new replies to favourites and 3 to own says give a talk badge of
					// 5.
					counts[1] = mRemind.getBbs_fav() + mRemind.getBbs_mine();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return counts;
		}

		@Override
		protected void onPostExecute(int[] counts) {
			super.onPostExecute(counts);
			mainRadio.setBadgeAtIndex(counts[0], INDEX_MSG);
			mainRadio.setBadgeAtIndex(counts[1], INDEX_TALK);
		}
	}
}
