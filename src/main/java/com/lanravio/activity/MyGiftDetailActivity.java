/*
 * Shows one received gift. onCreate fills the title, address, phone and name from the intent
 * extras, then GiftInfoAsyncTask fetches the full gift by giftId and fills in the description, up
 * to three picture slots and a horizontal list of lucky users. ShowBigPic makes each shown picture
 * open a full-size view, and tapping a lucky user opens that user's profile. The luckyUsers field
 * is shared: the task replaces it, while the adapter and the item click listener read it at bind
 * and click time.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.models.GiftInfo;
import com.lanravio.models.LuckUser;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.view.HorizontalListView;

import java.util.ArrayList;

/**
 * 我的礼物
 * 
 */
public class MyGiftDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = MyGiftDetailActivity.this;
	private AsyncImageLoader mAsyncImageLoader;
	private ImageView imageView1,imageView2,imageView3;
	private TextView giftDescTV,addressTV,phoneTV,nameTV;
	private HorizontalListView listView;
	
	/**
	 * Overwritten in onCreate by getStringExtra, which yields null for a missing extra, so these
	 * empty defaults do not survive a missing key.
	 */
	private String giftId = "";
	private String title = "";
	private String address = "";
	private String phone = "";
	private String name = "";
	
	/**
	 * Starts empty and is replaced with the fetched list before the adapter is attached.
	 */
	private ArrayList<LuckUser> luckyUsers = new ArrayList<LuckUser>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygift_detail_layout);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		mAsyncImageLoader = new AsyncImageLoader(); 
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		imageView3 = (ImageView)findViewById(R.id.imageView3);
		TextView titleTV = (TextView)findViewById(R.id.top_title_tv);
		giftDescTV = (TextView)findViewById(R.id.gift_desc_tv);
		addressTV = (TextView)findViewById(R.id.address_tv);
		phoneTV = (TextView)findViewById(R.id.phone_tv);
		nameTV = (TextView)findViewById(R.id.name_tv);
		listView = (HorizontalListView)findViewById(R.id.listview);
		
		Intent intent = getIntent();
		giftId = intent.getStringExtra("giftId");
		title = intent.getStringExtra("title");
		address = intent.getStringExtra("address");
		name = intent.getStringExtra("name");
		phone = intent.getStringExtra("phone");
		
		titleTV.setText(title);
		// Concatenating a null extra prints "null" after the label.
		addressTV.setText("我的地址："+address);
		phoneTV.setText("手机号码："+phone);
		nameTV.setText("姓名："+name);
		
		// giftId must be set before this line, since the background call reads the field.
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
	
	/**
	 * The image name is the url text after its last '/'. imageType is passed straight to the
	 * loader: gift pictures use 1 and avatars use 2.
	 */
	private void setImage(String url, ImageView imageView,int imageType) {
		String imageName = url.substring(url.lastIndexOf('/') + 1);
		mAsyncImageLoader.loadImageImmediately(url, imageName, imageType, imageView);
	}

	
	class GiftInfoAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			// Created per task, and non-cancelable, so it stays up until the result arrives.
			mProgressDialog = ProgressDialog.show(mContext, "",getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}
		
		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.getGiftInfoById(giftId, "MyGiftDetailActivity",mContext);
		}
		
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null && result.getStatus() && result.getData() != null) {
				GiftInfo giftInfo = (GiftInfo)result.getData();
				
				giftDescTV.setText(giftInfo.getDesc());
				ArrayList<String> giftPics = giftInfo.getGiftPics();
				
				// Only as many image views are shown as there are pictures, up to three: the first
				// three of a longer list. With none, none is made visible here.
				if(giftPics.size() >= 3){
					 imageView1.setVisibility(View.VISIBLE);
					 imageView2.setVisibility(View.VISIBLE);
					 imageView3.setVisibility(View.VISIBLE);
					setImage(giftPics.get(0), imageView1,1);
					setImage(giftPics.get(1), imageView2,1);
					setImage(giftPics.get(2), imageView3,1);
				}else if(giftPics.size() == 2){
					imageView1.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.VISIBLE);
					setImage(giftPics.get(0), imageView1,1);
					setImage(giftPics.get(1), imageView2,1);
				}else if(giftPics.size() == 1){
					imageView1.setVisibility(View.VISIBLE);
					setImage(giftPics.get(0), imageView1,1);
				}
				// These calls depend on the visibility set just above, so they must stay after it;
				// ShowBigPic adds a click handler only to a visible view. With two pictures, for
				// example, the first two image views get handlers for indices 0 and 1.
				ShowBigPic(imageView1, giftPics, 0);
				ShowBigPic(imageView2, giftPics, 1);
				ShowBigPic(imageView3, giftPics, 2);
				
				// The field is replaced before the new adapter is set, so getCount and the click
				// listener see the fetched list.
				luckyUsers = giftInfo.getLuckUsers();
				ImageAdapter mImageAdapter =  new ImageAdapter();
				listView.setAdapter(mImageAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the field at click time, so position maps into the list the
						// adapter currently shows.
						LuckUser user = luckyUsers.get(position);
						Intent mIntent = new Intent(mContext, UserProfileActivity.class);
						// Passes the fixed source value 116, plus the lucky user's uid and name.
						mIntent.putExtra("source", 116);
						mIntent.putExtra("uid", user.getUid());
						mIntent.putExtra("nickname", user.getName());
						startActivity(mIntent);
					}
				});
			}
		}
		
		/**
		 * Reads giftPics at index only when the view is visible, then captures that url for the
		 * click that opens OriginalPicViewActivity.
		 */
		private void ShowBigPic(ImageView imageView,final ArrayList<String> giftPics, int index){
			if(imageView.getVisibility() == View.VISIBLE){
				final String picUrl = giftPics.get(index);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent=new Intent(mContext,OriginalPicViewActivity.class);
						mIntent.putExtra("picUrl", picUrl);
						startActivity(mIntent);
					}
				});
			}
		}
	}
	
	
	class ImageAdapter extends BaseAdapter{
		/**
		 * Built when the adapter is constructed, from the activity context.
		 */
		private LayoutInflater mInflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return luckyUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return luckyUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.luckuser_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView)convertView.findViewById(R.id.avatar_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LuckUser luckUser = luckyUsers.get(position);
			// Clears the recycled avatar before the asynchronous load, so the previous user's
			// picture does not show in the meantime.
			holder.avatar.setImageBitmap(null);
			setImage(luckUser.getAvatar(), holder.avatar,2);
			return convertView;
		}
		/**
		 * Caches the avatar view per row, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView avatar;
		}
	}
	
}
