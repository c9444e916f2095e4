/*
 * Loads my stars into a pull-to-refresh grid and opens a star's say list on a tap, while two
 * header rows open my favourites and my says. GetDataTask fills MyStarAdapter on creation, on a
 * pull, and on a resume after the update_saybar flag was set. RemindAsyncTask reads the reply
 * counts on every resume to show or hide the marks, and clears one count when its list is opened.
 */
package com.lanravio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.LigtenLogic;
import com.lanravio.business.RemindLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Remind;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.view.pulltorefresh.PullToRefreshBase;
import com.lanravio.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The talk tab: the say bars of my stars, a search for any star's say bar, and my favourite and my
 * own says, marked "new" while they have unread replies.
 */
public class SayBarActivity extends BaseActivity {

	private Context mContext = this;
	EditText etSayBarSearch;
	View myFavLayout, mySayLayout;
	ImageView ivMyFav, ivMySay;
	private PullToRefreshGridView mPullRefreshGridView;
	private MyStarAdapter mAdapter;
	/**
	 * One loader serves every grid cell and is kept for the life of the screen.
	 */
	private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_bar);
		setView();
		setListener();
		new GetDataTask().execute();
	}

	private void setView() {
		etSayBarSearch = (EditText) findViewById(R.id.etSayBarSearch);
		myFavLayout = findViewById(R.id.myFavLayout);
		ivMyFav = (ImageView) findViewById(R.id.ivMyFav);
		mySayLayout = findViewById(R.id.mySayLayout);
		ivMySay = (ImageView) findViewById(R.id.ivMySay);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new MyStarAdapter();
		mPullRefreshGridView.getRefreshableView().setAdapter(mAdapter);
	}

	private void setListener() {
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				new GetDataTask().execute();
			}
		});

		mPullRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Star star = mAdapter.getItem(position);
				Intent mIntent = new Intent(mContext, SayListActivity.class);
				// starid carries the star's uid and starname its nickname, with the same source
				// 117 that the search path sends.
				mIntent.putExtra("source", 117);
				mIntent.putExtra("starid", star.getUid());
				mIntent.putExtra("starname", star.getNickname());
				startActivity(mIntent);
			}
		});

		// The search box is not editable here; a tap opens the star list to pick a say bar.
		etSayBarSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, StarListActivity.class);
				mIntent.putExtra("source", 117);
				startActivity(mIntent);
			}
		});

		myFavLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSayList(105);
			}
		});

		mySayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSayList(106);
			}
		});
	}

	/**
	 * Opens my favourites (105) or my says (106) and clears that list's new-reply count.
	 */
	private void openSayList(int source) {
		Intent mIntent = new Intent(mContext, SayListActivity.class);
		mIntent.putExtra("source", source);
		startActivity(mIntent);
		// Clearing runs in the background while the list opens, and the marks are read again when
		// this tab resumes.
		new RemindAsyncTask(source).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Source 0 only reads the counts, so the marks match the database each time the tab is
		// shown.
		new RemindAsyncTask(0).execute();
		// FansGroupProfileActivity sets the flag after a join or leave, so the grid is reloaded.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (preference.getBoolean("update_saybar", false)) {
			// The flag is reset before reloading, so one join or leave causes exactly one reload.
			preference.edit().putBoolean("update_saybar", false).commit();
			new GetDataTask().execute();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(Void... params) {
			return LigtenLogic.getMyStars(0, SayBarActivity.this.getClass().getSimpleName(), mContext);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// Called before the status check so the refresh indicator stops even when the request
			// fails; a failure keeps the old list.
			mPullRefreshGridView.onRefreshComplete();
			if (result.getStatus() && result.getData() != null) {
				mAdapter.setList((List<Star>) result.getData());
			}
		}
	}

	/**
	 * Reads the new-reply counts of my favourites and my says; with source 105 or 106 it first sets
	 * that count to 0.
	 */
	private class RemindAsyncTask extends AsyncTask<Void, Void, Remind> {
		private int source;

		public RemindAsyncTask(int source) {
			this.source = source;
		}

		@Override
		protected Remind doInBackground(Void... params) {
			Remind mRemind = RemindLogic.queryAllUnreadMsgCount();
			// A null Remind means no counts could be read, so nothing is written and both marks
			// are hidden.
			if (mRemind != null && source != 0) {
				// Any other non-zero source clears the own-says count, which covers 106. Example:
				// fav 2 and mine 3 with source 105 store 0 and 3.
				if (source == 105) {
					mRemind.setBbs_fav(0);
				} else {
					mRemind.setBbs_mine(0);
				}
				// Both counts are written back together under the current user's uid, so the
				// untouched one keeps its value.
				RemindLogic.updateMsgCount(mRemind.getBbs_fav(), mRemind.getBbs_mine(),
						Configuration.getConfiguration().getUser().getUid());
			}
			return mRemind;
		}

		@Override
		protected void onPostExecute(Remind result) {
			super.onPostExecute(result);
			ivMyFav.setVisibility(result != null && result.getBbs_fav() > 0 ? View.VISIBLE : View.GONE);
			ivMySay.setVisibility(result != null && result.getBbs_mine() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class MyStarAdapter extends BaseAdapter {
		private List<Star> list = new ArrayList<Star>();

		public void setList(List<Star> list) {
			// The reply's list is taken as it is, replacing the previous one instead of adding to
			// it.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Star getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.say_bar_my_star_list_item, parent, false);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			TextView name = (TextView) convertView.findViewById(R.id.name_tv);
			Star star = list.get(position);
			name.setText(star.getNickname());
			// Cells are reused, so the placeholder is set first; otherwise a recycled cell would
			// show the previous star's avatar until the new one loads.
			avatar.setImageResource(R.drawable.default_avatar);
			String url = star.getAvatar();
			if (url != null && !"".equals(url)) {
				// The part after the last '/' is the cache file name, e.g. "x/y/b.jpg" gives
				// "b.jpg"; a url with no '/' uses the whole url.
				mAsyncImageLoader.loadImageImmediately(url, url.substring(url.lastIndexOf('/') + 1), avatar);
			}
			return convertView;
		}
	}
}
