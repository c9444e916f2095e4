/*
 * Shows the final registration message passed in the "content" extra; its button moves on to
 * MainActivity through ForwardsUtil.
 */
package com.lanravio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.config.Configuration;
import com.lanravio.utils.ForwardsUtil;

public class RegFinishActivity extends Activity {

	private static String TAG = "RegFinishActivity.class";
	private Context mContext = this;
	int source;
	String creater = "", starname = "", content = "";
	Button btnGo;
	TextView tvFinishTips;
	Configuration mConfiguration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfiguration = Configuration.getConfiguration();
		setContentView(R.layout.reg_finish);
		// getIntentData must run before setView, because setView writes content into tvFinishTips.
		getIntentData();
		setView();
		setListener();
	}

	public void getIntentData() {
		Intent intent = getIntent();
		// source defaults to 100 when absent; only content affects what is displayed.
		source = intent.getIntExtra("source", 100);
		content = intent.getStringExtra("content");
	}

	private void setListener() {
		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForwardsUtil
						.forwardsNextAndFinish(MainActivity.class, mContext);
			}
		});
	}

	private void setView() {
		btnGo = (Button) findViewById(R.id.btnGo);
		tvFinishTips = (TextView) findViewById(R.id.tvFinishTips);
		tvFinishTips.setText(content);
	}
}
