/*
 * Shows a ranked grid of stars for one chosen day and lets the user open a star's profile or pick
 * another day. Each load is a GetDataTask that reads the shared date field, calls
 * LigtenLogic.getTopStars in the background, then hands the list to StarTopAdapter and rewrites
 * the date label. The date field is set to today in onCreate and replaced when a day is picked in
 * the popup list, so the next task fetches that day. A profile opened from the grid can close this
 * screen as well by returning result code 1.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.LigtenLogic;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.DateUtils;
import com.lanravio.view.pulltorefresh.PullToRefreshBase;
import com.lanravio.view.pulltorefresh.PullToRefreshGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 功能描述:明星榜Activity
 *
 */
public class StarTopActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Context used by the inner adapters, tasks and listeners, where this would refer to the inner
	 * object instead.
	 */
	private Context mContext = this;
	
	private StarTopAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Day requested from the server, in "yyyy-MM-dd" form; GetDataTask.doInBackground reads it on
	 * a worker thread, while the UI thread writes it.
	 */
	private String date = "";
	
	private Button back;
	private Button refersh;
	private TextView topDate;
	private PopupWindow popupWindow;
    /**
     * Strings shown in the popup date list; filled once, when the popup is first built, and read
     * by position in its item click listener.
     */
    private ArrayList<String> dates = new ArrayList<String>();
    /**
     * Shared and reassigned: setView leaves it on the Chinese display pattern, onCreate then
     * switches it to "yyyy-MM-dd", and GetDataTask may switch it back.
     */
    private SimpleDateFormat format;
    

	private GridView mGridView;
    private PullToRefreshGridView mPullRefreshGridView;
	
	/** 
     * Called when the activity is first created. 
     */  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.star_top_ptr_grid);
    	setView();
    	setListener();

    	// This must come after setView, which has just set format to the display pattern; in the
    	// other order the display form would be sent as the query date.
    	format = new SimpleDateFormat("yyyy-MM-dd");
		date = format.format(new Date());
		
        // The first load shows the blocking dialog; pull-to-refresh loads pass false and end with
        // onRefreshComplete instead.
        new GetDataTask(true).execute();
    }
    
    private void setView() {
    	back = (Button) findViewById(R.id.top_btn_left);
    	refersh = (Button) findViewById(R.id.top_btn_refresh);
    	topDate = (TextView) findViewById(R.id.fans_top_date_tv);
    	
    	//显示当前日期
    	format = new SimpleDateFormat("yyyy年MM月dd日");  
		String dateStr = format.format(new Date());
    	topDate.setText(dateStr);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        
        mAdapter = new StarTopAdapter();
        mGridView.setAdapter(mAdapter);
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: result code 1 from the profile screen
		// opened in StarTopAdapter closes this ranking too, and any other code leaves it open.
		switch (resultCode) {
            case 1:
                finish();
                break;
        }
	}
	
	/**
	 * 添加监听器
	 */
    private void setListener() {
    	back.setOnClickListener(this);
    	refersh.setOnClickListener(this);
		topDate.setOnClickListener(this);
    	
    	mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                new GetDataTask(false).execute();
            }
        });
    }
    
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_refresh:
			new GetDataTask(true).execute();
			break;
		case R.id.fans_top_date_tv:
			// The popup is anchored under the date_ll view, not under the clicked label itself.
			this.showDatePopupWindow(this.findViewById(R.id.date_ll));
			break;
		default:
			break;
		}
	}
	
	private void showDatePopupWindow(View parent) {   
		// The list view, its ten dates and the click listener are built only on the first call;
		// later calls reuse the same popup, so dates does not grow.
		if (popupWindow == null) {   
			LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			View view = layoutInflater.inflate(R.layout.date_list, null);

			ListView dateListView = (ListView) view.findViewById(R.id.lvDate);

			// i = 0 gives today and i = 9 the day nine days back, ten entries in all; they must be
			// in the "yyyy年MM月dd日" form that the click handler parses.
			for (int i = 0; i < 10; i++) {  
				dates.add(DateUtils.getNDayBeforeCurrentDate(i));   
            }  
            
			//添加菜单适配器
            DataAdapter groupAdapter = new DataAdapter(dates);
            dateListView.setAdapter(groupAdapter);

            popupWindow = new PopupWindow(view, 300, 350);

			//添加菜单列表监听器
            dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                	String dateTmp = dates.get(position);
                	// Converts the picked entry back to the query form and stores it in date
                	// before the task starts, so the background call sees the new day; the label
                	// changes only after a successful load.
                	date = DateUtils.switchStringToString(dateTmp, "yyyy年MM月dd日", "yyyy-MM-dd");
                	Toast.makeText(getApplicationContext(), date, 1000).show();

                	new GetDataTask(true).execute();
                	
                	if(popupWindow != null) {
                		popupWindow.dismiss();
                	}
                }
            });  
		}  

		//自动获取焦点  
		popupWindow.setFocusable(true);  
		//点击空白处时，隐藏掉PopupWindow
		popupWindow.setOutsideTouchable(true);
		//设置PopupWindow的背景  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		//设置PopupWindow显示的位置  
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Centres the popup horizontally: on a 1080-pixel-wide display with the fixed 300-pixel
		// width, xPos = 540 - 150 = 390, used as the x offset from the anchor's left edge.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

		popupWindow.showAsDropDown(parent,  xPos, 0);
    }

	/**
	 * 
	 * 功能描述:异步加载数据
	 */
    class GetDataTask extends AsyncTask<Void, Void, HttpResult> {
		
    	/**
    	 * True when this load should show, and later dismiss, the modal progress dialog.
    	 */
    	private boolean displayLoading = false;
    	
    	public GetDataTask(boolean pDisplayLoading) {
    		this.displayLoading = pDisplayLoading;
    	}
    	
		@Override
		protected void onPreExecute() {
			
			if(displayLoading) {
				// Kept in the activity field so onPostExecute can dismiss it; it is not
				// cancelable, so it blocks input until the load ends.
				mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.operation_loading_str), true, false);
			}
			
			super.onPreExecute();
		}

		@Override
        protected HttpResult doInBackground(Void... params) {
        	// Passes the activity's simple class name along with whatever the date field holds
        	// when the worker thread runs.
        	return LigtenLogic.getTopStars(StarTopActivity.this.getClass().getSimpleName(), date, mContext);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            
            //加载完一次数据后，恢复界面
            mPullRefreshGridView.onRefreshComplete();
            
            if(displayLoading) {
            	mProgressDialog.dismiss();
            }

    		// A null or failed result leaves the grid and the label unchanged.
    		if(result == null || !result.getStatus()) {
    		} else {

    			if(result.getStatus()) {
    				//显示信息
    				//明星排行榜
        			@SuppressWarnings("unchecked")
        			List<Star> stars = (List<Star>) result.getData();
					// The adapter keeps this very list rather than a copy; notifyDataSetChanged
					// below redraws the grid.
					mAdapter.setList(stars);
					// Shows the requested day in display form; if date is empty, today is shown
					// instead.
					if(!"".equals(date)) {
						topDate.setText(DateUtils.switchStringToString(date, "yyyy-MM-dd", "yyyy年MM月dd日"));
					} else {
			    	    format = new SimpleDateFormat("yyyy年MM月dd日");
			    		String dateStr = format.format(new Date());
			    		topDate.setText(dateStr);
					}
    			}
    			
    			//刷新GradView
    	        mAdapter.notifyDataSetChanged();
    		}
        }
    }
    
    /**
     * Cached child views of one star_top_item row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView topNum;
        ImageView avatar;
        TextView nickname;
    }
    
	class StarTopAdapter extends BaseAdapter {
		
        public StarTopAdapter() {
        }
        
        /**
         * Starts empty so getCount is 0 until the first successful load.
         */
        private List<Star> stars = new ArrayList<Star>();
        
        private LayoutInflater mInflater = LayoutInflater.from(mContext);
        
        private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
        
        public void setList(List<Star> pStars) {
        	this.stars = pStars;
        }
        
        @Override
        public int getCount() {
            return stars.size();
        }
        
        @Override
        public Object getItem(int i) {
            return stars.get(i);
        }
        
        @Override
		public long getItemId(int i) {
        	// The position itself serves as the row id.
        	return i;
		}
        
        @Override
		public View getView(int position, View view, ViewGroup viewGroup) {
        	
        	ViewHolder holder;
    		if (view == null) {
    			view = mInflater.inflate(R.layout.star_top_item, null);
    			
    			holder = new ViewHolder();
    			
    			holder.topNum = (TextView) view.findViewById(R.id.top_num_tv);
    			holder.avatar = (ImageView) view.findViewById(R.id.avatar_iv);
    			holder.nickname = (TextView) view.findViewById(R.id.name_tv);

    			view.setTag(holder);
    		} else {
    			holder = (ViewHolder) view.getTag();
    		}
        	
        	final Star star = stars.get(position);
        	
    		// Ranks are one-based: position 0 shows "1".
    		holder.topNum.setText(String.valueOf(position + 1));
        	
        	// Clears the avatar a recycled row still shows from its previous star until the new
        	// image arrives.
        	holder.avatar.setImageBitmap(null);
			//显示用户头像
			setImage(star.getAvatar(), holder.avatar);
			
			holder.nickname.setText(star.getNickname());
			
			//用于页面跳转
			final String starId = star.getUid();

			//设置粉丝列表项监听
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FansGroupProfileActivity.class);
					intent.putExtra("source", 103);
					intent.putExtra("starId", starId);
					
					// Request code 103 matches the source extra; onActivityResult only looks at
					// the result code.
					startActivityForResult(intent, 103);
				}
			});
        	return view;
		}
        
        private void setImage(String url, ImageView imageView) {
            // Uses the part after the last '/' as the cache name: "a/b/c.png" gives "c.png", and a
            // url with no '/' is used whole because lastIndexOf returns -1.
            String imageName = url.substring(url.lastIndexOf('/') + 1);
            mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
        }
    }
    
    /**
     * Feeds the popup list with the given strings; getItem and getItemId return null and 0, so the
     * click listener reads dates by position itself.
     */
    class DataAdapter extends BaseAdapter{
    	  
        private ArrayList<String> dates = new ArrayList<String>();  
        public DataAdapter(ArrayList<String> dates){  
            // Keeps the caller's list, here the activity's dates field, not a copy.
            this.dates = dates; 
        }
        
		@Override  
        public int getCount() {  
            return dates.size();  
        }  
        @Override  
        public Object getItem(int position) {  
            return null;  
        }  
        @Override  
        public long getItemId(int position) {  
            return 0;  
        }  
        @Override  
        public View getView(final int position, View view, ViewGroup parent) {  
            // Inside DataAdapter, ViewHolder means the inner class below, which hides the outer
            // star ViewHolder.
            ViewHolder holder = null;
            if(view == null)  {  
                view = LayoutInflater.from(mContext).inflate(R.layout.date_item, null);  
                holder = new ViewHolder();  
                view.setTag(holder);  

                holder.dateItem = (TextView) view.findViewById(R.id.dateItem);
            } else {  
                holder = (ViewHolder) view.getTag();  
            }  

            holder.dateItem.setText(dates.get(position));  

            return view;  
        }  
          
        class ViewHolder {  
        	TextView dateItem; 
        }  
    }
}
