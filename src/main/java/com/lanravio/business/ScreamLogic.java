/*
 * Talks to the server's scream-game methods: it uploads a measured decibel value for a star and
 * fetches star and fan rankings plus one star's and the current user's standing. Each method posts
 * a TreeMap of form fields through ProtocolClient, using FansApplication.instance as the Context
 * so no caller context is needed. Each returns an HttpResult that is never null. Unlike the
 * bulletin-board calls, these methods never set a success status and report nothing to an error
 * callback; only an exception produces a result with status false.
 */
package com.lanravio.business;

import android.util.Log;

import com.lanravio.FansApplication;
import com.lanravio.business.json.ParseJsonData;
import com.lanravio.models.Star;
import com.lanravio.models.User;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ScreamLogic {

	public static HttpResult uploadDecibel(double decibel, String starID) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gameScream.saveUserDecibel");
		params.put("starid", starID);
		// String.valueOf formats the double as Java text, e.g. 87.5 becomes "87.5" and 90 becomes
		// "90.0".
		params.put("decibel", String.valueOf(decibel));
		params.put("src", "android");

		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(FansApplication.instance,
					params);
			
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {

				// The value returned by parseMyStars is not kept, so the result carries only what
				// ProtocolClient put in it.
				ParseJsonData.parseMyStars(json);
				
				Log.e("upload", json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}

		return mHttpResult;
	}

	public static HttpResult getStarsRank() {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gameScream.getScreamStarList");
		// Sends a limit of 100; getFansRank below sends no limit at all.
		params.put("limit", "100");
		params.put("src", "android");

		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(FansApplication.instance,
					params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {

				List<Star> starsList = ParseJsonData
						.parseRankStars(json);
				// The parsed list is stored without a null check, so callers can receive null data
				// on a non-empty reply.
				mHttpResult.setData(starsList);
				Log.e("starsRank", json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}

		return mHttpResult;
	}
	public static HttpResult getFansRank() {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gameScream.getScreamFansList");
		params.put("src", "android");

		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(FansApplication.instance,
					params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {

				List<User> fansList = ParseJsonData
						.parseRankFans(json);
				mHttpResult.setData(fansList);
				Log.e("fansRank", json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}

		return mHttpResult;
	}
	public static HttpResult getStarInfo(String starID) {
		Log.e("sl", "starID"+starID);
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gameScream.getScreamStar");
		params.put("src", "android");
		params.put("starid", starID);

		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(FansApplication.instance,
					params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {

				JSONObject jObject = new JSONObject(json);
				// getString throws JSONException when msg is missing, and the catch turns that
				// into a failed result; the value itself only feeds the log.
				Log.e("e", "obj"+jObject.getString("msg"));
				JSONObject jData = jObject.getJSONObject("data");
				HashMap<String, Object> to = new HashMap<String, Object>();
				// Only the rank integer is exposed, under the key "rank"; the other fields of data
				// are dropped.
				to.put("rank", jData.getInt("rank"));
				mHttpResult.setData(to);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}

		return mHttpResult;
	}
	public static HttpResult getUserInfo() {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "gameScream.getScreamFans");
		params.put("src", "android");

		HttpResult mHttpResult = null;
		try {
			mHttpResult = ProtocolClient.postFormData(FansApplication.instance,
					params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {

				JSONObject jObject = new JSONObject(json);
				Log.e("e", "obj"+jObject.getString("msg"));
				JSONObject jData = jObject.getJSONObject("data");
				HashMap<String, Object> to = new HashMap<String, Object>();
				// The server field defeat_percent is read as a double and stored under the key
				// "defeatPrecent", which is the name callers must look up.
				to.put("defeatPrecent", jData.getDouble("defeat_percent"));
				mHttpResult.setData(to);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}

		return mHttpResult;
	}
}
