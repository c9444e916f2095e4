/*
 * Reminder counts come from two places. getAllRemind asks the server through ProtocolClient and
 * parses a Remind, while the query and update methods read and write the remind_message table
 * through the shared FansApplication.mDBOpenHelper, keyed by a uid. setRemindReaded posts a
 * request that marks every reminder read and ignores the reply.
 */
package com.lanravio.business;

import android.content.Context;
import android.database.Cursor;

import com.lanravio.FansApplication;
import com.lanravio.business.json.ParseJsonData;
import com.lanravio.config.Configuration;
import com.lanravio.db.DBOpenHelper;
import com.lanravio.models.Remind;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**@describe 消息提醒logic
 */
public class RemindLogic {
	
	public static final String TAG = "RemindLogic";

	
	/**查询所有的消息总数（非本地数据库，从服务器上取得信息）
	 * @return
	 */
	public static Remind getAllRemind(Context mContext){
		// Returns null when the reply is empty or any exception occurs, because mRemind is only
		// assigned after a successful parse.
		String json="";
		Remind mRemind = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "remind.getall");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			
			if (!"".equals(json)) {// 判断是否请求到数据
				mRemind = ParseJsonData.parseRemind(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}			
		return mRemind;
	}
	
	
	/*** 查询所有的未读信息
	 * @return
	 */
	public static Remind queryAllUnreadMsgCount() {
		Remind mRemind = null;
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		// An empty uid skips the query and returns null. The uid is appended unquoted, so uid
		// "123" gives "select * from remind_message where uid=123".
		if(!"".equals(Configuration.getConfiguration().getUser().getUid())){
			Cursor mCursor = mDBOpenHelper.select("select * from remind_message where uid="
					+ Configuration.getConfiguration().getUser().getUid());
			if (mCursor != null && mCursor.getCount() > 0) {
				// Reads only the first row, because moveToFirst is followed by break. Only bbs_fav
				// and bbs_mine are copied into the Remind.
				while (mCursor.moveToFirst()) {
					// 数据封装
					mRemind = new Remind();
					mRemind.setBbs_fav(mCursor.getInt(mCursor
							.getColumnIndex("bbs_fav")));
					mRemind.setBbs_mine(mCursor.getInt(mCursor
							.getColumnIndex("bbs_mine")));

					break;
				}
			}
			// The cursor is closed whenever one was returned, including when it had no rows.
			if(mCursor!=null)mCursor.close();
		}
		return mRemind;
	}
	
	/*** 更新消息数
	 * @param bbs_fav
	 * @param bbs_mine
	 * @param uid
	 * @return
	 */
	public static  boolean updateMsgCount(int bbs_fav,int bbs_mine,String uid){
		// Uses the uid passed in, not the configured user. A positive value from update, such as
		// 1, gives true; 0 or an exception gives false.
		long update_flag = 0;
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		try {			
			//修改数据
			Map<String,String> m = new HashMap<String,String>();
			m.put("bbs_fav", String.valueOf(bbs_fav));
			m.put("bbs_mine", String.valueOf(bbs_mine));
			update_flag = mDBOpenHelper.update("uid", uid, m,"remind_message");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {			
			// The shared helper is closed after every attempt, including failed ones.
			if(mDBOpenHelper!=null)mDBOpenHelper.close();
		}
		return update_flag >0?true:false;
	}
	
	/*** 查询最新获得的礼物数
	 * @return
	 */
	public static int queryNewGiftCount() {
		// Returns 0 when the uid is empty, the query returns no rows, or the gift column holds 0.
		int gift_count = 0;
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		if(!"".equals(Configuration.getConfiguration().getUser().getUid())){
			Cursor mCursor = mDBOpenHelper.select("select * from remind_message where uid="
					+ Configuration.getConfiguration().getUser().getUid());
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToFirst()) {
					gift_count = mCursor.getInt(mCursor
							.getColumnIndex("gift"));
					break;
				}
			}
			if(mCursor!=null)mCursor.close();
		}
		return gift_count;
	}
	
	
	/*** 更新最新获得礼物数
	 * @param newGiftCount
	 * @return
	 */
	public static  boolean updateNewGiftCount(int newGiftCount){
		long update_flag = 0;
		DBOpenHelper mDBOpenHelper = FansApplication.mDBOpenHelper;
		try {			
			//修改数据
			Map<String,String> m = new HashMap<String,String>();
			m.put("gift", String.valueOf(newGiftCount));
			// Unlike updateMsgCount, the row is chosen by the configured user's uid; only the gift
			// column is written.
			update_flag = mDBOpenHelper.update("uid", Configuration.getConfiguration().getUser().getUid(), m,"remind_message");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {			
			if(mDBOpenHelper!=null)mDBOpenHelper.close();
		}
		return update_flag >0?true:false;
	}
	
	/**设置所有消息为已读
	 */
	public static void setRemindReaded(Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "remind.setread");
		params.put("key", "all");
		params.put("src", "android");
		try {
			// The reply is not read, and exceptions are printed and swallowed, so the caller gets
			// no sign of failure.
			ProtocolClient.postFormData(mContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
