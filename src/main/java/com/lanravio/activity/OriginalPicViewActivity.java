/*
 * Shows one picture full screen, loaded from the url passed in the "picUrl" extra, with a close
 * button and a save button. onCreate binds the views, reads the extra, sets the listeners and only
 * then starts the load, so the fields are filled before any listener or load uses them. The save
 * button writes a copy into the fans/Photo folder on external storage and shows the saved path in
 * a toast.
 */
package com.lanravio.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravio.R;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ImageUtil;
import com.lanravio.utils.ToastUtil;

public class OriginalPicViewActivity extends BaseActivity{
	Button btnClose;
	Button btnSave;
	ImageView ivOriginalPic;
	AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
	String picUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.original_pic_layout);
		setView();
		getIntentData();
		setListener();
		setData();
	}
	private void setData() {
		setImage(picUrl, ivOriginalPic);
	}
	private void setImage(String url, ImageView imageView) {
 		// The cache name is the part after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; a url
 		// with no slash is used whole, because lastIndexOf returns -1 and the substring starts at
 		// 0.
 		String imageName = url.substring(url.lastIndexOf('/') + 1);
		mAsyncImageLoader.loadImageImmediately(url, imageName, 0, imageView);
	}
	private void setListener() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each save is named after the current time in milliseconds plus ".jpg", so
				// repeated saves get distinct files.
				String picFilename = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString();
				String path = Environment.getExternalStorageDirectory() + "/fans/Photo/" + picFilename;
				boolean flag = ImageUtil.saveBitmap(ImageUtil.readBitmap(picFilename, picUrl), path);
				// The toast appears only when saveBitmap reports success; a failed save shows
				// nothing.
				if(flag){
					ToastUtil.shortToast(getApplicationContext(), getString(R.string.save_pic_success_tips) + path);
				}
			}
		});
	}
	private void getIntentData() {
		picUrl = getIntent().getStringExtra("picUrl");
	}
	private void setView() {
		btnClose = (Button) findViewById(R.id.top_btn_left);
		btnSave = (Button) findViewById(R.id.top_btn_right);
		ivOriginalPic = (ImageView) findViewById(R.id.ivOriginalPic);
	}
	

}
