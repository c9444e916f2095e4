/*
 * Shows two pull-to-refresh lists for the logged-in user, private conversations and system
 * messages, and the shared tab field picks which one is visible. setData shows the chosen list and
 * starts QueryDBAsyncTask, which reads up to 100 rows from the local database off the main thread;
 * its onPostExecute then swaps the backing list and notifies the adapter. UpdateDBAsyncTask marks
 * messages read or deletes them, and most of its operations then broadcast the private-message
 * action. The receiver, registered in onCreate and unregistered in onDestroy, turns that broadcast
 * back into a reload.
 */
package com.lanravio.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.business.MessageLogic;
import com.lanravio.config.Configuration;
import com.lanravio.db.DBOpenHelper;
import com.lanravio.models.PrivateMessage;
import com.lanravio.models.SysMessage;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SmileyParser;
import com.lanravio.utils.TimeUtil;
import com.lanravio.view.BadgeView;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	
	private PullToRefreshListView privateMsgListView;
	
	private Context mContext = this;
	
	private PullToRefreshListView sysMsgListView;
	
	private RadioGroup msgCategory;
	
	private SmileyParser parser;
	
	private LayoutInflater mInflater;

	private static final int TAB_PRIVATE_MSG = 1;

	private static final int TAB_SYS_MSG = TAB_PRIVATE_MSG+1;
	
	/**
	 * Shared by setData, the radio listener and the receiver. It starts on the private tab, so the
	 * first load in onCreate queries private messages.
	 */
	private int tab = TAB_PRIVATE_MSG;
	
	/**
	 * QueryDBAsyncTask replaces these lists whole instead of filling them in place. The adapters
	 * read the fields on every call, so a new list is picked up after notifyDataSetChanged.
	 */
	private ArrayList<PrivateMessage> privateMsgList = new ArrayList<PrivateMessage>();
	
	private ArrayList<SysMessage> sysMsgList = new ArrayList<SysMessage>();
	
	private PrivateMsgAdapter mPrivateMsgAdapter;
	
	private SysMsgAdapter mSysMsgAdapter;
	
	/**
	 * Operation codes for UpdateDBAsyncTask, chained to give 1 to 4. They only need to differ from
	 * each other.
	 */
	private static final int DB_OPERATE_UPDATA_PRIVATE_MSG = 1;
	
	private static final int DB_OPERATE_DELETE_PRIVATE_MSG = DB_OPERATE_UPDATA_PRIVATE_MSG+1;
	
	private static final int DB_OPERATE_UPDATA_SYS_MSG = DB_OPERATE_DELETE_PRIVATE_MSG+1;
	
	private static final int DB_OPERATE_DELETE_SYS_MSG = DB_OPERATE_UPDATA_SYS_MSG+1;

	/**
	 * This one instance is registered in onCreate for both arrival actions and unregistered in
	 * onDestroy.
	 */
	NewMsgArriveBroadcastReceiver receiver = new NewMsgArriveBroadcastReceiver();
	
	private AsyncImageLoader mAsyncImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		mInflater = LayoutInflater.from(this);
		findView();
		setListener();
		
		// The parser must be initialised with a context before getInstance, because getView uses
		// it to render smiley spans in private rows.
		SmileyParser.init(this);
		parser = SmileyParser.getInstance();
		mAsyncImageLoader = new AsyncImageLoader();
		// Both adapters are attached before the first setData, so the query's notifyDataSetChanged
		// always has an adapter to update.
		mPrivateMsgAdapter = new PrivateMsgAdapter();
		privateMsgListView.setAdapter(mPrivateMsgAdapter);
		mSysMsgAdapter = new SysMsgAdapter();
		sysMsgListView.setAdapter(mSysMsgAdapter);
		setData(tab);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
		filter.addAction("com.lanravio.NEW_SYS_MSG_ARRIVE_ACTION");
		registerReceiver(receiver, filter);
	}



	/**
	 * 根据所选项目获取数据
	 */
	private void setData(int type) {
		// The tab field decides which list is shown and queried; a value outside the two tabs
		// changes neither visibility nor data.
		switch(tab) {
		case TAB_PRIVATE_MSG:
			privateMsgListView.setVisibility(View.VISIBLE);
			sysMsgListView.setVisibility(View.GONE);
			new QueryDBAsyncTask(TAB_PRIVATE_MSG).execute();
			break;
		case TAB_SYS_MSG:
			privateMsgListView.setVisibility(View.GONE);
			sysMsgListView.setVisibility(View.VISIBLE);
			new QueryDBAsyncTask(TAB_SYS_MSG).execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		privateMsgListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_private_msg_list);
		sysMsgListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_sys_msg_list);
		msgCategory = (RadioGroup) findViewById(R.id.msgCategory);
		
		// Each list gets its own centred, non-clickable text view as its empty view, so an empty
		// list shows a hint instead of a blank area.
		TextView privateMsgTV = new TextView(this);
		privateMsgTV.setClickable(false);
		privateMsgTV.setFocusable(false);
		privateMsgTV.setGravity(Gravity.CENTER);
		privateMsgTV.setText("还没有聊天记录哦！");
		privateMsgListView.setEmptyView(privateMsgTV);
		TextView sysMsgTV = new TextView(this);
		sysMsgTV.setClickable(false);
		sysMsgTV.setFocusable(false);
		sysMsgTV.setGravity(Gravity.CENTER);
		sysMsgTV.setText("没有系统消息！");
		sysMsgListView.setEmptyView(sysMsgTV);
	}
	
	private void setListener(){
		msgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the system tab also queues marking all system messages read, before the
				// reload below is started.
				if (checkedId == R.id.private_msg_rb) {
					tab = TAB_PRIVATE_MSG;
				} else if (checkedId == R.id.sys_msg_rb) {
					tab = TAB_SYS_MSG;
					new UpdateDBAsyncTask(DB_OPERATE_UPDATA_SYS_MSG).execute();
				}
				// Any other checked id keeps the previous tab but still reloads it.
				setData(tab);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	class NewMsgArriveBroadcastReceiver extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			// Actions are compared ignoring case. UpdateDBAsyncTask sends the private action after
			// its read and delete operations, so those changes come back here as reloads.
			if(intent != null){
				if(intent.getAction().equalsIgnoreCase("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION")) {
					setData(TAB_PRIVATE_MSG);
				}else if(intent.getAction().equalsIgnoreCase("com.lanravio.NEW_SYS_MSG_ARRIVE_ACTION")) {
					// While the system tab is the current one, a newly arrived system message also
					// triggers marking all system messages read; setData is called in either case.
					if (tab == TAB_SYS_MSG) {
						new UpdateDBAsyncTask(DB_OPERATE_UPDATA_SYS_MSG).execute();
					}
					setData(TAB_SYS_MSG);
				}
			}
		}
	}

	class PrivateMsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts the list field as it is at call time, so replacing privateMsgList in
			// onPostExecute is enough before notifying.
			return privateMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and builds its holder and a BadgeView on the avatar
			// once. A recycled row gets both back through its tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.private_msg_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.date = (TextView) convertView.findViewById(R.id.date_tv);
				holder.content = (TextView) convertView.findViewById(R.id.content_tv);
				BadgeView badge = new BadgeView(mContext, holder.imageView);
				holder.badge = badge;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final PrivateMessage message = privateMsgList.get(position);
			holder.name.setText(message.getName());
			// The date string was made from the long createtime column, so it parses back to that
			// number, which TimeUtil turns into display text.
			holder.date.setText(TimeUtil.converTime(mContext, Long.parseLong(message.getDate())));
			CharSequence tvContentChar = parser.addSmileySpans(message.getContent());
			holder.content.setText(tvContentChar);
			holder.badge.setNum(message.getUnreadMsgNum());
			// Resets to the default avatar before loading, so a recycled row does not keep the
			// previous message's picture; with a null URL setImage does nothing and the default
			// stays.
			holder.imageView.setImageResource(R.drawable.default_avatar_large);
			setImage(message.getAvatar(), holder.imageView);
			// The row and holder are recycled, so these finals pin this position's values for the
			// listeners created below.
			final String uid = message.getUid();
			final String tuid = message.getMsgId();
			final String nickname = message.getName();
			final String avatar = message.getAvatar();
			final int unreadMsgNum = message.getUnreadMsgNum();
			final BadgeView badge = holder.badge;
			final String msgId = message.getMsgId();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PrivateMsgActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("tuid", tuid);
					intent.putExtra("msgId", tuid);
					intent.putExtra("nickname", nickname);
					intent.putExtra("avatar", avatar);
					intent.putExtra("type", 3);
					startActivity(intent);
					// Marks the in-memory message with -1 unread at once, before the database
					// update and the reload it triggers finish.
					badge.setVisibility(View.GONE);
					message.setUnreadMsgNum(-1);
					// The database is only touched when the query reported unread rows for this
					// conversation (c greater than 0).
					if (unreadMsgNum > 0) {
						new UpdateDBAsyncTask(DB_OPERATE_UPDATA_PRIVATE_MSG).execute(msgId);
					}
				}
			});
			final int index=position;
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				 
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(mContext)
					.setTitle("删除数据")
					.setMessage("确定删除该条数据吗？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the row from memory first so it disappears at once, then
							// deletes by msgId in the background; that task broadcasts the private
							// action, which reloads the list.
							privateMsgList.remove(index);
							notifyDataSetChanged();
							new UpdateDBAsyncTask(DB_OPERATE_DELETE_PRIVATE_MSG).execute(msgId);
						}
					})
					.setNegativeButton("否", null)
					.show();
					// Returning true consumes the long press, so the row's click listener does not
					// also fire and open the conversation.
					return true;
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView imageView;
			TextView name;
			TextView date;
			TextView content;
			BadgeView badge;
		}
	}
	
	class SysMsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return sysMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Same holder reuse as the private rows, but without a badge.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.sys_msg_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.date = (TextView) convertView.findViewById(R.id.date_tv);
				holder.content = (TextView) convertView.findViewById(R.id.content_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			SysMessage message = sysMsgList.get(position);
			holder.name.setText(message.getUsername());
			holder.content.setText(message.getContent());
			holder.date.setText(TimeUtil.converTime(mContext, Long.parseLong(message.getDate())));
			setImage(message.getAvatar(), holder.avatar);
			final int index=position;
			final String msgId = message.getId();
			// System rows have only a long-press delete; their delete operation sends no
			// broadcast, so only the in-memory removal updates the list.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(mContext)
					.setTitle("删除数据")
					.setMessage("确定删除该条数据吗？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sysMsgList.remove(index);
							notifyDataSetChanged();
							new UpdateDBAsyncTask(DB_OPERATE_DELETE_SYS_MSG).execute(msgId);
						}
					})
					.setNegativeButton("否", null)
					.show();
					return true;
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView avatar;
			TextView name;
			TextView date;
			TextView content;
		}
	}
	
	/**
	 * The text after the last '/' becomes the image name for the loader, e.g. "x/y/avatar.png"
	 * gives "avatar.png". A URL with no slash gives lastIndexOf -1, so the whole URL is used.
	 */
	private void setImage(String url, ImageView imageView) {
		if (url != null) {
			String imageName = url.substring(url.lastIndexOf('/') + 1);
			mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
		}
	}
	
	/**
	 * The tab is fixed when the task is created, so a query keeps filling its own list even if the
	 * user switches tabs before it finishes.
	 */
	class QueryDBAsyncTask extends AsyncTask< String, Void, List> {

		private int tab;
		
		public QueryDBAsyncTask(int tab) {
			this.tab = tab;
		}
		
		@Override
		protected List doInBackground(String... params) {
			List result = null;
			DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
			if (tab == TAB_PRIVATE_MSG) {
				// Groups this login's private rows by msgid to get one row per conversation,
				// newest first, at most 100. The count(case ...) counts the rows in each group
				// whose read column is 0, exposed as c. SQLite takes the other selected columns
				// from one row of the group.
				String sql = "select *,count(case read when 0 then 1 end)   as c  from private_message where login_id="+
						Configuration.getConfiguration().getUser().getUid()+" group by msgid order by createtime desc limit 100";
				Cursor privateMessageHistoryByLoginId = mDBOpenHelper.select(sql);
				// A null cursor leaves result null, which onPostExecute ignores.
				if (privateMessageHistoryByLoginId != null) {
					result = new ArrayList<PrivateMessage>();
					// On an empty cursor moveToFirst leaves it after the last row, so the loop
					// never runs and an empty list is returned.
					privateMessageHistoryByLoginId.moveToFirst();
					while (!privateMessageHistoryByLoginId.isAfterLast()) {
						PrivateMessage message = new PrivateMessage();
						message.setUid(privateMessageHistoryByLoginId.getString(privateMessageHistoryByLoginId.getColumnIndex("uid")));
						message.setName(privateMessageHistoryByLoginId.getString(privateMessageHistoryByLoginId.getColumnIndex("username")));
						message.setContent(privateMessageHistoryByLoginId.getString(privateMessageHistoryByLoginId.getColumnIndex("message")));
						// createtime is read as a long and stored as its decimal string; getView
						// parses it back with Long.parseLong.
						message.setDate(privateMessageHistoryByLoginId.getLong(privateMessageHistoryByLoginId.getColumnIndex("createtime"))+"");
						message.setAvatar(privateMessageHistoryByLoginId.getString(privateMessageHistoryByLoginId.getColumnIndex("avatar")));
						message.setMsgId(privateMessageHistoryByLoginId.getString(privateMessageHistoryByLoginId.getColumnIndex("msgid")));
						message.setUnreadMsgNum(privateMessageHistoryByLoginId.getInt(privateMessageHistoryByLoginId.getColumnIndex("c")));
						result.add(message);
						privateMessageHistoryByLoginId.moveToNext();
					}
					privateMessageHistoryByLoginId.close();
				}
			} else if (tab == TAB_SYS_MSG) {
				// System messages are not grouped: the newest 100 rows for this login, one row
				// each.
				String sql = "select * from sys_message where login_id="+
						Configuration.getConfiguration().getUser().getUid()+" order by createtime desc"+" limit 100 ";
				Cursor sysMsgCursor = mDBOpenHelper.select(sql);
				if (sysMsgCursor != null) {
					result = new ArrayList<SysMessage>();
					sysMsgCursor.moveToFirst();
					while (!sysMsgCursor.isAfterLast()) {
						SysMessage message = new SysMessage();
						message.setId(sysMsgCursor.getString(sysMsgCursor.getColumnIndex("id")));
						message.setContent(sysMsgCursor.getString(sysMsgCursor.getColumnIndex("message")));
						message.setDate(sysMsgCursor.getLong(sysMsgCursor.getColumnIndex("createtime"))+"");
						message.setUsername(sysMsgCursor.getString(sysMsgCursor.getColumnIndex("username")));
						message.setAvatar(sysMsgCursor.getString(sysMsgCursor.getColumnIndex("avatar")));
						result.add(message);
						sysMsgCursor.moveToNext();
					}
					sysMsgCursor.close();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			// A null or empty result keeps the current list and does not notify, so a list that
			// becomes empty in the database is only cleared by the in-memory removals in the
			// delete dialogs.
			if (result != null && result.size()>0) {
				if (tab == TAB_PRIVATE_MSG) {
					// The raw cast is needed because the task returns an untyped List.
					privateMsgList = (ArrayList) result;
					mPrivateMsgAdapter.notifyDataSetChanged();
				} else if (tab == TAB_SYS_MSG) {
					sysMsgList = (ArrayList) result;
					mSysMsgAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * params[0] must be the msgId for the two msgId operations. The mark-all-system-read operation
	 * takes no parameter and uses the logged-in uid instead.
	 */
	class UpdateDBAsyncTask extends AsyncTask<String, Void, Void> {

		private int type;
		
		public UpdateDBAsyncTask(int type) {
			this.type = type;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			if (type == DB_OPERATE_DELETE_PRIVATE_MSG) {
				MessageLogic.deletePrivateMessageByMsgId(params[0]);
				Intent msgIntent = new Intent();
				msgIntent.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
				// sendBroadcast runs on the background thread, while the registered receiver's
				// onReceive runs on the main thread, where it can touch the views.
				sendBroadcast(msgIntent);
			}else if (type == DB_OPERATE_UPDATA_PRIVATE_MSG) {
				MessageLogic.updatePrivateMessageByMsgId(params[0]);
				Intent msgIntent = new Intent();
				msgIntent.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
				sendBroadcast(msgIntent);
			} else if (type == DB_OPERATE_DELETE_SYS_MSG) {
				// No broadcast is sent here, unlike the other three operations.
				MessageLogic.deleteSysMessageByMsgId(params[0]);
			} else if (type == DB_OPERATE_UPDATA_SYS_MSG) {
				MessageLogic.updateAllSysMessage(Configuration.getConfiguration().getUser().getUid());
				Intent msgIntent = new Intent();
				msgIntent.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
				sendBroadcast(msgIntent);
			}
			return null;
		}
	}
	
}
