/*
 * Previews a local image file given by the "path" extra, lets the user turn it in 90-degree steps,
 * and reports the choice back through the result code. The file is decoded first at half size only
 * to measure it, then again at a sample size chosen from that measurement. Each turn replaces the
 * shown bitmap while curDegrees keeps the total angle. On OK, a turned copy is written into the
 * cache directory when that angle is not a multiple of 360; the delete button returns
 * DEL_PREVIEW_PIC.
 */
package com.lanravio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanravio.R;
import com.lanravio.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class PreviewPicActivity extends BaseActivity {
	
	private Button mBackButton;
	private Button mOkButton;
	private Button leftRotate;
	private Button rightRotate;
	private ImageView mPreviewImageView;
	private RelativeLayout picviewLayout;
	/**
	 * Holds the bitmap on screen; each turn replaces it with a new bitmap and recycles the old
	 * one, and onDestroy recycles the last one.
	 */
	private Bitmap mBitmap = null;
	private boolean isShows = false;
	private float scaleW = 1.0f;
	private float scaleH = 1.0f;
	/**
	 * Running sum of turns, negative for left; e.g. left, left, right gives -90, and only its
	 * value modulo 360 decides whether a file is written.
	 */
	private float curDegrees = 0.0f;
	private Button vImageViewDel;
	/**
	 * Result codes sent back to the caller; USE_PREVIEW_PIC comes with a "path" extra naming the
	 * turned copy.
	 */
	public static final int DEL_PREVIEW_PIC = 1005;
	public static final int USE_PREVIEW_PIC = 1006;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_msg_preview_pic);

		mBackButton = (Button) findViewById(R.id.previewBtnIvBack);
		leftRotate = (Button) findViewById(R.id.leftRotate);
		rightRotate = (Button) findViewById(R.id.rightRotate);
		vImageViewDel = (Button) findViewById(R.id.previewIVDel);
		
		mPreviewImageView = (ImageView) findViewById(R.id.priviewImageView);
		mOkButton = (Button) findViewById(R.id.previewBtnOk);
		picviewLayout = (RelativeLayout) findViewById(R.id.relativeLayout_picview);
		
		Intent intent = this.getIntent();
		String path = intent.getExtras().getString("path");
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inTempStorage = new byte[5 * 1024 * 1024];
		// inSampleSize 2 keeps every second pixel in each direction, so a 4000x2400 file decodes
		// to 2000x1200.
		opt.inSampleSize = 2;
		opt.inJustDecodeBounds = false;
		mBitmap = BitmapFactory.decodeFile(path, opt);
		int widthPic = mBitmap.getWidth();//縮小后的寬
		int heightPic = mBitmap.getHeight();//縮小后的高
		// This first decode is used only for its size, so it is freed at once.
		mBitmap.recycle();
		mBitmap = null;
		
		// The pixel count is measured at half size. For example, 2000x1200 = 2,400,000 exceeds
		// 1997568, so the image is decoded again at a quarter of its size; above 12212224 the
		// sample size is 6.
		if (widthPic * heightPic > 1997568) {//縮小2倍后还比1997568大的話，再次縮小
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (widthPic * heightPic > 12212224) {
				opts.inSampleSize = 6;
			} else {
				opts.inSampleSize = 4;
			}
			mBitmap = BitmapFactory.decodeFile(path, opts);
		} else {
			// Smaller pictures are decoded again with the same half-size options.
			mBitmap = BitmapFactory.decodeFile(path, opt);
		}
		
		mPreviewImageView.setImageBitmap(mBitmap);
		
		mBackButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mOkButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSaveClicked();
				finish();
			}
		});
		
		vImageViewDel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PreviewPicActivity.this.setResult(DEL_PREVIEW_PIC);
				finish();
			}
		});
		leftRotate.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				left();
			}
		});
		rightRotate.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				right();
			}
		});
	}
	
	private void left() {
		int bmpW = mBitmap.getWidth();
		int bmpH = mBitmap.getHeight();
		scaleW *= 1;
		scaleH *= 1;
        Matrix mt = new Matrix();
        mt.postScale(scaleW, scaleH);
        // setRotate replaces the whole matrix, so the earlier postScale has no effect and the turn
        // uses only the -90 rotation.
        mt.setRotate(-90);
        curDegrees -= 90;
        // Turning by 90 degrees swaps width and height, e.g. 1000x600 becomes 600x1000; the old
        // bitmap is recycled only after the new one exists.
        Bitmap resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0, bmpW, bmpH, mt, true);
        mBitmap.recycle();
        mBitmap = null;
        mBitmap = resizeBmp;
        mPreviewImageView.setImageBitmap(mBitmap);
	}
	
	private void right() {
		int bmpW = mBitmap.getWidth();
		int bmpH = mBitmap.getHeight();
		scaleW *= 1;
		scaleH *= 1;
        Matrix mt = new Matrix();
        mt.postScale(scaleW, scaleH);
        mt.setRotate(90);
        // Adds to the same total as left(), so one left and one right cancel to 0 and OK writes no
        // file.
        curDegrees += 90;
        Bitmap resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0, bmpW, bmpH, mt, true);
        mBitmap.recycle();
        mBitmap = null;
        mBitmap = resizeBmp;
        mPreviewImageView.setImageBitmap(mBitmap);
	}
	
	/**
	 * Writes the picture, turned as shown, to a file at the size it is posted at, and hands its
	 * path to the caller. Without a turn the caller keeps its own file.
	 */
	private void onSaveClicked() {
		// Totals such as -360, 0 or 720 return here, and no result is set.
		if (curDegrees % 360 == 0) {
			return;
		}
		String path = getIntent().getExtras().getString("path");
		try {
			// The turn starts from the file on disk, not from the shown bitmap, so the saved copy
			// is not limited to the preview's sample size.
			Bitmap picture = ImageUtil.getBitmapByPath(path, ImageUtil.getOptions(path), 1280, 1280);
			Matrix mt = new Matrix();
			mt.setRotate(curDegrees);
			// The whole total is applied in one rotation, e.g. -270 gives the same picture as a
			// single right turn.
			Bitmap turned = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), mt, true);
			picture.recycle();
			// The time in the name keeps each saved copy distinct within the app's cache
			// directory.
			String turnedPath = new File(getCacheDir(), "preview_" + System.currentTimeMillis() + ".jpg").getPath();
			if (ImageUtil.saveBitmap(turned, turnedPath)) {
				// The result is set only when the write succeeds; if it fails, or the file cannot
				// be found and the exception is caught, the caller gets no path.
				setResult(USE_PREVIEW_PIC, new Intent().putExtra("path", turnedPath));
			}
			turned.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Frees the bitmap still on screen when the activity ends.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

}
