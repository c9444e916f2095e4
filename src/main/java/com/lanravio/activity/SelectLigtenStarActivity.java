/*
 * Shows the user's stars in a pull-to-refresh grid and lets the user pick one to light.
 * GetDataTask loads the list once from onCreate through LigtenLogic.getMyStars. Tapping a cell
 * opens a confirm dialog, and confirming runs LightenAsyncTask, which calls
 * LigtenLogic.stealLighten for that star's uid. On success it opens FansGroupProfileActivity, may
 * share through SyncWeiboUtil, sends the PLAY_LIGTEN_SUCESS_ACTION broadcast and finishes. Both
 * tasks share one mProgressDialog field: each onPreExecute with isFirstLoad true replaces it, and
 * each onPostExecute dismisses whatever it holds.
 */
package com.lanravio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.LigtenLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class SelectLigtenStarActivity extends BaseActivity{
	private Button back;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private StarsAdapter mAdapter;
	/**
	 * Field initializers run when the activity object is built, so this is the activity itself,
	 * used as the context by the adapter and both tasks.
	 */
	private Context mContext=this;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ligten_star_layout);
		setView();
		setListener();
		// Passing true makes onPreExecute create the dialog that onPostExecute later dismisses.
		new GetDataTask(true).execute();
	}
	
	private void setView(){
		back=(Button) findViewById(R.id.back_btn);
		mPullRefreshGridView=(PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
	}
	
	private void setListener(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button sends the same broadcast as a successful lighten, so receivers
				// hear of both ways of leaving this screen.
				Intent broadcastIntent=new Intent();
				broadcastIntent.setAction("com.lanravio.PLAY_LIGTEN_SUCESS_ACTION");
				sendBroadcast(broadcastIntent);
				finish();
			}
		});
		
		// The adapter goes on the inner GridView; the empty view shows until the first load fills
		// the adapter, which starts with an empty list.
		mGridView=mPullRefreshGridView.getRefreshableView();
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Empty View, Pull Down/Up to Add Items");
		mPullRefreshGridView.setEmptyView(tv);
		mAdapter=new StarsAdapter();
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * Fetches the user's stars off the main thread and hands them to the adapter.
	 */
	class GetDataTask extends AsyncTask<Void, Void, HttpResult> {
		private boolean isFirstLoad=false;
		public GetDataTask(boolean isFirstLoad){
			this.isFirstLoad=isFirstLoad;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isFirstLoad){
				mProgressDialog = ProgressDialog.show(
						SelectLigtenStarActivity.this, "",getString(R.string.operation_loading_str), true,
						false);
			}
		}
			

		@Override
		protected HttpResult doInBackground(
				Void... params) {
			// The result's data is cast to a List of Star in onPostExecute when the status is
			// true.
			return LigtenLogic.getMyStars(0,SelectLigtenStarActivity.this.getClass().getSimpleName(),mContext);

		}
		

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// Resets the pull-to-refresh header before the result is checked, so it never stays in
			// the refreshing state.
			mPullRefreshGridView.onRefreshComplete();
			mProgressDialog.dismiss();
			// A null result or a false status closes the screen. The inner check repeats the outer
			// one, so it always passes here.
			if (result!=null&&result.getStatus()) {
				if(result.getStatus()){
					List<Star> stars=(List<Star>) result.getData();
					// setList swaps the adapter's list reference; notifyDataSetChanged then makes
					// the grid redraw from it.
					mAdapter.setList(stars);
				}
				mAdapter.notifyDataSetChanged();
			}else{
				finish();
			}
		}
	}
	
	/**
	 * starId and nickname are fixed at construction; the params given to execute are not read.
	 */
	class LightenAsyncTask extends AsyncTask<Object, Void, HttpResult> {
		private boolean isFirstLoad =false;
		private String starId="";
		private String nickname="";

		public LightenAsyncTask(boolean isFirstLoad,String starId,String nickname) {
			this.isFirstLoad = isFirstLoad;
			this.starId=starId;
			this.nickname=nickname;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoad) {
				mProgressDialog = ProgressDialog.show(
						SelectLigtenStarActivity.this, "",
						getString(R.string.operation_loading_str), true,
						false);
			}
		}

		@Override
		protected HttpResult doInBackground(Object... params) {
			return LigtenLogic.stealLighten(starId, SelectLigtenStarActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result or a false status only dismisses the dialog. The failure toast is
			// shown only when the server answers but isSuccess is false.
			if (result != null && result.getStatus()) {
				SuccessAndShare successAndShare=(SuccessAndShare) result.getData();
				if(successAndShare.isSuccess()){
					Intent intent=new Intent(mContext,FansGroupProfileActivity.class);
					intent.putExtra("source", 112);
					intent.putExtra("starId", starId);
					startActivity(intent);
					if(successAndShare.isShare()){
						String share_content="";
						// The share text depends on the user type: "sina" and "qq" each fill their
						// own template with the nickname; any other type leaves share_content
						// empty, and SyncWeiboUtil still runs.
						if("sina".equals(Configuration.getConfiguration().getUser().getUsertype())){
							share_content=String.format(getString(R.string.reg_finish_sync_sina_weibo_str), nickname);
						}else if("qq".equals(Configuration.getConfiguration().getUser().getUsertype())){
							share_content=String.format(getString(R.string.reg_finish_sync_tx_weibo_str), nickname);
						}
						new SyncWeiboUtil(mContext, share_content,"").execute();
					}
					// The broadcast is sent after the profile screen starts, and finish then
					// removes this screen from the back stack.
					Intent broadcastIntent=new Intent();
					broadcastIntent.setAction("com.lanravio.PLAY_LIGTEN_SUCESS_ACTION");
					sendBroadcast(broadcastIntent);
					finish();
				}else{
					Toast.makeText(mContext, "点亮失败!", 1000).show();
				}
			}
		}
	}
	
	/**
	 * Starts with an empty list, so getCount is 0 before the first load. setList keeps the list it
	 * is given and must not be passed null, since getCount calls size on it.
	 */
	class StarsAdapter extends BaseAdapter{
		private List<Star> stars = new ArrayList<Star>();
		private LayoutInflater mInflater;
		private AsyncImageLoader mAsyncImageLoader;
		public StarsAdapter(){
			mInflater=LayoutInflater.from(mContext);
			mAsyncImageLoader=new AsyncImageLoader();
		}
		public void setList(List<Star> stars){
			this.stars=stars;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A cell is inflated only when no recycled view is offered; the ViewHolder stored as
			// the tag saves repeating findViewById on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lighten_star_item, null);
				holder = new ViewHolder();
				holder.avatar=(ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.nickname=(TextView) convertView.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Star star=stars.get(position);
			setImage(star.getAvatar(), holder.avatar);
			XLog.i("wangtf", position+":"+star.getAvatar());
			holder.nickname.setText(star.getNickname());
			// Final copies are captured by the click listener. The listener is set again on every
			// bind, so a recycled cell always lights the star it now shows.
			final String starId=star.getUid();
			final String nickname=star.getNickname();
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openDialog(starId,nickname);
				}
			});
			return convertView;
		}
		
		private void setImage(String url,ImageView imageView){
			// The cache name is the text after the last '/': "img/u/42.png" gives "42.png". A url
			// with no '/' gives lastIndexOf -1, so the whole url is used.
			String imageName=url.substring(url.lastIndexOf('/')+1);
			mAsyncImageLoader.loadImageImmediately(url,imageName,imageView);
		}
		
		/**
		 * Confirming starts LightenAsyncTask with isFirstLoad true, so a progress dialog shows
		 * while it runs; cancelling only closes the dialog.
		 */
		private void openDialog(final String starId,final String nickname){
			AlertDialog.Builder builder=new AlertDialog.Builder(SelectLigtenStarActivity.this);
			builder.setMessage("确认点亮吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new LightenAsyncTask(true,starId,nickname).execute();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView topNum;
	}
}
