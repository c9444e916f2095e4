/*
 * Records a press-and-hold scream on the microphone button, turns its peak amplitude into a
 * decibel figure and uploads it for the star passed in the launching intent. On touch-down the
 * single MediaRecorder is configured and started; on touch-up the peak is read, the recorder
 * stopped and uploadDecibel runs. A successful upload opens ScreamResultActivity with the star's
 * id, name, avatar and the decibel value. The recorder is reused across presses, stopped in onStop
 * and released in onDestroy.
 */
package com.lanravio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.business.FanGroupLogic;
import com.lanravio.business.ScreamLogic;
import com.lanravio.models.Star;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.BackForeTask;

import java.io.File;
import java.io.IOException;

public class ScreamActivity extends Activity implements View.OnTouchListener {
	/**
	 * Shared loader for the avatar image.
	 */
	private AsyncImageLoader imageLaoder = new AsyncImageLoader();
	private TextView hintText;
	private MediaRecorder recorder;
	private Handler mHandler = new Handler();
	/**
	 * Peak amplitude of the current press, read when the press starts and again when it ends.
	 */
	private int max;
	/** Whether the current press started the recorder; a press that did not has nothing to upload. */
	private boolean recording;
	private static final int ONE = 1;
	private String starID;
	private String starName;
	private String starAvatar;
	private ProgressDialog mProgressDialog;
private Button microphoneButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		starID = getIntent().getStringExtra("starID");
		starName = getIntent().getStringExtra("starName");
		starAvatar = getIntent().getStringExtra("avatar");
		setContentView(R.layout.activity_scream);
		final String url = this.starAvatar;
		microphoneButton=(Button) findViewById(R.id.microphone_button) ;
		if (url != null) {
			loadAvatar(url);
		}else{
			
			// With no avatar extra, the star is fetched by id; star stays null unless onBack's
			// request returned a Star, and then onFore loads nothing.
			new BackForeTask(true){
			Star star;
				@Override
				protected void onFore() {
					if(star!=null){
						// Kept in starAvatar so that uploadDecibel can pass it on to the result
						// screen.
						starAvatar=star.getAvatar();
						loadAvatar(star.getAvatar());
						Log.e("xx", "after load");
					}
					Log.e("xx", "onFore");
				}
				
				@Override
				protected void onBack() {
					HttpResult result=FanGroupLogic.getSingleStars(starID, ScreamActivity.this.getClass().getSimpleName(), ScreamActivity.this);
					star=(Star)result.getData();
					Log.e("xx", "star"+star+"avatar:"+(star!=null?star.getAvatar():null));
				}
			};
		}
		findViewById(R.id.microphone_button).setOnTouchListener(this);
		hintText = (TextView) findViewById(R.id.hint_text);
		setupNavigationBar("谁是尖叫王");
		TextView tv = (TextView) findViewById(R.id.name_text);
		tv.setText(starName);
	}
	
	private void loadAvatar( final String url) {
		ImageView iv = (ImageView) findViewById(R.id.avatar_image);
		// The part after the last '/' names the image; a url with no '/' gives the whole string,
		// since lastIndexOf returns -1 and substring starts at 0.
		final String imageName = url.substring(
				url.lastIndexOf('/') + 1);
			imageLaoder.loadNetImage(url, imageName, iv);
	}
	
	private void setupNavigationBar(String title) {
		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText(title);

		findViewById(R.id.top_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupRecorder() {
		// The first press creates the recorder; later presses reset() it back to its initial state
		// so that it can be configured again.
		if (recorder == null) {
			recorder = new MediaRecorder();
		} else {
			recorder.reset();
		}
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, all before prepare().
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        
		
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Each press writes to the same cache file, replacing the previous take.
		String tempAudio = new File(FansApplication.getInstance().getCacheDir(), "scream.amr")
				.getAbsolutePath();
		recorder.setOutputFile(tempAudio);
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopRecorder();
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			recorder.release();
		}
		super.onDestroy();
	}

	/**
	 * Exceptions from stop(), such as on a recorder that is not recording, are only printed.
	 * onStop also comes through here. It stops on the UI thread, so the next press's reset() and
	 * start() always come after it.
	 */
	private void stopRecorder() {
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void uploadDecibel(){
		startProgressDialog();
		
		new BackForeTask(true) {
			
			HttpResult result;
			// Set in onBack and read in onFore, so the result screen gets the same value that was
			// uploaded.
			double decibel=0;
			@Override
			protected void onBack() {
				// For example, a peak of 1000 gives 20·log10(1000) = 60; a silent press (max 0)
				// uploads 0.
				decibel=Math.abs(getdBm(max));
				Log.e("dbm", "dbm"+decibel);
				result=ScreamLogic.uploadDecibel(decibel,starID);
			}
			
			@Override
			protected void onFore() {
				stopProgressDialog();
				// A null result is shown as a network error and the user stays on this screen.
				if (result==null) {
					Toast.makeText(getApplicationContext(), R.string.network_abnormal, Toast.LENGTH_SHORT).show();
				}else {
					Intent i=new Intent(ScreamActivity.this, ScreamResultActivity.class);
					i.putExtra("starID", starID);
					i.putExtra("decibel", decibel);
					i.putExtra("starName", starName);
					i.putExtra("starAvatar", starAvatar);
					startActivity(i);
				}
			}
		};
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setTitle("down");
			hintText.setText("松开结束");
			// Cleared first, so a failure anywhere in setup leaves it false and the release gets
			// no upload.
			recording = false;
			try {
				setupRecorder();
				recorder.prepare();
				recorder.start();
				recording = true;
				// getMaxAmplitude reports the peak since its previous call, so this call starts
				// the count afresh and the touch-up read covers only this press.
				max = recorder.getMaxAmplitude();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			findViewById(R.id.rule_text).setVisibility(View.INVISIBLE);
			break;

		case MotionEvent.ACTION_UP:
			setTitle("up");
			// Setup failed on touch-down, so there is no recording to stop or upload.
			if (!recording) {
				hintText.setText("");
				Toast.makeText(getApplicationContext(), R.string.operation_fail_str, Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				max = recorder.getMaxAmplitude();

				stopRecorder();

			} catch (IllegalStateException e) {
			}
			uploadDecibel();
			hintText.setText("");
			break;
		}

		// Returning false leaves the event to the button's own touch handling.
		return false;
	}

	private static double getdBm(int amplitude) {
		double dbm = 0;
		// Zero is special-cased because log10(0) is negative infinity.
		if (amplitude != 0) {
			dbm = 20 * Math.log10(Math.abs((double)amplitude));
			Log.d("rotor", "amplitude=" + amplitude + " db=" + dbm);
		}
		return dbm;
	}
	
	
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			// Shown only if none is open; stopProgressDialog nulls the field, so the next upload
			// gets a new dialog.
			mProgressDialog = ProgressDialog.show(ScreamActivity.this, "",
					"排名进行中    ", true, false);
		}
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
