/*
 * Shows a start dialog before one of four games, chosen by the int "type" extra, or skips straight
 * to that game's screen when the player has earlier asked not to be prompted again. Each type has
 * its own layout, its own boolean flag in SharedPreferences and its own target activity. onCreate
 * reads the flag and onClick writes it, so the file and key used for a type must match in both
 * places. The three buttons store the flag and start the game, just start the game, or close the
 * dialog, and each of them ends with finish().
 */
package com.lanravio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lanravio.R;

// 不再提示 PlayDialog
public class PlayDialogActivity extends Activity implements
		android.view.View.OnClickListener {
	public static final String NO_LONGER_PROMPT_CHECKBOX = "no_longer_prompt_checkbox";
	/**
	 * These keys are private, so the flags are only read and written inside this class.
	 */
	private static final String NO_LONGER_PROMPT_INZERO = "no_longer_prompt_inzero";
	private static final String NO_LONGER_PROMPT_ROB = "no_longer_prompt_rob";
	private static final String NO_LONGER_PROMPT_SCREAM = "no_longer_prompt_scream";
	private static final String NO_LONGER_PROMPT_STEAL = "no_longer_prompt_steal";
	/**
	 * Set from the intent in onCreate and read again in onClick to pick the flag and the game; it
	 * is -1 when the extra is missing, which matches no branch.
	 */
	private int type;
	/**
	 * The codes are steal 1, in-zero 2, rob 3, screamer 4; callers must pass exactly these numbers
	 * in the "type" extra.
	 */
	public static final int TYPE_INZERO = 2;
	public static final int TYPE_STEAL = 1;
	public static final int TYPE_ROB = 3;
	public static final int TYPE_SCREAMER = 4;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean noLongerPrompt;
		SharedPreferences preferences;
		Intent mIntent;
		type = getIntent().getIntExtra("type", -1);
		if (type == TYPE_STEAL) {
			setContentView(R.layout.play_dialog_activity_layout);			
			// Steal, in-zero and rob share one preferences file with a key each, while screamer
			// uses its own file.
			preferences = getSharedPreferences(NO_LONGER_PROMPT_CHECKBOX, MODE_PRIVATE);
			noLongerPrompt = preferences.getBoolean(NO_LONGER_PROMPT_STEAL, false);
			// With the flag set, the game starts at once and this activity finishes, so the dialog
			// is never seen; the button listeners below are still attached to the layout already
			// set.
			if (noLongerPrompt) {
				mIntent = new Intent(this, InvincibleThiefPlayActivity.class);
				startActivity(mIntent);
				finish();
			}
		} else if (type == TYPE_INZERO) {// 零度暗影
			setContentView(R.layout.inzero_play_dialog_activity_layout);
			preferences = getSharedPreferences(NO_LONGER_PROMPT_CHECKBOX, MODE_PRIVATE);
			noLongerPrompt = preferences.getBoolean(NO_LONGER_PROMPT_INZERO, false);
			if (noLongerPrompt) {
				mIntent = new Intent(this, InZeroPlayActivity.class);
				startActivity(mIntent);
				finish();
			}
		} else if (type == TYPE_ROB) {//仇冤
			setContentView(R.layout.rob_play_dialog_activity_layout);
			preferences = getSharedPreferences(NO_LONGER_PROMPT_CHECKBOX, MODE_PRIVATE);
			noLongerPrompt = preferences.getBoolean(NO_LONGER_PROMPT_ROB, false);
			if (noLongerPrompt) {
				mIntent = new Intent(this, RobPlayActivity.class);
				startActivity(mIntent);
				finish();
			}
		} else if (type == TYPE_SCREAMER) {
			setContentView(R.layout.scream_dialog_activity_layout);
			// For the screamer the file name and the key are the same string.
			preferences = getSharedPreferences(NO_LONGER_PROMPT_SCREAM, MODE_PRIVATE);
			noLongerPrompt = preferences.getBoolean(NO_LONGER_PROMPT_SCREAM, false);
			if (noLongerPrompt) {
				mIntent = new Intent(this, SelectTargetActivity.class);
				startActivity(mIntent);
				finish();
			}
			
		}

		// Listeners are set for every type, so each of the four layouts must contain these three
		// ids.
		findViewById(R.id.no_longer_prompt_btn).setOnClickListener(this);
		findViewById(R.id.start_game_btn).setOnClickListener(this);
		findViewById(R.id.dialog_delete_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The type's flag is stored with commit(), which writes synchronously, before the game
		// starts, so the next launch with the same type skips the dialog.
		case R.id.no_longer_prompt_btn:// 不在提醒
			if (type == TYPE_STEAL) {
				SharedPreferences vPreferences = getSharedPreferences(
						NO_LONGER_PROMPT_CHECKBOX, MODE_PRIVATE);
				SharedPreferences.Editor editor = vPreferences.edit();
				editor.putBoolean(NO_LONGER_PROMPT_STEAL, true);
				editor.commit();
				
				Intent mIntent = new Intent(this,
						InvincibleThiefPlayActivity.class);
				startActivity(mIntent);
			} else if (type == TYPE_INZERO) {
				SharedPreferences vPreferences = getSharedPreferences(
						NO_LONGER_PROMPT_CHECKBOX, MODE_PRIVATE);
				SharedPreferences.Editor editor = vPreferences.edit();
				editor.putBoolean(NO_LONGER_PROMPT_INZERO, true);
				editor.commit();
				
				Intent mIntent = new Intent(this,
						InZeroPlayActivity.class);
				startActivity(mIntent);
			} else if (type == TYPE_ROB) {
				SharedPreferences vPreferences = getSharedPreferences(
						NO_LONGER_PROMPT_CHECKBOX, MODE_PRIVATE);
				SharedPreferences.Editor editor = vPreferences.edit();
				editor.putBoolean(NO_LONGER_PROMPT_ROB, true);
				editor.commit();
				
				Intent mIntent = new Intent(this,
						RobPlayActivity.class);
				startActivity(mIntent);
			} else if (type == TYPE_SCREAMER) {
				SharedPreferences vPreferences = getSharedPreferences(
						NO_LONGER_PROMPT_SCREAM, MODE_PRIVATE);
				SharedPreferences.Editor editor = vPreferences.edit();
				editor.putBoolean(NO_LONGER_PROMPT_SCREAM, true);
				editor.commit();
				
				Intent mIntent = new Intent(this,
						SelectTargetActivity.class);
				startActivity(mIntent);
			}
			
			// finish() runs whatever the type, so the dialog closes after this button in every
			// case.
			finish();
			break;
		case R.id.start_game_btn:// 开始游戏
			if (type == TYPE_STEAL) {
				Intent mIntent = new Intent(this,
						InvincibleThiefPlayActivity.class);
				startActivity(mIntent);
			} else if (type == TYPE_INZERO) {
				Intent mIntent = new Intent(this,
						InZeroPlayActivity.class);
				startActivity(mIntent);
			} else if (type == TYPE_ROB) {
				Intent mIntent = new Intent(this,
						RobPlayActivity.class);
				startActivity(mIntent);
			} else if (type == TYPE_SCREAMER) {
				// Unlike the other types, starting the screamer game also sets its flag, so after
				// one start its dialog is not shown again.
				SharedPreferences vPreferences = getSharedPreferences(
						NO_LONGER_PROMPT_SCREAM, MODE_PRIVATE);
				SharedPreferences.Editor editor = vPreferences.edit();
				editor.putBoolean(NO_LONGER_PROMPT_SCREAM, true);
				editor.commit();
				Intent mIntent = new Intent(this,
						SelectTargetActivity.class);
				startActivity(mIntent);
			}
			
			finish();
			break;
		// Closes without starting a game or changing any flag.
		case R.id.dialog_delete_btn:
			finish();
			break;
		}
	}
}
