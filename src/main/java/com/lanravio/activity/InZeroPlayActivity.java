/*
 * Shows the user's count of a game prop, their points and the prop price, fetched from the server
 * when the screen opens. It lets the user trade points for a prop or use one. Three background
 * tasks share one progress dialog field and update the views on the main thread. A Handler reposts
 * a countdown runnable that reads the shared expirationTime field. Both the load and prop use set
 * that field, so each restart first removes pending posts. Destroying the screen stops the
 * countdown.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.models.GameInfo;
import com.lanravio.models.Props;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.XLog;

public class InZeroPlayActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView playTotalProps;
	private TextView playTotalPoint;
	private TextView playPropPrice;
	private TextView expirationTimeTV;
	private Button exchange;
	private Button useProps;
	private Context mContext = this;
	/**
	 * Reassigned by each task's onPreExecute; the dialog is non-cancelable, so the user waits
	 * until onPostExecute dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Info from the initial load; the exchange request sends it and using a prop decrements its
	 * count locally.
	 */
	private GameInfo gameInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inzreo_play_layout);
		setView();
		setListener();
		new RequestDataAsyncTask().execute();
	}

	private void setView() {
		playTotalProps = (TextView) findViewById(R.id.play_total_props_tv);
		playTotalPoint = (TextView) findViewById(R.id.play_total_point_tv);
		playPropPrice = (TextView) findViewById(R.id.play_prop_price_tv);
		exchange = (Button) findViewById(R.id.exchange_btn);
		useProps = (Button) findViewById(R.id.use_props);
		expirationTimeTV = (TextView) findViewById(R.id.expirationTime);
	}

	private void setListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.exchange_btn).setOnClickListener(this);
        findViewById(R.id.integral_rules).setOnClickListener(this);
		useProps.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.use_props:
			new UsePropAsyncTask().execute();
			break;
		case R.id.exchange_btn:
			new ExchangeAsyncTask().execute();
			break;
        case R.id.integral_rules:
            Intent mIntent = new Intent(this , IntegralRulesActivity.class);
            startActivity(mIntent);
            break;
		default:
			break;
		}
	}

    /**
     * Created on the main thread, so posted runnables run there and may update views.
     */
    Handler handler = new Handler();
    CountDownRunnable runnable = new CountDownRunnable();
    /**
     * Expiry in seconds since the epoch, compared with currentTimeMillis divided by 1000.
     */
    private long expirationTime;

	@Override
    protected void onDestroy() {
	    // Without this the runnable would keep reposting itself every second after the screen is
	    // gone.
	    handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    class CountDownRunnable implements Runnable {
		@Override
		public void run() {
            XLog.i("wanges" , "run   ");
            // Ticks while more than one second remains, reposting itself 1000 ms later; the first
            // tick at or under one second shows the expired text and ends the chain.
            if(expirationTime - System.currentTimeMillis()/1000 > 1){
               int total = (int) (expirationTime - System.currentTimeMillis()/1000);
               // Splits the remaining seconds into units; for example 90061 gives 1 day (86400),
               // leaving 3661, which gives 1 hour, 1 minute and 1 second.
               int day = total/(3600*24);
               int hour = (total%(3600*24))/3600;
               int min = (total%(3600*24))%3600/60;
               int sec = (total%(3600*24))%3600%60;
               expirationTimeTV.setText("道具剩余有效时间:"+day+"天"+hour+"小时"+min+"分"+sec+"秒");
               handler.postDelayed(this, 1000);
            }else if(expirationTime - System.currentTimeMillis()/1000 <=1){
            	expirationTimeTV.setText("道具已过期");
            }
		}
    }

    class RequestDataAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.getInzeroInfo(InZeroPlayActivity.this.getClass()
					.getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null && result.getStatus()) {
				gameInfo = (GameInfo) result.getData();
				if (gameInfo != null) {
					playTotalProps.setText(String.valueOf(gameInfo
							.getPropsNum()));
					playTotalPoint.setText(String.valueOf(gameInfo.getPoint()));
					Props props = gameInfo.getProps();
					if (props != null) {
						playPropPrice.setText(String.valueOf(props.getPrice()));
					}
					// Exchange is enabled once points reach the prop price, or 10000 when no prop
					// object came back; for example 800 points against a price of 1000 leaves it
					// disabled.
					exchange.setEnabled(gameInfo.getPoint() >= (gameInfo
							.getProps() == null ? 10000 : gameInfo.getProps()
							.getPrice()));
					useProps.setEnabled(gameInfo.getPropsNum() > 0);
					//显示相关的信息
					if(gameInfo.getOvertime() != 0){
						// A future expiry starts the countdown; removing first keeps a second
						// chain from running beside an old one.
						if(gameInfo.getOvertime()> System.currentTimeMillis()/1000){
							expirationTime=gameInfo.getOvertime();
							handler.removeCallbacks(runnable);
					        handler.post(runnable);
						}else if(System.currentTimeMillis()/1000 > gameInfo.getOvertime()){
							expirationTimeTV.setText("道具已过期");
						}else{
							long dayLong = System.currentTimeMillis()/1000-gameInfo.getUsetime();
						}
					}
				}
			} else {
				// A null or failed result closes the screen instead of showing empty values.
				finish();
			}
		}
	}

	class ExchangeAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.inzeroExchange(gameInfo, InZeroPlayActivity.this
					.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null && result.getStatus()) {
				// Views are refreshed from the info the server returns, using the same enable
				// rules as the initial load.
				GameInfo gameInfo = (GameInfo) result.getData();
				if (gameInfo != null) {
					playTotalProps.setText(String.valueOf(gameInfo
							.getPropsNum()));
					playTotalPoint.setText(String.valueOf(gameInfo.getPoint()));
					exchange.setEnabled(gameInfo.getPoint() >= (gameInfo
							.getProps() == null ? 10000 : gameInfo.getProps()
							.getPrice()));
					useProps.setEnabled(gameInfo.getPropsNum() > 0);
				}
				Intent intent = new Intent();
				// Sent on any successful status, even when no info came back, to tell receivers
				// that points changed.
				intent.setAction("com.lanravio.CREDIT_CHANGE_ACTION");
				sendBroadcast(intent);
			}
		}
	}

	class UsePropAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.inzeroInuse(InZeroPlayActivity.this.getClass()
					.getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null && result.getStatus()) {
				// Expects a two-element long array whose second element is the new expiry in
				// seconds; any other length leaves the screen unchanged.
				long[] time = (long[]) result.getData();
				if (time.length == 2) {
					expirationTime = time[1];
					// Decrements the stored count locally instead of reloading, then restarts the
					// countdown from the new expiry.
					gameInfo.setPropsNum(gameInfo.getPropsNum() - 1);
					playTotalProps.setText(String.valueOf(gameInfo
							.getPropsNum()));
					useProps.setEnabled(gameInfo.getPropsNum() > 0);
					handler.removeCallbacks(runnable);
			        handler.post(runnable);
				}
			}
		}
	}
}
