/*
 * Lists the user's stars with each star's lighten (glow stick) state, then adds one extra row that
 * opens StarTopActivity. getCount is the list size plus one, and getItemViewType marks the last
 * position as that entry row; data rows reuse a ViewHolder that carries a badge on the steal icon.
 * Tapping the glow stick runs LightenAsyncTask, which calls LigtenLogic.lighten in the background,
 * then patches the tapped row's views and increments the Star's counters. When the server asks for
 * a share, it runs SyncWeiboUtil with a message chosen by the user's account type. Tapping an
 * avatar starts FansGroupProfileActivity for a result with request code 101.
 */
package com.lanravio.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.activity.FansGroupProfileActivity;
import com.lanravio.activity.StarTopActivity;
import com.lanravio.business.LigtenLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.view.BadgeView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星列表适配器
 */
public class StarsAdapter extends BaseAdapter {
	
	/** 普通类型 **/
	public static final int DATA_TYPE = 0;
	/** 排行榜入口类型 **/
	public static final int OHTER_TYPE = 1;
	/** 视图2个种类 **/
	public static final int MAX_TYPE = 2;
	
	/**
	 * Starts empty, so before setList the list shows only the entry row.
	 */
	private List<Star> stars = new ArrayList<Star>();
	private Activity activity;
	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	
	public void setList(List<Star> list) {
		// Does not notify the list, so the new contents appear on the next refresh.
		this.stars = list;
	}
	
	public List<Star> getList() {
		return stars;
	}
	
	/**
	 * Constructs a new StarsAdapter
	 */
	public StarsAdapter(Context context, Activity activity) {
		this.activity = activity;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoader = new AsyncImageLoader();
	}
	
	@Override
	public int getCount() {
		// The extra row is the entry row: 3 stars give 4 rows, and position 3 is the entry.
		return stars.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Only valid below stars.size(); the entry row has no Star.
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// Two types make the ListView recycle each row only into a row of the same layout.
		return MAX_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// The position equal to stars.size() is the entry row; with no stars that is position 0.
		if (getCount()==1 || position==stars.size()) {
			return OHTER_TYPE;
		}
		return DATA_TYPE;
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A final copy lets the click listeners below capture the position.
		final int index = pos;
		final int type = getItemViewType(pos);
		ViewHolder holder = null;
		if (convertView == null) {
			switch (type) {
			case OHTER_TYPE:
				convertView = mInflater.inflate(R.layout.top_layout, null);
				convertView.findViewById(R.id.top_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, StarTopActivity.class);
						mContext.startActivity(mIntent);
					}
				});
				// The entry row has no holder and returns at once; when it is recycled, the else
				// branch matches no case and it is returned unchanged with its listener.
				return convertView;
			case DATA_TYPE:
				convertView = mInflater.inflate(R.layout.my_star_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.fanNum = (TextView) convertView.findViewById(R.id.fans_num_tv);
				holder.lightenNum = (TextView) convertView.findViewById(R.id.lighten_num_tv);
				holder.rank = (TextView) convertView.findViewById(R.id.lighten_after_tv);
				holder.lighten = (ImageView) convertView.findViewById(R.id.glow_stick_iv);
				holder.before = (TextView) convertView.findViewById(R.id.lighten_tips_before_tv);
				holder.after = (TextView) convertView.findViewById(R.id.lighten_tips_after_tv);
				holder.stealLighten = (ImageView) convertView.findViewById(R.id.steal_glow_stick_iv);
				// One badge is made per inflated row and attached to the steal icon; later binds
				// only toggle its visibility and text.
				BadgeView2 badge = new BadgeView2(mContext, holder.stealLighten);
				badge.setBadgePosition(BadgeView2.POSITION_TOP_RIGHT);
				badge.setTextSize(10);
				badge.setTextColor(Color.parseColor("#cd1f18"));
				badge.setBackgroundColor(Color.TRANSPARENT);
				badge.show();
				holder.badge = badge;
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case DATA_TYPE:
				holder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case DATA_TYPE:
			Star star = stars.get(index);
			// Clears the previous star's avatar before the load, so a recycled row does not show
			// it.
			holder.avatar.setImageBitmap(null);
			setImage(star.getAvatar(), holder.avatar);
			holder.name.setText(star.getNickname());
			holder.fanNum.setText(star.getFanNum() + "");
			holder.lightenNum.setText(star.getLightTotal() + "");
			holder.rank.setText(star.getRank() + "");
			// LightLost 0 with LightMe 0 means not yet lit; LightLost 0 with LightMe 1 or more
			// means already lit; LightLost 1 means stolen, shown in black. Any other value leaves
			// these views as they were last bound.
			if (star.getLightLost() == 0) {
				if (star.getLightMe() == 0) {
					holder.lighten.setImageResource(R.drawable.glow_stick_no);
					holder.before.setTextColor(mContext.getResources().getColor(R.color.light_tip_unlight));
					holder.after.setTextColor(mContext.getResources().getColor(R.color.light_tip_unlight));
					holder.before.setText(R.string.click_lighten_tips_str_before_1);
					holder.after.setText(R.string.click_lighten_tips_str_after_1);
				} else if (star.getLightMe() >= 1) {
					holder.lighten.setImageResource(R.drawable.glow_stick_yes);
					holder.before.setTextColor(mContext.getResources().getColor(R.color.light_tip_unlight));
					holder.after.setTextColor(mContext.getResources().getColor(R.color.light_tip_unlight));
					holder.before.setText(R.string.click_lighten_tips_str_before_2);
					holder.after.setText(R.string.click_lighten_tips_str_after_2);
				}
			} else if (star.getLightLost() == 1) {
				holder.lighten.setImageResource(R.drawable.glow_stick_no);
				holder.before.setTextColor(Color.BLACK);
				holder.after.setTextColor(Color.BLACK);
				holder.before.setText(R.string.click_lighten_tips_str_before_3);
				holder.after.setText(R.string.click_lighten_tips_str_after_3);
			}
			// Reset first because the row may be recycled. The icon shows for any LightWan above
			// 0, and the number only above 1: 1 shows a bare icon, 3 shows "3".
			holder.stealLighten.setVisibility(View.GONE);
			holder.badge.setVisibility(View.GONE);
			if (star.getLightWan() > 0) {
				holder.stealLighten.setVisibility(View.VISIBLE);
				holder.badge.setVisibility(star.getLightWan()>1?View.VISIBLE:View.GONE);
				holder.badge.setText(String.valueOf(star.getLightWan()));
			}
			// Rereads the star when tapped, so counters the task has raised since binding are
			// seen.
			holder.lighten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Star star = stars.get(index);
					if (star.getLightLost() == 0) {
						if (star.getLightMe() == 0) {
							// Passes the tapped view and the total at tap time; the task shows
							// that total plus one on success.
							new LightenAsyncTask((ImageView) v,
										   star.getUid(),
										   star.getLightTotal(),
										   index).execute();
						} else if (star.getLightMe() >= 1) {
							// Already lit today, so only a toast is shown and no request is sent.
							Toast.makeText(StarsAdapter.this.mContext, "今天已点亮，无法再点亮！明天再来吧！", 1000).show();
							return;
						}
					} else if(star.getLightLost() == 1) {
						// The glow stick was stolen, so lighting is refused for today.
						Toast.makeText(StarsAdapter.this.mContext, "荧光棒被偷，今天无法再点亮！明天再来吧！", 1000).show();
						return;
					}
				}
			});
			
			// The extras carry the row's position along with the star's id and nickname to the
			// profile screen.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, FansGroupProfileActivity.class);
					mIntent.putExtra("source", 101);
					mIntent.putExtra("starId", stars.get(index).getUid());
					mIntent.putExtra("nickname", stars.get(index).getNickname());
					mIntent.putExtra("position", index);
					activity.startActivityForResult(mIntent, 101);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imageUrl 图片URL
	 * @param imageView 图片控件
	 */
	private void setImage(String imageUrl, ImageView imageView) {
		// Uses the text after the last slash as the image name for the loader's cache.
		String imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
		mAsyncImageLoader.loadImageImmediately(imageUrl, imageName, imageView);
	}
	
	/** 点亮AsyncTask **/
	class LightenAsyncTask extends AsyncTask<Object, Void, HttpResult> {
		private ImageView imageView;
		private String starId;
		private int num;
		private int index;
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog mProgressDialog;
		
		public LightenAsyncTask(ImageView imageView, String starId, int num, int index) {
			this.imageView = imageView;
			this.starId = starId;
			this.num = num;
			this.index = index;
		}
		
		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the modal dialog stays up until the request
			// returns.
			mProgressDialog = ProgressDialog.show(mContext,"",mContext.getResources().getString(R.string.operation_loading_str), true,false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Object... params) {
			// Runs off the UI thread; the second argument is a fixed source label passed to the
			// logic layer.
			return LigtenLogic.lighten(starId, "MyStarListActivity", mContext);
		}
		
		@Override
		protected void onPostExecute(HttpResult result){
			super.onPostExecute(result);
			// Dismissed before the result is checked, so it also closes on failure.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			// A null result or a false status leaves the row as it was, without any message.
			if (result != null && result.getStatus()) {
				SuccessAndShare successAndShare = (SuccessAndShare) result.getData();
				if (successAndShare.isSuccess()) {
					imageView.setImageResource(R.drawable.glow_stick_yes);
					// Walks up from the glow-stick view: its parent LinearLayout holds the tip
					// texts, and that layout's parent holds the count, so these casts depend on
					// how my_star_item nests its views.
					LinearLayout linearLayout = (LinearLayout) imageView.getParent();
					TextView before = (TextView) linearLayout.findViewById(R.id.lighten_tips_before_tv);
					before.setText(R.string.click_lighten_tips_str_before_2);
					before.setTextColor(mContext.getResources().getColor(R.color.light_tip_unlight));
					TextView after = (TextView) linearLayout.findViewById(R.id.lighten_tips_after_tv);
					after.setText(R.string.click_lighten_tips_str_after_2);
					after.setTextColor(mContext.getResources().getColor(R.color.light_tip_unlight));
					LinearLayout linearLayout2 = (LinearLayout) linearLayout.getParent();
					TextView lightenNum = (TextView) linearLayout2.findViewById(R.id.lighten_num_tv);
					// Built from the total captured at tap time: 41 is shown as "42".
					lightenNum.setText((num+1) + "");
					// Updating the model keeps later binds and taps in step with the patched
					// views; with LightMe now at least 1, the next tap shows the already-lit
					// toast.
					Star star = stars.get(index);
					star.setLightMe(star.getLightMe()+1);
					star.setLightTotal(star.getLightTotal()+1);
					Toast.makeText(mContext, R.string.ligten_success_tips_str , 1000).show();
					if (successAndShare.isShare()) {
						/** 同步微博 */
						String share_content = "";
						// The template follows the account type, "sina" or "qq"; for any other
						// type SyncWeiboUtil still runs, with empty content.
						if ("sina".equals(Configuration.getConfiguration().getUser().getUsertype())) {
							share_content = String.format(mContext.getString(R.string.first_lighting_sync_sina_weibo_str), star.getNickname());
						} else if ("qq".equals(Configuration.getConfiguration().getUser().getUsertype())) {
							share_content = String.format(mContext.getString(R.string.first_lighting_sync_tx_weibo_str), star.getNickname());
						}
						SyncWeiboUtil syncWeiboUtil = new SyncWeiboUtil(mContext, share_content, "");
						syncWeiboUtil.execute();
					}
				}
				
			}
		}
	}
	
	/**
	 * Holds the views of one data row, stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView fanNum;
		TextView lightenNum;
		TextView rank;
		ImageView lighten;
		TextView before;
		TextView after;
		ImageView stealLighten;
		BadgeView2 badge;
	}

}
