/*
 * Lets the logged-in user change their password. The form is checked first, setData hashes both
 * passwords with MD5 into shared fields, and modifyPwdAsyncTask sends the old and new hashes to
 * the server. On success the new hash goes into mUser, the account is saved to the database for
 * registered users, and fasnAccountLoginAsyncTask logs in again with the new hash to refresh cu
 * and cs before closing. Both tasks share mProgressDialog, and setData must fill oldpwd and newpwd
 * before either task starts.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanravio.R;
import com.lanravio.business.LoginLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.ResponseData;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.MD5;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;

public class ModifyPwdActivity extends BaseActivity {
	private static String TAG = "RegEmailActivity.class";
	EditText etOldPwd,etNewPwd,etPwdConfirm;
	User mUser;
	Button back, next;
	private Context mContext = this;
	String oldpwd = "", newpwd = "";
	ProgressDialog mProgressDialog;
	/**
	 * mUser is read from this configuration once in onCreate, and the tasks update that object.
	 */
	Configuration mConfiguration = Configuration.getConfiguration();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
		mUser = mConfiguration.getUser();
		setView();
		setListener();
	}

	/**设置参数值*/
	private void setData() {
		// The input is trimmed before hashing, so leading or trailing spaces never count. Only the
		// hashes reach the server and the stored user.
		oldpwd = MD5.md5(etOldPwd.getText().toString().trim());
		newpwd = MD5.md5(etNewPwd.getText().toString().trim());
	}

	/**监听事件*/
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A trimmed length of 3 or less is rejected, e.g. "abc" fails and "abcd" passes.
				// The confirm field is only compared with the new password.
				if (etOldPwd.getText().toString().trim().length() <= 3) {
					ToastUtil.shortToast(mContext,getString(R.string.reg_password_limit_str));
				} else if (etNewPwd.getText().toString().trim().length() <= 3) {
					ToastUtil.shortToast(mContext,getString(R.string.reg_password_limit_str));
				} else if (!(etNewPwd.getText().toString().trim()).equals(etPwdConfirm.getText().toString().trim())) {
					ToastUtil.shortToast(mContext,getString(R.string.reg_password_not_same_str));
				} else {
					setData();
					new modifyPwdAsyncTask().execute();
				}
			}
		});
	}

	/**更新数据库用户信息*/
	private void updatePwdToDB() {
		// Only accounts whose usertype is "reg" are written; equals is called on the usertype, so
		// it must not be null.
		if (mUser.getUsertype().equals("reg")) {
			mConfiguration.storeAccountDB(mUser, mContext);
		}
	}

	private void setView() {
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etPwdConfirm = (EditText) findViewById(R.id.etPwdConfirm);
		back = (Button) findViewById(R.id.top_btn_left);
		next = (Button) findViewById(R.id.top_btn_right);
	}

	/**提交后显示对话框*/
	private void startProgressDialog(){
        // Creates a dialog only when none is held, so a second call does not stack another dialog.
        if (mProgressDialog == null){
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str), true, false);    
        }
    }
    
	/**停止显示对话框*/
    private void stopProgressDialog(){
        // The field is cleared only when the dialog was showing, which lets startProgressDialog
        // create the next one.
        if (mProgressDialog != null){
        	if(mProgressDialog.isShowing()){
        		mProgressDialog.dismiss();
                mProgressDialog = null;
        	}
        }
    }
   
    /**
	 * 通过帐号登录异步请求
	 */
	private class fasnAccountLoginAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			startProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... args) {
			HttpResult mHttpResult=null;
			try {
				// Logs in with the stored username and the new hash. An exception is printed and
				// becomes a null result, which onPostExecute ignores without a message.
				mHttpResult = LoginLogic.login(mUser.getUsername(), newpwd,ModifyPwdActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			super.onPostExecute(result);
			stopProgressDialog();
			if (result != null) {
				LoginResponseData mLoginResponseData = (LoginResponseData) result.getData();
				if (mLoginResponseData!=null && mLoginResponseData.getCode() == 0) {
					/**修改缓存*/
					mUser.setCu(mLoginResponseData.getCu());
					mUser.setCs(mLoginResponseData.getCs());
					mUser.setPassword(newpwd);
					XLog.i(TAG+mConfiguration.toString());
					/**修改DB*/
					updatePwdToDB();
					finish();
					ToastUtil.shortToast(mContext, R.string.modify_password_success_str);
				} else if (mLoginResponseData != null) {
					ToastUtil.shortToast(mContext, mLoginResponseData.getMsg());
				}
			}
		}
	}

	/**
	 * 修改密码异步任务
	 */
	private class modifyPwdAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		
		@Override
		protected void onPreExecute() {
			// Shows the dialog directly into the shared field; stopProgressDialog in onPostExecute
			// dismisses and clears it, so the login task that follows can show its own.
			mProgressDialog = ProgressDialog.show(ModifyPwdActivity.this, "", getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			
			HttpResult mHttpResult = null;
			try {
				mHttpResult = RegisterLogic.modifyPwd(oldpwd,newpwd,ModifyPwdActivity.this.getClass().getSimpleName(),mContext);
            } catch (Exception e) {
            	e.printStackTrace();
            }
			return mHttpResult;
        }
		
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			// A null result or a false status ends the task with no message to the user.
			if (result!=null && result.getStatus())
            {
				ResponseData mResponseData = (ResponseData) result.getData();
				if (mResponseData != null && mResponseData.getCode() == 0) {
					// The server holds the new password now: keep it even if the login below fails.
					mUser.setPassword(newpwd);
					updatePwdToDB();
					// The re-login starts only after the server has accepted the change.
					new fasnAccountLoginAsyncTask().execute();
				}else if (mResponseData != null) {
					ToastUtil.shortToast(mContext,mResponseData.getMsg());
				}
            }
		}
	}
	
}
