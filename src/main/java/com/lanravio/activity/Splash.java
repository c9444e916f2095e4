/*
 * Shows a full-screen splash image for 3000 ms, then opens LoginActivity and finishes. On the
 * first launch it shows a bundled image and clears the first_login flag. Later launches decode
 * loading.jpg from the image cache directory, falling back to a bundled image and blanking the
 * stored loading_image_version when that file can't be decoded. The delayed runnable is posted on
 * the application's shared handler, so onDestroy removes it.
 */
package com.lanravio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.models.Globle;
import com.lanravio.utils.XLog;

import java.io.File;

public class Splash extends BaseActivity {

	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so a fresh install with no stored flag counts as the first login.
		boolean isFirst_login=mSharedPreferences.getBoolean("first_login", true);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
		
		if(isFirst_login){
			imageView.setImageResource(R.drawable.loading_give_credits);
			SharedPreferences.Editor mEditor=mSharedPreferences.edit();
			mEditor.putBoolean("first_login", false);
			// commit writes the flag at once, so the next launch takes the cached-image branch.
			mEditor.commit();
		}else{
			File mFile=new File(Globle.IMAGE_CACHE_DIR+"loading.jpg");
			XLog.i("wanges", "loading file:"+mFile.exists());
			// decodeFile returns null both for a missing file and for one it can't decode, and
			// either case selects the fallback branch.
			Bitmap bitmap=BitmapFactory.decodeFile(Globle.IMAGE_CACHE_DIR+"loading.jpg");
	
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}else{
				imageView.setImageResource(R.drawable.loading_blue_sky);
				SharedPreferences mSharedPreferencess = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor mEditor=mSharedPreferencess.edit();
				mEditor.putString("loading_image_version", "");
				mEditor.commit();
			}
		}
		

		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.addView(imageView);
		setContentView(mLinearLayout);
		
		Handler mHandler = FansApplication.getHandler();

		// Kept in a field so onDestroy can remove this same instance from the shared handler.
		mRunnable = new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Splash.this, LoginActivity.class);
				startActivity(intent);
				Splash.this.finish();
			}
		};

		mHandler.postDelayed(mRunnable, 3000);
	}

	@Override
	protected void onDestroy() {
		// A splash left before the 3000 ms opens no login screen.
		FansApplication.getHandler().removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
