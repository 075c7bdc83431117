// Replacement for the Dibits REST server (stand-in): users, sign-in, profiles, relations, user posts, messages, notices, SNS.
package com.velvaza.dibits2.server;

import static com.velvaza.dibits2.server.DibitsServer.NOT_EXIST;
import static com.velvaza.dibits2.server.DibitsServer.UNPROCESSABLE;
import static com.velvaza.dibits2.server.Store.VOID;
import static com.velvaza.dibits2.server.Store.map;
import static com.velvaza.dibits2.server.Store.jsonMap;
import static com.velvaza.dibits2.server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvaza.dibits2.server.DibitsServer.ApiError;
import com.velvaza.dibits2.server.DibitsServer.Req;
import com.velvaza.dibits2.server.Store.Message;
import com.velvaza.dibits2.server.Store.Post;
import com.velvaza.dibits2.server.Store.Reply;
import com.velvaza.dibits2.server.Store.User;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class UserRoutes {
	static final String ID = "(-?\\d+|null)";
	static final String[] SNS = { "sina", "renren", "qq", "douban" };
	static final Map<String, Short> POST_TYPES = new LinkedHashMap<>();
	static {
		String[] names = { "have", "want", "like", "hate", "rehave", "rewant", "relike", "rehate" };
		short[] codes = { 1100, 1200, 2100, 2200, 3100, 3200, 4100, 4200 };
		for (int i = 0; i < names.length; i++)
			POST_TYPES.put(names[i], codes[i]);
	}

	final DibitsServer srv;
	final Store s;

	UserRoutes(DibitsServer srv, Store s) {
		this.srv = srv;
		this.s = s;
	}

	void register() {
		srv.post("/visitors", r -> jsonMap("visitorID", visitor()));
		srv.get("/user/login", r -> {
			User u = r.auth();
			u.lastLogined = new java.util.Date();
			return s.tiny(u, true);
		});
		srv.post("/users", this::registerUser);
		srv.post("/users/forgot/password", r -> {
			if (r.q("email") == null || s.userByEmail(r.q("email")) == null)
				throw new ApiError(NOT_EXIST, "该邮箱没有注册");
			return VOID;
		});
		srv.get("/users/email-available", r -> jsonMap("isAvailable", r.q("email") != null && s.userByEmail(r.q("email")) == null));
		srv.get("/user/" + ID + "/detail", r -> s.detail(s.user(uid(r))));
		srv.put("/user/" + ID + "/detail", this::modifyDetail);
		srv.get("/user/" + ID + "/home-head", r -> {
			User u = s.user(uid(r));
			Integer me = r.viewer();
			return jsonMap("userID", u.id, "userName", u.name, "photoURL", s.mini(u).get("photoURL"), "bgPhotoURL", Store.url(u.bgPhoto), "userGender",
					u.gender, "friendsCount", s.follows.getOrDefault(u.id, new HashMap<>()).size(), "followersCount",
					s.followersOf(u.id).size(), "following", me != null && s.follows(me, u.id), "follow_me", me != null && s.follows(u.id, me),
					"badgeOverview", new ArrayList<>());
		});
		srv.get("/user/" + ID + "/home-show", this::exhibitionHall);
		srv.get("/user/" + ID + "/home-tags", r -> {
			User u = s.user(uid(r));
			Map<Integer, List<Post>> byTag = new LinkedHashMap<>();
			for (Post p : s.posts(p -> p.publisher == u.id && (p.type == 2100 || p.type == 4100)))
				for (int t : p.tags)
					byTag.computeIfAbsent(t, k -> new ArrayList<>()).add(p);
			List<Map<String, Object>> list = map(new ArrayList<>(byTag.entrySet()), e -> jsonMap("tagID", e.getKey(), "tagName",
					s.tags.get(e.getKey()).name, "overview", map(e.getValue().subList(0, Math.min(5, e.getValue().size())), s::overview)));
			return r.page(list, m -> new Date(Long.MAX_VALUE));
		});
		srv.get("/user/" + ID + "/coupons/web-link", r -> jsonMap("myCouponsLink", DibitsServer.BASE.get() + "/coupons/" + s.user(uid(r)).id));
		srv.get("/coupons/" + ID, r -> new DibitsServer.Raw(("<html><head><meta charset=\"UTF-8\"><title>我的优惠券</title></head><body>"
				+ "<h3>我的优惠券</h3><p>" + s.user(uid(r)).name + "，你还没有优惠券。</p></body></html>").getBytes("UTF-8"), "text/html; charset=UTF-8"));
		srv.get("/user/" + ID + "/sns-status", r -> {
			User u = s.user(uid(r));
			return jsonMap("sina", u.sns.containsKey("sina"), "renren", u.sns.containsKey("renren"), "douban", u.sns.containsKey("douban"), "qq",
					u.sns.containsKey("qq"));
		});
		srv.put("/user/" + ID + "/sns/(\\w+)", r -> {
			User u = r.authAs(uid(r));
			JsonObject bean = r.jsonRequired();
			String name = r.group(2);
			if (name.equals("null"))
				name = Arrays.stream(SNS).filter(n -> bean.has(n + "ID")).findFirst().orElse(null);
			if (name == null || !Arrays.asList(SNS).contains(name))
				throw new ApiError(UNPROCESSABLE, "unknown sns " + r.group(2));
			u.sns.put(name, bean);
			return VOID;
		});
		srv.delete("/user/" + ID + "/sns/(\\w+)", r -> {
			if (r.authAs(uid(r)).sns.remove(r.group(2)) == null)
				throw new ApiError(NOT_EXIST, "sns " + r.group(2) + " is not bound");
			return VOID;
		});
		srv.put("/user/" + ID + "/(android|iphone)/(.+)", r -> {
			r.authAs(uid(r)).devices.computeIfAbsent(r.group(2), k -> new java.util.LinkedHashSet<>()).add(r.group(3));
			return VOID;
		});
		srv.delete("/user/" + ID + "/(android|iphone)/(.+)", r -> {
			r.authAs(uid(r)).devices.getOrDefault(r.group(2), new HashSet<>()).remove(r.group(3));
			return VOID;
		});
		srv.get("/user/" + ID + "/(android|iphone)s", r -> map(new ArrayList<>(r.authAs(uid(r)).devices.getOrDefault(r.group(2), new HashSet<>())),
				t -> jsonMap("token", t, "type", r.group(2))));
		srv.get("/recommend-users", r -> r.page(s.users.values().stream()
				.sorted(Comparator.comparingInt((User u) -> -s.followersOf(u.id).size()).thenComparingInt(u -> -u.id))
				.map(u -> jsonMap("user", s.full(u, null), "recommend", s.followersOf(u.id).size() + "个粉丝")).collect(Collectors.toList()),
				m -> new Date(Long.MAX_VALUE)));
		srv.put("/user/" + ID + "/point", r -> {
			User u = r.authAs(uid(r));
			if (r.q("type") == null)
				throw new ApiError(DibitsServer.QUERY, "type is required");
			u.points.merge(r.q("type"), r.qi("val", 1), Integer::sum);
			return VOID;
		});
		srv.post("/user/" + ID + "/(recommend|share)-to-sns/(\\w+)", r -> {
			User u = r.authAs(uid(r));
			if (!u.sns.containsKey(r.group(3)))
				throw new ApiError(UNPROCESSABLE, "没有绑定" + r.group(3));
			JsonObject rec = r.json();
			JsonObject share = rec == null ? new JsonObject() : rec.deepCopy();
			share.addProperty("sns", r.group(3));
			if (r.file() != null)
				share.addProperty("photoURL", Store.url((String) s.savePhoto(r.file())[0]));
			u.shares.add(share);
			return VOID;
		});
		srv.post("/user/" + ID + "/award", r -> {
			JsonObject award = r.jsonRequired();
			award.addProperty("awardID", s.next("award"));
			award.addProperty("published", DibitsServer.GSON.toJson(new Date()).replace("\"", ""));
			r.authAs(uid(r)).awards.add(award);
			return VOID;
		});
		srv.get("/awards", r -> {
			User u = s.user(r.viewer());
			List<JsonObject> list = new ArrayList<>(u.awards);
			java.util.Collections.reverse(list);
			String f = r.q("filter");
			if (f != null)
				list = list.stream().filter(a -> String.valueOf("1".equals(f)).equals(str(a, "sent", "isSent", "send"))).collect(Collectors.toList());
			return r.page(list, a -> java.sql.Timestamp.valueOf(str(a, "published")));
		});
		srv.put("/user/" + ID + "/config/item/([^/?]+)", r -> {
			r.authAs(uid(r)).config.put(r.group(2), r.q("val"));
			return VOID;
		});
		srv.get("/user/" + ID + "/config/item/([^/?]+)", r -> {
			User u = s.user(uid(r));
			if (!u.config.containsKey(r.group(2)))
				throw new ApiError(NOT_EXIST, "no config item " + r.group(2));
			return jsonMap("name", r.group(2), "val", u.config.get(r.group(2)));
		});
		srv.get("/user/" + ID + "/config/items", r -> map(new ArrayList<>(s.user(uid(r)).config.entrySet()), e -> jsonMap("name", e.getKey(), "val",
				e.getValue())));
		srv.get("/user/" + ID + "/contacts", r -> {
			s.user(uid(r));
			return jsonMap("contactNum", 0, "contactList", new ArrayList<>());
		});
		// relations: "friends" are the users one follows
		srv.put("/user/" + ID + "/friend/" + ID, r -> {
			User me = r.authAs(uid(r));
			User other = s.user(r.id(2));
			if (other.id == me.id)
				throw new ApiError(UNPROCESSABLE, "can not follow oneself");
			s.follows.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).putIfAbsent(other.id, new Date());
			return VOID;
		});
		srv.delete("/user/" + ID + "/friend/" + ID, r -> {
			User me = r.authAs(uid(r));
			s.follows.getOrDefault(me.id, new HashMap<>()).remove(r.id(2));
			return VOID;
		});
		srv.get("/user/" + ID + "/friends", r -> {
			User u = s.user(uid(r));
			List<Map.Entry<Integer, Date>> list = s.follows.getOrDefault(u.id, new HashMap<>()).entrySet().stream()
					.sorted(Map.Entry.<Integer, Date> comparingByValue().reversed()).collect(Collectors.toList());
			return map(r.page(list, Map.Entry::getValue), e -> s.relationUser(s.users.get(e.getKey()), r.viewer(), e.getValue()));
		});
		srv.get("/user/" + ID + "/followers", r -> {
			User u = s.user(uid(r));
			if (r.viewer() != null && r.viewer() == u.id)
				u.seenFollowers = new Date();
			List<Integer> list = s.followersOf(u.id);
			list.sort(Comparator.comparing((Integer f) -> s.follows.get(f).get(u.id)).reversed());
			return map(r.page(list, f -> s.follows.get(f).get(u.id)), f -> s.relationUser(s.users.get(f), r.viewer(), s.follows.get(f).get(u.id)));
		});
		srv.get("/user/" + ID + "/interest-tags", r -> s.tagList(s.user(uid(r)).interestTags));
		srv.put("/user/" + ID + "/interest-tags", r -> {
			User u = r.authAs(uid(r));
			JsonElement e = r.jsonElement();
			List<Integer> ids = new ArrayList<>();
			if (e != null)
				for (JsonElement t : e.getAsJsonArray())
					ids.add(s.tag(t.getAsJsonObject()).id);
			u.interestTags = ids;
			return VOID;
		});
		// user posts
		srv.get("/user/" + ID + "/(have|want|like|hate|rehave|rewant|relike|rehate)", r -> userPosts(r, p -> p.type == POST_TYPES.get(r.group(2))));
		srv.get("/user/" + ID + "/newsfeed", r -> userPosts(r, p -> p.visible));
		srv.get("/user/" + ID + "/relike-rehate", r -> userPosts(r, p -> p.type == 4100 || p.type == 4200));
		srv.get("/user/" + ID + "/post", r -> userPosts(r, p -> !"event".equals(r.q("filter")) || p.event != null));
		srv.get("/user/" + ID + "/relike-rehate-waterfall", r -> userPosts(r, p -> (p.type == 4100 || p.type == 4200) && p.photo != null));
		srv.get("/user/" + ID + "/(have|want)-photo", r -> {
			int id = s.user(uid(r)).id, type = r.group(2).equals("have") ? 1 : 2;
			return map(r.page(s.posts(p -> p.publisher == id && p.photo != null && p.type % 1000 / 100 == type && (p.type / 1000 == 1
					|| p.type / 1000 == 3)), p -> p.published, 10), s::overview);
		});
		srv.get("/user/" + ID + "/(have|want)-photowall", r -> {
			int id = s.user(uid(r)).id, type = r.group(2).equals("have") ? 1 : 2;
			return s.posts(r.page(s.posts(p -> p.publisher == id && p.photo != null && p.type % 1000 / 100 == type && (p.type / 1000 == 1
					|| p.type / 1000 == 3)), p -> p.published, 48), r.viewer());
		});
		// messages
		srv.get("/user/" + ID + "/messages", r -> {
			User me = r.authAs(uid(r));
			Map<Integer, List<Message>> byOther = new LinkedHashMap<>();
			for (Message m : visibleMessages(me.id, null))
				byOther.computeIfAbsent(m.from == me.id ? m.to : m.from, k -> new ArrayList<>()).add(m);
			List<Map<String, Object>> list = map(new ArrayList<>(byOther.entrySet()), e -> {
				Message last = e.getValue().get(0);
				return jsonMap("messageRelationID", (long) Math.min(me.id, e.getKey()) * 1000000L + Math.max(me.id, e.getKey()), "otherUser",
						s.mini(s.users.get(e.getKey())), "unReadCount", e.getValue().stream().filter(m -> m.to == me.id && !m.read).count(),
						"allCount", e.getValue().size(), "lastContent", last.content, "lastPublished", last.published);
			});
			return r.page(list, m -> (Date) m.get("lastPublished"));
		});
		srv.get("/user/" + ID + "/messages/" + ID, r -> {
			User me = r.authAs(uid(r));
			s.user(r.id(2));
			List<Message> list = r.page(visibleMessages(me.id, r.id(2)), m -> m.published);
			list.forEach(m -> m.read |= m.to == me.id);
			return map(list, this::session);
		});
		srv.post("/user/" + ID + "/messages/" + ID, r -> {
			User me = r.authAs(uid(r));
			User to = s.user(r.id(2));
			String content = str(r.jsonRequired(), "content");
			if (content == null || content.trim().isEmpty())
				throw new ApiError(UNPROCESSABLE, "message content is empty");
			Message m = new Message();
			m.id = s.next("message");
			m.from = me.id;
			m.to = to.id;
			m.content = content;
			s.messages.put(m.id, m);
			return session(m);
		});
		srv.delete("/user/" + ID + "/messages/" + ID, r -> {
			User me = r.authAs(uid(r));
			if (r.q("ids") != null)
				for (String id : r.q("ids").split("[,; ]+")) {
					Message m = s.messages.get(Integer.valueOf(id));
					if (m != null && (m.from == me.id || m.to == me.id))
						m.hiddenFor.add(me.id);
				}
			return VOID;
		});
		// notices
		srv.get("/user/" + ID + "/notices/meta-info", r -> {
			User u = s.user(uid(r));
			List<Date> followers = map(s.followersOf(u.id), f -> s.follows.get(f).get(u.id));
			List<Reply> replies = replyNotices(u), atMe = replyAtMe(u);
			List<Post> postAt = postAtMe(u);
			List<Message> unread = s.messages.values().stream().filter(m -> m.to == u.id && !m.read && !m.hiddenFor.contains(u.id))
					.collect(Collectors.toList());
			Predicate<Date> newF = d -> d.after(u.seenFollowers);
			return jsonMap("newFollowerCount", followers.stream().filter(newF).count(), "latestFollowerTime", max(followers), "replyCount",
					replies.stream().filter(x -> x.published.after(u.seenReplies)).count(), "latestReplyTime", max(map(replies, x -> x.published)),
					"messageCount", unread.size(), "latestMessageTime", max(map(unread, m -> m.published)), "replyAtMeCount",
					atMe.stream().filter(x -> x.published.after(u.seenReplyAt)).count(), "latestReplyAtMeTime", max(map(atMe, x -> x.published)),
					"postAtMeCount", postAt.stream().filter(p -> p.published.after(u.seenPostAt)).count(), "latestPostAtMeTime",
					max(map(postAt, p -> p.published)), "coolCount", 0);
		});
		srv.get("/user/" + ID + "/notices/replys", r -> {
			User u = s.user(uid(r));
			u.seenReplies = new Date();
			return map(r.page(replyNotices(u), x -> x.published), x -> jsonMap("reply", s.reply(x), "post", s.post(s.posts.get(x.post), u.id, false)));
		});
		srv.get("/user/" + ID + "/notices/reply-at-me", r -> {
			User u = s.user(uid(r));
			u.seenReplyAt = new Date();
			return map(r.page(replyAtMe(u), x -> x.published), x -> jsonMap("reply", s.reply(x), "post", s.post(s.posts.get(x.post), u.id, false)));
		});
		srv.get("/user/" + ID + "/notices/post-at-me", r -> {
			User u = s.user(uid(r));
			u.seenPostAt = new Date();
			return s.posts(r.page(postAtMe(u), p -> p.published), u.id);
		});
		// search
		srv.get("/search/users", r -> {
			String k = keyword(r);
			return map(r.page(s.users.values().stream().filter(u -> u.name != null && u.name.toLowerCase().contains(k))
					.sorted(Comparator.comparingInt(u -> u.id)).collect(Collectors.toList()), u -> u.published), u -> s.relationUser(u, r.viewer(), null));
		});
		srv.get("/search/follow-users", r -> {
			String k = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase();
			Integer me = r.viewer();
			Map<Integer, Date> f = me == null ? new HashMap<>() : s.follows.getOrDefault(me, new HashMap<>());
			return map(r.page(f.keySet().stream().map(s.users::get).filter(u -> u.name != null && u.name.toLowerCase().contains(k))
					.collect(Collectors.toList()), u -> f.get(u.id)), u -> s.relationUser(u, me, f.get(u.id)));
		});
		srv.get("/search/user-by-name", r -> {
			String name = r.q("name") != null ? r.q("name") : r.q("keyword");
			User u = name == null ? null : s.userByName(name.trim().replaceFirst("^@", ""));
			return u == null ? null : s.tiny(u);
		});
	}

	/** Visitor ids: 0, -2, -3, ... (-1 is the app's "no visitor id"). */
	int visitor() {
		int v = s.nextVisitor;
		s.nextVisitor = v == 0 ? -2 : v - 1;
		return v;
	}

	static Date max(List<Date> dates) {
		return dates.stream().max(Comparator.naturalOrder()).orElse(null);
	}

	static String keyword(Req r) {
		String k = r.q("keyword") != null ? r.q("keyword") : r.q("name");
		if (k == null || k.trim().isEmpty())
			throw new ApiError(DibitsServer.QUERY, "keyword is required");
		return k.trim().toLowerCase();
	}

	int uid(Req r) {
		if ("null".equals(r.m.group(1)))
			throw new ApiError(NOT_EXIST, "user null does not exist");
		return r.id(1);
	}

	Object userPosts(Req r, Predicate<Post> p) {
		int id = s.user(uid(r)).id;
		return s.posts(r.page(s.posts(x -> x.publisher == id && p.test(x)), x -> x.published), r.viewer());
	}

	Object registerUser(Req r) {
		JsonObject o = r.jsonRequired();
		String email = str(o, "email"), pwd = str(o, "password", "pwd"), name = str(o, "nickName", "nickname", "userName");
		if (email == null || email.trim().isEmpty() || pwd == null || pwd.isEmpty())
			throw new ApiError(UNPROCESSABLE, "邮箱和密码不能为空");
		if (s.userByEmail(email.trim()) != null)
			throw new ApiError(UNPROCESSABLE, "该邮箱已被注册");
		if (name != null && s.userByName(name.trim()) != null)
			throw new ApiError(UNPROCESSABLE, "该用户名已被使用");
		User u = new User();
		u.id = s.next("user");
		u.email = email.trim();
		u.password = pwd;
		u.name = name == null ? null : name.trim();
		u.photo = r.file() != null ? (String) s.savePhoto(r.file())[0] : str(o, "photoUrl", "photoURL");
		u.gender = Store.integer(o, "gender");
		u.introtuction = str(o, "introtuction");
		u.city = str(o, "city");
		u.school = str(o, "school");
		u.src = str(o, "src");
		u.regDevice = r.q("reg-device");
		u.regChannel = r.q("reg-channel");
		for (String key : new String[] { "snsBean", "snsBeanList", "sns", "snsBeans" })
			if (o.has(key) && o.get(key).isJsonArray())
				for (JsonElement b : o.getAsJsonArray(key))
					for (String n : SNS)
						if (b.getAsJsonObject().has(n + "ID"))
							u.sns.put(n, b.getAsJsonObject());
		u.lastLogined = new Date();
		s.users.put(u.id, u);
		return s.tiny(u, true);
	}

	Object modifyDetail(Req r) {
		User u = r.authAs(uid(r));
		JsonObject o = r.json();
		if (o != null) {
			String name = str(o, "userName");
			if (name != null) {
				User other = s.userByName(name.trim());
				if (other != null && other.id != u.id)
					throw new ApiError(UNPROCESSABLE, "该用户名已被使用");
				u.name = name.trim();
			}
			if (o.has("gender"))
				u.gender = Store.integer(o, "gender");
			String b = str(o, "birthday");
			if (b != null) {
				Date d = new SimpleDateFormat("yyyy-M-d").parse(b, new ParsePosition(0));
				if (d == null)
					throw new ApiError(UNPROCESSABLE, "bad birthday " + b);
				u.birthday = d;
			}
			u.introtuction = or(str(o, "introtuction"), u.introtuction);
			u.city = or(str(o, "city"), u.city);
			u.hobby = or(str(o, "hobby"), u.hobby);
			u.favorite = or(str(o, "favorite"), u.favorite);
			u.job = or(str(o, "job"), u.job);
			u.company = or(str(o, "company"), u.company);
			u.school = or(str(o, "school"), u.school);
		}
		if (r.file() != null)
			u.photo = (String) s.savePhoto(r.file())[0];
		u.updated = new Date();
		return VOID;
	}

	static String or(String a, String b) {
		return a != null ? a : b;
	}

	Object exhibitionHall(Req r) {
		User u = s.user(uid(r));
		Predicate<Post> mine = p -> p.publisher == u.id;
		List<Post> have = s.posts(mine.and(p -> (p.type == 1100 || p.type == 3100) && p.photo != null)),
				want = s.posts(mine.and(p -> (p.type == 1200 || p.type == 3200) && p.photo != null));
		Map<String, Object> m = jsonMap("haveOverview", map(have.subList(0, Math.min(10, have.size())), s::overview), "wantOverview",
				map(want.subList(0, Math.min(10, want.size())), s::overview));
		m.putAll(s.typeCounts(mine));
		m.put("likePhotoURL", s.posts(mine.and(p -> p.type % 1000 == 100 && p.type / 1000 % 2 == 0 && p.photo != null)).stream()
				.map(p -> Store.url(p.photo)).findFirst().orElse(null));
		m.put("hatePhotoURL", s.posts(mine.and(p -> p.type % 1000 == 200 && p.type / 1000 % 2 == 0 && p.photo != null)).stream()
				.map(p -> Store.url(p.photo)).findFirst().orElse(null));
		Set<Integer> seen = new HashSet<>();
		List<Map<String, Object>> events = new ArrayList<>();
		for (Post p : s.posts(mine.and(p -> p.event != null)))
			if (seen.add(p.event))
				events.add(jsonMap("eventID", p.event, "eventName", s.events.get(p.event).name, "postPhotoURL", Store.url(p.photo), "userPhotoURL",
						s.mini(u).get("photoURL"), "postText", p.content));
		m.put("eventOverview", events);
		return m;
	}

	List<Message> visibleMessages(int me, Integer other) {
		return Store.sorted(s.messages.values(), m -> !m.hiddenFor.contains(me) && (m.from == me || m.to == me)
				&& (other == null || m.from == other || m.to == other), Comparator.comparingInt((Message m) -> m.id).reversed());
	}

	Map<String, Object> session(Message m) {
		return jsonMap("messageID", m.id, "published", m.published, "content", m.content, "sender", s.mini(s.users.get(m.from)), "receiver",
				s.mini(s.users.get(m.to)));
	}

	/** Replies by others to the user's posts, and replies addressed to the user. */
	List<Reply> replyNotices(User u) {
		return Store.sorted(s.replies.values(), x -> x.user != u.id && s.posts.containsKey(x.post)
				&& (s.posts.get(x.post).publisher == u.id || x.to != null && x.to == u.id), Comparator.comparingInt((Reply x) -> x.id).reversed());
	}

	List<Reply> replyAtMe(User u) {
		return Store.sorted(s.replies.values(), x -> x.user != u.id && s.posts.containsKey(x.post) && mentions(x.content, u),
				Comparator.comparingInt((Reply x) -> x.id).reversed());
	}

	List<Post> postAtMe(User u) {
		return s.posts(p -> p.publisher != u.id && mentions(p.content, u));
	}

	static boolean mentions(String text, User u) {
		return text != null && u.name != null && text.contains("@" + u.name);
	}
}
