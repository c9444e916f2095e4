/*
 * Fills the form from the caller's extras and lets the user change fields through text boxes, a
 * two-step province and city dialog, a date picker and the gallery. The province list loads in the
 * background on creation and is what the dialog offers. Save checks the nickname and sends all
 * text fields with setProfile. Picking a picture uploads it at once with setAvatar, apart from
 * save. Both replies pass through isSuccess, and each success sets result 118.
 */
package com.lanravio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.City;
import com.lanravio.models.Province;
import com.lanravio.models.ResponseData;
import com.lanravio.models.User;
import com.lanravio.net.FormFile;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ImageUtil;
import com.lanravio.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the own profile: avatar, nickname, mood, province and city, birthday. Opened by
 * UserProfileActivity with the current values; a saved profile returns result 118, which makes it
 * reload. Gender cannot be changed.
 */
public class UserProfileEditActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to know the reply comes from the picture picker.
	 */
	private static final int PICK_AVATAR = 1;
	private Context mContext = this;
	ProgressDialog mProgressDialog;
	Button back, save;
	ImageView ivAvatar, ivNicknameClose, ivMoodClose;
	EditText etNickname, etMood;
	TextView tvProvince, tvBirth;
	String nickname = "";
	String mood = "";
	// Names, as the profile shows them (province + city) and as getProfile gives them back;
	// setProfile carries no codes, so the province_code and city_code extras are not read.
	String province = "";
	String city = "";
	String birth = "";
	/**
	 * Empty until ProvinceAsyncTask succeeds, so a dialog opened before then lists nothing.
	 */
	private List<Province> mProvinces = new ArrayList<Province>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_edit);
		setView();
		setListener();
		new ProvinceAsyncTask().execute();
	}

	/**
	 * Missing extras become empty strings, so the text views and the comparisons below never see
	 * null.
	 */
	private String getExtra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	private void setView() {
		back = (Button) findViewById(R.id.top_btn_left);
		save = (Button) findViewById(R.id.top_btn_right);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		etNickname = (EditText) findViewById(R.id.etNickname);
		ivNicknameClose = (ImageView) findViewById(R.id.ivNicknameClose);
		etMood = (EditText) findViewById(R.id.etMood);
		ivMoodClose = (ImageView) findViewById(R.id.ivMoodClose);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvBirth = (TextView) findViewById(R.id.tvBirth);

		province = getExtra("province");
		city = getExtra("city");
		birth = getExtra("birth");
		etNickname.setText(getExtra("nickname"));
		etMood.setText(getExtra("mood"));
		// The two names are joined without a separator, e.g. province "A" and city "B" show as
		// "AB".
		tvProvince.setText(province + city);
		tvBirth.setText(birth);
		String avatar = getExtra("avatar");
		if (!"".equals(avatar)) {
			// The url's last path part serves as the cached file name.
			new AsyncImageLoader().loadImageImmediately(avatar, avatar.substring(avatar.lastIndexOf('/') + 1), ivAvatar);
		}
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are copied to fields on the click because SaveAsyncTask reads the
				// fields on its background thread.
				nickname = etNickname.getText().toString().trim();
				mood = etMood.getText().toString().trim();
				// Only the nickname is required; an empty mood is sent as it is.
				if ("".equals(nickname)) {
					ToastUtil.shortToast(mContext, R.string.input_text_not_allow_empty_nickname_tips_str);
				} else {
					new SaveAsyncTask().execute();
				}
			}
		});
		ivNicknameClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etNickname.setText("");
			}
		});
		ivMoodClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etMood.setText("");
			}
		});
		tvProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvinceDialog();
			}
		});
		tvBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(mIntent, PICK_AVATAR);
			}
		});
	}

	/**
	 * Picks a province, then one of its cities.
	 */
	private void showProvinceDialog() {
		// The names keep the order of mProvinces, so the dialog's index maps straight back to a
		// Province.
		String[] names = new String[mProvinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mProvinces.get(i).getName();
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.province_str)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						province = mProvinces.get(which).getName();
						// The city is cleared first so a new province never keeps the old
						// province's city; cancelling the city dialog leaves the province alone.
						city = "";
						tvProvince.setText(province);
						// final so the nested city listener can read it.
						final List<City> cities = mProvinces.get(which).getCities();
						// A province without cities ends the choice with the province alone.
						if (cities.size() == 0) {
							return;
						}
						String[] cityNames = new String[cities.size()];
						for (int i = 0; i < cityNames.length; i++) {
							cityNames[i] = cities.get(i).getName();
						}
						new AlertDialog.Builder(mContext).setTitle(province)
								.setItems(cityNames, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										city = cities.get(which).getName();
										tvProvince.setText(province + city);
									}
								}).show();
					}
				}).show();
	}

	/**
	 * Starts at the current birthday ("yyyy-MM-dd"), or at today when there is none.
	 */
	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		try {
			// An empty or malformed birth makes parse throw, and the calendar keeps the current
			// date.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
		} catch (Exception e) {
			// no birthday yet
		}
		// Calendar.MONTH is 0-based like the picker's month, so the dialog opens on the stored
		// month without adjustment.
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, so 1990, 0, 5 becomes "1990-01-05", the same pattern
				// the parser above reads.
				birth = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				tvBirth.setText(birth);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null) {
			// The picked content uri is resolved to a file path through its DATA column, the only
			// column asked for, hence index 0.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					new AvatarAsyncTask(cursor.getString(0)).execute();
				}
				// Closed whether or not a row was found; the path string is copied out before
				// that.
				cursor.close();
			}
		}
	}

	private void startProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str), true, false);
	}

	private void stopProgressDialog() {
		// Guarded so a call with no dialog showing does nothing, and cleared so a repeated call
		// does not dismiss twice.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * True for a reply with code 0. Otherwise shows the reply's message, or the general failure
	 * text when there is none.
	 */
	private boolean isSuccess(HttpResult result) {
		// A failed status is treated like a missing reply and falls to the general failure toast.
		ResponseData data = result.getStatus() ? (ResponseData) result.getData() : null;
		if (data != null && data.getCode() == 0) {
			return true;
		}
		if (data != null && data.getMsg() != null) {
			ToastUtil.shortToast(mContext, data.getMsg());
		} else {
			ToastUtil.shortToast(mContext, R.string.operation_fail_str);
		}
		return false;
	}

	private class ProvinceAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(Void... params) {
			return RegisterLogic.getProvince(UserProfileEditActivity.this.getClass().getSimpleName(), mContext);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			// A failed load leaves the empty list, so the province dialog shows no entries.
			if (result.getStatus()) {
				mProvinces = (List<Province>) result.getData();
			}
		}
	}

	private class SaveAsyncTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return RegisterLogic.setProfile(nickname, mood, province, city, birth,
					UserProfileEditActivity.this.getClass().getSimpleName(), mContext);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (isSuccess(result)) {
				// Only the nickname is copied into the in-memory user before it is stored; the
				// other saved values are not kept in the User here.
				User mUser = Configuration.getConfiguration().getUser();
				mUser.setNickname(nickname);
				Configuration.getConfiguration().storeAccountDB(mUser, mContext);
				ToastUtil.shortToast(mContext, R.string.submit_success_str);
				setResult(118);
				finish();
			}
		}
	}

	/**
	 * Uploads the picked picture as the new avatar and shows it.
	 */
	private class AvatarAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		private String path;
		private Bitmap bitmap;

		public AvatarAsyncTask(String path) {
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			try {
				FormFile mFormFile = FormFile.buildFormFile(path, 640, 640, "upimage");
				// A smaller 200x200 bitmap is decoded in the background too, so the view can show
				// the new avatar without another decode on the UI thread.
				bitmap = ImageUtil.getBitmapByPath(path, ImageUtil.getOptions(path), 200, 200);
				return RegisterLogic.setAvatar(new FormFile[] { mFormFile },
						UserProfileEditActivity.this.getClass().getSimpleName(), mContext);
			} catch (Exception e) {
				e.printStackTrace();
				// An empty result is returned instead of null, so onPostExecute always has an
				// object for isSuccess to read.
				return new HttpResult();
			}
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (isSuccess(result)) {
				// The local bitmap is shown only once the upload succeeded, so a failed upload
				// leaves the old avatar in place.
				ivAvatar.setImageBitmap(bitmap);
				// The reply's data is the new avatar's url. The own private messages and the scream
				// result show the logged-in user's avatar, so it is kept there and in the account table.
				String url = ((ResponseData) result.getData()).getData();
				// With no url in the reply the stored avatar stays unchanged, though the picture
				// is still shown.
				if (url != null) {
					User mUser = Configuration.getConfiguration().getUser();
					mUser.setAvatar(url);
					Configuration.getConfiguration().storeAccountDB(mUser, mContext);
				}
				// The profile screen reloads the new avatar even if this screen is left with back.
				setResult(118);
			}
		}
	}
}
