/*
 * Shows one star's posts in a single category as a pull-to-refresh list, using star id, star name,
 * category and category name from the launching Intent. getIntentData sets the title and
 * empty-list tip, builds the adapter and starts a task that fetches up to 20 posts from offset 0
 * through SayBarLogic.getCategoryList. Each successful result replaces the adapter's list whole.
 * The top-right button repeats the same request, and tapping a row opens SayDetailActivity for
 * that post.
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
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.SayBarLogic;
import com.lanravio.models.Say;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SmileyParser;
import com.lanravio.utils.StringUtils;
import com.lanravio.utils.XLog;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SayListCategoryActivity extends BaseActivity {
	
	private Context mContext = this;
	
	Button back;
	ImageView next;
	TextView tvTopTitle;
	
	private PullToRefreshListView mPullToRefreshListView;
	ProgressDialog mProgressDialog;
	
	private SayBarStarListAdapter mAdapter;
	List<Say> says = new ArrayList<Say>();
	
	private SmileyParser parser;
    
	
	int source = 0;//获取来源
	String friendlyTips = "";
	String starid = "";
	String starname= "";
	String tid = "";
	
	/**
	 * Category id from the Intent, sent with every request to filter the list.
	 */
	String category = "";
	String categoryStr = "";
    
	/**
	 * Nothing in this class sets this to true, so every load shows and dismisses the progress
	 * dialog.
	 */
	boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_list_category);
		
		
		SmileyParser.init(mContext);
		parser = SmileyParser.getInstance();
		
		// setView must come first because getIntentData writes the title into tvTopTitle.
		setView();
		
		getIntentData();
		setListener();
	}
	
	private void setEmptyViewTips() {

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(friendlyTips);
		mPullToRefreshListView.setEmptyView(tv);
		
		mAdapter = new SayBarStarListAdapter();
		mAdapter.setList(says);
		mPullToRefreshListView.setAdapter(mAdapter);
	}
	
	private void getIntentData() {
		Intent mIntent = getIntent();
		source = mIntent.getIntExtra("source", 0);
		starid = mIntent.getStringExtra("starid");
		starname = mIntent.getStringExtra("starname");
		
		category = mIntent.getStringExtra("category");
		categoryStr = mIntent.getStringExtra("categoryStr");
		
		XLog.i("category:"+category);
		
		// The title joins the star name, a fixed suffix and the category name in 【】 brackets.
		tvTopTitle.setText(starname + getString(R.string.say_bar_list_title_str)+"【"+categoryStr+"】");
		friendlyTips = getString(R.string.no_say_friendly_tips_str);

		setEmptyViewTips();
		
		// A load starts only when the star id is not empty; "".equals(null) is false, so a null id
		// still sends a request.
		if(!"".equals(starid)) new getMyCategoryListDataTask().execute();
		
	}
	

	private void setView() {
		back = (Button) findViewById(R.id.top_btn_left);
		next = (ImageView) findViewById(R.id.top_btn_right);
		tvTopTitle = (TextView) findViewById(R.id.top_title);
	}
	
	private void setListener() {
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		// Works as a refresh button, repeating the same one-page request.
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 刷新
				if(!"".equals(starid)) new getMyCategoryListDataTask().execute();
			}

		});
	}

	
	/** 
	 * 开启进度条 
	 */
	private void startProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, "",
				getString(R.string.operation_loading_str), true, false);
	}
	
	/** 
	 * 取消进度条 
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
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
		 * The given list object replaces the adapter's list; no append mode is needed here because
		 * only the first page is ever loaded.
		 */
		public void setList(List<Say> says){
			this.says = says;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.say_list_item, null);
				holder = new ViewHolder();
				
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar_iv);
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
			setImage(say.getAvatar(),holder.avatar);
			holder.tvNickname.setText(say.getNickname());			
			holder.tvTime.setText(say.getCreateTime());
			
			// The category must be numeric. As in the other list, values above 5 or below 0 show
			// as the last name.
			int category = Integer.valueOf(say.getCategory());
			if( category>5 || category<0 ) category=5;
			final String categoryStr = categoryItem[category];
			
			// Content goes through StringUtils.ToDBC before the smiley spans are added.
			CharSequence tvContentChar = parser.addSmileySpans(StringUtils.ToDBC(say.getContent()));
			holder.tvContent.setText(tvContentChar);
			holder.tvCommentCount.setText(say.getCommentCount());
			holder.tvShareCount.setText(say.getShareCount());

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
			        // Uses startActivity, so nothing comes back from the detail screen and this
			        // list is not reloaded on return.
			        startActivity(intent);
					
				}
				
			});

			return convertView;

		}
		
		private void setImage(String url,ImageView imageView){
			// The text after the last "/" becomes the cache name; a URL without "/" uses the whole
			// string.
			String imageName = url.substring(url.lastIndexOf("/")+1);
			// The placeholder is set before the async load so a recycled row never shows the
			// previous post's avatar.
			imageView.setImageResource(R.drawable.default_avatar_large);
			mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
		}

	}
	
		
	static class ViewHolder {
		ImageView avatar;
		TextView tvNickname;
		TextView tvTime;
		TextView tvContent;
		TextView tvCommentCount;
		TextView tvShareCount;
	}
	
	class getMyCategoryListDataTask extends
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
			// Offset 0 and limit 20 are fixed, so at most one page of 20 posts is ever shown.
			return SayBarLogic.getCategoryList(starid,20,0,"",category,
					SayListCategoryActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			
			if(!isRefresh){
				stopProgressDialog();
			}
			
			// Ends the pull animation before the status check, so it also stops when the request
			// fails.
			mPullToRefreshListView.onRefreshComplete();
			
			if (result == null || !result.getStatus())
				return;
			
			if(result.getStatus()){
				List<Say> says = (List<Say>) result.getData();
				// A successful result, even an empty one, replaces the whole list; the empty view
				// then shows the tip.
				mAdapter.setList(says);
			}
			
			mAdapter.notifyDataSetChanged();
			
		}

	}
	
}
