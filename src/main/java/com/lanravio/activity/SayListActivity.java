/*
 * Shows a pull-to-refresh list of posts fetched in pages of 20 through SayBarLogic.getList, with
 * title, empty-list tip and query filters picked from the launching Intent's "source" extra.
 * onCreate finds the views, reads the Intent (which also builds the adapter and starts the first
 * load) and then wires the listeners. Two AsyncTasks share the fields next_start, isRefresh and
 * SayListType: the tasks read them in the background call, and the listeners and onActivityResult
 * set them before starting a task. Results replace the adapter's list when next_start is 0 and are
 * appended to it otherwise. Tapping a row opens SayDetailActivity, and results coming back from
 * child screens trigger reloads.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.SayBarLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Say;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SmileyParser;
import com.lanravio.utils.ToastUtil;
import com.lanravio.view.pulltorefresh.PullToRefreshBase;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SayListActivity extends BaseActivity {
	
	private final Context mContext = this;
	
	private Button back;
	private Button next;
	private TextView tvTopTitle;
	
	private LinearLayout orderbyLayout;
	private RadioGroup rgCategory;
	private RadioButton rbHot;
	private RadioButton rbNew;
	
	private PullToRefreshListView mPullToRefreshListView;
	ProgressDialog mProgressDialog;
	
	private SayBarStarListAdapter mAdapter;
	/**
	 * Empty list handed to the adapter at setup, so the list view has data to bind before the
	 * first load finishes.
	 */
	private List<Say> says = new ArrayList<Say>();
	
	private SmileyParser parser;
	
	/**
	 * Either "hot" or "new"; sent as the sort value in every getList call and set by the category
	 * radio group and by onActivityResult.
	 */
	private String SayListType="hot";
	
	private int source = 0;//获取来源
	private String friendlyTips = "";
	private String starid = "";
	private String starname= "";
	private String tid = "";
    
	private String uid ="";
	
	/**
	 * True when a load comes from a pull gesture: no progress dialog is shown, and the star task
	 * then skips scrolling back to the top.
	 */
	private boolean isRefresh = false;
	/**
	 * Offset of the next page to request; 0 means the result replaces the list instead of being
	 * appended.
	 */
	private int next_start = 0;
	
	private boolean isDisplayCategory = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_list);
		
		SmileyParser.init(mContext);
		parser = SmileyParser.getInstance();
		// Order matters: getIntentData writes to the views found by setView, and setListener uses
		// mPullToRefreshListView, which is only assigned inside getIntentData through
		// setEmptyViewTips.
		setView();	
		getIntentData();
		setListener();
	}
	
	/**
	 * Must run after friendlyTips is set, because the empty view copies the text once, here.
	 */
	private void setEmptyViewTips() {

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(friendlyTips);
		mPullToRefreshListView.setEmptyView(tv);
		
		mAdapter = new SayBarStarListAdapter();
		// With false the adapter keeps this very list object rather than a copy.
		mAdapter.setList(says,false);
		mPullToRefreshListView.setAdapter(mAdapter);
	}
	
	
	/**
	 * Source 117 keeps the sort tabs and the post button; every other source hides both. Sources
	 * other than 116 and 117 take uid from the logged-in user.
	 */
	private void getIntentData() {
		Intent mIntent = getIntent();
		source = mIntent.getIntExtra("source", 0);
		starid = mIntent.getStringExtra("starid");
		starname = mIntent.getStringExtra("starname");
		
		if(source==117){
			tvTopTitle.setText(starname + getString(R.string.say_bar_list_title_str));
			friendlyTips = getString(R.string.no_say_friendly_tips_str);
			
			isDisplayCategory = true;
		}else if(source==116){
			//某个用户的发言
			uid = mIntent.getStringExtra("uid");
			String nickname = mIntent.getStringExtra("nickname");
			tvTopTitle.setText(nickname + "的发言");
			
			isDisplayCategory = false;
			orderbyLayout.setVisibility(View.GONE);
			next.setVisibility(View.INVISIBLE);
			
		}else{
			orderbyLayout.setVisibility(View.GONE);
			next.setVisibility(View.INVISIBLE);
			//个人中心
			if(source==105){
				//如果是我的收藏
				tvTopTitle.setText(R.string.say_bar_list_my_fav_str);
				friendlyTips = getString(R.string.no_my_fav_friendly_tips_str);
			}else if(source==106){
				//如果是我的发言
				tvTopTitle.setText(R.string.say_bar_list_my_say_str);
				friendlyTips = getString(R.string.no_my_say_friendly_tips_str);
			}
			uid = Configuration.getConfiguration().getUser().getUid();
			
			isDisplayCategory = false;
		}

		setEmptyViewTips();
		
		// The first load uses this task whatever the source; both tasks make the same getList call
		// and differ only in their post-processing.
		new getMyFavAndMySayListDataTask().execute();
		
	}
	
	/**
	 * Picks the task for a pull gesture; a source outside 105, 106, 116 and 117 loads nothing.
	 */
	private void switchTask() {
		if(source==117){
			// A star list needs a star id, so an empty id skips the request.
			if("".equals(starid)) return;
			new getMyStarSayListDataTask().execute();
		}else if(source==105||source==106||source==116){	
			new getMyFavAndMySayListDataTask().execute();
		}
	}
	
	private void setView() {
		
		orderbyLayout = (LinearLayout) findViewById(R.id.orderbyLayout);		
		
		rgCategory = (RadioGroup) findViewById(R.id.rgCategory);
		rbHot = (RadioButton) findViewById(R.id.rbHot);
		rbNew = (RadioButton) findViewById(R.id.rbNew);
		
		back = (Button) findViewById(R.id.top_btn_left);

		next = (Button) findViewById(R.id.top_btn_right);
		tvTopTitle = (TextView) findViewById(R.id.top_title);

	}
	
	private void setListener() {
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewSayActivity.class);
		        // The same code 109 is used as the request code here, and onActivityResult matches
		        // it as the result code.
		        intent.putExtra("source", 109);
		        intent.putExtra("starid", starid);
		        intent.putExtra("starname", starname);
		        startActivityForResult(intent, 109);
		        
			}

		});
		
		rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab change always reloads the first page, with the dialog shown and the list
				// scrolled to the top.
				next_start = 0;
				isRefresh = false;
				if(checkedId==rbHot.getId()){
					SayListType="hot";
				}else{
					SayListType="new";
				}
				new getMyStarSayListDataTask().execute();
			}
		});
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				// Pull-down reloads from offset 0 without a dialog, so the result replaces the
				// list.
				next_start = 0;
				isRefresh = true;
				switchTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
								
				// The page offset is the number of rows already shown: with 40 rows the request
				// asks for 20 items starting at 40.
				next_start = mAdapter.getCount();
				isRefresh = true;
				switchTask();
			}
		});
	}

	
	/** 
	 * 开启进度条 
	 */
	private void startProgressDialog() {
		// Indeterminate and not cancelable, so the user waits until a task's onPostExecute
		// dismisses it.
		mProgressDialog = ProgressDialog.show(this, "",
				getString(R.string.operation_loading_str), true, false);
	}
	
	/** 
	 * 取消进度条 
	 */
	private void stopProgressDialog() {
		// The null and isShowing checks make repeat calls harmless; clearing the field lets the
		// next start create a new dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 109) {
			SayListType = "new";
			// setChecked on an already checked button fires no change event, so in that case the
			// reload is started here; otherwise checking rbNew fires the listener, which reloads.
			if(rgCategory.getCheckedRadioButtonId()==rbNew.getId()){
				isRefresh = false;
				next_start = 0;
				
				new getMyStarSayListDataTask().execute();	
			}else{
				rbNew.setChecked(true);
			}
		}else if(resultCode==105){
			next_start = 0;
			new getMyFavAndMySayListDataTask().execute();
		}
		
	}
	
	class SayBarStarListAdapter extends BaseAdapter{
		
		private List<Say> says = new ArrayList<Say>();
		
        final String[] categoryItem = getResources().getStringArray(R.array.catagory_item);
		
		private LayoutInflater mInflater;
		private AsyncImageLoader mAsyncImageLoader;
		
		public SayBarStarListAdapter () {
			mInflater = LayoutInflater.from(mContext);
			mAsyncImageLoader = new AsyncImageLoader();
		}
		
		/**
		 * true appends to the current list; false swaps in the given list object, so later appends
		 * write into that object.
		 */
		public void setList(List<Say> says,boolean isAddList){
			if(isAddList){
				this.says.addAll(says);
			}else{
				this.says = says;
			}
		}
		
		@Override
		public int getCount() {
			return says.size();
		}

		@Override
		public Object getItem(int position) {
			return says.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse them.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.say_list_item, null);
				holder = new ViewHolder();
				
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar_iv);
				holder.ivPic = (ImageView) convertView
						.findViewById(R.id.ivPic);
				holder.tvNickname = (TextView) convertView
						.findViewById(R.id.tvNickname);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvCommentCount = (TextView) convertView
						.findViewById(R.id.tvCommentCount);
				holder.tvShareCount = (TextView) convertView
						.findViewById(R.id.tvShareCount);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置
			final Say say = says.get(position);
			setAvatarImage(say.getAvatar(),holder.avatar);
			holder.tvNickname.setText(say.getNickname());			
			holder.tvTime.setText(say.getCreateTime());
			
			// The category must be a numeric string, or valueOf throws. Values above 5 or below 0
			// are clamped to 5, so catagory_item needs at least 6 entries.
			int category = Integer.valueOf(say.getCategory());
			if( category>5 || category<0 ) category=5;
			final String categoryStr = categoryItem[category];
			
			CharSequence tvContentChar = parser.addSmileySpans(say.getContent());
			holder.tvContent.setText(tvContentChar);
			holder.tvCommentCount.setText(say.getCommentCount());
			holder.tvShareCount.setText(say.getShareCount());
			
			// The picture icon shows only when the post has a non-empty image path.
			if(!"".equals(say.getImagepath())){
				holder.ivPic.setVisibility(View.VISIBLE);
			}else{
				holder.ivPic.setVisibility(View.GONE);
			}

			// The listener is set on every bind, so a recycled row always opens the post it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext, SayDetailActivity.class);
			        intent.putExtra("source", source);
			        intent.putExtra("starid", starid);
			        intent.putExtra("starname", starname);
			        intent.putExtra("tid", say.getId());
			        intent.putExtra("category",say.getCategory());
			        intent.putExtra("categoryStr", categoryStr);
			        // Request code 0; a detail screen returning result 105 makes onActivityResult
			        // reload the list.
			        startActivityForResult(intent, 0);
					
				}
				
			});

			return convertView;

		}
		
		private void setAvatarImage(String url,ImageView imageView){
			// The cache name is the text after the last "/": "a/b/c.png" gives "c.png", and a URL
			// without "/" gives the whole string because -1 + 1 is 0.
			String imageName = url.substring(url.lastIndexOf("/")+1);
			// The placeholder is set first so a recycled row does not show the previous post's
			// avatar while the new one loads.
			imageView.setImageResource(R.drawable.default_avatar_large);
			mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
		}

	}
	
		
	static class ViewHolder {
		ImageView avatar;
		ImageView ivPic;
		TextView tvNickname;
		TextView tvTime;
		TextView tvContent;
		TextView tvCommentCount;
		TextView tvShareCount;
	}
	
	class getMyStarSayListDataTask extends
			AsyncTask<Void, Void, HttpResult> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isRefresh){
				startProgressDialog();
			}
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return SayBarLogic.getList(source,starid,uid,20,next_start,SayListType,"",
					SayListActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			
			stopProgressDialog();
			
			// Ends the pull animation before the status check, so it also stops when the request
			// fails.
			mPullToRefreshListView.onRefreshComplete();
			
			if (result == null || !result.getStatus())
				return;
			
			if(result.getStatus()){
				List<Say> says = (List<Say>) result.getData();
				// An empty page past the first shows a "no more" toast and leaves the list
				// unchanged; an empty first page clears it and shows the empty tip.
				if(next_start!=0&&says.size()==0){
					ToastUtil.shortToast(mContext, R.string.no_more_str);
					return;
				}
				if(next_start==0){
					mAdapter.setList(says,false);
				}else{
					mAdapter.setList(says,true);
				}
				// Moves the offset forward one page: a successful first load leaves next_start at
				// 20.
				next_start = next_start+20;
			}
			
			mAdapter.notifyDataSetChanged();
			
			if(!isRefresh){
				// Only loads not started by a pull (first load, tab change, post result) scroll
				// back to the top.
				mPullToRefreshListView.getRefreshableView().setSelection(0);
			}
			
		}

	}
	
	/**
	 * Unlike the star task, this one does not advance next_start; pull-up still pages correctly
	 * because it sets the offset from the adapter's row count.
	 */
	class getMyFavAndMySayListDataTask extends
	AsyncTask<Void, Void, HttpResult> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isRefresh){
				startProgressDialog();
			}
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return SayBarLogic.getList(source,starid,uid,20,next_start,SayListType,"",
					SayListActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			
			stopProgressDialog();
			
			mPullToRefreshListView.onRefreshComplete();
			
			if (result == null || !result.getStatus())
				return;
			
			if(result.getStatus()){
				List<Say> says = (List<Say>) result.getData();
				if(next_start!=0&&says.size()==0){
					ToastUtil.shortToast(mContext, R.string.no_more_str);
					return;
				}
				if(next_start==0){
					mAdapter.setList(says,false);
				}else{
					mAdapter.setList(says,true);
				}
			}
			
			mAdapter.notifyDataSetChanged();
			
		}

	}
	
}
