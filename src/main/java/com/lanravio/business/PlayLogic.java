/*
 * Wraps each server action of the star-stealing, invisibility-shield and gift game in a static
 * method that needs no instance and shares no state. Each method fills a sorted parameter map with
 * a method name plus the fixed source "android", posts it through ProtocolClient, and parses any
 * non-empty JSON reply with ParseJsonData into a model stored as the result's data. Any exception
 * along the way swaps the response for a new HttpResult whose status is false. Every method except
 * robGiftShare then passes the result and the caller's className to HttpErrorUtil.callbackError
 * before returning it.
 */
package com.lanravio.business;

import android.content.Context;

import com.lanravio.business.json.ParseJsonData;
import com.lanravio.config.Configuration;
import com.lanravio.models.GameInfo;
import com.lanravio.models.GiftInfo;
import com.lanravio.models.RobResult;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;
import com.lanravio.utils.XLog;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class PlayLogic {
	/**
	 * 获取我的所有明星列表
	 */
	public static HttpResult getMyStars(int start, String className,
			Context mContext) {
		// The same request as the star list's, so the star list's logic serves both.
		return LigtenLogic.getMyStars(start, className, mContext);
	}

	/**
	 * 获取游戏属性
	 */
	public static HttpResult getGameInfo(String className, Context mContext) {
		// The "method" value selects the server action; a TreeMap keeps the keys in sorted order
		// whatever the insertion order.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "steal.getValue");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// Unlike exchange, this parses whenever the body is non-empty and does not first check
			// isValidData, so the game values are parsed even from a reply not judged valid.
			if (!"".equals(json)) {
				GameInfo gameInfo = ParseJsonData.getGameInfo(json);
				mHttpResult.setData(gameInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure lands here too, so a reply that arrived but could not be parsed is
			// discarded and reported only as a plain failure.
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		// Runs on both the success and the failure path, and the className tells the error handler
		// which screen made the request.
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 兑换明星
	 */
	public static HttpResult exchange(GameInfo gameInfo, String className,
			Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "steal.exchange");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("wangtf", "json:" + json);
			// Data is set only when the reply is valid and non-empty; otherwise the result is
			// returned with no data attached.
			if (mHttpResult.isValidData() && !"".equals(json)) {
				// The parser is given the caller's GameInfo as well as the JSON, so the returned
				// data is built from both.
				mHttpResult.setData(ParseJsonData.exchange(json, gameInfo));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取最近去过的明星
	 */
	public static HttpResult recentlyStealStars(String className,
			Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "steal.often_star");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// When the reply is invalid or empty, no data is set and the list stays null rather
			// than empty.
			if (mHttpResult.isValidData() && !"".equals(json)) {
				ArrayList<Star> stars = ParseJsonData
						.parseRecentlyStars(json);
				mHttpResult.setData(stars);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 偷明星
	 */
	public static HttpResult steal(String starId, String className,
			Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "steal.play");
		// The chosen star's id goes to the server as "starid"; null is passed through to the map
		// unchecked.
		params.put("starid", starId);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// The parsed SuccessAndShare becomes the data only for a valid, non-empty reply.
			if (mHttpResult.isValidData() && !"".equals(json)) {
				SuccessAndShare successAndShare = ParseJsonData
						.parseSteal(json);
				mHttpResult.setData(successAndShare);
			}
		} catch (Exception e) {
			// Unlike most methods here, this catch does not print the stack trace, so the failure
			// leaves no local trace.
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取隐身道具属性
	 */
	public static HttpResult getInzeroInfo(String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "shield.getValue");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// Shield values are read with the same GameInfo parser as the steal values, so callers
			// get the same model type from both.
			if (!"".equals(json)) {
				GameInfo gameInfo = ParseJsonData.getGameInfo(json);
				mHttpResult.setData(gameInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 兑换隐身道具
	 */
	public static HttpResult inzeroExchange(GameInfo gameInfo,
			String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "shield.exchange");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("wangtf", "json:" + json);
			// Same flow as exchange, with the shield action name; the caller's GameInfo feeds the
			// parser.
			if (mHttpResult.isValidData() && !"".equals(json)) {
				mHttpResult.setData(ParseJsonData.exchange(json, gameInfo));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 使用隐身道具
	 */
	public static HttpResult inzeroInuse(String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "shield.play");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (mHttpResult.isValidData() && !"".equals(json)) {
				// The data is the long array that parseInZeroInUse returns, set only for a valid,
				// non-empty reply.
				long[] time = ParseJsonData.parseInZeroInUse(json);
				mHttpResult.setData(time);
			}
		} catch (Exception e) {
			// Like steal, this catch prints nothing and only marks the result as failed.
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 礼物列表
	 */
	public static HttpResult getGiftInfos(String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gift.getList");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// The gift calls from here on check only for a non-empty body, not isValidData, before
			// parsing.
			if (!"".equals(json)) {
				ArrayList<GiftInfo> giftInfos = ParseJsonData
						.getGiftInfos(json);
				mHttpResult.setData(giftInfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取礼物详情
	 */
	public static HttpResult getGiftInfoById(String id, String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gift.getById");
		// The gift id is sent as "giftid", the same key robGift uses.
		params.put("giftid", id);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				GiftInfo giftInfo = ParseJsonData
						.parseGiftInfo(json);
				mHttpResult.setData(giftInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 抢礼物
	 */
	public static HttpResult robGift(String giftId,
			String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gift.play");
		params.put("giftid", giftId);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				// The RobResult is parsed from any non-empty body; a body the parser rejects
				// becomes a failed result in the catch.
				RobResult ret = ParseJsonData
						.parseRobGift(json);
				mHttpResult.setData(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 我的礼物列表
	 */
	public static HttpResult getMyGiftInfos(String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gift.getMyList");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				ArrayList<GiftInfo> giftInfos = ParseJsonData
						.getMyGiftInfos(json);
				mHttpResult.setData(giftInfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 提交抢礼物用户信息
	 */
	public static HttpResult commitInfo(String logid, String address, String phone, String name,
			String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gift.setContact");
		// Four contact fields go to the server: the log id, the address, the phone as "mobile" and
		// the name as "realname".
		params.put("logid", logid);
		params.put("address", address);
		params.put("mobile", phone);
		params.put("realname", name);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				boolean flag = ParseJsonData.parseCommitInfo(json);
				// The parsed flag is autoboxed, so the data is a Boolean object.
				mHttpResult.setData(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取用户积分
	 */
	public static HttpResult getMyCredit(String className, Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.getCredit");
		// The username is read from the global configuration before the try block, so this lookup
		// is not covered by the catch below.
		params.put("username", Configuration.getConfiguration().getUser().getUsername());
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				String credit = ParseJsonData.parseCredit(json);
				// The credit is kept as the String the parser returns; no number conversion
				// happens here.
				mHttpResult.setData(credit);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	/**
	 * 抢礼物分享
	 */
	public static HttpResult robGiftShare(Context mContext) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "bbs.share");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				JSONObject jsonObject = new JSONObject(json);
				// The reply is parsed directly here rather than through ParseJsonData; getString
				// throws if "code" is missing, which the catch turns into a failed result.
				String code = jsonObject.getString("code");
				mHttpResult.setData(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		// No className is taken and callbackError is not called, so the caller must read the
		// status and data itself to detect a failure.
		return mHttpResult;
	}
	
}
