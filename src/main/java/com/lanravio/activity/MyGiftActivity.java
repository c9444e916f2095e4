/*
 * Lists the user's gifts. onCreate binds the views and starts GiftInfoAsyncTask, which fetches the
 * gift list through PlayLogic off the UI thread and, on success, stores it in giftInfos and
 * attaches a new GiftAdpter. The adapter reads giftInfos directly, so the field and the adapter
 * must be kept in step. Each row shows the title, a cover image loaded asynchronously and a claim
 * label. Tapping a row opens either the detail screen or the claim screen, depending on whether
 * the gift's delivery info is complete. A new intent to this activity triggers a fresh load.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.lanravio.models.ExpressInfo;
import com.lanravio.models.GiftInfo;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.XLog;

import java.util.ArrayList;

/**
 * 我的礼物
 * 
 */
public class MyGiftActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = MyGiftActivity.this;
	/**
	 * Shared by all rows, so the cover image of every row goes through one loader instance.
	 */
	private AsyncImageLoader mAsyncImageLoader;
	private TextView mNodataTipTV;
	private ListView mListView = null;
	/**
	 * Null until a load succeeds; the adapter reads it directly rather than holding its own copy.
	 */
	private ArrayList<GiftInfo> giftInfos = null; 
	private GiftAdpter mGiftAdpter;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygifts_layout);
		mAsyncImageLoader = new AsyncImageLoader(); 
		mNodataTipTV = (TextView) findViewById(R.id.nodata_tip_tv);
		mListView = (ListView) findViewById(R.id.mygifts_listview);
		findViewById(R.id.back_btn).setOnClickListener(this);
		new GiftInfoAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent delivered to this instance starts another load, and each load shows its
		// own progress dialog.
		new GiftInfoAsyncTask().execute();
	}
	
	/**
	 * The image name is the text after the last '/', e.g. ".../covers/g1.jpg" gives "g1.jpg". A
	 * url without '/' gives lastIndexOf -1, so the whole url is used. The url must not be null.
	 */
	private void setImage(String url, ImageView imageView) {
		String imageName = url.substring(url.lastIndexOf('/') + 1);
		XLog.i("wanges", imageName + "    " + url);
		mAsyncImageLoader.loadImageImmediately(url,imageName, imageView);
	}
	
	class GiftInfoAsyncTask extends AsyncTask<Void, Void, HttpResult>{

		// Each load owns its dialog, so overlapping loads each close their own.
		private ProgressDialog mProgressDialog;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(MyGiftActivity.this, "",getString(R.string.operation_loading_str), true, false);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.getMyGiftInfos("MyGiftActivity", mContext);
		}
		
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			if (result != null) {
				if (result.getStatus() && result.getData() != null) {
					// The cast assumes PlayLogic returns an ArrayList of GiftInfo for this call.
					giftInfos = (ArrayList<GiftInfo>)result.getData();
					// A fresh adapter replaces the old one on every load that lists gifts. An
					// empty list shows the no-data tip and empties the current adapter; a failed
					// call changes nothing.
					if(giftInfos != null && giftInfos.size()>0){
						mNodataTipTV.setVisibility(View.GONE);
						mGiftAdpter = new GiftAdpter();
						mListView.setAdapter(mGiftAdpter);
					}else if(mGiftAdpter != null){
						mNodataTipTV.setVisibility(View.VISIBLE);
						mGiftAdpter.notifyDataSetChanged();
					}
				}
			}
			
		}
		
	}
	
	 class GiftAdpter extends BaseAdapter{

		@Override
		public int getCount() {
			// Only reached after an adapter is set, which happens only once giftInfos holds a
			// list.
			return giftInfos.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// child views are cached in a ViewHolder stored as the tag.
			ViewHolder holder;  
		    if (convertView == null) { 
		        convertView = LayoutInflater.from(mContext).inflate(R.layout.mygifts_item, null);
		        holder = new ViewHolder();
		        holder.title = (TextView)convertView.findViewById(R.id.gift_desc_tv);
		        holder.giftImage = (ImageView)convertView.findViewById(R.id.gift_image_iv);
		        holder.giftReceiveTip = (TextView)convertView.findViewById(R.id.gift_receive_tip_tv);
		        convertView.setTag(holder);
		    } else { 
		        holder = (ViewHolder) convertView.getTag(); 
		    }
		    final GiftInfo giftInfo = giftInfos.get(position);
		    holder.title.setText(giftInfo.getTitle());
		    ExpressInfo expressInfo = giftInfo.getExpressInfo();
		    // A gift counts as received only when address, phone and name are all non-empty.
		    // "".equals(null) is false, so a null field is treated as filled in. For example, a
		    // gift with a phone and a name but an empty address shows "未领取" and opens the claim
		    // screen.
		    final boolean received;
		    if("".equals(expressInfo.getAddress()) || "".equals(expressInfo.getPhone()) || "".equals(expressInfo.getName())){
		    	holder.giftReceiveTip.setText("未领取");
		    	holder.giftReceiveTip.setTextColor(getResources().getColor(R.color.color_2));
		    	received = false;
		    }else{
		    	holder.giftReceiveTip.setText("已领取");
		    	holder.giftReceiveTip.setTextColor(getResources().getColor(R.color.color_1));
		    	received = true;
		    }
		    
		    // The placeholder is set first, so a recycled row does not keep showing the previous
		    // gift's cover while the new one loads.
		    holder.giftImage.setImageResource(R.drawable.free_rob_deault);
			setImage(giftInfo.getGiftCoverPic(), holder.giftImage);
			
			// These values are captured per row for the click listener. The extra keys below must
			// match what the target screens read; MyGiftDetailActivity reads giftId, title,
			// address, phone and name.
			final String id = giftInfo.getId();
			final String logid = giftInfo.getExpressInfo().getLogid();
			final String title = giftInfo.getTitle();
			final String address = giftInfo.getExpressInfo().getAddress();
			final String phone = giftInfo.getExpressInfo().getPhone();
			final String name = giftInfo.getExpressInfo().getName();
			final String pic = giftInfo.getGiftCoverPic();
			
			// A new listener is set on every bind, replacing the one from the row's previous
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent;
					if(received){
						intent = new Intent(mContext, MyGiftDetailActivity.class);
					}else{
						intent = new Intent(mContext, GetGiftActivity.class);
					}
					intent.putExtra("giftId", id);
					intent.putExtra("logid", logid);
					intent.putExtra("title", title);
					intent.putExtra("address", address);
					intent.putExtra("phone", phone);
					intent.putExtra("name", name);
					intent.putExtra("pic", pic);
					startActivity(intent);
				}
			});
		    return convertView; 
		}
		
	}

	/**
	 * Holds one row's child views, so rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder { 
		TextView title;
		ImageView giftImage;
		TextView giftReceiveTip;
	    
	    
	} 
	
}
