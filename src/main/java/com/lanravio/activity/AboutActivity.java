/*
 * Shows a fixed page from its layout; the top-left button only finishes the screen, returning to
 * whichever screen opened it, with nothing saved or returned.
 */
package com.lanravio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanravio.R;

/**
 * 关于我们: a static page with the logo, the version and the official weibo account.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button back = (Button) findViewById(R.id.top_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
