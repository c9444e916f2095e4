// Stand-in for the app's server (it can't be had): everything it knows, in memory, and the counts computed from it.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Times are epoch seconds; a "day" is the server's local calendar day. Counts such as a star's
 * light total, fans, rank and a user's stolen sticks are computed from the records, not stored.
 */
class State {
	static class User {
		int uid;
		String username, usertype, password = "", nickname, gender = "1";
		String avatar, mood = "", province = "", city = "", provinceCode = "", cityCode = "", birthday = "";
		String seckey;
		long regtime;
		int credits, stealItems, shieldItems;
		long shieldUse, shieldOver;
		final Set<Integer> blacklist = new LinkedHashSet<Integer>();
		/** Reminder counters since the last remind.setread; gifts count from giftSeen. */
		int remindFav, remindMine;
		long giftSeen;
		/** Highest message ids handed out by the last unread lists, so setToRead marks only those. */
		int chatListed, sysListed;
	}

	static class Star {
		int id;
		String name, namePy = "", gender = "1", pic;
		/** The first fan, 0 while the star has none. */
		int createUid;
		/** Lightings from before the records began. */
		int lightBase;
	}

	static class Follow {
		int uid, starid;
		long time;
	}

	/** A glow stick lit on a star: the daily one, or a stolen stick spent (stick true). */
	static class Light {
		int uid, starid;
		long time;
		boolean stick;
	}

	/** A steal.play that used an item: code 0 took a stick, 1307 met a shield. */
	static class Theft {
		int thief, victim, starid, code;
		long time;
		/** The own star the stolen stick was spent on, 0 while unspent. */
		int litStarid;
	}

	static class Topic {
		int id, starid, uid;
		String category = "0", content, pic = "";
		int shareCnt, hotCnt;
		long createtime, updatetime;
	}

	static class Comment {
		int id, tid, uid;
		String content;
		long time;
	}

	static class Fav {
		int uid, tid;
		long time;
	}

	static class Message {
		int id, fuid, tuid;
		String text;
		long time;
		boolean read;
	}

	static class SysMsg {
		int id;
		/** 0 for every user. */
		int uid;
		String text;
		long time;
		final Set<Integer> readBy = new HashSet<Integer>();
	}

	static class Gift {
		int id, total, lost, point, winPercent;
		String title, description, pic;
		final List<String> pics = new ArrayList<String>();
		long start, end, created;
	}

	static class Win {
		int id, giftid, uid, randnum;
		long time;
		String address = "", mobile = "", realname = "";
	}

	static class Scream {
		int uid, starid;
		double decibel;
		long time;
	}

	static class Session {
		String cs;
		int uid;
	}

	final String mBase;
	final SecureRandom mRandom = new SecureRandom();
	/** Draws of gift tries set ahead (StubServer.nextDraws), taken before random ones. */
	final List<Integer> draws = new ArrayList<Integer>();

	// configuration (from the seed)
	String defaultAvatar, defaultStarPic, sysName, sysAvatar, loadingVersion, loadingPic, welcome;
	String stealName, shieldName;
	int stealPrice, shieldPrice, shieldSeconds;
	int creditStart, creditLighten, creditPost, creditComment, creditMessage, creditShare, shareCap;

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Star> stars = new LinkedHashMap<Integer, Star>();
	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();
	final List<Follow> follows = new ArrayList<Follow>();
	final List<Light> lights = new ArrayList<Light>();
	final List<Theft> thefts = new ArrayList<Theft>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Fav> favs = new ArrayList<Fav>();
	final List<Message> messages = new ArrayList<Message>();
	final List<SysMsg> sysmsgs = new ArrayList<SysMsg>();
	final List<Win> wins = new ArrayList<Win>();
	final List<Scream> screams = new ArrayList<Scream>();
	/** bbs.share times per user, for the daily cap. */
	final List<long[]> shares = new ArrayList<long[]>();
	/** star.apply and account.feedback records: uid, time, text. */
	final List<String[]> applications = new ArrayList<String[]>();
	final List<String[]> feedback = new ArrayList<String[]>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Uploaded pictures; seeded ones are read from the class path on first use. */
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	int mLastUid, mLastStar, mLastTopic, mLastComment, mLastMessage, mLastSysMsg, mLastWin, mLastPicture;

	State(String base) {
		mBase = base;
	}

	// ---- time

	static long now() {
		return Instant.now().getEpochSecond();
	}

	static LocalDate day(long time) {
		return Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static boolean today(long time) {
		return day(time).equals(LocalDate.now());
	}

	// ---- look-ups

	String pic(String name) {
		return mBase + "pic/" + name;
	}

	User user(String uid) {
		try {
			return users.get(Integer.valueOf(uid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	User userByName(String username, String usertype) {
		for (User u : users.values()) {
			if (u.username.equals(username) && u.usertype.equals(usertype)) {
				return u;
			}
		}
		return null;
	}

	boolean nicknameTaken(String nickname, User except) {
		for (User u : users.values()) {
			if (u != except && u.nickname.equals(nickname)) {
				return true;
			}
		}
		return false;
	}

	Star star(String id) {
		try {
			return stars.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The star, or code 1204 when there is no such star. */
	Star needStar(String id) {
		Star s = star(id);
		if (s == null) {
			throw new StubServer.Fail(1204, "没有这个应援团");
		}
		return s;
	}

	Topic topic(String id) {
		try {
			return topics.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- users and sessions

	User addUser(String username, String usertype, String nickname, String gender) {
		User u = new User();
		u.uid = ++mLastUid;
		u.username = username;
		u.usertype = usertype;
		u.nickname = nickname;
		u.gender = "2".equals(gender) ? "2" : "1";
		u.avatar = defaultAvatar;
		u.regtime = now();
		u.giftSeen = u.regtime;
		u.seckey = token(8);
		u.credits = creditStart;
		users.put(u.uid, u);
		return u;
	}

	/** Opens a session for the user and returns its cu. */
	String openSession(User u) {
		Session s = new Session();
		s.uid = u.uid;
		s.cs = token(16);
		String cu = token(8);
		sessions.put(cu, s);
		return cu;
	}

	void closeSessions(User u) {
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
			if (it.next().uid == u.uid) {
				it.remove();
			}
		}
	}

	User session(String cu, String cs) {
		Session s = sessions.get(cu);
		return s != null && s.cs.equals(cs) ? users.get(s.uid) : null;
	}

	String token(int bytes) {
		byte[] b = new byte[bytes];
		mRandom.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The user's login reply (account.login, account.autologin), opening a session. */
	JSONObject loginData(User u) throws JSONException {
		String cu = openSession(u);
		JSONObject o = new JSONObject();
		o.put("cu", cu);
		o.put("cs", sessions.get(cu).cs);
		o.put("uid", String.valueOf(u.uid));
		o.put("username", u.username);
		o.put("gender", u.gender);
		o.put("nickname", u.nickname);
		o.put("usertype", u.usertype);
		o.put("seckey", u.seckey);
		o.put("mood", u.mood);
		o.put("province", u.province);
		o.put("city", u.city);
		o.put("province_code", u.provinceCode);
		o.put("city_code", u.cityCode);
		o.put("birthday", u.birthday);
		o.put("avatar", pic(u.avatar));
		return o;
	}

	// ---- stars

	boolean isFan(User u, Star s) {
		if (u == null) {
			return false;
		}
		for (Follow f : follows) {
			if (f.uid == u.uid && f.starid == s.id) {
				return true;
			}
		}
		return false;
	}

	int fansTotal(Star s) {
		int n = 0;
		for (Follow f : follows) {
			if (f.starid == s.id) {
				n++;
			}
		}
		return n;
	}

	/** All lightings of the star, less the sticks stolen from it. */
	int lightTotal(Star s) {
		int n = s.lightBase;
		for (Light l : lights) {
			if (l.starid == s.id) {
				n++;
			}
		}
		for (Theft t : thefts) {
			if (t.starid == s.id && t.code == 0) {
				n--;
			}
		}
		return n;
	}

	/** 1-based place by light total, ties by id. */
	int rank(Star s) {
		int mine = lightTotal(s);
		int rank = 1;
		for (Star o : stars.values()) {
			int total = lightTotal(o);
			if (total > mine || (total == mine && o.id < s.id)) {
				rank++;
			}
		}
		return rank;
	}

	/** Today's daily lightings of the star by the user (0 or 1). */
	int lightMe(User u, Star s) {
		int n = 0;
		for (Light l : lights) {
			if (u != null && l.uid == u.uid && l.starid == s.id && !l.stick && today(l.time)) {
				n++;
			}
		}
		return n;
	}

	/** Today's stolen sticks the user spent on the star. */
	int lightWan(User u, Star s) {
		int n = 0;
		for (Light l : lights) {
			if (u != null && l.uid == u.uid && l.starid == s.id && l.stick && today(l.time)) {
				n++;
			}
		}
		return n;
	}

	/** 1 if the user's stick on the star was stolen today. */
	int lightLost(User u, Star s) {
		for (Theft t : thefts) {
			if (u != null && t.victim == u.uid && t.starid == s.id && t.code == 0 && today(t.time)) {
				return 1;
			}
		}
		return 0;
	}

	/** The stars the user follows, in follow order. */
	List<Star> myStars(User u) {
		List<Star> list = new ArrayList<Star>();
		for (Follow f : follows) {
			if (f.uid == u.uid) {
				list.add(stars.get(f.starid));
			}
		}
		return list;
	}

	// ---- messages

	SysMsg addSysMsg(int uid, String text) {
		SysMsg m = new SysMsg();
		m.id = ++mLastSysMsg;
		m.uid = uid;
		m.text = text;
		m.time = now();
		sysmsgs.add(m);
		return m;
	}

	/** The user's unread system messages, newest first. */
	List<SysMsg> unreadSysMsgs(User u) {
		List<SysMsg> list = new ArrayList<SysMsg>();
		for (int i = sysmsgs.size() - 1; i >= 0; i--) {
			SysMsg m = sysmsgs.get(i);
			if ((m.uid == 0 || m.uid == u.uid) && !m.readBy.contains(u.uid)) {
				list.add(m);
			}
		}
		return list;
	}

	/** The user's unread private messages, newest first. */
	List<Message> unreadMessages(User u) {
		List<Message> list = new ArrayList<Message>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (m.tuid == u.uid && !m.read) {
				list.add(m);
			}
		}
		return list;
	}

	// ---- gifts

	/** 1 while running, 0 before the start, -1 after the end. */
	static int hasEnd(Gift g) {
		long now = now();
		return now < g.start ? 0 : now < g.end ? 1 : -1;
	}

	// ---- pictures

	/** A picture by file name: uploaded, or seeded under stubdata/pics; "tumb_x" falls back to x. */
	byte[] picture(String name) {
		byte[] bytes = pictures.get(name);
		if (bytes == null && name.matches("[A-Za-z0-9_.-]+")) {
			bytes = Seed.resource("pics/" + name);
			if (bytes != null) {
				pictures.put(name, bytes);
			}
		}
		if (bytes == null && name.startsWith("tumb_")) {
			bytes = picture(name.substring("tumb_".length()));
		}
		return bytes;
	}

	/** Keeps an upload as prefix + a new number and a "tumb_" thumbnail; returns the file name. */
	String storePicture(String prefix, Request.Upload upload) {
		String lower = upload.filename.toLowerCase();
		String ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
		String name = prefix + (++mLastPicture) + ext;
		pictures.put(name, upload.data);
		pictures.put("tumb_" + name, thumbnail(upload.data, ".png".equals(ext) ? "png" : "jpg"));
		return name;
	}

	/** The picture scaled to at most 160 px a side; the same bytes if it can't be read. */
	static byte[] thumbnail(byte[] data, String format) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) {
				return data;
			}
			double scale = Math.min(1.0, 160.0 / Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int) (image.getWidth() * scale));
			int h = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return ImageIO.write(small, format, out) ? out.toByteArray() : data;
		} catch (Exception | LinkageError e) {
			return data;
		}
	}
}
