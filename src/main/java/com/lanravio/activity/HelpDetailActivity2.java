/*
 * Shows a fixed layout with no data to load; tapping the top-left button finishes the screen and
 * returns to the one underneath, with no result set.
 */
package com.lanravio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanravio.R;

/**
 * Help page on raising popularity: two fixed pictures in a scroll view.
 */
public class HelpDetailActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_add_populity);
		Button back = (Button) findViewById(R.id.top_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
