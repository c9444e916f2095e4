/*
 * Displays one help topic. The string and drawable resource ids sent by HelpActivity are read from
 * the intent and shown in a text view and an image view. The top-left button closes the screen.
 */
package com.lanravio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.R;

public class HelpDetailActivity extends Activity implements View.OnClickListener {

	private int mDesc = 0;
	private int mPicRes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_detail_layout);
		Intent mIntent = getIntent();
		// Both extras fall back to 0 when absent.
		mDesc = mIntent.getIntExtra("desc", 0);
		mPicRes = mIntent.getIntExtra("pic_res", 0);
		TextView desc = (TextView) findViewById(R.id.desc_tv);
		ImageView pic = (ImageView) findViewById(R.id.pic_iv);

		findViewById(R.id.top_btn_left).setOnClickListener(this);
		desc.setText(mDesc);
		pic.setImageResource(mPicRes);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_btn_left) {
			finish();
		}
	}
}
