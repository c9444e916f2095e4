/*
 * Form for applying to add a new star, with a name field and gender radio buttons. The right
 * button reads the form through setData and, when the trimmed name is not empty, runs
 * addStarAsyncTask, which sends the name and gender through RegisterLogic.starApply. On success it
 * forwards to RegJoinFansGroupActivity with the name; on refusal it toasts the server's message.
 * The close icon clears the name, and the left button finishes.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanravio.R;
import com.lanravio.business.RegisterLogic;
import com.lanravio.models.ResponseData;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.ForwardsUtil;
import com.lanravio.utils.ToastUtil;

public class StarApplyActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext=this;
	private Button back,next;
	private ImageView ivClose;
	private EditText etStarname;
	private RadioGroup rgGender;
	private RadioButton rbFemale,rbMale;
	ProgressDialog mProgressDialog;
	private static String TAG="RegStarActivity.class";
	/**
	 * Written by setData and read both by onClick and by the task's background call.
	 */
	String starname = "";
	String gender ="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_apply);
		setView();
		setListener();
	}

	private void setView(){
		back=(Button) findViewById(R.id.top_btn_left);
		etStarname=(EditText) findViewById(R.id.etStarname);
		rgGender=(RadioGroup) findViewById(R.id.rgGender);
		rbFemale=(RadioButton) findViewById(R.id.rbFemale);
		rbMale=(RadioButton) findViewById(R.id.rbMale);
		next=(Button) findViewById(R.id.top_btn_right);
		ivClose=(ImageView) findViewById(R.id.ivClose);
		
	}
	
	/**
	 * An empty name shows a toast and returns before gender is set, so gender keeps its earlier
	 * value. A checked female button gives "2"; anything else gives "1", including neither button
	 * checked.
	 */
	private void setData(){
		starname = etStarname.getText().toString().trim();
		if("".equals(starname)){
			ToastUtil.shortToast(mContext, getString(R.string.input_text_null_tips_str));
			return;
		}
		
		 if (rbFemale.isChecked()) {
         	gender ="2";
	        } else {
	        	gender ="1";
	        }
		
	}			
	
	private void setListener(){
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			setData();
			// Only submit when a star name was entered
			if(!"".equals(starname)){
				new addStarAsyncTask().execute();
			}
			break;
		case R.id.ivClose:
			etStarname.setText("");
			break;
		}
	}
	
	private class addStarAsyncTask extends AsyncTask<Void, Void, HttpResult>{
		
		@Override
		protected void onPreExecute() {

			// Runs on the main thread before the background call, so starname and gender match the
			// form at submit time.
			setData();
			mProgressDialog = ProgressDialog.show(StarApplyActivity.this,
					"","Please wait...", true, false);
			
			super.onPreExecute();
		}
		@Override
		protected HttpResult doInBackground(Void... params) {
			HttpResult mHttpResult=null;
			// Any exception is printed and leaves the result null, which onPostExecute ignores
			// after closing the dialog.
			try {
				mHttpResult=RegisterLogic.starApply(starname,gender,StarApplyActivity.this.getClass().getSimpleName(),mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHttpResult;
			
		}
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			
			mProgressDialog.dismiss();
	
			if (result != null) {
				if(result.getStatus()){
					// Passes the name under the key "starname" with request code 1.
					ForwardsUtil.forwardPageWithResultAndFinish(RegJoinFansGroupActivity.class, "starname", starname, mContext, 1); 
	
				}else if (result.getData() != null){
					// A refusal carries a ResponseData, and its message is what the user sees. A
					// failed connection carries none; the network toast has told the user already.
					ResponseData mResponseData = (ResponseData) result.getData();
					
					ToastUtil.shortToast(mContext, mResponseData.getMsg());		
				}
				
				
			}
		}
		
	}
}
