/*
 * Account requests for login, auto-login, password reset and the splash image each post one form
 * through ProtocolClient.postFormData and put the parsed reply into the returned HttpResult.
 * Unlike the star and fan-group calls, a null parse result here also sets status false, so a reply
 * that parses to nothing counts as a failure. Exceptions become a fresh HttpResult with status
 * false. Every method except getLoadingImage then reports through HttpErrorUtil.callbackError with
 * the caller's className.
 */
package com.lanravio.business;

import android.content.Context;

import com.lanravio.business.json.ParseJsonData;
import com.lanravio.models.LoadingImage;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.ResponseData;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;
import com.lanravio.utils.XLog;

import java.util.TreeMap;

/**
 * 所有跟登录相关的操作 Action
 * 
 * 
 */
public class LoginLogic {

	/**
	 * Prefix for XLog lines; it is concatenated with no separator, so a line reads like
	 * "LoginLogicjson:{...}".
	 */
	public static final String TAG = "LoginLogic";

	/**
	 * 用户登录
	 * 
	 * @param username
	 *            手机号或者邮件
	 * @param pwd
	 *            密码
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult login(String username, String pwd,
			String className, Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.login");
		params.put("username", username);
		// The password is placed into the form exactly as passed in, with no hashing or encoding
		// in this method.
		params.put("password", pwd);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {
				LoginResponseData mLoginResponseData = ParseJsonData
						.login(json);
				// A null from ParseJsonData.login marks failure even though the HTTP call itself
				// returned a result.
				if (mLoginResponseData != null) {
					mHttpResult.setData(mLoginResponseData);
				} else {
					mHttpResult.setStatus(Boolean.FALSE);
				}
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
	 * 用户自动登录
	 * 
	 * @param userName
	 *            手机号或邮件
	 * @param userType
	 *            注册类型
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult autoLogin(String userName, String userType,
			String className, Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.autologin");
		params.put("username", userName);
		// Auto-login sends username and usertype but no password, and reuses the login parser, so
		// callers get the same LoginResponseData shape as from login.
		params.put("usertype", userType);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {
				LoginResponseData mLoginResponseData = ParseJsonData
						.login(json);
				if (mLoginResponseData != null) {
					mHttpResult.setData(mLoginResponseData);
				} else {
					mHttpResult.setStatus(Boolean.FALSE);
				}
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
	 * 忘记密码重置密码
	 * 
	 * @param email
	 *            邮箱
	 * @param className
	 *            activity ,or fragment name
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult resetPwd(String email, String className,
			Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.getpwd");
		params.put("email", email);
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					// Copies the code from the reply body onto the HttpResult so callers can read
					// it there without unpacking data.
					mHttpResult.setCode(mResponseData.getCode());
				} else {
					mHttpResult.setStatus(Boolean.FALSE);
				}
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
	 * 获取开屏图片.
	 * 
	 * @param mContext
	 *            Context
	 * @return HttpResult
	 */
	public static HttpResult getLoadingImage(Context mContext) {
		HttpResult mHttpResult = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "sysmsg.getLoadImag");
		params.put("src", "android");
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				LoadingImage mLoadingImage = ParseJsonData
						.parseLoadingImage(json);
				if (mLoadingImage != null) {
					mHttpResult.setData(mLoadingImage);
				} else {
					mHttpResult.setStatus(Boolean.FALSE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(Boolean.FALSE);
		}
		// No callbackError call here, so a failed splash-image fetch raises no error callback;
		// callers see only status false or null data.
		return mHttpResult;

	}

}
