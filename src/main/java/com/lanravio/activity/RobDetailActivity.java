/*
 * Shows one gift fetched by the id in the launching intent and lets the user spend credits to try
 * to grab it, share a screenshot, and open the winners' profiles. onCreate wires the views,
 * registers the receiver and starts GiftInfoAsyncTask, which fills giftInfo and the screen, then
 * either marks the rob button active or starts a per-second countdown. A valid rob tap opens the
 * result popup and then runs RobAsyncTask, which writes its outcome into that popup's view,
 * adjusts the local credit and remaining counts and broadcasts the change. giftInfo, the popup
 * views, firstRob and the handler/runnable pair are the state these steps share.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.business.PlayLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.GiftInfo;
import com.lanravio.models.LuckUser;
import com.lanravio.models.RobResult;
import com.lanravio.net.HttpResult;
import com.lanravio.sharesdk.OnekeyShare;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ImageUtil;
import com.lanravio.utils.ShareUtils;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.HorizontalListView;
import com.lanravio.view.textview.CTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Is the click listener for the screen's buttons and for buttons inside both popups, so onClick
 * dispatches purely on view id.
 */
public class RobDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The rob result popup; set to null whenever it is dismissed so the next rob inflates a new
	 * one.
	 */
	private PopupWindow mPopupWindow;
	private PopupWindow sharePopupWindow;
	private Context mContext = this;
	private TextView giftTitleTV;
	private CTextView giftDescTV;
	private TextView giftTotalTV;
	private TextView giftRemainTV;
	private Button   robButton;
	private TextView creditsConsumeTV;
	private TextView myCreditsTV;
	private AsyncImageLoader        mAsyncImageLoader;
	/**
	 * Gift id from the "id" intent extra; sent with every info and rob request and forwarded to
	 * GetGiftActivity and the count-change broadcast.
	 */
	private String giftId = "";
	/**
	 * Null until the first successful GiftInfoAsyncTask; the rob-button checks skip everything
	 * while it is null, and RobAsyncTask edits its credits and counts locally after each attempt.
	 */
	private GiftInfo giftInfo;
	/**
	 * Replaced wholesale by each gift load; ImageAdapter and the item click listener read this
	 * field directly, so both see the latest list.
	 */
	private ArrayList<LuckUser>  luckyUsers = new ArrayList<LuckUser>();
	private HorizontalListView            listView=null;
	/**
	 * Content view of the rob popup; RobAsyncTask and the try-again branch look up the progress
	 * bar, tip text and button groups inside it.
	 */
	private View view = null;
	private View shareView = null;
	/**
	 * Set when the server reports a first successful grab; consumed once by the rob popup's
	 * dismiss listener.
	 */
	private boolean firstRob = false;


	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
        setContentView(R.layout.rob_detail_layout);
        
        mAsyncImageLoader = new AsyncImageLoader();
        
        findViewById(R.id.back_btn).setOnClickListener(this);
        robButton = (Button)findViewById(R.id.rob_button);
        robButton.setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        
        giftTitleTV = (TextView)findViewById(R.id.top_title_tv);
        giftDescTV = (CTextView)findViewById(R.id.gift_desc_tv);
        giftTotalTV = (TextView)findViewById(R.id.gift_total_tv);
        giftRemainTV = (TextView)findViewById(R.id.gift_remain_tv);
        creditsConsumeTV = (TextView)findViewById(R.id.credits_consume);
        myCreditsTV = (TextView)findViewById(R.id.my_credits_tv);
        listView= (HorizontalListView) findViewById(R.id.listview);

		imageView1 = (ImageView)findViewById(R.id.imageView1);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		imageView3 = (ImageView)findViewById(R.id.imageView3);

		// Extra "id" is the only input; if it is absent giftId becomes null and is passed on as
		// is.
		giftId = getIntent().getStringExtra("id");
        IntentFilter filter = new IntentFilter();
      	filter.addAction("com.lanravio.GET_GIFT_COMMINT_INFO_SUCESS_ACTION");
      	filter.addAction("com.lanravio.CREDIT_CHANGE_BY_SHARE_ACTION");
      	// Receiver stays registered for the activity's lifetime and is unregistered in onDestroy,
      	// so the two calls must stay paired.
      	registerReceiver(receiver, filter);
        new GiftInfoAsyncTask().execute();
    }

	@Override
	public void onClick(View v) {
      switch (v.getId()) {
      case R.id.back_btn:
    	  finish();
    	  break;
      case R.id.rob_button:
    	  // Local checks run in order: none left, then not enough credits, then flag 0 (not
    	  // started); only when all pass is a request sent.
    	  if(giftInfo != null){
	    	  if(giftInfo.getRemainCount() <= 0) {
	    		  Toast.makeText(mContext, "亲，礼品已经抢完鸟！", 1000).show();
	    	  } else if(giftInfo.getCreditsTotal() < giftInfo.getCreditsConsume()) {
	    		  Toast.makeText(mContext, "亲，积分不够鸟！", 1000).show();
	    	  } else if(giftInfo.getFlag() == 0) {
	    		  Toast.makeText(mContext, "表急，还木有开始！", 1000).show();
	    		  
	    	  } else {
	    		  // The popup must exist before RobAsyncTask finishes, because onPostExecute
	    		  // writes the result into view.
	    		  initPopWindow();
	    		  new RobAsyncTask().execute();
	    	  }
    	  }
    	  break;
      case R.id.concel_btn:
    	  // Cancel and give-up close the rob popup; nulling the field here and in the dismiss
    	  // listener forces a fresh popup on the next rob.
    	  if (mPopupWindow.isShowing()) {
    	      mPopupWindow.dismiss();
    	      mPopupWindow = null;
    	   }
    	  break;
      
      case R.id.try_again_btn:
    	  // Retry re-checks against the locally updated giftInfo, so credits already deducted by a
    	  // failed attempt can block another try without a server call.
    	  if(giftInfo != null){
	    	  if(giftInfo.getRemainCount() <= 0) {
	    		  ((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("亲，礼品已经抢完鸟！");
	    	  } else if(giftInfo.getFlag() == -1) {
	    		  ((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("亲，活动已经结束鸟！");
	    	  } else if(giftInfo.getCreditsTotal() < giftInfo.getCreditsConsume()) {
	    		  ((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("亲，积分不够鸟！");
	    	  } else {
	    		  // Puts the popup back into its loading state: progress bar shown, both button
	    		  // groups hidden until the new result arrives.
	    		  new RobAsyncTask().execute();
	    		  view.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	    		  ((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("正在加载中...");
	    		  view.findViewById(R.id.btn_group_ll1).setVisibility(View.GONE);
	    		  view.findViewById(R.id.btn_group_ll2).setVisibility(View.GONE);
	    	  }
    	  }
    	  break;
      case R.id.give_up_btn:
    	  if(mPopupWindow.isShowing()){
    		  mPopupWindow.dismiss();
    		  mPopupWindow = null;
    	   }
    	  break;
      case R.id.get_btn:

		  if (mPopupWindow.isShowing()) {
			  mPopupWindow.dismiss();
			  mPopupWindow = null;
		  }
		  // GetGiftActivity receives the id, title, cover picture and the log id that RobAsyncTask
		  // stored on the express info after a successful grab.
		  Intent intent = new Intent(mContext,GetGiftActivity.class);
		  intent.putExtra("giftId", giftId);
		  intent.putExtra("title", giftInfo.getTitle());

		  intent.putExtra("logid", giftInfo.getExpressInfo().getLogid());
		  intent.putExtra("pic", giftInfo.getGiftCoverPic());
		  startActivity(intent);
    	  break;

	  case R.id.share_btn:
		  share();
		  break;

		  case R.id.qq_share_btn:
			  // Each direct share first checks that the target client package is installed,
			  // returning early with a toast, then shares a fresh screenshot and closes the share
			  // popup.
			  if(!ShareUtils.isPkgInstalled(mContext, "com.tencent.WBlog")){
				  Toast.makeText(mContext, "没有安装腾讯微博客户端！", 1000).show();
				  return;
			  }
			  ShareUtils.share("com.tencent.WBlog",screenShot(),this);
			  if (sharePopupWindow.isShowing()) {
				  sharePopupWindow.dismiss();
				  sharePopupWindow = null;
			  }
			  break;
		  case R.id.sina_share_btn:

			  // Tries the first package name and falls back to the second before giving up.
			  String sinaPkgname = "com.sina.weibo";
			  if(!ShareUtils.isPkgInstalled(mContext, sinaPkgname)){
				  sinaPkgname = "com.sina.mfweibo";
				  if(!ShareUtils.isPkgInstalled(mContext, sinaPkgname)){
					  Toast.makeText(mContext, "没有安装sina微博客户端！", 1000).show();
					  return;
				  }
			  }
			  ShareUtils.share(sinaPkgname,screenShot(),this);
			  if (sharePopupWindow.isShowing()) {
				  sharePopupWindow.dismiss();
				  sharePopupWindow = null;
			  }
			  break;
		  case R.id.wechat_friend_share_btn:
			  if(!ShareUtils.isPkgInstalled(mContext, "com.tencent.mm")){
				  Toast.makeText(mContext, "没有安装微信客户端！", 1000).show();
				  return;
			  }
			  ShareUtils.shareToFriend(screenShot(),this);
			  if (sharePopupWindow.isShowing()) {
				  sharePopupWindow.dismiss();
				  sharePopupWindow = null;
			  }
			  break;
		  case R.id.wechat_line_share_btn:
			  if(!ShareUtils.isPkgInstalled(mContext, "com.tencent.mm")){
				  Toast.makeText(mContext, "没有安装微信客户端！", 1000).show();
				  return;
			  }
			  ShareUtils.shareToTimeLine(screenShot(),this);
			  if (sharePopupWindow.isShowing()) {
				  sharePopupWindow.dismiss();
				  sharePopupWindow = null;
			  }
			  break;
		  case R.id.dialog_delete_btn:
			  if (sharePopupWindow.isShowing()) {
				  sharePopupWindow.dismiss();
				  sharePopupWindow = null;
			  }
			  break;

      default:
    	  break;

      }
	}
	
	/**
	 * Reports a completed share to the server; a returned data string of "0" triggers a full
	 * reload of the gift, which refreshes the displayed credits.
	 */
	class RobGiftShareAsyncTask extends  AsyncTask<Void, Void , HttpResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.robGiftShare(mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if(result != null){
				String code = (String)result.getData();
				if("0".equals(code)){
					new GiftInfoAsyncTask().execute();
				}
			}
		}

	}
	
	/**
	 * Loads the gift by id behind a modal, non-cancelable progress dialog and rebuilds every view
	 * from the response.
	 */
	class GiftInfoAsyncTask extends AsyncTask<Void, Void , HttpResult>{
		private ProgressDialog mProgressDialog=null;
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.operation_loading_str), true, false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.getGiftInfoById(giftId,"RobDetailActivity", mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// On a null, failed or empty result only the dialog is dismissed; every view keeps its
			// previous contents.
			if(result != null && result.getStatus() && result.getData() != null){
				giftInfo = (GiftInfo)result.getData();
				giftTitleTV.setText(giftInfo.getTitle());
				giftDescTV.setText(giftInfo.getDesc());

				giftTotalTV.setText(String.valueOf(giftInfo.getTotal()));
				giftRemainTV.setText(String.valueOf(giftInfo.getRemainCount()));
				// Negative costs are shown as 0, e.g. a cost of -5 displays "0".
				creditsConsumeTV.setText(String.valueOf(giftInfo.getCreditsConsume() > 0 ? giftInfo.getCreditsConsume() : 0));
				myCreditsTV.setText(String.valueOf(giftInfo.getCreditsTotal()));
				ArrayList<String> giftPics = giftInfo.getGiftPics();

				// Up to three pictures are shown: the first three of a longer list.
				if(giftPics.size() >= 3) {
					imageView1.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.VISIBLE);
					imageView3.setVisibility(View.VISIBLE);
					setImage(giftPics.get(0),imageView1,1);
					setImage(giftPics.get(1),imageView2,1);
					setImage(giftPics.get(2),imageView3,1);
				} else if(giftPics.size() == 2){
					imageView1.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.VISIBLE);
					setImage(giftPics.get(0),imageView1,1);
					setImage(giftPics.get(1),imageView2,1);
				}else if(giftPics.size() == 1) {
					imageView1.setVisibility(View.VISIBLE);
					setImage(giftPics.get(0),imageView1,1);
				}
				// Click handlers are attached only to image views already made visible above, so
				// indexes beyond the list size are never read.
				ShowBigPic(imageView1,giftPics,0);
				ShowBigPic(imageView2,giftPics,1);
				ShowBigPic(imageView3,giftPics,2);

				// Credits must cover the cost; equal is enough. Flag 1 means open, 0 starts the countdown.
				if(giftInfo.getRemainCount() > 0 && (giftInfo.getCreditsTotal() - giftInfo.getCreditsConsume()) >= 0) {
					if(giftInfo.getFlag() == 1){
						robButton.setBackgroundResource(R.drawable.rob_btn_selector);
					} else if(giftInfo.getFlag() == 0) {
						// The runnable is kept in a field so onDestroy can remove it from the
						// handler; a reload replaces the running one.
						handler.removeCallbacks(runnable);
						runnable = new CountDownRunnable(giftInfo.getCountDownTime());
						handler.post(runnable);
					} else if(giftInfo.getFlag() == -1) {
					}
				}
				
				// A new adapter is set on every load so the horizontal list reflects the replaced
				// luckyUsers list.
				luckyUsers = giftInfo.getLuckUsers();


				ImageAdapter mImageAdapter=new ImageAdapter();
				listView.setAdapter(mImageAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Tapping a winner opens their profile with source code 116 plus the
						// winner's uid and nickname.
						LuckUser user = luckyUsers.get(position);
						Intent mIntent = new Intent(mContext, UserProfileActivity.class);
						mIntent.putExtra("source", 116);
						mIntent.putExtra("uid", user.getUid());
						mIntent.putExtra("nickname",user.getName());
						startActivity(mIntent);
					}
				});
			}
		}

		/**
		 * Makes a visible picture open the full-size image viewer with the original, not the
		 * thumbnail, URL.
		 */
		private void ShowBigPic(ImageView imageView, ArrayList<String> giftPics, int index) {
			if (imageView.getVisibility() == View.VISIBLE){
				final String picUrl = giftPics.get(index);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, OriginalPicViewActivity.class);
						mIntent.putExtra("picUrl", picUrl);
						startActivity(mIntent);
					}
				});
			}
		}
	}
	
	
	/**
	 * Sends one rob attempt for giftId and renders success, miss or network failure into the open
	 * rob popup.
	 */
	class RobAsyncTask extends AsyncTask<Void, Void , HttpResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return PlayLogic.robGift(giftId,"RobDetailActivity", mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if(result != null && result.getStatus()){
				if(result.getData() != null){
					RobResult ret = (RobResult)result.getData();
					// A win shows the first button group (get the gift); a miss shows the second
					// (retry or give up).
					if(ret.isStatus()){
						view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
						((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("亲，你太给力啦！恭喜你抢得“好礼”一份 ！");
						view.findViewById(R.id.btn_group_ll1).setVisibility(View.VISIBLE);
						view.findViewById(R.id.btn_group_ll2).setVisibility(View.GONE);
						if(giftInfo != null){
							// Cost is deducted locally and clamped at zero: 80 credits with cost
							// 50 leaves 30, while 30 with cost 50 leaves 0.
							giftInfo.setCreditsTotal(String.valueOf(giftInfo.getCreditsTotal() - giftInfo.getCreditsConsume() > 0 ? giftInfo.getCreditsTotal() - giftInfo.getCreditsConsume():0));
							myCreditsTV.setText(String.valueOf(giftInfo.getCreditsTotal()));
							XLog.i("devtag","giftInfo "+String.valueOf(giftInfo));
							giftInfo.setRemainCount(giftInfo.getRemainCount() - 1);
							giftRemainTV.setText(String.valueOf(giftInfo.getRemainCount()));
							// Stores the server log id so the get button can pass it to
							// GetGiftActivity.
							giftInfo.getExpressInfo().setLogid(ret.getLogid());
						}
						// Lets other screens update their displayed remaining count for this gift
						// id.
						Intent intent = new Intent();
						intent.setAction("com.lanravio.GIFT_COUNT_CHANGE_ACTION");
						intent.putExtra("giftId", giftId);
						intent.putExtra("remainCount", String.valueOf(giftInfo.getRemainCount()));
						sendBroadcast(intent);
					} else {
						view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
						((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("亲，运气不佳，木有抢到。");
						view.findViewById(R.id.btn_group_ll1).setVisibility(View.GONE);
						view.findViewById(R.id.btn_group_ll2).setVisibility(View.VISIBLE);
						// A miss still consumes the cost locally, with the same clamp at zero.
						giftInfo.setCreditsTotal(String.valueOf(giftInfo.getCreditsTotal() - giftInfo.getCreditsConsume() > 0 ? giftInfo.getCreditsTotal() - giftInfo.getCreditsConsume():0));
						myCreditsTV.setText(String.valueOf(giftInfo.getCreditsTotal()));
					}
					
					// Greys the button out when the gift is gone or credits are below the cost.
					// Equal credits and cost do not grey it.
					if(giftInfo.getRemainCount() <= 0 || (giftInfo.getCreditsTotal() - giftInfo.getCreditsConsume()) < 0) {
						robButton.setBackgroundResource(R.drawable.free_rob_btn_bg_n);//变灰色
					}
					// A first grab is remembered here and acted on only when the popup is
					// dismissed.
					if(ret.getFirstRob() == 1) { //判断是不是第一次抢到礼品
						firstRob = true;
					}

					// Sent after every parsed result, win or miss, so credit displays elsewhere
					// can refresh.
					Intent intent = new Intent();
					intent.setAction("com.lanravio.CREDIT_CHANGE_ACTION");
					sendBroadcast(intent);
				}
			} else {
				// Network or status failure changes no counts and offers the retry group.
				view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.popupwindow_tip_tv)).setText("哎呀，网络不给力，请稍后再试。");
				view.findViewById(R.id.btn_group_ll1).setVisibility(View.GONE);
				view.findViewById(R.id.btn_group_ll2).setVisibility(View.VISIBLE);
			}
		}
	
	}
	
	/**
	 * Inflates the share popup once and reuses it while the field is non-null; click handling for
	 * its buttons lives in onClick.
	 */
	private void initSharePopWindow() {
		if (sharePopupWindow == null) {
			shareView = getLayoutInflater().inflate(R.layout.share_popupwindow, null);
			sharePopupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			shareView.findViewById(R.id.qq_share_btn).setOnClickListener(this);
 			shareView.findViewById(R.id.sina_share_btn).setOnClickListener(this);
 			shareView.findViewById(R.id.wechat_friend_share_btn).setOnClickListener(this);
 			shareView.findViewById(R.id.wechat_line_share_btn).setOnClickListener(this);
 			shareView.findViewById(R.id.dialog_delete_btn).setOnClickListener(this);
		}

		// A focusable popup with a background drawable closes on outside touches and the back key.
		sharePopupWindow.setFocusable(true);
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sharePopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);

		sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
	}

	/**
	 * Builds a one-key share with app texts and a just-taken screenshot, runs it without an edit
	 * screen and reports results to OneKeyShareCallback.
	 */
	private void share(){
		OnekeyShare oks = new OnekeyShare();
		 oks.setNotification(R.drawable.fans, getString(R.string.app_name));
		 oks.setTitle(getString(R.string.share));
		 oks.setTitleUrl("http://www.fansapp.example");
		 oks.setText("小伙伴们，快来粉丝宝抢免费礼物吧！下载地址：" + "http://www.fansapp.example");
		 // 分享图片为当前界面截屏
		 oks.setImagePath(screenShot());
		 oks.setUrl("");
		 oks.setComment("小伙伴们，快来粉丝宝抢免费礼物吧！下载地址" + "http://www.fansapp.example");
		 oks.setSite(getString(R.string.app_name));
		 oks.setSiteUrl("http://www.fansapp.example");
	
		 oks.setVenueName("Southeast in China");
		 oks.setVenueDescription("This is a beautiful place!");
		 // 设置应用名称
		 oks.setAppName("Fans");
		 oks.setLatitude(23.122620f);
		 oks.setLongitude(113.372340f);
		 oks.setSilent(true);
		

		 // 通过OneKeyShareCallback来捕获快捷分享的处理结果
    	 oks.setCallback(new OneKeyShareCallback());
		 oks.show(this);
	}
	
	/**
	 * Share callbacks may arrive off the main thread, so toasts are posted through the application
	 * handler.
	 */
	public class OneKeyShareCallback implements PlatformActionListener{
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			FansApplication.getHandler().post(new Runnable() {
				public void run() {
					Toast.makeText(plat.getContext(), "分享成功！", 1000).show();
				}
			});
            // Only a successful share reports to the server, which can grant credits and reload
            // the gift.
            new RobGiftShareAsyncTask().execute();
			XLog.i("devtag","分享成功 OneKeyShareCallback");
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			FansApplication.getHandler().post(new Runnable() {
				public void run() {
					Toast.makeText(plat.getContext(), "分享失败！", 1000).show();
				}
			});
			XLog.i("devtag","分享失败 OneKeyShareCallback");
		}

		@Override
		public void onCancel(Platform plat, int action) {
		}
	}
	//截屏
	private String screenShot(){
	     // Saves the current screen under the external storage cache folder with a millisecond
	     // timestamp name, so each call writes a new file.
	     String bitmapPath = Environment.getExternalStorageDirectory() + "/fans/image_cache/";
		 String filename ="Screenshot"+System.currentTimeMillis()+".png";
		 String imagePath = "";
		 // The full path is returned only when saving succeeds; otherwise the initial value is
		 // returned.
		 if(ImageUtil.saveCurrentScreenShot(bitmapPath, filename, this)){
			 imagePath = bitmapPath+filename;
		 }
		 return imagePath;
	}
	
	@Override
	protected void onDestroy() {
		// Removing the countdown callback stops further posts that would touch views after
		// destruction.
		unregisterReceiver(receiver);
		mPopupWindow = null;
		handler.removeCallbacks(runnable);
    	super.onDestroy();
    }
	
	/**
	 * Ticks once per second through the activity handler, counting down whole seconds until the
	 * gift opens.
	 */
	class CountDownRunnable implements Runnable{
		private long countDownTime;
		public CountDownRunnable(long countDownTime) {
			this.countDownTime = countDownTime;
		}
		
		@Override
		public void run() {
			if(countDownTime > 0) {
				// Splits seconds into days, hours, minutes and seconds; for example 90061 gives 1
				// day, 1 hour, 1 minute and 1 second.
				int time = (int)countDownTime;
				int day = time/(24*3600) ;
				int hour = (time%(24*3600))/3600;
				int minute =(time%(24*3600))%3600/60;
				int second = (time%(24*3600))%3600%60;
                robButton.setText("距离开始还有"+day+"天"+hour+"小时"+minute+"分"+second+"秒");
				robButton.setBackgroundResource(R.drawable.free_rob_btn_bg_p);
				// Decrements then re-posts itself, so the zero branch runs on the tick after the
				// last displayed second.
				countDownTime -= 1 ;
				handler.postDelayed(this, 1000);
			} else if(countDownTime == 0) {
				robButton.setEnabled(true);
				robButton.setText("立即抢");
				giftInfo.setFlag(1);
			}
		}
	}


	/**
	 * Loads the thumbnail by prefixing the file name: ".../pics/b.jpg" becomes
	 * ".../pics/tumb_b.jpg", cached under the name "tumb_b.jpg".
	 */
	private void setImage(String imgUrl,ImageView imageView,int imageType){
		String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		imgName = "tumb_"+imgName;
		String tumbPicUrl = imgUrl.substring(0, imgUrl.lastIndexOf("/")+1)+imgName;
		mAsyncImageLoader.loadImageImmediately(tumbPicUrl, imgName, imageType, imageView);
	}

	/**
	 * Loads the URL unchanged, cached under its last path segment.
	 */
	private void setImage2(String imgUrl,ImageView imageView,int imageType){
		String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		mAsyncImageLoader.loadImageImmediately(imgUrl, imgName, imageType, imageView);
	}


	/**
	 * Supplies one avatar cell per entry in luckyUsers for the horizontal list.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ImageAdapter(){
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return luckyUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return luckyUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles cells through a ViewHolder so findViewById runs only when a cell is first
			// inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.luckuser_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LuckUser luckUser = luckyUsers.get(position);
			// Clearing the bitmap first keeps a recycled cell from showing the previous user's
			// avatar while the new one loads.
			holder.avatar.setImageBitmap(null);
			setImage2(luckUser.getAvatar(), holder.avatar, 2);
			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
		}
	}
	   
	   
	DataChangeReceiver receiver = new DataChangeReceiver();
	/**
	 * Closes the screen once gift commit info succeeds elsewhere, and reloads the gift when
	 * credits change through sharing.
	 */
	class DataChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent != null) {
				 if ("com.lanravio.GET_GIFT_COMMINT_INFO_SUCESS_ACTION".equals(intent.getAction())) {
					 finish();
				} else if ("com.lanravio.CREDIT_CHANGE_BY_SHARE_ACTION".equals(intent.getAction())) {
					new GiftInfoAsyncTask().execute();
				}
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so the countdown runs on the main thread and
	 * may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the current countdown so a reload or onDestroy can remove it from the handler.
	 */
	CountDownRunnable runnable = null;
	
	private void initPopWindow() {
		// Inflates the popup and wires its four buttons only when no popup exists; otherwise the
		// existing one is shown again.
		if (mPopupWindow == null) {
				view = getLayoutInflater().inflate(R.layout.rob_popupwindow, null);
				mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				view.findViewById(R.id.concel_btn);
				view.findViewById(R.id.concel_btn).setOnClickListener(this);
				view.findViewById(R.id.give_up_btn).setOnClickListener(this);
				view.findViewById(R.id.try_again_btn).setOnClickListener(this);
				view.findViewById(R.id.get_btn).setOnClickListener(this);
				
		}
		mPopupWindow.setFocusable(true);     
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());   
		mPopupWindow.showAtLocation((View) findViewById(R.id.root),Gravity.CENTER, 0, 0);
		// The dismiss listener is replaced on every show. However the popup closes, the next rob
		// builds a fresh one, and a flagged first rob is posted to Weibo once.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	// Also nulls the field for outside-touch and back-key dismissals.
            	mPopupWindow = null;
            	if(firstRob) {
            		firstRob = false;
            		shareToWeibo();
            	}
            }
        });
	}

	/**
	 * Picks the post text from the logged-in user's type, "sina" or "qq", formatted with the gift
	 * title; any other type posts empty text.
	 */
	private void shareToWeibo() {
		String share_content ="";
		if("sina".equals(Configuration.getConfiguration().getUser().getUsertype())){
			share_content = String.format(getString(R.string.first_rob_gift_sync_sina_weibo_str),giftInfo.getTitle());
		} else if ("qq".equals(Configuration.getConfiguration().getUser().getUsertype())) {
			share_content = String.format(getString(R.string.frist_rob_gift_sync_tx_weibo_str),giftInfo.getTitle());
		}
		XLog.i("devtag","share gift title:"+giftInfo.getTitle());
		// Posts the text with the gift cover picture through SyncWeiboUtil.
		new SyncWeiboUtil(mContext,share_content,giftInfo.getGiftCoverPic()).execute();
	}
}
