/*
 * Shows the star ranking in a grid, fetched once when the screen opens, with a back button, a
 * share button and a tap-through to each star's profile. getStarsRank shows a progress dialog and
 * loads the list with ScreamLogic in the background step of a BackForeTask. Its foreground step
 * then fills StarsRankAdapter and sets the timeboard fragment to the current time. Sharing
 * attaches a screenshot of the current screen when one can be saved.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.activity.fragments.TimeboardFragment;
import com.lanravio.adapter.StarsRankAdapter;
import com.lanravio.business.ScreamLogic;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.sharesdk.OnekeyShare;
import com.lanravio.utils.BackForeTask;
import com.lanravio.utils.ImageUtil;

import java.util.Date;
import java.util.List;

public class StarsRankActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {

	TimeboardFragment timeboardFragment;
	GridView starsGridView;
	StarsRankAdapter starsAapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stars_rank);

		starsGridView = (GridView) findViewById(R.id.stars_gridview);

		starsAapter = new StarsRankAdapter();
		starsGridView.setAdapter(starsAapter);

		// Called before timeboardFragment is looked up below; onFore reads that field, so the
		// foreground step must not run until onCreate has finished.
		getStarsRank();

		timeboardFragment = (TimeboardFragment) getSupportFragmentManager()
				.findFragmentById(R.id.timeboard_fragment);

		starsGridView.setOnItemClickListener(this);

		setupNavigationBar("明星尖叫指数排行榜");

	}

	private void setupNavigationBar(String title) {

		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText(title);
		findViewById(R.id.top_btn_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.top_btn_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						share();
					}
				});
	}

	private void getStarsRank() {
		startProgressDialog();
		new BackForeTask(true) {
			private List<Star> stars;

			@SuppressWarnings("unchecked")
			@Override
			protected void onBack() {
				HttpResult result = ScreamLogic.getStarsRank();
				// Stored in the task's own field so the foreground step can hand it to the
				// adapter.
				stars = (List<Star>) result.getData();
			}

			@Override
			protected void onFore() {
				stopProgressDialog();
				starsAapter.setStars(stars);
				timeboardFragment.setDate(new Date());
			}
		};

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Star star = starsAapter.getItem(position);
		Intent mIntent = new Intent(this, FansGroupProfileActivity.class);
		// Source 102 and the nickname go with the star id; StarTopActivity opens the same profile
		// with 103 and no nickname.
		mIntent.putExtra("source", 102);
		mIntent.putExtra("starId", star.getUid());
		mIntent.putExtra("nickname", star.getNickname());
		startActivity(mIntent);

	}

	private void startProgressDialog() {
		// At most one dialog at a time: a start while a dialog is held does nothing.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "",
					getString(R.string.operation_loading_str), true, false);
		}
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Cleared so the next start creates a fresh dialog instead of being skipped.
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A screen closed or turned while the ranking loads takes its dialog with it.
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * 
	 * 分享 功能描述:
	 * 
	 */
	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.fans, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.fansapp.example");
		oks.setText("小伙伴们，快来粉丝宝抢免费礼物吧！下载地址：http://www.fansapp.example");
		// screenShot returns an empty path when saving fails, and that empty path is what is
		// passed here.
		oks.setImagePath(screenShot());
		oks.setUrl("");
		String msg = "小伙伴们，快来 ACCOUNT_PLACE_HOLDER，为偶像无节操无底线滴尖叫吧！下载地址"
				+ "http://www.fansapp.example";
		oks.setComment(msg);
		oks.setText(msg);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.fansapp.example");

		oks.setVenueName("Southeast in China");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setAppName("Fans");
		oks.setLatitude(23.122620f);
		oks.setLongitude(113.372340f);

		oks.setSilent(true);
		oks.show(this);
	}

	private String screenShot() {
		String picPath = Environment.getExternalStorageDirectory()
				+ "/fans/image_cache/";// 获取保存图片的文件夹
		// Timestamped name, e.g. 12345 ms gives "Screenshot12345.png", so each share writes a new
		// file into the cache folder.
		String picFilename = "Screenshot" + System.currentTimeMillis() + ".png";
		String path = "";
		if (ImageUtil.saveCurrentScreenShot(picPath, picFilename, this)) {
			path = picPath + picFilename;
		}

		return path;
	}

}
