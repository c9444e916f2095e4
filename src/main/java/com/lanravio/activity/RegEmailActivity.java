/*
 * Runs the e-mail registration form. The Next handler validates the inputs, copies them into
 * fields and asks for confirmation. On confirm, registerAsyncTask sends the registration. A zero
 * result code chains fasnAccountLoginAsyncTask, which signs in with the same username and hashed
 * password. It then stores the user through Configuration and opens StarListActivity. The form
 * fields are written on the UI thread before either task starts, and both tasks read them in
 * doInBackground. Both tasks also share one mProgressDialog field.
 */
package com.lanravio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanravio.R;
import com.lanravio.business.LoginLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.Profile;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.net.NetWorkInfoUtil;
import com.lanravio.utils.ForwardsUtil;
import com.lanravio.utils.MD5;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegEmailActivity extends BaseActivity {

	private static String TAG = "RegEmailActivity.class";
	private Context mContext = this;
	ProgressDialog mProgressDialog;
	EditText etUsername, etPassword, etNickname, etPasswordConfirm;
	RadioGroup rgGender;
	RadioButton rbFemale, rbMale;
	Button back, next;
	ImageView ivClose;
	/**
	 * Set by setData just before the confirmation dialog and read later by both tasks, so
	 * registration and login always send the same username and hashed password.
	 */
	String username = "";
	String password = "";
	String nickname = "";
	/**
	 * Stays empty until a radio button is checked, and the Next handler refuses to continue while
	 * it is empty.
	 */
	String gender = "";
	Configuration mConfiguration = Configuration.getConfiguration();
	/**
	 * Filled only after a successful login, then handed to Configuration as the current user.
	 */
	User mUser = new User();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_email);
		setView();
		setListener();
	}

	/**
	 * Username and nickname are copied untrimmed. The password is trimmed before hashing, so the
	 * hash matches the trimmed text the validation compared.
	 */
	private void setData() {
		username = etUsername.getText().toString();
		password = MD5.md5(etPassword.getText().toString().trim());// 注意：需要对密码md5加密
		nickname = etNickname.getText().toString();
	}

	private void setListener() {
		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rbMale, including rbFemale, maps to "2".
				if (checkedId == R.id.rbMale) {
					gender = "1";// 男
				} else {
					gender = "2";// 女
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForwardsUtil.forwardsNextAndFinish(LoginActivity.class,
						mContext);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure, each showing one toast;
				// nothing is sent until all of them pass.
				if (!NetWorkInfoUtil.isConencting(mContext)) {
					ToastUtil.shortToast(mContext,
							getString(R.string.network_abnormal));
				} else if (!isEmail(etUsername.getText().toString())) {// 邮箱不合法
					ToastUtil
							.shortToast(mContext,
									getString(R.string.reg_input_email_error_str));
				} else if (etPassword.getText().toString().trim().length() <= 3) {// 密码长度不够
					ToastUtil
							.shortToast(mContext,
									getString(R.string.reg_password_limit_str));
				} else if (!etPassword.getText().toString().trim()
						.equals(etPasswordConfirm.getText().toString().trim())) {// 密码不一致
					ToastUtil
							.shortToast(mContext,
									getString(R.string.reg_password_not_same_str));
				} else if (etNickname.getText().toString().trim().length() > 20) {// 昵称大于20字符
					ToastUtil
							.shortToast(
									mContext,
									getString(R.string.no_more_than_character_limit_str));
				} else if ("".equals(etNickname.getText().toString().trim())) {
					ToastUtil
							.shortToast(
									mContext,
									getString(R.string.input_text_null_nickname_tips_str));
				} else if ("".equals(gender)) {
					ToastUtil
							.shortToast(
									mContext,
									getString(R.string.input_text_null_gender_tips_str));
				} else {
					// Runs only after validation, so the dialog and the tasks use the values just
					// checked.
					setData();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							RegEmailActivity.this);
					// Not cancelable, so the user must choose either confirm, which starts
					// registration, or cancel, which sends nothing.
					builder.setTitle(R.string.reg_account_check_tips_str)
							.setMessage(username)
							// 显示邮箱地址
							.setCancelable(false)
							.setPositiveButton(R.string.confirm_ok_str,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											new registerAsyncTask().execute();
										}
									})
							.setNegativeButton(R.string.cancel_str,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// 验证邮箱合法性
		etUsername.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void afterTextChanged(Editable s) {
				String emailStr = s.toString();

				isEmail(emailStr);
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etNickname.setText("");
			}
		});
	}

	public static boolean isEmail(String email) {

		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; // 匹配的格式

		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(email);

		return m.matches();

	}

	private void setView() {
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
		etNickname = (EditText) findViewById(R.id.etNickname);

		rgGender = (RadioGroup) findViewById(R.id.rgGender);
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);
		rbMale = (RadioButton) findViewById(R.id.rbMale);

		ivClose = (ImageView) findViewById(R.id.ivClose);

		back = (Button) findViewById(R.id.top_btn_left);
		next = (Button) findViewById(R.id.top_btn_right);
	}

	/**
	 * Sends the registration with the values from setData; on success it does not leave the screen
	 * itself but starts the login task.
	 */
	private class registerAsyncTask extends
			AsyncTask<Void, Void, HttpResult> {
		
		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, which keeps the form blocked while the request
			// runs.
			mProgressDialog = ProgressDialog.show(RegEmailActivity.this, "",
					getString(R.string.operation_loading_str), true, false);

			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				mHttpResult = RegisterLogic.register(username, password,
						nickname, gender, RegEmailActivity.this.getClass().getSimpleName(),
						mContext);
			} catch (Exception e) {
				// An exception leaves the result null, which onPostExecute then drops without any
				// message.
				e.printStackTrace();
			}
			return mHttpResult;
		}

		// Result code: 0-OK, 1102-email already registered, 1121-nickname taken
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// Dismissed before the login task starts, because that task stores its own dialog in
			// this same field.
			mProgressDialog.dismiss();

			if (null != result) {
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
				// The registration result data is read as a Profile; a null profile or a false
				// status ends without feedback.
				Profile profile = (Profile) result.getData();
				if (null != profile) {
					if (profile.getCode() == 0) {
						new fasnAccountLoginAsyncTask().execute();
					} else {
						if (profile.getCode() == 1102) {
							ToastUtil.shortToast(mContext, "此邮箱地址已注册过，请更换！");
						} else if (profile.getCode() == 1121) {
							ToastUtil.shortToast(mContext,
									R.string.reg_nickname_repeat_tips_str);
						} else {
							// Any other nonzero code shows the message the server sent.
							ToastUtil.shortToast(mContext, profile.getMsg());
						}
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Signs in with the just-registered username and the same hashed password, so the user is not
	 * asked to log in again.
	 */
	private class fasnAccountLoginAsyncTask extends
			AsyncTask<Void, Void, HttpResult> {
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(RegEmailActivity.this, "",
					getString(R.string.operation_loading_str), true, false);

			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				mHttpResult = LoginLogic.login(username, password, RegEmailActivity.this
						.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				// As in registration, a failure yields null and onPostExecute returns without a
				// message.
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			if (null != result) {
				if (!result.getStatus()) {
					return;
				}
				if (null != result) {
				} else {
					return;
				}
			} else {
				return;
			}

			if (!result.getStatus()) {
				return;
			}
			LoginResponseData mLoginResponseData = (LoginResponseData) result.getData();
			if (null != mLoginResponseData) {
				if (mLoginResponseData.getCode() == 0) {
					// On code 0, the response's session and profile values, plus the form's
					// username and hashed password, become the current user in Configuration and
					// are saved to the account store before moving on.
					mUser.setCu(mLoginResponseData.getCu());
					mUser.setCs(mLoginResponseData.getCs());
					mUser.setUid(mLoginResponseData.getUid());
					mUser.setUsertype(mLoginResponseData.getUsertype());
					mUser.setNickname(mLoginResponseData.getNickname());
					mUser.setGender(mLoginResponseData.getGender());
					mUser.setAvatar(mLoginResponseData.getAvatar());
					mUser.setUsername(username);
					mUser.setPassword(password);
					mConfiguration.setUser(mUser);
					mConfiguration.storeAccountDB(mUser, mContext);

					XLog.i(TAG + mUser.toString());

					// 跳转明星列表界面
					Intent mIntent = new Intent(mContext, StarListActivity.class);
					// StarListActivity receives source 100, and this screen is finished so back
					// does not return to the form.
					mIntent.putExtra("source", 100);
					startActivity(mIntent);
					RegEmailActivity.this.finish();
				} else {
					ToastUtil.shortToast(mContext, mLoginResponseData.getMsg());
				}
			}
		}
	}
}
