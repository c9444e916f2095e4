/*
 * Shows a list of stars sorted by nickname, with a letter header before each new first letter and
 * a prefix search box; tapping a star opens a screen chosen by the int extra "source". onCreate
 * reads the cached list from Configuration, and only if it is empty does StarListAsyncTask fetch,
 * sort and cache it, then refresh the adapter. The adapter and its filter share the `stars` field:
 * filtering replaces it with the matched subset, while filterDatas keeps the full list used for
 * every search. A receiver registered in onCreate and unregistered in onDestroy closes the screen
 * when the registration-success broadcast arrives.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.LigtenLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.StarMeta;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.ForwardsUtil;
import com.lanravio.utils.NicknameComparator;
import com.lanravio.utils.PinyinUtils;
import com.lanravio.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 明星列表
 *
 */
public class StarListActivity extends BaseActivity{
	private Context  mContext =this;
	private LinearLayout topTitleLayout;//顶部返回和下一步布局
	private TextView topTitleTextView;
	private Button back;//返回
	private Button next;//下一步
	private ListView mListView;
	private StarAdapter mStarAdapter;
	private AutoCompleteTextView starSearch;
	private TextView mDialogText;//自定义侧边栏显示的key
	/**
	 * Drives the title, search hint, back-button behaviour and tap target; the code checks 100,
	 * 101, 111, 117, 119 and 151, with 101 as the default.
	 */
	private int source; // 哪里跳过来的
	/**
	 * Maps a list position to the header letter drawn there; filled by setSection only for
	 * positions whose header has been rendered, and read by getSectionForPosition.
	 */
	private HashMap<Integer, String> charMap = new HashMap<Integer, String>();
	/**
	 * The list the adapter shows; after a search it holds only the matches, not the full list.
	 */
	private ArrayList<StarMeta> stars = null;	
	/**
	 * Passed to setResult on back; nothing here assigns it, so it is 0.
	 */
	private int mResultCode;//返回处理
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_list);
		stars  = Configuration.getConfiguration().getStars();
		// Must run before setView, because setView branches on source.
		getIntentData();
		setView();
		setListener();
		mStarAdapter = new StarAdapter();
		mListView.setAdapter(mStarAdapter);
	    // The cached list is shown directly; the network fetch runs only when the cache is empty.
	    if(stars.size()==0){
	    	new StarListAsyncTask().execute();
	    }
	    register();
	}
	
	private void setView(){
		topTitleLayout = (LinearLayout)findViewById(R.id.top_title_layout);
		topTitleTextView =(TextView)findViewById(R.id.top_title);
		back=(Button)findViewById(R.id.top_btn_left);
		next=(Button)findViewById(R.id.top_btn_right);
		mListView = (ListView) this.findViewById(R.id.star_list);
		starSearch = (AutoCompleteTextView)findViewById(R.id.star_search_av);
		SideBar sidebar = (SideBar) findViewById(R.id.sideBar);
		sidebar.setListView(mListView);
	// Each source value sets its own title and hint; any other value keeps the layout defaults.
	if(source == 100){
			topTitleTextView.setVisibility(View.VISIBLE);
			topTitleLayout.setVisibility(View.GONE);
			back.setBackgroundResource(R.drawable.public_title_btubg);
			back.setText(R.string.reg_skip_step_str);
			starSearch.setHint(R.string.search_star_str);
		}else if(source == 111){
			topTitleTextView.setText("寻找猎物");
			topTitleTextView.setVisibility(View.VISIBLE);
			topTitleLayout.setVisibility(View.GONE);
			starSearch.setHint(R.string.search_steal_star_str);
		}else if(source == 117){
			starSearch.setHint(R.string.say_search_say_bar_hint_str);
		}else  if(source == 119){
			starSearch.setHint("搜索尖叫明星");
			topTitleTextView.setText("选择尖叫对象");
			((TextView)findViewById(R.id.top_title_left)).setText("选择尖叫对象");
			findViewById(R.id.top_title_point).setVisibility(View.GONE);
			findViewById(R.id.top_title_right).setVisibility(View.GONE);
		}
	}
	
	public void getIntentData(){
		Intent mIntent=getIntent();
		// With no extra, source is 101, which makes the next button open StarApplyActivity for a
		// result.
		source = mIntent.getIntExtra("source", 101);
	}
	
	public void setListener(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Source 100 ends registration without following a star, 119 navigates up to
				// SelectTargetActivity, and every other source returns mResultCode and closes.
				if(source == 100){
					Intent mIntent =new Intent(mContext,RegFinishActivity.class);
					mIntent.putExtra("source", source);
					mIntent.putExtra("content", getString(R.string.reg_finish_and_not_follow_tips_info_str));
					startActivity(mIntent);
					finish();
				}else if(source == 119){
					Intent upIntent = new Intent(StarListActivity.this,SelectTargetActivity.class);
					NavUtils.navigateUpTo(StarListActivity.this, upIntent);
				}else{
					setResult(mResultCode);
					finish();		
				}
				
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(source==101){
					 ForwardsUtil.forwardsNextForResult(StarApplyActivity.class,mContext,1);
				}else{
					 ForwardsUtil.forwardsNextAndFinish(MainActivity.class,mContext);
				}
			}
		});
		
		starSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on each keystroke; the filter always searches the full snapshot, so
				// deleting characters widens the results again.
				mStarAdapter.getFilter().filter(starSearch.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//结果码为1时退出本页
		if(resultCode==1){
			finish();
		}
	}
	
	/**
	 * 获取明星列表AsyncTask封装
	 *
	 */
	class  StarListAsyncTask extends  AsyncTask<Void, Void, HttpResult>{
		
		@Override
		protected void onPreExecute() {
			mProgressDialog =ProgressDialog.show(StarListActivity.this, "", getString(R.string.operation_loading_str), true,false);
			super.onPreExecute();
		}

		@Override
		protected HttpResult doInBackground(Void... arg0) {
			// Sorting by NicknameComparator before caching keeps equal first letters together,
			// which the header logic in getView relies on; the adapter is not touched here because
			// this runs off the UI thread.
			HttpResult 	 mResult = LigtenLogic.getStars(0, StarListActivity.this.getClass().getSimpleName(),mContext);
			if (null == mResult) {
				mResult = null;
			}else if (mResult.getStatus()) {
				ArrayList<StarMeta> stars =(ArrayList<StarMeta>)mResult.getData();
				Collections.sort(stars,new NicknameComparator());
				Configuration.getConfiguration().setStars(stars);
			}
			return mResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Only a successful result reloads stars from the cache; on failure the dialog closes
			// and the list stays empty.
			if (null != result && result.getStatus()) {
				if (result.getStatus()) {
					stars  = Configuration.getConfiguration().getStars();
				}					
	    		mStarAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 按了Back键
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back behaves like the generic branch of the back button; other keys return false without
		// calling the superclass.
		boolean handled= false;
		//拦截返回键
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(mResultCode);
			finish();
			handled = true;
		}else{
			handled = false;
		}
		return handled;
	}
	
	class  StarAdapter extends BaseAdapter implements SectionIndexer , Filterable{
		private LayoutInflater mInflater;
		public StarAdapter(){
			mInflater = LayoutInflater.from(mContext);
		}
		 
		@Override
		public int getCount() {
			// Counts the current `stars`, so after a search it is the number of matches.
			return stars.size();
		}

		@Override
		public Object getItem(int position) {
			return stars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		    // Reuses the recycled row and its holder; a new row is inflated only when none is
		    // passed in.
		    if (convertView == null) {
		    	convertView = mInflater.inflate(R.layout.star_list_item, null);
		        holder = new ViewHolder();
		        holder.name = (TextView) convertView.findViewById(R.id.star_nickname);
		        holder.mLinearLayout = (LinearLayout)convertView.findViewById(R.id.section); 
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		    final StarMeta star = stars.get(position);
		    
		    try {
		    	// A '\0' first char means it was not precomputed, so it is derived from the
		    	// nickname's pinyin and uppercased.
		    	char firstChar = star.getFirstChar();
		    	
		    	if (firstChar == '\0') {
		    		firstChar = PinyinUtils.getFirstHanyuPinyin(star.getNickname()).toUpperCase().charAt(0);
		    	}
		    	// A header shows at position 0 and wherever the first letter differs from the
		    	// previous item's; for "Anna, Alex, Bo" headers A and B appear at positions 0 and
		    	// 2.
		    	if (position == 0) {
		    		holder.mLinearLayout.setVisibility(View.VISIBLE);
		    		 setSection(holder.mLinearLayout,firstChar,position);
				}else {
					StarMeta preStar = stars.get(position-1);
					char preFirstChar = preStar.getFirstChar();
					if (preFirstChar == '\0') {
						preFirstChar = PinyinUtils.getFirstHanyuPinyin(preStar.getNickname()).toUpperCase().charAt(0);
			    	}
					if (firstChar != preFirstChar) {
						  holder.mLinearLayout.setVisibility(View.VISIBLE);
						  setSection(holder.mLinearLayout,firstChar,position);
					}else {
						holder.mLinearLayout.setVisibility(View.GONE);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		   
		   holder.name.setText(star.getNickname());
		   // A fresh listener is set on each bind so it captures this position's star.
		   holder.name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sources 111 and 117 open their screen and close this one; 100, 151 and the
					// default open for a result with request code 102; 119 opens ScreamActivity
					// and stays open.
					if(source ==  111){
						Intent mIntent = new Intent(mContext,StealActivity.class);
					    mIntent.putExtra("source", source);
					    mIntent.putExtra("starId",star.getUid());
					    mIntent.putExtra("nickname",star.getNickname());

						startActivity(mIntent);//不需要等待返回值
						finish();
					}else if (source ==  117) {
						Intent mIntent = new Intent(mContext, SayListActivity.class);
						mIntent.putExtra("source", source);
						mIntent.putExtra("starid", star.getUid());
						mIntent.putExtra("starname", star.getNickname());
						startActivity(mIntent);//不需要等待返回值
						finish();
					}else if (source == 100) {
						Intent mIntent=new Intent(mContext,RegJoinFansGroupActivity.class);
						mIntent.putExtra("source", source);
					    mIntent.putExtra("starId",star.getUid());
					    mIntent.putExtra("nickname",star.getNickname());
						startActivityForResult(mIntent, 102);					
					}else if(source == 151){
						Intent mIntent=new Intent(mContext,FansGroupProfileActivity.class);
						mIntent.putExtra("source", 151);
					    mIntent.putExtra("starId",star.getUid());
					    mIntent.putExtra("nickname",star.getNickname());
						startActivityForResult(mIntent, 102);
					}else if(source == 119){
						
						Intent intent = new Intent(StarListActivity.this,ScreamActivity.class);
						intent.putExtra("starID", star.getUid());
						intent.putExtra("starName", star.getNickname());
						startActivity(intent);
						
					}
					else {
						Intent mIntent=new Intent(mContext,FansGroupProfileActivity.class);
						mIntent.putExtra("source", 102);
					    mIntent.putExtra("starId",star.getUid());
					    mIntent.putExtra("nickname",star.getNickname());
						startActivityForResult(mIntent, 102);
					}
					
				}
			});
		    return convertView;
		}

		private void setSection(LinearLayout header, char label, int position) {
			// Clearing first stops a recycled header from gaining a second TextView.
			header.removeAllViews();
			TextView text = new TextView(mContext); 
		    header.setBackgroundColor(Color.parseColor("#aaa9a9"));
		    text.setTextColor(Color.WHITE); 
		    text.setText(String.valueOf(label)); 
		    text.setTextSize(20); 
		    text.setPadding(10, 0, 0, 0);
		    text.setGravity(Gravity.CENTER_VERTICAL);
		    header.addView(text); 
		    header.setEnabled(false);
			header.setFocusable(false);
			header.setFocusableInTouchMode(false);
			// Only headers actually drawn are recorded, so positions not yet rendered have no
			// entry.
			charMap.put(position, String.valueOf(label));
		}

		@Override
		public int getPositionForSection(int section) {
			// '#' jumps to the top; otherwise the scan returns the first index whose first letter
			// equals the section char, for example 2 for 'B' in "Anna, Alex, Bo", or -1 if none
			// match.
			if (section == '#') {
				return 0;
			}

			for (int i = 0; i < stars.size(); i++) {
				char firstChar =stars.get(i).getFirstChar();
				if (firstChar =='\0') {
					try {
						String pinyin  =PinyinUtils.getFirstHanyuPinyin(stars.get(i).getNickname());
						firstChar = pinyin.toUpperCase().charAt(0);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				if ("".equals(firstChar)) {
					return -1;
				}

				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the recorded header letter, matching the char sections
			// used by getPositionForSection.
			return  charMap.get(position).toUpperCase().charAt(0);
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		private  StarFilter mStarFilter;
		@Override
		public Filter getFilter() {
			// Created once and reused, so filterDatas persists across searches.
			if(mStarFilter == null){
				mStarFilter = new StarFilter();
			}
			return mStarFilter;
		}
		private final Object mLock = new Object();
		private ArrayList<StarMeta> filterDatas;
		 // 内部过滤类
		class StarFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// The snapshot is taken from `stars` on the first search and kept afterwards, so
				// later searches run on the full list rather than on a previous result.
				if (filterDatas == null) {
					synchronized (mLock) {
						filterDatas = new ArrayList<StarMeta>(stars);
					}
				}

				// An empty prefix returns a copy of the full snapshot, restoring the whole list.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						ArrayList<StarMeta> list = new ArrayList<StarMeta>(filterDatas);
						results.values = list;
						results.count = list.size();
					}
				} else {
					String prefixString = null;
					ArrayList<StarMeta> values = filterDatas;
					int count = values.size();
					ArrayList<StarMeta> newValues = new ArrayList<StarMeta>(count);
					
					StarMeta  star =null;
					String nickname = null;
					// The first character chooses the mode: anything from 'A' to 'z', which also
					// covers the six symbols between 'Z' and 'a', searches by pinyin; typing "li"
					// keeps stars whose uppercase pinyin starts with "LI".
					char c = prefix.charAt(0);
					if ( c >= 'A' && c <= 'z') { //按拼音搜索
						prefixString =prefix.toString().toUpperCase();
						for (int i = 0; i < count; i++) {
							 star = values.get(i);
							try {
								// An empty stored pinyin is computed from the nickname and
								// uppercased so it compares with the uppercased prefix.
								nickname =star.getNicknamePinyin();
								if ("".equals(nickname)) {
									nickname =PinyinUtils.getHanyuPinyin(star.getNickname()).toUpperCase();
								}
								if (nickname.startsWith(prefixString)) {
									newValues.add(star);
								}
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
							
						}
					}else {
						// Otherwise the raw prefix is matched case-sensitively against the start
						// of the nickname.
						prefixString = prefix.toString();
						for (int i = 0; i < count; i++) {
							 star = values.get(i);
							nickname =star.getNickname();						
							if (nickname.startsWith(prefixString)) {
								newValues.add(star);
							}
						}
					}

                    results.values = newValues;
                    results.count = newValues.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
			   // Replaces the shown list; with no matches the next button appears and the list
			   // view is invalidated, and with matches it is hidden.
			   stars  =(ArrayList<StarMeta>) results.values;
				if (results.count > 0) {
					next.setVisibility(View.GONE);
					notifyDataSetChanged();
				} else {
					next.setVisibility(View.VISIBLE);
					notifyDataSetInvalidated();
				}
			}

		}
	}

	class ViewHolder {
	    TextView name;
	    LinearLayout mLinearLayout;
	}
	
	FinishActBroadcastReceiver receiver = new FinishActBroadcastReceiver();
	
    @Override
    protected void onDestroy() {
    	// Pairs with register in onCreate.
    	unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    private void register(){
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.lanravio.REGISTER_SUCESS_ACTION"); //注册成功之后，发出通知
    	registerReceiver(receiver, filter);
    }
    
	class FinishActBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {					
				// Registration has finished, so this list is no longer needed and closes.
				if(intent.getAction().equalsIgnoreCase("com.lanravio.REGISTER_SUCESS_ACTION")){//注册之后，明星列表页需要退出
					finish();
				}
			}
			
		}
		
	}
}
