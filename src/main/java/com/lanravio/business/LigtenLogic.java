/*
 * Star-related requests: each static method fills a TreeMap of form fields naming a server method
 * plus src=android, posts it through ProtocolClient.postFormData, and parses the reply JSON with
 * ParseJsonData into the HttpResult's data. A thrown exception is swallowed and replaced by a new
 * HttpResult whose status is false. Every path then goes through HttpErrorUtil.callbackError with
 * the caller's className before returning. The methods hold no state and need no call order.
 */
package com.lanravio.business;

import android.content.Context;

import com.lanravio.business.json.ParseJsonData;
import com.lanravio.models.Star;
import com.lanravio.models.StarMeta;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;

import java.util.List;
import java.util.TreeMap;

/**
 * 偶像相关的 Action
 * 
 * 
 */
public class LigtenLogic {

	/**
	 * 获取我的偶像
	 * 
	 * @param start
	 *            开始的索引
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult getMyStars(int start, String className,
			Context mContext) {
		// Starts null and is replaced either by the client's result or, in the catch, by a failure
		// object, so callbackError never receives null.
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.getMyList");
		// Page size is fixed at 100 while start is the caller's offset; for example start 0 sends
		// start="0" and limit="100".
		params.put("limit", "100");
		params.put("start", String.valueOf(start));
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// An empty reply body leaves data unset but keeps whatever status the client set, so
			// callers must check data for null.
			if (!"".equals(json)) {
				List<Star> list = ParseJsonData.parseMyStars(json);
				mHttpResult.setData(list);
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
	 * 点亮粉丝团
	 * 
	 * @param starId
	 * @param className
	 * @param mContext
	 * @return
	 */
	public static HttpResult lighten(String starId, String className,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.lighten");
		params.put("starid", starId);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				SuccessAndShare successAndShare = ParseJsonData
						.parseLighten(json);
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
	 * 偷灯
	 * 
	 * @param starId
	 * @param className
	 * @param mContext
	 * @return
	 */
	public static HttpResult stealLighten(String starId, String className,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Same starid form as lighten, but naming the steal.lighten method.
		params.put("method", "steal.lighten");
		params.put("starid", starId);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// The reply goes to parseLighten, the same parser lighten uses, and here without the
			// empty-body check, so an empty reply is handed straight to the parser.
			SuccessAndShare successAndShare = ParseJsonData.parseLighten(json);
			mHttpResult.setData(successAndShare);
		} catch (Exception e) {
			// This catch prints no stack trace; the failure shows up only as status false.
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取所有的偶像
	 * 
	 * @param start
	 *            开始的索引
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return
	 */
	public static HttpResult getStars(int start, String className,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.getList");
		// Limit is 10000, so one call asks for up to 10000 entries starting at start.
		params.put("limit", String.valueOf(10000));
		params.put("start", String.valueOf(start));
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				// Parsed into StarMeta items, unlike getMyStars and getTopStars, which yield Star
				// items.
				List<StarMeta> list = ParseJsonData.parseStars(json);
				mHttpResult.setData(list);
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
	 * 获取点亮排行榜
	 * 
	 * @param className
	 *            activity ,or fragment name
	 * @param date
	 *            日期
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult getTopStars(String className, String date,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.lightenTop");
		params.put("limit", "100");
		// date is sent exactly as given, with no formatting here; limit caps the ranking at 100
		// entries.
		params.put("date", date);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				List<Star> list = ParseJsonData.parseTopStars(json);
				mHttpResult.setData(list);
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
