/*
 * Shows the user's stars in a grid so one can be picked as the target. Tapping a star opens
 * ScreamActivity with its uid, nickname and avatar as extras. The stars are loaded once in
 * onCreate by a BackForeTask that calls LigtenLogic.getMyStars, with a progress dialog shown
 * between startProgressDialog and stopProgressDialog. The search button is handled by the
 * activity's own onClick, which opens StarListActivity.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.adapter.TargetAdapter;
import com.lanravio.business.LigtenLogic;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.BackForeTask;

import java.util.List;

public class SelectTargetActivity extends FragmentActivity implements View.OnClickListener {

	private GridView gridView;
	private TargetAdapter targetAdapter;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupUI();
		loadMyStars();
	}

	/**
	 * Must run after setContentView, since it looks up the title view and the left button; the
	 * left button only finishes the activity.
	 */
	private void setupNavigationBar(String title) {

		{
			TextView tv = (TextView) findViewById(R.id.top_title);
			tv.setText(title);
		}

		{
			View v = findViewById(R.id.top_btn_left);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void setupUI() {
		setContentView(R.layout.activity_select_target);
		setupNavigationBar("谁是尖叫王");
		
		gridView = (GridView) findViewById(R.id.gridView);
		targetAdapter = new TargetAdapter(this);
		gridView.setAdapter(targetAdapter);
		// A transparent selector hides the grid's default highlight on press.
		gridView.setSelector(android.R.color.transparent);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Star s = targetAdapter.getItem(position);
				Intent intent = new Intent(SelectTargetActivity.this, ScreamActivity.class);
				intent.putExtra("starID", s.getUid());
				intent.putExtra("starName", s.getNickname());
				intent.putExtra("avatar", s.getAvatar());
				startActivity(intent);
			}
		});
		
		findViewById(R.id.search_button).setOnClickListener(this);
	}
	
	/**
	 * The stars field carries the list from onBack to onFore, where it goes to the adapter and the
	 * dialog is closed.
	 */
	private void loadMyStars() {
		startProgressDialog();
		new BackForeTask(true) {
			private List<Star> stars = null;	
			@Override
			protected void onBack() {
				HttpResult result = LigtenLogic.getMyStars(0, SelectTargetActivity.class.getSimpleName(), SelectTargetActivity.this);
				stars = (List<Star>) result.getData();
			}

			@Override
			protected void onFore() {
				targetAdapter.setStars(stars);
				stopProgressDialog();
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(this, StarListActivity.class);
		mIntent.putExtra("source", 119);
		startActivity(mIntent);
	}

	/**
	 * A new dialog is shown only when none is held; stopProgressDialog clears the field, so the
	 * next start shows a fresh one.
	 */
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str), true, false);
		}
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
