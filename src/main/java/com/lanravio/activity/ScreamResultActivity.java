/*
 * Shows the outcome of one scream: the decibel value and star details come from the intent that
 * ScreamActivity starts, while the star's rank and the user's defeat percentage are fetched in two
 * separate background tasks. Each task sets its own loaded flag and calls refreshUI, so whichever
 * finishes second reveals the content view and stamps the time board. The user can open star or
 * fan rankings, share a screenshot of the screen, or leave. The back key and the top-left button
 * both navigate up to SelectTargetActivity.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.activity.fragments.TimeboardFragment;
import com.lanravio.business.ScreamLogic;
import com.lanravio.config.Configuration;
import com.lanravio.net.HttpResult;
import com.lanravio.sharesdk.OnekeyShare;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.BackForeTask;
import com.lanravio.utils.ImageUtil;

import java.util.Date;
import java.util.HashMap;

public class ScreamResultActivity extends FragmentActivity implements View.OnClickListener {
	private TimeboardFragment timeboardFragment;
	private String starID;
	private double decibel;
	/**
	 * Set only when the star-rank request succeeds; refreshUI needs this and userLoaded.
	 */
	private boolean starLoaded;
	private boolean userLoaded;
	private ImageView starAvatarImage;
	private ImageView myAvatarImage;
	private ProgressDialog mProgressDialog;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scream_result);
		timeboardFragment = (TimeboardFragment) getSupportFragmentManager().findFragmentById(R.id.timeboard_fragment);

		
		starID = getIntent().getStringExtra("starID");
		// Missing extra falls back to 0.
		decibel = getIntent().getDoubleExtra("decibel", 0);
		
			
		findViewById(R.id.stars_rank_button).setOnClickListener(this);
		findViewById(R.id.fans_rank_button).setOnClickListener(this);

		starAvatarImage = (ImageView) findViewById(R.id.star_avatar_image);
		myAvatarImage = (ImageView) findViewById(R.id.my_avatar_image);
		// Two decimals with grouping, for example 1234.5 shows as "1,234.50" in a locale that
		// groups with commas.
		findTextViewById(R.id.decibel_value_text).setText(String.format("%1$,.2f", decibel));
		loadImages();
		setupNavigationBar("谁是尖叫王");
		loadStarInfo();
		loadUserInfo();
		TextView tv = (TextView) findViewById(R.id.star_name_text);
		tv.setText(getIntent().getStringExtra("starName"));
		tv.getBackground().setAlpha(200);
		TextView myNameText = (TextView) findViewById(R.id.my_name_text);
		myNameText.getBackground().setAlpha(200);
		String nickname=Configuration.getConfiguration().getUser().getNickname();
		myNameText.setText(nickname);
	}

	private void setupNavigationBar(String title) {
		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText(title);

		findViewById(R.id.top_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent upIntent = new Intent(ScreamResultActivity.this, SelectTargetActivity.class);
				// navigateUpTo returns to SelectTargetActivity and finishes this screen rather
				// than going back to ScreamActivity.
				NavUtils.navigateUpTo(ScreamResultActivity.this, upIntent);
			}
		});
		findViewById(R.id.top_btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	private void refreshUI(){
		// Both loaders call this; only the second to succeed passes the check, and if either
		// request fails the content stays hidden.
		if(starLoaded&&userLoaded){
			findViewById(R.id.content_view).setVisibility(View.VISIBLE);
			timeboardFragment.setDate(new Date());
		}
	}
	
	/**
	 * Ranks 1–50 give 5 stars, 51–100 give 4, 101–200 give 3, 201–299 give 2, and 300 or more
	 * gives 1; for example, rank 250 gives 2. Zero or negative keeps the starting value of 1.
	 */
	private int rankToStarNumber(int rank) {
		int starNum = 1;
		if (rank >= 300) {
			starNum = 1;
		} else if (rank >= 201) {
			starNum = 2;
		} else if (rank >= 101) {
			starNum = 3;
		} else if (rank >= 51) {
			starNum = 4;
		} else if (rank >= 1) {
			starNum = 5;
		}
		return starNum;
	}
	
	private void loadStarInfo(){
		new BackForeTask(true) {
			
			HashMap<String, Object> map=null;
			
			@Override
			protected void onFore() {
				if (map!=null) {
					Log.e("xx", "rank"+map.get("rank"));
					// The star-info data must hold "rank" as an Integer.
					Integer rank=(Integer) map.get("rank");
					//成功
					
					starLoaded=true;
					int starNum=rankToStarNumber(rank);
					LinearLayout container=(LinearLayout) findViewById(R.id.stars_container);
					for (int i = 0; i < starNum; i++) {
						ImageView iv=new ImageView(ScreamResultActivity.this);
						iv.setImageResource(R.drawable.star);
						// Each star image is added at 24×24 pixels, one per star from
						// rankToStarNumber.
						container.addView(iv,24, 24);
					}
					findTextViewById(R.id.rank_text).setText(rank.toString());
					


					refreshUI();
				}else{
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected void onBack() {
				HttpResult r=ScreamLogic.getStarInfo(starID);
				if (r!=null&&r.getStatus()) {
					map=(HashMap<String, Object>) r.getData();
				}
			}
		};
	}
	
	/**
	 * Thresholds are checked from the highest down, so 0.99 or more gets the top hint, then 0.5,
	 * then 0.2, and anything lower gets the last hint.
	 */
	private String defeatPercentToHintText(double defeatPercent){
		String hint="";
		if (defeatPercent >= 0.99) {
			hint = "成为此刻的全球粉丝尖叫王！";
		} else if (defeatPercent >= 0.5) {
			hint = " 已经成为尖叫达人";
		} else if (defeatPercent >= 0.2) {
			hint = "还只是一只尖叫的尖椒";
		} else{
			hint = "还只是一只尖叫菜鸟";
		}
		return hint;
	}
	
	private void loadUserInfo(){
		startProgressDialog();
		new BackForeTask(true) {
			
			HashMap<String, Object> map=null;
			
			@Override
			protected void onFore() {
				stopProgressDialog();
				if (map==null) {
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}else {
					userLoaded=true;
					Log.e("xx", "defeat"+map.get("defeatPrecent"));
					// The user-info data must hold "defeatPrecent" as a Double fraction.
					double defeatPercent=(Double) map.get("defeatPrecent");
					String hint=defeatPercentToHintText(defeatPercent);
					
					SpannableStringBuilder builder=new SpannableStringBuilder();
					builder.append("我参与了粉丝宝\"谁是尖叫王\",打败了全球");
					// The fraction becomes a whole percentage by truncation, so 0.537 gives 53,
					// and %02d pads small values, so 0.05 gives "05".
					int p=(int) (defeatPercent*100);
					builder.append(String.format("%02d", p));
					builder.append("%的尖叫选手,");
					builder.append(hint);
					builder.append("继续加油哦!");
					// At exactly 100 the sentence is rebuilt without the number or the hint.
					if(p==100){
						builder.clear();
						builder.append("我参与了粉丝宝\"谁是尖叫王\",打败了");
						builder.append("其他所有尖叫选手，成为此刻的全球粉丝尖叫王！");
					}
					ForegroundColorSpan span1 =new ForegroundColorSpan(Color.RED);
					ForegroundColorSpan span2 =new ForegroundColorSpan(Color.RED);
					if(p==100){
						// Span offsets count characters of the fixed text. In
						// "我参与了粉丝宝\"谁是尖叫王\",打败了全球" the closing quote and comma end at 15, so 15 is
						// where "打败了" starts and the p==100 span colours from there to the end.
						builder.setSpan(span1,  15, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}else{
						// The fixed prefix is 20 characters, so 20–22 covers the two-digit
						// percentage.
						builder.setSpan(span1,  20, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					
					if(p!=100){
						// The percentage plus the 7-character "%的尖叫选手," ends at 29, which is where
						// the hint text begins.
						builder.setSpan(span2,  29, 29+hint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					findTextViewById(R.id.hint_text).setText(builder);

					refreshUI();
				}
			}
			
			@Override
			protected void onBack() {
				HttpResult r=ScreamLogic.getUserInfo();
				if (r!=null&&r.getStatus()) {
					map=(HashMap<String, Object>) r.getData();
				}
			}
		};
		
	}
	
	private void loadImages(){
		final String url=getIntent().getStringExtra("starAvatar");
		// The user's own avatar is loaded only when the star avatar extra is present.
		if (url != null) {
			
			final String imageName = url.substring(url.lastIndexOf('/') + 1);
			imageLoader.loadNetImage(url, imageName, starAvatarImage);
			
			
			final String myUrl=Configuration.getConfiguration().getUser().getAvatar();
			final String myImageName = myUrl.substring(myUrl.lastIndexOf('/') + 1);
			imageLoader.loadNetImage(myUrl, myImageName, myAvatarImage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stars_rank_button:
			
			Intent intent = new Intent(this, StarsRankActivity.class);
			startActivity(intent);
			break;
		case R.id.fans_rank_button:
			Intent fansRankIntent = new Intent(this, FansRankActivity.class);
			startActivity(fansRankIntent);
			break;
		}
	}
	
	private TextView findTextViewById(int id){
		return (TextView) findViewById(id);
	}
	
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str), true, false);
		}
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void share(){
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.fans, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.app-site.example");
		String msg = "小伙伴们，快来 ACCOUNT_PLACE_HOLDER，为偶像无节操无底线滴尖叫吧！下载地址http://www.app-site.example";
		oks.setComment(msg);
		oks.setText(msg);
		// An empty path is passed when the screenshot could not be saved.
		oks.setImagePath(screenShot());
		oks.setUrl("");
		oks.setComment("小伙伴们，快来粉丝宝抢免费礼物吧！下载地址http://www.app-site.example");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.app-site.example");
		oks.setVenueName("Southeast in China");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setAppName("Fans");
		oks.setLatitude(23.122619f);
		oks.setLongitude(113.372338f);

		// 是否直接分享（true则直接分享）
		oks.setSilent(true);

		oks.show(this);
	}
	
	private String screenShot() {
		String picPath = Environment.getExternalStorageDirectory() + "/fans/image_cache/";
		// The millisecond timestamp gives each share its own file name.
		String picFilename = "Screenshot" + System.currentTimeMillis() + ".png";
		String path = "";
		// Returns "" unless ImageUtil reports that the save succeeded.
		if (ImageUtil.saveCurrentScreenShot(picPath, picFilename, this))
			path = picPath + picFilename;
		return path;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through the top-left button so that it follows the same up-navigation
			// and the key event is consumed.
			findViewById(R.id.top_btn_left).performClick();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
