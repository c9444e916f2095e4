/*
 * Shows one star's fan-group profile. setData reads starId and nickname from the launching intent
 * and starts getFansGroupProfileAsyncTask, whose result replaces mStar and drives refreshView to
 * fill the avatar, counts, glow-stick state, steal badge and join/exit button. The join/exit
 * button runs ExitFanGroupAsyncTask, which joins or leaves depending on the current isFans flag,
 * sets preference flags, broadcasts, sets result 1 and finishes. Tapping the glow stick runs
 * LightenAsyncTask, which updates the views and mStar's counters locally. Both tasks may call
 * shareToWeibo, which saves a screenshot and hands text and path to SyncWeiboUtil.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.FanGroupLogic;
import com.lanravio.business.LigtenLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ImageUtil;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.BadgeView2;

public class FansGroupProfileActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The activity itself, used as the Context for toasts, intents, preferences and the logic
	 * calls.
	 */
	private Context mContext = this;

	private Button back;
	private TextView titleTV;
	private TextView nicknameTV;

	private Button btnExitFansGroup;
	private Button btnSayBar;

	private LinearLayout ligtenTipLinearLayout;
	private LinearLayout creatorLinearLayout;

	private int source;

	private String starId = "";
	private String nickname = "";

	Configuration mConfiguration = Configuration.getConfiguration();

	public static final int ADD_STAR_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setView, since findViewById finds nothing until it is
		// inflated; setListener uses the views setView found, and setData writes into titleTV and
		// nicknameTV.
		setContentView(R.layout.fans_group_profile);
		setView();
		setListener();
		setData();

	}

	private void setView() {
		back = (Button) findViewById(R.id.top_btn_back);
		titleTV = (TextView) findViewById(R.id.title_tv);
		nicknameTV = (TextView) findViewById(R.id.name_tv);

		btnExitFansGroup = (Button) findViewById(R.id.btnExitFansGroup);
		btnSayBar = (Button) findViewById(R.id.btnSayBar);

		avatar = (ImageView) findViewById(R.id.avatar_iv);
		// Binds R.id.name_tv, the same id as nicknameTV, so setData's intent nickname is later
		// overwritten here by refreshView with the server's nickname.
		name = (TextView) findViewById(R.id.name_tv);
		fanNum = (TextView) findViewById(R.id.fans_num_tv);

		lightenNum = (TextView) findViewById(R.id.lighten_num_tv);
		rank = (TextView) findViewById(R.id.lighten_after_tv);
		lighten = (ImageView) findViewById(R.id.glow_stick_iv);
		before = (TextView) findViewById(R.id.lighten_tips_before_tv);
		after = (TextView) findViewById(R.id.lighten_tips_after_tv);

		tvCreaterName = (TextView) findViewById(R.id.tvCreaterName);
		ivCreaterAvatar = (ImageView) findViewById(R.id.ivCreaterAvatar);

		stealLighten = (ImageView) findViewById(R.id.steal_glow_stick_iv);

		ligtenTipLinearLayout = (LinearLayout) findViewById(R.id.ligten_tip_linearLayout);

		creatorLinearLayout = (LinearLayout) findViewById(R.id.creator_ll);
	}

	private void setImage(String imageUrl, ImageView imageView) {
		String imageName = imageUrl
				.substring(imageUrl.lastIndexOf('/') + 1);
		AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
		mAsyncImageLoader.loadImageImmediately(imageUrl, imageName, imageView);
	}

	private void setCircleImage(String imageUrl, ImageView imageView) {
		String imageName = imageUrl
				.substring(imageUrl.lastIndexOf('/') + 1);
		AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
		// Same as setImage but calls the overload that takes the extra value 2; used for the
		// creator avatar.
		mAsyncImageLoader.loadImageImmediately(imageUrl, imageName,
				2, imageView);
	}

	private void setListener() {
		back.setOnClickListener(this);
		btnExitFansGroup.setOnClickListener(this);
		btnSayBar.setOnClickListener(this);
		ivCreaterAvatar.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			forwardLogic();
			break;

		case R.id.btnExitFansGroup:
			// Passes the current membership flag: 1 makes the task leave the group, 0 makes it
			// join.
			new ExitFanGroupAsyncTask(mStar.getIsFans()).execute();
			break;

		case R.id.btnSayBar:
			Intent mIntent = new Intent(mContext, SayListActivity.class);
			mIntent.putExtra("source", 117);
			mIntent.putExtra("starid", starId);
			mIntent.putExtra("starname", mStar.getNickname());
			startActivity(mIntent);
			break;

		case R.id.ivCreaterAvatar:
			// A creator uid of 0 means no creator profile is opened, so tapping the avatar does
			// nothing.
			if (mStar.getCreateUid() != 0) {
				Intent mIntentUserProfile = new Intent(mContext,
						UserProfileActivity.class);
				mIntentUserProfile.putExtra("source", 116);
				mIntentUserProfile.putExtra("uid",
						String.valueOf(mStar.getCreateUid()));
				mIntentUserProfile.putExtra("nickname", mStar.getCreaterName());
				startActivity(mIntentUserProfile);
			}
			break;
		}
	}

	private void setData() {
		Intent mIntent = getIntent();
		source = mIntent.getIntExtra("source", 0);
		// Launching with source 112 shows the extra-glow-stick toast before the profile has
		// loaded.
		if (source == 112) {
			Toast.makeText(mContext, " 又增加了荧光棒1枚！继续加油哦！", 1000).show();
		}

		starId = mIntent.getStringExtra("starId");
		XLog.i("startId is:" + starId);

		nickname = mIntent.getStringExtra("nickname");
		titleTV.setText(nickname);
		nicknameTV.setText(nickname);


		// getStringExtra returns null when the extra is absent; null is not equal to "", so the
		// fetch still runs with a null id and only an explicit empty string skips it.
		if (!"".equals(starId)) {
			new getFansGroupProfileAsyncTask().execute();
		}
	}

	private void forwardLogic() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Goes through finish(), which BaseActivity overrides to remove this screen's observer.
		forwardLogic();
	}

	/**
	 * Starts as an empty Star so click handlers that read it before the fetch completes do not hit
	 * null; onPostExecute of the profile task replaces it.
	 */
	Star mStar = new Star();
	private ImageView stealLighten;

	/**
	 * Shared by the profile and join/exit tasks; each onPreExecute overwrites it and onPostExecute
	 * dismisses whichever dialog is current.
	 */
	private ProgressDialog mProgressDialog;
	private TextView tvCreaterName;
	private ImageView ivCreaterAvatar;

	class getFansGroupProfileAsyncTask extends
			AsyncTask<Object, Void, HttpResult> {
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss it until the task
			// finishes.
			mProgressDialog = ProgressDialog
					.show(FansGroupProfileActivity.this, "",
							getString(R.string.operation_loading_str), true,
							false);
			super.onPreExecute();

		}

		@Override
		protected HttpResult doInBackground(Object... params) {
			// Passes the simple class name, which matches the key BaseActivity registered this
			// activity under with ExceptionObservable.
			return FanGroupLogic.getFansGroupProfile(starId,
					FansGroupProfileActivity.this.getClass()
							.getSimpleName(), mContext);
		}

		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null or failed result closes the screen; a successful result with null data keeps
			// the empty Star and the views as set from the intent.
			if (result != null && result.getStatus()) {
				if (result.getStatus()) {
					if (result.getData() != null) {
						mStar = (Star) result.getData();
						XLog.i("JoinFansGroup:" + mStar.toString());
						refreshView();
					}
				}
			} else {
				finish();
			}
		}
	}

	class ExitFanGroupAsyncTask extends
			AsyncTask<Object, Void, HttpResult> {

		private int isFans = -1;

		/**
		 * Only 1 (leave) and 0 (join) issue a request; any other value makes doInBackground return
		 * null, so onPostExecute just dismisses the dialog.
		 */
		public ExitFanGroupAsyncTask(int isFans) {
			this.isFans = isFans;
		}

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog
					.show(FansGroupProfileActivity.this, "",
							getString(R.string.operation_loading_str), true,
							false);
			super.onPreExecute();

		}

		protected HttpResult doInBackground(Object... params) {
			HttpResult result = null;
			if (isFans == 1) {
				result = FanGroupLogic.exitFanGroup(starId,
						FansGroupProfileActivity.this.getClass()
								.getSimpleName(), mContext);
			} else if (isFans == 0) {
				result = FanGroupLogic.joinFanGroup(starId,
						FansGroupProfileActivity.this.getClass()
								.getSimpleName(), mContext);
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null && result.getStatus()) {

				// The data is cast to SuccessAndShare without a check; a null data object would
				// throw at isSuccess().
				SuccessAndShare successAndShare = (SuccessAndShare) result
						.getData();

				if (successAndShare.isSuccess()) {

					if (successAndShare.isShare()) {
						shareToWeibo();
					}

					SharedPreferences preference = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = preference.edit();

					// Both flags are set true in the default preferences; commit() writes them
					// synchronously before the broadcast goes out.
					editor.putBoolean("update_saybar", true);
					editor.putBoolean("update_profile", true);
					editor.commit();

					Intent intent = new Intent();
					// The join broadcast carries no extras; the exit broadcast adds starId to
					// identify the group that was left.
					if (isFans == 0) {
						intent.setAction("com.lanravio.JOIN_FANS_SCUCESS_ACTION");
					} else if (isFans == 1) {
						intent.setAction("com.lanravio.EXIT_FANS_SCUCESS_ACTION");
						intent.putExtra("starId", starId);
					}
					sendBroadcast(intent);
				}

				// Outside the isSuccess block, so result 1 is set and the screen closes whenever
				// the request status is true, even if the operation itself reported failure.
				setResult(1);
				finish();
			}
		}
	}

	private ImageView lighten;
	TextView lightenNum;
	TextView before;
	TextView rank;
	TextView after;
	TextView name;
	TextView fanNum;
	ImageView avatar;

	private void refreshView() {
		titleTV.setText(mStar.getNickname());

		this.avatar.setImageBitmap(null);
		setImage(mStar.getAvatar(), this.avatar);
		this.name.setText(mStar.getNickname());
		this.fanNum.setText("" + mStar.getFanNum());
        this.lightenNum.setText(mStar.getLightTotal()+"");
		this.rank.setText(mStar.getRank() + "");
		tvCreaterName.setText(mStar.getCreaterName());
		setCircleImage(mStar.getCreaterAvatar(), ivCreaterAvatar);

		XLog.i("wanges", "star:" + mStar);

		// Glow-stick state: lightLost 0 with lightMe 0 shows the unlit stick and tap-to-light
		// tips; lightLost 0 with lightMe 1 or more shows the lit stick with the unlit tip colour;
		// lightLost 1 shows the unlit stick with black stolen tips. Any other lightLost value
		// leaves these views unchanged.
		if (mStar.getLightLost() == 0) {
			if (mStar.getLightMe() == 0) {
				this.lighten.setImageResource(R.drawable.glow_stick_no);
				this.before.setText(R.string.click_lighten_tips_str_before_1);
				this.after.setText(R.string.click_lighten_tips_str_after_1);
			} else if (mStar.getLightMe() >= 1) {
				this.lighten.setImageResource(R.drawable.glow_stick_yes);
				this.before.setTextColor(mContext.getResources().getColor(
						R.color.light_tip_unlight));
				this.after.setTextColor(mContext.getResources().getColor(
						R.color.light_tip_unlight));
				this.before.setText(R.string.click_lighten_tips_str_before_2);
				this.after.setText(R.string.click_lighten_tips_str_after_2);
			}
		} else if (mStar.getLightLost() == 1) {
			this.lighten.setImageResource(R.drawable.glow_stick_no);
			this.before.setTextColor(Color.BLACK);
			this.after.setTextColor(Color.BLACK);
			this.before.setText(R.string.click_lighten_tips_str_before_3);
			this.after.setText(R.string.click_lighten_tips_str_after_3);
		}

		// The steal icon shows whenever lightWan is positive, but its badge count only above 1,
		// e.g. 1 gives an empty badge and 3 gives "3".
		if (mStar.getLightWan() > 0) {
			stealLighten.setVisibility(View.VISIBLE);
			// A new badge is attached on every refreshView call.
			BadgeView2 badge = new BadgeView2(mContext, stealLighten);
			badge.setBadgePosition(BadgeView2.POSITION_TOP_RIGHT);
			badge.setTextSize(12);
			badge.setTextColor(Color.parseColor("#cd1f18"));
			badge.setBackgroundColor(Color.TRANSPARENT);

			String deltaText = "";
			if (mStar.getLightWan() > 1) {
				deltaText = String.valueOf(mStar.getLightWan());
			} else {
				deltaText = "";
			}
			badge.setText(deltaText);
			badge.show();
		} else {
			stealLighten.setVisibility(View.GONE);
		}


		if (mStar.getIsFans() == 1) {

			Drawable mDrawable = getResources().getDrawable(
					R.drawable.pic_exit_fans_group);
			// setCompoundDrawables draws nothing without bounds, so a fixed 17x18 pixel box is set
			// first.
			mDrawable.setBounds(0, 0, 17, 18);
			btnExitFansGroup.setCompoundDrawables(mDrawable, null, null, null);
			btnExitFansGroup.setText(R.string.exit_fans_group_str);
		} else {
			Drawable mDrawable = getResources().getDrawable(
					R.drawable.pic_join_fans_group);
			mDrawable.setBounds(0, 0, 17, 18);
			btnExitFansGroup.setCompoundDrawables(mDrawable, null, null, null);
			btnExitFansGroup.setText(R.string.join_fans_group_str);
		}

		final int lightMe = mStar.getLightMe();

		// Captured at refresh time and passed to LightenAsyncTask, which shows this value plus
		// one.
		final int lightenNum = mStar.getLightTotal();

		this.lighten.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reads mStar live rather than the captured values, so after a successful lighten
				// bumps lightMe the next tap gets the already-lit toast instead of a second
				// request.
				if (mStar.getIsFans() != 1) {
					Toast.makeText(mContext,
							"亲，加入TA的Fans团后才能点亮荧光棒哦！", 1000).show();
					return;
				}
				if (mStar.getLightLost() == 0) {
					if (mStar.getLightMe() == 0) {
						new LightenAsyncTask((ImageView) v, starId, lightenNum)
								.execute();
					} else if (mStar.getLightMe() >= 1) {
						Toast.makeText(mContext, "今天已点亮，无法再点亮！明天再来吧！", 1000)
								.show();
					}
				} else if (mStar.getLightLost() == 1) {
					Toast.makeText(mContext, "荧光棒被偷，今天无法再点亮！明天再来吧!", 1000)
							.show();
				}
			}
		});

		// Hides the creator row when the name is empty or the literal text "null" in any case; an
		// actual null name matches neither test and leaves the row visible.
		if ("".equals(mStar.getCreaterName())
				|| "null".equalsIgnoreCase(mStar.getCreaterName())) {
			creatorLinearLayout.setVisibility(View.GONE);
		}

	}

	class LightenAsyncTask extends AsyncTask<Object, Void, HttpResult> {

		/**
		 * These fields hold the values passed at creation and shadow the activity's starId inside
		 * the task.
		 */
		private String starId;
		private int num;
		private ImageView imageView;

		public LightenAsyncTask(ImageView imageView, String starId, int num) {
			this.imageView = imageView;
			this.starId = starId;
			this.num = num;
		}

		/**
		 * This task has no onPreExecute, so lightening shows no progress dialog.
		 */
		protected HttpResult doInBackground(Object... params) {
			return LigtenLogic.lighten(starId,
					FansGroupProfileActivity.this.getClass().getSimpleName(), mContext);
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);

			if (result != null && result.getStatus() && result.getStatus()) {

				SuccessAndShare successAndShare = (SuccessAndShare) result
						.getData();

				if (successAndShare.isSuccess()) {

					imageView.setImageResource(R.drawable.glow_stick_yes);
					// Walks up from the tapped image: its parent layout holds the two tip texts
					// and that layout's parent holds lighten_num_tv, so changing the layout
					// nesting breaks these casts and lookups.
					LinearLayout subLayout1 = (LinearLayout) imageView
							.getParent();
					TextView beforeTv = (TextView) subLayout1
							.findViewById(R.id.lighten_tips_before_tv);
					beforeTv.setText(R.string.click_lighten_tips_str_before_2);

					TextView afterTv = (TextView) subLayout1
							.findViewById(R.id.lighten_tips_after_tv);
					afterTv.setText(R.string.click_lighten_tips_str_after_2);

					LinearLayout subLayout2 = (LinearLayout) subLayout1
							.getParent();
					TextView lightenNumTv = (TextView) subLayout2
							.findViewById(R.id.lighten_num_tv);
					// Shows the count captured at refresh plus one, e.g. a total of 7 becomes 8.
					lightenNumTv.setText(String.valueOf(num + 1));

					// Keeps mStar in step with the views so the click handler now sees lightMe of
					// 1 or more.
					mStar.setLightMe(mStar.getLightMe() + 1);
					mStar.setLightTotal(mStar.getLightTotal() + 1);

					Toast.makeText(mContext, R.string.ligten_success_tips_str,
							1000).show();

					Intent intent = new Intent();
					intent.setAction("com.lanravio.LIGTEN_SCUCESS");
					intent.putExtra("starId", starId);
					sendBroadcast(intent);


					if (successAndShare.isShare()) {
						shareToWeibo();
					}
				}
			}
		}
	}

	private void shareToWeibo() {

		String path = "";
		// The screenshot goes to fans/image_cache under external storage with a timestamped name;
		// if saving fails, path stays "" and is passed to SyncWeiboUtil as is.
		String dir = Environment.getExternalStorageDirectory() + "/fans"
				+ "/image_cache/";
		String fileName = "Screenshot"
				+ System.currentTimeMillis() + ".png";

		if (ImageUtil.saveCurrentScreenShot(dir, fileName, this)) {
			path = dir + fileName;
		}

		String share_content = "";
		// The share text depends on the user type: "sina" and "qq" each pick their own template
		// with the star's nickname, and any other type leaves it empty.
		if ("sina".equals(Configuration.getConfiguration().getUser()
				.getUsertype())) {
			share_content = String.format(
					this.getString(R.string.reg_finish_sync_sina_weibo_str),
					mStar.getNickname());
		} else if ("qq".equals(Configuration.getConfiguration()
				.getUser().getUsertype())) {
			share_content = String.format(
					this.getString(R.string.reg_finish_sync_tx_weibo_str),
					mStar.getNickname());
		}

		new SyncWeiboUtil(mContext, share_content, path)
				.execute();

	}

}
