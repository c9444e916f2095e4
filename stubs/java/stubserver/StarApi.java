// Stand-in for the app's server (it can't be had): star.* (fan groups, glow sticks, rankings) and gameScream.* (the scream game).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;

/** Codes: 1201 not a fan, 1202 already lit today, 1203 stick stolen today, 1204 no such star. */
class StarApi {

	static Object call(State s, Request r, String method) throws JSONException {
		switch (method) {
		case "star.getList":
			return getList(s, r);
		case "star.search":
			return search(s, r);
		case "star.apply":
			return apply(s, r);
		case "star.follow":
			return follow(s, r);
		case "star.unfollow":
			return unfollow(s, r);
		case "star.getByStarid":
			return getByStarid(s, r);
		case "star.getMyList":
			return getMyList(s, r);
		case "star.lighten":
			return lighten(s, r);
		case "star.lightenTop":
			return lightenTop(s, r);
		case "gameScream.saveUserDecibel":
			return saveUserDecibel(s, r);
		case "gameScream.getScreamStarList":
			return getScreamStarList(s, r);
		case "gameScream.getScreamFansList":
			return getScreamFansList(s);
		case "gameScream.getScreamStar":
			return getScreamStar(s, r);
		case "gameScream.getScreamFans":
			return getScreamFans(s, r);
		default:
			throw StubServer.unknown(method);
		}
	}

	/** Every star as {id, name, name_py}; name_py is left out when there is none. */
	private static Object getList(State s, Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (State.Star star : page(new ArrayList<State.Star>(s.stars.values()), r, 10000)) {
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(star.id));
			o.put("name", star.name);
			if (!"".equals(star.namePy)) {
				o.put("name_py", star.namePy);
			}
			list.put(o);
		}
		return list;
	}

	/** The star by starid, else the stars whose name contains key; [] when none. */
	private static Object search(State s, Request r) throws JSONException {
		JSONArray list = new JSONArray();
		State.Star byId = s.star(r.get("starid"));
		if (byId != null) {
			list.put(starCard(s, r.user, byId));
		} else if (!"".equals(r.get("key").trim())) {
			for (State.Star star : s.stars.values()) {
				if (star.name.contains(r.get("key").trim())) {
					list.put(starCard(s, r.user, star));
				}
			}
		}
		return list;
	}

	/** Records the application and adds the star at once; its first fan becomes its creator. */
	private static Object apply(State s, Request r) {
		State.User u = r.need();
		String name = r.get("name").trim();
		if ("".equals(name)) {
			throw new Fail(StubServer.BAD_PARAM, "请填写明星的名字");
		}
		for (State.Star star : s.stars.values()) {
			if (star.name.equals(name)) {
				throw new Fail(1205, "这个应援团已经有了");
			}
		}
		s.applications.add(new String[] { String.valueOf(u.uid), String.valueOf(State.now()), name });
		State.Star star = new State.Star();
		star.id = ++s.mLastStar;
		star.name = name;
		star.gender = "2".equals(r.get("gender")) ? "2" : "1";
		star.pic = s.defaultStarPic;
		s.stars.put(star.id, star);
		return null;
	}

	/** Joins the fan group; is_first "Y" when the user is its first fan and so its creator. */
	private static Object follow(State s, Request r) throws JSONException {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		boolean first = false;
		if (!s.isFan(u, star)) {
			State.Follow f = new State.Follow();
			f.uid = u.uid;
			f.starid = star.id;
			f.time = State.now();
			s.follows.add(f);
			if (star.createUid == 0) {
				star.createUid = u.uid;
				first = true;
			}
		}
		JSONObject o = new JSONObject();
		o.put("starid", String.valueOf(star.id));
		o.put("is_first", first ? "Y" : "N");
		return new JSONArray().put(o);
	}

	/** Leaves the fan group (the creator stays the creator). */
	private static Object unfollow(State s, Request r) {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		for (int i = s.follows.size() - 1; i >= 0; i--) {
			if (s.follows.get(i).uid == u.uid && s.follows.get(i).starid == star.id) {
				s.follows.remove(i);
			}
		}
		return null;
	}

	/** The fan group's page: counts, creator, and the session user's relation and today's sticks. */
	private static Object getByStarid(State s, Request r) throws JSONException {
		State.Star star = s.needStar(r.get("starid"));
		State.User creator = s.users.get(star.createUid);
		JSONObject o = new JSONObject();
		o.put("name", star.name);
		o.put("imagepath", s.pic(star.pic));
		o.put("fans_total", String.valueOf(s.fansTotal(star)));
		o.put("light_total", String.valueOf(s.lightTotal(star)));
		o.put("rank", String.valueOf(s.rank(star)));
		o.put("is_fans", s.isFan(r.user, star) ? "1" : "0");
		o.put("create_uid", String.valueOf(creator != null ? creator.uid : 0));
		o.put("create_nickname", creator != null ? creator.nickname : "");
		o.put("create_avatar", creator != null ? s.pic(creator.avatar) : "");
		o.put("light_me", String.valueOf(s.lightMe(r.user, star)));
		o.put("light_wan", String.valueOf(s.lightWan(r.user, star)));
		o.put("light_lost", String.valueOf(s.lightLost(r.user, star)));
		return o;
	}

	/** The session user's stars in follow order, oldest first. */
	private static Object getMyList(State s, Request r) throws JSONException {
		State.User u = r.need();
		JSONArray list = new JSONArray();
		for (State.Star star : page(s.myStars(u), r, 100)) {
			JSONObject o = new JSONObject();
			o.put("star_id", String.valueOf(star.id));
			o.put("name", star.name);
			o.put("imagepath", s.pic(star.pic));
			o.put("fans_total", s.fansTotal(star));
			o.put("light_me", s.lightMe(u, star));
			o.put("light_total", s.lightTotal(star));
			o.put("light_wan", s.lightWan(u, star));
			o.put("light_lost", s.lightLost(u, star));
			o.put("rank", s.rank(star));
			list.put(o);
		}
		return list;
	}

	/** The daily glow stick: once per user, star and day, for fans whose stick was not stolen today. */
	private static Object lighten(State s, Request r) throws JSONException {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		if (!s.isFan(u, star)) {
			throw new Fail(1201, "请先加入应援团");
		}
		if (s.lightMe(u, star) > 0) {
			throw new Fail(1202, "今天已经点亮过了");
		}
		if (s.lightLost(u, star) > 0) {
			throw new Fail(1203, "荧光棒被偷了，今天不能再点亮");
		}
		boolean first = true;
		for (State.Light l : s.lights) {
			if (l.uid == u.uid && !l.stick) {
				first = false;
			}
		}
		State.Light l = new State.Light();
		l.uid = u.uid;
		l.starid = star.id;
		l.time = State.now();
		s.lights.add(l);
		u.credits += s.creditLighten;
		JSONObject o = new JSONObject();
		o.put("is_first", first ? "Y" : "N");
		return o;
	}

	/** The stars lit on the date (yyyy-MM-dd, today when empty), most lightings first. */
	private static Object lightenTop(State s, Request r) throws JSONException {
		LocalDate date;
		try {
			date = "".equals(r.get("date")) ? LocalDate.now() : LocalDate.parse(r.get("date").trim());
		} catch (DateTimeParseException e) {
			throw new Fail(StubServer.BAD_PARAM, "日期格式不对");
		}
		final Map<State.Star, Integer> counts = new HashMap<State.Star, Integer>();
		for (State.Light l : s.lights) {
			State.Star star = s.stars.get(l.starid);
			if (star != null && State.day(l.time).equals(date)) {
				counts.put(star, counts.containsKey(star) ? counts.get(star) + 1 : 1);
			}
		}
		List<State.Star> ranked = new ArrayList<State.Star>(counts.keySet());
		Collections.sort(ranked, new Comparator<State.Star>() {
			@Override
			public int compare(State.Star a, State.Star b) {
				int c = counts.get(b) - counts.get(a);
				return c != 0 ? c : a.id - b.id;
			}
		});
		return rankList(s, ranked, r.getInt("limit", 100));
	}

	/** Records a scream: the decibel (a decimal) for the star. */
	private static Object saveUserDecibel(State s, Request r) {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		State.Scream sc = new State.Scream();
		try {
			sc.decibel = Double.parseDouble(r.get("decibel").trim());
		} catch (NumberFormatException e) {
			throw new Fail(StubServer.BAD_PARAM, "分贝值不对");
		}
		sc.uid = u.uid;
		sc.starid = star.id;
		sc.time = State.now();
		s.screams.add(sc);
		return new JSONArray();
	}

	/** Every star by scream score (the sum of each screamer's best decibel for it), highest first. */
	private static Object getScreamStarList(State s, Request r) throws JSONException {
		return rankList(s, screamRanking(s), r.getInt("limit", 100));
	}

	/** The screamers by their best decibel, loudest first, top 100. */
	private static Object getScreamFansList(State s) throws JSONException {
		final Map<Integer, Double> best = bestDecibels(s);
		List<Integer> uids = new ArrayList<Integer>(best.keySet());
		Collections.sort(uids, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int c = Double.compare(best.get(b), best.get(a));
				return c != 0 ? c : a - b;
			}
		});
		JSONArray list = new JSONArray();
		for (int uid : uids.subList(0, Math.min(100, uids.size()))) {
			State.User u = s.users.get(uid);
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(u.uid));
			o.put("username", u.username);
			o.put("nickname", u.nickname);
			o.put("decibel", Math.round(best.get(uid)));
			o.put("avatar", s.pic(u.avatar));
			list.put(o);
		}
		return list;
	}

	/** The star's 1-based place in the scream ranking. */
	private static Object getScreamStar(State s, Request r) throws JSONException {
		State.Star star = s.needStar(r.get("starid"));
		JSONObject o = new JSONObject();
		o.put("rank", screamRanking(s).indexOf(star) + 1);
		return o;
	}

	/** The share of other screamers whose best is below the session user's best (1 when alone). */
	private static Object getScreamFans(State s, Request r) throws JSONException {
		State.User u = r.need();
		Map<Integer, Double> best = bestDecibels(s);
		double percent = 0;
		if (best.containsKey(u.uid)) {
			int others = 0;
			int beaten = 0;
			for (Map.Entry<Integer, Double> e : best.entrySet()) {
				if (e.getKey() != u.uid) {
					others++;
					if (e.getValue() < best.get(u.uid)) {
						beaten++;
					}
				}
			}
			percent = others == 0 ? 1.0 : (double) beaten / others;
		}
		JSONObject o = new JSONObject();
		o.put("defeat_percent", percent);
		return o;
	}

	private static Map<Integer, Double> bestDecibels(State s) {
		Map<Integer, Double> best = new HashMap<Integer, Double>();
		for (State.Scream sc : s.screams) {
			if (!best.containsKey(sc.uid) || best.get(sc.uid) < sc.decibel) {
				best.put(sc.uid, sc.decibel);
			}
		}
		return best;
	}

	private static List<State.Star> screamRanking(State s) {
		// each user's best decibel per star, summed per star
		Map<String, Double> best = new HashMap<String, Double>();
		for (State.Scream sc : s.screams) {
			String key = sc.starid + ":" + sc.uid;
			if (!best.containsKey(key) || best.get(key) < sc.decibel) {
				best.put(key, sc.decibel);
			}
		}
		final Map<Integer, Double> score = new HashMap<Integer, Double>();
		for (Map.Entry<String, Double> e : best.entrySet()) {
			int starid = Integer.parseInt(e.getKey().substring(0, e.getKey().indexOf(':')));
			score.put(starid, (score.containsKey(starid) ? score.get(starid) : 0) + e.getValue());
		}
		List<State.Star> ranked = new ArrayList<State.Star>(s.stars.values());
		Collections.sort(ranked, new Comparator<State.Star>() {
			@Override
			public int compare(State.Star a, State.Star b) {
				double sa = score.containsKey(a.id) ? score.get(a.id) : 0;
				double sb = score.containsKey(b.id) ? score.get(b.id) : 0;
				int c = Double.compare(sb, sa);
				return c != 0 ? c : a.id - b.id;
			}
		});
		return ranked;
	}

	/** {star_id, name, imagepath, rank} in list order, rank = place. */
	private static JSONArray rankList(State s, List<State.Star> ranked, int limit) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ranked.size() && i < limit; i++) {
			JSONObject o = new JSONObject();
			o.put("star_id", String.valueOf(ranked.get(i).id));
			o.put("name", ranked.get(i).name);
			o.put("imagepath", s.pic(ranked.get(i).pic));
			o.put("rank", i + 1);
			list.put(o);
		}
		return list;
	}

	/** A star as star.search gives it, numbers as digit strings. */
	private static JSONObject starCard(State s, State.User u, State.Star star) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(star.id));
		o.put("name", star.name);
		o.put("imagepath", s.pic(star.pic));
		o.put("fans_total", String.valueOf(s.fansTotal(star)));
		o.put("light_total", String.valueOf(s.lightTotal(star)));
		o.put("rank", String.valueOf(s.rank(star)));
		o.put("is_fans", s.isFan(u, star) ? "1" : "0");
		o.put("create_uid", String.valueOf(star.createUid));
		return o;
	}

	/** The [start, start+limit) slice by the request's offset fields. */
	static <T> List<T> page(List<T> all, Request r, int defaultLimit) {
		int start = Math.max(0, r.getInt("start", 0));
		int limit = Math.max(0, r.getInt("limit", defaultLimit));
		if (start >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(start, Math.min(all.size(), start + limit));
	}
}
