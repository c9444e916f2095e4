/*
 * Collects a mailing address, phone number and name for a gift claim, pre-filled from the
 * launching intent, and submits them to the server in the background. The commit button checks the
 * fields in order: address, phone present, phone format, then name. It stops at the first failure
 * with a toast. A confirmed submit broadcasts its success, queues a weibo share with the gift
 * title and picture, returns to MyGiftActivity and closes this screen. Any other response leaves
 * the form open for another try.
 */
package com.lanravio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.config.Configuration;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.utils.XLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetGiftActivity extends BaseActivity implements View.OnClickListener {
	private EditText addressET;
	private EditText phoneET;
	private EditText nameET;
	private Context mContext = this;
	private String giftId = "";
	private String logid = "";
	private String title = "";
	private TextView titleTV;
	/**
	 * Picture path handed to the weibo share after a confirmed submit.
	 */
	private String pic = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_gift_layout);
		findView();
		Intent intent = getIntent();
		if (intent != null) {
			giftId = intent.getStringExtra("giftId");
			logid = intent.getStringExtra("logid");
			title = intent.getStringExtra("title");
			// Keeps the layout's own title text when the extra is missing or empty.
			if (title != null && !"".equals(title)) {
				titleTV.setText(title);
			}
			addressET.setText(intent.getStringExtra("address"));
			phoneET.setText(intent.getStringExtra("phone"));
			nameET.setText(intent.getStringExtra("name"));
			pic = intent.getStringExtra("pic");
		}
	}

	private void findView() {
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		if (title != null && !"".equals(title)) {
			titleTV.setText(title);
		}
		addressET = (EditText) findViewById(R.id.address_et);
		phoneET = (EditText) findViewById(R.id.phone_et);
		nameET = (EditText) findViewById(R.id.name_et);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.give_up_btn).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.give_up_btn:
			finish();
			break;
		case R.id.commit_btn:
			// Each check breaks out of the switch, so only the first failing field is reported and
			// no request is sent.
			if ("".equals(addressET.getText().toString().trim())) {
				Toast.makeText(mContext, "邮寄地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(phoneET.getText().toString().trim())) {
				Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证手机号码
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
			// The trimmed text must be exactly 11 digits starting 13, 15 or 18, and after 15 any
			// digit but 4 may follow; for example 15812345678 passes while 15412345678 is
			// rejected.
			Matcher m = p.matcher(phoneET.getText().toString().trim());
			if (!m.matches()) {
				Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(nameET.getText().toString().trim())) {
				Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			new CommitInfoAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the form off the main thread; onPostExecute runs on the main thread and decides
	 * whether to leave the screen.
	 */
	class CommitInfoAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... arg0) {
			// The raw field text is sent untrimmed; trimming above was used only for the checks.
			return PlayLogic.commitInfo(logid, addressET.getText()
					.toString(), phoneET.getText().toString(), nameET.getText()
					.toString(), GetGiftActivity.class.getSimpleName(),
					mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// A null result, a false status or null data show nothing at all; only an explicit
			// false from the server shows the failure toast.
			if (result != null && result.getStatus()) {
				if (result.getData() != null) {
					boolean ret = (Boolean) result.getData();
					if (ret) {
						Toast.makeText(mContext, "提交邮寄信息成功", Toast.LENGTH_SHORT).show();
						// The keyboard is hidden only while some view holds focus, because its
						// window token is needed.
						if (getCurrentFocus() != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				                                    InputMethodManager.HIDE_NOT_ALWAYS);
						}
						Intent intent = new Intent();
						// Tells any registered receiver that the mailing info was accepted.
						intent.setAction("com.lanravio.GET_GIFT_COMMINT_INFO_SUCESS_ACTION");
						sendBroadcast(intent);
						shareToWeibo();
						Intent intoIntent = new Intent(GetGiftActivity.this, MyGiftActivity.class);
						// With CLEAR_TOP, any activities above an existing MyGiftActivity in the
						// task are closed rather than stacking on top.
						intoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intoIntent);
						GetGiftActivity.this.finish();
					} else {
						Toast.makeText(mContext, "提交邮寄信息失败", Toast.LENGTH_SHORT).show();
					}
				}

			}
		}

		/**
		 * Chooses the share text by the logged-in user's account type and fills in the gift title;
		 * for any other type the text stays empty and the share still runs with the picture.
		 */
		private void shareToWeibo() {
			String share_content = "";
			if ("sina".equals(Configuration.getConfiguration().getUser().getUsertype())) {
				share_content = String.format(getString(R.string.rob_gift_sync_sina_weibo_str),
						title);
			} else if ("qq".equals(Configuration.getConfiguration().getUser().getUsertype())) {
				share_content = String.format(getString(R.string.rob_gift_sync_tx_weibo_str),
						title);
			}
			XLog.i("TT---->", "share path:" + pic);
			XLog.i("TT---->", "share_content:" + share_content);
			new SyncWeiboUtil(mContext, share_content, pic).execute();
		}
	}
}
