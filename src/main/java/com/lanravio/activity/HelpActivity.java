/*
 * Shows a menu of help topics. Most topics open HelpDetailActivity with one text resource and one
 * image resource chosen here. The popularity-upgrade topic opens its own screen with no extras.
 * Views are looked up before listeners are attached, so onCreate must keep that order.
 */
package com.lanravio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravio.R;

public class HelpActivity extends BaseActivity {
	Button btnBack;
	TextView tvHowtoJoin, tvHowtoSearch, tvHowtoRob, tvHowtoUpgradePopularity, tvPopularityBoard,
			tvPoint, tvStarNotFound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setView();
		setListener();
	}

	/**
	 * Overloads the framework's startActivity; the two resource ids travel as int extras under
	 * "desc" and "pic_res", the keys HelpDetailActivity reads.
	 */
	private void startActivity(int descRes, int picRes) {
		Intent intent = new Intent(this, HelpDetailActivity.class);
		intent.putExtra("desc", descRes);
		intent.putExtra("pic_res", picRes);
		startActivity(intent);
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// Every topic entry shares one listener that dispatches on the view id.
		tvHowtoJoin.setOnClickListener(listener);
		tvHowtoSearch.setOnClickListener(listener);
		tvHowtoRob.setOnClickListener(listener);
		tvHowtoUpgradePopularity.setOnClickListener(listener);
		tvPopularityBoard.setOnClickListener(listener);
		tvPoint.setOnClickListener(listener);
		tvStarNotFound.setOnClickListener(listener);
	}

	/**
	 * Built at field initialization, so it already exists when setListener runs from onCreate.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvHowtoJoin:
				startActivity(R.string.how_to_join, R.drawable.how_to_join);
				break;
			case R.id.tvHowtoSearch:
				startActivity(R.string.how_to_search, R.drawable.how_to_search);
				break;
			case R.id.tvHowtoRob:
				startActivity(R.string.how_to_rob, R.drawable.how_to_rob);
				break;
			case R.id.tvHowtoUpgradePopularity:
				// Opens a separate detail screen instead of the text-and-image one.
				Intent intent = new Intent(HelpActivity.this, HelpDetailActivity2.class);
				startActivity(intent);
				break;
			case R.id.tvPopularityBoard:
				startActivity(R.string.what_to_popularity_board, R.drawable.popularity_board);
				break;
			case R.id.tvPoint:
				startActivity(R.string.what_to_point, R.drawable.what_to_point);
				break;
			case R.id.tvStarNotFound:
				startActivity(R.string.how_to_suggest, R.drawable.how_to_suggest);
				break;

			default:
				break;
			}
		}
	};

	private void setView() {
		// The back button is the left button of the shared top bar.
		btnBack = (Button) findViewById(R.id.top_btn_left);
		tvHowtoJoin = (TextView) findViewById(R.id.tvHowtoJoin);
		tvHowtoRob = (TextView) findViewById(R.id.tvHowtoRob);
		tvHowtoSearch = (TextView) findViewById(R.id.tvHowtoSearch);
		tvHowtoUpgradePopularity = (TextView) findViewById(R.id.tvHowtoUpgradePopularity);
		tvPopularityBoard = (TextView) findViewById(R.id.tvPopularityBoard);
		tvPoint = (TextView) findViewById(R.id.tvPoint);
		tvStarNotFound = (TextView) findViewById(R.id.tvStarNotFound);
	}
}
