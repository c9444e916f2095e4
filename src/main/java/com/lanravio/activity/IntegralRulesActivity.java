/*
 * Shows a fixed layout and loads nothing; the top-left button finishes the screen, so back and
 * that button behave alike and no result is passed on.
 */
package com.lanravio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanravio.R;

/**
 * 积分规则: a static page on how credits are earned and spent.
 */
public class IntegralRulesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_rules_layout);
		Button back = (Button) findViewById(R.id.top_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
