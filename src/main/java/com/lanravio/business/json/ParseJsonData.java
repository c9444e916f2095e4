/*
 * Turns the JSON reply strings returned by the server into the app's model objects, lists, flags
 * and time pairs. Every method is static and follows the same path: reject an empty string early,
 * parse the top-level object, read its "code", "msg" or "data" member, and copy fields one by one
 * into a new model. No method rethrows. A JSONException or any other exception is caught and
 * logged through XLog, so a failure shows up to the caller as null, an empty or partly filled
 * list, or a partly filled object, depending on the method. Callers must check what they get back
 * instead of relying on exceptions.
 */
package com.lanravio.business.json;

import android.content.Context;

import com.lanravio.models.City;
import com.lanravio.models.Comment;
import com.lanravio.models.ExistRegistResponseData;
import com.lanravio.models.ExpressInfo;
import com.lanravio.models.GameInfo;
import com.lanravio.models.GiftInfo;
import com.lanravio.models.LoadingImage;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.LuckUser;
import com.lanravio.models.PrivateMessage;
import com.lanravio.models.Profile;
import com.lanravio.models.ProfileStar;
import com.lanravio.models.Props;
import com.lanravio.models.Province;
import com.lanravio.models.Remind;
import com.lanravio.models.ResponseData;
import com.lanravio.models.RobResult;
import com.lanravio.models.Say;
import com.lanravio.models.SayDetail;
import com.lanravio.models.ScreamFan;
import com.lanravio.models.ScreamResult;
import com.lanravio.models.Star;
import com.lanravio.models.StarMeta;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.models.SysMessage;
import com.lanravio.models.User;
import com.lanravio.utils.TimeUtil;
import com.lanravio.utils.XLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Each method reads only its arguments and builds fresh results, except exchange,
 * which updates the GameInfo it is given.
 */
public class ParseJsonData {

	/**
	 * 解析上传分贝后返回的json数据（目前只校验data字段，结果始终为null）
	 * 
	 * @param json
	 * @return ScreamResult
	 */
	public static ScreamResult parseDecibelUpload(String json) {
		ScreamResult ret = null;
		try {
			JSONObject mAllJSONObject = new JSONObject(json);
			mAllJSONObject.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 解析明星排行接口返回的json数据 返回明星的List介绍即可
	 * 
	 * @param json
	 * @return List<Star>
	 */
	public static List<Star> parseRankStars(String json) {
		List<Star> mList = null;
		if ("".equals(json)) {
			mList = null;
		} else {
			mList = new ArrayList<Star>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mStarJSONArray = mAllJSONObject.getJSONArray("data");
				// If an entry fails part way, for example when the second of three entries lacks
				// "rank", the catch below stops the loop and the list keeps only the first star.
				for (int i = 0; i < mStarJSONArray.length(); i++) {
					// optJSONObject returns null for an entry that is not an object. The getString
					// that follows then throws a NullPointerException, which the generic catch
					// logs.
					JSONObject mStarJSONObject = mStarJSONArray.optJSONObject(i);
					Star s = new Star();
					s.setUid(mStarJSONObject.getString("star_id"));
					s.setNickname(mStarJSONObject.getString("name"));
					s.setAvatar(mStarJSONObject.getString("imagepath"));
					s.setRank(mStarJSONObject.getInt("rank"));
					mList.add(s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mList;
	}

	/**
	 * 解析粉丝排行接口返回的json数据 返回粉丝的List介绍即可
	 * 
	 * @param json
	 * @return List<User>
	 */
	public static List<User> parseRankFans(String json) {
		List<User> mList = null;
		if ("".equals(json)) {
			mList = null;
		} else {
			mList = new ArrayList<User>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mFanJSONArray = mAllJSONObject.getJSONArray("data");
				for (int i = 0; i < mFanJSONArray.length(); i++) {
					JSONObject mFanJSONObject = mFanJSONArray.optJSONObject(i);
					ScreamFan s = new ScreamFan();
					s.setUid(mFanJSONObject.getString("id"));
					s.setUsername(mFanJSONObject.getString("username"));
					s.setNickname(mFanJSONObject.getString("nickname"));
					// getLong also accepts a numeric string such as "85" and yields 85. A
					// non-numeric value throws and ends the loop.
					s.setDecibel(mFanJSONObject.getLong("decibel"));
					s.setAvatar(mFanJSONObject.getString("avatar"));
					mList.add(s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mList;
	}

	/**
	 * 解析获取我的应援团的json数据
	 * 
	 * @param json
	 * @return List<Star>
	 */
	public static List<Star> parseMyStars(String json) {
		List<Star> mList = null;
		if ("".equals(json)) {
			mList = null;
		} else {
			mList = new ArrayList<Star>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mStarJSONArray = mAllJSONObject.getJSONArray("data");
				for (int i = 0; i < mStarJSONArray.length(); i++) {
					JSONObject mStarJSONObject = mStarJSONArray.optJSONObject(i);
					Star s = new Star();
					s.setUid(mStarJSONObject.getString("star_id"));
					s.setNickname(mStarJSONObject.getString("name"));
					s.setAvatar(mStarJSONObject.getString("imagepath"));
					// fans_total is read as a string and parsed here. A non-numeric value throws
					// NumberFormatException, which only the generic Exception catch handles, so
					// the list stops at the stars before it.
					s.setFanNum(Integer.parseInt(mStarJSONObject.getString("fans_total")));
					s.setLightMe(mStarJSONObject.getInt("light_me"));
					s.setLightTotal(mStarJSONObject.getInt("light_total"));
					s.setLightWan(mStarJSONObject.getInt("light_wan"));
					s.setLightLost(mStarJSONObject.getInt("light_lost"));
					s.setRank(mStarJSONObject.getInt("rank"));
					mList.add(s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mList;
	}

	/**
	 * 解析获取某个应援团的json数据
	 * 
	 * @param json
	 * @return Star
	 */
	public static Star parseSingleMyStars(String json) {
		Star s = new Star();
		if ("".equals(json)) {
			s = null;
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mJSONArray = mAllJSONObject.optJSONArray("data");
				if (mJSONArray != null && mJSONArray.length() > 0) {
					// Only the first array element is used, and its identifier comes from "id",
					// not "star_id" as in the list parsers.
					JSONObject mStarJSONObject = mJSONArray.getJSONObject(0);
					if (mStarJSONObject != null) {
						s.setUid(mStarJSONObject.getString("id"));
						s.setNickname(mStarJSONObject.getString("name"));
						s.setAvatar(mStarJSONObject.getString("imagepath"));
						s.setFanNum(Integer.parseInt(mStarJSONObject.getString("fans_total")));
						s.setLightTotal(Integer.valueOf(mStarJSONObject.getString("light_total")));
						s.setRank(Integer.valueOf(mStarJSONObject.getString("rank")));
						s.setIsFans(Integer.valueOf(mStarJSONObject.getString("is_fans")));
						// All of these counters are strings converted with Integer.valueOf. A
						// failure on any of them leaves the Star with the fields set before it.
						s.setCreateUid(Integer.valueOf(mStarJSONObject.getString("create_uid")));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return s;
	}

	/**
	 * 解析获取某个应援团的json数据
	 * 
	 * @param json
	 * @return Star
	 */
	public static Star parseFansGroupProfile(String json) {
		Star s = new Star();
		if ("".equals(json)) {
			s = null;
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONObject mStarJSONObject = mAllJSONObject.optJSONObject("data");
				if (mStarJSONObject != null) {
					s.setNickname(mStarJSONObject.getString("name"));
					s.setAvatar(mStarJSONObject.getString("imagepath"));
					s.setFanNum(Integer.parseInt(mStarJSONObject.getString("fans_total")));
					s.setLightTotal(Integer.valueOf(mStarJSONObject.getString("light_total")));
					s.setRank(Integer.valueOf(mStarJSONObject.getString("rank")));
					s.setIsFans(Integer.valueOf(mStarJSONObject.getString("is_fans")));
					s.setCreateUid(Integer.valueOf(mStarJSONObject.getString("create_uid")));
					s.setCreaterName(mStarJSONObject.getString("create_nickname"));
					s.setCreaterAvatar(mStarJSONObject.getString("create_avatar"));
					// isNull is true both for an absent key and for a JSON null, so either case
					// skips the setter instead of throwing.
					if (!mStarJSONObject.isNull("light_me")) {
						s.setLightMe(Integer.valueOf(mStarJSONObject.getString("light_me")));
					}
					if (!mStarJSONObject.isNull("light_wan")) {
						s.setLightWan(Integer.valueOf(mStarJSONObject.getString("light_wan")));
					}
					if (!mStarJSONObject.isNull("light_lost")) {
						s.setLightLost(Integer.valueOf(mStarJSONObject.getString("light_lost")));
					}
				} else {
					// A reply without a star (e.g. a star the server does not know) gives none.
					s = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return s;
	}

	/**
	 * 解析点亮灯json数据 判断点亮灯是否成功
	 * 
	 * @param json
	 * @return SuccessAndShare
	 */
	public static SuccessAndShare parseLighten(String json) {
		SuccessAndShare success = new SuccessAndShare();
		if (!"".equals(json)) {
			try {
				JSONObject jsonAll = new JSONObject(json);
				int code = jsonAll.getInt("code");
				if (code == 0) {
					// This flag is set before "data" is read, so a reply with code 0 but no usable
					// data still reports success, with share left unset.
					success.setSuccess(true);
					JSONObject mJSONObject = jsonAll.getJSONObject("data");
					String isFirst = mJSONObject.getString("is_first");
					if ("Y".equals(isFirst)) {
						success.setShare(true);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return success;
	}

	/**
	 * 解析明星json数据
	 * 
	 * @param json
	 * @return List<StarMeta>
	 */
	public static List<StarMeta> parseStars(String json) {
		List<StarMeta> stars = null;
		if ("".equals(json)) {
			stars = null;
		} else {
			stars = new ArrayList<StarMeta>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mStarJSONArray = mAllJSONObject.getJSONArray("data");
				StarMeta star = new StarMeta();
				for (int i = 0; i < mStarJSONArray.length(); i++) {
					JSONObject mStarJSONObject = mStarJSONArray.optJSONObject(i);
					StarMeta tmpStar = star.clone();
					tmpStar.setUid(mStarJSONObject.getString("id"));
					tmpStar.setNickname(mStarJSONObject.getString("name"));
					if (!mStarJSONObject.isNull("name_py")) {
						// The pinyin is stored uppercased, and its first character is kept for
						// grouping. For example, "zhang san" becomes "ZHANG SAN" with first char
						// 'Z'. An empty name_py makes charAt(0) throw, which ends the loop at that
						// entry.
						String nicknamePinyin = mStarJSONObject.getString("name_py").toUpperCase();
						tmpStar.setNicknamePinyin(nicknamePinyin);
						tmpStar.setFirstChar(nicknamePinyin.charAt(0));
					}
					// Stars with an empty name are not added, so the list can be shorter than the
					// "data" array.
					if (!"".equals(tmpStar.getNickname()) && tmpStar.getNickname() != null) {
						stars.add(tmpStar);
					}
				}
			} catch (JSONException e1) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return stars;
	}

	/**
	 * 解析加入应援团接口json数据 判断加入应援团是否成功
	 * 
	 * @param json
	 * @return SuccessAndShare
	 */
	public static SuccessAndShare parseJoinFanGroup(String json) {
		SuccessAndShare success = new SuccessAndShare();
		if (!"".equals(json)) {
			try {
				JSONObject jsonAll = new JSONObject(json);
				int code = jsonAll.getInt("code");
				if (code == 0) {
					success.setSuccess(true);

					JSONArray mJSONArray = jsonAll.getJSONArray("data");
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject = mJSONArray.optJSONObject(i);
						String isFirst = mJSONObject.getString("is_first");
						if ("Y".equals(isFirst)) {
							success.setShare(true);
						}
					}

				}
			} catch (JSONException e1) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return success;
	}

	/**
	 * 解析退出应援团接口json数据 判断是否成功退出应援团
	 * 
	 * @param json
	 * @return SuccessAndShare
	 */
	public static SuccessAndShare parseExitFanGroup(String json) {
		SuccessAndShare success = new SuccessAndShare();
		if (!"".equals(json)) {
			try {
				JSONObject jsonAll = new JSONObject(json);
				// optInt returns 0 when "code" is missing or not a number, so such a reply also
				// counts as a successful exit.
				int code = jsonAll.optInt("code");
				if (code == 0) {
					success.setSuccess(true);
				}
			} catch (JSONException e1) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return success;
	}

	/**
	 * 解析登录接口返回的json数据，获取登录成功后的登录信息
	 * 
	 * @param json
	 * @return LoginResponseData
	 */
	public static LoginResponseData login(String json) {
		LoginResponseData mLoginResponseData = new LoginResponseData();
		if ("".equals(json)) {
			mLoginResponseData = null;
		} else {
			try {
				JSONObject jsonAll = new JSONObject(json);
				if (!jsonAll.isNull("code")) {
					int code = jsonAll.getInt("code");
					mLoginResponseData.setCode(code);
				}
				if (!jsonAll.isNull("msg")) {
					String msg = jsonAll.getString("msg");
					mLoginResponseData.setMsg(msg);
				}
				if (!jsonAll.isNull("data")) {
					// optJSONObject returns null if "data" is not an object. The next getString
					// then throws a NullPointerException, leaving code and msg set but no user
					// fields.
					JSONObject dataJsonObject = jsonAll.optJSONObject("data");
					mLoginResponseData.setCu(dataJsonObject.getString("cu"));
					mLoginResponseData.setCs(dataJsonObject.getString("cs"));
					mLoginResponseData.setUid(dataJsonObject.getString("uid"));
					mLoginResponseData.setUsername(dataJsonObject.getString("username"));
					mLoginResponseData.setGender(dataJsonObject.getString("gender"));
					mLoginResponseData.setNickname(dataJsonObject.getString("nickname"));
					mLoginResponseData.setUsertype(dataJsonObject.getString("usertype"));
					mLoginResponseData.setSeckey(dataJsonObject.getString("seckey"));
					mLoginResponseData.setMood(dataJsonObject.getString("mood"));
					mLoginResponseData.setProvice(dataJsonObject.getString("province"));
					mLoginResponseData.setCity(dataJsonObject.getString("city"));
					mLoginResponseData.setBirthday(dataJsonObject.getString("birthday"));
					// avatar is the only optional member. Every other key listed above must exist,
					// or parsing stops at that key and the remaining fields stay unset.
					if (!dataJsonObject.isNull("avatar")) {
						mLoginResponseData.setAvatar(dataJsonObject.getString("avatar"));
					}
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mLoginResponseData;
	}

	/**
	 * 解析注册接口返回的json数据，获取注册成功后的用户信息
	 * 
	 * @param json
	 * @return Profile
	 */
	public static Profile register(String json) {
		Profile profile = new Profile();
		if ("".equals(json)) {
			profile = null;
		} else {
			try {
				JSONObject jsonAll = new JSONObject(json);
				if (!jsonAll.isNull("code")) {
					int code = jsonAll.getInt("code");
					profile.setCode(code);
				}
				if (!jsonAll.isNull("msg")) {
					String msg = jsonAll.getString("msg");
					profile.setMsg(msg);
				}
				if (!jsonAll.isNull("data")) {
					JSONObject dataJsonObject = jsonAll.getJSONObject("data");
					profile.setUid(dataJsonObject.getString("uid"));
					profile.setUsername(dataJsonObject.getString("username"));
					profile.setGender(dataJsonObject.getString("gender"));
					profile.setNickname(dataJsonObject.getString("nickname"));
					profile.setUsertype(dataJsonObject.getString("usertype"));
					profile.setSeckey(dataJsonObject.getString("seckey"));
					profile.setMood(dataJsonObject.getString("mood"));
					profile.setProvice(dataJsonObject.getString("provice"));
					profile.setCity(dataJsonObject.getString("city"));
					profile.setProvice_code(dataJsonObject.getString("provice_code"));
					profile.setCity_code(dataJsonObject.getString("city_code"));
					profile.setBirthday(dataJsonObject.getString("birthday"));
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return profile;
	}

	/**
	 * 解析获取用户信息以及应援团json
	 * 
	 * @param json
	 * @return Profile
	 */
	public static Profile parseProfile(String json, Context mContext) {
		Profile profile = null;
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject dataJsonObject = jsonAll.getJSONObject("data");
			if (dataJsonObject != null) {
				profile = new Profile();
				profile.setUid(dataJsonObject.getString("uid"));
				profile.setUsername(dataJsonObject.getString("username"));
				profile.setGender(dataJsonObject.getString("gender"));
				profile.setNickname(dataJsonObject.getString("nickname"));
				profile.setUsertype(dataJsonObject.getString("usertype"));
				profile.setSeckey(dataJsonObject.getString("seckey"));
				profile.setMood(dataJsonObject.getString("mood"));
				if (!dataJsonObject.isNull("avatar")) {
					profile.setAvatar(dataJsonObject.getString("avatar"));
				}
				profile.setProvice(dataJsonObject.getString("province"));
				profile.setCity(dataJsonObject.getString("city"));
				if (!dataJsonObject.isNull("province_code")) {
					profile.setProvice_code(dataJsonObject.getString("province_code"));
				}
				if (!dataJsonObject.isNull("city_code")) {
					profile.setCity_code(dataJsonObject.getString("city_code"));
				}
				profile.setBirthday(dataJsonObject.getString("birthday"));
				// regtime is read as a number and turned into display text by
				// TimeUtil.converDateStr before it is stored.
				profile.setRegtime(TimeUtil.converDateStr(dataJsonObject.getLong("regtime")));
				profile.setBbs_topic_total(dataJsonObject.getString("bbs_topic_total"));
				profile.setIs_black(dataJsonObject.getString("is_black"));
				// starlist is optional. When it is absent the Profile's star list is left as the
				// Profile class initialises it.
				if (!dataJsonObject.isNull("starlist")) {
					List<ProfileStar> starlist = new ArrayList<ProfileStar>();
					JSONArray starlistJSONArray = dataJsonObject.getJSONArray("starlist");
					for (int i = 0; i < starlistJSONArray.length(); i++) {
						JSONObject starJsonObject = starlistJSONArray.optJSONObject(i);
						ProfileStar profileStar = new ProfileStar();
						profileStar.setStarid(starJsonObject.getString("starid"));
						profileStar.setName(starJsonObject.getString("name"));
						profileStar.setImagepath(starJsonObject.getString("imagepath"));
						starlist.add(profileStar);
					}
					profile.setStarlist(starlist);
				}
			}
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return profile;
	}

	/**
	 * 解析获取未读消息数的json数据
	 * 
	 * @param json
	 * @return Remind
	 */
	public static Remind parseRemind(String json) {
		Remind remind = null;
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject dataJsonObject = jsonAll.getJSONObject("data");
			if (dataJsonObject != null) {
				remind = new Remind();
				remind.setId(dataJsonObject.getString("id"));
				remind.setUid(dataJsonObject.getString("uid"));
				remind.setBbs_fav(Integer.parseInt(dataJsonObject.getString("bbs_fav")));
				remind.setBbs_mine(Integer.parseInt(dataJsonObject.getString("bbs_mine")));
				remind.setChat(Integer.parseInt(dataJsonObject.getString("chat")));
				remind.setSysmsg(Integer.parseInt(dataJsonObject.getString("sysmsg")));
				remind.setGift(Integer.parseInt(dataJsonObject.getString("gift")));
			}
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return remind;
	}

	/**
	 * 解析后台返回的数据  说说列表数据
	 * @param json
	 * @return List<Say>
	 */
	public static List<Say> parseSayList(String json, Context mContext) {
		List<Say> mList = new ArrayList<Say>();
		try {
			JSONObject mAllJSONObject = new JSONObject(json);
			JSONArray mSayJSONArray = mAllJSONObject.getJSONArray("data");
			for (int i = 0; i < mSayJSONArray.length(); i++) {
				JSONObject dataJSONObject = mSayJSONArray.optJSONObject(i);
				Say s = new Say();
				s.setId(dataJSONObject.getString("id"));
				// The reply's "star_id" is stored through setStatId.
				s.setStatId(dataJSONObject.getString("star_id"));
				s.setCategory(dataJSONObject.getString("category"));
				s.setUid(dataJSONObject.getString("uid"));
				s.setNickname(dataJSONObject.getString("nickname"));
				s.setContent(dataJSONObject.getString("content"));
				s.setImagepath(dataJSONObject.getString("imagepath"));
				if (!dataJSONObject.isNull("avatar")) {
					s.setAvatar(dataJSONObject.getString("avatar"));
				}
				s.setCommentCount(dataJSONObject.getString("comment_cnt"));
				s.setShareCount(dataJSONObject.getString("share_cnt"));
				s.setHotCount(dataJSONObject.getString("hot_cnt"));
				// createtime and updatetime are read as numbers and converted to display text with
				// the caller's Context by TimeUtil.converTime.
				s.setCreateTime(TimeUtil.converTime(mContext, dataJSONObject.getDouble("createtime")));
				s.setUpdateTime(TimeUtil.converTime(mContext, dataJSONObject.getDouble("updatetime")));
				mList.add(s);
			}
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return mList;
	}

	/**
	 * 解析后台返回的数据  说说详情和comment列表数据
	 * @param json
	 * @return SayDetail
	 */
	public static SayDetail parseSayDetail(String json, Context mContext) {
		SayDetail sayDetail = new SayDetail();
		List<Comment> comments = new ArrayList<Comment>();
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject dataJSONObject = jsonAll.getJSONObject("data");
			if (dataJSONObject != null) {
				if (!dataJSONObject.isNull("pics")) {
					JSONArray picsJSONArray = dataJSONObject.getJSONArray("pics");
					for (int j = 0; j < picsJSONArray.length(); j++) {
						// Relies on getPics returning a list that already exists and accepts
						// additions.
						sayDetail.getPics().add(picsJSONArray.getString(j));
					}
				}
				JSONObject topicJSONObject = dataJSONObject.getJSONObject("topic");
				if (topicJSONObject != null) {
					sayDetail.setId(topicJSONObject.getString("id"));
					sayDetail.setStatId(topicJSONObject.getString("star_id"));
					sayDetail.setCategory(topicJSONObject.getString("category"));
					sayDetail.setUid(topicJSONObject.getString("uid"));
					sayDetail.setNickname(topicJSONObject.getString("nickname"));
					sayDetail.setContent(topicJSONObject.getString("content"));
					// The topic's own imagepath is appended after the entries from "pics", so with
					// pics ["a","b"] and imagepath "c" the result is ["a","b","c"]. An empty or
					// null imagepath adds nothing.
					if (!topicJSONObject.isNull("imagepath") && !"".equals(topicJSONObject.getString("imagepath"))) {
						sayDetail.getPics().add(topicJSONObject.getString("imagepath"));
					}
					if (!topicJSONObject.isNull("avatar")) {
						sayDetail.setAvatar(topicJSONObject.getString("avatar"));
					}
					sayDetail.setCommentCount(topicJSONObject.getString("comment_cnt"));
					sayDetail.setShareCount(topicJSONObject.getString("share_cnt"));
					sayDetail.setHotCount(topicJSONObject.getString("hot_cnt"));
					sayDetail.setIs_favorite(topicJSONObject.getString("is_favorite"));
					sayDetail.setCreateTime(TimeUtil.converTime(mContext, topicJSONObject.getDouble("createtime")));
					sayDetail.setUpdateTime(TimeUtil.converTime(mContext, topicJSONObject.getDouble("updatetime")));
				}
				// getJSONArray throws if "comment" is absent. In that case setComments below is
				// never reached, even though the topic fields were filled.
				JSONArray commentJSONArray = dataJSONObject.getJSONArray("comment");
				if (commentJSONArray.length() > 0) {
					for (int i = 0; i < commentJSONArray.length(); i++) {
						JSONObject commentJSONObject = commentJSONArray.optJSONObject(i);
						Comment comment = new Comment();
						comment.setId(commentJSONObject.getString("id"));
						comment.setTid(commentJSONObject.getString("tid"));
						comment.setUid(commentJSONObject.getString("uid"));
						comment.setNickname(commentJSONObject.getString("nickname"));
						comment.setContent(commentJSONObject.getString("content"));
						if (!commentJSONObject.isNull("avatar")) {
							comment.setAvatar(commentJSONObject.getString("avatar"));
						}
						comment.setCreateTime(TimeUtil.converTime(mContext, commentJSONObject.getDouble("createtime")));
						comments.add(comment);
					}
				}
				XLog.i("comments:" + comments.toString());
				// Comments are attached only after the whole array has parsed, so a failing
				// comment leaves the SayDetail without any comments from this reply.
				sayDetail.setComments(comments);
			}
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return sayDetail;
	}

	/**
	 * 解析后台返回的评论列表 数据
	 * @param json
	 * @return List<Comment>
	 */
	public static List<Comment> parseComments(String json, Context mContext) {
		List<Comment> comments = new ArrayList<Comment>();
		try {
			JSONObject jsonAll = new JSONObject(json);
			JSONObject dataJSONObject = jsonAll.getJSONObject("data");
			if (dataJSONObject != null) {
				JSONArray commentJSONArray = dataJSONObject.getJSONArray("comment");
				if (commentJSONArray.length() > 0) {
					for (int i = 0; i < commentJSONArray.length(); i++) {
						JSONObject commentJSONObject = commentJSONArray.optJSONObject(i);
						Comment comment = new Comment();
						comment.setId(commentJSONObject.getString("id"));
						comment.setTid(commentJSONObject.getString("tid"));
						comment.setUid(commentJSONObject.getString("uid"));
						comment.setNickname(commentJSONObject.getString("nickname"));
						comment.setContent(commentJSONObject.getString("content"));
						if (!commentJSONObject.isNull("avatar")) {
							comment.setAvatar(commentJSONObject.getString("avatar"));
						}
						comment.setCreateTime(TimeUtil.converTime(mContext, commentJSONObject.getDouble("createtime")));
						comments.add(comment);
					}
				}
			}
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return comments;
	}

	/**
	 * 通用的json数据解析处理
	 * 
	 * @param json
	 * @return ResponseData
	 */
	public static ResponseData parseCommonResponse(String json) {
		ResponseData mResponseData = new ResponseData();
		if ("".equals(json)) {
			mResponseData = null;
		} else {
			try {
				JSONObject jsonAll = new JSONObject(json);
				if (!jsonAll.isNull("code")) {
					int code = jsonAll.getInt("code");
					mResponseData.setCode(code);
				}
				if (!jsonAll.isNull("msg")) {
					String msg = jsonAll.getString("msg");
					mResponseData.setMsg(msg);
				}
				if (!jsonAll.isNull("data")) {
					// Absent or JSON-null members are skipped, so their fields keep their defaults
					// instead of aborting the parse.
					String data = jsonAll.getString("data");
					mResponseData.setData(data);
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mResponseData;
	}

	/**
	 * 判断是否存在的json数据处理
	 * 
	 * @param json
	 * @return ExistRegistResponseData
	 */
	public static ExistRegistResponseData exist(String json) {
		ExistRegistResponseData mExistRegistResponseData = new ExistRegistResponseData();
		if ("".equals(json)) {
			mExistRegistResponseData = null;
		} else {
			try {
				JSONObject jsonAll = new JSONObject(json);
				if (!jsonAll.isNull("code")) {
					int code = jsonAll.getInt("code");
					mExistRegistResponseData.setCode(code);
				}
				if (!jsonAll.isNull("msg")) {
					String msg = jsonAll.getString("msg");
					mExistRegistResponseData.setMsg(msg);
				}
				if (!jsonAll.isNull("data")) {
					String data = jsonAll.getString("data");
					mExistRegistResponseData.setData(data);
					// The raw text stored just above is re-parsed, so "data" must be a JSON
					// object. If it is not, setData has already run but stat, username and
					// usertype stay unset.
					JSONObject dataJson = new JSONObject(data);
					int stat = dataJson.getInt("stat");
					mExistRegistResponseData.setStat(stat);
					mExistRegistResponseData.setUsername(dataJson.getString("username"));
					mExistRegistResponseData.setUsertype(dataJson.getString("usertype"));
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mExistRegistResponseData;
	}

	/**
	 * 解析后台返回的json明星数据
	 * 
	 * @param json
	 * @return List<Star>
	 */
	public static List<Star> parseTopStars(String json) {
		List<Star> stars = new ArrayList<Star>();
		try {
			JSONObject mAllJSONObject = new JSONObject(json);
			JSONArray mStarJSONArray = mAllJSONObject.getJSONArray("data");

			for (int i = 0; i < mStarJSONArray.length(); i++) {
				JSONObject mStarJSONObject = mStarJSONArray.optJSONObject(i);
				Star s = new Star();
				s.setUid(mStarJSONObject.getString("star_id"));
				s.setNickname(mStarJSONObject.getString("name"));
				s.setRank(mStarJSONObject.getInt("rank"));
				s.setAvatar(mStarJSONObject.getString("imagepath"));
				stars.add(s);
			}
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}

		return stars;
	}

	/**
	 * 解析偷分的json数据
	 * 
	 * @param json
	 * @return List<Star>
	 */
	public static List<Star> parseStealData(String json) {
		List<Star> mList = null;
		if ("".equals(json)) {
			mList = null;
		} else {
			mList = new ArrayList<Star>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONObject mJSONObject = mAllJSONObject.getJSONObject("data");
				mJSONObject.getString("name");
				mJSONObject.getInt("point");
				mJSONObject.getInt("accunt_point");
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return mList;
	}

	/**
	 * 解析获取游戏的json数据
	 * 
	 * @param json
	 * @return GameInfo
	 */
	public static GameInfo getGameInfo(String json) {
		GameInfo gameInfo = null;
		if ("".equals(json)) {
			gameInfo = null;
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONObject data = mAllJSONObject.getJSONObject("data");
				Props props = new Props();
				props.setName(data.getString("name"));
				props.setPrice(data.getInt("point"));
				gameInfo = new GameInfo();
				gameInfo.setPoint(data.getInt("account_point"));
				gameInfo.setProps(props);
				gameInfo.setPropsNum(data.getInt("game_item_total"));
				// Usage times sit in the nested "useing" object as numeric strings and are parsed
				// to long. A non-numeric value ends the parse with those times unset.
				JSONObject times = data.getJSONObject("useing");
				gameInfo.setUsetime(Long.parseLong(times.getString("usetime")));
				gameInfo.setOvertime(Long.parseLong(times.getString("overtime")));
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return gameInfo;
	}

	/**
	 * 解析兑换道具的json数据
	 * 
	 * @param json
	 * @return GameInfo
	 */
	public static GameInfo exchange(String json, GameInfo gameInfo) {
		if ("".equals(json)) {
			gameInfo = null;
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONObject data = mAllJSONObject.getJSONObject("data");
				gameInfo.setPoint(data.getInt("account_point"));
				gameInfo.setPropsNum(data.getInt("game_item_total"));
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return gameInfo;
	}

	/**
	 * 解析偷分json数据
	 * 
	 * @param json
	 * @return SuccessAndShare
	 */
	public static SuccessAndShare parseSteal(String json) {
		SuccessAndShare successAndShare = new SuccessAndShare();
		if (!"".equals(json)) {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				String code = mAllJSONObject.getString("code");
				successAndShare.setCode(code);
				JSONObject mJSONObject = mAllJSONObject.getJSONObject("data");
				if (!mJSONObject.isNull("is_first")) {
					String isFirst = mJSONObject.getString("is_first");
					if ("Y".equals(isFirst)) {
						successAndShare.setShare(true);
					}
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return successAndShare;
	}

	/**
	 * 解析道具的使用时间和结束时间数据
	 * 
	 * @param json
	 * @return long[]
	 */
	public static long[] parseInZeroInUse(String json) {
		long[] ret = new long[2];
		if (!"".equals(json)) {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONObject data = mAllJSONObject.getJSONObject("data");
				ret[0] = Long.parseLong(data.getString("usetime"));
				ret[1] = Long.parseLong(data.getString("overtime"));
				XLog.i("devuser", "time:" + ret[0] + " " + ret[1]);
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 解析道具的使用时间和结束时间数据（取列表中最后一项）
	 * 
	 * @param json
	 * @return long[]
	 */
	public static long[] parseInZeroEffectiveTime(String json) {
		long[] ret = new long[2];
		if (!"".equals(json)) {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mJSONArray = mAllJSONObject.getJSONArray("data");
				// Each entry overwrites both slots, so the last entry wins. For
				// [{"usetime":"100","overtime":"200"},{"usetime":"300","overtime":"400"}] the
				// result is {300, 400}, and an empty array gives {0, 0}.
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject mJSONObject = mJSONArray.optJSONObject(i);
					ret[0] = Long.parseLong(mJSONObject.getString("usetime"));
					ret[1] = Long.parseLong(mJSONObject.getString("overtime"));
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 解析最近关注明星的json数据
	 * 
	 * @param json
	 * @return ArrayList<Star>
	 */
	public static ArrayList<Star> parseRecentlyStars(String json) {
		ArrayList<Star> stars = null;
		if ("".equals(json)) {
			stars = null;
		} else {
			stars = new ArrayList<Star>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mStarJSONArray = mAllJSONObject.getJSONArray("data");

				for (int i = 0; i < mStarJSONArray.length(); i++) {
					JSONObject mStarJSONObject = mStarJSONArray.optJSONObject(i);
					Star s = new Star();
					s.setUid(mStarJSONObject.getString("id"));
					s.setNickname(mStarJSONObject.getString("name"));
					s.setAvatar(mStarJSONObject.getString("imagepath"));
					stars.add(s);
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return stars;
	}

	/**
	 * 解析未读私信消息的json数据
	 * 
	 * @param json
	 * @return ArrayList<PrivateMessage>
	 */
	public static ArrayList<PrivateMessage> privateUnreadMessages(String json) {
		ArrayList<PrivateMessage> privateMessages = null;
		if ("".equals(json)) {
			privateMessages = null;
		} else {
			privateMessages = new ArrayList<PrivateMessage>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mJSONArray = mAllJSONObject.getJSONArray("data");
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject mJSONObject = mJSONArray.optJSONObject(i);
					PrivateMessage pMessage = new PrivateMessage();
					pMessage.setId(mJSONObject.getString("id"));
					// The sender's "fuid" and "fname" become the message's uid and name.
					// createtime is stored as raw text, not converted like the times in the post
					// parsers.
					pMessage.setUid(mJSONObject.getString("fuid"));
					pMessage.setName(mJSONObject.getString("fname"));
					pMessage.setContent(mJSONObject.getString("message"));
					pMessage.setDate(mJSONObject.getString("createtime"));
					if (!mJSONObject.isNull("avatar")) {
						pMessage.setAvatar(mJSONObject.getString("avatar"));
					}
					privateMessages.add(pMessage);
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return privateMessages;
	}

	/**
	 * 解析系统未读消息的json数据
	 * 
	 * @param json
	 * @return ArrayList<SysMessage>
	 */
	public static ArrayList<SysMessage> sysUnreadMessages(String json) {
		ArrayList<SysMessage> sysMessages = null;
		if ("".equals(json)) {
			sysMessages = null;
		} else {
			sysMessages = new ArrayList<SysMessage>();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONObject dataJsonObject = mAllJSONObject.getJSONObject("data");
				// The sender name and avatar are read once from "data" and copied into every
				// message. If either is missing, the list stays empty.
				String username = dataJsonObject.getString("name");
				String avatar = dataJsonObject.getString("avatar");
				JSONArray mJSONArray = dataJsonObject.getJSONArray("message");
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject mJSONObject = mJSONArray.optJSONObject(i);
					SysMessage sysMessage = new SysMessage();
					sysMessage.setId(mJSONObject.getString("id"));
					sysMessage.setContent(mJSONObject.getString("message"));
					sysMessage.setDate(mJSONObject.getString("createtime"));
					sysMessage.setUsername(username);
					sysMessage.setAvatar(avatar);
					sysMessages.add(sysMessage);
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return sysMessages;
	}

	/**
	 * 解析发送私信的json数据
	 * 
	 * @param json
	 * @return PrivateMessage
	 */
	public static PrivateMessage parseSendPrivateMsg(String json) {
		PrivateMessage pMessage = null;
		if ("".equals(json)) {
			pMessage = null;
		} else {
			pMessage = new PrivateMessage();
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				// getString turns a numeric code 0 into "0", so both numeric and string codes
				// match the check below. Other codes return a PrivateMessage that holds only the
				// code.
				String code = mAllJSONObject.getString("code");
				pMessage.setCode(code);
				if ("0".equals(code)) {
					JSONObject mJSONObjecty = mAllJSONObject.getJSONObject("data");
					pMessage.setUid(mJSONObjecty.getString("fuid"));
					pMessage.setName(mJSONObjecty.getString("tname"));
					pMessage.setContent(mJSONObjecty.getString("message"));
					pMessage.setDate(mJSONObjecty.getString("createtime"));
					// The recipient id "tuid" is stored through setMsgId, and the name comes from
					// "tname", while uid keeps the sender's "fuid".
					pMessage.setMsgId(mJSONObjecty.getString("tuid"));
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return pMessage;
	}

	/**
	 * 解析设置信息中，省份和城市数据的json数据
	 * 
	 * @param json
	 * @return List<Province>
	 */
	public static List<Province> parseProvince(String json) {
		List<Province> provinces = new ArrayList<Province>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray dataJsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < dataJsonArray.length(); i++) {
				Province province = new Province();
				JSONObject provinceJsonObject = dataJsonArray.optJSONObject(i);
				province.setCode(provinceJsonObject.getString("code"));
				province.setName(provinceJsonObject.getString("name"));
				if (!provinceJsonObject.isNull("citys")) {
					JSONArray citysJsonArray = provinceJsonObject.getJSONArray("citys");
					List<City> cities = new ArrayList<City>();
					for (int j = 0; j < citysJsonArray.length(); j++) {
						City city = new City();
						JSONObject cityJsonObject = citysJsonArray.optJSONObject(j);
						city.setCode(cityJsonObject.getString("code"));
						city.setName(cityJsonObject.getString("name"));
						cities.add(city);
					}
					province.setCities(cities);
				}
				provinces.add(province);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return provinces;
	}

	/**
	 * 解析获取礼品列表的json数据
	 * 
	 * @param json
	 * @return ArrayList<GiftInfo>
	 */
	public static ArrayList<GiftInfo> getGiftInfos(String json) {
		ArrayList<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (!"".equals(json)) {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mJSONArray = mAllJSONObject.getJSONArray("data");
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject mJSONObject = mJSONArray.optJSONObject(i);
					GiftInfo giftInfo = new GiftInfo();
					giftInfo.setId(mJSONObject.getString("id"));
					giftInfo.setTitle(mJSONObject.getString("title"));
					giftInfo.setDesc(mJSONObject.getString("description"));
					giftInfo.setGiftCoverPic(mJSONObject.getString("imgpath"));
					giftInfo.setTotal(mJSONObject.getString("total"));
					giftInfo.setRemainCount(mJSONObject.getString("lost"));
					giftInfo.setCreditsTotal(mJSONObject.getString("point"));
					giftInfo.setStartTime(mJSONObject.getString("starttime"));
					giftInfo.setEndTime(mJSONObject.getString("endtime"));
					giftInfo.setCreateTime(mJSONObject.getString("createtime"));
					if (!mJSONObject.isNull("hasend")) {
						giftInfo.setFlag(mJSONObject.getInt("hasend"));
					}
					giftInfos.add(giftInfo);
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return giftInfos;
	}

	/**
	 * 解析获取我的礼品列表的json数据
	 * 
	 * @param json
	 * @return ArrayList<GiftInfo>
	 */
	public static ArrayList<GiftInfo> getMyGiftInfos(String json) {
		ArrayList<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (!"".equals(json)) {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				JSONArray mJSONArray = mAllJSONObject.getJSONArray("data");
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject mJSONObject = mJSONArray.optJSONObject(i);
					GiftInfo giftInfo = new GiftInfo();
					giftInfo.setId(mJSONObject.getString("id"));
					giftInfo.setTitle(mJSONObject.getString("title"));
					giftInfo.setDesc(mJSONObject.getString("description"));
					giftInfo.setGiftCoverPic(mJSONObject.getString("imgpath"));
					giftInfo.setTotal(mJSONObject.getString("total"));
					giftInfo.setRemainCount(mJSONObject.getString("lost"));
					giftInfo.setCreditsTotal(mJSONObject.getString("point"));
					// In this list, "point" goes to creditsTotal and "randnum" to creditsConsume.
					giftInfo.setCreditsConsume(mJSONObject.getString("randnum"));
					giftInfo.setStartTime(mJSONObject.getString("starttime"));
					giftInfo.setEndTime(mJSONObject.getString("endtime"));
					giftInfo.setCreateTime(mJSONObject.getString("createtime"));
					// Delivery details are attached only when get_info is present and not JSON
					// null. All five of its keys are then required.
					if (!mJSONObject.isNull("get_info")) {
						JSONObject experssInfoJSONObject = mJSONObject.getJSONObject("get_info");
						ExpressInfo expressInfo = new ExpressInfo();
						expressInfo.setLogid(experssInfoJSONObject.getString("logid"));
						expressInfo.setGetTime(experssInfoJSONObject.getString("gettime"));
						expressInfo.setAddress(experssInfoJSONObject.getString("address"));
						expressInfo.setPhone(experssInfoJSONObject.getString("mobile"));
						expressInfo.setName(experssInfoJSONObject.getString("realname"));
						giftInfo.setExpressInfo(expressInfo);
					}
					giftInfos.add(giftInfo);
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return giftInfos;
	}

	/**
	 * 解析礼品信息的json数据
	 * 
	 * @param json
	 * @return GiftInfo
	 */
	public static GiftInfo parseGiftInfo(String json) {
		GiftInfo giftInfo = null;
		if ("".equals(json)) {
			giftInfo = null;
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				String code = mAllJSONObject.getString("code");
				if ("0".equals(code)) {
					JSONObject mJSONObject = mAllJSONObject.getJSONObject("data");
					giftInfo = new GiftInfo();
					giftInfo.setId(mJSONObject.getString("id"));
					giftInfo.setTitle(mJSONObject.getString("title"));
					giftInfo.setDesc(mJSONObject.getString("description"));
					giftInfo.setTotal(mJSONObject.getString("total"));
					giftInfo.setRemainCount(mJSONObject.getString("lost"));
					// Here "user_point" fills creditsTotal and the gift's "point" fills
					// creditsConsume. The list parsers map these keys differently.
					giftInfo.setCreditsTotal(mJSONObject.getString("user_point"));
					giftInfo.setCreditsConsume(mJSONObject.getString("point"));
					giftInfo.setStartTime(mJSONObject.getString("starttime"));
					giftInfo.setEndTime(mJSONObject.getString("endtime"));
					giftInfo.setCreateTime(mJSONObject.getString("createtime"));
					giftInfo.setGiftCoverPic(mJSONObject.getString("imgpath"));
					giftInfo.setFlag(mJSONObject.getInt("hasend"));
					// remaintime and pics are optional. luck_users is required, and getJSONArray
					// throws if it is absent.
					if (!mJSONObject.isNull("remaintime")) {
						giftInfo.setCountDownTime(mJSONObject.getString("remaintime"));
					}
					if (!mJSONObject.isNull("pics")) {
						JSONArray picsJSONArray = mJSONObject.getJSONArray("pics");
						for (int j = 0; j < picsJSONArray.length(); j++) {
							giftInfo.getGiftPics().add(picsJSONArray.getString(j));
						}
					}
					JSONArray luckUsersJSONArray = mJSONObject.getJSONArray("luck_users");
					ArrayList<LuckUser> luckUsers = new ArrayList<LuckUser>();
					for (int i = 0; i < luckUsersJSONArray.length(); i++) {
						JSONObject mluckUserJSONObject = luckUsersJSONArray.getJSONObject(i);
						LuckUser luckUser = new LuckUser();
						luckUser.setId(mluckUserJSONObject.getString("id"));
						luckUser.setUid(mluckUserJSONObject.getString("uid"));
						luckUser.setAvatar(mluckUserJSONObject.getString("avatar"));
						luckUser.setMobile(mluckUserJSONObject.getString("mobile"));
						luckUser.setAddress(mluckUserJSONObject.getString("address"));
						luckUser.setName(mluckUserJSONObject.getString("realname"));
						luckUser.setGetTime(mluckUserJSONObject.getString("gettime"));
						luckUser.setGiftId(mluckUserJSONObject.getString("giftid"));
						luckUsers.add(luckUser);
					}
					giftInfo.setLuckUsers(luckUsers);
					// Returning here skips the reset below, which runs only when code is not "0"
					// or an exception was caught.
					return giftInfo;
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
			// a partly parsed gift is discarded
			giftInfo = null;
		}
		return giftInfo;
	}

	/**
	 * 解析抢礼品结果的json数据
	 * 
	 * @param json
	 * @return RobResult
	 */
	public static RobResult parseRobGift(String json) {
		RobResult ret = new RobResult();
		if ("".equals(json)) {
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				String code = mAllJSONObject.getString("code");
				if ("0".equals(code)) {
					JSONObject mJSONObjecty = mAllJSONObject.getJSONObject("data");
					String status = mJSONObjecty.getString("status");
					// Status "1" marks a win and records the new point total and logid. "0" marks
					// a loss. Any other status leaves status at its default.
					if ("1".equals(status)) {
						ret.setStatus(true);
						ret.setTotalCredits(mJSONObjecty.getString("user_point"));
						ret.setLogid(mJSONObjecty.getString("logid"));
					} else if ("0".equals(status)) {
						ret.setStatus(false);
					}
					// first_rob is read whether or not the rob succeeded, provided it is present
					// and not JSON null.
					if (!mJSONObjecty.isNull("first_rob")) {
						ret.setFirstRob(mJSONObjecty.getInt("first_rob"));
					}
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 解析提交信息结果的json数据
	 * 
	 * @param json
	 * @return boolean
	 */
	public static boolean parseCommitInfo(String json) {
		boolean ret = false;
		if ("".equals(json)) {
		} else {
			try {
				JSONObject mAllJSONObject = new JSONObject(json);
				String code = mAllJSONObject.getString("code");
				if ("0".equals(code)) {
					ret = true;
				}
			} catch (JSONException e) {
				XLog.i("json data  parse  error");
			} catch (Exception e) {
				XLog.i(e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 解析积分情况的json数据
	 * 
	 * @param json
	 * @return String
	 */
	public static String parseCredit(String json) {
		try {
			JSONObject mAllJSONObject = new JSONObject(json);
			JSONObject mJSONObject = mAllJSONObject.getJSONObject("data");
			return mJSONObject.getString("point");
		} catch (JSONException e) {
			XLog.i("json data  parse  error");
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return "";
	}

	/**
	 * 解析后台返回的启动页图片信息
	 * 
	 * @param json
	 * @return LoadingImage
	 */
	public static LoadingImage parseLoadingImage(String json) {
		try {
			JSONObject mAllJSONObject = new JSONObject(json);
			JSONObject mJSONObject = mAllJSONObject.getJSONObject("data");
			// Both version and imgpath must be present and non-null. Otherwise the method falls
			// through to return null, the same result as a parse failure.
			if (!mJSONObject.isNull("version") && !mJSONObject.isNull("imgpath")) {
				LoadingImage loadingImage = new LoadingImage();
				loadingImage.setVersion(mJSONObject.getString("version"));
				loadingImage.setImgpath(mJSONObject.getString("imgpath"));
				return loadingImage;
			}
		} catch (JSONException e) {
			XLog.i("json data  parse  error");
		} catch (Exception e) {
			XLog.i(e.getMessage());
		}
		return null;
	}
}
