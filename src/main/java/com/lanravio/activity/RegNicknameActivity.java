/*
 * Lets a user pick a nickname for an account whose id, user type and gender come in as intent
 * extras, then registers that account and logs it in. onCreate reads the extras, binds the views
 * and listeners, and fills the nickname field. Submit runs autoAccountRegisterAsyncTask; on code 0
 * it sets isReg and starts autoLoginAsyncTask. That task stores the login data through
 * Configuration and opens StarListActivity or MainActivity. Both tasks share the mProgressDialog
 * field and the isReg flag.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravio.R;
import com.lanravio.business.LoginLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.Profile;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.ForwardsUtil;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;

public class RegNicknameActivity extends BaseActivity {
	private static String TAG = "RegNicknameActivity.class";
	private Context mContext = this;
	boolean isReg = false;
	Configuration mConfiguration;
	User mUser = new User();
	Button back;
	Button btnSubmit;
	EditText etNickname;
	ImageView ivNicknameClose;
	private String usertype = "";
	private String autoUid = "";
	private String nickname = "";
	private String gender = "";
	ProgressDialog mProgressDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mConfiguration = Configuration.getConfiguration();
		setContentView(R.layout.reg_nickname);
		getIntentData();
		setView();
		setListener();
	}

	/**
	 * 获取打开RegNicknameActivity携带的数据
	 */
	public void getIntentData() {
		Intent intent = getIntent();
		nickname = intent.getStringExtra("nickname");
		autoUid = intent.getStringExtra("autoUid");
		usertype = intent.getStringExtra("usertype");
		gender = intent.getStringExtra("gender");
		// Only warns: the nickname stays in the field, and the submit handler applies its own
		// 20-character limit.
		if (nickname.length() > 10) {
			ToastUtil.shortToast(mContext, R.string.no_more_than_character_limit_str);// 最多不能超过10个字符
		}
	}

	/**
	 * 设置Listener事件
	 */
	private void setListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first makes a whitespace-only entry count as empty, and "  ab " is
				// checked and sent as "ab".
				nickname = etNickname.getText().toString().trim();
				if (!"".equals(nickname)) {
					if (nickname.length() > 20) {
						ToastUtil.shortToast(mContext, getString(R.string.no_more_than_character_limit_str));
					} else {
						new autoAccountRegisterAsyncTask().execute();
					}
				} else {
					ToastUtil.shortToast(mContext, getString(R.string.input_text_null_tips_str));
				}
			}
		});
		ivNicknameClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etNickname.setText("");
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/***
	 * 将登录的账号添加到数据库中
	 * 
	 * @param mLoginResponseData
	 */
	private void addAccountToDB(LoginResponseData mLoginResponseData) {
		// The stored username is the autoUid from the intent, while uid and the other fields come
		// from the login response.
		mUser.setUsername(autoUid);
		mUser.setCu(mLoginResponseData.getCu());
		mUser.setCs(mLoginResponseData.getCs());
		mUser.setUid(mLoginResponseData.getUid());
		mUser.setUsertype(mLoginResponseData.getUsertype());
		mUser.setNickname(mLoginResponseData.getNickname());
		mUser.setGender(mLoginResponseData.getGender());
		mUser.setAvatar(mLoginResponseData.getAvatar());
		XLog.i(TAG + mUser.toString());
		// The user is set as the current one in Configuration and then written to the account
		// database with the same object.
		this.mConfiguration.setUser(mUser);
		this.mConfiguration.storeAccountDB(mUser, mContext);
	}

	private void setView() {
		back = (Button) findViewById(R.id.top_btn_left);
		btnSubmit = (Button) findViewById(R.id.top_btn_right);
		etNickname = (EditText) findViewById(R.id.etNickname);
		ivNicknameClose = (ImageView) findViewById(R.id.ivNicknameClose);
		etNickname.setText(nickname);
	}

	private void startProgressDialog() {
		// Creates a dialog only when none is held, so a second start while one is showing reuses
		// it instead of stacking another.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str), true, false);
		}
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field lets the next task's startProgressDialog create a fresh dialog;
			// the register task dismisses its dialog before it starts the login task.
			mProgressDialog = null;
		}
	}

	/**
	 * Sends autoUid, usertype, the nickname and gender to RegisterLogic off the UI thread, and
	 * chains into the login task on success.
	 */
	private class autoAccountRegisterAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				// Any exception is printed and a null result is returned, so onPostExecute only
				// closes the dialog and shows nothing.
				mHttpResult = RegisterLogic.autoRegister(autoUid, usertype, nickname, gender, RegNicknameActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (null != result && result.getStatus()) {
				if (null != result && result.getStatus()) {
					Profile profile = (Profile) result.getData();
					if (null != profile) {
						// Code 0 is a new registration and 1102 means the nickname is taken. Any
						// other code shows the server's message, and a null profile is ignored
						// silently.
						if (profile.getCode() == 0) {
							isReg = true;// 新用户
							// 如果注册成功紧接着再一次调用调用登陆获取到的数据再跳到MainActivity,StarListActivity
							new autoLoginAsyncTask().execute();
						} else if (profile.getCode() == 1102) {
							isReg = false;
							ToastUtil.shortToast(mContext, R.string.reg_nickname_repeat_tips_str);
						} else {
							ToastUtil.shortToast(mContext, profile.getMsg());
						}
					}
				}
			}
		}
	}

	private class autoLoginAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				// Logs in with the same autoUid and usertype used for registration.
				mHttpResult = LoginLogic.autoLogin(autoUid, usertype, RegNicknameActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (null != result) {
				// The result's status is not checked here. Only non-null data with code 0 is
				// stored and forwarded; other outcomes just close the dialog.
				LoginResponseData mLoginResponseData = (LoginResponseData) result.getData();
				if (null != mLoginResponseData && mLoginResponseData.getCode() == 0) {
					addAccountToDB(mLoginResponseData);
					if (isReg) {
						Intent mIntent = new Intent(mContext, StarListActivity.class);
						// The "source" value 100 is passed to StarListActivity when the login
						// follows a new registration.
						mIntent.putExtra("source", 100);
						startActivity(mIntent);
						finish();
					} else {
						ForwardsUtil.forwardsNextAndFinish(MainActivity.class, mContext);
					}

				}

			}
		}
	}
}
