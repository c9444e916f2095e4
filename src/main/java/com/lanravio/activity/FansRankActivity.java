/*
 * Shows a ranking of fans in a list. onCreate builds the screen, then a background load fills the
 * adapter and stamps the timeboard with the current time. A progress dialog covers the load and is
 * dismissed when results arrive or when the screen is destroyed. Tapping a row opens that user's
 * profile, and the right title-bar button shares a screenshot of the current screen through
 * OnekeyShare.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.activity.fragments.TimeboardFragment;
import com.lanravio.adapter.RankFanAdapter;
import com.lanravio.business.ScreamLogic;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.sharesdk.OnekeyShare;
import com.lanravio.utils.BackForeTask;
import com.lanravio.utils.ImageUtil;

import java.util.Date;
import java.util.List;

/**
 * 粉丝尖叫排行榜
 */
public class FansRankActivity extends FragmentActivity implements AdapterView.OnItemClickListener{
	/**
	 * Timeboard fragment found in the layout; its date is set once when the screen is built and
	 * again each time a load returns a list.
	 */
	private TimeboardFragment timeboard;
	private RankFanAdapter mAdapter;
	private ListView fansListView;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupUI();
		// setupUI must run first, because loadFans writes into mAdapter and timeboard, which only
		// setupUI assigns.
		loadFans();
	}

	private void setupUI() {
		setContentView(R.layout.activity_fans_rank);
		timeboard = (TimeboardFragment) getSupportFragmentManager().findFragmentById(R.id.timeboard_fragment);
		fansListView = (ListView) this.findViewById(R.id.fans_listview);
		fansListView.setDividerHeight(0);
		mAdapter = new RankFanAdapter();
		fansListView.setAdapter(mAdapter);
		timeboard.setDate(new Date());
		fansListView.setOnItemClickListener(this);
		setupNavigationBar("全球粉丝尖叫排行榜");
	}

	private void setupNavigationBar(String title) {
		TextView tv = (TextView) this.findViewById(R.id.top_title);
		tv.setText(title);
		this.findViewById(R.id.top_btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FansRankActivity.this.finish();
					}
				});
		this.findViewById(R.id.top_btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FansRankActivity.this.share();
			}
		});
	}

	/**
	 * 后台加载排行榜，完成后刷新列表
	 */
	private void loadFans() {
		startProgressDialog();
		new BackForeTask(true) {
			// Filled by onBack and read by onFore; it stays null when getData returns null, and
			// then the list and the date are left as they were.
			List<User> fans;
			@Override
			protected void onFore() {
				// The dialog is dismissed whether or not a list arrived.
				stopProgressDialog();
				if(fans != null) {
					mAdapter.setFans(fans);
					timeboard.setDate(new Date());
				}
			}
			@Override
			protected void onBack() {
				HttpResult result = ScreamLogic.getFansRank();
				fans = (List<User>) result.getData();
			}
		};
	}
	@Override
	public void onItemClick(AdapterView<?> listview, View itemView, int position, long id) {
		Intent intent = new Intent(this,UserProfileActivity.class);
		// The tapped row's User supplies uid and nickname; source is a fixed code passed on as
		// given.
		User user = mAdapter.getItem(position);
		intent.putExtra("source", 116);
		intent.putExtra("uid",user.getUid());
		intent.putExtra("nickname",user.getNickname());
		startActivity(intent);
	}
	
	/**
	 * start ProgressDialog
	 */
	private void startProgressDialog() {
		// Only one dialog is kept, so a call while one exists does nothing. It is indeterminate
		// and not cancelable, so the user cannot back out of it.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "",
					getString(R.string.operation_loading_str), true, false);
		}
	}

	/**
	 * stop ProgressDialog
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog show a fresh dialog.
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A screen closed or turned while the ranking loads takes its dialog with it.
		stopProgressDialog();
		super.onDestroy();
	}

	private void share() {
		OnekeyShare oks = new OnekeyShare();

		// 通知栏标题
		oks.setNotification(R.drawable.fans,
				getString(R.string.app_name));
		// 标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://www.fansapp.example");
		// text是分享文本，所有平台都需要这个字段
		String msg = "小伙伴们，快来 ACCOUNT_PLACE_HOLDER，为偶像无节操无底线滴尖叫吧！下载地址http://www.fansapp.example";
		oks.setComment(msg);
		oks.setText(msg);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(screenShot());
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("小伙伴们，快来粉丝宝抢免费礼物吧！下载地址http://www.fansapp.example");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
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
				+ "/fans/image_cache/";// 设置取景时图片保存路径
		// The name carries the current time in milliseconds, so 1000 would give Screenshot1000.png
		// and each share writes a new file.
		String picFilename = "Screenshot" + System.currentTimeMillis() + ".png";
		String path = "";

		if (ImageUtil.saveCurrentScreenShot(picPath, picFilename, this)) {
			path = picPath + picFilename;
		} 
		return path;
	}
}
