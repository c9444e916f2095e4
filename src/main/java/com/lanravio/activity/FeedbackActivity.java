/*
 * Collects feedback text and sends it in the background with SayBarLogic.feedback, passing the
 * activity's simple class name and context. A progress dialog shows from before the request until
 * its result returns. A true status shows a success toast and closes the screen; a false one shows
 * a failure toast and keeps it open.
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
import com.lanravio.business.SayBarLogic;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.ToastUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity{
	Button back, sent;
	EditText etFeedback;
	ProgressDialog mProgressDialog;

	/**
	 * Copied from the text field by setData just before the request, so it holds the text as it
	 * was at send time.
	 */
	String content = "";
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
		setView();
		setListener();
	}

	private void setView() {
		back = (Button) findViewById(R.id.top_btn_left);
		sent = (Button) findViewById(R.id.top_btn_right);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task per tap, since an AsyncTask instance can run only once.
				new sentFeedbackAsyncTask().execute();
			}
		});
	}
	
	//启动进度框
		private void startProgressDialog() {
			// Indeterminate and not cancelable; the dialog stays up until stopProgressDialog runs
			// in onPostExecute.
			mProgressDialog = ProgressDialog.show(this, "",
					getString(R.string.operation_loading_str), true, false);
		}
		
		//停止进度框
		private void stopProgressDialog() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}

	private class sentFeedbackAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult = null;
			try {
				setData();
				mHttpResult = SayBarLogic.feedback(content, FeedbackActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			// A null result shows no toast and leaves the screen open.
			if (result != null) {
				if (result.getStatus()) {
					ToastUtil.shortToast(mContext, FeedbackActivity.this.getString(R.string.sent_success_str));
					FeedbackActivity.this.finish();
				} else {
					ToastUtil.shortToast(mContext, FeedbackActivity.this.getString(R.string.sent_fail_str));
				}
			}
		}
	}

	private void setData() {
		 content = etFeedback.getText().toString();
		 // An empty text shows a hint toast; setData returns normally either way.
		 if("".equals(content)) {
			 ToastUtil.shortToast(mContext, this.getString(R.string.input_text_null_tips_str));
		 }
	}
}
