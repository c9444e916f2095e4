/*
 * Shows a horizontal strip of stars fetched in the background and lets the user open one or go to
 * search. onCreate binds the views, attaches ImageAdapter to the shared stars list, wires the
 * listeners, starts StarAsyncTask and registers DataChangeBroadcastReceiver. The task replaces
 * stars and notifies the adapter, which reads the field on every call, so the new list is what
 * gets drawn. The page closes when the load fails, when a broadcast with the registered action
 * arrives, or when a row view is tapped. The receiver registered in onCreate is unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.view.HorizontalListView;

import java.util.ArrayList;

/**
 * 最近偷窥展示页面
 * 
 */
public class StealDisplayActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = this;

	private Button back;
	// 联想搜索OR点击搜索栏
	private AutoCompleteTextView starSearchAv;
	// 最近偷窥设定偶像展示
	private HorizontalListView listview;
	private ImageAdapter mImageAdapter;
	// 数据结构
	private ArrayList<Star> stars = new ArrayList<Star>();

	/**
	 * Registered in onCreate and unregistered in onDestroy; moving either call alone would leak
	 * the receiver or make unregisterReceiver throw.
	 */
	DataChangeBroadcastReceiver receiver = new DataChangeBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.steal_display_layout);
		back = (Button) findViewById(R.id.top_btn_left);
		starSearchAv = (AutoCompleteTextView) findViewById(R.id.star_search_av);
		listview = (HorizontalListView) findViewById(R.id.listview);
		mImageAdapter = new ImageAdapter();
		listview.setAdapter(mImageAdapter);
		
		setListener();
		new StarAsyncTask().execute();
		
		// Any broadcast carrying exactly this action string closes the page.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanravio.PLAY_LIGTEN_SUCESS_ACTION");
		registerReceiver(receiver, intentFilter);
	}

	private void setListener() {
		back.setOnClickListener(this);
		starSearchAv.setOnClickListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes stars directly, so it is valid only while the adapter shows
				// this same list.
				Star item = stars.get(position);
				Intent intent = new Intent(mContext, StealActivity.class);
				intent.putExtra("starId", item.getUid());
				intent.putExtra("nickname", item.getNickname());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			this.finish();
			break;
		case R.id.star_search_av:
			Intent intent = new Intent(mContext, StarListActivity.class);
			intent.putExtra("source", 111);
			startActivity(intent);
			break;
		}
	}

	class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private AsyncImageLoader mAsyncImageLoader;

		public ImageAdapter() {
			mInflater = LayoutInflater.from(mContext);
			mAsyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return stars.size();
		}

		@Override
		public Object getItem(int position) {
			return stars.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are reused: a view is inflated only when none is passed in, and its ViewHolder
			// is kept as the tag so later binds skip findViewById.
			if (convertView == null) {
				// 初始化UI
				convertView = mInflater.inflate(R.layout.star, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar_iv);
				holder.name = (TextView) convertView
						.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Star item = stars.get(position);

			holder.name.setText(item.getNickname());

			setImage(item.getAvatar(), holder.avatar);
			
			// A fresh listener is set on each bind, so a reused row never keeps an old one;
			// tapping the row opens SelectLigtenStarActivity and closes this page.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SelectLigtenStarActivity.class);
					mContext.startActivity(intent);
					finish();
				}
			});

			return convertView;
		}

		private void setImage(String url, ImageView imageView) {
			String imageName = url.substring(url.lastIndexOf('/') + 1);

			mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);

		}

		class ViewHolder {
			ImageView avatar;
			TextView name;
		}

	}
	
	class StarAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			// The last argument false makes it non-cancelable, so the user waits until
			// onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... arg0) {
			return PlayLogic.recentlyStealStars(StealDisplayActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// A null result or a false status closes the page instead of leaving an empty strip.
			if (result == null || !result.getStatus()) {
				finish();
				return;
			}
			// Null data keeps the current list; otherwise the field is replaced, and the adapter
			// sees the new list because it reads stars on each call.
			if (result.getData() != null) {
				stars = (ArrayList<Star>)result.getData();
			}
			mImageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class DataChangeBroadcastReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any non-null intent closes the page; its extras are not read.
			if (intent != null) {
				finish();
			}
		}	
	}	
}
