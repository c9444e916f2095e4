/*
 * Holds app-wide settings in a lazily created singleton: the current User, a star list, a request
 * date type and an LruBitmapCache built at construction. Account persistence goes through the
 * shared FansApplication.mDBOpenHelper on the account table: getAccountDB reads the default row,
 * storeAccountDB updates or inserts it, onlyClearCookiesDB blanks the cu and cs columns, and
 * clearAccountDB deletes all rows. Each of these DB methods catches and prints exceptions rather
 * than throwing, and closes the helper's database in finally; the helper reopens it on its next
 * call.
 */
package com.lanravio.config;

import android.content.Context;
import android.database.Cursor;

import com.lanravio.FansApplication;
import com.lanravio.cache.LruBitmapCache;
import com.lanravio.db.DBOpenHelper;
import com.lanravio.models.StarMeta;
import com.lanravio.models.User;
import com.lanravio.utils.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Configuration {
	private static Configuration mConfiguration;
	private LruBitmapCache mLruBitmapCache;
	private int requestDateType = 2;
	private ArrayList<StarMeta> stars = new ArrayList<StarMeta>();
	User user = new User();

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getRequestDateType() {
		return requestDateType;
	}

	public void setRequestDateType(int requestDateType) {
		this.requestDateType = requestDateType;
	}

	private Configuration() {
		init(FansApplication.getInstance().getApplicationContext());
	}

	/**
	 * Built on first call; the constructor needs FansApplication.getInstance() to return the
	 * running application, since init takes its context from there.
	 */
	public static Configuration getConfiguration() {
		if (mConfiguration == null) {
			mConfiguration = new Configuration();
		}
		return mConfiguration;
	}

	public LruBitmapCache getLruBitmapCache() {
		return mLruBitmapCache;
	}

	public void initLruBitmapCache(Context context) {
		this.mLruBitmapCache = new LruBitmapCache(context);
	}

	public ArrayList<StarMeta> getStars() {
		return stars;
	}

	public void setStars(ArrayList<StarMeta> stars) {
		this.stars = stars;
	}

	public void init(Context context) {
		initLruBitmapCache(context);
		createAccountDB(context);
	}

	/**
	 * Reads the first row whose default_account is 0 into a new User; with no such row, or on any
	 * exception (including a null cursor from select), the returned User keeps its default field
	 * values.
	 */
	public User getAccountDB(Context context) {
		User mUser = new User();
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		Cursor cursor = null;
		try {
			String sql = "select * from account where default_account=0";
			cursor = mDBOpenHelper.select(sql);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mUser.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					mUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					mUser.setUsertype(cursor.getString(cursor.getColumnIndex("usertype")));
					mUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					mUser.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
					mUser.setGender(cursor.getString(cursor.getColumnIndex("gender")));
					mUser.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
					mUser.setCu(cursor.getString(cursor.getColumnIndex("cu")));
					mUser.setCs(cursor.getString(cursor.getColumnIndex("cs")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDBOpenHelper != null) {
				mDBOpenHelper.close();
			}
		}
		XLog.i("get from db" + mUser.toString());
		return mUser;
	}

	/**
	 * First sets default_account to "0" on every row, then writes the user fields to rows matching
	 * default_account = "0"; the text "0" matches the INTEGER column through SQLite type affinity.
	 */
	public void storeAccountDB(User mUser, Context context) {
		XLog.i("store to db" + mUser.toString());
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		try {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("default_account", "0");
			mDBOpenHelper.update(fields, "account");
			fields.put("uid", mUser.getUid());
			fields.put("username", mUser.getUsername());
			fields.put("usertype", mUser.getUsertype());
			fields.put("password", mUser.getPassword());
			fields.put("nickname", mUser.getNickname());
			fields.put("gender", mUser.getGender());
			fields.put("avatar", mUser.getAvatar());
			fields.put("cu", mUser.getCu());
			fields.put("cs", mUser.getCs());
			long ret = mDBOpenHelper.update("default_account", "0", fields, "account");
			// Example: on an empty account table both updates touch 0 rows, ret is 0, so one row
			// is inserted, carrying default_account "0" from the same map.
			if (ret <= 0) {
				mDBOpenHelper.insert(fields, "account");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDBOpenHelper != null) {
				mDBOpenHelper.close();
			}
		}
	}

	public void onlyClearCookiesDB(Context context) {
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		try {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("cu", "");
			fields.put("cs", "");
			long retValue = mDBOpenHelper.update(fields, "account");
			XLog.i("onlyClearCookiesDB return:" + retValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDBOpenHelper != null) {
				mDBOpenHelper.close();
			}
		}
	}

	/**
	 * Returns the shared helper without creating one; init discards the result.
	 */
	public DBOpenHelper createAccountDB(Context context) {
		return FansApplication.mDBOpenHelper;
	}

	public void clearAccountDB(Context context) {
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		try {
			mDBOpenHelper.deleteAll("account");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDBOpenHelper != null) {
				mDBOpenHelper.close();
			}
		}
	}
}
