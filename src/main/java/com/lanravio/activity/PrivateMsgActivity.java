/*
 * A chat screen for one conversation with one other user, whose id tuid comes from the launching
 * intent and keys every load, delete and refresh. QueryDataAsyncTask loads the stored messages in
 * the background and replaces messageList, which MessageAdapter shows as left rows for the other
 * user and right rows for the current user. SendAsyncTask posts the contents of content through
 * MessageLogic and stores the reply locally. It then broadcasts the new-private-message action,
 * which this screen's own receiver catches to re-query, so the list refreshes through that
 * broadcast. onCreate starts FansService with request_data_type 1 and onDestroy starts it with 2.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.adapter.EmotionAdapter;
import com.lanravio.business.MessageLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.PrivateMessage;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.service.FansService;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SmileyParser;
import com.lanravio.utils.TimeUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Row view types, kept below getViewTypeCount() of 2 as BaseAdapter requires;
     * MESSAGE_TALK_PERSON picks the left layout for the other user and MESSAGE_ME the right layout
     * for the current user.
     */
    private static final int MESSAGE_ME = 0;
    private static final int MESSAGE_TALK_PERSON = 1;	
	private Context mContext = this;
    private Button back,clearData;
	private LayoutInflater mInflater;
	private PullToRefreshListView pullToRefreshListView;
	private MessageAdapter mMessageAdapter;
	/**
	 * Replaced as a whole by QueryDataAsyncTask; the adapter reads this field on every call, so
	 * swapping the reference and notifying is enough to show the new list.
	 */
	private ArrayList<PrivateMessage> messageList = new ArrayList<PrivateMessage>();	
	private ImageView insertPic,insertFace;
	private EditText privateMsg;
	private Button send;	
	ProgressDialog mProgressDialog;
	/**
	 * Text to send, written on the UI thread by onClick or setData and read by
	 * SendAsyncTask.doInBackground.
	 */
	private String content="";
	private String msgId = "";
	/**
	 * tuid is the other participant's id and the conversation key used for querying, deleting and
	 * matching incoming broadcasts; avatar is that user's avatar, copied onto each sent message.
	 */
	private String tuid = "", nickname = "", avatar = "";
	private TextView privateMsgTitle;
	private AsyncImageLoader mAsyncImageLoader;
    private InputMethodManager imm;
	
	// 表情
	private EmotionAdapter mEmotionAdapter;
	private GridView mGridView;
	private SmileyParser parser;
	/**
	 * Indexed by grid position in mGridItemClickListener, in step with the drawables loaded into
	 * expressionList.
	 */
	private String[] mSmileyTexts;
	private List<Drawable> expressionList = new ArrayList<Drawable>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.private_msg_layout);
		
		// findView must run first, because setListener and setData both use the views it looks up.
		findView();
		setListener();
        setData();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mAsyncImageLoader = new AsyncImageLoader();
        
        // Paired with request_data_type 2 in onDestroy, so the service is told when this screen
        // opens and when it closes.
        Intent intent = new Intent(this, FansService.class);
        intent.putExtra("request_data_type", 1);
        startService(intent);
        
        queryDataAndUpdateUIFromBottom();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
        // Registered only after the first query has started, and unregistered in onDestroy.
        registerReceiver(receiver, filter);
	}

	private void findView() {
	    back = (Button) findViewById(R.id.back_btn);
	    clearData = (Button) findViewById(R.id.clear_data_btn);
	    pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_msg_list);
	    privateMsg = (EditText) findViewById(R.id.send_private_msg_et);
	    send = (Button) findViewById(R.id.send_private_msg_btn);
	    privateMsgTitle = (TextView) findViewById(R.id.private_msg_title);
    	insertPic = (ImageView) findViewById(R.id.ivInsertPic);
	    insertFace = (ImageView) findViewById(R.id.ivInsertFace);
	    mGridView = (GridView) findViewById(R.id.emotionLayout);
	    
	    // 加载表情图片
	    mEmotionAdapter = new EmotionAdapter(this, expressionList);
	    mGridView.setAdapter(mEmotionAdapter);	    
		// init must come before getInstance; the smiley texts and ids are then read from the same
		// parser.
		SmileyParser.init(this);
		parser = SmileyParser.getInstance();
		mSmileyTexts = parser.getSmileyTexts();
		String[] smileys = parser.getSmileyIds();
		ApplicationInfo appInfo = getApplicationInfo();
		// Each id name is resolved to a drawable in this app's package in array order, so grid
		// cell i shows drawable i while a click inserts mSmileyTexts[i].
		for (int i = 0; i < smileys.length; i++){
		    int resID = getResources().getIdentifier(smileys[i], "drawable", appInfo.packageName);
		    Drawable mDrawable = getResources().getDrawable(resID);
		    expressionList.add(mDrawable);
		}
	}
	
	private void setListener() {
        back.setOnClickListener(this);
        clearData.setOnClickListener(this);
        send.setOnClickListener(this);
        insertFace.setOnClickListener(this);
        privateMsg.setOnClickListener(this);
        
        mGridView.setOnItemClickListener(mGridItemClickListener);
	}
	
	private void setData() {
        Intent intent = getIntent();
        msgId = intent.getStringExtra("msgId");
        tuid = intent.getStringExtra("tuid");
        nickname = intent.getStringExtra("nickname");
        avatar = intent.getStringExtra("avatar");
        
        privateMsgTitle.setText(nickname);
        // Type defaults to 3 when the extra is absent; only type 2 sends the passed content as
        // soon as the screen opens.
        int type = intent.getIntExtra("type", 3);
        if (type == 2) {
            content = intent.getStringExtra("content");
            new SendAsyncTask().execute();
        }
        mMessageAdapter = new MessageAdapter();
        pullToRefreshListView.setAdapter(mMessageAdapter);
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The broadcast carries no msgid, so this screen's receiver does not reload, since neither
        // uid.equals(null) nor tuid.equals(null) holds; other listeners still get the signal.
        case R.id.back_btn:
            finish();
            
            Intent intent = new Intent();
            intent.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
            sendBroadcast(intent);
            break;
        case R.id.ivInsertFace: {
            // Toggles between the emoji grid and the soft keyboard, so only one of them is shown
            // at a time.
            if (mGridView.getVisibility() == View.GONE) {
                mGridView.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(privateMsg.getWindowToken(), 0);
            } else {
                mGridView.setVisibility(View.GONE);
                imm.showSoftInput(privateMsg, InputMethodManager.SHOW_FORCED);
            }
            break;
        }
            
        // The screen is emptied at once, and this conversation's stored rows (msgid = tuid) are
        // deleted off the UI thread.
        case R.id.clear_data_btn:
            // The screen is emptied at once, and this conversation's stored rows (msgid = tuid) are
            // deleted off the UI thread.
            messageList.clear();
            mMessageAdapter.notifyDataSetChanged();
            
            DBAsyncTask task = new DBAsyncTask();
            task.execute();
            break;
        case R.id.send_private_msg_et: {
            if (mGridView.getVisibility() == View.VISIBLE) {
                mGridView.setVisibility(View.GONE);
            }
            break;
        }
        case R.id.send_private_msg_btn:
            content = privateMsg.getText().toString();
            // Only the empty string is skipped, so whitespace-only text is still sent.
            if(!"".equals(content)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
                imm.hideSoftInputFromWindow(privateMsg.getWindowToken(), 0); //隐藏键盘

                new SendAsyncTask().execute();
            }
            break;
        default:
            break;
        }
    }

    private void queryDataAndUpdateUIFromBottom() {
        // Stacking from the bottom and always scrolling keep the newest message in view after each
        // reload.
        pullToRefreshListView.getRefreshableView().setStackFromBottom(true);
        pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        
        new QueryDataAsyncTask().execute();
    }

    class SendAsyncTask extends AsyncTask<Object, Void, HttpResult> {

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            mProgressDialog = ProgressDialog.show(PrivateMsgActivity.this,"", getString(R.string.operation_loading_str), true, false);
            super.onPreExecute();
        }

        @Override
        protected HttpResult doInBackground(Object... params) {
            // Returns null when content is empty, which onPostExecute treats as nothing to show.
            return !("".equals(content))?(MessageLogic.sendPrivateMsg(tuid, content,PrivateMsgActivity.this.getClass().getSimpleName(), mContext)):null;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Codes 1607 and 1608 report a block in either direction and only show a toast; any
            // other code is treated as a sent message.
            if (result != null && result.getStatus() && result.getData() != null) {
                PrivateMessage msg = (PrivateMessage) result.getData();
                if ("1607".equals(msg.getCode())) {
                    Toast.makeText(mContext, "您已被对方拉黑，无法私聊。", 1000).show();
                } else if ("1608".equals(msg.getCode())) {
                    Toast.makeText(mContext, "您已将对方拉黑，无法私聊。", 1000).show();
                } else {
                    // The sent message is stored with the other user's avatar, the image left rows
                    // show for that conversation.
                    msg.setAvatar(avatar);
                    XLog.i("chatlog", "add db:" + avatar);
                    MessageLogic.insertMeMsg(msg);

                    privateMsg.setText("");

                    Intent intent = new Intent();
                    intent.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
                    // The receiver reloads when this id equals the current user's uid or tuid,
                    // which refreshes the list with the row just inserted.
                    intent.putExtra("msgid", msg.getUid());
                    sendBroadcast(intent);
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Sends the same id-less broadcast as the back button, after the default back handling.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION");
        sendBroadcast(intent);
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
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
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            PrivateMessage msg = messageList.get(position);
            // For example, a row with uid 42 and msgId 42 is from the other user and uses the left
            // layout; uid 7 with msgId 42 uses the right layout.
            return msg.getUid().equals(msg.getMsgId()) ? MESSAGE_TALK_PERSON
                    : MESSAGE_ME;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PrivateMessage msg = messageList.get(position);
            // Because the view type decides the layout, a recycled convertView always has the
            // matching layout and a ViewHolder tag.
            if (getItemViewType(position) == MESSAGE_TALK_PERSON) {
                ViewHolder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.msg_item_left, null);
                    
                    holder = new ViewHolder();
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                    holder.content = (TextView) convertView.findViewById(R.id.content_tv);
                    holder.date = (TextView) convertView.findViewById(R.id.date_tv);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                
                if(!"".equals(msg.getContent())){
                	final CharSequence tvContentChar = parser.addSmileySpans(msg.getContent());
                    holder.content.setText(tvContentChar);
                } else {
                    holder.content.setText("");
                }
                if(!"".equals(msg.getDate())){
                	// Dates are stored as epoch-second strings; a non-numeric value makes
                	// parseLong throw.
                	holder.date.setText(TimeUtil.converTime(mContext,Long.parseLong(msg.getDate())));
                } else {
                    holder.date.setText("");
                }
                // Left rows use the avatar stored on the message, while right rows use the
                // logged-in user's avatar.
                setImage(msg.getAvatar(), holder.avatar);
                
                // Tapping the avatar opens the profile of the row's msgId user, with source 116.
                final String uid = msg.getMsgId();
                final String nickname = msg.getName();
                holder.avatar.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                        mIntent.putExtra("source", 116);
                        mIntent.putExtra("uid", uid);
                        mIntent.putExtra("nickname", nickname);
                        startActivity(mIntent);
                    }});
            } else if (getItemViewType(position) == MESSAGE_ME) {
                ViewHolder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.msg_item_right, null);

                    holder = new ViewHolder();
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                    holder.content = (TextView) convertView.findViewById(R.id.content_tv);
                    holder.date = (TextView) convertView.findViewById(R.id.date_tv);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                
                if(!"".equals(msg.getContent())){                	
                    CharSequence tvContentChar = parser.addSmileySpans(msg.getContent());
                    holder.content.setText(tvContentChar);
                } else {
                    holder.content.setText("");
                }
                if(!"".equals(msg.getDate())){
                	holder.date.setText(TimeUtil.converTime(mContext,Long.parseLong(msg.getDate())));
                } else {
                    holder.date.setText("");
                }
                
                User user = Configuration.getConfiguration().getUser();
                setImage(user.getAvatar(), holder.avatar);
                
                // Own rows open the profile of the message's uid instead.
                final String uid = msg.getUid();
                final String nickname = msg.getName();
                holder.avatar.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                        mIntent.putExtra("source", 116);
                        mIntent.putExtra("uid", uid);
                        mIntent.putExtra("nickname", nickname);
                        startActivity(mIntent);
                    }});
            }

            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView content;
            TextView date;
            TextView name;
        }
        
        /**
         * A null URL loads nothing and leaves whatever image the possibly recycled view already
         * shows.
         */
        private void setImage(String avatarUrl, ImageView imageView){
        	if (null != avatarUrl) {
                // The cache file name is the last path segment, so a/b/c.png gives c.png, and a
                // value with no slash is used whole.
                String fileName = avatarUrl.substring(avatarUrl.lastIndexOf('/') + 1);
                mAsyncImageLoader.loadImageImmediately(avatarUrl, fileName, imageView);
            }
        }
    
    }
    
    class DBAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... param) {
           // Only the stored rows are removed here, because the UI list was already cleared before
           // this task started.
           MessageLogic.deletePrivateMessageByMsgId(tuid);
            return null;
        }

    }
    
    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
        
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		    String keyDescription = mSmileyTexts[position];
		    int index = privateMsg.getSelectionStart();
		    Editable mEditableText = privateMsg.getEditableText();
		    // getSelectionStart is -1 with no cursor; in that case, or when the cursor is at the
		    // end, the key is appended.
		    if(index < 0 || index >= mEditableText.length()) {
			    index = mEditableText.length();
			    mEditableText.append(parser.addSmileySpans(keyDescription));
		    }
		    else {
			    mEditableText.insert(index, parser.addSmileySpans(keyDescription));
	    	}
	    	
            // For a 5-character text with the cursor at the end and a 4-character key, the cursor
            // moves to 9; this assumes the span keeps the key's length.
            privateMsg.setSelection(index + keyDescription.length());
	    }
	};
	
    class QueryDataAsyncTask extends AsyncTask<Object, Void, ArrayList<PrivateMessage>> {

        @Override
        protected ArrayList<PrivateMessage> doInBackground(Object... params) {
            return MessageLogic.queryPrivateMsg(tuid);
        }

        @Override
        protected void onPostExecute(ArrayList<PrivateMessage> result) {
            super.onPostExecute(result);
            
            // A null result keeps the current list on screen.
            if (result != null) {
                messageList = result;
                mMessageAdapter.notifyDataSetChanged();
            }
        }

    }
    
    @Override
    protected void onDestroy() {
        // The receiver is removed before the service is told, so no reload is triggered while the
        // activity is being destroyed.
        unregisterReceiver(receiver);
        Intent intent = new Intent(this, FansService.class);
        intent.putExtra("request_data_type", 2);
        startService(intent);
        super.onDestroy();
    }

    NewMsgArriveBroadcastReceiver receiver = new NewMsgArriveBroadcastReceiver();
    
    class NewMsgArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with another action, or a null intent, are ignored.
            if (intent == null || !intent.getAction().equalsIgnoreCase("com.lanravio.NEW_PRIVATE_ARRIVE_ACTION")) {
                return;
            }
            
            String msgid = intent.getStringExtra("msgid");
            String uid = Configuration.getConfiguration().getUser().getUid();
            // Reloads only for messages involving this conversation: an id equal to the current
            // user's uid or to tuid.
            if (uid.equals(msgid) || tuid.equals(msgid)) {
                queryDataAndUpdateUIFromBottom();
            }
        }
        
    }
    
}
