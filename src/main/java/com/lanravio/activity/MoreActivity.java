/*
 * Presents the account-settings screen: onCreate loads the shared Configuration, then setView
 * inflates the layout and binds seven buttons, and setListener attaches one shared click listener.
 * setView must run first, or setListener would dereference null buttons. The listener opens the
 * profile, password, help, feedback and about screens directly, while cache clearing and logout
 * first ask for confirmation and then run an AsyncTask. Both tasks share the mProgressDialog
 * field, which each sets in onPreExecute and dismisses in onPostExecute, both on the UI thread.
 * Logout ends by forwarding to the login screen.
 */
package com.lanravio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanravio.R;
import com.lanravio.config.Configuration;
import com.lanravio.models.Globle;
import com.lanravio.utils.FileUtil;
import com.lanravio.utils.ForwardsUtil;

public class MoreActivity extends BaseActivity {

	private static String TAG = "MoreActivity.class";
	
	/**
	 * Fetched in onCreate before setView, because setView already reads the current user from it.
	 */
	Configuration mConfiguration;

	Button btnLoginOut; // 退出账号
	Button btnModifyPwd; // 修改密码
	Button btnClearImgCache; // 清除缓存
	Button btnAbout; // 关于我们
	Button btnSuggestion; // 意见与建议
	Button btnHelp; // 帮助中心
	Button btnMyProfile; // 我的资料
	
	/**
	 * Written by whichever task starts last and dismissed by each task when it finishes; only the
	 * two tasks create it.
	 */
	ProgressDialog mProgressDialog;
	
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfiguration = Configuration.getConfiguration();
		setView();
		setListener();
	}


	private void setListener() {
		btnLoginOut.setOnClickListener(listener);
		btnModifyPwd.setOnClickListener(listener);
		btnClearImgCache.setOnClickListener(listener);
		btnAbout.setOnClickListener(listener);
		btnSuggestion.setOnClickListener(listener);
		btnHelp.setOnClickListener(listener);
		btnMyProfile.setOnClickListener(listener);

	}

	

	private void setView() {
		this.setContentView(R.layout.more);
		btnLoginOut = (Button) findViewById(R.id.btnLoginOut);
		btnModifyPwd = (Button) findViewById(R.id.btnModifyPwd);
		btnClearImgCache = (Button) findViewById(R.id.btnClearImgCache);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnSuggestion = (Button) findViewById(R.id.btnSuggestion);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnMyProfile = (Button) findViewById(R.id.btnMyProfile);
		// The password button stays visible only when the user type is exactly "reg"; any other
		// type hides it. equals is called on the stored type, so it must not be null here.
		if(!mConfiguration.getUser().getUsertype().equals("reg")){
			btnModifyPwd.setVisibility(View.GONE);
		}
	}

	/**
	 * One listener serves all seven buttons and dispatches on the view id; an id without a case
	 * does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btnMyProfile:
				Intent mIntent = new Intent(mContext, UserProfileActivity.class);
				// The profile screen receives the fixed source value 115 and the current user's
				// uid.
				mIntent.putExtra("source", 115);
				mIntent.putExtra("uid", mConfiguration.getUser().getUid());
				startActivity(mIntent);
				break;
				
			case R.id.btnModifyPwd:
				ForwardsUtil.forwardsNext(ModifyPwdActivity.class, mContext);
				break;

			case R.id.btnHelp:
				ForwardsUtil.forwardsNext(HelpActivity.class, mContext);
				break;

			case R.id.btnSuggestion:
				ForwardsUtil.forwardsNext(FeedbackActivity.class, mContext);
				break;

			case R.id.btnAbout:
				ForwardsUtil.forwardsNext(AboutActivity.class, mContext);
				break;

			case R.id.btnClearImgCache:
				

				// With setCancelable(false) the dialog closes only through one of its two buttons,
				// and only the positive button starts clearing.
				AlertDialog.Builder clearCacheBuilder = new AlertDialog.Builder(
						MoreActivity.this);
				clearCacheBuilder
						.setTitle(R.string.notice_str)
						.setMessage(R.string.notice_confirm_clear_img_cache_str)
						.setCancelable(false)
						.setPositiveButton(R.string.ok_str,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										new clearImgCacheAsyncTask().execute();
									}
								})
						.setNegativeButton(R.string.cancel_str,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				AlertDialog clearCacheDialog = clearCacheBuilder.create();
				clearCacheDialog.show();
				
				break;

			case R.id.btnLoginOut:
				

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MoreActivity.this);
				// Logout runs only after the user confirms; cancel just dismisses the dialog and
				// leaves the account data untouched.
				builder.setTitle(R.string.notice_str)
						.setMessage(R.string.notice_confirm_exit_account_str)
						.setCancelable(false)
						.setPositiveButton(R.string.ok_str,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										new clearAccountDBAsyncTask().execute();
									}
								})
						.setNegativeButton(R.string.cancel_str,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;

			}
		}
	};
	
	/**
	 * Logs the user out by wiping local account state in the background, then forwarding to
	 * LoginActivity.
	 */
	private class clearAccountDBAsyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			// Indeterminate and non-cancelable, so the user cannot dismiss it before onPostExecute
			// runs.
			mProgressDialog = ProgressDialog.show(MoreActivity.this, "","Please wait...", true,false);
			super.onPreExecute();
		}

		protected Void doInBackground(Void... none) {
			// The steps run in order inside one try: if one throws, the rest are skipped, but
			// onPostExecute still dismisses the dialog and opens the login screen.
			try {
				mConfiguration.onlyClearCookiesDB(getApplicationContext());
				// Deletes the stored preference files by path, then also clears the
				// "no_longer_prompt_checkbox" preferences through the preferences API, so that
				// file is emptied there as well.
				FileUtil.deleteFile("data/data/com.lanravio/shared_prefs/");
				SharedPreferences vPreferences = getSharedPreferences("no_longer_prompt_checkbox",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = vPreferences.edit();
				editor.clear();
				editor.commit();
				FileUtil.clearCookies(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Runs on the UI thread after the background steps, whether or not they threw.
			ForwardsUtil.forwardsNextAndFinish(LoginActivity.class, mContext);
		}
	}
	
	/**
	 * Deletes the app's cache directory and then the image cache directory; a throw from the first
	 * skips the second. No screen change follows, and the dialog simply closes.
	 */
	private class clearImgCacheAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MoreActivity.this, "","Please wait...", true,false);
			super.onPreExecute();
		}

		protected Void doInBackground(Void... none) {

			try {
				FileUtil.deleteFile("data/data/com.lanravio/cache/");
				FileUtil.deleteFile(Globle.IMAGE_CACHE_DIR);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
		}
	}

}
