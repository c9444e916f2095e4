/*
 * Private and system message handling in two halves: network calls post forms through
 * ProtocolClient and return parsed lists or an HttpResult, while local calls read and write the
 * private_message and sys_message tables through the shared FansApplication.mDBOpenHelper. The
 * local query and insert key rows by the current user's uid from Configuration, so a user must be
 * loaded before they run. The unread-list fetchers return a list rather than an HttpResult, and
 * the set-to-read calls discard the reply entirely.
 */
package com.lanravio.business;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lanravio.FansApplication;
import com.lanravio.business.json.ParseJsonData;
import com.lanravio.config.Configuration;
import com.lanravio.models.PrivateMessage;
import com.lanravio.models.SysMessage;
import com.lanravio.net.FormFile;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MessageLogic {
	/**
	 * 获取用户私信未读消息列表
	 * 
	 * 
	 * @param mContext
	 * @return
	 */
	public static ArrayList<PrivateMessage> privateMsgUnreadList(Context mContext) {
		// Starts as an empty list, so an empty reply or a thrown exception yields an empty list
		// rather than null.
		ArrayList<PrivateMessage> mList = new ArrayList<PrivateMessage>();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "chat.getUnreadList");
		params.put("src", "android");
		try {
			HttpResult mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				mList = ParseJsonData.privateUnreadMessages(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			HttpResult mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		return mList;
	}

	/**
	 * 用户已 阅读私信未读消息
	 * 
	 * @param mContext
	 */
	public static void privateMsgReaded(Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "chat.setToRead");
		params.put("src", "android");
		try {
			// The reply is ignored and exceptions are only printed, so callers cannot tell whether
			// the server marked the messages read.
			ProtocolClient.postFormData(mContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取系统消息 列表
	 * 
	 * @param mContext
	 * @return
	 */
	public static ArrayList<SysMessage> sysMsgGetUnreadList(Context mContext) {
		ArrayList<SysMessage> mList = new ArrayList<SysMessage>();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "sysmsg.getUnreadList");
		params.put("src", "android");
		try {
			HttpResult mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				mList = ParseJsonData.sysUnreadMessages(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			HttpResult mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		return mList;
	}

	/**
	 * 用户把系统设为已读
	 * 
	 * @param mContext
	 */
	public static void sysMsgReaded(Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "sysmsg.setToRead");
		params.put("src", "android");
		try {
			ProtocolClient.postFormData(mContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户发送私信
	 * 
	 * @param tuid
	 *            目标用户id
	 * @param msg
	 *            消息内容
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult sendPrivateMsg(String tuid, String msg, String className, Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "chat.sendtext");
		params.put("src", "android");
		params.put("tuid", tuid);
		params.put("message", msg);
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				PrivateMessage mPrivateMessage = ParseJsonData.parseSendPrivateMsg(json);
				mHttpResult.setData(mPrivateMessage);
			}
		} catch (Exception e) {
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * Sends the same chat.sendtext form as sendPrivateMsg, but as an upload with the given files
	 * through postWithFile; the reply is returned unparsed, so data stays unset.
	 */
	public static HttpResult sendPic(String tuid, FormFile[] mFormFiles, String msg, String className, Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "chat.sendtext");
		params.put("src", "android");
		params.put("tuid", tuid);
		params.put("message", msg);
		try {
			mHttpResult = ProtocolClient.postWithFile(mContext, params, mFormFiles);
		} catch (Exception e) {
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 查询私聊消息
	 */

	public static ArrayList<PrivateMessage> queryPrivateMsg(final String uid) {
		// Both values are quoted with DatabaseUtils.sqlEscapeString before concatenation; the uid
		// argument is matched against the msgid column, scoped to the logged-in user's login_id,
		// sorted oldest first by createtime and capped at 100 rows.
		String sql = "select * from " + "private_message" + " where msgid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uid)) + " and " + "login_id" + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(Configuration.getConfiguration().getUser().getUid()))
				+ " order by " + "createtime" + " asc " + " limit 100";
		Cursor cursor = FansApplication.mDBOpenHelper.select(sql);
		if (cursor != null) {
			ArrayList<PrivateMessage> list = new ArrayList<PrivateMessage>();
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PrivateMessage mpm = new PrivateMessage();
				mpm.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				mpm.setName(cursor.getString(cursor.getColumnIndex("username")));
				mpm.setContent(cursor.getString(cursor.getColumnIndex("message")));
				// createtime is read as a long and turned into a string, so a stored 1500000000
				// becomes "1500000000".
				mpm.setDate(cursor.getLong(cursor.getColumnIndex("createtime")) + "");
				mpm.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				mpm.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
				list.add(mpm);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		// A null cursor from the helper gives null rather than an empty list, so callers must
		// handle both.
		return null;
	}

	public static void insertMeMsg(PrivateMessage privateMessage) {
		Map<String, String> mMeMessage = new HashMap<String, String>();
		// Both the id and uid columns take the message's uid.
		mMeMessage.put("id", privateMessage.getUid());
		mMeMessage.put("login_id", Configuration.getConfiguration().getUser().getUid());
		mMeMessage.put("uid", privateMessage.getUid());
		mMeMessage.put("username", privateMessage.getName());
		mMeMessage.put("message", privateMessage.getContent());

		mMeMessage.put("createtime", privateMessage.getDate());
		mMeMessage.put("avatar", privateMessage.getAvatar());

		mMeMessage.put("msgid", privateMessage.getMsgId());
		// Stored with read "1", so a message saved this way never counts as unread.
		mMeMessage.put("read", "1");
		FansApplication.mDBOpenHelper.insert(mMeMessage, "private_message");
	}

	/**
	 * 根据msgid更新私信未读状态为已读
	 * 
	 */
	public static void updatePrivateMessageByMsgId(String msgId) {
		// The selection args fill the two placeholders in order, msgId then "0", so only rows with
		// that msgid that are still unread get read set to 1.
		FansApplication.mDBOpenHelper.update(" " + "msgid" + "=?" + " and " + "read" + "=? ", new String[] { msgId, "0" },
				new HashMap<String, String>() {
					{
						put("read", "1");
					}
				}, "private_message");
	}

	/**
	 * 根据msgId删除私信息
	 * 
	 */
	public static void deletePrivateMessageByMsgId(String msgId) {
		FansApplication.mDBOpenHelper.delete("msgid",msgId,"private_message");
	}

	/**
	 * 更新所有系统消息状态为已读
	 * 
	 */
	public static void updateAllSysMessage(String login_id) {
		// Every sys_message row for login_id gets read set to 1, whatever its current value.
		FansApplication.mDBOpenHelper.update(" " + "login_id" + "=? ", new String[] { login_id }, new HashMap<String, String>() {
			{
				put("read", "1");
			}
		}, "sys_message");
	}

	/**
	 * 根据sysmsgId删除系统消息
	 * 
	 */
	public static void deleteSysMessageByMsgId( String sysmsgId) {
		FansApplication.mDBOpenHelper.delete("id", sysmsgId, "sys_message");
	}
}
