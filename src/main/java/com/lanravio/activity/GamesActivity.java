/*
 * Hosts the game entry tiles, each opening PlayDialogActivity with a type extra, plus a title-bar
 * button for the rules screen and one that pops up the user's credit. A broadcast receiver
 * registered in onCreate and removed in onDestroy re-queries the count of new gifts, which drives
 * the new badge on the rob tile; tapping that tile hides the badge and stores a count of zero. The
 * credit popup is inflated into view when absent, and CreditAsyncTask either fills it or switches
 * it to a retry state whose button runs the fetch again.
 */
package com.lanravio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.business.RemindLogic;
import com.lanravio.net.HttpResult;
import com.lanravio.net.NetWorkInfoUtil;

/**
 * 游戏列表页面
 */
public class GamesActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 积分弹出窗口
	 */
	private PopupWindow mPopupWindow;
	private ImageView robNewIV;
	/**
	 * Inflated popup layout; CreditAsyncTask and the retry branch look up their views in it, so
	 * initPopWindow has to set it before either runs.
	 */
	private View view = null;
	
	GameBroadcastReceiver receiver = new GameBroadcastReceiver();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_layout);
		robNewIV = (ImageView) findViewById(R.id.rob_new);
		setListener();
		IntentFilter filter = new IntentFilter();
		// Both actions are registered, but onReceive acts only on the new message count action.
		filter.addAction("com.lanravio.NEW_MSG_COUNT_ARRIVE_ACTION");
		filter.addAction("com.lanravio.CREDIT_CHANGE_ACTION");
		registerReceiver(receiver, filter);
		// Sets the badge from the stored new gift count when the screen opens.
		new DBAsyncTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	

	private void setListener() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setOnClickListener(this);
		findViewById(R.id.invincible_thief).setOnClickListener(this);
		findViewById(R.id.invincible_inzero).setOnClickListener(this);
		findViewById(R.id.scream_iv).setOnClickListener(this);
		ImageView robIV = (ImageView) findViewById(R.id.free_to_rob);
		robIV.setOnClickListener(this);
		findViewById(R.id.scream_iv).setOnClickListener(this);
		// This button has its own listener, so it skips the network check in onClick and only
		// shows a coming-soon toast.
		findViewById(R.id.marry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(GamesActivity.this.getApplication(), "即将推出，敬请留意升级通知！", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onClick(View v) {
		// 判断有无网络连接
		boolean isConencting = NetWorkInfoUtil.isConencting(this);
		// Every click routed here, popup buttons included, passes this check first; with no
		// network none of the switch runs.
		if (!isConencting) {
			// 网络失败后的提示
			Toast.makeText(this, "哎呀，网络不给力，请稍后再试。", Toast.LENGTH_SHORT).show();
		} else {

			// Default target for the game tiles; the rules-button case replaces it with its own
			// intent.
			Intent mIntent = new Intent(this, PlayDialogActivity.class);
			switch (v.getId()) {
			case R.id.top_btn_left:
				initPopWindow();
				break;
			case R.id.top_btn_right:
				mIntent = new Intent(this, IntegralRulesActivity.class);
				startActivity(mIntent);
				break;
			case R.id.cancel_btn:
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					// Dropping the reference makes the next initPopWindow inflate a fresh layout
					// and wire its buttons again.
					mPopupWindow = null;
				}
				break;
			case R.id.shutdown_btn:
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				
				break;
			// Retry shows the loading section with its progress bar, and hides the retry buttons
			// and the credit section while the fetch runs again.
			case R.id.ok_btn:
				new CreditAsyncTask().execute();
				view.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
				view.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.loading_control_ll).setVisibility(View.GONE);
				view.findViewById(R.id.credit_ll).setVisibility(View.GONE);
				TextView loadingTv = (TextView) view.findViewById(R.id.popupwindow_tip_tv);
				loadingTv.setText("正在加载中...");
				break;
			case R.id.invincible_thief:
				mIntent.putExtra("type", PlayDialogActivity.TYPE_STEAL);
				startActivity(mIntent);
				break;
			case R.id.invincible_inzero:
				mIntent.putExtra("type", PlayDialogActivity.TYPE_INZERO);
				startActivity(mIntent);
				break;
			case R.id.free_to_rob:
				robNewIV.setVisibility(View.GONE);
				new UpdateDBAsyncTask().execute();
				mIntent.putExtra("type", PlayDialogActivity.TYPE_ROB);
				startActivity(mIntent);
				break;
			case R.id.scream_iv:
				mIntent.putExtra("type", PlayDialogActivity.TYPE_SCREAMER);
				startActivity(mIntent);
				break;	
				
			}
		}
	}

	private void initPopWindow() {
		if (mPopupWindow == null) {
			// Built only when absent, so the button listeners are set once per window.
			view = getLayoutInflater().inflate(R.layout.credits_popupwindow, null);
			mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			view.findViewById(R.id.cancel_btn).setOnClickListener(this);
			view.findViewById(R.id.ok_btn).setOnClickListener(this);
			view.findViewById(R.id.shutdown_btn).setOnClickListener(this);
		}
		mPopupWindow.setFocusable(true);
		// A background drawable together with focus lets the back key and taps outside dismiss the
		// window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0,
				0);
		
		// Each showing starts a fresh credit fetch.
		new CreditAsyncTask().execute();
		
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
	}
	
	class CreditAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.getMyCredit(GamesActivity.this.getClass().getSimpleName(), GamesActivity.this);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus()) {
				// With a true status but no data, the loading section stays as it is; otherwise
				// the credit, read as a String, replaces it.
				if (result.getData() != null) {
					view.findViewById(R.id.loading_ll).setVisibility(View.GONE);
					view.findViewById(R.id.credit_ll).setVisibility(View.VISIBLE);
					TextView textView = (TextView) view.findViewById(R.id.popupwindow_credit_tv);
					textView.setText((String)result.getData());
				}//end if(data !=null)
			} else {
				// On failure the progress bar is hidden and the retry controls shown, keeping the
				// loading section up with an error tip.
				view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				view.findViewById(R.id.loading_control_ll).setVisibility(View.VISIBLE);
				TextView loadingTv = (TextView) view.findViewById(R.id.popupwindow_tip_tv);
				loadingTv.setText("哎呀，网络不给力，请稍后再试。");
			}
		}

	}
	
	class DBAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return RemindLogic.queryNewGiftCount();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a positive count shows the badge; zero leaves it as it was, so this method
			// never hides it.
			if(result > 0) {
				robNewIV.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class UpdateDBAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stores zero as the new gift count, matching the badge hidden in onClick when the rob
			// tile is tapped.
			return RemindLogic.updateNewGiftCount(0);
		}
	}
	
	class GameBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				
				// The action is compared ignoring case; any other action, the credit change one
				// included, does nothing.
				if (intent.getAction().equalsIgnoreCase(
						"com.lanravio.NEW_MSG_COUNT_ARRIVE_ACTION")) {
					new DBAsyncTask().execute();
				}
				
			}
		}

	}

}
