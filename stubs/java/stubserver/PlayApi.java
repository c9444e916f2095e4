// Stand-in for the app's server (it can't be had): steal.* and shield.* (the thief and shield props) and gift.* (free gifts for credits).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Fail;

/**
 * Codes: 1303 no steal items left, 1305 nothing to steal here, 1307 the victim is shielded (the
 * item is used up), 1401 too few credits, 1403 no shield items, 1501 gift not started, 1502
 * ended, 1503 sold out, 1504 too few credits, 1505 no such gift, 1506 no such win record.
 */
class PlayApi {

	static Object call(State s, Request r, String method) throws JSONException {
		switch (method) {
		case "steal.getValue":
			return wallet(s, r.need(), false);
		case "steal.exchange":
			return exchange(s, r.need(), false);
		case "steal.often_star":
			return oftenStar(s, r);
		case "steal.play":
			return steal(s, r);
		case "steal.lighten":
			return stealLighten(s, r);
		case "shield.getValue":
			return wallet(s, r.need(), true);
		case "shield.exchange":
			return exchange(s, r.need(), true);
		case "shield.play":
			return shield(s, r);
		case "gift.getList":
			return giftList(s);
		case "gift.getById":
			return giftById(s, r);
		case "gift.play":
			return rob(s, r);
		case "gift.getMyList":
			return myGifts(s, r);
		case "gift.setContact":
			return setContact(s, r);
		default:
			throw StubServer.unknown(method);
		}
	}

	/** The prop's name and price, the user's credits and items, and (shield) the active period. */
	private static Object wallet(State s, State.User u, boolean shield) throws JSONException {
		JSONObject useing = new JSONObject();
		useing.put("usetime", String.valueOf(shield ? u.shieldUse : 0));
		useing.put("overtime", String.valueOf(shield ? u.shieldOver : 0));
		JSONObject o = new JSONObject();
		o.put("name", shield ? s.shieldName : s.stealName);
		o.put("point", shield ? s.shieldPrice : s.stealPrice);
		o.put("account_point", u.credits);
		o.put("game_item_total", shield ? u.shieldItems : u.stealItems);
		o.put("useing", useing);
		return o;
	}

	/** Buys one item for its price in credits. */
	private static Object exchange(State s, State.User u, boolean shield) throws JSONException {
		int price = shield ? s.shieldPrice : s.stealPrice;
		if (u.credits < price) {
			throw new Fail(1401, "积分不足");
		}
		u.credits -= price;
		if (shield) {
			u.shieldItems++;
		} else {
			u.stealItems++;
		}
		JSONObject o = new JSONObject();
		o.put("account_point", u.credits);
		o.put("game_item_total", shield ? u.shieldItems : u.stealItems);
		return o;
	}

	/** The stars the user last stole from (or tried to), most recent first, at most 10. */
	private static Object oftenStar(State s, Request r) throws JSONException {
		State.User u = r.need();
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (int i = s.thefts.size() - 1; i >= 0 && ids.size() < 10; i--) {
			if (s.thefts.get(i).thief == u.uid) {
				ids.add(s.thefts.get(i).starid);
			}
		}
		JSONArray list = new JSONArray();
		for (int id : ids) {
			State.Star star = s.stars.get(id);
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(star.id));
			o.put("name", star.name);
			o.put("imagepath", s.pic(star.pic));
			list.put(o);
		}
		return list;
	}

	/**
	 * Takes one of today's glow sticks on a star the user is no fan of. The victims are the fans who
	 * lit it today and were not robbed on it today, latest first; the first one without an active
	 * shield loses the stick. When every one is shielded the item is spent for nothing (1307).
	 */
	private static Object steal(State s, Request r) throws JSONException {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		if (s.isFan(u, star)) {
			throw new Fail(1305, "这是你自己的应援团");
		}
		if (u.stealItems <= 0) {
			throw new Fail(1303, "道具已用完无法再偷取！");
		}
		List<State.User> victims = new ArrayList<State.User>();
		for (int i = s.lights.size() - 1; i >= 0; i--) {
			State.Light l = s.lights.get(i);
			State.User victim = s.users.get(l.uid);
			if (l.starid == star.id && !l.stick && l.uid != u.uid && State.today(l.time)
					&& s.lightLost(victim, star) == 0 && !victims.contains(victim)) {
				victims.add(victim);
			}
		}
		if (victims.isEmpty()) {
			throw new Fail(1305, "今天还没有人点亮，没有荧光棒可偷");
		}
		State.User victim = null;
		for (State.User v : victims) {
			if (v.shieldOver <= State.now()) {
				victim = v;
				break;
			}
		}
		u.stealItems--;
		State.Theft t = new State.Theft();
		t.thief = u.uid;
		t.starid = star.id;
		t.time = State.now();
		if (victim == null) {
			t.victim = victims.get(0).uid;
			t.code = 1307;
			s.thefts.add(t);
			throw new Fail(1307, "TA有无敌金钟罩护身，暂时无法窃取荧光棒！");
		}
		boolean first = true;
		for (State.Theft o : s.thefts) {
			if (o.thief == u.uid && o.code == 0) {
				first = false;
			}
		}
		t.victim = victim.uid;
		s.thefts.add(t);
		s.addSysMsg(victim.uid, "你在「" + star.name + "」应援团的荧光棒被「" + u.nickname + "」偷走了！");
		JSONObject o = new JSONObject();
		o.put("is_first", first ? "Y" : "N");
		return o;
	}

	/** Spends the oldest unspent stolen stick on one of the user's own stars. */
	private static Object stealLighten(State s, Request r) throws JSONException {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		if (!s.isFan(u, star)) {
			throw new Fail(1201, "只能点亮自己的应援团");
		}
		State.Theft theft = null;
		boolean first = true;
		for (State.Theft t : s.thefts) {
			if (t.thief == u.uid && t.code == 0) {
				if (t.litStarid == 0 && theft == null) {
					theft = t;
				} else if (t.litStarid != 0) {
					first = false;
				}
			}
		}
		if (theft == null) {
			throw new Fail(1203, "没有可用的荧光棒");
		}
		theft.litStarid = star.id;
		State.Light l = new State.Light();
		l.uid = u.uid;
		l.starid = star.id;
		l.time = State.now();
		l.stick = true;
		s.lights.add(l);
		JSONObject o = new JSONObject();
		o.put("is_first", first ? "Y" : "N");
		return o;
	}

	/** Uses a shield item: protected from now (or from the end of the active shield) for its duration. */
	private static Object shield(State s, Request r) throws JSONException {
		State.User u = r.need();
		if (u.shieldItems <= 0) {
			throw new Fail(1403, "没有可用的道具");
		}
		u.shieldItems--;
		long now = State.now();
		if (u.shieldOver > now) {
			u.shieldOver += s.shieldSeconds;
		} else {
			u.shieldUse = now;
			u.shieldOver = now + s.shieldSeconds;
		}
		JSONObject o = new JSONObject();
		o.put("usetime", String.valueOf(u.shieldUse));
		o.put("overtime", String.valueOf(u.shieldOver));
		return o;
	}

	/** Every gift campaign; point is the cost of one try. */
	private static Object giftList(State s) throws JSONException {
		JSONArray list = new JSONArray();
		for (State.Gift g : s.gifts.values()) {
			JSONObject o = giftJson(s, g);
			o.put("point", String.valueOf(g.point));
			o.put("hasend", State.hasEnd(g));
			list.put(o);
		}
		return list;
	}

	/** The gift with the user's credits (user_point), its state, pictures and winners. */
	private static Object giftById(State s, Request r) throws JSONException {
		State.Gift g = gift(s, r);
		JSONArray pics = new JSONArray();
		for (String pic : g.pics) {
			pics.put(s.pic(pic));
		}
		JSONArray luck = new JSONArray();
		for (int i = s.wins.size() - 1; i >= 0; i--) {
			State.Win w = s.wins.get(i);
			if (w.giftid == g.id) {
				JSONObject o = new JSONObject();
				o.put("id", String.valueOf(w.id));
				o.put("uid", String.valueOf(w.uid));
				o.put("avatar", s.pic(s.users.get(w.uid).avatar));
				o.put("mobile", w.mobile);
				o.put("address", w.address);
				o.put("realname", w.realname);
				o.put("gettime", String.valueOf(w.time));
				o.put("giftid", String.valueOf(g.id));
				luck.put(o);
			}
		}
		JSONObject o = giftJson(s, g);
		o.put("user_point", String.valueOf(r.user != null ? r.user.credits : 0));
		o.put("point", String.valueOf(g.point));
		o.put("hasend", State.hasEnd(g));
		o.put("remaintime", String.valueOf(Math.max(0, g.start - State.now())));
		o.put("pics", pics);
		o.put("luck_users", luck);
		return o;
	}

	/** One try: costs the gift's points, won or lost; a draw of 1-100 at or under win_percent wins. */
	private static Object rob(State s, Request r) throws JSONException {
		State.User u = r.need();
		State.Gift g = gift(s, r);
		int hasEnd = State.hasEnd(g);
		if (hasEnd == 0) {
			throw new Fail(1501, "还木有开始");
		}
		if (hasEnd < 0) {
			throw new Fail(1502, "活动已经结束");
		}
		if (g.lost <= 0) {
			throw new Fail(1503, "已经被抢完了");
		}
		if (u.credits < g.point) {
			throw new Fail(1504, "积分不够");
		}
		u.credits -= g.point;
		int randnum = s.draws.isEmpty() ? 1 + s.mRandom.nextInt(100) : s.draws.remove(0);
		JSONObject o = new JSONObject();
		o.put("user_point", String.valueOf(u.credits));
		if (randnum > g.winPercent) {
			o.put("status", "0");
			o.put("first_rob", 0);
			return o;
		}
		boolean first = true;
		for (State.Win w : s.wins) {
			if (w.uid == u.uid) {
				first = false;
			}
		}
		g.lost--;
		State.Win w = new State.Win();
		w.id = ++s.mLastWin;
		w.giftid = g.id;
		w.uid = u.uid;
		w.time = State.now();
		w.randnum = randnum;
		s.wins.add(w);
		s.addSysMsg(u.uid, "恭喜你抢到了「" + g.title + "」，请尽快填写邮寄信息。");
		o.put("status", "1");
		o.put("logid", String.valueOf(w.id));
		o.put("first_rob", first ? 1 : 0);
		return o;
	}

	/** One row per win of the user, newest first, with its shipping contact (get_info). */
	private static Object myGifts(State s, Request r) throws JSONException {
		State.User u = r.need();
		JSONArray list = new JSONArray();
		for (int i = s.wins.size() - 1; i >= 0; i--) {
			State.Win w = s.wins.get(i);
			if (w.uid != u.uid) {
				continue;
			}
			State.Gift g = s.gifts.get(w.giftid);
			JSONObject info = new JSONObject();
			info.put("logid", String.valueOf(w.id));
			info.put("gettime", String.valueOf(w.time));
			info.put("address", w.address);
			info.put("mobile", w.mobile);
			info.put("realname", w.realname);
			JSONObject o = giftJson(s, g);
			o.put("point", String.valueOf(g.point));
			o.put("randnum", String.valueOf(w.randnum));
			o.put("get_info", info);
			list.put(o);
		}
		return list;
	}

	/** Stores the shipping contact on the user's own win record. */
	private static Object setContact(State s, Request r) {
		State.User u = r.need();
		State.Win win = null;
		for (State.Win w : s.wins) {
			if (String.valueOf(w.id).equals(r.get("logid").trim()) && w.uid == u.uid) {
				win = w;
			}
		}
		if (win == null) {
			throw new Fail(1506, "没有这条中奖记录");
		}
		if ("".equals(r.get("address").trim()) || "".equals(r.get("mobile").trim()) || "".equals(r.get("realname").trim())) {
			throw new Fail(StubServer.BAD_PARAM, "请填写完整的邮寄信息");
		}
		win.address = r.get("address");
		win.mobile = r.get("mobile");
		win.realname = r.get("realname");
		return null;
	}

	private static State.Gift gift(State s, Request r) {
		try {
			State.Gift g = s.gifts.get(Integer.valueOf(r.get("giftid").trim()));
			if (g != null) {
				return g;
			}
		} catch (NumberFormatException e) {
			// falls through to the error
		}
		throw new Fail(1505, "没有这个礼品");
	}

	/** The fields every gift reply shares. */
	private static JSONObject giftJson(State s, State.Gift g) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(g.id));
		o.put("title", g.title);
		o.put("description", g.description);
		o.put("imgpath", s.pic(g.pic));
		o.put("total", String.valueOf(g.total));
		o.put("lost", String.valueOf(g.lost));
		o.put("starttime", String.valueOf(g.start));
		o.put("endtime", String.valueOf(g.end));
		o.put("createtime", String.valueOf(g.created));
		return o;
	}
}
