/*
 * Each public method sends one account or star request. It fills a sorted parameter map with a
 * "method" name and src "android", posts it through ProtocolClient, parses the JSON text with
 * ParseJsonData and stores the parsed object on the returned HttpResult. Status becomes true on a
 * reply code of 0, or on a non-null parse for profiles. Any exception replaces the result with a
 * fresh HttpResult whose status is false, and afterwards HttpErrorUtil.callbackError receives the
 * result along with the caller's className. getProvince instead reads a bundled asset file and
 * makes no request.
 */
package com.lanravio.business;

import android.content.Context;

import com.lanravio.business.json.ParseJsonData;
import com.lanravio.models.ExistRegistResponseData;
import com.lanravio.models.Profile;
import com.lanravio.models.Province;
import com.lanravio.models.ResponseData;
import com.lanravio.net.FormFile;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;
import com.lanravio.utils.XLog;

import java.io.InputStream;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;

/**
 * Only static methods; TAG prefixes every line logged through XLog, followed by the raw JSON text.
 */
public class RegisterLogic {
	public static final String TAG = "RegisterLogic";


	/** 注册 */
	public static HttpResult register(String username,String password,
			String nickname,String gender,String className,Context mContext){
		// The TreeMap keeps keys sorted, so the fields come out in the order gender, method,
		// nickname, password, src, username. className is only forwarded to the error callback.
		String json ="";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.register");
		params.put("username", username);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("gender", gender);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			// postFormData returns the HttpResult that the rest of the method fills in; the JSON
			// text is read from it.
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			// An empty JSON string skips parsing, so data stays unset and status keeps whatever
			// postFormData returned.
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.register(json);
				mHttpResult.setData(mResponseData);
				// A nonzero code still stores the parsed reply as data, so callers can read its
				// code, but status is not set to true.
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any result already returned by postFormData is dropped, and the caller receives a
			// new object that only has status false set.
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		// Runs on both the success and the exception path, after status has been decided.
		HttpErrorUtil.callbackError(mHttpResult,className);
		return mHttpResult;
	}
	
	
	/**自动注册
	 * @param username
	 * @param usertype
	 * @param nickname
	 * @param gender
	 * @return
	 */
	public static HttpResult autoRegister(String username, String usertype,
			String nickname, String gender, String className,
			Context mContext) {
		// Same flow as register, but usertype is sent in place of a password; the parsed reply is
		// held as a Profile and its code alone decides status.
		String json = "";
		Profile mProfile;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.autoregister");
		params.put("username", username);
		params.put("usertype", usertype);
		params.put("nickname", nickname);
		params.put("gender", gender);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mProfile = ParseJsonData.register(json);
				mHttpResult.setData(mProfile);
				if (mProfile.getCode() == 0) {

					mHttpResult.setStatus(true);
					
				}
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
	 * 修改密码
	 */
	public static HttpResult modifyPwd(String oldpwd, String newpwd,
			String className, Context mContext) {
		// The old and new passwords go out as oldpassword and newpassword. The reply is read by
		// the same parser as register, and only its code is checked.
		String json = "";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.passwd");
		params.put("oldpassword", oldpwd);
		params.put("newpassword", newpwd);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.register(json);
				mHttpResult.setData(mResponseData);
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**完善资料
	 * @param nickname
	 * @param mood
	 * @param province
	 * @param city
	 * @param birth
	 * @return
	 */
	public static HttpResult setProfile(String nickname, String mood,
			String province, String city, String birth,String className,Context mContext) {
		// The birth argument is sent under the key "birthday". Replies are read with
		// parseCommonResponse rather than the register parser, and code 0 marks success.
		String json ="";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.setProfile");
		params.put("nickname", nickname);
		params.put("mood", mood);
		params.put("province", province);
		params.put("city", city);
		params.put("birthday", birth);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.parseCommonResponse(json);
				mHttpResult.setData(mResponseData);
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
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
	 * Takes the same fields as the text-only overload, but postWithFile sends them together with
	 * the FormFile array, so profile fields and files travel in one request.
	 */
	public static HttpResult setProfile(FormFile[] mFormFiles,String nickname, String mood,
			String province, String city, String birth,String className,Context mContext) {
		String json ="";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.setProfile");
		params.put("nickname", nickname);
		params.put("mood", mood);
		params.put("province", province);
		params.put("city", city);
		params.put("birthday", birth);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postWithFile(mContext, params,mFormFiles);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.parseCommonResponse(json);
				mHttpResult.setData(mResponseData);
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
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
	 * 设置头像
	 */
	public static HttpResult setAvatar(FormFile[] mFormFiles,String className,Context mContext){
		String json ="";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Only method and src are sent as fields; the image itself goes in mFormFiles through
		// postWithFile.
		params.put("method", "account.avatar");
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postWithFile(mContext, params,mFormFiles);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.parseCommonResponse(json);
				mHttpResult.setData(mResponseData);
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**获取资料
	 * @param uid
	 * @return
	 */
	public static HttpResult getProfile(String uid,String className,Context mContext){
		// Success here depends on parseProfile, which also takes the Context, returning a non-null
		// Profile, not on a reply code.
		String json ="";
		Profile mProfile;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.getProfile");
		params.put("uid", uid);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext,params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mProfile = ParseJsonData.parseProfile(json,mContext);
				// Data is set only when the parse succeeds, so a null parse leaves data as
				// postFormData returned it, with status forced to false.
				if (mProfile != null) {
					mHttpResult.setData(mProfile);
					mHttpResult.setStatus(true);
				} else {
					mHttpResult.setStatus(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**获取省份
	 * @return
	 */
	public static HttpResult getProvince(String className,Context mContext) {
		// Reads province.txt from the app's assets rather than the network. The HttpResult is
		// created up front because there is no request to produce one.
		String json = "";
		List<Province> mProvinces;
		HttpResult mHttpResult = new HttpResult();
		String fileName = "province.txt";

			//从assets目录下读取
			InputStream in;
			try {
				in = mContext.getResources().getAssets().open(fileName);
				// The buffer is sized from available() and filled by one read call, then decoded
				// as UTF-8 by EncodingUtils.
				int length = in.available();
				byte[]  buffer = new byte[length];     
		        in.read(buffer);
		        in.close();
		        json = EncodingUtils.getString(buffer, "UTF-8");
			
				XLog.i(TAG + "json:" + json);
				// An empty file leaves status untouched and no data set; a null province list sets
				// status false.
				if (!"".equals(json)) {// 判断是否读取到数据
					mProvinces = ParseJsonData.parseProvince(json);
					if (mProvinces != null) {
						mHttpResult.setData(mProvinces);
						mHttpResult.setStatus(true);
					} else {
						mHttpResult.setStatus(false);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				mHttpResult = new HttpResult();
				mHttpResult.setStatus(false);
			}
		
		return mHttpResult;
	}

	/**检测是否已存在
	 * @return
	 */
	public static HttpResult exist(String username,String usertype,String className,Context mContext){
		// Sends username with its usertype. The reply parses into ExistRegistResponseData, and
		// code 0 alone sets status true, so callers read the parsed object for its other fields.
		String json ="";
		ExistRegistResponseData mExistRegistResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "account.exist");
		params.put("username", username);
		params.put("usertype", usertype);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mExistRegistResponseData = ParseJsonData.exist(json);
				mHttpResult.setData(mExistRegistResponseData);
				if (mExistRegistResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	/**明星列表
	 * @param limit
	 * @param start
	 * @return
	 */
	public static HttpResult getStarList(String limit,String start,String className,Context mContext){
		// limit and start are forwarded as strings exactly as given, without checks; the reply
		// goes through the register parser into a ResponseData.
		String json ="";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.getList");
		params.put("limit", limit);
		params.put("start", start);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		ResponseData mResponseData;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.register(json);
				mHttpResult.setData(mResponseData);
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	/*** 搜索明星
	 * @param key
	 * @param starid
	 * @return
	 */
	public static HttpResult starSearch(String key, String starid,
			String className, Context mContext) {
		// Sends key and starid, then uses the same register parser and code check as register.
		String json = "";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.search");
		params.put("key", key);
		params.put("starid", starid);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.register(json);
				mHttpResult.setData(mResponseData);
				if (mResponseData.getCode() == 0) {
					mHttpResult.setStatus(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	/*** 申请明星粉丝团
	 * @param name
	 * @param gender
	 * @param className
	 * @return
	 */
	public static HttpResult starApply(String name, String gender,
			String className, Context mContext) {
		// Sends name and gender with the same parse-and-check flow.
		String json = "";
		ResponseData mResponseData;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "star.apply");
		params.put("name", name);
		params.put("gender", gender);
		params.put("src", "android");
		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			json = mHttpResult.getJson();
			XLog.i(TAG + "json:" + json);
			if (!"".equals(json)) {// 判断是否请求到数据
				mResponseData = ParseJsonData.register(json);
				mHttpResult.setData(mResponseData);
				// Unlike the other methods, status is written for both outcomes here, so a nonzero
				// code sets it to false explicitly.
				mHttpResult.setStatus(mResponseData.getCode() == 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	
}
