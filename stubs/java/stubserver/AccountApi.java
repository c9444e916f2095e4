// Stand-in for the app's server (it can't be had): account.* (login, registration, password, profile, credits, feedback).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;

/** Codes as the app reads them: 1102 e-mail taken (register) or nickname taken (autoregister), 1121 nickname taken. */
class AccountApi {

	static Object call(State s, Request r, String method) throws JSONException {
		switch (method) {
		case "account.login":
			return login(s, r);
		case "account.autologin":
			return autologin(s, r);
		case "account.getpwd":
			return getpwd(s, r);
		case "account.register":
			return register(s, r);
		case "account.autoregister":
			return autoregister(s, r);
		case "account.passwd":
			return passwd(s, r);
		case "account.setProfile":
			return setProfile(s, r);
		case "account.avatar":
			return avatar(s, r);
		case "account.getProfile":
			return getProfile(s, r);
		case "account.exist":
			return exist(s, r);
		case "account.getCredit":
			return getCredit(s, r);
		case "account.feedback":
			return feedback(s, r);
		default:
			throw StubServer.unknown(method);
		}
	}

	/** An e-mail account by username and md5 password; opens a session. */
	private static Object login(State s, Request r) throws JSONException {
		State.User u = s.userByName(r.get("username"), "reg");
		if (u == null) {
			throw new Fail(1101, "用户不存在");
		}
		if (!u.password.equalsIgnoreCase(r.get("password"))) {
			throw new Fail(1103, "密码错误");
		}
		return s.loginData(u);
	}

	/** A third-party account by username and usertype, no password; opens a session. */
	private static Object autologin(State s, Request r) throws JSONException {
		State.User u = s.userByName(r.get("username"), r.get("usertype"));
		if (u == null) {
			throw new Fail(1101, "用户不存在");
		}
		return s.loginData(u);
	}

	/**
	 * Answers as the server does once it has mailed a new password to an e-mail account. No mail
	 * goes out here, so the password stays as it is.
	 */
	private static Object getpwd(State s, Request r) {
		State.User u = s.userByName(r.get("email").trim(), "reg");
		if (u == null) {
			throw new Fail(1101, "该邮箱尚未注册");
		}
		return null;
	}

	private static Object register(State s, Request r) throws JSONException {
		String username = r.get("username").trim();
		String nickname = r.get("nickname").trim();
		if ("".equals(username) || "".equals(r.get("password")) || "".equals(nickname)) {
			throw new Fail(StubServer.BAD_PARAM, "请填写完整的注册信息");
		}
		if (s.userByName(username, "reg") != null) {
			throw new Fail(1102, "此邮箱地址已注册过，请更换！");
		}
		if (s.nicknameTaken(nickname, null)) {
			throw new Fail(1121, "昵称已被使用");
		}
		State.User u = s.addUser(username, "reg", nickname, r.get("gender"));
		u.password = r.get("password");
		s.addSysMsg(u.uid, s.welcome);
		return registerData(s, u);
	}

	/** A third-party account; one that already exists answers 0 so the autologin after it works. */
	private static Object autoregister(State s, Request r) throws JSONException {
		String username = r.get("username");
		String usertype = r.get("usertype");
		String nickname = r.get("nickname").trim();
		if ("".equals(username) || "".equals(usertype) || "".equals(nickname)) {
			throw new Fail(StubServer.BAD_PARAM, "请填写昵称");
		}
		State.User u = s.userByName(username, usertype);
		if (u != null) {
			return registerData(s, u);
		}
		if (s.nicknameTaken(nickname, null)) {
			throw new Fail(1102, "昵称已被使用");
		}
		u = s.addUser(username, usertype, nickname, r.get("gender"));
		s.addSysMsg(u.uid, s.welcome);
		return registerData(s, u);
	}

	/** Changes the password when the old md5 matches; the user's sessions end (the app logs in again). */
	private static Object passwd(State s, Request r) {
		State.User u = r.need();
		if (!u.password.equalsIgnoreCase(r.get("oldpassword"))) {
			throw new Fail(1104, "原密码错误");
		}
		if ("".equals(r.get("newpassword"))) {
			throw new Fail(StubServer.BAD_PARAM, "请输入新密码");
		}
		u.password = r.get("newpassword");
		s.closeSessions(u);
		return null;
	}

	/**
	 * Stores the profile fields as received; a file part becomes the new avatar. province and city
	 * are the names the edit screen shows, and getProfile gives them back; no codes come with them,
	 * so the stored codes are dropped rather than left naming another place.
	 */
	private static Object setProfile(State s, Request r) {
		State.User u = r.need();
		String nickname = r.get("nickname").trim();
		if (!"".equals(nickname)) {
			if (s.nicknameTaken(nickname, u)) {
				throw new Fail(1121, "昵称已被使用");
			}
			u.nickname = nickname;
		}
		u.mood = r.get("mood");
		u.province = r.get("province");
		u.city = r.get("city");
		u.provinceCode = "";
		u.cityCode = "";
		u.birthday = r.get("birthday");
		Request.Upload upload = r.upload("avatar");
		if (upload != null) {
			u.avatar = s.storePicture("avatar_" + u.uid + "_", upload);
		}
		return null;
	}

	/** Stores the file part under a new name and answers its URL. */
	private static Object avatar(State s, Request r) {
		State.User u = r.need();
		Request.Upload upload = r.upload("avatar");
		if (upload == null) {
			throw new Fail(1105, "没有收到头像图片");
		}
		u.avatar = s.storePicture("avatar_" + u.uid + "_", upload);
		return s.pic(u.avatar);
	}

	/** The public profile of uid; is_black says whether the session user has blacklisted it. */
	private static Object getProfile(State s, Request r) throws JSONException {
		State.User u = s.user(r.get("uid"));
		if (u == null) {
			throw new Fail(1106, "用户不存在");
		}
		int topics = 0;
		for (State.Topic t : s.topics.values()) {
			if (t.uid == u.uid) {
				topics++;
			}
		}
		JSONArray starlist = new JSONArray();
		for (State.Star star : s.myStars(u)) {
			JSONObject o = new JSONObject();
			o.put("starid", String.valueOf(star.id));
			o.put("name", star.name);
			o.put("imagepath", s.pic(star.pic));
			starlist.put(o);
		}
		JSONObject o = new JSONObject();
		o.put("uid", String.valueOf(u.uid));
		o.put("username", u.username);
		o.put("gender", u.gender);
		o.put("nickname", u.nickname);
		o.put("usertype", u.usertype);
		o.put("seckey", r.user == u ? u.seckey : "");
		o.put("mood", u.mood);
		o.put("avatar", s.pic(u.avatar));
		o.put("province", u.province);
		o.put("city", u.city);
		o.put("province_code", u.provinceCode);
		o.put("city_code", u.cityCode);
		o.put("birthday", u.birthday);
		o.put("regtime", u.regtime);
		o.put("bbs_topic_total", String.valueOf(topics));
		o.put("is_black", r.user != null && r.user.blacklist.contains(u.uid) ? "1" : "0");
		o.put("starlist", starlist);
		return o;
	}

	/** stat 1 when the (username, usertype) account exists. */
	private static Object exist(State s, Request r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("stat", s.userByName(r.get("username"), r.get("usertype")) != null ? 1 : 0);
		o.put("username", r.get("username"));
		o.put("usertype", r.get("usertype"));
		return o;
	}

	/** The session user's credits (the username field is not needed). */
	private static Object getCredit(State s, Request r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("point", String.valueOf(r.need().credits));
		return o;
	}

	private static Object feedback(State s, Request r) {
		State.User u = r.need();
		s.feedback.add(new String[] { String.valueOf(u.uid), String.valueOf(State.now()), r.get("content") });
		return null;
	}

	/** The user as ParseJsonData.register reads it (with its "provice" spelling) and as login spells it. */
	private static JSONObject registerData(State s, State.User u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("uid", String.valueOf(u.uid));
		o.put("username", u.username);
		o.put("gender", u.gender);
		o.put("nickname", u.nickname);
		o.put("usertype", u.usertype);
		o.put("seckey", u.seckey);
		o.put("mood", u.mood);
		o.put("provice", u.province);
		o.put("province", u.province);
		o.put("city", u.city);
		o.put("provice_code", u.provinceCode);
		o.put("province_code", u.provinceCode);
		o.put("city_code", u.cityCode);
		o.put("birthday", u.birthday);
		o.put("avatar", s.pic(u.avatar));
		return o;
	}
}
