/*
 * Shows the player's prop count, points and prop price, and lets them trade points for a prop,
 * open the steal screen or view the rules. On creation a background task loads the game info
 * through PlayLogic and stores it in gameInfo, which the exchange task later sends back to
 * PlayLogic. Both tasks show the same shared progress dialog field and refresh the same views and
 * button states. A receiver registered in onCreate and unregistered in onDestroy reloads the data
 * whenever a steal-success broadcast arrives.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.models.GameInfo;
import com.lanravio.models.Props;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.XLog;

public class InvincibleThiefPlayActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Kept for the dialogs and PlayLogic calls made inside the inner task classes, where this
     * would mean the task.
     */
    private Context mContext = this;
    
    private TextView playTotalProps, playTotalPoint, playPropPrice;
    
    private GameInfo gameInfo;
    
    private Button useProps, exchange;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invincible_thief_play_layout);
        setView();
        setListener();
        
        // The initial load runs before the receiver is registered; gameInfo stays null until it
        // completes.
        new RequestDataAsyncTask().execute();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanravio.STEAL_SUCCESS");
        // Must be paired with unregisterReceiver in onDestroy on the same receiver instance.
        registerReceiver(receiver, filter);
    }
    
    /**
     * No refresh happens here; returning from the steal screen updates the data only through the
     * steal-success broadcast.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
    }
    
    private void setView()
    {
        playTotalProps = (TextView)findViewById(R.id.play_total_props_tv);
        playTotalPoint = (TextView)findViewById(R.id.play_total_point_tv);
        playPropPrice = (TextView)findViewById(R.id.play_prop_price_tv);
        exchange = (Button)findViewById(R.id.exchange_btn);
        useProps = (Button)findViewById(R.id.use_props);
    }
    
    private void setListener()
    {
        findViewById(R.id.back_btn).setOnClickListener(this);
        // This is the same button as the exchange field, fetched again by id.
        findViewById(R.id.exchange_btn).setOnClickListener(this);
        findViewById(R.id.integral_rules).setOnClickListener(this);
        useProps.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                finish();
                break;
            case R.id.use_props:
                // A successful steal there is expected to send the steal-success broadcast that
                // reloads this screen.
                Intent mIntent = new Intent(InvincibleThiefPlayActivity.this, StealDisplayActivity.class);
                startActivity(mIntent);
                break;
            case R.id.exchange_btn:
                new ExchangeAsyncTask().execute();
                break;
            case R.id.integral_rules:
                mIntent = new Intent(InvincibleThiefPlayActivity.this, IntegralRulesActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }
    
    class RequestDataAsyncTask extends AsyncTask<Void, Void, HttpResult>
    {
        @Override
        protected void onPreExecute()
        {
            // The last two arguments make the dialog indeterminate and non-cancelable, so the user
            // cannot dismiss it while the request runs.
            mProgressDialog =
                ProgressDialog.show(mContext,
                    "",
                    getString(R.string.operation_loading_str),
                    true,
                    false);
            super.onPreExecute();
        }
        
        @Override
        protected HttpResult doInBackground(Void... params)
        {
            // The simple name of this activity's class is passed along with the context.
            return PlayLogic.getGameInfo(InvincibleThiefPlayActivity.this.getClass().getSimpleName(), mContext);
        }
        
        @Override
        protected void onPostExecute(HttpResult result)
        {
            
            super.onPostExecute(result);
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            // A failed or null result closes the screen, but a successful result carrying null
            // data leaves the views as they were.
            if (result != null && result.getStatus())
            {
                gameInfo = (GameInfo)result.getData();
                if (gameInfo != null)
                {
                    playTotalProps.setText(String.valueOf(gameInfo.getPropsNum()));
                    playTotalPoint.setText(String.valueOf(gameInfo.getPoint()));
                    Props props = gameInfo.getProps();
                    if (props != null)
                    {
                        playPropPrice.setText(String.valueOf(props.getPrice()));
                    }
                    // When the game info has no props, the price falls back to 10000. For example,
                    // 800 points against that fallback keeps exchange disabled, while 800 points
                    // against a price of 500 enables it.
                    int price = 10000;
                    if (gameInfo.getProps() != null)
                    {
                        price = gameInfo.getProps().getPrice();
                    }
                    XLog.i("devuser", gameInfo.getPoint() + "  " + price);
                    exchange.setEnabled(gameInfo.getPoint() >= price);
                    // The use button is enabled only while at least one prop is held, so 0 props
                    // disables it.
                    useProps.setEnabled(gameInfo.getPropsNum() > 0);
                }
            }
            else
            {
                finish();
            }
        }
    }
    
    class ExchangeAsyncTask extends AsyncTask<Void, Void, HttpResult>
    {
        @Override
        protected void onPreExecute()
        {
            mProgressDialog =
                ProgressDialog.show(mContext,
                    "",
                    getString(R.string.operation_loading_str),
                    true,
                    false);
            super.onPreExecute();
        }
        
        @Override
        protected HttpResult doInBackground(Void... params)
        {
            // The gameInfo field from the last load is sent, not data from any earlier exchange.
            return PlayLogic.exchange(gameInfo,
                InvincibleThiefPlayActivity.this.getClass().getSimpleName(),
                mContext);
        }
        
        @Override
        protected void onPostExecute(HttpResult result)
        {
            super.onPostExecute(result);
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            // Unlike the initial load, a failed exchange keeps the screen open and changes
            // nothing.
            if (null != result && result.getStatus())
            {
                // Only the views are refreshed; the stored game info is left as it was
                GameInfo gameInfo = (GameInfo)result.getData();
                if (gameInfo != null)
                {
                    playTotalProps.setText(String.valueOf(gameInfo.getPropsNum()));
                    playTotalPoint.setText(String.valueOf(gameInfo.getPoint()));
                    int price = 10000;
                    if (gameInfo.getProps() != null)
                    {
                        price = gameInfo.getProps().getPrice();
                    }
                    XLog.i("devuser", gameInfo.getPoint() + "  " + price);
                    exchange.setEnabled(gameInfo.getPoint() >= price);
                    useProps.setEnabled(gameInfo.getPropsNum() > 0);
                }
                // The credit-change broadcast is sent on every successful exchange, even when the
                // returned data is null.
                Intent intent = new Intent();
                intent.setAction("com.lanravio.CREDIT_CHANGE_ACTION");
                sendBroadcast(intent);
            }
        }
    }
    
    class DataChangeBroadcastReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }
            String action = intent.getAction();
            // The filter registers only the steal-success action, and a match reruns the full
            // load, including its progress dialog.
            if (action.equalsIgnoreCase("com.lanravio.STEAL_SUCCESS"))
            {
                new RequestDataAsyncTask().execute();
            }
            
        }
    }
    
    /**
     * Created when the activity is constructed, so it already exists when onCreate registers it.
     */
    DataChangeBroadcastReceiver receiver = new DataChangeBroadcastReceiver();
    
    /**
     * Shared by both tasks; each one overwrites it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiver);
    }
    
}
