/*
 * Shows one user's profile loaded from the server and lets the viewer block or unblock, send a
 * message or greeting, browse that user's posts or open the editor. onCreate reads uid and source
 * from the intent, binds the views, wires the listeners and starts getProfileAsyncTask, whose
 * success path stores profile and calls refreshView to fill every field and rebuild the star
 * strip. Later reloads come from onResume, when the "update_profile" preference is true after the
 * first load, and from onActivityResult on result code 118. isBlack is shared state: refreshView
 * sets it from the profile, and setBlackAsyncTask reads it to choose block or unblock and flips it
 * on success.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.RegisterLogic;
import com.lanravio.business.SayBarLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Globle;
import com.lanravio.models.Profile;
import com.lanravio.models.ProfileStar;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.TimeUtil;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends BaseActivity {

	private static String TAG = UserProfileActivity.class.getSimpleName();

	private Context mContext = this;

	/**
	 * Copies of profile fields filled by refreshView and passed on by the listeners; until the
	 * first load they are empty strings, except uid, which comes from the intent.
	 */
	String nickname = "", mood = "", province = "", city = "", province_code = "", city_code = "", birth = "", regtime = "", avatar = "", gender = "", uid = "", sayTotal = "";

	Profile profile = new Profile();

	List<ProfileStar> stars = new ArrayList<ProfileStar>();

	ScrollView scUserProfile;

	private HorizontalListView listview;
	private ImageAdapter mImageAdapter;

	TextView tvWhosIdol, tvNickname, tvMood, tvProvince, tvBirth, tvConstellation, tvRegDate, tvSayTotal, tvTopTitle;

	Button back, next, btnSetBlack, btnDm, btnSayHi;

	ImageView ivAvatar;

	ImageView ivGenderIcon;

	LinearLayout userProfileBottomLayout;

	AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();

	LinearLayout sayTotalLayout;

	/**
	 * Decides whether setBlackAsyncTask sends an unblock or a block request.
	 */
	boolean isBlack = false;

	ProgressDialog mProgressDialog;

	/**
	 * Caller code read in setView: 115 hides the bottom bar, and 116 hides the edit button and
	 * uses the other-user idol label.
	 */
	int source;

	boolean isSelf  = false;

	/**
	 * Stays true until the first successful load, so onResume does not start a second fetch
	 * alongside the one started in onCreate.
	 */
	boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		// Must run before setView, which branches on source and isSelf.
		getIntentData();
		setView();
		setListener();

		new getProfileAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		// Reloads only after the first load has finished and while the flag is true; a successful
		// load clears the flag again.
		boolean needUpdate = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("update_profile", false);
    	if (needUpdate && !isFirstLoad) {
			new getProfileAsyncTask().execute();
    	}
		super.onResume();
	}

	private void getIntentData() {
		Intent mIntent = getIntent();
		source = mIntent.getIntExtra("source", 0);
		uid = mIntent.getStringExtra("uid");
		XLog.i("uid:"+uid);
		// isSelf makes the block button show a toast instead of sending a request, and for source
		// 116 it hides the bottom bar.
		if(Configuration.getConfiguration().getUser().getUid().equals(uid)){
			isSelf = true;
		}
	}

	private void refreshView() {

		if (profile != null) {
			// 是否拉黑
			if("1".equals(profile.getIs_black())) {
				isBlack = true;
				btnSetBlack.setText(R.string.set_un_black_str);
				btnDm.setVisibility(View.GONE);
				btnSayHi.setVisibility(View.GONE);
			}

			nickname = profile.getNickname();
			tvTopTitle.setText(nickname);
			mood = profile.getMood();
			province = profile.getProvice();
			city = profile.getCity();
			province_code = profile.getProvice_code();
			city_code = profile.getCity_code();
			birth = profile.getBirthday();
			regtime = profile.getRegtime();
			gender = profile.getGender();
			avatar = profile.getAvatar();
			sayTotal = profile.getBbs_topic_total();

			// "1" shows the male icon and "2" the female one; other values leave the icon as it
			// was.
			if("1".equals(gender)) {
				ivGenderIcon.setVisibility(View.VISIBLE);
				ivGenderIcon.setImageResource(R.drawable.male_icon);
			} else if ("2".equals(gender)) {
				ivGenderIcon.setVisibility(View.VISIBLE);
				ivGenderIcon.setImageResource(R.drawable.female_icon);
			}
			setAvatarImage(avatar, ivAvatar);

			tvNickname.setText(nickname);

			tvMood.setText(mood);

			tvProvince.setText(province + city);

			// Drops the first five characters, e.g. "1990-05-12" becomes "05-12"; skipped for an
			// empty birthday.
			if(!"".equals(birth))
				tvBirth.setText(birth.substring(5));

			tvConstellation.setText(TimeUtil.getConstellation(birth));

			tvRegDate.setText(regtime);

			tvSayTotal.setText(sayTotal);

			// A new adapter is attached on every refresh so the strip reads the replaced stars
			// list.
			stars = profile.getStarlist();

			mImageAdapter = new ImageAdapter();
			listview.setAdapter(mImageAdapter);
			mImageAdapter.notifyDataSetChanged();

		}

	}

	private void setAvatarImage(String url, ImageView imageView) {

		// Removes any memory and disk copies kept under the file name, e.g. "a1.jpg" for
		// ".../u/a1.jpg", before loading, so an older cached picture with that name is not reused.
		if (url != null && !"".equals(url)) {
			String avatarName = url.substring(url.lastIndexOf("/") + 1);
			// remove avatar cache
			Configuration mConfiguration = Configuration.getConfiguration();
			mConfiguration.getLruBitmapCache().remove(avatarName);
			// remove image disk cache
			File file = new File(Globle.IMAGE_CACHE_DIR, avatarName);
			if (file.exists()) {
				file.delete();
			}
		}
		String imageName = url.substring(url.lastIndexOf('/') + 1);

		mAsyncImageLoader.loadNetImage(url, imageName, imageView);

	}

	private void setListener() {
		btnSetBlack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocking oneself is refused with a toast, and no request is sent.
				if (isSelf) {
					ToastUtil.shortToast(mContext, R.string.do_not_set_self_tips_str);
				} else {
					new setBlackAsyncTask().execute();
				}
			}
		});

		btnDm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, PrivateMsgActivity.class);
				intent.putExtra("tuid", uid);
				// The type extra (1 here, 2 for say-hi) and the say-hi preset content are the only
				// differences between the two message buttons.
				intent.putExtra("type", 1);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avatar", avatar);
				startActivity(intent);
			}
		});

		btnSayHi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, PrivateMsgActivity.class);
				intent.putExtra("tuid", uid);
				intent.putExtra("type", 2);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avatar", avatar);
				intent.putExtra("content", getString(R.string.say_hi_default_content_str));
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserProfileActivity.this.finish();
			}
		});

		sayTotalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, SayListActivity.class);
				mIntent.putExtra("source", 116);
				mIntent.putExtra("uid", uid);
				mIntent.putExtra("nickname", nickname);
				startActivity(mIntent);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, UserProfileEditActivity.class);
				mIntent.putExtra("source", source);
				mIntent.putExtra("nickname", nickname);
				mIntent.putExtra("mood", mood);
				mIntent.putExtra("birth", birth);
				mIntent.putExtra("avatar", avatar);
				mIntent.putExtra("province", province);
				mIntent.putExtra("city", city);
				mIntent.putExtra("province_code", province_code);
				mIntent.putExtra("city_code", city_code);

				// Request code 115; onActivityResult reloads when the editor returns result code
				// 118.
				startActivityForResult(mIntent, 115);
			}
		});

	}

	private void setView() {

		scUserProfile = (ScrollView) findViewById(R.id.scUserProfile);

		listview = (HorizontalListView) findViewById(R.id.listview);
		
		tvWhosIdol = (TextView) findViewById(R.id.tvWhosIdol);

		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);

		ivGenderIcon = (ImageView) findViewById(R.id.ivGenderIcon);

		tvNickname = (TextView) findViewById(R.id.tvNickname);

		tvMood = (TextView) findViewById(R.id.tvMood);

		tvProvince = (TextView) findViewById(R.id.tvProvince);

		tvBirth = (TextView) findViewById(R.id.tvBirth);

		tvConstellation = (TextView) findViewById(R.id.tvConstellation);

		tvRegDate = (TextView) findViewById(R.id.tvRegDate);

		tvSayTotal = (TextView) findViewById(R.id.tvSayTotal);

		back = (Button) findViewById(R.id.top_btn_left);

		next = (Button) findViewById(R.id.top_btn_right);

		btnSetBlack = (Button) findViewById(R.id.btnSetBlack);

		btnDm = (Button) findViewById(R.id.btnDm);

		btnSayHi = (Button) findViewById(R.id.btnSayHi);

		tvTopTitle = (TextView) findViewById(R.id.top_title);

		userProfileBottomLayout = (LinearLayout) findViewById(R.id.userProfileBottomLayout);

		sayTotalLayout = (LinearLayout) findViewById(R.id.sayTotalLayout);

		//edit
		if (source == 115) {
			// For source 115 the title becomes the own-profile string and the bottom bar is
			// hidden.
			tvTopTitle.setText(R.string.more_my_profile_str);
			userProfileBottomLayout.setVisibility(View.GONE);
		}
		//others
		else if (source == 116) {
			// nickname is still empty at this point; refreshView later sets the title from the
			// loaded profile.
			tvTopTitle.setText(nickname);

			next.setVisibility(View.INVISIBLE);
			tvWhosIdol.setText(R.string.ta_idol_str);
			//self
			if(isSelf){
				userProfileBottomLayout.setVisibility(View.GONE);
			}
		}
		//偶像展示Item点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the list from the last refresh, which is the one the current adapter
				// shows.
				ProfileStar item = stars.get(position);
				Intent intent = new Intent(mContext, FansGroupProfileActivity.class);
				intent.putExtra("starId", item.getStarid());
				intent.putExtra("nickname", item.getName());
				startActivity(intent);
			}
		});
	}

	private void startProgressDialog()
	{
		// Creates a dialog only when none exists, so overlapping tasks share one;
		// stopProgressDialog clears the field so the next start makes a new dialog.
		if (mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str),
					true, false);
		}

	}

	private void stopProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// 初始化UI
				convertView = mInflater.inflate(R.layout.say_bar_my_star_list_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProfileStar profileStar = stars.get(position);

			holder.name.setText(profileStar.getName());

			setImage(profileStar.getImagepath(), holder.avatar);

			return convertView;
		}

		private void setImage(String url, ImageView imageView) {
			String imageName = url.substring(url.lastIndexOf('/') + 1);

			// The placeholder is set before the load starts, so a reused row does not keep the
			// previous star's picture while the loader works.
			imageView.setImageResource(R.drawable.default_avatar_large);
			mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);

		}

		class ViewHolder {
			ImageView avatar;
			TextView name;
		}

	}

	private class getProfileAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			startProgressDialog();
			// The content stays hidden until a successful load; if the request returns null, it
			// stays hidden and the page stays open.
			scUserProfile.setVisibility(View.INVISIBLE);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				mHttpResult = RegisterLogic.getProfile(uid, UserProfileActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				// Any exception is printed and becomes a null result, which onPostExecute handles.
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);


			stopProgressDialog();

			if (result != null) {
				profile = (Profile) result.getData();

				// A false status or missing data closes the page.
				if (!result.getStatus() || profile == null) {
					UserProfileActivity.this.finish();
				} else {
					scUserProfile.setVisibility(View.VISIBLE);
					isFirstLoad = false;

					SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = preference.edit();
					// A successful load clears "update_profile", the flag onResume reads.
					editor.putBoolean("update_profile", false);
					editor.commit();
					refreshView();
				}

			}
		}
	}

	private class setBlackAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			// The current state selects the call, unblock when blocked and block otherwise;
			// isBlack itself changes only in onPostExecute.
			if (isBlack) {
				mHttpResult = SayBarLogic.setUnBlack(uid, UserProfileActivity.this.getClass().getSimpleName(), mContext);
			} else {
				mHttpResult = SayBarLogic.setBlack(uid, UserProfileActivity.this.getClass().getSimpleName(), mContext);
			}

			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);


			stopProgressDialog();

			// A null result only dismisses the dialog, with no toast and no state change.
			if (result != null) {

				// A false status shows the failure toast and leaves the buttons and isBlack
				// unchanged.
				if (!result.getStatus()) {
					ToastUtil.shortToast(mContext, getString(R.string.operation_fail_str));
					return;
				}

				if (result.getStatus()) {
					// isBlack still holds the state from before the request, so this branch
					// followed an unblock and brings the message buttons back.
					if (isBlack) {
						ToastUtil.shortToast(mContext, getString(R.string.set_un_black_success_str));
						btnSetBlack.setText(R.string.set_black_str);
						btnDm.setVisibility(View.VISIBLE);
						btnSayHi.setVisibility(View.VISIBLE);
						isBlack = false;
					} else {
						ToastUtil.shortToast(mContext, getString(R.string.set_black_success_str));
						btnSetBlack.setText(R.string.set_un_black_str);
						btnDm.setVisibility(View.GONE);
						btnSayHi.setVisibility(View.GONE);
						isBlack = true;
					}
				}else{
					ToastUtil.shortToast(mContext, getString(R.string.operation_fail_str));
				}



			}

		}
	}

	/**
	 * 资料编辑页返回后刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any started activity that returns 118 triggers a reload.
		if (resultCode == 118) {
			//fresh view
			new getProfileAsyncTask().execute();
		}

	}
}
