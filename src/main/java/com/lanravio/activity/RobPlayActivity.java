/*
 * Shows the list of gifts in the draw, loaded from PlayLogic. Each row shows the gift's title, a
 * thumbnail, and either its remaining count or an ended label; tapping a row opens
 * RobDetailActivity with the gift's id. A receiver registered in onCreate and unregistered in
 * onDestroy reloads the list whenever the gift-count-change broadcast arrives. The load task and
 * the adapter share the giftInfos field: the task replaces it, and the adapter reads it for counts
 * and rows.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.models.GiftInfo;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.view.textview.CTextView;

import java.util.ArrayList;

/**
 * 抽奖首页
 */
public class RobPlayActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = this;
	private AsyncImageLoader mAsyncImageLoader;
	private GiftAdpter mGiftAdpter;
	private ListView mListView = null;
	private ArrayList<GiftInfo> giftInfos = null;

	DataChangeReceiver receiver = new DataChangeReceiver();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rob_layout);
		mAsyncImageLoader = new AsyncImageLoader();
		mListView = (ListView) findViewById(R.id.rob_listview);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.goto_my_gift_ll).setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanravio.GIFT_COUNT_CHANGE_ACTION");
		registerReceiver(receiver, filter);
		new GiftInfoAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.goto_my_gift_ll:
			Intent intent = new Intent(mContext, MyGiftActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, so broadcasts stop starting loads
		// once the activity is gone.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 获取小图路径，加载小图
	 * 
	 * @param picURL
	 * @param imageView
	 */
	private void setImage(String picURL, ImageView imageView) {
		// Builds the thumbnail URL by prefixing the file name with "tumb_", e.g. "img/x/b.png"
		// becomes "img/x/tumb_b.png". With no '/', lastIndexOf gives -1, so "b.png" becomes
		// "tumb_b.png". The prefixed name also serves as the loader's image name.
		String imageName = picURL.substring(picURL.lastIndexOf('/') + 1);
		imageName = "tumb_" + imageName;
		String tumbPicUrl = picURL.substring(0, picURL.lastIndexOf('/') + 1) + imageName;
		mAsyncImageLoader.loadImageImmediately(tumbPicUrl, imageName, imageView);
	}

	class GiftInfoAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		// Each load owns its dialog, so overlapping loads each close their own.
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(RobPlayActivity.this, "", getString(R.string.operation_loading_str), true, false);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			// Returns whatever PlayLogic gives; a null or failed result leaves the current list
			// and adapter untouched.
			return PlayLogic.getGiftInfos("RobPlayActivity", mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
			if (null != result && result.getStatus() && null != result.getData()) {
				giftInfos = (ArrayList<GiftInfo>) result.getData();
				// A non-empty list replaces the adapter, and the new adapter reads the new
				// giftInfos. An empty one is reported to the current adapter, which reads it too.
				if (null != giftInfos && giftInfos.size() > 0) {
					mGiftAdpter = new GiftAdpter();
					mListView.setAdapter(mGiftAdpter);
				} else if (null != mGiftAdpter) {
					mGiftAdpter.notifyDataSetChanged();
				}
			}
		}
	}

	class GiftAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			// giftInfos is only reassigned from non-null data, and this adapter only exists after
			// such an assignment, so size() always has a list to read.
			return giftInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows never use getItem or getItemId; getView reads giftInfos by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the row's views in a ViewHolder on first use, then reuses them
			// from the tag when the row is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.rob_item, null);
				holder = new ViewHolder();
				holder.title = (CTextView) convertView.findViewById(R.id.gift_desc_tv);
				holder.giftImage = (ImageView) convertView.findViewById(R.id.gift_image_iv);
				holder.giftCountTip1 = (TextView) convertView.findViewById(R.id.gift_count_tip_tv1);
				holder.giftCountTip2 = (TextView) convertView.findViewById(R.id.gift_count_tip_tv2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final GiftInfo giftInfo = giftInfos.get(position);
			holder.title.setText(giftInfo.getTitle());
			// A remaining count of zero or less shows "已经" "结束" in color_1. Otherwise both labels
			// use color_2, e.g. a count of 3 shows "剩余" "3".
			if (giftInfo.getRemainCount() <= 0) {
				holder.giftCountTip1.setTextColor(getResources().getColor(R.color.color_1));
				holder.giftCountTip1.setText("已经");
				holder.giftCountTip2.setTextColor(getResources().getColor(R.color.color_1));
				holder.giftCountTip2.setText("结束");
			} else {
				holder.giftCountTip1.setTextColor(getResources().getColor(R.color.color_2));
				holder.giftCountTip1.setText("剩余");
				holder.giftCountTip2.setTextColor(getResources().getColor(R.color.color_2));
				holder.giftCountTip2.setText(String.valueOf(giftInfo.getRemainCount()));
			}
			// Resetting to the default image first keeps a recycled row from showing the previous
			// gift's picture while the thumbnail loads.
			holder.giftImage.setImageResource(R.drawable.free_rob_deault);
			setImage(giftInfo.getGiftCoverPic(), holder.giftImage);
			// The id is captured per call and the listener is rebound each time, because a
			// recycled row may now show a different gift.
			final String id = giftInfo.getId();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RobDetailActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		CTextView title;
		ImageView giftImage;
		TextView giftCountTip1;
		TextView giftCountTip2;
	}

	/**
	 * 接收中奖剩余抽奖次数改变
	 */
	class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast starts a new load, which opens its own dialog and replaces
			// giftInfos.
			if (null != intent && "com.lanravio.GIFT_COUNT_CHANGE_ACTION".equals(intent.getAction())) {
				new GiftInfoAsyncTask().execute();
			}
		}
	}
}
