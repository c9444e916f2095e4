/*
 * Decides at start whether to show a login form or skip it, and turns each way of logging in into
 * the same stored User. The form path hashes the password and calls LoginLogic.login. The weibo
 * paths collect uid, type, nickname and gender in fields, then ask RegisterLogic.exist and either
 * log in at once or hand the identity to RegNicknameActivity. Every success goes through
 * loginSuccess, which fills Configuration's in-memory user and the account table before opening
 * MainActivity. The fields must be set before a task executes, since the background work reads
 * them instead of taking parameters.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.business.LoginLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.ExistRegistResponseData;
import com.lanravio.models.Globle;
import com.lanravio.models.LoadingImage;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.oauth.sina.Weibo;
import com.lanravio.oauth.sina.WeiboAuthListener;
import com.lanravio.oauth.sina.WeiboDialogError;
import com.lanravio.oauth.sina.WeiboException;
import com.lanravio.oauth.tencent.TencentAccessTokenKeeper;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ForwardsUtil;
import com.lanravio.utils.MD5;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.io.File;

/**
 * Login with an e-mail account or through Sina / Tencent weibo. A stored account that still has its
 * session cookie (cu) goes straight to the main tabs; logout blanks cu.
 */
public class LoginActivity extends BaseActivity {

	private static String TAG = "LoginActivity";
	private Context mContext = this;
	/**
	 * Shared by both login tasks; it is shown as a modal dialog that cannot be cancelled, so a
	 * second login cannot be started while one is running.
	 */
	ProgressDialog mProgressDialog;
	Button btnSinaOauth, btnTencentOauth, btnReg, btnLogin;
	EditText etUsername, etPassword;
	View forgotPwdLayout;
	String username = "";
	/**
	 * Holds the md5 of the typed password, not the text itself, and is what both the server and
	 * the account table receive.
	 */
	String password = "";
	// The third-party identity: autoUid is the weibo uid or the Tencent openid, usertype "sina" or "qq".
	String autoUid = "";
	String usertype = "";
	String nickname = "";
	String gender = "";
	Configuration mConfiguration = Configuration.getConfiguration();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash picture is refreshed on every start, also when the form is skipped.
		FansApplication.getExecutorService().execute(new LoadingImageRunnable(getApplicationContext()));

		// The stored account is read before any layout is set, so a user with a session never sees
		// the form.
		User account = mConfiguration.getAccountDB(mContext);
		if (!TextUtils.isEmpty(account.getCu())) {
			mConfiguration.setUser(account);
			ForwardsUtil.forwardsNextAndFinish(MainActivity.class, mContext);
			// Returning here leaves setView and setListener uncalled, so none of the view fields
			// are set on this path.
			return;
		}
		setContentView(R.layout.login);
		setView();
		// An e-mail account that logged out only has to type its password again.
		if ("reg".equals(account.getUsertype())) {
			etUsername.setText(account.getUsername());
		}
		setListener();
	}

	private void setView() {
		btnSinaOauth = (Button) findViewById(R.id.btnSinaOauth);
		btnTencentOauth = (Button) findViewById(R.id.btnTencentOauth);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnReg = (Button) findViewById(R.id.btnReg);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		forgotPwdLayout = findViewById(R.id.forgotPwdLayout);
	}

	private void setListener() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				username = etUsername.getText().toString().trim();
				// Spaces around the password are trimmed before hashing, so " abc " and "abc" log
				// in alike.
				String pwd = etPassword.getText().toString().trim();
				if ("".equals(username) || "".equals(pwd)) {
					ToastUtil.shortToast(mContext, R.string.please_check_username_password_valid_str);
				} else {
					password = MD5.md5(pwd);// 密码md5加密
					new loginAsyncTask().execute();
				}
			}
		});
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForwardsUtil.forwardsNextAndFinish(RegEmailActivity.class, mContext);
			}
		});
		forgotPwdLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForwardsUtil.forwardsNext(ForgotPasswordActivity.class, mContext);
			}
		});
		btnSinaOauth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result arrives later in SinaAuthListener; nothing else happens here until
				// then.
				Weibo.getInstance().authorize(LoginActivity.this, new SinaAuthListener());
			}
		});
		btnTencentOauth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OAuthV2Client.authorize(LoginActivity.this, new OAuthV2Client.Listener() {
					public void onComplete(OAuthV2 oauth, String nick, String sex) {
						// The token is kept for sharing to Tencent weibo later.
						TencentAccessTokenKeeper.keepAccessToken(mContext, oauth);
						// The Tencent openid plays the part of autoUid, and sex is passed on as
						// the client gives it, with no mapping as for Sina.
						oauthLogin(oauth.getOpenid(), "qq", nick, sex);
					}

					public void onCancel() {
					}
				});
			}
		});
	}

	/**
	 * Sina reports gender as "m"/"f"; the server wants "1" (male) / "2" (female).
	 */
	private class SinaAuthListener implements WeiboAuthListener {
		public void onComplete(Bundle values) {
			// Example: "f" gives "2"; "m", a missing value or anything else gives "1".
			String sex = "f".equals(values.getString("gender")) ? "2" : "1";
			oauthLogin(values.getString("uid"), "sina", values.getString("screen_name"), sex);
		}

		public void onError(WeiboDialogError e) {
			ToastUtil.shortToast(mContext, R.string.oauth_register_error);
		}

		public void onWeiboException(WeiboException e) {
			ToastUtil.shortToast(mContext, R.string.oauth_register_error);
		}

		public void onCancel() {
		}
	}

	private void oauthLogin(String uid, String type, String nick, String sex) {
		// The fields are set before the task is executed because oauthLoginAsyncTask reads them on
		// its background thread; e.g. a Sina uid "123" with type "sina".
		autoUid = uid;
		usertype = type;
		// RegNicknameActivity needs a non-null nickname.
		nickname = nick == null ? "" : nick;
		gender = sex;
		new oauthLoginAsyncTask().execute();
	}

	/**
	 * Keeps the logged-in user in memory and in the account table, then opens the main tabs.
	 */
	private void loginSuccess(LoginResponseData data, String name, String pwd) {
		User mUser = new User();
		mUser.setCu(data.getCu());
		mUser.setCs(data.getCs());
		mUser.setUid(data.getUid());
		mUser.setUsertype(data.getUsertype());
		mUser.setNickname(data.getNickname());
		mUser.setGender(data.getGender());
		mUser.setAvatar(data.getAvatar());
		mUser.setUsername(name);
		// Form logins pass the md5 password here, weibo logins an empty string.
		mUser.setPassword(pwd);
		mConfiguration.setUser(mUser);
		// Writing the account table is what lets the next start skip the form, since onCreate
		// checks the stored cu.
		mConfiguration.storeAccountDB(mUser, mContext);
		XLog.i(TAG + mUser.toString());
		ForwardsUtil.forwardsNextAndFinish(MainActivity.class, mContext);
	}

	private class loginAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(LoginActivity.this, "",
					getString(R.string.operation_loading_str), true, false);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			// The activity's simple class name is passed along with the credentials to the logic
			// layer.
			return LoginLogic.login(username, password, LoginActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The dialog is dismissed first, so the form is usable again even when the request
			// failed without any message.
			if (null == result || !result.getStatus()) {
				return;
			}
			LoginResponseData mLoginResponseData = (LoginResponseData) result.getData();
			if (null != mLoginResponseData) {
				if (mLoginResponseData.getCode() == 0) {
					// E-mail accounts store the e-mail and the md5 password.
					loginSuccess(mLoginResponseData, username, password);
				} else {
					// A non-zero code keeps the user on the form with the server's message,
					// leaving both boxes filled for another try.
					ToastUtil.shortToast(mContext, mLoginResponseData.getMsg());
				}
			}
		}
	}

	/**
	 * Asks whether the weibo account is registered (stat 1). A known account logs in at once and its
	 * login reply comes back; for a new one the exist reply comes back.
	 */
	private class oauthLoginAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(LoginActivity.this, "",
					getString(R.string.operation_loading_str), true, false);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			String className = LoginActivity.this.getClass().getSimpleName();
			// The exist reply decides the next step: only code 0 with stat 1 triggers an autoLogin
			// call on the same background thread.
			HttpResult mHttpResult = RegisterLogic.exist(autoUid, usertype, className, mContext);
			if (mHttpResult.getStatus() && mHttpResult.getData() != null) {
				ExistRegistResponseData data = (ExistRegistResponseData) mHttpResult.getData();
				if (data.getCode() == 0 && data.getStat() == 1) {
					mHttpResult = LoginLogic.autoLogin(autoUid, usertype, className, mContext);
				}
			}
			// Either the exist reply or the login reply comes back, and onPostExecute tells them
			// apart by their data type.
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A failed status is treated as no data, which falls through to the error toast.
			Object data = result.getStatus() ? result.getData() : null;
			if (data instanceof LoginResponseData && ((LoginResponseData) data).getCode() == 0) {
				// Third-party accounts store their uid as the username.
				loginSuccess((LoginResponseData) data, autoUid, "");
			} else if (data instanceof ExistRegistResponseData && ((ExistRegistResponseData) data).getCode() == 0) {
				// Not registered yet: choose a nickname first.
				Intent mIntent = new Intent(mContext, RegNicknameActivity.class);
				mIntent.putExtra("nickname", nickname);
				mIntent.putExtra("autoUid", autoUid);
				mIntent.putExtra("usertype", usertype);
				mIntent.putExtra("gender", gender);
				// This screen is not finished, so leaving the nickname screen with back returns to
				// the login form.
				startActivity(mIntent);
			} else {
				// Also reached when autoLogin answers with a non-zero code, or when the exist
				// reply carries a non-zero code.
				ToastUtil.shortToast(mContext, R.string.oauth_register_error);
			}
		}
	}

	/**
	 * Downloads the splash picture to the image cache as loading.jpg when the server's version differs
	 * from the stored "loading_image_version". Splash shows that file and clears the version when it is
	 * missing. Runs on the application's pool, so a slow download holds up no AsyncTask.
	 */
	private static class LoadingImageRunnable implements Runnable {
		/**
		 * Given the application context, so a download still running after the login screen
		 * finishes keeps no reference to that screen.
		 */
		private Context context;

		LoadingImageRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			HttpResult result = LoginLogic.getLoadingImage(context);
			if (!result.getStatus() || result.getData() == null) {
				return;
			}
			LoadingImage mLoadingImage = (LoadingImage) result.getData();
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing preference reads as an empty string, so any non-empty server version
			// differs from it and triggers the download.
			if (mLoadingImage.getVersion().equals(mSharedPreferences.getString("loading_image_version", ""))) {
				return;
			}
			// Downloaded afresh: the image cache would hand back the old loading.jpg.
			byte[] data = AsyncImageLoader.download(mLoadingImage.getImgpath());
			// The version is written only after the file is saved, so a failed download or save is
			// tried again on the next start.
			if (data != null && AsyncImageLoader.save(new File(Globle.IMAGE_CACHE_DIR + "loading.jpg"), data)) {
				mSharedPreferences.edit().putString("loading_image_version", mLoadingImage.getVersion()).commit();
			}
		}
	}
}
