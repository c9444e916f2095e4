package com.lanravio.business;

import android.content.Context;

import com.lanravio.business.json.ParseJsonData;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;

import java.util.TreeMap;

/**
 * 粉丝团的 Actions
 * 
 * 
 */
public class FanGroupLogic {

	/**
	 * 加入粉丝团
	 * 
	 * @param starId
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult joinFanGroup(String starId, String className,
			Context mContext) {
		// mHttpResult stays null until postFormData returns. Any exception in the post or the
		// parse replaces it with a fresh result whose status is FALSE, so the caller always gets a
		// non-null HttpResult.
		HttpResult mHttpResult = null;
		// TreeMap keeps the parameters sorted by key ("method", "src", "starid"), so they reach
		// ProtocolClient in the same order on every call.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.follow");
		params.put("starid", starId);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// Putting the literal first means a null json cannot throw here. An empty body leaves
			// data unset but does not mark the result as failed.
			if (!"".equals(json)) {
				SuccessAndShare successAndShare = ParseJsonData
						.parseJoinFanGroup(json);
				mHttpResult.setData(successAndShare);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		// The error callback runs on both the success path and the exception path, after
		// mHttpResult has been settled. className is passed through unchanged.
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 退出粉丝团
	 * 
	 * @param starId
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult exitFanGroup(String starId, String className,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Same request shape as joinFanGroup. Only the method name and the parser differ.
		params.put("method", "star.unfollow");
		params.put("starid", starId);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				SuccessAndShare successAndShare = ParseJsonData
						.parseExitFanGroup(json);
				mHttpResult.setData(successAndShare);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 根据Id获取Star
	 * 
	 * @param starid
	 *            获取索引的ID
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult getSingleStars(String starid, String className,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.search");
		params.put("starid", starid);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				// Data is a single Star, not a list, even though the method name is plural.
				Star mStar = ParseJsonData.parseSingleMyStars(json);
				mHttpResult.setData(mStar);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;

	}

	/**
	 * 获取粉丝团简介
	 * 
	 * @param starid
	 *            获取索引的ID
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult getFansGroupProfile(String starid,
			String className, Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.getByStarid");
		params.put("starid", starid);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				// Same starid request as getSingleStars, but it uses star.getByStarid and a
				// different parser. Both put a Star into data; this one null when the reply has none.
				Star mStar = ParseJsonData.parseFansGroupProfile(json);
				mHttpResult.setData(mStar);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;

	}

}
