/*
 * Shows one star's details and lets the user join that star's fan group during registration. On
 * creation, getIntentData starts getSingleMyStarAsyncTask, which loads the star and fills the view
 * through refreshView. The join button runs JoinFanGroupAsyncTask. On success, it opens
 * RegFinishActivity with a message, optionally shares a screenshot, finishes and broadcasts the
 * registration action. Both tasks reuse the mProgressDialog field and read starId from the intent.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.FanGroupLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ImageUtil;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.utils.XLog;

public class RegJoinFansGroupActivity extends BaseActivity {

	Configuration mConfiguration = Configuration.getConfiguration();

	private Context mContext = this;
	ProgressDialog mProgressDialog;
	private Button back;
	private TextView titleTV;
	private int source;
	private LinearLayout dataLayout;
	private Button btnJoinFansGroup;
	/**
	 * Read from the "starId" extra and used by both the fetch and the join request.
	 */
	private String starId = "";	
	ImageView avatar;
	TextView tvStarname, fanNum, lightenNum, before, after, rank;
	/**
	 * Comes from the "nickname" extra, not from the fetched star, and is used in the finish
	 * message and the share text.
	 */
	private String starname = "";
	Star mStar = new Star();
	public static final int ADD_OR_QUIT_STAR_SUCCESS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_fans_group);
		setView();
		setListener();
		// Must follow setView, because it may start the fetch task, whose onPreExecute touches
		// dataLayout.
		getIntentData();
	}

	private void setView() {
		back = (Button) findViewById(R.id.top_btn_back);
		titleTV = (TextView) findViewById(R.id.top_title);

		btnJoinFansGroup = (Button) findViewById(R.id.btnJoinFansGroup);

		avatar = (ImageView) findViewById(R.id.avatar_iv);
		tvStarname = (TextView) findViewById(R.id.name_tv);
		fanNum = (TextView) findViewById(R.id.fans_num_tv);
		lightenNum = (TextView) findViewById(R.id.lighten_num_tv);
		rank = (TextView) findViewById(R.id.lighten_after_tv);

		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
	}

	private void setImage(final String url, final ImageView imageView) {
		// Example: "img/avatars/42.jpg" gives "42.jpg"; a url with no slash gives the whole url,
		// since lastIndexOf returns -1.
		String imageName = url
				.substring(url.lastIndexOf('/') + 1);
		AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
		mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegJoinFansGroupActivity.this.finish();
			}
		});

		btnJoinFansGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new JoinFanGroupAsyncTask().execute();
			}
		});
	}

	private void getIntentData() {
		Intent mIntent = getIntent();
		source = mIntent.getIntExtra("source", 0);
		starId = mIntent.getStringExtra("starId");
		starname = mIntent.getStringExtra("nickname");

		// An absent extra leaves starId null, which also passes this test, so the fetch runs
		// unless the extra is exactly an empty string.
		if (!"".equals(starId)) {
			new getSingleMyStarAsyncTask().execute();
		}
	}

	private void refreshView() {
		titleTV.setText(mStar.getNickname());
		// Cleared first so the previous avatar is not shown while the new one loads.
		avatar.setImageBitmap(null);
		setImage(mStar.getAvatar(), avatar);
		tvStarname.setText(mStar.getNickname());
		// Counts are concatenated with "" so setText receives text; a bare int would be read as a
		// resource id.
		fanNum.setText(mStar.getFanNum() + "");
		lightenNum.setText(mStar.getLightTotal() + "");
		rank.setText(mStar.getRank() + "");
	}
	
	private void shareToWeibo() {
		String picPath = Environment.getExternalStorageDirectory()
				+ "/fans/image_cache/";
		// The timestamp gives each screenshot a distinct file name inside the image_cache folder.
		String picFilename = "Screenshot" + System.currentTimeMillis() + ".png";
		String path = "";

		// path stays empty when the screenshot cannot be saved, and that empty path is what
		// SyncWeiboUtil receives.
		if (ImageUtil.saveCurrentScreenShot(picPath, picFilename, this)) {
			path = picPath + picFilename;
		}

		// 进行分享
		String share_content = "";
		// The share text depends on the logged-in user's type; any type other than sina or qq
		// leaves it empty.
		if ("sina"
				.equals(Configuration.getConfiguration().getUser().getUsertype())) {
			share_content = String.format(
					getString(R.string.reg_finish_sync_sina_weibo_str), starname);
		} else if ("qq".equals(Configuration.getConfiguration()
				.getUser().getUsertype())) {
			share_content = String.format(
					getString(R.string.reg_finish_sync_tx_weibo_str), starname);
		}

		new SyncWeiboUtil(mContext, share_content, path).execute();
	}
	
	class JoinFanGroupAsyncTask extends AsyncTask<Object, Void, HttpResult> {
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(RegJoinFansGroupActivity.this, "",
					getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Object... arg0) {

			return FanGroupLogic.joinFanGroup(starId, RegJoinFansGroupActivity.this.getClass()
					.getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(final HttpResult result) {
			super.onPostExecute(result);
			if (null != mProgressDialog)
				mProgressDialog.dismiss();
			if (result != null) {
				if (!result.getStatus()) {
					return;
				}
				if (null != result) {
				} else {
					return;
				}
				if (!result.getStatus()) {
					return;
				}

				Intent mIntent = new Intent(mContext, RegFinishActivity.class);
				mIntent.putExtra("source", source);

				SuccessAndShare successAndShare = (SuccessAndShare) result
						.getData();
				// When the result asks for sharing, the finish message names the star and the
				// screenshot share runs before this screen closes.
				if (successAndShare.isShare()) {
					// 需要同步微博
					mIntent.putExtra("content", String.format(
							getString(R.string.reg_finish_and_fans_group_creater_tips_info_str),
							starname));
					shareToWeibo();
				} else {
					mIntent.putExtra("content",
							getString(R.string.reg_finish_and_follow_tips_info_str));
				}
				// Order: start the finish screen, finish this one, then send the
				// REGISTER_SUCESS_ACTION broadcast.
				startActivity(mIntent);
				RegJoinFansGroupActivity.this.finish();
				
				Intent intent = new Intent();
				intent.setAction("com.lanravio.REGISTER_SUCESS_ACTION");
				sendBroadcast(intent);
			}
		}
	}

	class getSingleMyStarAsyncTask extends
			AsyncTask<Object, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			// Hidden during loading and shown again in onPostExecute whatever the outcome, so a
			// failed fetch leaves the empty layout visible.
			dataLayout.setVisibility(View.INVISIBLE);
			mProgressDialog = ProgressDialog.show(RegJoinFansGroupActivity.this, "",
					getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Object... arg0) {
			return FanGroupLogic.getSingleStars(starId, RegJoinFansGroupActivity.this.getClass()
					.getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(final HttpResult result) {
			super.onPostExecute(result);
			if (null != mProgressDialog)
				mProgressDialog.dismiss();

			dataLayout.setVisibility(View.VISIBLE);

			if (result != null) {
				if (!result.getStatus()) {
					return;
				}
				if (null != result) {
				} else {
					return;
				}
				if (!result.getStatus()) {
					return;
				}
				// mStar is replaced by the fetched data; if that data is null the view keeps its
				// earlier contents.
				mStar = (Star) result.getData();
				if (mStar != null) {
					XLog.i("JoinFansGroup:" + mStar.toString());
					refreshView();
				}
			}
		}
	}
}
