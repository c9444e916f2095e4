// Stand-in for the app's server (it can't be had): chat.* (private messages, blacklist), sysmsg.* (system messages, splash image) and remind.* (reminder counters).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import stubserver.StubServer.Fail;

/**
 * Codes: 1601 no such user, 1607 the receiver has blacklisted the sender, 1608 the sender has
 * blacklisted the receiver. Unread lists come newest first (the app stops at the first id it
 * already has), and setToRead marks only what the last list handed out.
 */
class MessageApi {

	static Object call(State s, Request r, String method) throws JSONException {
		switch (method) {
		case "chat.setBlack":
			return setBlack(s, r, true);
		case "chat.unBlack":
			return setBlack(s, r, false);
		case "chat.sendtext":
			return sendText(s, r);
		case "chat.getUnreadList":
			return chatUnread(s, r);
		case "chat.setToRead":
			return chatRead(s, r);
		case "sysmsg.getUnreadList":
			return sysUnread(s, r);
		case "sysmsg.setToRead":
			return sysRead(s, r);
		case "sysmsg.getLoadImag":
			return loadingImage(s);
		case "remind.getall":
			return remind(s, r);
		case "remind.setread":
			return remindRead(s, r);
		default:
			throw StubServer.unknown(method);
		}
	}

	private static Object setBlack(State s, Request r, boolean black) {
		State.User u = r.need();
		State.User target = s.user(r.get("uid"));
		if (target == null) {
			throw new Fail(1601, "用户不存在");
		}
		if (black) {
			u.blacklist.add(target.uid);
		} else {
			u.blacklist.remove(target.uid);
		}
		return null;
	}

	/** Stores a private message for tuid unless either side has blacklisted the other. */
	private static Object sendText(State s, Request r) throws JSONException {
		State.User u = r.need();
		State.User to = s.user(r.get("tuid"));
		if (to == null) {
			throw new Fail(1601, "用户不存在");
		}
		if (to.blacklist.contains(u.uid)) {
			throw new Fail(1607, "您已被对方拉黑，无法私聊。");
		}
		if (u.blacklist.contains(to.uid)) {
			throw new Fail(1608, "您已将对方拉黑，无法私聊。");
		}
		State.Message m = new State.Message();
		m.id = ++s.mLastMessage;
		m.fuid = u.uid;
		m.tuid = to.uid;
		m.text = r.get("message");
		m.time = State.now();
		s.messages.add(m);
		u.credits += s.creditMessage;
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(m.id));
		o.put("fuid", String.valueOf(u.uid));
		o.put("tuid", String.valueOf(to.uid));
		o.put("tname", to.nickname);
		o.put("message", m.text);
		o.put("createtime", String.valueOf(m.time));
		return o;
	}

	private static Object chatUnread(State s, Request r) throws JSONException {
		State.User u = r.need();
		List<State.Message> unread = s.unreadMessages(u);
		JSONArray list = new JSONArray();
		for (State.Message m : unread) {
			State.User from = s.users.get(m.fuid);
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(m.id));
			o.put("fuid", String.valueOf(m.fuid));
			o.put("fname", from.nickname);
			o.put("message", m.text);
			o.put("createtime", String.valueOf(m.time));
			o.put("avatar", s.pic(from.avatar));
			list.put(o);
			u.chatListed = Math.max(u.chatListed, m.id);
		}
		return list;
	}

	private static Object chatRead(State s, Request r) {
		State.User u = r.need();
		for (State.Message m : s.messages) {
			if (m.tuid == u.uid && m.id <= u.chatListed) {
				m.read = true;
			}
		}
		return null;
	}

	/** The sender's name and avatar, and the unread messages (personal and to everyone). */
	private static Object sysUnread(State s, Request r) throws JSONException {
		State.User u = r.need();
		JSONArray list = new JSONArray();
		for (State.SysMsg m : s.unreadSysMsgs(u)) {
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(m.id));
			o.put("message", m.text);
			o.put("createtime", String.valueOf(m.time));
			list.put(o);
			u.sysListed = Math.max(u.sysListed, m.id);
		}
		JSONObject o = new JSONObject();
		o.put("name", s.sysName);
		o.put("avatar", s.pic(s.sysAvatar));
		o.put("message", list);
		return o;
	}

	private static Object sysRead(State s, Request r) {
		State.User u = r.need();
		for (State.SysMsg m : s.unreadSysMsgs(u)) {
			if (m.id <= u.sysListed) {
				m.readBy.add(u.uid);
			}
		}
		return null;
	}

	private static Object loadingImage(State s) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("version", s.loadingVersion);
		o.put("imgpath", s.pic(s.loadingPic));
		return o;
	}

	/**
	 * Comments on the user's topics and favourites since the last setread, unread private and
	 * system messages, and gifts published since the last setread.
	 */
	private static Object remind(State s, Request r) throws JSONException {
		State.User u = r.need();
		int gifts = 0;
		for (State.Gift g : s.gifts.values()) {
			if (g.created > u.giftSeen) {
				gifts++;
			}
		}
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(u.uid));
		o.put("uid", String.valueOf(u.uid));
		o.put("bbs_fav", u.remindFav);
		o.put("bbs_mine", u.remindMine);
		o.put("chat", s.unreadMessages(u).size());
		o.put("sysmsg", s.unreadSysMsgs(u).size());
		o.put("gift", gifts);
		return o;
	}

	private static Object remindRead(State s, Request r) {
		State.User u = r.need();
		u.remindFav = 0;
		u.remindMine = 0;
		u.giftSeen = State.now();
		return null;
	}
}
