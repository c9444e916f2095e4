// Stand-in for the app's server (it can't be had): bbs.* (each star's say bar: topics, comments, favourites, shares).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;

/** Codes: 1701 share rewards used up today, 1702 no such topic, 1703 empty content. */
class BbsApi {

	static Object call(State s, Request r, String method) throws JSONException {
		switch (method) {
		case "bbs.getList":
			return getList(s, r);
		case "bbs.getFav":
			return getFav(s, r);
		case "bbs.getMyList":
			return getMyList(s, r);
		case "bbs.view_new":
			return view(s, r);
		case "bbs.post":
			return post(s, r);
		case "bbs.comment":
			return comment(s, r);
		case "bbs.setFav":
			return setFav(s, r);
		case "bbs.delFav":
			return delFav(s, r);
		case "bbs.share":
			return share(s, r);
		default:
			throw StubServer.unknown(method);
		}
	}

	/** A star's topics, optionally of one category; "hot" by hot_cnt then updatetime, else newest first. */
	private static Object getList(State s, Request r) throws JSONException {
		State.Star star = s.star(r.get("starid"));
		String category = r.get("category").trim();
		List<State.Topic> list = new ArrayList<State.Topic>();
		for (State.Topic t : s.topics.values()) {
			if (star != null && t.starid == star.id && ("".equals(category) || category.equals(t.category))) {
				list.add(t);
			}
		}
		if ("hot".equals(r.get("orderby"))) {
			Collections.sort(list, new Comparator<State.Topic>() {
				@Override
				public int compare(State.Topic a, State.Topic b) {
					int c = b.hotCnt - a.hotCnt;
					return c != 0 ? c : Long.compare(b.updatetime, a.updatetime);
				}
			});
		} else {
			newestFirst(list);
		}
		return sayList(s, StarApi.page(list, r, 20));
	}

	/** The session user's favourites, most recently favourited first. */
	private static Object getFav(State s, Request r) throws JSONException {
		State.User u = r.need();
		List<State.Topic> list = new ArrayList<State.Topic>();
		for (int i = s.favs.size() - 1; i >= 0; i--) {
			if (s.favs.get(i).uid == u.uid) {
				list.add(s.topics.get(s.favs.get(i).tid));
			}
		}
		return sayList(s, StarApi.page(list, r, 20));
	}

	/** The topics posted by uid (the session user when uid is missing), newest first. */
	private static Object getMyList(State s, Request r) throws JSONException {
		State.User u = "".equals(r.get("uid")) ? r.need() : s.user(r.get("uid"));
		List<State.Topic> list = new ArrayList<State.Topic>();
		for (State.Topic t : s.topics.values()) {
			if (u != null && t.uid == u.uid) {
				list.add(t);
			}
		}
		newestFirst(list);
		return sayList(s, StarApi.page(list, r, 20));
	}

	/** The topic (hot_cnt +1 on a first page) and a page of its comments, newest first. */
	private static Object view(State s, Request r) throws JSONException {
		State.Topic t = needTopic(s, r);
		if (r.getInt("start", 0) == 0) {
			t.hotCnt++;
		}
		boolean favourite = false;
		for (State.Fav f : s.favs) {
			if (r.user != null && f.uid == r.user.uid && f.tid == t.id) {
				favourite = true;
			}
		}
		List<State.Comment> all = new ArrayList<State.Comment>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			if (s.comments.get(i).tid == t.id) {
				all.add(s.comments.get(i));
			}
		}
		JSONArray comments = new JSONArray();
		for (State.Comment c : StarApi.page(all, r, 20)) {
			State.User author = s.users.get(c.uid);
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(c.id));
			o.put("tid", String.valueOf(c.tid));
			o.put("uid", String.valueOf(c.uid));
			o.put("nickname", author.nickname);
			o.put("content", c.content);
			o.put("avatar", s.pic(author.avatar));
			o.put("createtime", c.time);
			comments.put(o);
		}
		JSONObject topic = say(s, t);
		topic.put("is_favorite", favourite ? "1" : "0");
		JSONObject o = new JSONObject();
		// the topic's own picture comes only as topic.imagepath; the app adds it to pics itself
		o.put("pics", new JSONArray());
		o.put("topic", topic);
		o.put("comment", comments);
		return o;
	}

	/** A new topic; an "upimage" (or any) file part becomes its picture, with a thumbnail. */
	private static Object post(State s, Request r) {
		State.User u = r.need();
		State.Star star = s.needStar(r.get("starid"));
		String content = r.get("content").trim();
		if ("".equals(content)) {
			throw new Fail(1703, "内容不能为空");
		}
		State.Topic t = new State.Topic();
		t.id = ++s.mLastTopic;
		t.starid = star.id;
		t.uid = u.uid;
		// the app indexes its category names with this number, so it is a plain non-negative integer
		t.category = String.valueOf(Math.max(0, r.getInt("category", 0)));
		t.content = content;
		Request.Upload upload = r.upload("upimage");
		if (upload != null) {
			t.pic = s.storePicture("say_" + t.id + "_", upload);
		}
		t.shareCnt = "1".equals(r.get("share")) ? 1 : 0;
		t.createtime = State.now();
		t.updatetime = t.createtime;
		s.topics.put(t.id, t);
		u.credits += s.creditPost;
		return null;
	}

	/** A comment: the topic gets hotter and newer; its author and its other followers get a reminder. */
	private static Object comment(State s, Request r) {
		State.User u = r.need();
		State.Topic t = needTopic(s, r);
		String content = r.get("content").trim();
		if ("".equals(content)) {
			throw new Fail(1703, "内容不能为空");
		}
		State.Comment c = new State.Comment();
		c.id = ++s.mLastComment;
		c.tid = t.id;
		c.uid = u.uid;
		c.content = content;
		c.time = State.now();
		s.comments.add(c);
		t.updatetime = c.time;
		t.hotCnt++;
		if ("1".equals(r.get("share"))) {
			t.shareCnt++;
		}
		if (t.uid != u.uid) {
			s.users.get(t.uid).remindMine++;
		}
		for (State.Fav f : s.favs) {
			if (f.tid == t.id && f.uid != u.uid) {
				s.users.get(f.uid).remindFav++;
			}
		}
		u.credits += s.creditComment;
		return null;
	}

	private static Object setFav(State s, Request r) {
		State.User u = r.need();
		State.Topic t = needTopic(s, r);
		for (State.Fav f : s.favs) {
			if (f.uid == u.uid && f.tid == t.id) {
				return null;
			}
		}
		State.Fav f = new State.Fav();
		f.uid = u.uid;
		f.tid = t.id;
		f.time = State.now();
		s.favs.add(f);
		return null;
	}

	private static Object delFav(State s, Request r) {
		State.User u = r.need();
		for (int i = s.favs.size() - 1; i >= 0; i--) {
			if (s.favs.get(i).uid == u.uid && String.valueOf(s.favs.get(i).tid).equals(r.get("tid").trim())) {
				s.favs.remove(i);
			}
		}
		return null;
	}

	/** Credits for sharing, up to the daily cap. */
	private static Object share(State s, Request r) {
		State.User u = r.need();
		int today = 0;
		for (long[] share : s.shares) {
			if (share[0] == u.uid && State.today(share[1])) {
				today++;
			}
		}
		if (today >= s.shareCap) {
			throw new Fail(1701, "今天的分享奖励已经领完了");
		}
		s.shares.add(new long[] { u.uid, State.now() });
		u.credits += s.creditShare;
		return null;
	}

	private static State.Topic needTopic(State s, Request r) {
		State.Topic t = s.topic(r.get("tid"));
		if (t == null) {
			throw new Fail(1702, "这条说说不存在");
		}
		return t;
	}

	private static void newestFirst(List<State.Topic> list) {
		Collections.sort(list, new Comparator<State.Topic>() {
			@Override
			public int compare(State.Topic a, State.Topic b) {
				int c = Long.compare(b.createtime, a.createtime);
				return c != 0 ? c : b.id - a.id;
			}
		});
	}

	private static JSONArray sayList(State s, List<State.Topic> topics) throws JSONException {
		JSONArray list = new JSONArray();
		for (State.Topic t : topics) {
			list.put(say(s, t));
		}
		return list;
	}

	/** A topic as the say lists read it; counts as digit strings, times as epoch seconds. */
	private static JSONObject say(State s, State.Topic t) throws JSONException {
		State.User author = s.users.get(t.uid);
		int comments = 0;
		for (State.Comment c : s.comments) {
			if (c.tid == t.id) {
				comments++;
			}
		}
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(t.id));
		o.put("star_id", String.valueOf(t.starid));
		o.put("category", t.category);
		o.put("uid", String.valueOf(t.uid));
		o.put("nickname", author.nickname);
		o.put("content", t.content);
		o.put("imagepath", "".equals(t.pic) ? "" : s.pic(t.pic));
		o.put("avatar", s.pic(author.avatar));
		o.put("comment_cnt", String.valueOf(comments));
		o.put("share_cnt", String.valueOf(t.shareCnt));
		o.put("hot_cnt", String.valueOf(t.hotCnt));
		o.put("createtime", t.createtime);
		o.put("updatetime", t.updatetime);
		return o;
	}
}
