/*
 * Lets the user try to steal from the star given by the "starId" extra, after loading that star's
 * profile. StarProfileAsyncTask fetches the profile, fills in the name and avatar, disables
 * stealing when the user is already a fan, and closes the screen if the load fails. StealAsyncTask
 * calls PlayLogic.steal and changes the screen according to the returned code. On success the
 * steal button gives way to the lighten button, the back button turns into a give-up button and a
 * broadcast goes out. The giveUp flag set there decides whether leaving by the back button sends a
 * second broadcast.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.FanGroupLogic;
import com.lanravio.business.PlayLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpResult;
import com.lanravio.net.NetWorkInfoUtil;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SyncWeiboUtil;

/**
 * 
 * 功能描述:偷取页面
 *
 */
public class StealActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Context for the dialogs, toasts, intents and logic calls made from the inner tasks.
	 */
	private Context mContext = this;
	
	private Button back;
	private Button goLinghten;
	private Button steal;
	private LinearLayout stealTipMyFans;
	private LinearLayout stealTipFail;
	private LinearLayout stealTipSuccess;
	
	private ImageView avatar;
	private TextView nickname;
	private AsyncImageLoader mAsyncImageLoader;
	private ProgressDialog mProgressDialog;
	/**
	 * Separate from mProgressDialog so the steal task never dismisses the profile task's dialog.
	 */
	ProgressDialog mStealProgressDialog = null;
	
	private String starId = "";
	private String nicknameStr = "";
	
	/**
	 * Set only after a successful steal; it makes the back button also send a broadcast when it
	 * closes the screen.
	 */
	private boolean giveUp = false;
	
	/** 
     * Called when the activity is first created. 
     */  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.steal_layout);
        
        setView();
        
	 	// Must run before the profile task starts, since that task reads starId in its background
	 	// step.
	 	setData();
        
    	setListener();
    	
    	new StarProfileAsyncTask().execute();
    }
    
    /**
     * 界面初始化
     */
    private void setView() {
    	back = (Button) findViewById(R.id.top_btn_left);
    	goLinghten = (Button) findViewById(R.id.steal_next);
    	steal = (Button) findViewById(R.id.steal);
    	
    	avatar = (ImageView) findViewById(R.id.avatar_iv);//明星头像
    	nickname = (TextView) findViewById(R.id.name_tv);//明星昵称
    	stealTipMyFans = (LinearLayout) findViewById(R.id.steal_tip_my_fans);
    	stealTipFail = (LinearLayout) findViewById(R.id.steal_tip_fail);
    	stealTipSuccess = (LinearLayout) findViewById(R.id.steal_tip_success);
    }

    /**
     * 接受数据
     */
    private void setData() {
 		Intent intent = getIntent();
 		
 		starId = intent.getStringExtra("starId");
 		nicknameStr = intent.getStringExtra("nickname");
 	}
    
	/**
	 * 添加监听器
	 */
    private void setListener() {
    	back.setOnClickListener(this);
    	steal.setOnClickListener(this);
		goLinghten.setOnClickListener(this);
    }
    
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			// finish only marks the activity to close; the broadcast below still runs in this
			// call.
			finish();
			if(giveUp) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.lanravio.PLAY_LIGTEN_SUCESS_ACTION");
				sendBroadcast(broadcastIntent);
			}
			break;
		case R.id.steal_next:
			// Without a connection the user stays on this screen and only sees a toast.
			if(NetWorkInfoUtil.isConencting(mContext)) {
				//跳转到选择点亮明星尖叫页面
				Intent intent = new Intent(mContext, SelectLigtenStarActivity.class);
				startActivity(intent);
				finish();
			} else {
				//网络不可用
				Toast.makeText(mContext, "哎呀，网络不给力，请稍后再试。", 1000).show();
			}
			break;
		case R.id.steal:
			// Each tap starts a new task; the modal dialog shown in onPreExecute blocks further
			// taps while one runs.
			new StealAsyncTask().execute();
			break;
		default:
			break;
		}
	}
    
    
	/**
	 * 
	 * 功能描述:获取明星资料异步线程
	 */
	class StarProfileAsyncTask extends AsyncTask<Object, Void, HttpResult> {

		public StarProfileAsyncTask() {
			// The image loader is an activity field created here, so setImage works only once this
			// task has been constructed, as onCreate does.
			mAsyncImageLoader = new AsyncImageLoader();
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.operation_loading_str), true, false);
			
			super.onPreExecute();
		}


		@Override
		protected HttpResult doInBackground(Object... params) {
			return FanGroupLogic.getFansGroupProfile(starId,
					StealActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			// A missing or failed profile closes the screen rather than leaving its fields empty.
			if (result == null || !result.getStatus()) {
				finish();
			} else {
				if (result.getStatus()) {
					
					Star mStar = (Star) result.getData();
					if (mStar != null) {
						nickname.setText(mStar.getNickname());
						setImage(mStar.getAvatar(), avatar);
						
						// An isFans value of 1 disables the steal button and shows the tip; any
						// other value leaves stealing allowed.
						if (mStar.getIsFans() == 1) {
							steal.setEnabled(false);
							stealTipMyFans.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		private void setImage(String url, ImageView imageView) {
			String imageName = url.substring(url.lastIndexOf('/') + 1);
			mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
		}
	}
	
	/**
	 * 
	 * 功能描述:偷取异步线程
	 */
	class StealAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			mStealProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.operation_loading_str), true, false);
			
			super.onPreExecute();
		}


		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.steal(starId, StealActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			
			if(mStealProgressDialog != null) {
				mStealProgressDialog.dismiss();
			}
			
			// A null or failed result changes nothing but the dialog.
			if (result == null || !result.getStatus()) {
			} else {
				if (result.getStatus()) {
					
					SuccessAndShare successAndShare = (SuccessAndShare) result.getData();
					// Code "0" is success, "1307" means the star is shielded, "1303" means the
					// items are used up, and any other code shows the failure tip.
					if ("0".equals(successAndShare.getCode())) {
						//成功偷取后状态变成可点亮
						Toast.makeText(mContext, "偷取成功！", 1000).show();
						stealTipSuccess.setVisibility(View.VISIBLE);
						steal.setVisibility(View.GONE);
						goLinghten.setVisibility(View.VISIBLE);
						
						back.setText(R.string.giveup_str);
						
						// Only this branch sets giveUp, so only a successful steal makes the back
						// button send its broadcast.
						giveUp = true;
						
						Intent intent = new Intent();
						intent.setAction("com.lanravio.STEAL_SUCCESS");
						sendBroadcast(intent);
						
						//判断是否需要分享
						if(successAndShare.isShare()) {
							//微博同步
							String share_content = "";
							// The share text depends on the user's type string; for any type other
							// than these two it stays empty and is still passed to SyncWeiboUtil.
							if("sina".equals(Configuration.getConfiguration().getUser().getUsertype())) {
								share_content = String.format(getString(R.string.first_thief_sync_sina_weibo_str), nicknameStr);
							} else if("qq".equals(Configuration.getConfiguration().getUser().getUsertype())) {
								share_content = String.format(getString(R.string.first_thief_sync_tx_weibo_str), nicknameStr);
							}
							SyncWeiboUtil syncWeiboUtil = new SyncWeiboUtil(mContext, share_content, "");
							syncWeiboUtil.execute();
						}
						
					} else if("1307".equals(successAndShare.getCode())) {
						//有无敌金钟罩
						Toast.makeText(mContext, "TA有无敌金钟罩护身，暂时无法窃取荧光棒！", 1000).show();
						Intent intent = new Intent();
						intent.setAction("com.lanravio.STEAL_SUCCESS");
						// Sends the same action as a successful steal, though no screen state
						// changes here.
						sendBroadcast(intent);
					} else if("1303".equals(successAndShare.getCode())) {
						//道具已用完
						Toast.makeText(mContext, "道具已用完无法再偷取！", 1000).show();
					} else {
						// Only the failure tip appears; the steal button stays available for
						// another try.
						stealTipFail.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
