/*
 * Composes a new post or, when started with source 110, a comment on an existing post. onCreate
 * binds the views, reads the intent extras and then wires the listeners. Text, picture path and
 * bitmap, category and share flag build up in fields while the user edits. The picture moves
 * between the gallery picker, the camera and a preview screen by request codes handled in
 * onActivityResult. Sending checks the input, may start a weibo sync with the shared text, and
 * then runs sentNewSayAsyncTask, which picks a comment, a picture post or a text post from source,
 * tid and picPath.
 */
package com.lanravio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.adapter.EmotionAdapter;
import com.lanravio.business.SayBarLogic;
import com.lanravio.config.Configuration;
import com.lanravio.net.FormFile;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.DipUtils;
import com.lanravio.utils.FileUtil;
import com.lanravio.utils.ImageUtil;
import com.lanravio.utils.SmileyParser;
import com.lanravio.utils.SyncWeiboUtil;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.SmileyEditView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class NewSayActivity extends BaseActivity {
	private Context mContext = NewSayActivity.this;
	private static String TAG = "NewSayActivity.class";

	private Configuration mConfiguration;
	private String original_nickname="";
	private String original_content = "";
	private String content = "";
	private String starid = "";
	private String starname = "";
	private String tid = "";
	private String category="";
	private String categoryStr="";
	private String original_picUrl="";
	/**
	 * Set to "1" when the share box is checked at send time, and sent with the post or comment.
	 */
	private String share = "";
    /**
     * Read from the "source" extra, 0 when missing. 110 turns on comment mode, and 109 needs a
     * category before sending. On success it is also returned to the caller as the result code.
     */
    private int source = 0;
    /**
     * Filled in setView with one drawable per smiley id, in parser order, so a grid position maps
     * to the same index in mSmileyTexts.
     */
    private List<Drawable> expressionList = new ArrayList<Drawable>();
    private GridView mGridView;
    private EmotionAdapter mEmotionAdapter;
    private LinearLayout categoryDialogLayout;//分类选择布局
    private PopupWindow categoryPopupWindow;//分类选择控件
    private String userType = "";//用户来源：sina-新浪微博用户，qq-腾讯微博用户，其他为普通注册用户
    private String atString = "";
    
	private LinearLayout textLimitLayout; 
	private TextView tvTopTitle;
	private TextView tvCategory;
	private SmileyEditView etNewSay;
	private CheckBox cbShare;
	private Button back;
	private Button sent;
	private TextView text_num;
	private LinearLayout picLayout;
    private ImageView ivDisplayPic;//展示图片
    private LinearLayout insertFaceLayout;
	private LinearLayout insertPicLayout;
	private LinearLayout categoryLayout;
	
	private ListView categoryList;
	
	private InputMethodManager imm; //软键盘管理类

	ProgressDialog mProgressDialog;

	/**
	 * Path of the picture to upload; empty means the send task posts text only.
	 */
	String picPath = "";
	String prePicPath = "";
	/**
	 * File the camera is told to write to; empty until the camera option is picked.
	 */
	String cameraPic = "";
	Bitmap picBitmap = null;
	/**
	 * The watcher counts String length, so a smiley counts as the length of its text, not as one
	 * symbol.
	 */
	public static final int SAY_MAX_LENGTH = 140; // 发新说超出最大限制字符数就删掉
	
	/**
	 * Request codes for startActivityForResult; DEL_PRE_PRICTURE and USE_PREVIEW_PIC below are
	 * result codes that come back from the preview screen.
	 */
	public static final int TAKE_PRICTURE = 1000;//拍照
	public static final int LOC_PRICTURE = 1001;//本地选择
	public static final int PRE_PRICTURE = 1002;//预览发表图片
	public static final int DEL_PRE_PRICTURE = 1005;//删除预览图片
	public static final int USE_PREVIEW_PIC = 1006;//使用预览中的图片

	private SmileyParser parser;//表情解析
	/**
	 * Parallel to the smiley ids, so a grid index gives the text to insert.
	 */
	private String[] mSmileyTexts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfiguration = Configuration.getConfiguration();

		setContentView(R.layout.new_say);
		// setView must run first, since getIntentData writes to the title, picture and category
		// views and setListener attaches to them.
		setView();
		getIntentData();
		setListener();
	}

	/**
	 * 获取并设置intent传来的数据
	 */
	private void getIntentData() {
		Intent mIntent = getIntent();
		source = mIntent.getIntExtra("source", 0);
		starid = mIntent.getStringExtra("starid");
		tid = mIntent.getStringExtra("tid");
		starname = mIntent.getStringExtra("starname");
		XLog.i("new say->starname:"+starname+"starid:"+starid);
		if (source == 110) {// 评论
			tvTopTitle.setText(R.string.comment_str);
			// INVISIBLE keeps the picture button's space in the layout, while the category row is
			// removed with GONE.
			insertPicLayout.setVisibility(View.INVISIBLE);
			categoryLayout.setVisibility(View.GONE);
			original_content = mIntent.getStringExtra("original_content");
			original_nickname = mIntent.getStringExtra("original_nickname");
			original_picUrl = mIntent.getStringExtra("original_picUrl");
			XLog.i("new say->starname:"+starname+"tid:"+tid);
		}

	}

	/**
	 * 取得对象填好的值，内容为空时提示并返回false
	 */
	private boolean setData() {
		// The trimmed text is what gets sent, so input that is only spaces counts as empty.
		content = etNewSay.getText().toString().trim();
		if ("".equals(content)) {
			ToastUtil.shortToast(mContext, getString(R.string.input_text_null_tips_str));
			return false;
		}
		return true;
	}
    
	/**
	 * 弹出选择图片框
	 */
	private void showPicSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.AlertDialogCustom));
		// Item 0 of pic_item opens the gallery picker and item 1 opens the camera; any other index
		// does nothing.
		builder.setItems(R.array.pic_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Asks for an openable image of any type; the choice comes back to
					// onActivityResult with LOC_PRICTURE.
					Intent intentLocPic = new Intent(Intent.ACTION_GET_CONTENT);
					intentLocPic.setType("image/*");
					intentLocPic.addCategory(Intent.CATEGORY_OPENABLE);
				    startActivityForResult(intentLocPic, LOC_PRICTURE);
					break;
				case 1:
					// The camera is offered only with mounted external storage, because the photo
					// file is created there.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent intentTakePic  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraPic = Environment.getExternalStorageDirectory()+ "/fans/Photo/";
						FileUtil.createDir(cameraPic);
						cameraPic = cameraPic + System.currentTimeMillis() + ".jpg";
						File myCaptureFile = new File(cameraPic);
						Uri imguri = Uri.fromFile(myCaptureFile);
						// With EXTRA_OUTPUT the camera writes the photo to this file, so the
						// result reads the picture from cameraPic rather than from the returned
						// intent.
						intentTakePic.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
						intentTakePic.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intentTakePic, TAKE_PRICTURE);
					} else {
						ToastUtil.toastWithStyle(getApplicationContext(),getString(R.string.no_sd));
					}
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * 选择图片或者拍照返回函数 (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked here; a cancelled picker gives null data and nothing changes.
		if (requestCode == LOC_PRICTURE) { // 本地图片
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri uri = data.getData();
				// A file URI is decoded at full size from its path, unlike the content branch,
				// which scales.
				if (uri.toString().contains("file://")) {
					picPath = uri.getPath();
					XLog.i("picPath:"+picPath);
					picBitmap = BitmapFactory.decodeFile(picPath);
				} else if (uri.toString().contains("content://")) {
					// For content URIs the path is read from the _data column of the first row; a
					// link with no row or no path there leaves it empty. The bitmap is then scaled
					// to fit 360 by 360.
					Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
					if (cursor != null) {
						picPath = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
						cursor.close();
						XLog.i("picPath:"+picPath);
					}
					BitmapFactory.Options options = ImageUtil.getOptions(picPath);
					XLog.i("options:"+options.toString());
					try {
						// 360 by 360 is only for the on-screen preview; the upload rebuilds the
						// file from picPath at up to 1280.
						picBitmap = ImageUtil.getBitmapByPath(picPath, options, 360, 360);
					} catch (FileNotFoundException e) {
						dropUnreadablePic();
						e.printStackTrace();
					}
				}
				setPic();
			}
		} else if (requestCode == TAKE_PRICTURE) { // 拍照
			// On cancel picPath keeps its value, and setPic below shows the current bitmap again
			// if one is set.
			if (resultCode == RESULT_OK) {
				// With no camera file recorded, prePicPath is used only if that file exists;
				// otherwise picPath stays as it was.
				if ("".equals(cameraPic)) {
					File file = new File(prePicPath);
					if (file.exists()) {
						picPath = prePicPath;
					}
				} else {
					picPath = cameraPic;
				}
				
				BitmapFactory.Options options = ImageUtil.getOptions(picPath);
				try {
					picBitmap = ImageUtil.getBitmapByPath(picPath, options, 360, 360);
				} catch (FileNotFoundException e) {
					// The camera wrote no photo.
					dropUnreadablePic();
					e.printStackTrace();
				}
			}
			setPic();
		} else if(requestCode == PRE_PRICTURE && resultCode == DEL_PRE_PRICTURE){
			picLayout.setVisibility(View.GONE);
			ivDisplayPic.setVisibility(View.GONE);
			picPath = "";
			prePicPath="";
			cameraPic="";
			picBitmap = null;
		} else if (requestCode == PRE_PRICTURE && resultCode == USE_PREVIEW_PIC) {
			// The preview returns the chosen file under the "path" extra; a decode failure here
			// keeps the old bitmap.
			picPath = data.getStringExtra("path");
			try {
				picBitmap = ImageUtil.getBitmapByPath(picPath, ImageUtil.getOptions(picPath), 360, 360);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			setPic();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** A picture that can't be read is not kept: the user is told, and the picture section hides. */
	private void dropUnreadablePic() {
		ToastUtil.shortToast(getApplicationContext(), getString(R.string.pic_not_exist_str));
		picLayout.setVisibility(View.GONE);
		picPath = "";
		picBitmap = null;
	}

	/**
	 * Shows the current bitmap with rounded corners; a null bitmap leaves the views as they are.
	 */
	private void setPic(){
		if (picBitmap != null) {
			picLayout.setVisibility(View.VISIBLE);
			ivDisplayPic.setVisibility(View.VISIBLE);
			ImageUtil.setRoundCornerImageView(picBitmap, ivDisplayPic);
		}
	}
	
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		sent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty text, then a missing category in mode 109, then the
				// share sync, then the post itself.
				if (!setData()) {
					return;
				}
                //发新说时没有选择分类，提示不能发表
				if(source==109 && "".equals(categoryStr)){
				    ToastUtil.shortToast(mContext, getString(R.string.no_category_friendly_tips_str));
                    return;
                }
				if (cbShare.isChecked()) {
					// The user type is read again at send time; any type other than "qq" gets the
					// Sina label.
					if("sina".equals(mConfiguration.getUser().getUsertype())){
						atString = "@"+getString(R.string.at_sina_weibo_str);
					}else if("qq".equals(mConfiguration.getUser().getUsertype())){
						atString = "@"+getString(R.string.at_tx_weibo_str);
					}else{
						atString = "@"+getString(R.string.at_sina_weibo_str);
					}
					share = "1";
					String share_content = "";
					if (source == 110) {
						// In comment mode the shared text adds the original content after "/:",
						// and picPath becomes the original post's picture URL before both tasks
						// start.
						share_content = content + "/:" + original_content+"(分享自 "+atString+") 下载地址：http://www.download.example";
						picPath = original_picUrl;
					} else {
						share_content = content + "(分享自 "+atString+") 下载地址：http://www.download.example";
					}
					
					// The sync task runs on its own; its outcome does not stop or wait for the
					// post below.
					new SyncWeiboUtil(NewSayActivity.this,share_content, picPath).execute();
				}
				new sentNewSayAsyncTask().execute();
			}
		});
		
        insertFaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the smiley grid; opening it hides the soft keyboard so the keyboard does
                // not cover the grid.
                if(mGridView.getVisibility()==View.GONE){
                    mGridView.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(etNewSay.getWindowToken(), 0);
                }else{
                    mGridView.setVisibility(View.GONE);
                }
            }
        });
        
        etNewSay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mGridView.getVisibility()==View.VISIBLE){
					mGridView.setVisibility(View.GONE);
				}
			}
        	
        });
        
        // Works as a backspace: removes the one character before the cursor, e.g. "ab|c" becomes
        // "a|c". It does nothing at position 0 or when the text is blank after trimming.
        textLimitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(etNewSay.getText().toString().trim().length()!=0){
					int index = etNewSay.getSelectionStart();
					if (index > 0) {
						Editable editable = etNewSay.getText();
						editable.delete(index-1, index);
					}
				}
			}
		});
        
        mGridView.setOnItemClickListener(mGridItemClickListener );
        
        etNewSay.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
		        mGridView.setVisibility(View.GONE);
				return false;
			}
		});
		
		insertPicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicSelectDialog();
			}
		});
		
		categoryLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// x ends up as a quarter of the display width and is used as the horizontal offset
				// from the category row; showPopupWindow gives 0 as the vertical offset.
				int x = categoryLayout.getTop();
				int y = categoryLayout.getBottom();
				y = y*3/2;
				x = getWindowManager().getDefaultDisplay().getWidth()/4;
				showPopupWindow(x,y);
			}
			
		});
		
		etNewSay.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Up to the limit the counter shows what is left, e.g. 100 characters show 40.
				// Above it, the extra characters just before the cursor are deleted, e.g. 142
				// characters with the cursor at the end lose positions 140 to 142.
				String mText = etNewSay.getText().toString();
				int len = mText.length();;
				
				if(len<=SAY_MAX_LENGTH){
					len = SAY_MAX_LENGTH-len;
					text_num.setTextColor(getResources().getColor(R.color.color_gray));
				}else{
					if(len>SAY_MAX_LENGTH){
						int index = etNewSay.getSelectionStart();
						int deleteCount = len - SAY_MAX_LENGTH;
						Editable editable = etNewSay.getText();
						// The delete fires this watcher again, which now sees exactly
						// SAY_MAX_LENGTH characters and sets the counter to 0 in gray.
						editable.delete(index-deleteCount, index);
					}
					
					// After the cut the length equals the limit, so this shows 0.
					len = etNewSay.getText().toString().length()-SAY_MAX_LENGTH;
					ToastUtil.shortToast(mContext, R.string.say_tweet_over_limit_tips_str);
				}
				
				text_num.setText(String.valueOf(len));
			}


			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		ivDisplayPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview answers with DEL_PRE_PRICTURE or USE_PREVIEW_PIC, handled in
				// onActivityResult.
				Intent intent  = new Intent(mContext,PreviewPicActivity.class);
				intent.putExtra("path", picPath);
				startActivityForResult(intent, PRE_PRICTURE);
			}
		});
	}
	
	public void showPopupWindow(int x,int y){

		// Two parallel arrays: the label shown in the list and the value sent as category; one
		// list position picks both.
		final String[] categoryItem = getResources().getStringArray(R.array.catagory_item_display);
		final String[] categoryItemIndex = getResources().getStringArray(R.array.catagory_item_index);
		// A new layout, list and popup are built on each tap; a pick dismisses the popup and drops
		// the reference.
		categoryDialogLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.catagory_dialog, null);
		categoryList = (ListView)categoryDialogLayout.findViewById(R.id.lv_dialog);
		categoryList.setAdapter(new ArrayAdapter(mContext,R.layout.catagory_dialog_list_item,R.id.tv_text,categoryItem));
		categoryPopupWindow = new PopupWindow(mContext);
		// A background is set so that, together with setOutsideTouchable, a touch outside the
		// popup dismisses it.
		categoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		categoryPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth()/2);
		// The height is 210 dp turned into pixels for this screen; the width is half the display.
		categoryPopupWindow.setHeight(DipUtils.dip2px(mContext, 210));
		categoryPopupWindow.setOutsideTouchable(true);
		categoryPopupWindow.setFocusable(true);
		categoryPopupWindow.setContentView(categoryDialogLayout);
		categoryPopupWindow.showAsDropDown(findViewById(R.id.categoryLayout),x,0);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A label that is not empty passes the category check for mode 109, while category
				// holds the index value sent with the post.
				categoryStr =  categoryItem[position];
				tvCategory.setText(categoryStr);
				category = categoryItemIndex[position];
				categoryPopupWindow.dismiss();
				categoryPopupWindow = null;
			}
		}); 
	}
	
	private void setView() {
		textLimitLayout = (LinearLayout) findViewById(R.id.ll_text_limit_unit);
		text_num = (TextView) findViewById(R.id.tv_text_limit);
		tvTopTitle = (TextView) findViewById(R.id.top_title);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		etNewSay = (SmileyEditView) findViewById(R.id.etNewSay);
		cbShare = (CheckBox) findViewById(R.id.cbShare);
		picLayout = (LinearLayout) findViewById(R.id.picLayout);
		ivDisplayPic = (ImageView) findViewById(R.id.ivDisplayPic);
        insertFaceLayout = (LinearLayout) findViewById(R.id.insertFaceLayout);
		insertPicLayout = (LinearLayout) findViewById(R.id.insertPicLayout);
		categoryLayout  = (LinearLayout) findViewById(R.id.categoryLayout);
		
		back = (Button) findViewById(R.id.top_btn_left);
		sent = (Button) findViewById(R.id.top_btn_right);
		
        
         imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        
		mGridView = (GridView)findViewById(R.id.emotionLayout);
        mEmotionAdapter = new EmotionAdapter(this, expressionList);
        mGridView.setAdapter(mEmotionAdapter);
        
        // The parser must be initialized before getInstance returns it.
        SmileyParser.init(this);
        parser = SmileyParser.getInstance();
        mSmileyTexts = parser.getSmileyTexts();
        String[] smileys = parser.getSmileyIds();
		ApplicationInfo appInfo = getApplicationInfo();
		
        for (int i = 0; i < smileys.length; i++) {
			// Each smiley id is looked up by name as a drawable in the app's own package.
			int resID = getResources().getIdentifier(smileys[i], "drawable",appInfo.packageName);
	    	Drawable mDrawable = getResources().getDrawable(resID);
	    	expressionList.add(mDrawable);
		}
        
        // The user type decides the share label; types other than sina and qq hide the box but
        // keep its space.
        userType = mConfiguration.getUser().getUsertype();
        if("sina".equals(userType)){
        	cbShare.setText(R.string.share_with_my_sina_weibo_str);
        }else if("qq".equals(userType)){
        	cbShare.setText(R.string.share_with_my_tencent_weibo_str);
        }else{//普通注册用户：隐藏分享选项
        	cbShare.setVisibility(View.INVISIBLE);
        }
		
	}

	
	
	private void startProgressDialog(){
		// Indeterminate and not cancelable, so the user cannot close it while the request runs.
		mProgressDialog = ProgressDialog.show(this,"",getString(R.string.operation_loading_str),true,false);
	}
	
	private void stopProgressDialog(){
		// Does nothing when no dialog is showing, so it can be called after a failed start.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	
	/**
	 * 发送新说
	 */
	private class sentNewSayAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			// Any exception leaves this null, which onPostExecute reports as a failure.
			HttpResult mHttpResult = null;
			try {
				// A comment needs mode 110 and a tid that is not empty. Otherwise a picture path
				// leads to a multipart post with the file scaled to at most 1280 under field
				// "upimage", and no path leads to a text-only post. The class's simple name is
				// passed on each call.
				if ((110 == source) && !("".equals(tid))) {
					mHttpResult = SayBarLogic.comment(tid, content,share, NewSayActivity.this.getClass().getSimpleName(),mContext);
				} else if(!"".equals(picPath)){
				    FormFile mFormFile = FormFile.buildFormFile(picPath,1280,1280, "upimage");
					mHttpResult = SayBarLogic.post(new FormFile[]{mFormFile}, starid, content, category, share,NewSayActivity.this.getClass().getSimpleName(),mContext);
				}else{
					mHttpResult = SayBarLogic.post(starid,content,category,share,NewSayActivity.this.getClass().getSimpleName(),mContext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHttpResult;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			
			// A null result (the picture could not be read) is a failure too; the screen stays open.
			if (result != null) {
				if (result.getStatus()) {
					ToastUtil.shortToast(mContext, getString(R.string.sent_success_str));
					// The caller gets source as the result code, e.g. 110 after a comment.
					NewSayActivity.this.setResult(source);
					finish();
				}else{
					ToastUtil.shortToast(mContext, getString(R.string.sent_fail_str));
				}
			} else {
				ToastUtil.shortToast(mContext, getString(R.string.sent_fail_str));
			}
		}
	}
	
	private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view ,int index, long id) {
			 // The grid position is used as the index into mSmileyTexts, which matches the
			 // drawable order.
			 String smileyText  = mSmileyTexts[index];
			 int position = etNewSay.getSelectionStart();
		     Editable edit = etNewSay.getEditableText();
		     // Appends when there is no cursor or the cursor is at the end, and inserts at the
		     // cursor otherwise. The cursor is then moved past the smiley's text, or to the end
		     // when the watcher cut the text to SAY_MAX_LENGTH.
		     if (position < 0 || position >= edit.length()) {
		         edit.append(parser.addSmileySpans(smileyText));
		      } else {
		         edit.insert(position, parser.addSmileySpans(smileyText));
		     }

		     // E.g. with 10 characters, the cursor at 4 and a 4-character smiley text, the text
		     // becomes 14 long and the cursor moves to 8.
		     etNewSay.setSelection(Math.min(position + smileyText.length(), edit.length()));
		     
		}};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open smiley grid and only closes the screen when the grid is
		// already hidden; the method returns false for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mGridView.getVisibility()==View.VISIBLE){
				mGridView.setVisibility(View.GONE);
			}else{
				finish();
			}
		}
		return false;
	}

	
}
