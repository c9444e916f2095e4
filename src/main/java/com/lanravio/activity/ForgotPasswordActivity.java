/*
 * Lets a user ask for a password reset by email. The reset button checks the network, then that
 * the address is non-empty and passes isEmail, and only then starts resetPwdAsyncTask, which calls
 * LoginLogic.resetPwd in the background under a progress dialog. On return, a result code of 0
 * confirms the mail was sent and closes the screen, while other codes show the message the result
 * carries.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravio.R;
import com.lanravio.business.LoginLogic;
import com.lanravio.net.HttpResult;
import com.lanravio.net.NetWorkInfoUtil;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity{
	Button btnBack, btnResetPwd;
	ImageView ivClear;
	EditText etEmail;
	private Context mContext = this;
	String email = "";
	ProgressDialog mProgressDialog = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		setView();
		setListener();
	}
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//重置密码
		btnResetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each check shows its own toast and stops the click; the order is network, then
				// empty, then format.
				if(!NetWorkInfoUtil.isConencting(mContext)) {
					ToastUtil.shortToast(mContext, mContext.getString(R.string.network_abnormal));
				} else {
					// The address is stored in the field before the task starts, because
					// doInBackground reads email rather than the text view.
					email = etEmail.getText().toString();
					if("".equals(email)) {
						ToastUtil.shortToast(mContext, mContext.getString(R.string.input_text_null_email_tips_str));
					} else if (!isEmail(email)) {
						ToastUtil.shortToast(mContext, mContext.getString(R.string.reg_input_email_error_str));
					} else {
						new resetPwdAsyncTask().execute();
					}
				}
			}
		});
		
		//清空按钮
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etEmail.setText("");
			}
		});
	}

	private void setView() {
		btnBack = (Button) findViewById(R.id.top_btn_left);
		btnResetPwd = (Button) findViewById(R.id.btnResetPwd);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		etEmail = (EditText) findViewById(R.id.etEmail);
	}
	
	//重置密码
	private class resetPwdAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				mHttpResult = LoginLogic.resetPwd(email, ForgotPasswordActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			// Only a non-null result with a true status is examined; otherwise nothing is shown
			// once the dialog closes.
			if (result != null && result.getStatus()) {
				if (result != null) {
					int code = result.getCode();
					XLog.i("TARY", "CODE:" + result.getCode());
					// Code 0 means the reset mail was sent; any other code shows the result's
					// message instead.
					if (code == 0) {
						ToastUtil.shortToast(mContext, R.string.sent_password_to_email_str);
						finish();
					} else {
						ToastUtil.shortToast(mContext, result.getMsg());
					}
				}
			}
		}

	}
	
	//启动进度框
		private void startProgressDialog() {
			// Guarded so repeated calls keep a single dialog; stopProgressDialog clears the field
			// so the next call can show one again.
			if(mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(this, "",
						getString(R.string.operation_loading_str), true, false);
			}
		}
		
		//停止进度框
		private void stopProgressDialog() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		
	//邮箱格式判断
	public static boolean isEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		// The whole input must be the address: extra text around it fails the check.
		return m.matches();
	}
}
