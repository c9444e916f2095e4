// Stand-in for the app's server (it can't be had): loads its starting state from stubdata/seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Seed times are relative to the load (days_ago, hours_ago, start_days, end_days), so "today" in
 * the seed is always the day the server starts. Passwords are stored as the md5 the app sends.
 */
class Seed {
	private static final long DAY = 86400;
	private static final long HOUR = 3600;

	static void load(State s) {
		try {
			byte[] bytes = resource("seed.json");
			if (bytes == null) {
				throw new IllegalStateException("stubdata/seed.json is not on the class path");
			}
			JSONObject seed = new JSONObject(new String(bytes, "UTF-8"));
			long now = State.now();
			config(s, seed.getJSONObject("config"));

			JSONArray users = seed.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject o = users.getJSONObject(i);
				State.User u = new State.User();
				u.uid = o.getInt("uid");
				u.username = o.getString("username");
				u.usertype = o.getString("usertype");
				u.password = o.optString("password", "");
				u.nickname = o.getString("nickname");
				u.gender = o.getString("gender");
				u.avatar = o.optString("avatar", s.defaultAvatar);
				u.mood = o.optString("mood", "");
				u.province = o.optString("province", "");
				u.city = o.optString("city", "");
				u.provinceCode = o.optString("province_code", "");
				u.cityCode = o.optString("city_code", "");
				u.birthday = o.optString("birthday", "");
				u.regtime = now - o.optInt("days_ago") * DAY;
				u.giftSeen = u.regtime;
				u.seckey = s.token(8);
				u.credits = o.optInt("credits", s.creditStart);
				u.stealItems = o.optInt("steal_items");
				u.shieldItems = o.optInt("shield_items");
				s.users.put(u.uid, u);
				s.mLastUid = Math.max(s.mLastUid, u.uid);
			}

			JSONArray stars = seed.getJSONArray("stars");
			for (int i = 0; i < stars.length(); i++) {
				JSONObject o = stars.getJSONObject(i);
				State.Star star = new State.Star();
				star.id = o.getInt("id");
				star.name = o.getString("name");
				star.namePy = o.optString("name_py", "");
				star.gender = o.optString("gender", "1");
				star.pic = o.optString("pic", s.defaultStarPic);
				star.lightBase = o.optInt("light_base");
				s.stars.put(star.id, star);
				s.mLastStar = Math.max(s.mLastStar, star.id);
				// the fans in join order; the first one is the creator
				JSONArray fans = o.getJSONArray("fans");
				for (int j = 0; j < fans.length(); j++) {
					State.Follow f = new State.Follow();
					f.uid = fans.getInt(j);
					f.starid = star.id;
					f.time = now - DAY;
					s.follows.add(f);
					if (j == 0) {
						star.createUid = f.uid;
					}
				}
			}

			JSONArray lights = seed.getJSONArray("lights");
			for (int i = 0; i < lights.length(); i++) {
				JSONObject o = lights.getJSONObject(i);
				State.Light l = new State.Light();
				l.uid = o.getInt("uid");
				l.starid = o.getInt("starid");
				l.time = o.getInt("days_ago") == 0 ? now : now - o.getInt("days_ago") * DAY;
				s.lights.add(l);
			}

			JSONArray screams = seed.getJSONArray("screams");
			for (int i = 0; i < screams.length(); i++) {
				JSONObject o = screams.getJSONObject(i);
				State.Scream sc = new State.Scream();
				sc.uid = o.getInt("uid");
				sc.starid = o.getInt("starid");
				sc.decibel = o.getDouble("decibel");
				sc.time = now - DAY;
				s.screams.add(sc);
			}

			JSONArray gifts = seed.getJSONArray("gifts");
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject o = gifts.getJSONObject(i);
				State.Gift g = new State.Gift();
				g.id = o.getInt("id");
				g.title = o.getString("title");
				g.description = o.getString("description");
				g.pic = o.getString("pic");
				JSONArray pics = o.getJSONArray("pics");
				for (int j = 0; j < pics.length(); j++) {
					g.pics.add(pics.getString(j));
				}
				g.total = o.getInt("total");
				g.lost = o.getInt("lost");
				g.point = o.getInt("point");
				g.winPercent = o.getInt("win_percent");
				g.start = now + o.getInt("start_days") * DAY;
				g.end = now + o.getInt("end_days") * DAY;
				g.created = now - o.getInt("days_ago") * DAY;
				s.gifts.put(g.id, g);
			}

			JSONArray wins = seed.getJSONArray("wins");
			for (int i = 0; i < wins.length(); i++) {
				JSONObject o = wins.getJSONObject(i);
				State.Win w = new State.Win();
				w.id = ++s.mLastWin;
				w.giftid = o.getInt("giftid");
				w.uid = o.getInt("uid");
				w.time = now - o.getInt("days_ago") * DAY;
				w.randnum = o.getInt("randnum");
				w.address = o.getString("address");
				w.mobile = o.getString("mobile");
				w.realname = o.getString("realname");
				s.wins.add(w);
			}

			JSONArray topics = seed.getJSONArray("topics");
			for (int i = 0; i < topics.length(); i++) {
				JSONObject o = topics.getJSONObject(i);
				State.Topic t = new State.Topic();
				t.id = o.getInt("id");
				t.starid = o.getInt("starid");
				t.uid = o.getInt("uid");
				t.category = String.valueOf(o.getInt("category"));
				t.content = o.getString("content");
				t.pic = o.getString("pic");
				t.createtime = now - o.getInt("hours_ago") * HOUR;
				t.updatetime = t.createtime;
				t.hotCnt = o.getInt("hot");
				t.shareCnt = o.getInt("share");
				s.topics.put(t.id, t);
				s.mLastTopic = Math.max(s.mLastTopic, t.id);
			}

			JSONArray comments = seed.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject o = comments.getJSONObject(i);
				State.Comment c = new State.Comment();
				c.id = ++s.mLastComment;
				c.tid = o.getInt("tid");
				c.uid = o.getInt("uid");
				c.content = o.getString("content");
				c.time = now - o.getInt("hours_ago") * HOUR;
				s.comments.add(c);
				State.Topic t = s.topics.get(c.tid);
				t.updatetime = Math.max(t.updatetime, c.time);
			}

			JSONArray favs = seed.getJSONArray("favourites");
			for (int i = 0; i < favs.length(); i++) {
				JSONObject o = favs.getJSONObject(i);
				State.Fav f = new State.Fav();
				f.uid = o.getInt("uid");
				f.tid = o.getInt("tid");
				f.time = now - o.getInt("hours_ago") * HOUR;
				s.favs.add(f);
			}

			JSONArray messages = seed.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject o = messages.getJSONObject(i);
				State.Message m = new State.Message();
				m.id = ++s.mLastMessage;
				m.fuid = o.getInt("fuid");
				m.tuid = o.getInt("tuid");
				m.text = o.getString("message");
				m.time = now - o.getInt("hours_ago") * HOUR;
				m.read = o.getBoolean("read");
				s.messages.add(m);
			}

			JSONArray sysmsgs = seed.getJSONArray("sysmsgs");
			for (int i = 0; i < sysmsgs.length(); i++) {
				JSONObject o = sysmsgs.getJSONObject(i);
				State.SysMsg m = s.addSysMsg(o.getInt("uid"), o.getString("message"));
				m.time = now - o.getInt("hours_ago") * HOUR;
				if (o.getBoolean("read")) {
					m.readBy.add(m.uid);
				}
			}
		} catch (JSONException | IOException e) {
			throw new IllegalStateException("bad stubdata/seed.json", e);
		}
	}

	private static void config(State s, JSONObject c) throws JSONException {
		s.defaultAvatar = c.getString("default_avatar");
		s.defaultStarPic = c.getString("default_star_pic");
		s.sysName = c.getString("sys_name");
		s.sysAvatar = c.getString("sys_avatar");
		s.welcome = c.getString("welcome");
		JSONObject loading = c.getJSONObject("loading");
		s.loadingVersion = loading.getString("version");
		s.loadingPic = loading.getString("pic");
		JSONObject steal = c.getJSONObject("steal");
		s.stealName = steal.getString("name");
		s.stealPrice = steal.getInt("price");
		JSONObject shield = c.getJSONObject("shield");
		s.shieldName = shield.getString("name");
		s.shieldPrice = shield.getInt("price");
		s.shieldSeconds = shield.getInt("seconds");
		JSONObject credits = c.getJSONObject("credits");
		s.creditStart = credits.getInt("start");
		s.creditLighten = credits.getInt("lighten");
		s.creditPost = credits.getInt("post");
		s.creditComment = credits.getInt("comment");
		s.creditMessage = credits.getInt("message");
		s.creditShare = credits.getInt("share");
		s.shareCap = credits.getInt("share_daily_cap");
	}

	/** A file under stubdata/ on the class path, or null. */
	static byte[] resource(String path) {
		InputStream in = Seed.class.getClassLoader().getResourceAsStream("stubdata/" + path);
		if (in == null) {
			return null;
		}
		try {
			try {
				return StubServer.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
